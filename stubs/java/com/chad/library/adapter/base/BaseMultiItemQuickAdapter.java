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

/**
 * remove(position) is not overridden here, so removing an expandable item leaves its opened
 * sub-items in the list and leaves the item in its parent's sub-items, whereas the library's
 * multi-item adapter removes both.
 */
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
        // A null item gives type 0 here, whereas the library gives its own default view type for
        // an item that is not a MultiItemEntity.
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

    /** Opens the item at adapter position (header rows counted in): its sub-items (and theirs, where already expanded) go in below it. */
    public int expand(int position) {
        T item = getItem(position - getHeaderLayoutCount());
        if (!(item instanceof IExpandable) || ((IExpandable<?>) item).isExpanded()) {
            return 0;
        }
        int count = insertSubItems(position - getHeaderLayoutCount() + 1, (IExpandable<?>) item);
        notifyItemChanged(position);
        notifyItemRangeInserted(position + 1, count);
        return count;
    }

    /** expand(position) that may leave the list unnotified (animate is not drawn here). */
    public int expand(int position, boolean animate, boolean shouldNotify) {
        T item = getItem(position - getHeaderLayoutCount());
        if (!(item instanceof IExpandable) || ((IExpandable<?>) item).isExpanded()) {
            return 0;
        }
        if (shouldNotify) {
            return expand(position);
        }
        return insertSubItems(position - getHeaderLayoutCount() + 1, (IExpandable<?>) item);
    }

    /** Opens every item and everything below it, last first so the earlier positions stay put. */
    public void expandAll() {
        for (int i = mData.size() - 1; i >= 0; i--) {
            T item = mData.get(i);
            if (item instanceof IExpandable && !((IExpandable<?>) item).isExpanded()) {
                openSubTree((IExpandable<?>) item);
                expand(i + getHeaderLayoutCount());
            }
        }
    }

    private void openSubTree(IExpandable<?> item) {
        List<?> subs = item.getSubItems();
        if (subs != null) {
            for (Object sub : subs) {
                if (sub instanceof IExpandable) {
                    ((IExpandable<?>) sub).setExpanded(true);
                    openSubTree((IExpandable<?>) sub);
                }
            }
        }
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

    /** Closes the item at adapter position: the rows it opened below it are taken out. */
    public int collapse(int position) {
        T item = getItem(position - getHeaderLayoutCount());
        if (!(item instanceof IExpandable) || !((IExpandable<?>) item).isExpanded()) {
            return 0;
        }
        int count = removeSubItems(position - getHeaderLayoutCount() + 1, (IExpandable<?>) item);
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
