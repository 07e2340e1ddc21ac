/*
 * Shows a titled, wrapping list of selectable tags built from a filter model, and reports the
 * adapter's selected ids under the component name. initView turns the model's options, any
 * pre-checked values missing from them, and a trailing action option into tags. Values outside the
 * built-in system and "all" options are tracked in extraTagSet; setUiData replaces them, and
 * tapping one reopens the "more" flow. For serviceType "choice.options" the tags form an editable
 * option list, and each change is broadcast inside the app. A "choice.answer" view receives those
 * broadcasts between attach and detach and adopts the list.
 */
package com.orange.note.layout.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.orange.note.layout.OnMoreClickListener;

import com.orange.note.layout.R;
import com.orange.note.layout.widget.DatePickerDialog;
import com.orange.note.layout.model.ActionOptionModel;
import com.orange.note.layout.model.FilterComponentModel;
import com.orange.note.layout.model.OptionModel;
import com.orange.note.layout.model.ScreenOptionModel;
import com.orange.note.layout.util.CharOffsetUtils;
import com.orange.note.layout.util.DateValidator;
import com.orange.note.layout.util.MapUtils;
import com.orange.note.layout.util.ViewUtils;
import com.orange.note.tagview.BaseTagAdapter;
import com.orange.note.tagview.OnTagClickListener;
import com.orange.note.tagview.Tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("ViewConstructor")
public class FilterComponentView extends UiComponentView implements OnTagClickListener {
    private OnMoreClickListener onClickMoreListener;
    private FilterComponentModel filterComponentModel;
    private com.orange.note.layout.OnLongClickListener onLongClickListener;
    private FilterTagAdapter tagAdapter;
    /**
     * Ids of option values that are neither "all" nor system options, plus pre-checked values
     * added from optionsMap or setUiData; a built-in choice unchecks them and setUiData removes
     * and replaces them.
     */
    private Set<String> extraTagSet = new HashSet<>();
    /**
     * Component name to comma-separated values; when it holds a non-empty entry for this
     * component, that entry decides which options start checked, overriding each option's own
     * flag.
     */
    private Map<String, String> filterMap;

    /**
     * The model must be non-null, because initView reads it at once; the more listener is only
     * stored afterwards.
     */
    public FilterComponentView(Context context, FilterComponentModel filterComponentModel, Map<String, Map<String, String>> optionsMap, Map<String, String> filterMap, OnMoreClickListener onClickMoreListener) {
        super(context);
        initView(filterComponentModel, optionsMap, filterMap);
        this.onClickMoreListener = onClickMoreListener;
    }

    /**
     * Reads this component's displayName-to-value map from optionsMap and adds a checked option
     * for each entry the model's options do not already hold with the same value. Example: options
     * {"A"→1.0} and entries {"A"→"1", "B"→"7"} keep A as is, add a checked option B with value
     * "7", and put "7" in extraTagSet.
     */
    private void addPreCheckedTag(Map<String, Map<String, String>> optionsMap, List<OptionModel> options) {
        Map<String, String> optionMap = optionsMap.get(filterComponentModel.name);
        if (MapUtils.isMapEmpty(optionMap)) {
            return;
        }

        Map<String, String> systemOptionMap = new HashMap<>();
        for (OptionModel optionModel : options) {
            // Whole numbers parsed as Double, such as 2.0, become Integer 2, so their string form
            // "2" can match string values.
            if (optionModel.value instanceof Double) {
                optionModel.value = ((Double)optionModel.value).intValue();
            }
            systemOptionMap.put(optionModel.displayName, optionModel.value.toString());
        }

        for (Map.Entry<String, String> entry : optionMap.entrySet()) {
            // An entry whose value equals that of the built-in option with the same display name
            // is already shown; only differing or unknown entries become new tags.
            if ( entry.getValue().equals(systemOptionMap.get(entry.getKey()))) {
                continue;
            }

            ScreenOptionModel option = new ScreenOptionModel();
            option.value = entry.getValue();
            option.displayName = entry.getKey();
            option.checked = true;
            options.add(option);
            extraTagSet.add(option.value.toString());
        }
    }

    /**
     * Walks backwards to the last real option, skipping "all" and "more" tags; it returns null
     * when the list is empty or holds only such tags.
     */
    private Tag findLastTag(List<Tag> allTagList) {
        for (int i = allTagList.size(); i > 0; i--) {
            Tag temp = allTagList.get(i - 1);
            if (!temp.isAllTag && !temp.isMoreTag) {
                return temp;
            }
        }
        return null;
    }

    /**
     * Marks every non-"all", non-system model option as extra, using the same Double-to-Integer
     * normalisation so the ids match the tags built in convertToTag.
     */
    private void initExtraTagSet(List<ScreenOptionModel> options) {
        if (MapUtils.isListEmpty(options)) {
            return;
        }

        for (ScreenOptionModel screenOptionModel : options) {
            if (screenOptionModel.all || screenOptionModel.system) {
                continue;
            }

            if (screenOptionModel.value instanceof Double) {
                screenOptionModel.value = ((Double)screenOptionModel.value).intValue();
            }
            extraTagSet.add(screenOptionModel.value.toString());
        }
    }

    private void initView(FilterComponentModel filterComponentModel, Map<String, Map<String, String>> optionsMap, Map<String, String> filterMap) {
        setOrientation(LinearLayout.VERTICAL);
        this.filterComponentModel = filterComponentModel;
        this.filterMap = filterMap;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_view_select, this, true);
        TextView textView = view.findViewById(R.id.title);
        if (!TextUtils.isEmpty(filterComponentModel.tips)) {
            textView.setText(Html.fromHtml(getContext().getString(R.string.label_name, filterComponentModel.label, filterComponentModel.tips)));
        } else {
            textView.setText(filterComponentModel.label);
        }
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Build order matters: model options first, then pre-checked extras, then the action
        // option, so the "more" tag ends up last. The insert and remove positions used elsewhere
        // rely on that.
        List<OptionModel> tagList = new ArrayList<>();

        if (filterComponentModel.options != null) {
            tagList.addAll(filterComponentModel.options);
        }

        // Pre-checked extras are only merged when an action option exists, because only then can
        // extras be managed through the "more" flow.
        if (!MapUtils.isMapEmpty(optionsMap) && filterComponentModel.actionOption != null) {
            addPreCheckedTag(optionsMap, tagList);
        }

        if (filterComponentModel.actionOption != null) {
            initExtraTagSet(filterComponentModel.options);
            tagList.add(filterComponentModel.actionOption);
        }

        tagAdapter = new FilterTagAdapter(tagList);
        // For a required filter the adapter is told not to allow cancelling a selection.
        if (filterComponentModel.required) {
            tagAdapter.setAllowCancel(false);
        } else {
            tagAdapter.setAllowCancel(true);
        }
        // 没有选项或所有选项都限选一个时为单选
        boolean selectLimitOne = true;
        if (filterComponentModel.options != null) {
            for (ScreenOptionModel optionModel : filterComponentModel.options) {
                if (optionModel.selectLimit != 1) {
                    selectLimitOne = false;
                    break;
                }
            }
        }

        if (selectLimitOne) {
            tagAdapter.setMaxSelect(1);
        } else {
            // One option with any limit other than one removes the limit entirely rather than
            // applying that option's own value. For example, limits 1 and 3 give unlimited
            // selection.
            tagAdapter.setMaxSelect(Integer.MAX_VALUE);
        }
        tagAdapter.setOnTagClickListener(this);
        recyclerView.setAdapter(tagAdapter);
    }
    
    /**
     * Used by a "choice.answer" view to mirror the option list broadcast by a "choice.options"
     * view.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<Tag> allTagList = intent.getParcelableArrayListExtra("tagList");
            if (allTagList == null) {
                return;
            }
            // The selected-id string is split on commas, and each incoming tag is checked against
            // it. For example, selection "A,C" with incoming A, B, C and "more" leaves A and C
            // checked and drops the "more" tag.
            List<String> checkedIdList = Arrays.asList(tagAdapter.getSelectedIds().split(","));
            Iterator<Tag> tagIt = allTagList.iterator();
            while (tagIt.hasNext()) {
                Tag tag = tagIt.next();
                tag.isChecked = checkedIdList.contains(tag.id);
                if (tag.isMoreTag) {
                    tagIt.remove();
                }
            }
            // The received copy replaces the adapter data, so this view now shows the sender's
            // options without a "more" tag.
            tagAdapter.setNewData(allTagList);
            tagAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Called on attach and paired with the unregister on detach through the same serviceType test,
     * so registrations stay balanced. The receiver is not exported, and the senders restrict their
     * intent to this package.
     */
    private void registerReceiver() {
        // serviceType 为 choice.answer 时注册选项改变广播
        if ("choice.answer".equals(filterComponentModel.serviceType)) {
            IntentFilter filter = new IntentFilter("CHOICE_OPTIONS_CHANGED");
            getContext().registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Maps each checked tag's name, with a non-empty prefix put in front, to its id. For example,
     * prefix "Q" and a checked tag named "A" with id "1" give "QA"→"1"; equal resulting names
     * overwrite one another.
     */
    public Map<String, String> getCheckedTagMap() {
        Map<String, String> optionMap = new HashMap<>();
        for (Tag tag : tagAdapter.getData()) {
            if (tag.isChecked) {
                optionMap.put(!TextUtils.isEmpty(filterComponentModel.prefix) ? filterComponentModel.prefix + tag.name : tag.name, tag.id);
            }
        }
        return optionMap;
    }

    /**
     * Returns exactly one pair, component name to the adapter's selected-id string; FormView
     * merges these pairs by name.
     */
    @Override
    public List<Pair<String, String>> getUiData() {
        String data = tagAdapter.getSelectedIds();
        return Collections.singletonList(new Pair<>(filterComponentModel.name, data));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerReceiver();
    }

    @Override
    public void onClickMoreTag(final BaseQuickAdapter adapter, final View view, final int position) {
        // serviceType 为 choice.options 时，在更多标签前添加一个新的选项
        if ("choice.options".equals(filterComponentModel.serviceType)) {
            List<Tag> allTagList = tagAdapter.getData();
            // Without at least one real option there is nothing to derive the new option from, so
            // nothing is added.
            Tag lastTag = findLastTag(allTagList);
            if (lastTag == null) {
                return;
            }
            // 最后一个选项的 id 为 "Z" 时已达上限
            if ("Z".equals(lastTag.id)) {
                Toast.makeText(getContext(), "选项已经到了最大值", Toast.LENGTH_SHORT).show();
                return;
            }

            // The new option's id and name are derived from the last real option through
            // CharOffsetUtils. It starts checked and is inserted just before the final tag, which
            // is the "more" tag.
            Tag newOptionTag = new Tag();
            newOptionTag.id = CharOffsetUtils.shiftChars(lastTag.id);
            newOptionTag.name = CharOffsetUtils.shiftChars(lastTag.name);
            newOptionTag.isChecked = true;
            allTagList.add(allTagList.size() - 1, newOptionTag);
            tagAdapter.notifyDataSetChanged();

            // A copy of the whole list, "more" tag included, is broadcast so that "choice.answer"
            // views can adopt it; their receiver drops the "more" tag.
            Intent intent = new Intent("CHOICE_OPTIONS_CHANGED");
            intent.setPackage(getContext().getPackageName());
            intent.putExtra("tagList", new ArrayList<>(tagAdapter.getData()));
            getContext().sendBroadcast(intent);
        } else if (onClickMoreListener != null) {
            // For other service types the listener gets the component name, both actions of the
            // action option and the extra ids joined by commas in HashSet order. For example,
            // {"7","9"} gives "7,9" or "9,7", and an empty set gives "".
            StringBuilder sb = new StringBuilder();
            for (String tagId : extraTagSet) {
                sb.append(tagId).append(",");
            }

            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            onClickMoreListener.onClickMore(filterComponentModel.name, filterComponentModel.actionOption.action, filterComponentModel.actionOption.apiAction, sb.toString());
        }
    }

    @Override
    public void onClickTag(final BaseQuickAdapter adapter, final View view, final int position) {
        Tag tag = (Tag) adapter.getItem(position);
        if (tag == null) {
            return;
        }
        // "All" tags are left to the adapter's own selection handling.
        if (tag.isAllTag) {
            return;
        }
        // serviceType 为 choice.options 时，删除更多标签前的最后一个选项
        if ("choice.options".equals(filterComponentModel.serviceType)) {
            List<Tag> allTagList = tagAdapter.getData();
            // More than two tags means at least two options plus the "more" tag. Any click then
            // removes the option just before "more", the last one added, whichever tag was tapped.
            // For example, tapping A in [A, B, C, more] leaves [A, B, more].
            if (allTagList.size() > 2) {
                tag.isChecked = true;
                allTagList.remove(allTagList.size() - 2);
                tagAdapter.notifyDataSetChanged();

                Intent intent = new Intent("CHOICE_OPTIONS_CHANGED");
                intent.setPackage(getContext().getPackageName());
                intent.putExtra("tagList", new ArrayList<>(tagAdapter.getData()));
                getContext().sendBroadcast(intent);
            } else {
                Toast.makeText(getContext(), "至少保留一个选项", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Outside option lists, tapping a built-in option clears the check on every extra tag, so
        // one kind of choice replaces the other. Tapping an extra, or having no extras, changes
        // nothing here.
        if (MapUtils.isSetEmpty(extraTagSet) || extraTagSet.contains(tag.id)) {
            return;
        }

        for (Object objectTag : adapter.getData()) {
            if (objectTag instanceof Tag && extraTagSet.contains(((Tag) objectTag).id)) {
                ((Tag) objectTag).isChecked = false;
            }
        }
        tagAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // serviceType 为 choice.answer 时反注册选项改变广播
        if ("choice.answer".equals(filterComponentModel.serviceType)) {
            getContext().unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public void onLongClickTag(BaseQuickAdapter adapter, View view, int position) {
        // Forwards the long-pressed tag's id, name and position with the component name; without a
        // listener the long press is ignored.
        if (onLongClickListener != null) {
            Tag tag = (Tag) adapter.getItem(position);
            if (tag == null) {
                return;
            }

            onLongClickListener.onLongClick(filterComponentModel.name, tag.id, tag.name, position);
        }
    }

    /**
     * Returns true only when it handled the tap itself, either by reopening the "more" flow for an
     * extra tag or by switching forms for an option with an href.
     */
    @Override
    public boolean onTouch(BaseQuickAdapter adapter, View view, int position) {
        Tag tag = (Tag) adapter.getItem(position);
        if (tag == null) {
            return false;
        }

        if (extraTagSet.contains(tag.id)) {
            onClickMoreTag(adapter, view, position);
            return true;
        }

        ScreenOptionModel needOptionModel = null;
        // Matches the tag back to its ScreenOptionModel by display name and value string; if
        // several options match, the last one wins.
        for (OptionModel optionModel : tagAdapter.getSourceList()) {
            if (!(optionModel instanceof ScreenOptionModel)) {
                continue;
            }

            if (optionModel.displayName.equals(tag.name) && optionModel.value.toString().equals(tag.id)) {
                needOptionModel = (ScreenOptionModel) optionModel;
            }
        }

        if (needOptionModel == null) {
            return false;
        }

        // An option with an href makes the enclosing FormView show the form with that id; with no
        // FormView ancestor the tap falls through to the default handling.
        if (!TextUtils.isEmpty(needOptionModel.href)) {
            View formView = ViewUtils.findAncestorOfClass(this, FormView.class);
            if (formView instanceof FormView) {
                ((FormView) formView).showComponentViews(needOptionModel.href);
                return true;
            }
        }
        return false;
    }

    public void setOnLongClickListener(com.orange.note.layout.OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    /**
     * Removes all extra tags and, when data is given, unchecks every remaining tag. Each pair then
     * becomes a checked extra tag with id=first and name=second. For example, [All, A, X(extra),
     * More] with [("7","Seven")] becomes [All, A, Seven, More], with only Seven checked and
     * extraTagSet {"7"}.
     */
    @Override
    public void setUiData(List<Pair<String, String>> uiData) {
        List<Tag> allTagList = tagAdapter.getData();

        Iterator<Tag> tagIterator = allTagList.iterator();
        boolean foundMoreTag = false;
        while (tagIterator.hasNext()) {
            Tag tag = tagIterator.next();
            if (extraTagSet.contains(tag.id)) {
                tagIterator.remove();
                continue;
            }

            if (tag.isMoreTag) {
                foundMoreTag = true;
            }

            if (!MapUtils.isListEmpty(uiData)) {
                tag.isChecked = false;
            }
        }

        extraTagSet.clear();

        if (!MapUtils.isListEmpty(uiData)) {
            for (Pair<String, String> pair : uiData) {
                Tag tag = new Tag();
                tag.id = pair.first;
                tag.name = pair.second;
                tag.isChecked = true;
                // When a "more" tag was seen, new tags go before the last tag so that "more" stays
                // at the end.
                if (foundMoreTag && allTagList.size() > 0) {
                    allTagList.add(allTagList.size() - 1, tag);
                } else {
                    allTagList.add(tag);
                }
                extraTagSet.add(tag.id);
            }
        } else {
            // Empty data keeps the current checks; if no real tag is checked, every "all" tag is
            // checked so the selection is never blank.
            boolean found = false;
            for (Tag tag : allTagList) {
                if (tag.isChecked && !tag.isMoreTag) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                for (Tag tag : allTagList) {
                    if (tag.isAllTag) {
                        tag.isChecked = true;
                    }
                }
            }
        }
        tagAdapter.notifyDataSetChanged();
    }

    /**
     * Same steps as the list overload, with each key as the tag id and each value as the tag name;
     * new tags follow the map's iteration order.
     */
    @Override
    public void setUiData(Map<String, String> uiData) {
        List<Tag> allTagList = tagAdapter.getData();

        Iterator<Tag> tagIterator = allTagList.iterator();
        boolean foundMoreTag = false;
        while (tagIterator.hasNext()) {
            Tag tag = tagIterator.next();
            if (extraTagSet.contains(tag.id)) {
                tagIterator.remove();
                continue;
            }

            if (tag.isMoreTag) {
                foundMoreTag = true;
            }

            if (!MapUtils.isMapEmpty(uiData)) {
                tag.isChecked = false;
            }
        }

        extraTagSet.clear();

        if (!MapUtils.isMapEmpty(uiData)) {
            for (Map.Entry<String, String> pair : uiData.entrySet()) {
                Tag tag = new Tag();
                tag.id = pair.getKey();
                tag.name = pair.getValue();
                tag.isChecked = true;
                if (foundMoreTag && allTagList.size() > 0) {
                    allTagList.add(allTagList.size() - 1, tag);
                } else {
                    allTagList.add(tag);
                }
                extraTagSet.add(tag.id);
            }
        } else {
            boolean found = false;
            for (Tag tag : allTagList) {
                if (tag.isChecked && !tag.isMoreTag) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                for (Tag tag : allTagList) {
                    if (tag.isAllTag) {
                        tag.isChecked = true;
                    }
                }
            }
        }
        tagAdapter.notifyDataSetChanged();
    }

    /**
     * Turns each OptionModel into a Tag through convertToTag, reading the outer view's model and
     * filterMap.
     */
    private class FilterTagAdapter extends BaseTagAdapter<OptionModel> {
        FilterTagAdapter(List<OptionModel> data) {
            super(data);
        }

        /**
         * Only "time" opens a dialog; any other custom type is ignored.
         */
        private void handleCustomType(String customType, final View view, final Tag tag) {
            switch (customType) {
                case "time":
                    showDateRangeDialog(view, tag);
                    break;
            }
        }

        /**
         * The chosen range rewrites the tapped tag in place: the name becomes "start~end" and the
         * id "start,end", so the range travels as two comma-separated values.
         */
        private void showDateRangeDialog(View view, final Tag tag) {
            final DatePickerDialog dialog = new DatePickerDialog(mContext);
            dialog.setRangeListener(new DatePickerDialog.OnRangeSelectedListener() {
                @Override
                public void onRangeSelected(Dialog dialog, String startDate, String endDate) {
                    String displayName = startDate + "~" + endDate;
                    tag.name = displayName;
                    tag.id = startDate + "," + endDate;
                    notifyDataSetChanged();
                }
            });
            dialog.show();
        }

        /**
         * True when any comma piece of this component's filter value equals the option's value
         * string.
         */
        private boolean isCheckedInFilter(ScreenOptionModel screenOptionModel) {
            if (MapUtils.isMapEmpty(filterMap)) {
                return false;
            }

            String filterValue = filterMap.get(filterComponentModel.name);
            if (TextUtils.isEmpty(filterValue)) {
                return false;
            }

            String[] checkedValues = filterValue.split(",");
            for (int i = 0; i < checkedValues.length; ++i) {
                String checkedValue = checkedValues[i];
                if (checkedValue.equals(screenOptionModel.value.toString())) {
                    return true;
                }
            }

            // A time option whose stored value is a range matches no single piece. Its valid date
            // pieces are therefore rejoined into its value and a "~"-joined name; for example,
            // pieces d1, x, d2, with d1 and d2 valid dates, give value "d1,d2" and name "d1~d2".
            StringBuilder stringBuilder = new StringBuilder();
            if ("time".equals(screenOptionModel.customType)) {
                for (String checkedValue : checkedValues) {
                    if (DateValidator.isValidDate(checkedValue)) {
                        stringBuilder.append(checkedValue).append(",");
                    }
                }

                if (stringBuilder.length() > 0) {
                    String validTimeValue = stringBuilder.substring(0, stringBuilder.length() - 1);
                    screenOptionModel.displayName = validTimeValue.replaceAll(",", "~");
                    screenOptionModel.value = validTimeValue;
                    return true;
                }
            }
            return false;
        }

        private boolean hasFilterValue() {
            if (MapUtils.isMapEmpty(filterMap)) {
                return false;
            }

            return !TextUtils.isEmpty(filterMap.get(filterComponentModel.name));
        }

        /**
         * After the base click handling, looks up the option at the same position in the source
         * list and runs its custom-type handler. Any exception from the lookup or handler is
         * printed and swallowed.
         */
        @Override
        public void onItemClick(final BaseQuickAdapter adapter, final View view, final int position) {
            super.onItemClick(adapter, view, position);

            try {
                Tag tag = getItem(position);
                OptionModel optionModel = getSourceList().get(position);
                if ((optionModel instanceof ScreenOptionModel) && !TextUtils.isEmpty(((ScreenOptionModel) optionModel).customType)) {
                    handleCustomType(((ScreenOptionModel) optionModel).customType, view, tag);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @NonNull
        @Override
        public Tag convertToTag(OptionModel optionModel) {
            Tag tag = new Tag();
            if (optionModel instanceof ScreenOptionModel) {
                ScreenOptionModel screenOptionModel = (ScreenOptionModel) optionModel;
                if (screenOptionModel.value instanceof Double) {
                    screenOptionModel.value = ((Double)screenOptionModel.value).intValue();
                }

                tag.id = screenOptionModel.value.toString();
                // A non-empty filter entry for this component overrides each option's own checked
                // flag.
                if (hasFilterValue()) {
                    tag.isChecked = isCheckedInFilter(screenOptionModel);
                } else {
                    tag.isChecked = screenOptionModel.checked;
                }
                // The id is read again because isCheckedInFilter may have rewritten a time
                // option's value.
                tag.id = screenOptionModel.value.toString();
                tag.name = screenOptionModel.displayName;
                tag.isAllTag = screenOptionModel.all;
            } else if (optionModel instanceof ActionOptionModel) {
                tag.name = optionModel.displayName;
                tag.isMoreTag = true;
            }
            return tag;
        }
    }
}
