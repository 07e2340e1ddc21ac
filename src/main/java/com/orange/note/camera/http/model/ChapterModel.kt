/*
 * Tree node for an expandable multi-type list. Its item type depends on whether it has children
 * and on its depth. Its depth is set from its parent when getSubItems runs, and its expanded state
 * is kept in mExpandable.
 */
package com.orange.note.camera.http.model

import com.chad.library.adapter.base.entity.IExpandable
import com.chad.library.adapter.base.entity.MultiItemEntity

import java.io.Serializable

class ChapterModel : MultiItemEntity, IExpandable<ChapterModel>, Serializable {

    var mLevel = 1
    val value: String? = null
    val type: String? = null
    val leaf: Boolean? = null
    val displayName: String? = null
    val children: List<ChapterModel>? = null
    var checked: Boolean? = null
    val selectLimit: Int? = null
    var mExpandable = false
    var shouldExpand: Boolean = false

    /**
     * A null children list gives the leaf type 101. Otherwise a level-1 node is 100 and any deeper
     * node is 103, so a node with an empty children list still counts as expandable.
     */
    override fun getItemType(): Int =
        if (children == null) TYPE_ITEM_CHILD else if (mLevel == 1) TYPE_ITEM_EXPAND else TYPE_ITEM_CHILD_EXPAND

    override fun getLevel(): Int = mLevel

    /**
     * Levels are only assigned here, so a child reports the right level only after its parent's
     * getSubItems has run. For example, a level-2 parent makes each of its children level 3.
     */
    override fun getSubItems(): List<ChapterModel> {
        children?.apply {
            forEach {
                it.mLevel = mLevel + 1
            }
            return this
        }

        return arrayListOf()
    }

    override fun isExpanded(): Boolean {
        return mExpandable
    }

    override fun setExpanded(expandable: Boolean) {
        mExpandable = expandable
    }

    companion object {
        const val TYPE_ITEM_EXPAND = 100
        const val TYPE_ITEM_CHILD = 101
        const val TYPE_ITEM_CHILD_EXPAND = 103
    }
}
