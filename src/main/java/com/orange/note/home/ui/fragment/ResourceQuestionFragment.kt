/*
 * Shows a knowledge-point tree held by the activity-scoped PaperViewModel2. initData requests the
 * tree only when the LiveData has no value. initView's observer puts the root's children into an
 * expandable multi-type adapter, or shows a toast on error. Tapping either expandable type toggles
 * its children, and tapping any other row opens the question detail route. The school year,
 * subject and grade sent with the request are read from AppSettings.
 */
package com.orange.note.home.ui.fragment

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.common.AppSettings
import com.orange.note.common.base.BaseFragment
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.EmptyView
import com.orange.note.home.R
import com.orange.note.home.http.model.QuesTreeModel
import com.orange.note.home.viewmodel.PaperViewModel2

/**
 * 精选题库: the knowledge-point tree of the teacher's subject and grade (PaperViewModel2's chapter
 * tree, shared with the resource page, which reloads it when the home info changes). A group row
 * opens and closes; a knowledge point opens its curated questions (/resource/resource_ques_detail).
 */
class ResourceQuestionFragment : BaseFragment() {

    /**
     * Scoped to the activity so other fragments of that activity share the tree. It is lazy
     * because requireActivity() fails before the fragment is attached.
     */
    private val resourceVM by lazy { ViewModelProvider(requireActivity()).get(PaperViewModel2::class.java) }

    /**
     * Registers four layouts. onItemClick treats only TYPE_ITEM_EXPAND and TYPE_ITEM_CHILD_EXPAND
     * as groups, and every other type is a leaf.
     */
    private val treeAdapter = object : BaseMultiItemQuickAdapter<QuesTreeModel, BaseViewHolder>(null) {
        init {
            addItemType(QuesTreeModel.TYPE_ITEM_EXPAND, R.layout.home_item_resource_ques_expand)
            addItemType(QuesTreeModel.TYPE_ITEM_CHILD_EXPAND, R.layout.home_item_resource_ques_expand_child)
            addItemType(QuesTreeModel.TYPE_ITEM_CHILD, R.layout.home_item_resource_ques_child)
            addItemType(QuesTreeModel.TYPE_ITEM_CHILD_OUT, R.layout.home_item_resource_ques_child_out)
        }

        override fun convert(helper: BaseViewHolder, item: QuesTreeModel?) {
            item ?: return
            helper.setText(R.id.tv_title, item.label)
            // A layout without iv_arrow stops after the title is set.
            val arrow = helper.getView<View?>(R.id.iv_arrow) ?: return
            when (helper.itemViewType) {
                // The arrow sits at 0° when expanded and 180° when collapsed. Leaf rows hide it
                // with INVISIBLE, which keeps its space, so titles stay aligned.
                QuesTreeModel.TYPE_ITEM_EXPAND, QuesTreeModel.TYPE_ITEM_CHILD_EXPAND ->
                    arrow.rotation = if (item.isExpanded) 0f else 180f
                else -> arrow.visibility = View.INVISIBLE
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.home_fragment_resource_question

    override fun initView(view: View) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = treeAdapter
        treeAdapter.emptyView = EmptyView(requireContext())
        treeAdapter.setOnItemClickListener { _, _, position -> onItemClick(position) }
        // An error only shows a toast and keeps the current rows. A success replaces them with the
        // root's children, so the root itself is never a row.
        resourceVM.chapterTreeResult.observe(viewLifecycleOwner, Observer { result ->
            val error = result.error
            if (error != null) {
                ToastUtils.showMessage(requireContext(), error.message)
                return@Observer
            }
            treeAdapter.setNewData(result.data?.children)
        })
    }

    override fun initData() {
        // The resource page reloads the tree on home info changes; the first load is made here.
        if (resourceVM.chapterTreeResult.value == null) {
            resourceVM.loadChapterTree(
                AppSettings.getString("schoolYearId"),
                AppSettings.getString("subject_id"),
                AppSettings.getString("grade_id")
            )
        }
    }

    private fun onItemClick(position: Int) {
        // position indexes the adapter's current rows, which include the rows that expand
        // inserted.
        val item = treeAdapter.getItem(position) ?: return
        val type = treeAdapter.getItemViewType(position)
        if (type == QuesTreeModel.TYPE_ITEM_EXPAND || type == QuesTreeModel.TYPE_ITEM_CHILD_EXPAND) {
            if (item.isExpanded) treeAdapter.collapse(position) else treeAdapter.expand(position)
            return
        }
        // Leaf tap: the row's value is sent as the knowledgeId string and its label as the page
        // title.
        ARouter.getInstance().build("/resource/resource_ques_detail")
            .withString("title", item.label)
            .withString("knowledgeId", item.value)
            .navigation()
    }
}
