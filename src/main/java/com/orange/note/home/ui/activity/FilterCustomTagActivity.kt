/*
 * Shows a tree of options as an expandable list and returns the one the user picks. initViews sets
 * up the adapter and starts loadTree with the school year, subject and grade read from
 * AppSettings. onCreate observes treeResult, whose result fills the list and, when selectValue is
 * set, first marks the path down to that value. Clicking a row of type 100 or 102 opens or closes
 * it, while any other row sets a single-entry map of value to label as the result and closes the
 * page. Subclasses change the data source only through loadTree and treeResult.
 */
package com.orange.note.home.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.common.AppSettings
import com.orange.note.common.arch.Result2
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.util.CollectionUtils
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.EmptyView
import com.orange.note.home.R
import com.orange.note.home.http.model.QuesTreeModel
import com.orange.note.home.viewmodel.PaperViewModel2
import kotlinx.android.synthetic.main.home_activity_filter_custom_tag.*
import java.util.HashMap

@Route(path = "/wrong/filter_custom_tag")
open class FilterCustomTagActivity : BaseTitleActivity() {

    /**
     * Marked for ARouter injection under "title"; getTitleText returns it as-is.
     */
    @Autowired(name = "title")
    @JvmField
    var title: String? = null

    /**
     * Value of the option already chosen; rows whose value matches are drawn in the highlight
     * color, and a non-empty value makes handleQuesTreeResult mark the path to it.
     */
    @Autowired(name = "selectValue")
    @JvmField
    var selectValue: String? = ""

    protected val viewModel: PaperViewModel2 by viewModels()

    /** The tree this page offers: custom tags here, knowledge points in FilterKnowledgeExamActivity. */
    protected open fun loadTree(schoolYearId: String?, subjectId: String?, gradeId: String?) =
        viewModel.loadQuesTree(schoolYearId, subjectId, gradeId)

    /**
     * LiveData observed in onCreate; overriding it together with loadTree points the page at
     * another source.
     */
    protected open fun treeResult() = viewModel.quesTreeResult

    /**
     * Maps four view types to layouts; convert styles each row by its type and by its neighbours
     * in the list.
     */
    private val mAdapter = object :
        BaseMultiItemQuickAdapter<QuesTreeModel, BaseViewHolder>(null) {
        // Lazy, so resources are read only when the first row is bound.
        val indentBase: Float by lazy {resources.getDimension(R.dimen.dp_16)}
        val indentStep: Float by lazy {resources.getDimension(R.dimen.dp_20)}
        init {
            addItemType(100, R.layout.home_item_resource_ques_expand)
            addItemType(
                102,
                R.layout.home_item_resource_ques_expand_child
            )
            addItemType(101, R.layout.home_item_resource_ques_child)
            addItemType(
                103,
                R.layout.home_item_resource_ques_child_out
            )
        }

        override fun convert(helper: BaseViewHolder, item: QuesTreeModel?) {
            try {
                if (item == null) return
                helper.setText(R.id.tv_title, item.label)
                val tv = helper.getView(R.id.tv_title) as TextView

                if (selectValue == item.value) {
                    tv.setTextColor(Color.parseColor("#FF9838"))
                } else {
                    tv.setTextColor(Color.parseColor("#333333"))
                }

                val lp = tv.layoutParams as LinearLayout.LayoutParams
                // Indent grows by one step per level below the first: level 1 gets dp_16, and
                // level 3 gets dp_16 plus twice dp_20.
                lp.marginStart = (indentBase + (item.mLevel - 1) * indentStep).toInt()
                when (helper.itemViewType) {
                    100 -> {
                        val iv = helper.getView(R.id.iv_arrow) as ImageView
                        // mExpandable, which expandToValue sets along the path to selectValue,
                        // picks arrow angle 0 and the top-rounded background; otherwise the arrow
                        // turns 180 degrees and the card is fully rounded.
                        if (item.mExpandable) {
                            iv.rotation = 0f
                            helper.itemView.setBackgroundResource(R.drawable.home_shape_workbook_select_bg_top)
                        } else {
                            iv.rotation = 180f
                            helper.itemView.setBackgroundResource(R.drawable.common_shape_white_r8_bg)
                        }
                    }
                    101 -> {
                        // A type 101 row closes a group and takes the bottom-rounded background
                        // when the next row is type 100 or when it is the last row; for example,
                        // with 5 rows, position 4 is last. Rows in between stay plain white.
                        if (data.size > (helper.layoutPosition+1) && data[helper.layoutPosition + 1].itemType == 100) {
                            helper.itemView.setBackgroundResource(R.drawable.home_shape_workbook_select_bg_bottom)
                        } else if(data.size == (helper.layoutPosition + 1)){
                            helper.itemView.setBackgroundResource(R.drawable.home_shape_workbook_select_bg_bottom)
                        }
                        else {
                            helper.itemView.setBackgroundColor(Color.parseColor("#ffffff"))
                        }
                        val iv = helper.getView(R.id.iv_arrow) as View
                        iv.visibility = View.INVISIBLE
                    }
                    102 -> {
                        val iv = helper.getView(R.id.iv_arrow) as ImageView
                        if (item.mExpandable) {
                            iv.rotation = 0f
                        } else {
                            iv.rotation = 180f
                        }
                        helper.itemView.setBackgroundColor(Color.parseColor("#ffffff"))
                    }
                    103 -> {
                        helper.itemView.setBackgroundResource(R.drawable.common_shape_white_r8_bg)
                    }
                    else -> {
                    }
                }
            }catch (e:Exception){
                // Binding errors are only printed, so a failed bind leaves the row partly styled
                // instead of crashing the list.
                e.printStackTrace()
            }
        }
    }

    override fun getTitleText(): String? {
        return title
    }

    override fun initViews(savedInstanceState: Bundle?) {
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = mAdapter
        mAdapter.emptyView = EmptyView(this)
        mAdapter.setOnItemClickListener { adapter, view, position ->

            handleItemClick(adapter, view, position)
        }
        // These keys are read on each creation, and whatever they return is passed to loadTree
        // unchanged.
        val schoolYearId = AppSettings.getString("schoolYearId")
        val gradeId = AppSettings.getString("grade_id")
        val subjectId = AppSettings.getString("subject_id")
        // Loading stays visible until handleQuesTreeResult hides it, which happens for success and
        // error alike.
        showLoading()
        loadTree(schoolYearId, subjectId, gradeId)
    }

    private fun handleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        try {
            val quesTreeModel: QuesTreeModel? = mAdapter.data[position]
            // Rows of type 100 and 102 switch between collapse and expand according to their
            // isExpanded flag and never produce a result.
            if(mAdapter.getItemViewType(position) == 102 ||
            mAdapter.getItemViewType(position) == 100){
                if (quesTreeModel != null) {
                    if(quesTreeModel.isExpanded){
                        mAdapter.collapse(position)
                    }else{
                        mAdapter.expand(position)
                    }
                }
                return
            }
            if (quesTreeModel != null) {
                val map = HashMap<String, String>()
                // A null value or label becomes an empty string, so the map always holds exactly
                // one entry.
                map[quesTreeModel.value?:""] = quesTreeModel.label?:""
                val intent = Intent()
                intent.putExtra("resultMap",map)
                setResult(Activity.RESULT_OK,intent)
            }
            // Also reached when the row's model is null, and in that case the page closes without
            // setting a result.
            finish()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each emission from treeResult, including a later reload, rebuilds the list through
        // handleQuesTreeResult.
        treeResult().observe(this, Observer {
            handleQuesTreeResult(it)
        })
    }

    private fun handleQuesTreeResult(result: Result2<QuesTreeModel>?) {
        hideLoading()
        // Expects a non-null result; on error, its message is shown as a toast and the list is
        // left as it was.
        if (result!!.error == null) {
            //判断全展开
            if(!TextUtils.isEmpty(selectValue)){
                // Runs before setNewData, so the flags on the path are already set when the rows
                // are bound.
                expandToValue(result.data)
            }
            // The root node itself is not shown; its children become the top-level rows.
            mAdapter.setNewData(result.data?.children)
            (result.data?.children)?.forEachIndexed { index, node ->
                if(node.isExpanded){
                    // The flag is cleared first so that expand(index) opens the node from a
                    // collapsed state. Because return leaves the whole method, only the first
                    // top-level node flagged as expanded is opened.
                    node.isExpanded = false
                    mAdapter.expand(index)
                    return
                }
            }
        } else {
            ToastUtils.showMessage(this, result.error!!.message)
        }
    }

    /**
     * Depth-first search for the node whose value equals selectValue. It returns true when found
     * and sets mExpandable on that node and on each ancestor as the calls unwind. Example: in root
     * > A > B with B matching, B, A and root are marked, and the siblings after A are not
     * searched.
     */
    private fun expandToValue(node: QuesTreeModel): Boolean{
        if(node.value == selectValue){
            node.mExpandable = true
            return true
        }
        // A leaf with no match ends this branch.
        if(CollectionUtils.isCollectionEmpty(node.children)){
            return false
        }
        node.children?.forEach {
            if(expandToValue(it)){
                node.mExpandable = true
                return true
            }
        }
        return false
    }

    override fun getLayoutId2(): Int {
        return R.layout.home_activity_filter_custom_tag
    }
}
