/*
 * Holds one workbook's display data, and its item type is a fixed constant, so a multi-type list
 * adapter shows every instance as a workbook row.
 */
package com.orange.note.home.http.model

import com.chad.library.adapter.base.entity.MultiItemEntity

data class TextBookModel(

    val coverImage: String?,
    val type: Int?,
    val typeName: String?,
    val workbookId: Int?,
    val workbookName: String?,
    val subjectId: Int?,
    val paperList: List<WorkbookTreeModel.Paper>?
) : MultiItemEntity {

    companion object {

        const val TYPE_ITEM_WORKBOOK = 101
    }

    override fun getItemType(): Int {
        return TYPE_ITEM_WORKBOOK
    }
}
