// Stand-in for BaseRecyclerViewAdapterHelper 2.x's IExpandable: a tree item with sub-items, a level and an expanded state.
package com.chad.library.adapter.base.entity;

import java.util.List;

public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    int getLevel();
}
