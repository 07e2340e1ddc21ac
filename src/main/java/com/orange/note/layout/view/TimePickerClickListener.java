/*
 * Opens a date-only picker for a single_time field of MultipleFunctionComponentView. onClick sends
 * the click through the single-click aspect, which runs openTimePicker via ClickJoinPointInvoker.
 * openTimePicker builds the picker, stores it on the component view and seeds it from the field.
 * PickerLayoutListener styles the wheels and DateSelectListener writes each change back to
 * editText; both reach this listener through their stored reference.
 */
package com.orange.note.layout.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.orange.note.layout.R;
import com.orange.note.singleclick.SingleClickManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class TimePickerClickListener implements View.OnClickListener {

    final MultipleFunctionComponentView componentView;
    final EditText editText;
    final Context context;
    /**
     * The picker is attached to this container as its decor view, so it shows within the
     * component's layout.
     */
    final ViewGroup pickerContainer;

    TimePickerClickListener(MultipleFunctionComponentView componentView, Context context, EditText editText, ViewGroup timerPickerContainer) {
        this.componentView = componentView;
        this.context = context;
        this.editText = editText;
        this.pickerContainer = timerPickerContainer;
    }

    @Override
    public void onClick(View v) {
        // The click is routed through the single-click aspect before openTimePicker runs
        try {
            org.aspectj.lang.JoinPoint joinPoint = org.aspectj.runtime.reflect.Factory.makeJP(clickJoinPoint, this, this, v);
            SingleClickManager singleClickManager = SingleClickManager.aspectOf();
            Object[] args = {this, v, joinPoint};
            singleClickManager.aroundClick(new ClickJoinPointInvoker(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    static final void openTimePicker(final TimePickerClickListener listener, View v, org.aspectj.lang.JoinPoint joinPoint) {
        // Any picker still open on the component is dismissed, and a new one is built on every
        // click, so the date rows of one component share a single picker slot.
        if (listener.componentView.timePicker != null) {
            listener.componentView.timePicker.dismiss();
        }
        // The type flags show only the year, month and day wheels; a touch outside the picker
        // cancels it.
        listener.componentView.timePicker = new com.bigkoo.pickerview.builder.TimePickerBuilder(listener.context, null).setLayoutRes(R.layout.pickerview_custom_time, new PickerLayoutListener(listener)).setBgColor(ViewGroup.LayoutParams.MATCH_PARENT).setTitleBgColor(ViewGroup.LayoutParams.MATCH_PARENT).setTimeSelectChangeListener(new DateSelectListener(listener)).setDecorView(listener.pickerContainer).setType(new boolean[]{true, true, true, false, false, false}).isCyclic(false).setItemVisibleCount(5).isCenterLabel(true).setLineSpacingMultiplier(2.0f).isAlphaGradient(true).setOutSideCancelable(true).build();
        // Field text in yyyy-MM-dd form seeds the wheels. Text that fails to parse leaves setDate
        // uncalled.
        if (!TextUtils.isEmpty(listener.editText.getText().toString())) {
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(listener.editText.getText().toString());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                listener.componentView.timePicker.setDate(calendar);
            } catch (ParseException e) {
            }
        } else {
            // An empty field is filled with today's date at once, before any wheel moves, so
            // getUiData reports that date even if the picker is then cancelled.
            Calendar calendar = Calendar.getInstance();
            listener.componentView.timePicker.setDate(calendar);
            listener.editText.setText(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
        }
        // The back key does not close the picker, while outside touches do, as set when it was
        // built.
        listener.componentView.timePicker.setKeyBackCancelable(false);
        listener.componentView.timePicker.show(listener.editText, true);
    }

    private static org.aspectj.lang.JoinPoint.StaticPart clickJoinPoint;

    static {
        initJoinPoint();
    }

    private static void initJoinPoint() {
        // The static part names onClick of MultipleFunctionComponentView$1 in
        // MultipleFunctionComponentView.java, so that is the signature the aspect receives for
        // these clicks.
        org.aspectj.runtime.reflect.Factory joinPointFactory = new org.aspectj.runtime.reflect.Factory("MultipleFunctionComponentView.java", TimePickerClickListener.class);
        org.aspectj.lang.JoinPoint.StaticPart joinPointSignature = joinPointFactory.makeSJP("method-execution",
                joinPointFactory.makeMethodSig("1", "onClick", "com.orange.note.layout.view.MultipleFunctionComponentView$1", "android.view.View", "v", "", "void"),
                152);
        clickJoinPoint = joinPointSignature;
    }

    /**
     * Throws the given Throwable as is by an unchecked cast and never returns. The declared return
     * type exists only so onClick can write throw sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
