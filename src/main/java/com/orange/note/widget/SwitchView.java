/*
 * A two-option toggle built from an inflated layout holding two TextViews. The constructor
 * inflates the views first, then applies texts, colors, text size, padding and the initial choice
 * from XML attributes. selectFirst and selectSecond are the only methods that change the
 * firstSelected flag, and each repaints both labels to match it. A click on either label flips the
 * choice and notifies the listener. SavedState carries the flag across configuration changes, and
 * restoring it calls the same select methods again.
 */
package com.orange.note.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

public class SwitchView extends FrameLayout implements View.OnClickListener {

    /**
     * Values of the sv_default_select attribute.
     */
    private static final int FIRST_SELECT = 0;
    private static final int SECOND_SELECT = 1;
    /**
     * The three defaults are in dp and are converted to pixels for the current display.
     */
    private static final int DEFAULT_TEXT_SIZE = 14;
    private static final int DEFAULT_PADDING_HORIZONTAL = 10;
    private static final int DEFAULT_PADDING_VERTICAL = 5;

    private TextView firstText;
    private TextView secondText;
    private int selectedTextColor;
    private int unselectedTextColor;
    /**
     * Always matches the colors and backgrounds last applied by selectFirst or selectSecond.
     */
    private boolean firstSelected;
    private OnSwitchSelectListener listener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must run before the attributes are applied, because it assigns the two TextView fields
        // that the following lines style.
        initViews();
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SwitchView);
        String firstText = ta.getString(R.styleable.SwitchView_sv_first_select_text);
        String secondText = ta.getString(R.styleable.SwitchView_sv_second_select_text);
        selectedTextColor = ta.getColor(R.styleable.SwitchView_sv_select_text_color, ContextCompat.getColor(getContext(), R.color.switch_view_selected_text_color));
        unselectedTextColor = ta.getColor(R.styleable.SwitchView_sv_unselect_text_color, ContextCompat.getColor(getContext(), R.color.switch_view_unselect_text_color));
        // getDimension already returns pixels, which is why the size is later set with
        // COMPLEX_UNIT_PX rather than as sp.
        float textSize = ta.getDimension(R.styleable.SwitchView_sv_text_size, android.util.TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TEXT_SIZE, getContext().getResources().getDisplayMetrics()));
        // Only 0 picks the first option; any other integer selects the second.
        int defaultSelect = ta.getInteger(R.styleable.SwitchView_sv_default_select, FIRST_SELECT);
        int paddingHorizontal = (int) ta.getDimension(R.styleable.SwitchView_sv_text_padding_left_or_right, android.util.TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_PADDING_HORIZONTAL, getContext().getResources().getDisplayMetrics()));
        int paddingVertical = (int) ta.getDimension(R.styleable.SwitchView_sv_text_padding_top_or_bottom, android.util.TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_PADDING_VERTICAL, getContext().getResources().getDisplayMetrics()));
        this.firstText.setText(firstText);
        this.secondText.setText(secondText);
        this.firstText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        this.secondText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        this.firstText.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        this.secondText.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        // Calls the select methods so that colors and backgrounds are painted, not just the flag
        // set.
        if (defaultSelect == FIRST_SELECT) {
            selectFirst();
        } else {
            selectSecond();
        }
        // The TypedArray is only released after all values have been read.
        ta.recycle();
    }

    private void initViews() {
        // Because attachToRoot is true, the returned view is this FrameLayout, and both labels are
        // looked up inside it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_cg_switch_view, this, true);
        firstText = view.findViewById(R.id.tv_select_one);
        secondText = view.findViewById(R.id.tv_select_second);
        firstText.setOnClickListener(this);
        secondText.setOnClickListener(this);
    }

    public boolean isFirstSelected() {
        return firstSelected;
    }

    /**
     * Paints the first label with the selected color and orange background, and the second with
     * the unselected color and grey background.
     */
    public void selectFirst() {
        firstSelected = true;
        firstText.setTextColor(selectedTextColor);
        firstText.setBackgroundResource(R.drawable.widget_cg_bg_color_orange);
        secondText.setTextColor(unselectedTextColor);
        secondText.setBackgroundResource(R.drawable.widget_cg_bg_color_grey);
    }

    /**
     * Mirror of selectFirst, with the roles of the two labels swapped.
     */
    public void selectSecond() {
        firstSelected = false;
        secondText.setTextColor(selectedTextColor);
        secondText.setBackgroundResource(R.drawable.widget_cg_bg_color_orange);
        firstText.setTextColor(unselectedTextColor);
        firstText.setBackgroundResource(R.drawable.widget_cg_bg_color_grey);
    }

    @Override
    public void onClick(View v) {
        // Clicking either label, even the one already selected, flips the choice.
        if (firstSelected) {
            selectSecond();
        } else {
            selectFirst();
        }
        if (listener != null) {
            // The listener receives the state after the flip.
            listener.onSwitchSelect(firstText, firstSelected);
        }
    }

    @Override
    @Nullable
    protected Parcelable onSaveInstanceState() {
        // Wraps the parent's state, so whatever FrameLayout saves is kept alongside the flag.
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState ss = new SavedState(parcelable);
        ss.isFirstSelect = firstSelected;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state this class did not create is handed to the parent unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        firstSelected = ss.isFirstSelect;
        // Runs the select methods to repaint both labels, since only the flag was restored.
        if (firstSelected) {
            selectFirst();
        } else {
            selectSecond();
        }
    }

    public void setFirstText(String text) {
        firstText.setText(text);
    }

    public void setSecondText(String text) {
        secondText.setText(text);
    }

    /**
     * Parcelable container for the selection flag on top of the parent view state.
     */
    static class SavedState extends BaseSavedState {

        private boolean isFirstSelect;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // The flag is read as one byte, in the same position writeToParcel wrote it, just
            // after the parent state.
            isFirstSelect = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // A boolean is stored as 1 or 0, because the byte is the form read back in the Parcel
            // constructor.
            out.writeByte((byte) (isFirstSelect ? 1 : 0));
        }

        @Override
        public String toString() {
            String str = "SwitchView.SavedState{"
                    + Integer.toHexString(System.identityHashCode(SavedState.this))
                    + " isFirstSelect=" + isFirstSelect;
            return str + "}";
        }

        /**
         * The Android framework rebuilds the saved state through this CREATOR, using the private
         * Parcel constructor.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    public void setOnSwitchSelectListener(OnSwitchSelectListener listener) {
        this.listener = listener;
    }

    public interface OnSwitchSelectListener {
        /**
         * isFirstSelect is true when the first option is selected after the click.
         */
        void onSwitchSelect(View view, boolean isFirstSelect);
    }
}
