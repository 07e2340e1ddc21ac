/*
 * Models one node of an expandable tree shown by a multi-type list adapter, where children and
 * parentValue decide the view type. Depth lives in mLevel and reaches children only through
 * getSubItems, so a child's level is right only after its parent's sub items are read.
 */
package com.orange.note.home.http.model

import android.text.TextUtils
import com.chad.library.adapter.base.entity.IExpandable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.orange.note.common.util.CollectionUtils

/**
 * 可展开的树形结构
 */
class QuesTreeModel : MultiItemEntity, IExpandable<QuesTreeModel> {
    companion object {
        const val TYPE_ITEM_EXPAND = 100
        const val TYPE_ITEM_CHILD = 101
        const val TYPE_ITEM_CHILD_EXPAND = 102
        const val TYPE_ITEM_CHILD_OUT = 103
    }

    var label: String? = null
    var value: String? = null
    var checked: Boolean? = null
    var parentValue: String? = null
    var children: List<QuesTreeModel>? = null
    var mExpandable = false
    var mLevel = 1

    /**
     * Chooses from four types: no children and a parent value that is empty, null or "0" gives
     * TYPE_ITEM_CHILD_OUT, no children with another parent gives TYPE_ITEM_CHILD, and nodes with
     * children follow the same test for TYPE_ITEM_EXPAND or TYPE_ITEM_CHILD_EXPAND.
     */
    override fun getItemType(): Int {
        return if (CollectionUtils.isCollectionEmpty(children)) {
            if (TextUtils.isEmpty(parentValue) || parentValue == "0") {
                TYPE_ITEM_CHILD_OUT
            } else {
                TYPE_ITEM_CHILD
            }
        } else {
            if (TextUtils.isEmpty(parentValue) || parentValue == "0") {
                TYPE_ITEM_EXPAND
            } else {
                TYPE_ITEM_CHILD_EXPAND
            }
        }
    }

    override fun getLevel(): Int {
        return mLevel
    }

    /**
     * Each call sets every child's mLevel to this node's level plus one; null children yield a new
     * empty list.
     */
    override fun getSubItems(): List<QuesTreeModel> {
        children?.run {
            forEach { it.mLevel = mLevel + 1 }
        }
        return children ?: ArrayList()
    }

    override fun isExpanded(): Boolean {
        return mExpandable
    }

    override fun setExpanded(expanded: Boolean) {
        mExpandable = expanded
    }
}
