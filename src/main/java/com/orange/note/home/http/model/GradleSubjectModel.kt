/*
 * Two-level entries for a multi-type list adapter: each title entry reports item type 1 and holds
 * optional Children. Each child reports type 2, carries a check flag that starts false, and keeps
 * its parent's label and value as its own fields.
 */
package com.orange.note.home.http.model

import com.chad.library.adapter.base.entity.MultiItemEntity

class GradleSubjectModel : MultiItemEntity {
    var label: String? = null
    var value: String? = null
    var type: String? = null
    var children: MutableList<Children>? = null

    override fun getItemType(): Int = TYPE_ITEM_TITLE

    companion object {
        val TYPE_ITEM_TITLE = 1
        val TYPE_ITEM_CHILD = 2
    }

    class Children : MultiItemEntity {
        var value: String? = null
        var label: String? = null
        var type: String? = null
        var parentLabel: String? = null
        var parentValue: String? = null
        var isCheck: Boolean = false

        override fun getItemType(): Int = TYPE_ITEM_CHILD
    }
}
