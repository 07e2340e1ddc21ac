/*
 * Models a workbook as a serializable tree: chapters nest through childList, papers sit beside
 * them, and each node reports an item type for a multi-type expandable list. Chapter levels are
 * not stored. Each parent's getSubItems stamps its children with its own level plus one, so levels
 * are correct only after subitems have been requested from the top level downward.
 */
package com.orange.note.home.http.model

import com.chad.library.adapter.base.entity.IExpandable
import com.chad.library.adapter.base.entity.MultiItemEntity

import java.io.Serializable

class WorkbookTreeModel : Serializable {

    companion object {

        const val TYPE_ITEM_EXPAND = 100 //可展开
        const val TYPE_ITEM_CHILD = 101 //最小的二级章节
        const val TYPE_ITEM_PAPER = 102 //课件
        const val TYPE_ITEM_CHILD_EXPAND = 103 //可展开的二级章节(章节)
    }

    var workbookId: Int? = null
        private set

    var workbookName: String? = null
        private set

    var chapterList: List<Chapter>? = null
        private set

    var paperList: List<Paper>? = null
        private set

    var type: Int? = null
        private set




    class Paper : MultiItemEntity, Serializable {

        override fun getItemType(): Int {
            return TYPE_ITEM_PAPER
        }

        var id: Int? = null
            private set

        //名字,
        var name: String? = null
            private set

        //课件, id,
        var coursewareId: Int? = null
            private set

        var coursewareCorrectVo: CoursewareCorrectVo? = null
            private set

        /**
         * Unlike the other properties, this one has a public setter, so callers can toggle the
         * selection of a paper.
         */
        var selectCheck: Boolean = false
    }

    class Chapter : IExpandable<Chapter>, MultiItemEntity, Serializable {

        override fun getItemType(): Int {
            // A null childList makes a leaf. With children, the type is TYPE_ITEM_EXPAND only when
            // parentId is exactly 0, so a parentId of null or 5 gives TYPE_ITEM_CHILD_EXPAND. A
            // non-null but empty childList still counts as expandable.
            return if (childList == null) {
                TYPE_ITEM_CHILD
            } else {
                if (parentId == null || parentId != 0) TYPE_ITEM_CHILD_EXPAND else TYPE_ITEM_EXPAND
            }
        }

        /**
         * Starts at 1 for top-level chapters, and a parent's getSubItems call overwrites it.
         */
        var mLevel = 1

        override fun getLevel(): Int {
            return mLevel
        }

        /**
         * Changes each child's mLevel as a side effect. A null childList returns a new empty list,
         * so the chapter expands to nothing.
         */
        override fun getSubItems(): List<Chapter> {
            childList?.onEach {
                it.mLevel = mLevel + 1
            }
            return childList ?: mutableListOf()
        }

        /**
         * Backs the IExpandable expanded state through isExpanded and setExpanded.
         */
        var mExpandable: Boolean = false

        override fun isExpanded(): Boolean {
            return mExpandable
        }

        override fun setExpanded(expanded: Boolean) {
            mExpandable = expanded
        }

        var data: Data? = null
            private set

        data class Data(
                val chapterId: Int?,
                val chapterName: String?,
                val coursewareId: Int?,
                val parentChapterId: Int?,
                val questionGroupList: Any?,
                val sort: Int?,
                val startPageNo: Int?,
                val coursewareCorrectVo: CoursewareCorrectVo?,
                val leaf: Boolean?
        ) : Serializable

        var id: Int? = null
            private set

        var parentId: Int? = null
            private set

        var childList: List<Chapter>? = null
            private set

        /**
         * This is the chapter's only property with a public setter, so callers can set its
         * selection state directly.
         */
        var selectCheck: Boolean = false


    }

    class CoursewareCorrectVo : Serializable {
        var teachCoursewareId: Int? = null
            private set
        var totalRevise: Int? = null
            private set
        var revise: Int? = null
            private set
        var totalCorrect: Int? = null
            private set
        var correct: Int? = null
            private set
        var funcBoxStatus: Int? = null
            private set
    }
}
