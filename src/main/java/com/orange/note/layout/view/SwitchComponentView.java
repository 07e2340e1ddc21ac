/*
 * Shows a titled switch for a SwitchComponentModel. Its open and close options supply the on/off
 * labels and the starting state, and getUiData reports the value of whichever option matches the
 * switch position.
 */
package com.orange.note.layout.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.orange.note.layout.R;
import com.orange.note.layout.model.OptionModel;
import com.orange.note.layout.model.SwitchComponentModel;

import java.util.Collections;
import java.util.List;

@SuppressLint("ViewConstructor")
public class SwitchComponentView extends com.orange.note.layout.view.UiComponentView {

    private final SwitchCompat switchView;
    private final SwitchComponentModel componentModel;

    public SwitchComponentView(Context context, SwitchComponentModel componentModel) {
        super(context);
        setOrientation(VERTICAL);
        this.componentModel = componentModel;
        View view = LayoutInflater.from(context)
                .inflate(R.layout.layout_view_switch, this, true);
        TextView titleView = view.findViewById(R.id.title);
        // Tips switch the title to the HTML label_name form, the same title rule the other
        // component views use.
        if (!TextUtils.isEmpty(componentModel.tips)) {
            titleView.setText(Html.fromHtml(context.getString(R.string.label_name, componentModel.label, componentModel.tips)));
        } else {
            titleView.setText(componentModel.label);
        }
        switchView = view.findViewById(R.id.switch_view);
        // If both options are checked, the close option is applied last, so the switch starts off.
        // If neither is checked, the switch keeps the default from the layout.
        if (componentModel.openOption != null) {
            OptionModel openOption = componentModel.openOption;
            switchView.setTextOn(openOption.displayName);
            if (openOption.checked) {
                switchView.setChecked(true);
            }
        }
        if (componentModel.closeOption != null) {
            OptionModel closeOption = componentModel.closeOption;
            switchView.setTextOff(closeOption.displayName);
            if (closeOption.checked) {
                switchView.setChecked(false);
            }
        }
    }

    @Override
    public List<Pair<String, String>> getUiData() {
        // If the option for the current position is missing, this component reports nothing rather
        // than a pair.
        OptionModel optionModel = switchView.isChecked() ? componentModel.openOption : componentModel.closeOption;
        if (optionModel == null) {
            return Collections.emptyList();
        }
        Object value = optionModel.value;
        return Collections.singletonList(new Pair<String, String>(componentModel.name, value.toString()));
    }
}
