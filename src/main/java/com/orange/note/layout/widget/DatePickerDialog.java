/*
 * Bottom-anchored dialog that picks a date range in two steps with one DatePicker. The first press
 * of the next button records the start date and switches the title and button to the end step. The
 * second press records the end date, checks that the start is not after it, reports both to the
 * listener and dismisses. Clicks pass through SingleClickManager's around advice, whose closure
 * calls handleNextClick, while cancelling reports the whole allowed range. The picker runs from a
 * fixed earliest day to the end of today and is preset from FormViewFactory's selected date.
 */
package com.orange.note.layout.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.orange.note.layout.FormViewFactory;
import com.orange.note.layout.R;
import com.orange.note.layout.util.MapUtils;
import com.orange.note.singleclick.SingleClickManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class DatePickerDialog extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener {

    private DatePicker datePicker;
    private TextView nextButton;

    private String startDate;
    private String endDate;
    private Calendar minDate;
    private Calendar maxDate;

    private OnRangeSelectedListener rangeListener;
    private TextView titleView;

    public DatePickerDialog(@NonNull Context context) {
        super(context);
        // Must run before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setupWindow(getWindow());
        setContentView(R.layout.layout_view_time_picker_dialog);
        initViews();
    }

    /**
     * A same-day range counts as valid because compareTo returns 0. An unparsable date, such as an
     * empty start, is printed and yields false.
     */
    private boolean isRangeValid(String dateStringStart, String dateStringEnd) {
        boolean valid = false;
        // 指定日期格式为四位年-两位月份-两位日期，注意yyyy-MM-dd区分大小写；
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            Date startDate = format.parse(dateStringStart);
            Date endDate = format.parse(dateStringEnd);
            if (startDate.compareTo(endDate) <= 0) {
                valid = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return valid;
    }

    /**
     * DatePicker months are zero-based, so one is added. Month and day are zero-padded, so month
     * index 2 and day 7 end in "-03-07".
     */
    private String formatSelectedDate(){
        int year = datePicker.getYear();
        int month = datePicker.getMonth() + 1;
        int dayOfMonth = datePicker.getDayOfMonth();
        return year + "-" + (month < 10 ? "0" : "") + month + "-" + (dayOfMonth < 10 ? "0" : "") + dayOfMonth;
    }
    
    private void initViews() {
        nextButton = findViewById(R.id.next);
        titleView = findViewById(R.id.title);
        datePicker = findViewById(R.id.date_picker);
        datePicker.setSpinnersShown(true);

        // Earliest selectable day, set to the start of that day.
        minDate = Calendar.getInstance();
        minDate.set(Calendar.YEAR, 2017);
        minDate.set(Calendar.MONTH, Calendar.JANUARY);
        minDate.set(Calendar.DAY_OF_MONTH, 1);
        minDate.set(Calendar.HOUR, 0);
        minDate.set(Calendar.HOUR_OF_DAY, 0);
        minDate.set(Calendar.MINUTE, 0);
        minDate.set(Calendar.SECOND, 0);
        datePicker.setMinDate(minDate.getTimeInMillis());
        // The latest selectable moment is the end of the current day, so later dates can't be
        // picked.
        maxDate = Calendar.getInstance();
        maxDate.set(Calendar.HOUR, 23);
        maxDate.set(Calendar.HOUR_OF_DAY, 23);
        maxDate.set(Calendar.MINUTE, 59);
        maxDate.set(Calendar.SECOND, 59);
        datePicker.setMaxDate(maxDate.getTimeInMillis());

        String selectedDate = FormViewFactory.getInstance().getSelectedDate();
        if (!TextUtils.isEmpty(selectedDate)) {
            String[] split = selectedDate.split("-");
            // Expects year, month and day parts. The month is decremented for the picker's
            // zero-based months, so a month part of 03 becomes index 2.
            if (!MapUtils.isEmpty(split)) {
                datePicker.init(Integer.parseInt(split[0]), Integer.parseInt(split[1])-1, Integer.parseInt(split[2]), null);
            }
        }

        nextButton.setOnClickListener(this);
        // Touching outside cancels the dialog, which runs onCancel below.
        setCanceledOnTouchOutside(true);
        setOnCancelListener(this);

    }

    private void setupWindow(Window window) {
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(null);
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }


    public void setRangeListener(OnRangeSelectedListener rangeListener) {
        this.rangeListener = rangeListener;
    }

    public void setTitleText(String titleText) {
        titleView.setText(titleText);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (rangeListener != null) {
            // Cancelling reports the full allowed range. Unlike formatSelectedDate these parts are
            // not zero-padded, so a January bound gives month "1".
            startDate = minDate.get(Calendar.YEAR) + "-" + (minDate.get(Calendar.MONTH) + 1) + "-" + minDate.get(Calendar.DAY_OF_MONTH);
            endDate = maxDate.get(Calendar.YEAR) + "-" + (maxDate.get(Calendar.MONTH) + 1) + "-" + maxDate.get(Calendar.DAY_OF_MONTH);
            rangeListener.onRangeSelected(this, startDate, endDate);
        }
    }

    @Override
    public void onClick(View v) {
        // 点击事件交给 SingleClickManager 切面处理
        try {
            // Builds the join point from the static part prepared in initJoinPoints and hands the
            // around advice a closure; the click logic runs only if the advice proceeds.
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            SingleClickManager singleClickManager = SingleClickManager.aspectOf();
            Object[] state = {this, v, joinPoint};
            singleClickManager.aroundOnClick(new DatePickerClickClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // sneakyThrow rethrows the original throwable unchanged, whether it is checked or not.
            throw sneakyThrow(throwable);
        }
    }

    static final void handleNextClick(DatePickerDialog dialog, View v, JoinPoint joinPoint) {
        if (v.getId() == R.id.next) {
            // First step: no start date yet, and the button still shows the next label.
            if (TextUtils.isEmpty(dialog.startDate) && dialog.getContext().getString(R.string.next).equals(dialog.nextButton.getText().toString())) {
                dialog.startDate = dialog.formatSelectedDate();
                dialog.titleView.setText(dialog.getContext().getString(R.string.choose_end_time));
                dialog.nextButton.setText(dialog.getContext().getString(R.string.finish));
                // Resets the bounds and moves the picker to today, so the end step starts from the
                // latest selectable day.
                dialog.datePicker.setMinDate(dialog.minDate.getTimeInMillis());
                dialog.datePicker.setMaxDate(dialog.maxDate.getTimeInMillis());
                dialog.datePicker.init(dialog.maxDate.get(Calendar.YEAR), dialog.maxDate.get(Calendar.MONTH), dialog.maxDate.get(Calendar.DAY_OF_MONTH), null);
                return;
            }
            dialog.endDate = dialog.formatSelectedDate();
            // An end before the start shows a toast and leaves the dialog open for another choice.
            if (!dialog.isRangeValid(dialog.startDate, dialog.endDate)){
                Toast.makeText(dialog.getContext(), R.string.select_time_error, Toast.LENGTH_SHORT).show();
                return;
            }
            if (dialog.rangeListener != null){
                dialog.rangeListener.onRangeSelected(dialog, dialog.startDate, dialog.endDate);
            }
            dialog.dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        // Reapplies bottom gravity, zero padding and full width to the window of the shown dialog.
        setupWindow(getWindow());
    }

    static {
        // Runs at class load, so onClickStaticPart is set before any click. The field declared
        // below has no initializer, so it keeps this value.
        initJoinPoints();
    }

    private static JoinPoint.StaticPart onClickStaticPart;

    private static void initJoinPoints() {
        Factory factory = new Factory("DatePickerDialog.java", DatePickerDialog.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.orange.note.layout.widget.DatePickerDialog", "android.view.View", "view", "", "void"), 92);
    }

    /**
     * The unchecked cast to T lets any throwable escape without a throws clause. The
     * RuntimeException return type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Receives start and end strings: zero-padded year-month-day after a confirmed choice, or
     * unpadded range bounds after a cancel.
     */
    public interface OnRangeSelectedListener {

        void onRangeSelected(Dialog dialog, String start, String end);
    }
}
