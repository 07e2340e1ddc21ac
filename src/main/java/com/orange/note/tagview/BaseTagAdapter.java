/*
 * Turns a list of source items of type T into Tag models shown by a BaseQuickAdapter, and tracks
 * which of them are checked. The constructor copies the items and converts each through the
 * createTag, convertToTag, toTag chain; refreshTags repeats that conversion and re-appends the
 * optional trailing "more" tag. Selection is held in two places that the methods keep in step:
 * each Tag's isChecked flag and the insertion-ordered selectedPositions set of adapter indices.
 * onItemClick is the main path: it toggles a tag, enforces the max-select limit, and applies the
 * "all" and incompatible-tag rules before telling the listener.
 */
package com.orange.note.tagview;

import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Desc : 标签 base adapter ,可自行扩展
 */

public abstract class BaseTagAdapter<T> extends BaseQuickAdapter<Tag, BaseViewHolder> implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener {

    /**
     * Log tag used when a position passed to selectItem or deselectItem is out of range.
     */
    private static final String TAG = "BaseTagAdapter";

    /**
     * 最大选择个数
     */
    private int maxSelect = Integer.MAX_VALUE;

    /**
     * 是否允许取消,默认可以取消
     */
    private boolean allowCancel = true;

    /**
     * 是否允许点击
     */
    private boolean clickable = true;

    /**
     * 是否在构造函数中进行全选，默认不全选
     */
    private boolean checkAllOnBuild = false;

    /**
     * 记录item选中的位置
     */
    private Set<Integer> selectedPositions = new LinkedHashSet<>();

    /**
     * Optional; each use checks it for null first, so without a listener clicks are still handled
     * by the selection logic alone.
     */
    private OnTagClickListener listener;

    /**
     * Copy of the source items kept so refreshTags can rebuild the tags; getSourceList hands out
     * this same list, not a copy.
     */
    private List<T> sourceList = new ArrayList<>();
    /**
     * Read by convert to decide whether the delete icon shows; the more tag never shows it.
     */
    private boolean showDelete;
    /**
     * The one trailing "more" tag, created lazily by addMoreTag and reused by later calls; null
     * when none has been added or after removeMoreTag.
     */
    private Tag moreTag;

    public BaseTagAdapter() {
        this(R.layout.tag_view_item, new ArrayList<T>());
    }

    public BaseTagAdapter(@LayoutRes int layoutResId) {
        this(layoutResId, new ArrayList<T>());
    }

    public BaseTagAdapter(@NonNull List<T> data) {
        this(R.layout.tag_view_item, data);
    }

    /**
     * data may be null: sourceList then stays empty and buildTags returns an empty list. Because
     * buildTags runs inside this constructor, an overriding createTag runs before the subclass's
     * own field initializers, and checkAllOnBuild is still false here.
     */
    public BaseTagAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        super(layoutResId);
        if (data != null) {
            sourceList.addAll(data);
        }
        mData = buildTags(data);
        // Registers the adapter as its own click and long-click handler so taps reach onItemClick
        // and onItemLongClick below.
        setOnItemClickListener(this);
        setOnItemLongClickListener(this);
    }

    /**
     * Unchecks every "all" tag in both the flag and the set, then redraws; onItemClick calls it
     * when an ordinary tag gets checked so an earlier "all" choice is dropped.
     */
    private void uncheckAllTag() {
        List<Tag> list = getData();
        for (int i = 0; i < list.size(); i++) {
            Tag curTag = list.get(i);
            if (curTag.isAllTag) {
                curTag.isChecked = false;
                selectedPositions.remove(i);
            }
        }

        notifyDataSetChanged();
    }


    /**
     * Clears only the isChecked flag of each incompatible tag and redraws; selectedPositions is
     * resynced by convert as rows are rebound.
     */
    private void uncheckIncompatibleTags() {
        List<Tag> list = getData();
        for (Tag curTag : list) {
            if (curTag.isIncompatible) {
                curTag.isChecked = false;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * 子类实现该方法创建自定义Tag
     *
     * @param item 源数据项
     */
    @NonNull
    public Tag createTag(T item) {
        return convertToTag(item);
    }

    /** Subclasses build their tags by overriding one of createTag, convertToTag or toTag. */
    @NonNull
    public Tag convertToTag(T item) {
        return toTag(item);
    }

    @NonNull
    public Tag toTag(T item) {
        // Reached when a subclass overrides none of the three hooks, in which case the constructor
        // throws on the first item.
        throw new UnsupportedOperationException(getClass().getName() + " builds no tags");
    }

    /**
     * Converts items in order, so a tag's index equals its item's index. With checkAllOnBuild
     * every tag is checked and recorded; otherwise, if the set is non-empty (as on refreshTags),
     * state is restored by index, e.g. positions {0,2} over three items check the first and third.
     * With an empty set a tag keeps whatever isChecked createTag gave it.
     */
    private List<Tag> buildTags(List<T> list) {
        List<Tag> tags = new ArrayList<>();
        if (list == null) {
            return tags;
        }
        for (int i = 0; i < list.size(); i++) {
            T item = list.get(i);
            Tag tag = createTag(item);

            if (checkAllOnBuild) {
                // 全选
                tag.isChecked = true;
                selectedPositions.add(i);
            } else if (!selectedPositions.isEmpty()) {
                // 记录选中的位置,刷新数据
                if (selectedPositions.contains(i)) {
                    tag.isChecked = true;
                } else {
                    tag.isChecked = false;
                }
            }
            tags.add(tag);
        }

        return tags;
    }

    /**
     * 清空所有选中项
     */
    public void clearSelection() {
        for (Tag tag : getData()) {
            tag.isChecked = false;
        }
        selectedPositions.clear();

        notifyDataSetChanged();
    }

    /**
     * 取消其它项的选中状态
     */
    public void uncheckOthers(int position) {
        // Unchecks every index except position in both flag and set, skipping null entries; used
        // to leave an "all" or incompatible tag as the only checked one.
        final List<Tag> tags = getData();
        for (int i = 0; i < tags.size(); i++) {
            if (position != i) {
                Tag tag = tags.get(i);
                if (tag != null) {
                    tag.isChecked = false;
                    selectedPositions.remove(i);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 清空选中的位置集合
     */
    public void clearSelectedPositions() {
        // Clears only the index set; the tag flags keep their values, and convert re-adds checked
        // tags' indices when rows are bound.
        selectedPositions.clear();
    }

    /**
     * Binds one row: text, delete-icon visibility, selected state and colors, then records the row
     * in selectedPositions from the drawn state.
     */
    @Override
    protected void convert(BaseViewHolder helper, Tag item) {
        TextView tv = helper.getView(R.id.tv_tag);
        tv.setText(item.name);
        // A tap on a tag with the delete mark removes it (the click listener does the removing).
        helper.getView(R.id.iv_delete).setVisibility(showDelete && !item.isMoreTag ? View.VISIBLE : View.GONE);
        // Both state-list selectors key off the selected state, so background and text color
        // follow isChecked.
        tv.setSelected(item.isChecked);

        if (!item.isMoreTag) {
            try {
                tv.setBackgroundResource(R.drawable.tag_view_background_color_selector);
                // The color list is parsed from XML on each bind; if parsing fails the stack trace
                // is printed and the text color is left unchanged.
                XmlResourceParser parser = mContext.getResources().getXml(R.xml.tag_view_text_color_selector);
                ColorStateList msl = ColorStateList.createFromXml(mContext.getResources(), parser);
                parser.close();
                tv.setTextColor(msl);
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }
        } else {
            // The more tag gets its own background and a fixed gray text, and below is always
            // removed from the selected set.
            tv.setBackgroundResource(R.drawable.more_tag_view_background_color_selector);
            tv.setTextColor(Color.parseColor("#999999"));
        }

        // The index comes from indexOf on the data list rather than the holder, and Tag does not
        // override equals, so this finds the same instance.
        int pos = mData.indexOf(item);
        if (!item.isMoreTag && tv.isSelected()) {
            selectedPositions.add(pos);
        } else {
            selectedPositions.remove(pos);
        }
    }

    /**
     * 获取选中的id集合
     */
    public String getSelectedIds() {
        // Joins ids of selected tags with commas in selection order, e.g. selecting positions 2
        // then 0 with ids "b" and "a" gives "b,a". Out-of-range indices and null tags are skipped
        // and the trailing comma is dropped; no selection gives an empty string.
        StringBuilder ids = new StringBuilder();
        for (Integer position : selectedPositions) {
            if (position >= 0 && position < getItemCount()) {
                final Tag tag = getData().get(position);
                if (tag == null) {
                    continue;
                }
                ids.append(tag.id).append(",");
            }
        }

        if (ids.length() > 0) {
            ids.deleteCharAt(ids.length() - 1);
        }

        return ids.toString();
    }

    /**
     * 获取 tag list
     */
    public List<T> getSourceList() {
        return sourceList;
    }

    /**
     * 移除 more tag
     */
    public void removeMoreTag() {
        // Removes the instance without notifying the view; clearing the field makes the next
        // addMoreTag create a fresh tag.
        mData.remove(moreTag);
        moreTag = null;
    }

    /**
     * 点击某个标签
     */
    public void selectItem(int position) {
        // Checks one tag in flag and set and updates its view directly if it is bound, with no
        // full redraw; rows off screen pick up the flag on their next bind. Unlike onItemClick it
        // applies no max-select, "all" or incompatible rules and calls no listener.
        if (position < 0 || position >= getItemCount()) {
            Log.e(TAG, "the position of select item cannot be less than zero or great than item count");
            return;
        }

        final Tag tag = getItem(position);
        if (tag == null) {
            return;
        }

        if (getRecyclerView() != null) {
            View view = getViewByPosition(position, R.id.tv_tag);
            if (view != null) {
                view.setSelected(true);
            }
        }

        tag.isChecked = true;
        selectedPositions.add(position);
    }

    /**
     * 全部选择
     */
    public void selectAll() {
        // Checks every tag except the more tag; "all" and incompatible tags are checked too, since
        // no exclusive rules run here.
        List<Tag> list = getData();
        for (int i = 0; i < list.size(); i++) {
            Tag tag = list.get(i);
            if (!tag.isMoreTag) {
                tag.isChecked = true;
                selectedPositions.add(i);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * 设置是否允许取消,默认可以取消
     */
    /** Shows a delete mark on each tag (the selected-tags row of the pickers). */
    public void setShowDelete(boolean showDelete) {
        // Takes effect on the next bind; no redraw is requested here.
        this.showDelete = showDelete;
    }

    /**
     * When false, a click made while exactly one tag is selected keeps the clicked tag checked
     * instead of toggling it.
     */
    public void setAllowCancel(boolean allowCancel) {
        this.allowCancel = allowCancel;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        final Tag tag = (Tag) adapter.getItem(position);
        if (tag == null) {
            return;
        }

        // The more tag only forwards to onClickMoreTag; it bypasses the clickable check and takes
        // no part in selection.
        if (tag.isMoreTag) {
            if (listener != null) {
                listener.onClickMoreTag(adapter, view, position);
            }
            return;
        }

        if (!clickable) {
            return;
        }

        // A listener returning true from onTouch takes over the click: no state changes and
        // onClickTag is not called.
        if (listener != null && listener.onTouch(adapter, view, position)) {
            return;
        }

        // With cancelling off and one tag selected the click can only check, e.g. tapping the sole
        // checked tag leaves it checked; otherwise the flag toggles and the view follows it.
        if (selectedPositions.size() == 1 && !allowCancel) {
            view.setSelected(true);
            tag.isChecked = true;
        } else {
            tag.isChecked = !tag.isChecked;
            view.setSelected(tag.isChecked);
        }

        if (tag.isChecked) {
            selectedPositions.add(position);

            // 超过最大选择个数时,取消最早选中的item
            if (!tag.isAllTag && selectedPositions.size() > maxSelect) {
                // The set keeps insertion order, so its first element is the earliest selection:
                // with maxSelect 2 and {1,4} selected, checking 6 gives {1,4,6}, then 1 is
                // unchecked and redrawn, leaving {4,6}. A checked "all" tag is exempt from the
                // limit.
                Integer firstPosition = selectedPositions.iterator().next();
                Tag firstTag = (Tag) adapter.getItem(firstPosition);
                if (firstTag != null) {
                    firstTag.isChecked = false;
                    selectedPositions.remove(firstPosition);
                    adapter.notifyItemChanged(firstPosition);
                }
            }

            // Runs after the limit: an "all" tag unchecks all others, any other tag unchecks "all"
            // tags; then an incompatible tag unchecks all others, while a compatible one unchecks
            // incompatible tags. Each branch redraws the whole list.
            if (tag.isAllTag) {
                // 当前点击的item是全选,则取消其它item选中状态
                uncheckOthers(position);
            } else {
                uncheckAllTag();
            }
            if (tag.isIncompatible) {
                uncheckOthers(position);
            } else {
                uncheckIncompatibleTags();
            }
        } else {
            selectedPositions.remove(position);

            // 如果当前点击的item是全选,取消所有item选中状态
            if (tag.isAllTag) {
                clearSelection();
            }
        }

        // Called after all state changes, so the listener sees the final selection.
        if (listener != null) {
            listener.onClickTag(adapter, view, position);
        }
    }

    /**
     * 取消某个标签的选中状态
     */
    public void deselectItem(int position) {
        // Mirror of selectItem: unchecks the flag, removes the index and updates a bound view
        // directly, with no listener call or full redraw.
        if (position < 0 || position >= getItemCount()) {
            Log.e(TAG, "the position of select item cannot be less than zero or great than item count");
            return;
        }

        final Tag item = getItem(position);
        if (item == null) {
            return;
        }

        if (getRecyclerView() != null) {
            View view = getViewByPosition(position, R.id.tv_tag);
            if (view != null) {
                view.setSelected(false);
            }
        }

        item.isChecked = false;
        selectedPositions.remove(position);
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        // Consumes the long press only when the tag is not the more tag and a listener exists;
        // selection is never changed here.
        final Tag tag = (Tag) adapter.getItem(position);
        if (tag == null) {
            return false;
        }

        if (tag.isMoreTag) {
            return false;
        }

        if (listener != null) {
            listener.onLongClickTag(adapter, view, position);
            return true;
        }

        return false;
    }

    /**
     * set the max selected num
     */
    public void setMaxSelect(@IntRange(from = 1) int maxSelected) {
        // Also checked at run time, since @IntRange is only a lint hint; a value of 1 makes each
        // new check replace the previous one through the eviction in onItemClick.
        if (maxSelected <= 0) {
            throw new IllegalArgumentException("max select cannot be less than or equals zero");
        }
        maxSelect = maxSelected;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    /**
     * 是否在构造时全选,默认不全选
     */
    public void setCheckAllOnBuild(boolean checkAllOnBuild) {
        // Read only by buildTags, so after construction it takes effect at the next refreshTags.
        this.checkAllOnBuild = checkAllOnBuild;
    }

    /**
     * 设置是否可点击,默认为可点击
     */
    public void setClickable(boolean clickable) {
        // When false, ordinary taps change nothing, but the more tag still reports clicks.
        this.clickable = clickable;
    }

    /**
     * 添加更多
     */
    public void addMoreTag(String name) {
        // Reusing one instance means a second call renames the existing more tag, and the contains
        // check stops a second append; no redraw is requested.
        if (moreTag == null) {
            moreTag = new Tag();
        }
        moreTag.name = name;
        moreTag.isMoreTag = true;

        if (!mData.contains(moreTag)) {
            mData.add(moreTag);
        }
    }

    /**
     * 添加更多
     */
    public void addMoreTag(String id, String name) {
        // Same as the one-argument form but also sets the more tag's id.
        if (moreTag == null) {
            moreTag = new Tag();
        }
        moreTag.id = id;
        moreTag.name = name;
        moreTag.isMoreTag = true;

        if (!mData.contains(moreTag)) {
            mData.add(moreTag);
        }
    }

    /**
     * Rebuilds tags from sourceList, restoring checked state by index from selectedPositions, and
     * puts the more tag back last; no redraw is requested here.
     */
    public void refreshTags() {
        mData.clear();
        mData = buildTags(sourceList);
        if (moreTag != null) {
            mData.add(moreTag);
        }
    }
}
