/*
 * A vertical white row with an icon, an edit field and optional top and bottom dividers, built
 * from a layout and set up from XML attributes in init. The setters change those pieces later, and
 * getText reads back the typed text.
 */
package com.orange.note.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.orange.note.common.R;

/**
 * 整体功能大致和 IconTextView 一样，只不过 textView 换成了 editText
 */

public class IconEditView extends LinearLayout {

    private View topDivider;
    private View bottomDivider;
    private EditText editText;
    private ImageView icon;

    public IconEditView(Context context) {
        super(context);

        // With no attributes every value takes its default: the cg_choose icon, both dividers
        // visible and no hint.
        init(context, null);
    }

    public IconEditView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public IconEditView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        // attachToRoot true adds the layout's children under this view, so the lookups find them
        // here.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.common_icon_edit_view, this, true);
        topDivider = root.findViewById(R.id.top_divider);
        bottomDivider = root.findViewById(R.id.bottom_divider);
        icon = root.findViewById(R.id.icon);
        editText = root.findViewById(R.id.edit);

        // The icon defaults to cg_choose and both dividers default to visible when their
        // attributes are absent. The array is recycled once everything is applied.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconEditView);
        // icon
        int iconResId = a.getResourceId(R.styleable.IconEditView_edit_icon, R.drawable.cg_choose);
        icon.setImageResource(iconResId);
        // 上下分割线
        boolean showTopDivider = a.getBoolean(R.styleable.IconEditView_edit_top_divider_show, true);
        topDivider.setVisibility(showTopDivider ? VISIBLE : GONE);
        boolean showBottomDivider = a.getBoolean(R.styleable.IconEditView_edit_bottom_divider_show, true);
        bottomDivider.setVisibility(showBottomDivider ? VISIBLE : GONE);
        // text hint
        String editHint = a.getString(R.styleable.IconEditView_edit_hint);
        editText.setHint(editHint);
        a.recycle();
    }

    public void setText(String text) {
        editText.setText(text);
        // After non-empty text the cursor moves to its end, so setting "abc" puts the selection at
        // 3. Null or empty text leaves the cursor alone.
        if (!TextUtils.isEmpty(editText.getText().toString())) {
            editText.setSelection(editText.getText().toString().length());
        }
    }

    public void setHint(String hint) {
        editText.setHint(hint);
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
     * An empty field gives an empty string.
     */
    public String getText() {
        return editText.getText().toString();
    }
}
