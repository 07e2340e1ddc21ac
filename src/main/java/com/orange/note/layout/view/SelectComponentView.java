/*
 * Shows a title and the model's options as wrapping tags in a RecyclerView backed by
 * OptionTagAdapter. The adapter turns each OptionModel into a Tag whose id is the option value.
 * getUiData reports the adapter's selected ids as one pair under the model name.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.orange.note.layout.R;
import com.orange.note.layout.model.OptionModel;
import com.orange.note.layout.model.SelectComponentModel;
import com.orange.note.tagview.BaseTagAdapter;
import com.orange.note.tagview.Tag;

import java.util.Collections;
import java.util.List;

@SuppressLint("ViewConstructor")
public class SelectComponentView extends com.orange.note.layout.view.UiComponentView {

    private SelectComponentModel componentModel;

    private OptionTagAdapter adapter;

    public SelectComponentView(Context context, SelectComponentModel componentModel) {
        super(context);
        initView(componentModel);
    }

    private void initView(SelectComponentModel componentModel) {
        setOrientation(VERTICAL);
        this.componentModel = componentModel;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_view_select, this, true);
        TextView titleView = view.findViewById(R.id.title);

        if (!TextUtils.isEmpty(componentModel.tips)) {
            String text = getContext().getString(R.string.label_name, componentModel.label, componentModel.tips);
            titleView.setText(Html.fromHtml(text));
        } else {
            titleView.setText(componentModel.label);
        }

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // FlexboxLayoutManager places tags in rows that wrap at the view width.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OptionTagAdapter(componentModel.options);
        // Only selectLimit 1 makes the tags single-choice. Any other value, such as 0 or 3, allows
        // unlimited selection.
        if (componentModel.selectLimit == 1) {
            adapter.setMaxSelect(1);
        } else {
            adapter.setMaxSelect(Integer.MAX_VALUE);
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    public List<Pair<String, String>> getUiData() {
        // The selected-ids string from BaseTagAdapter is passed on unchanged.
        String value = adapter.getSelectedIds();
        return Collections.singletonList(new Pair<String, String>(componentModel.name, value));
    }

    private static class OptionTagAdapter extends BaseTagAdapter<OptionModel> {

        OptionTagAdapter(List<OptionModel> list) {
            super(list);
        }

        @NonNull
        @Override
        public Tag convertToTag(OptionModel optionModel) {
            Tag tag = new Tag();
            // A Double value is cut to its int part and written back into the model. So 2.0 gives
            // the id "2" rather than "2.0", 2.7 gives "2", and later calls see an Integer.
            if (optionModel.value instanceof Double) {
                optionModel.value = ((Double) optionModel.value).intValue();
            }
            tag.id = optionModel.value.toString();
            // The option's checked flag sets the tag's starting selection.
            tag.isChecked = optionModel.checked;
            tag.name = optionModel.displayName;
            return tag;
        }
    }
}
