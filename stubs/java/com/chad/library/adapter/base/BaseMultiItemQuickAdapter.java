// Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseMultiItemQuickAdapter: one item layout per view type
// (the item's MultiItemEntity type), expandable tree items (IExpandable) opened and closed in place.
package com.chad.library.adapter.base;

import android.util.SparseIntArray;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(@Nullable List<T> data) {
        super(data);
    }

    protected void addItemType(int type, @LayoutRes int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    public int getItemViewType(int position) {
        if (mData.isEmpty() || position < getHeaderLayoutCount() || position >= getHeaderLayoutCount() + mData.size()) {
            return super.getItemViewType(position);
        }
        T item = getItem(position - getHeaderLayoutCount());
        return item == null ? 0 : item.getItemType();
    }

    @NonNull
    @Override
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != EMPTY_VIEW && viewType != HEADER_VIEW && viewType != FOOTER_VIEW) {
            mLayoutResId = layouts.get(viewType);
        }
        return super.onCreateViewHolder(parent, viewType);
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
