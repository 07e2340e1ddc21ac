/*
 * A white vertical row with an icon, main text, hint text, right text and a right arrow between
 * optional dividers, built from a layout and set up from XML attributes in init. Setters change
 * each piece afterwards. Unlike IconEditView, it offers no getter for the text.
 */
package com.orange.note.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.note.common.R;

/**
 * 带有icon 和 text 的 View
 */

public class IconTextView extends LinearLayout {

    private View topDivider;
    private View bottomDivider;
    private TextView textView;
    private ImageView rightArrow;
    private ImageView icon;
    private TextView hintTextView;
    private TextView rightTextView;

    public IconTextView(Context context) {
        super(context);

        // Null attributes mean every default applies: the cg_choose icon, both dividers and the
        // right arrow visible, and no text in any of the three labels.
        init(context, null);
    }

    public IconTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public IconTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // 竖直方向
        setOrientation(VERTICAL);
        // A background given in XML is overridden here, since init runs after the superclass
        // constructor has applied it.
        setBackgroundColor(Color.WHITE);

        // Inflated with attachToRoot true, so the children sit directly under this view and are
        // found through root.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.common_icon_text_view, this, true);
        topDivider = root.findViewById(R.id.top_divider);
        bottomDivider = root.findViewById(R.id.bottom_divider);
        icon = root.findViewById(R.id.icon);
        textView = root.findViewById(R.id.text);
        rightArrow = root.findViewById(R.id.right_arrow);
        hintTextView = root.findViewById(R.id.text_hint);
        rightTextView = root.findViewById(R.id.right_text);

        // Unset boolean attributes default to true, so a bare tag shows both dividers and the
        // arrow. Unset strings come back null and leave the labels empty.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconTextView);
        // icon
        int iconResId = a.getResourceId(R.styleable.IconTextView_icon, R.drawable.cg_choose);
        icon.setImageResource(iconResId);
        // 上下分割线
        boolean showTopDivider = a.getBoolean(R.styleable.IconTextView_top_divider_show, true);
        topDivider.setVisibility(showTopDivider ? VISIBLE : GONE);
        boolean showBottomDivider = a.getBoolean(R.styleable.IconTextView_bottom_divider_show, true);
        bottomDivider.setVisibility(showBottomDivider ? VISIBLE : GONE);
        // right arrow显示与否
        boolean showRightArrow = a.getBoolean(R.styleable.IconTextView_right_arrow_show, true);
        rightArrow.setVisibility(showRightArrow ? VISIBLE : GONE);
        // text
        String text = a.getString(R.styleable.IconTextView_text);
        textView.setText(text);
        // hint
        String hint = a.getString(R.styleable.IconTextView_hint_text);
        hintTextView.setText(hint);
        // right text
        String rightText = a.getString(R.styleable.IconTextView_right_text);
        rightTextView.setText(rightText);
        a.recycle();
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden arrow takes no space in the layout.
     */
    public void setRightArrowVisibility(boolean visible) {
        rightArrow.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setIconImageResource(@DrawableRes int resId) {
        icon.setImageResource(resId);
    }

    public void setBottomDividerVisibility(boolean visible) {
        bottomDivider.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTopDividerVisibility(boolean visible) {
        topDivider.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * These text setters only change the text; the visibility of the hint and right labels stays
     * as the layout defines it.
     */
    public void setHintText(String text) {
        hintTextView.setText(text);
    }

    public void setRightText(String text) {
        rightTextView.setText(text);
    }

    /**
     * Expects a resolved color int, not a color resource id.
     */
    public void setRightTextColor(@ColorInt int color) {
        rightTextView.setTextColor(color);
    }
}
