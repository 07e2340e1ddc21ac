/*
 * Shows a titled single edit field for a NumberComponentModel, seeded from the model's value.
 * getUiData returns the field's text under the model name.
 */
package com.orange.note.layout.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.orange.note.layout.R;
import com.orange.note.layout.model.NumberComponentModel;

import java.util.Collections;
import java.util.List;

@SuppressLint("ViewConstructor")
public class NumberComponentView extends UiComponentView {

    private final NumberComponentModel componentModel;
    private final EditText editText;

    public NumberComponentView(Context context, NumberComponentModel componentModel) {
        super(context);
        setOrientation(VERTICAL);
        this.componentModel = componentModel;
        View view = LayoutInflater.from(context)
                .inflate(R.layout.layout_view_number, this, true);
        TextView titleView = view.findViewById(R.id.title);
        // When tips is non-empty, the label_name string is filled with label and tips and parsed
        // as HTML, so markup in either is rendered.
        if (!TextUtils.isEmpty(this.componentModel.tips)) {
            titleView.setText(Html.fromHtml(context.getString(R.string.label_name, this.componentModel.label, this.componentModel.tips)));
        } else {
            titleView.setText(this.componentModel.label);
        }
        editText = view.findViewById(R.id.edit_text);
        editText.setHint(componentModel.placeholder);
        // A null or empty value leaves the field blank so the placeholder hint shows. Otherwise
        // the cursor is placed after the seeded text.
        if (componentModel.value != null && !TextUtils.isEmpty(componentModel.value.toString())) {
            editText.setText(componentModel.value.toString());
            editText.setSelection(editText.getText().toString().length());
        }
    }

    @Override
    public List<Pair<String, String>> getUiData() {
        // The text is returned as typed, without parsing, so it may be empty or not a number.
        return Collections.singletonList(new Pair<String, String>(componentModel.name, editText.getText().toString()));
    }
}
