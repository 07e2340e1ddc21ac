/*
 * A two-option switch: two text views inflated from a layout act as segments, and one of them is
 * shown as selected through its text color and background drawable. The constructor applies XML
 * attributes for the labels, colors, text size, padding and starting side. Clicks then move the
 * selection and notify the listener, while selectFirst and selectSecond change it silently from
 * code. firstSelected is the single state that click handling and isFirstSelected read.
 */
package com.orange.note.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.orange.note.common.R;

/**
 * 两个之间的开关控件
 */

public class CGSwitchView extends FrameLayout implements View.OnClickListener {

    private static final int DEFAULT_TEXT_SIZE_SP = 14;
    private static final int DEFAULT_PADDING_HORIZONTAL = 10;
    private static final int DEFAULT_PADDING_VERTICAL = 5;

    /**
     * Values of the default_select attribute: 0 starts on the first segment, and the constructor
     * treats any other value as the second.
     */
    private static final int FIRST_SELECT_DEFAULT = 0;
    private static final int SECOND_SELECT_DEFAULT = 1;

    private TextView firstTextView;
    private TextView secondTextView;
    private boolean firstSelected;

    private int selectTextColor;
    private int unselectTextColor;

    /**
     * Optional; when it is null, clicks still switch the selection but nothing is notified.
     */
    private OnSwitchSelectListener switchSelectListener;

    public CGSwitchView(Context context) {
        // Passes null attributes down, so every attribute falls back to its default and the first
        // segment starts selected.
        this(context, null);
    }

    public CGSwitchView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CGSwitchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Runs before the attributes are read because the setup below writes into the two text
        // views that initViews looks up.
        initViews();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CGSwitchView);
        String firstSelectText = a.getString(R.styleable.CGSwitchView_first_select_text);
        String secondSelectText = a.getString(R.styleable.CGSwitchView_second_select_text);
        // 文字颜色
        selectTextColor = a.getColor(R.styleable.CGSwitchView_select_text_color, ContextCompat.getColor(getContext(), android.R.color.white));
        unselectTextColor = a.getColor(R.styleable.CGSwitchView_unselect_text_color, ContextCompat.getColor(getContext(), android.R.color.darker_gray));
        // The 14 sp default is converted to pixels here, so the size is applied in PX units below
        // and is not scaled twice.
        float textSize = a.getDimension(R.styleable.CGSwitchView_text_size, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP, getContext().getResources().getDisplayMetrics()));
        // 默认选中的是哪一个
        int defaultSelect = a.getInteger(R.styleable.CGSwitchView_default_select, FIRST_SELECT_DEFAULT);
        // padding
        int paddingHorizontal = (int) a.getDimension(R.styleable.CGSwitchView_text_padding_left_or_right, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_PADDING_HORIZONTAL, getContext().getResources().getDisplayMetrics()));
        // The padding defaults of 10 dp horizontal and 5 dp vertical become pixels, and the cast
        // truncates: 10 dp at density 2.75 gives 27.5, then 27.
        int paddingVertical = (int) a.getDimension(R.styleable.CGSwitchView_text_padding_top_or_bottom, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_PADDING_VERTICAL, getContext().getResources().getDisplayMetrics()));

        // 给文字 控件设置属性
        firstTextView.setText(firstSelectText);
        secondTextView.setText(secondSelectText);
        firstTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        secondTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        firstTextView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        secondTextView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

        // Selecting here reaches no listener, since none can be set before the constructor
        // returns.
        if (defaultSelect == FIRST_SELECT_DEFAULT) {
            // 默认选择第一个
            selectFirst();
        } else {
            // 默认选择第二个
            selectSecond();
        }

        a.recycle();
    }

    private void initViews() {
        // With attachToRoot true, inflate returns this view itself, so the lookups search the
        // inflated children under it.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.common_cg_switch_view, this, true);
        firstTextView = root.findViewById(R.id.tv_select_one);
        secondTextView = root.findViewById(R.id.tv_select_second);

        firstTextView.setOnClickListener(this);
        secondTextView.setOnClickListener(this);
    }

    /**
     * Changes the selection without calling the listener, unlike a click.
     */
    public void selectFirst() {
        firstSelected = true;
        firstTextView.setTextColor(selectTextColor);
        firstTextView.setBackgroundResource(R.drawable.cg_bg_color_green);
        secondTextView.setTextColor(unselectTextColor);
        secondTextView.setBackgroundResource(R.drawable.cg_bg_color_white11);
    }

    /**
     * The second segment uses its own green and white drawables, which differ from the ones
     * selectFirst uses.
     */
    public void selectSecond() {
        firstSelected = false;
        secondTextView.setTextColor(selectTextColor);
        secondTextView.setBackgroundResource(R.drawable.cg_bg_color_green1);
        firstTextView.setTextColor(unselectTextColor);
        firstTextView.setBackgroundResource(R.drawable.cg_bg_color_white10);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_select_one) {
            // Tapping the segment that is already selected does nothing and fires no callback.
            if (!firstSelected) {
                // 选择第一个
                selectFirst();

                if (switchSelectListener != null) {
                    // Reports the tapped view with true; the second branch below reports false, so
                    // the flag names the side that is now selected.
                    switchSelectListener.onSwitchSelect(firstTextView, firstSelected);
                }
            }
        } else if (id == R.id.tv_select_second) {
            if (firstSelected) {
                // 选择第二个
                selectSecond();

                if (switchSelectListener != null) {
                    switchSelectListener.onSwitchSelect(secondTextView, firstSelected);
                }
            }
        }
    }

    public boolean isFirstSelected() {
        return firstSelected;
    }

    public void setOnSwitchSelectListener(OnSwitchSelectListener switchSelectListener) {
        this.switchSelectListener = switchSelectListener;
    }

    public interface OnSwitchSelectListener {

        /**
         * 当选择第一个或者第二个的时候回调
         * @param selectedView 当前选择的View
         * @param firstSelected 是否是第一个View
         */
        void onSwitchSelect(View selectedView, boolean firstSelected);
    }

}
