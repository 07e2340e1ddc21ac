/*
 * Draws a two-segment toggle where the left label means off, the right label means on, and checked
 * records which side is active. Both labels are created in code and split the width equally, and
 * each one acts only when tapped while the other side is active. Every state change, whether from
 * a tap or from setChecked, goes through updateState, which restyles both segments and then
 * notifies the listener.
 */
package com.orange.note.common.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.orange.note.common.R

class TipsSwitchView : LinearLayout {
    private val closeView: TextView;
    private val openView: TextView;

    private var checked: Boolean = false;
    private var switchListener: SwitchChangeListener? = null;


    constructor(context: Context) : this(context, null);
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0);
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = HORIZONTAL
        // A 1dp inset on every side keeps the container's background visible around the two
        // segments.
        val paddingSize = context.resources.getDimension(R.dimen.dp_1).toInt();
        setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
        setBackgroundResource(R.drawable.common_shape_tips_switch_bg);
        val array = context.obtainStyledAttributes(attrs, R.styleable.TipsSwitchView);
        val openText: String? = array.getString(R.styleable.TipsSwitchView_tips_switch_open_label);
        val closeText: String? = array.getString(R.styleable.TipsSwitchView_tips_switch_close_label);
        array.recycle();
        // Width 0 with weight 1 gives each label half of the row, and the close label is added
        // first, so it sits on the left.
        closeView  = TextView(context).apply {
            layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            // A fixed fallback label is used when the attribute is absent.
            text = if (closeText == null) "关" else closeText;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.dp_14));
            gravity = Gravity.CENTER
        }

        openView  = TextView(context).apply {
            layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            text = if (openText == null) "开" else openText;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.dp_14));
            gravity = Gravity.CENTER
        }

        addView(closeView);
        addView(openView);

        // Tapping the side that is already active returns early, so neither the styling nor the
        // listener runs again.
        openView.setOnClickListener {
            if(checked){
                return@setOnClickListener
            }
            checked = true;
            updateState();
        }
        closeView.setOnClickListener {
            if(!checked){
                return@setOnClickListener
            }
            checked = false;
            updateState();
        }
        // Applies the initial off styling; no listener can be set yet, so nothing is notified.
        updateState();
    }

    /**
     * Exactly one segment gets the checked background and white text, and the other gets the
     * normal background and grey text.
     */
    private fun updateState(){
        if(checked){
            closeView.setBackgroundResource(R.drawable.common_shape_tips_switch_left_normal);
            openView.setBackgroundResource(R.drawable.common_shape_tips_switch_right_check);
            closeView.setTextColor(Color.parseColor("#999999"));
            openView.setTextColor(Color.parseColor("#ffffff"));
        }else {
            closeView.setBackgroundResource(R.drawable.common_shape_tips_switch_left_check);
            openView.setBackgroundResource(R.drawable.common_shape_tips_switch_right_normal);
            openView.setTextColor(Color.parseColor("#999999"));
            closeView.setTextColor(Color.parseColor("#ffffff"));
        }

        // Fires after the views are restyled, so a listener that reads the view sees the new
        // state.
        this.switchListener?.onSwitchChanged(this, checked);
    }

    fun isChecked(): Boolean {
        return this.checked;
    }

    /**
     * Ignores a value equal to the current one, while a real change is reported to the listener
     * just as a tap would be.
     */
    fun setChecked(newChecked: Boolean){
        if(newChecked == checked){
            return;
        }
        checked = newChecked;
        updateState();
    }

    fun setOnSwitchChangeListener(listener: SwitchChangeListener?) {
        this.switchListener = listener;
    }

    interface SwitchChangeListener {
        fun onSwitchChanged(switchView: View, checked: Boolean);
    }
}
