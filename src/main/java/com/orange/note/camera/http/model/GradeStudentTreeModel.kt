/*
 * Node of a grade and student tree that carries its own label and value along with its parent's
 * and root's. Item type and level are both worked out from leaf, children and parentValue.
 * getSubItems hands the children to the list adapter, or an empty list when there are none.
 */
package com.orange.note.camera.http.model

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 年级学生树模型
 */
class GradeStudentTreeModel : AbstractExpandableItem<GradeStudentTreeModel>(), MultiItemEntity {

    var label: String? = null
    var type: String? = null
    var value: String = ""
    var parentLabel: String? = null
    var parentValue: String? = null
    var rootLabel: String? = null
    var rootValue: String? = null
    var leaf: Boolean = false
    var checked: Boolean = false
    var expandable: Boolean = false

    var children: MutableList<GradeStudentTreeModel>? = null

    /**
     * Copies every scalar field but gives the copy a fresh, empty children list. The copy
     * therefore never counts as childless: unless it is a leaf or has no parentValue, it reports
     * type 1.
     */
    fun copy(): GradeStudentTreeModel {
        val result = GradeStudentTreeModel()
        result.label = label
        result.type = type
        result.value = value
        result.parentValue = parentValue
        result.parentLabel = parentLabel
        result.leaf = leaf
        result.checked = checked
        result.rootValue = rootValue
        result.rootLabel = rootLabel
        result.expandable = expandable
        result.children = arrayListOf()
        return result
    }

    /**
     * A leaf comes first and is 2. A node with no children list or no parentValue is 0, and any
     * other node is 1. For example, a node with children but a null parentValue is 0.
     */
    override fun getItemType(): Int {
        return when {
            leaf -> 2
            children == null || parentValue == null -> 0
            else -> 1
        }
    }

    /**
     * Uses the same rules as getItemType, so level and item type always agree.
     */
    override fun getLevel(): Int {
        return when {
            leaf -> 2
            children == null || parentValue == null -> 0
            else -> 1
        }
    }

    override fun getSubItems(): List<GradeStudentTreeModel> =
        children ?: arrayListOf()
}
