// Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseMultiItemQuickAdapter: one item layout per view type
// (the item's MultiItemEntity type), expandable tree items (IExpandable) opened and closed in place, and the
// empty view while there are no rows.
package com.chad.library.adapter.base;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    public static final int EMPTY_VIEW = 0x00000555;
    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(@Nullable List<T> data) {
        super(data);
    }

    protected void addItemType(int type, @LayoutRes int layoutResId) {
        layouts.put(type, layoutResId);
    }

    private boolean showsEmpty() {
        return getEmptyView() != null && mData.isEmpty();
    }

    @Override
    public int getItemCount() {
        return showsEmpty() ? 1 : super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (showsEmpty()) {
            return EMPTY_VIEW;
        }
        T item = getItem(position);
        return item == null ? 0 : item.getItemType();
    }

    @NonNull
    @Override
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == EMPTY_VIEW) {
            View empty = getEmptyView();
            if (empty.getParent() instanceof ViewGroup) {
                ((ViewGroup) empty.getParent()).removeView(empty);
            }
            FrameLayout box = new FrameLayout(parent.getContext());
            box.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            box.addView(empty);
            return createBaseViewHolder(box);
        }
        mLayoutResId = layouts.get(viewType);
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        if (holder.getItemViewType() != EMPTY_VIEW) {
            super.onBindViewHolder(holder, position);
        }
    }

    /** Opens the item at position: its sub-items (and theirs, where already expanded) go in below it. */
    public int expand(int position) {
        T item = getItem(position);
        if (!(item instanceof IExpandable) || ((IExpandable<?>) item).isExpanded()) {
            return 0;
        }
        int count = insertSubItems(position + 1, (IExpandable<?>) item);
        notifyItemChanged(position);
        notifyItemRangeInserted(position + 1, count);
        return count;
    }

    @SuppressWarnings("unchecked")
    private int insertSubItems(int at, IExpandable<?> item) {
        item.setExpanded(true);
        List<?> subs = item.getSubItems();
        if (subs == null) {
            return 0;
        }
        int count = 0;
        for (Object sub : subs) {
            mData.add(at + count, (T) sub);
            count++;
            if (sub instanceof IExpandable && ((IExpandable<?>) sub).isExpanded()) {
                count += insertSubItems(at + count, (IExpandable<?>) sub);
            }
        }
        return count;
    }

    /** Closes the item at position: the rows it opened below it are taken out. */
    public int collapse(int position) {
        T item = getItem(position);
        if (!(item instanceof IExpandable) || !((IExpandable<?>) item).isExpanded()) {
            return 0;
        }
        int count = removeSubItems(position + 1, (IExpandable<?>) item);
        notifyItemChanged(position);
        notifyItemRangeRemoved(position + 1, count);
        return count;
    }

    private int removeSubItems(int at, IExpandable<?> item) {
        item.setExpanded(false);
        List<?> subs = item.getSubItems();
        int count = 0;
        if (subs != null) {
            for (Object sub : subs) {
                if (at < mData.size() && mData.get(at) == sub) {
                    if (sub instanceof IExpandable && ((IExpandable<?>) sub).isExpanded()) {
                        count += removeSubItems(at + 1, (IExpandable<?>) sub);
                    }
                    mData.remove(at);
                    count++;
                }
            }
        }
        return count;
    }
}
