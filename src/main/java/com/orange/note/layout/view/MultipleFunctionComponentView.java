/*
 * Builds one form block from a MultipleFunctionComponentModel: a title, then one row for each
 * option. A row is either a read-only link text or an edit field with its input type, starting
 * text, optional rounded backgrounds and optional unit label. Edit fields are kept in editTexts
 * and tagged with the option name, and getUiData reads them back in option order as name/value
 * pairs. Options of type single_time open a date picker through TimePickerClickListener, which
 * stores the picker in timePicker and writes the chosen date into that row's field.
 */
package com.orange.note.layout.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.orange.note.layout.R;
import com.orange.note.layout.model.MultipleFunctionComponentModel;
import com.orange.note.layout.model.MultipleFunctionOptionModel;
import com.orange.note.layout.util.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@SuppressLint("ViewConstructor")
public class MultipleFunctionComponentView extends com.orange.note.layout.view.UiComponentView {

    private MultipleFunctionComponentModel componentModel;
    private final List<EditText> editTexts = new ArrayList<>();
    /**
     * Holds the date picker last opened by any single_time row of this view.
     * TimePickerClickListener dismisses it before building a new one, so one picker is shown per
     * component at a time.
     */
    com.bigkoo.pickerview.view.TimePickerView timePicker;

    public MultipleFunctionComponentView(Context context, MultipleFunctionComponentModel componentModel, Map<String, String> datas) {
        super(context);
        setOrientation(VERTICAL);
        this.componentModel = componentModel;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_view_multiple_function, this, true);
        TextView titleView = view.findViewById(R.id.title);
        // With tips set, the title is the label_name string filled with label and tips and
        // rendered as HTML; otherwise it is the plain label.
        if (!TextUtils.isEmpty(this.componentModel.tips)) {
            titleView.setText(Html.fromHtml(context.getString(R.string.label_name, this.componentModel.label, this.componentModel.tips)));
        } else {
            titleView.setText(this.componentModel.label);
        }
        ViewGroup viewGroup = view.findViewById(R.id.ll_content);
        ViewGroup timePickerView = view.findViewById(R.id.ll_timepicker);
        for (MultipleFunctionOptionModel option : componentModel.options) {
            // link_unit options only show their value as text. They are never added to editTexts,
            // so getUiData does not report them.
            if (Objects.equals(option.type, "link_unit")) {
                View linkView = LayoutInflater.from(context).inflate(R.layout.layout_view_link_item, viewGroup, false);
                TextView tv = linkView.findViewById(R.id.tv_link);
                tv.setText(option.value != null ? option.value.toString() : "");
                viewGroup.addView(linkView);
            } else {
                ViewGroup contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_view_edit_item, viewGroup, false);
                EditText editText = contentView.findViewById(R.id.edit_text);
                // "number" allows digits with a decimal point; any other or missing inputType
                // gives plain text.
                if (Objects.equals(option.inputType, "number")) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER
                            | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                } else {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                ViewGroup editTextRoot = contentView.findViewById(R.id.ll_root);
                editText.setHint(option.placeholder);
                // Saved data is applied first and option.value after it, so a non-empty
                // option.value wins. For example, datas {w: 5} with an option value of 7 shows 7.
                if (!MapUtils.isEmpty(datas)) {
                    String value = datas.get(option.name);
                    if (!TextUtils.isEmpty(value)) {
                        editText.setText(value);
                    }
                }
                if (option.value != null && !TextUtils.isEmpty(option.value.toString())) {
                    editText.setText(option.value.toString());
                    editText.setSelection(editText.getText().toString().length());
                }
                // The tag is the key getUiData reads back. Two options with the same name yield
                // two pairs with that key.
                editText.setTag(option.name);
                // A background is drawn only when valueBackgroundColor is set. Color.parseColor
                // throws IllegalArgumentException for a string it cannot parse, which aborts
                // construction of the view.
                if (!TextUtils.isEmpty(option.valueBackgroundColor)) {
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                    if (!TextUtils.isEmpty(option.strokeColor)) {
                        gradientDrawable.setStroke(context.getResources().getDimensionPixelSize(R.dimen.dp_1), Color.parseColor(option.strokeColor));
                    }
                    gradientDrawable.setColor(Color.parseColor(option.valueBackgroundColor));
                    // The eight radii are four x/y corner pairs, so all corners get the same 4dp
                    // rounding.
                    gradientDrawable.setCornerRadii(new float[]{context.getResources().getDimensionPixelSize(R.dimen.dp_4),
                            context.getResources().getDimensionPixelSize(R.dimen.dp_4), context.getResources().getDimensionPixelSize(R.dimen.dp_4),
                            context.getResources().getDimensionPixelSize(R.dimen.dp_4), context.getResources().getDimensionPixelSize(R.dimen.dp_4),
                            context.getResources().getDimensionPixelSize(R.dimen.dp_4), context.getResources().getDimensionPixelSize(R.dimen.dp_4),
                            context.getResources().getDimensionPixelSize(R.dimen.dp_4)});
                    // In separate mode only the input gets the background, which leaves the unit
                    // label outside it; in any other mode the whole row root gets it.
                    if (!TextUtils.isEmpty(option.unitType) && "separate".equals(option.unitType)) {
                        editText.setBackgroundDrawable(gradientDrawable);
                    } else {
                        editTextRoot.setBackgroundDrawable(gradientDrawable);
                    }
                }

                TextView tv_unit = contentView.findViewById(R.id.tv_unit);
                if (!TextUtils.isEmpty(option.unitType) && "merge".equals(option.unitType)) {
                    tv_unit.setVisibility(VISIBLE);
                    if (!TextUtils.isEmpty(option.unitBackgroundColor)) {
                        GradientDrawable unitGradientDrawable = new GradientDrawable();
                        unitGradientDrawable.setShape(GradientDrawable.RECTANGLE);
                        if (!TextUtils.isEmpty(option.strokeColor)) {
                            unitGradientDrawable.setStroke(context.getResources().getDimensionPixelSize(R.dimen.dp_1), Color.parseColor(option.strokeColor));
                        }
                        unitGradientDrawable.setColor(Color.parseColor(option.unitBackgroundColor));
                        // Radii run top-left, top-right, bottom-right, bottom-left. Only the right
                        // corners are rounded, so the unit sits flush against the input on its
                        // left.
                        unitGradientDrawable.setCornerRadii(new float[]{0, 0, context.getResources().getDimensionPixelSize(R.dimen.dp_4),
                                context.getResources().getDimensionPixelSize(R.dimen.dp_4), context.getResources().getDimensionPixelSize(R.dimen.dp_4), context.getResources().getDimensionPixelSize(R.dimen.dp_4),
                                0, 0});
                        tv_unit.setBackgroundDrawable(unitGradientDrawable);
                    }
                    tv_unit.setText(option.unit);
                } else if (!TextUtils.isEmpty(option.unitType) && "separate".equals(option.unitType)) {
                    tv_unit.setVisibility(VISIBLE);
                    if (!TextUtils.isEmpty(option.unitBackgroundColor)) {
                        // Separate units get a flat fill with no stroke and no corner radii.
                        GradientDrawable unitGradientDrawable = new GradientDrawable();
                        unitGradientDrawable.setColor(Color.parseColor(option.unitBackgroundColor));
                        tv_unit.setBackgroundDrawable(unitGradientDrawable);
                    }
                    tv_unit.setText(option.unit);
                } else {
                    // Any unitType other than merge or separate, including none, hides the unit
                    // label.
                    tv_unit.setVisibility(GONE);
                }
                // Date fields cannot take focus, so no keyboard opens and a click is the only way
                // to change the text.
                if ("single_time".equals(option.type)) {
                    editText.setFocusable(false);
                    editText.setFocusableInTouchMode(false);
                    editText.setOnClickListener(new TimePickerClickListener(this, context, editText, timePickerView));
                }
                viewGroup.addView(contentView);
                editTexts.add(editText);
            }
        }
    }

    @Override
    public List<Pair<String, String>> getUiData() {
        // Values are the raw field text, possibly empty, in the order the edit rows were added.
        List<Pair<String, String>> data = new ArrayList<>();
        for (EditText editText : editTexts) {
            String name = (String) editText.getTag();
            data.add(Pair.create(name, editText.getText().toString()));
        }
        return data;
    }
}
