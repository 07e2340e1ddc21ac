/*
 * Builds a screen from a shared frame that holds a TitleBar and a content area, then routes the
 * bar's back and menu taps either to default actions or to bridge events a page has set. onCreate
 * runs after BaseActivity.onCreate. With a whole layout from getLayoutId, it only looks up the bar
 * in that layout; otherwise it inflates the frame, fills the title and menu, puts getLayoutId2
 * inside, sets it as content, calls initViews and may start the guide. The back and menu setters
 * record event ids that onBack, onMenuClick and onMenuClickV2 read later, and style the bar's
 * buttons through showButton. Permission results are handed to EasyPermissions, which reports back
 * through the callback methods at the end.
 */
package com.orange.note.common.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.orange.note.common.R;
import com.orange.note.common.widget.TitleBar;
import com.orange.note.jsbridge.event.BusEvent;
import com.orange.note.jsbridge.event.RxBus;

/**
 * A screen with the common title bar above its content (getLayoutId2): the title, a back button
 * that closes the screen, an optional menu, and guide layouts shown over the screen once.
 * A subclass that returns a whole layout from getLayoutId is set up by BaseActivity instead.
 */
public abstract class BaseTitleActivity extends BaseActivity implements TitleBar.BarListener,
        pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks, pub.devrel.easypermissions.EasyPermissions.RationaleCallbacks {

    /**
     * SharedPreferences file that records which screens have shown their guide, one boolean per
     * class name.
     */
    private static final String GUIDE_STORE = "common_guide";

    protected TitleBar mTitleBar;
    /** The title bar's right menu (text and icon). */
    protected View menuContainer;
    /** The title bar's menu text. */
    protected TextView menuView;
    /** Bridge events a page set for its back button, its right button and its right button list. */
    private String backEventId;
    private String menuButtonEventId;
    private String menuListEventId;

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
        // BaseActivity has already set this layout and called initViews. The bar is found only if
        // the layout holds R.id.titleBar, and no listener is set on it here, so mTitleBar may stay
        // null and the setters below check for that.
        if (getLayoutId() != 0) {
            mTitleBar = findViewById(R.id.titleBar);
            menuContainer = mTitleBar == null ? null : mTitleBar.getMenuLayout();
            return;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent because it becomes the whole content view; the bar's listener is
        // this screen, so its taps reach onBack and the menu methods.
        View contentView = inflater.inflate(R.layout.common_base_title_activity_layout, null);
        mTitleBar = contentView.findViewById(R.id.titleBar);
        mTitleBar.setBarListener(this);
        menuContainer = mTitleBar.getMenuLayout();
        menuView = mTitleBar.getMenuTV();
        // Both setters do nothing while mTitleBar is null, so they must run after it is assigned
        // above.
        setTitleText(getTitleText());
        setMenuText(getMenuTitle());
        ViewGroup root = contentView.findViewById(R.id.content);
        if (getLayoutId2() != 0) {
            inflater.inflate(getLayoutId2(), root, true);
        }
        // Goes through BaseActivity.setContentView(View), which runs showGuideIfNeeded; initViews
        // runs after it so the content's views can be found.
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
        // The flag is written before the guide appears, so leaving the screen mid-guide still
        // counts as shown. The key is the concrete subclass name, so each screen has its own flag.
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
        // Each layout is added over the whole window (the decor view). With two ids, index 0 shows
        // first; a tap removes it and shows index 1, and the next tap removes that and stops at
        // index 2.
        View guide = getLayoutInflater().inflate(ids[index], decor, false);
        guide.setOnClickListener(v -> {
            decor.removeView(guide);
            showGuide(decor, ids, index + 1);
        });
        decor.addView(guide);
    }

    @Override
    public void onBack() {
        // A page that set a back event handles back itself; the screen is not closed here.
        if (backEventId != null) {
            RxBus.getInstance().post(new BusEvent(backEventId, new Bundle()));
            return;
        }
        finish();
    }

    @Override
    public void onMenuClick() {
        if (menuButtonEventId != null) {
            RxBus.getInstance().post(new BusEvent(menuButtonEventId, new Bundle()));
        }
    }

    @Override
    public void onMenuClickV2(View view) {
        // Nothing is posted until setMenuEventId has set a list event.
        if (menuListEventId != null && mTitleBar != null) {
            // the list's first button is the second menu (left of the first), its second the first menu
            Bundle bundle = new Bundle();
            bundle.putInt("position", view == mTitleBar.getMenu2Layout() ? 0 : 1);
            RxBus.getInstance().post(new BusEvent(menuListEventId, bundle));
        }
    }

    /** The back button as the screen first had it: the arrow, closing the screen. */
    public void setDefaultBackButton() {
        // Clearing the event makes onBack finish the screen again.
        backEventId = null;
        if (mTitleBar != null) {
            mTitleBar.getBackTV().setText("");
            mTitleBar.getBackIcon().setVisibility(View.VISIBLE);
            mTitleBar.getBackView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * The event is recorded even when the bar is missing, so onBack still posts it.
     */
    public void setBackButtonWithEvent(String text, String color, Bitmap bitmap, String eventId) {
        backEventId = eventId;
        if (mTitleBar != null) {
            showButton(mTitleBar.getBackView(), mTitleBar.getBackTV(), mTitleBar.getBackIcon(), text, color, bitmap, null);
        }
    }

    public void setBackButtonUrlWithEvent(String text, String color, String url, String eventId) {
        backEventId = eventId;
        if (mTitleBar != null) {
            showButton(mTitleBar.getBackView(), mTitleBar.getBackTV(), mTitleBar.getBackIcon(), text, color, null, url);
        }
    }

    public void setMenuButtonWithEvent(String text, String color, Bitmap bitmap, String eventId) {
        // The event id stays until it is replaced; the plain setMenuButton calls restyle the
        // button without changing which event a tap posts.
        menuButtonEventId = eventId;
        setMenuButton(text, color, bitmap);
    }

    public void setMenuButtonUrlWithEvent(String text, String color, String url, String eventId) {
        menuButtonEventId = eventId;
        setMenuButtonUrl(text, color, url);
    }

    public void setMenuButton(String text, String color, Bitmap bitmap) {
        if (mTitleBar != null) {
            showButton(mTitleBar.getMenuLayout(), mTitleBar.getMenuTV(), mTitleBar.getRightMenuImageView(), text, color, bitmap, null);
        }
    }

    public void setMenuButtonUrl(String text, String color, String url) {
        if (mTitleBar != null) {
            showButton(mTitleBar.getMenuLayout(), mTitleBar.getMenuTV(), mTitleBar.getRightMenuImageView(), text, color, null, url);
        }
    }

    public void setMenu2Button(String text, String color, Bitmap bitmap) {
        if (mTitleBar != null) {
            showButton(mTitleBar.getMenu2Layout(), mTitleBar.getMenu2TV(), mTitleBar.getRightMenu2ImageView(), text, color, bitmap, null);
        }
    }

    public void setMenu2ButtonUrl(String text, String color, String url) {
        if (mTitleBar != null) {
            showButton(mTitleBar.getMenu2Layout(), mTitleBar.getMenu2TV(), mTitleBar.getRightMenu2ImageView(), text, color, null, url);
        }
    }

    /**
     * Read by onMenuClickV2 for taps on either right button.
     */
    public void setMenuEventId(String eventId) {
        menuListEventId = eventId;
    }

    /** Text (in the color given as #RRGGBB), else an image (bitmap or url); neither hides the button. */
    private void showButton(View button, TextView textView, ImageView imageView, String text, String color, Bitmap bitmap, String url) {
        boolean hasText = !TextUtils.isEmpty(text);
        boolean hasImage = bitmap != null || !TextUtils.isEmpty(url);
        // Text and image are set independently, so both show when both are given; the button hides
        // only when neither is.
        textView.setText(text);
        textView.setVisibility(hasText ? View.VISIBLE : View.GONE);
        if (hasText && !TextUtils.isEmpty(color)) {
            // Color.parseColor throws IllegalArgumentException on a string it can't read; the
            // exception is caught, so the text keeps its former color.
            try {
                textView.setTextColor(Color.parseColor(color));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (imageView != null) {
            imageView.setVisibility(hasImage ? View.VISIBLE : View.GONE);
            // A bitmap wins over a url; the url is loaded by Glide, tied to this activity.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else if (hasImage) {
                Glide.with(this).load(url).into(imageView);
            }
        }
        button.setVisibility(hasText || hasImage ? View.VISIBLE : View.GONE);
    }

    /** Permissions asked through PermissionHelper come back here, by request code. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions,
            @androidx.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions matches the result and calls onPermissionsGranted or onPermissionsDenied
        // on this screen.
        pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Empty here so every screen can serve as the EasyPermissions callback; subclasses override
     * these and filter by requestCode.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @androidx.annotation.NonNull java.util.List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @androidx.annotation.NonNull java.util.List<String> perms) {
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
    }

    @Override
    public void onRationaleDenied(int requestCode) {
    }
}
