package com.orange.note.common.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.orange.note.common.R;
import com.orange.note.common.widget.TitleBar;

/**
 * A screen with the common title bar above its content (getLayoutId2): the title, a back button
 * that closes the screen, an optional menu, and guide layouts shown over the screen once.
 * A subclass that returns a whole layout from getLayoutId is set up by BaseActivity instead.
 */
public abstract class BaseTitleActivity extends BaseActivity implements TitleBar.BarListener,
        pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {

    private static final String GUIDE_STORE = "common_guide";

    protected TitleBar mTitleBar;
    /** The title bar's right menu (text and icon). */
    protected View menuContainer;

    protected int getLayoutId2() {
        return 0;
    }

    protected abstract String getTitleText();

    protected String getMenuTitle() {
        return null;
    }

    /** Guide layouts shown one after another over the screen, each tap moves on. */
    protected Integer[] getGuideLayoutIds() {
        return null;
    }

    /** Whether the guide shows by itself when the screen opens (else showGuideLayoutsOnce). */
    protected boolean autoShowGuide() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLayoutId() != 0) {
            mTitleBar = findViewById(R.id.titleBar);
            menuContainer = mTitleBar == null ? null : mTitleBar.getMenuLayout();
            return;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        LayoutInflater inflater = getLayoutInflater();
        View contentView = inflater.inflate(R.layout.common_base_title_activity_layout, null);
        mTitleBar = contentView.findViewById(R.id.titleBar);
        mTitleBar.setBarListener(this);
        menuContainer = mTitleBar.getMenuLayout();
        setTitleText(getTitleText());
        setMenuText(getMenuTitle());
        ViewGroup root = contentView.findViewById(R.id.content);
        if (getLayoutId2() != 0) {
            inflater.inflate(getLayoutId2(), root, true);
        }
        setContentView(contentView);
        initViews(savedInstanceState);
        if (autoShowGuide()) {
            showGuideLayoutsOnce();
        }
    }

    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    public void setTitleText(String title) {
        if (mTitleBar != null) {
            mTitleBar.getTitleTV().setText(title);
        }
    }

    /** An empty text hides the menu. */
    public void setMenuText(String text) {
        if (mTitleBar == null) {
            return;
        }
        mTitleBar.getMenuTV().setText(text);
        mTitleBar.getMenuLayout().setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setRightText(String text) {
        setMenuText(text);
    }

    public void hideTitleBar() {
        if (mTitleBar != null) {
            mTitleBar.setVisibility(View.GONE);
        }
    }

    public void setToolbarVisible(boolean visible) {
        if (mTitleBar != null) {
            mTitleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows the guide layouts the first time this screen asks, never again. */
    public void showGuideLayoutsOnce() {
        Integer[] ids = getGuideLayoutIds();
        if (ids == null || ids.length == 0) {
            return;
        }
        String key = getClass().getName();
        if (getSharedPreferences(GUIDE_STORE, Context.MODE_PRIVATE).getBoolean(key, false)) {
            return;
        }
        getSharedPreferences(GUIDE_STORE, Context.MODE_PRIVATE).edit().putBoolean(key, true).apply();
        showGuide((ViewGroup) getWindow().getDecorView(), ids, 0);
    }

    private void showGuide(ViewGroup decor, Integer[] ids, int index) {
        if (index >= ids.length) {
            return;
        }
        View guide = getLayoutInflater().inflate(ids[index], decor, false);
        guide.setOnClickListener(v -> {
            decor.removeView(guide);
            showGuide(decor, ids, index + 1);
        });
        decor.addView(guide);
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onMenuClick() {
    }

    @Override
    public void onMenuClickV2(View view) {
    }

    /** Permissions asked through PermissionHelper come back here, by request code. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions,
            @androidx.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @androidx.annotation.NonNull java.util.List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @androidx.annotation.NonNull java.util.List<String> perms) {
    }
}
