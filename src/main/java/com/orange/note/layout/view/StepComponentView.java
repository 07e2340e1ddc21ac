/*
 * Implements a numeric stepper: a titled field between sub and add buttons, with an optional unit
 * label. The value is kept inside the model's min and max in three places: clampText for the
 * starting text, a TextWatcher for typed input, and applyStep for button presses. A button press
 * reaches applyStep only after onClick has passed it through the single-click aspect via
 * StepClickJoinPointInvoker. getUiData returns the field text under the model name.
 */
package com.orange.note.layout.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.orange.note.layout.R;
import com.orange.note.layout.model.StepComponentModel;
import com.orange.note.singleclick.SingleClickManager;

import java.util.Collections;
import java.util.List;

@SuppressLint("ViewConstructor")
public class StepComponentView extends com.orange.note.layout.view.UiComponentView implements View.OnClickListener {

    private StepComponentModel componentModel;
    private EditText editText;

    public StepComponentView(Context context, StepComponentModel componentModel) {
        super(context);
        setOrientation(VERTICAL);
        this.componentModel = componentModel;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_view_step, this, true);
        TextView titleView = view.findViewById(R.id.title);
        if (!TextUtils.isEmpty(this.componentModel.tips)) {
            titleView.setText(Html.fromHtml(context.getString(R.string.label_name, this.componentModel.label, this.componentModel.tips)));
        } else {
            titleView.setText(this.componentModel.label);
        }
        editText = view.findViewById(R.id.content);
        if (componentModel.value != null && !TextUtils.isEmpty(componentModel.value.toString())) {
            // A Double value is truncated to int and written back, so 3.0 shows as "3" and can be
            // parsed as an int.
            if(componentModel.value instanceof Double){
                componentModel.value = ((Double) componentModel.value).intValue();
            }
            editText.setText(clampText(componentModel.value.toString()));
        } else {
            // The watcher is attached only after this, so the default "0" is clamped here to
            // stay inside [min, max].
            editText.setText(clampText("0"));
        }
        // Typed text outside the range is replaced by the nearest bound and a toast is shown; for
        // example, with max 10, typing 15 gives 10. setText re-enters this watcher, but the new
        // value is in range, so the second pass only moves the cursor.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is allowed so the user can clear the field; getUiData then returns an
                // empty string.
                if (TextUtils.isEmpty(s.toString())) {
                    return;
                }
                try {
                    int value = Integer.parseInt(s.toString());
                    if (value < componentModel.min) {
                        editText.setText(String.valueOf(componentModel.min));
                        Toast.makeText(context, "最小值为" + componentModel.min, Toast.LENGTH_SHORT).show();
                    } else if (value > componentModel.max) {
                        editText.setText(String.valueOf(componentModel.max));
                        Toast.makeText(context, "最大值为" + componentModel.max, Toast.LENGTH_SHORT).show();
                    }
                    editText.setSelection(editText.getText().length());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        view.findViewById(R.id.sub).setOnClickListener(this);
        view.findViewById(R.id.add).setOnClickListener(this);
        TextView tv_unit = view.findViewById(R.id.unit);
        if (TextUtils.isEmpty(componentModel.unit)) {
            // INVISIBLE keeps the unit's space, so the row layout does not shift when no unit is
            // set.
            tv_unit.setVisibility(INVISIBLE);
        } else {
            tv_unit.setVisibility(VISIBLE);
            tv_unit.setText(componentModel.unit);
        }
    }

    @Override
    public List<Pair<String, String>> getUiData() {
        return Collections.singletonList(new Pair<String, String>(componentModel.name, editText.getText().toString()));
    }

    /**
     * Clamps a number string into [min, max]. For example, with min 1 and max 5, "0" becomes "1"
     * and "9" becomes "5"; text that does not parse as an int comes back unchanged.
     */
    private String clampText(String text) {
        try {
            int value = Integer.parseInt(text);
            if (value < componentModel.min) {
                value = componentModel.min;
            } else if (value > componentModel.max) {
                value = componentModel.max;
            }
            return String.valueOf(value);
        } catch (NumberFormatException e) {
            return text;
        }
    }

    @Override
    public void onClick(View v) {
        // The click is routed through the single-click aspect before applyStep runs
        try {
            // clickJoinPoint is set by the static initializer, which runs before any instance can
            // exist.
            org.aspectj.lang.JoinPoint joinPoint = org.aspectj.runtime.reflect.Factory.makeJP(clickJoinPoint, this, this, v);
            SingleClickManager singleClickManager = SingleClickManager.aspectOf();
            Object[] args = {this, v, joinPoint};
            // applyStep runs only if the aspect proceeds with this closure. Any Throwable from
            // that path is rethrown unchecked through sneakyThrow.
            singleClickManager.aroundClick(new StepClickJoinPointInvoker(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Text that is not an int, including empty text, counts as 0. Both branches clamp to both
     * bounds, so a value already out of range is pulled back in. For example, with min 0, max 10
     * and step 3, add on 9 gives 10 and sub on empty gives 0. The text it sets already lies in
     * range, so the watcher shows no toast.
     */
    static final void applyStep(StepComponentView stepComponentView, final View v, org.aspectj.lang.JoinPoint joinPoint) {
        int id = v.getId();
        int value = 0;
        try {
            value = Integer.valueOf(stepComponentView.editText.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (id == R.id.sub) {
            value -= stepComponentView.componentModel.step;
            if (value < stepComponentView.componentModel.min) {
                value = stepComponentView.componentModel.min;
            } else if (value > stepComponentView.componentModel.max) {
                value = stepComponentView.componentModel.max;
            }
            stepComponentView.editText.setText(String.valueOf(value));
            stepComponentView.editText.setSelection(stepComponentView.editText.getText().length());
        } else if (id == R.id.add) {
            value += stepComponentView.componentModel.step;
            if (value > stepComponentView.componentModel.max) {
                value = stepComponentView.componentModel.max;
            } else if (value < stepComponentView.componentModel.min) {
                value = stepComponentView.componentModel.min;
            }
            stepComponentView.editText.setText(String.valueOf(value));
            stepComponentView.editText.setSelection(stepComponentView.editText.getText().length());
        }
    }

    /**
     * Assigned in the static block; because it has no initializer, it keeps that value.
     */
    private static org.aspectj.lang.JoinPoint.StaticPart clickJoinPoint;

    static {
        initJoinPoint();
    }

    private static void initJoinPoint() {
        org.aspectj.runtime.reflect.Factory joinPointFactory = new org.aspectj.runtime.reflect.Factory("StepComponentView.java", StepComponentView.class);
        org.aspectj.lang.JoinPoint.StaticPart joinPointSignature = joinPointFactory.makeSJP("method-execution",
                joinPointFactory.makeMethodSig("1", "onClick", "com.orange.note.layout.view.StepComponentView", "android.view.View", "v", "", "void"),
                104);
        clickJoinPoint = joinPointSignature;
    }

    /**
     * Rethrows any Throwable without wrapping, through an unchecked generic cast. It never
     * returns; the RuntimeException return type only lets callers write throw sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
