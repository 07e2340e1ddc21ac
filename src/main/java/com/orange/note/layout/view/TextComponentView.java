/*
 * Builds a labelled text input for one form field from a TextComponentModel and reports what the
 * user typed as a single name/value pair. The constructor inflates the layout into this vertical
 * container and fills the title. It then seeds the field first from the supplied map, keyed by the
 * model's name, and after that from the model's own value. getUiData reads the field's current
 * text at call time, under the same model name.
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
import com.orange.note.layout.util.MapUtils;
import com.orange.note.layout.model.TextComponentModel;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 普通文本组件
 */
@SuppressLint("ViewConstructor")
public class TextComponentView extends UiComponentView {
    private TextComponentModel model;

    private final EditText editText;

    public TextComponentView(Context context, TextComponentModel model, Map<String, String> map) {
        super(context);
        setOrientation(VERTICAL);
        this.model = model;
        View root = LayoutInflater.from(context).inflate(R.layout.layout_view_text, this, true);
        TextView title = root.findViewById(R.id.title);
        if (!TextUtils.isEmpty(model.tips)) {
            // With non-empty tips, the label and tips are formatted through a string resource and
            // parsed as HTML; otherwise the plain label is shown as is.
            title.setText(Html.fromHtml(context.getString(R.string.label_name, model.label, model.tips)));
        } else {
            title.setText(model.label);
        }
        editText = root.findViewById(R.id.edit_text);
        // A null or empty map, or a missing or empty entry for the model's name, leaves the field
        // blank at this step.
        if (!MapUtils.isEmpty(map)) {
            String value = map.get(model.name);
            if (!TextUtils.isEmpty(value)) {
                editText.setText(value);
            }
        }
        editText.setHint(model.placeholder);
        // The model value is applied after the map value, so a non-empty model value replaces any
        // text taken from the map; an empty one keeps it.
        if (model.value != null) {
            String value = model.value.toString();
            if (!TextUtils.isEmpty(value)) {
                editText.setText(model.value.toString());
                // Moves the cursor to the end of the preset text so typing appends to it.
                editText.setSelection(editText.getText().toString().length());
            }
        }
    }

    @Override
    public List<Pair<String, String>> getUiData() {
        return Collections.singletonList(new Pair<String, String>(model.name,
                editText.getText().toString()));
    }
}
