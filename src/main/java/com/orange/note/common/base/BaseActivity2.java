package com.orange.note.common.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.orange.note.common.R;
import com.orange.note.common.widget.TitleBar;

/**
 * The older screens' base: the common title bar (title, back, one right button) above the layout
 * of getLayoutId or getLayoutResId, then initViews() and initView(). The right button is served to
 * the three names the screens use (rightButton/saveButton; get*Text; on*Click).
 */
public abstract class BaseActivity2 extends BaseActivity implements TitleBar.BarListener {

    protected TitleBar titleBar;
    protected TextView rightButton;
    protected TextView saveButton;

    public int getLayoutResId() {
        return 0;
    }

    public abstract String getTitleText();

    protected void initViews() {
    }

    protected void initView() {
    }

    public String getRightButtonText() {
        return null;
    }

    public String getRightText() {
        return null;
    }

    public String getSaveText() {
        return null;
    }

    public void onRightButtonClick() {
    }

    public void onRightClick() {
    }

    public void onSaveClick() {
    }

    /** The title bar's back; a screen may ask before leaving. */
    public void onNavigateBack() {
        finish();
    }

    /** BaseActivity sets the layout of getLayoutId; the views are set up in onCreate below. */
    @Override
    protected final void initViews(@Nullable Bundle savedInstanceState) {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLayoutId() == 0 && getLayoutResId() != 0) {
            setContentView(getLayoutResId());
        }
        initViews();
        initView();
    }

    @Override
    public void setContentView(int layoutResID) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        LayoutInflater inflater = getLayoutInflater();
        View frame = inflater.inflate(R.layout.common_base_title_activity_layout, null);
        titleBar = frame.findViewById(R.id.titleBar);
        titleBar.setBarListener(this);
        titleBar.getTitleTV().setText(getTitleText());
        rightButton = titleBar.getMenuTV();
        saveButton = rightButton;
        String right = getRightButtonText() != null ? getRightButtonText()
            : getRightText() != null ? getRightText() : getSaveText();
        rightButton.setText(right);
        titleBar.getMenuLayout().setVisibility(TextUtils.isEmpty(right) ? View.GONE : View.VISIBLE);
        inflater.inflate(layoutResID, (ViewGroup) frame.findViewById(R.id.content), true);
        super.setContentView(frame);
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    public void setToolbarVisible(boolean visible) {
        if (titleBar != null) {
            titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onMenuClick() {
        onRightButtonClick();
        onRightClick();
        onSaveClick();
    }

    @Override
    public void onMenuClickV2(View view) {
    }

    @Override
    public void onBack() {
        onNavigateBack();
    }
}
