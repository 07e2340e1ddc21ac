/*
 * Shows a checkable, expandable tree of exam source items and lets the hosting
 * WrongFilterSourceActivity read back which leaves are selected. onCreate takes the tree from the
 * activity-scoped ExamScoreViewModel's gradeResult, or from FilterCache, and stores the unfiltered
 * rows in sourceList. The adapter shows either those rows or a search-filtered subset. A checkbox
 * click spreads the new state down through every descendant, then up through ancestors linked by
 * parentValue, and finally recomputes isAllCheck and pushes it to the activity. getAllCheckLabel
 * and getAllCheckValue walk sourceList, and getAllCheckValue also writes the rows back into
 * FilterCache.
 */
package com.orange.note.home.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.common.base.BaseFragment
import com.orange.note.common.util.CollectionUtils
import com.orange.note.common.widget.EmptyView
import com.orange.note.home.R
import com.orange.note.home.http.model.QuesTreeModel
import com.orange.note.home.manager.FilterCache
import com.orange.note.home.ui.activity.WrongFilterSourceActivity
import com.orange.note.home.viewmodel.ExamScoreViewModel
import org.json.JSONException

class WrongSourceExamFragment : BaseFragment(), WrongFilterSourceActivity.FilterSourceListener,
    View.OnClickListener {
    /**
     * Scoped to requireActivity(), so the activity and its other fragments share the same
     * gradeResult; lazy so it is first resolved in onCreate, after attach.
     */
    private val wrongVM: ExamScoreViewModel by lazy { ViewModelProvider(requireActivity()).get(ExamScoreViewModel::class.java) }

    /**
     * Set to the value of the chosen tree node, or empty when none is found; serves both as the
     * FilterCache key and as each result's originType.
     */
    private var filterKey = ""

    //源数据
    private var sourceList: List<QuesTreeModel>? = mutableListOf()

    /**
     * Inverted by checkStatus and recomputed from the visible rows by initAllCheckStatus.
     */
    private var isAllCheck = false

    /**
     * Types 100 and 102 carry an arrow and expand or collapse on row click; types 101 and 103 are
     * plain checkable rows.
     */
    private val mAdapter = object :
        BaseMultiItemQuickAdapter<QuesTreeModel, BaseViewHolder>(null) {
        // Lazy because the adapter is built with the fragment, before resources are reachable;
        // read only when a row is bound.
        private val baseMargin: Float by lazy {
            this@WrongSourceExamFragment.getResources().getDimension(R.dimen.dp_16)
        }
        private val indentStep: Float by lazy {
            this@WrongSourceExamFragment.getResources().getDimension(R.dimen.dp_20)
        }

        init {
            addItemType(
                100,
                R.layout.home_item_wrong_source_expand
            )

            addItemType(
                102,
                R.layout.home_item_wrong_source_expand_child
            )

            addItemType(
                101,
                R.layout.home_item_wrong_source_child
            )

            addItemType(
                103,
                R.layout.home_item_wrong_source_child_out
            )
        }

        override fun convert(helper: BaseViewHolder, item: QuesTreeModel?) {
            item?.let { model ->
                try {
                    helper.setText(R.id.tv_title, model.label)
                        .setImageResource(
                            R.id.iv_check,
                            if (model.checked == true) R.drawable.home_icon_cb_square_check else R.drawable.home_icon_cb_square_normal
                        )
                    val cb: ImageView = helper.getView(R.id.iv_check)
                    val lp = cb.layoutParams as (LinearLayout.LayoutParams)
                    // Indents by depth, e.g. mLevel 3 gives the 16dp base plus 2 × 20dp = 56dp in
                    // pixels; mLevel 1 gets just the base.
                    lp.marginStart =
                        (baseMargin + (model.mLevel - 1) * indentStep).toInt()
                    // Re-set on every bind so the listener captures the model now shown in this
                    // recycled holder.
                    cb.setOnClickListener {
                        onCheckboxClick(model, this@WrongSourceExamFragment, this, it)
                    }
                    when (helper.itemViewType) {
                        100 -> {
                            val iv = helper.getView<ImageView>(R.id.iv_arrow)
                            if (model.mExpandable) {
                                iv.rotation = 0F
                                helper.itemView.setBackgroundResource(R.drawable.home_shape_workbook_select_bg_top)
                            } else {
                                iv.rotation = 180F
                                helper.itemView.setBackgroundResource(R.drawable.common_shape_white_r8_bg)
                            }
                        }

                        101 -> {
                            // A leaf row gets the rounded-bottom background when the next row is a
                            // type-100 header or when it is the last row, closing the card; e.g.
                            // for rows [100, 101, 101, 100] only position 2 gets it.
                            if (mData.size > helper.layoutPosition + 1 && mData.get(
                                    helper.layoutPosition + 1
                                ).itemType == 100
                            ) {
                                helper.itemView.setBackgroundResource(R.drawable.home_shape_workbook_select_bg_bottom)
                            } else if (mData.size == helper.layoutPosition + 1) {
                                helper.itemView.setBackgroundResource(R.drawable.home_shape_workbook_select_bg_bottom)
                            } else {
                                helper.itemView.setBackgroundColor(Color.parseColor("#ffffff"))
                            }
                        }

                        102 -> {
                            val iv = helper.getView<ImageView>(R.id.iv_arrow)
                            if (model.mExpandable) {
                                iv.rotation = 0F
                            } else {
                                iv.rotation = 180F
                            }
                            helper.itemView.setBackgroundColor(Color.parseColor("#ffffff"))
                        }
                        103 -> {
                            helper.itemView.setBackgroundResource(R.drawable.common_shape_white_r8_bg)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        private fun onCheckboxClick(
            model: QuesTreeModel,
            fragment: WrongSourceExamFragment,
            adapter: BaseMultiItemQuickAdapter<QuesTreeModel, BaseViewHolder>,
            view: View,
        ) {
            try {
                // A null checked flag counts as unchecked, so the first click checks the row.
                val check = model.checked != true
                // Children are updated before parents because notifyParentLoop asks whether all of
                // a parent's children are checked.
                fragment.notifyChildLoop(model, check)
                fragment.notifyParentLoop(model, check)
                // The whole list is redrawn since the cascade can change rows anywhere above or
                // below this one.
                adapter.notifyDataSetChanged()
                fragment.initAllCheckStatus()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Depth-first and case-sensitive: true when this label or any descendant's label contains the
     * search text; a null label just moves on to the children.
     */
    private fun findSearchKey(item: QuesTreeModel, search: String): Boolean {
        if (item.label?.contains(search) == true) {
            return true
        } else {
            item.children?.forEach {
                if (findSearchKey(it, search)) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * Returns only checked descendants that have no children of their own; flags on inner nodes
     * are ignored. E.g. children A (checked leaf), B (unchecked leaf) and C holding checked leaf D
     * give [A, D].
     */
    private fun getCheckValueLoop(item: QuesTreeModel?): MutableList<QuesTreeModel>? {
        if (item == null) {
            return null
        }
        val list = mutableListOf<QuesTreeModel>()

        item.children?.forEach {
            if (CollectionUtils.isCollectionEmpty(it.children)) {
                if (it.checked == true) {
                    list.add(it)
                }
            } else {
                val result = getCheckValueLoop(it)
                result?.let { list.addAll(it) }
            }
        }
        return list
    }

    private fun initAllCheckStatus() {
        // Judged over mAdapter.data, so after a search it reflects only the shown rows; the host
        // must be a WrongFilterSourceActivity for the cast to succeed.
        isAllCheck = isAllChildCheck(mAdapter.data)
        (activity as WrongFilterSourceActivity).updateAllCheckStatus(isAllCheck)
    }

    private fun isAllChildCheck(list: List<QuesTreeModel>?): Boolean {
        // An empty or null list reports false, so an empty screen never shows "all checked".
        if (CollectionUtils.isCollectionEmpty(list)) {
            return false
        }
        list?.forEach {
            if (it.checked != true) {
                return false
            }
        }
        return true
    }

    private fun notifyChildLoop(item: QuesTreeModel?, check: Boolean?) {
        if (item == null) {
            return
        }
        // A null check is applied as false to this node and its whole subtree.
        item.checked = (check ?: false)

        item.children?.forEach {
            notifyChildLoop(it, check)
        }
    }

    private fun notifyParentLoop(item: QuesTreeModel?, check: Boolean?) {
        if (item == null || TextUtils.isEmpty(item.parentValue)) return
        // The parent is found by value among mAdapter.data only; if it is not there, the upward
        // walk stops.
        val parent = mAdapter.data.firstOrNull { it?.value == item.parentValue }

        if (parent == null) return

        // Checking marks a parent only once all its children are checked; unchecking clears every
        // ancestor that can be found.
        if (check == true) {
            parent.checked = isAllChildCheck(parent.children)
        } else {
            parent.checked = false
        }
        notifyParentLoop(parent, check)
    }

    private fun setParentValueLoop(item: QuesTreeModel?, value: String?) {
        // Each child's parentValue is set to the value passed in, then the child's own value is
        // handed down. The root call passes null, so top-level rows have no parent and
        // notifyParentLoop stops at them.
        if (CollectionUtils.isCollectionEmpty(item?.children)) {
            return
        }

        item?.children?.forEach {
            it.parentValue = value
            setParentValueLoop(it, it.value)
        }
    }

    override fun checkStatus() {
        // The flipped flag is applied uniformly to every shown row's subtree, so parent and child
        // states stay consistent without an upward pass.
        isAllCheck = !isAllCheck
        mAdapter.data.forEach {
            notifyChildLoop(it, isAllCheck)
        }
        mAdapter.notifyDataSetChanged()
    }

    override fun getAllCheckLabel(): List<String> {
        val list = mutableListOf<String>()
        sourceList?.forEach {
            // Reads sourceList rather than adapter data, so selections hidden by a search are
            // still returned; rows whose type is not 100 are skipped.
            if (it.itemType == 100) {
                getCheckValueLoop(it)?.forEach { item ->
                    item.label?.let { list.add(it) }
                }
            }
        }
        return list
    }

    @Throws(JSONException::class)
    override fun getAllCheckValue(): List<org.json.JSONObject> {
        val list = mutableListOf<org.json.JSONObject>()
        sourceList?.forEach {
            if (it.itemType == 100) {
                // Each checked leaf becomes {"originId": its value, "originType": filterKey}.
                getCheckValueLoop(it)?.forEach { item ->
                    val obj = org.json.JSONObject()
                    obj.put("originId", item.value)
                    obj.put("originType", filterKey)
                    list.add(obj)
                }
            }
        }

        // The unfiltered source rows, including their checked flags, are stored under filterKey. onCreate
        // prefers this cache over fresh data, so the selections survive a reopen.
        FilterCache.questionTree[filterKey] = sourceList?.toMutableList() ?: mAdapter.data

        return list
    }

    override fun getLayoutId(): Int {
        return R.layout.home_fragment_wrong_source
    }

    override fun initView(view: View?) {
        this.requireView()
            .findViewById<EditText>(R.id.edit_search).setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard's search action reuses the button's click path, so both run the
                    // same filter in onClick.
                    this.requireView().findViewById<TextView>(R.id.search_button)
                        .callOnClick()
                    true
                } else {
                    false
                }
            }
        this.requireView().findViewById<TextView>(R.id.search_button)
            .setOnClickListener(this)

        this.requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(requireContext())
        this.requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        // Shown whenever the data is empty, including after a failed load sets null.
        mAdapter.setEmptyView(EmptyView(requireContext()))

        mAdapter.setOnItemClickListener { adapter, itemView, position ->
            try {
                // Header rows toggle expansion; any other row forwards the tap to its checkbox, so
                // the whole row toggles its check.
                if (mAdapter.getItemViewType(position) == 102 || mAdapter.getItemViewType(
                        position
                    ) == 100
                ) {
                    val item = mAdapter.data[position]
                    if (item != null) {
                        if (item.isExpanded) {
                            mAdapter.collapse(position)
                        } else {
                            mAdapter.expand(position)
                        }
                    }

                } else {
                    val checkbox = itemView.findViewById<View>(R.id.iv_check)
                    checkbox.performClick()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }


        }
    }

    override fun isAllCheck(): Boolean {
        return isAllCheck
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.search_button -> {
                val key = this.requireView().findViewById<EditText>(R.id.edit_search).text.toString()
                    .trim()
                // An empty key restores the full sourceList. Otherwise a top-level row is kept,
                // with its whole subtree, when anything in it matches.
                if (TextUtils.isEmpty(key)) {
                    mAdapter.setNewData(sourceList)
                } else {
                    val list = mutableListOf<QuesTreeModel>()
                    sourceList?.forEach {
                        if (findSearchKey(it, key)) {
                            list.add(it)
                        }
                    }
                    mAdapter.setNewData(list)
                }
                // Recomputed because the visible set changed and isAllCheck is judged over shown
                // rows only.
                initAllCheckStatus()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The observer is bound to the fragment's lifecycle, so it ends with the fragment.
        wrongVM.gradeResult.observe(this) { response ->
            try {
                // gradeResult data is parsed as a fastjson object whose "children" array becomes
                // QuesTreeModel rows.
                val result =
                    (response.data as JSONObject?)?.getJSONArray("children")
                        ?.toJavaList(QuesTreeModel::class.java)
                // Only the first node whose value is "8" is used; without one, filterKey becomes
                // empty and no rows are shown.
                val task = result?.firstOrNull { it.value == "8" }
                filterKey = task?.value ?: ""
                val cache = FilterCache.questionTree[filterKey]
                // With no cached rows, parent links are built before display. Cached rows are
                // shown as they are, keeping their links and checked flags.
                if (CollectionUtils.isCollectionEmpty(cache)) {
                    setParentValueLoop(task, null)
                    sourceList = task?.children
                    mAdapter.setNewData(task?.children)
                } else {
                    sourceList = cache
                    mAdapter.setNewData(cache)
                }
                initAllCheckStatus()
            } catch (e: Exception) {
                // Any parse or display failure clears the list, so the empty view appears.
                mAdapter.setNewData(null)
                e.printStackTrace()
            }
        }
    }
}
