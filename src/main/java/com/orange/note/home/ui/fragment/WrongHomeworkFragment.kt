/*
 * Shows a searchable, checkable list of source items taken from the activity-scoped
 * ExamScoreViewModel's gradeResult, and reports the checked items back to the hosting
 * WrongFilterSourceActivity. When gradeResult emits, the observer set up in onCreate picks the
 * child tree whose value is "10". That value becomes filterKey, and either the list cached for
 * that key or the tree's children is loaded into both sourceList and the adapter. Item clicks and
 * the activity's checkStatus toggle the checked flags on the shared item objects, and
 * initAllCheckStatus pushes the all-checked state to the activity. Searching only narrows what the
 * adapter shows, while getAllCheckLabel and getAllCheckValue read sourceList and save it to
 * FilterCache.
 */
package com.orange.note.home.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.common.base.BaseFragment
import com.orange.note.common.util.CollectionUtils
import com.orange.note.common.widget.EmptyView
import com.orange.note.home.R
import com.orange.note.home.manager.FilterCache
import com.orange.note.home.http.model.QuesTreeModel
import com.orange.note.home.ui.activity.WrongFilterSourceActivity
import com.orange.note.home.viewmodel.ExamScoreViewModel
import org.json.JSONException

class WrongHomeworkFragment : BaseFragment(), WrongFilterSourceActivity.FilterSourceListener,
    View.OnClickListener {

    /**
     * Scoped to the activity, so this fragment shares one ExamScoreViewModel instance with its
     * host activity.
     */
    private val wrongVM: ExamScoreViewModel by lazy { ViewModelProvider(requireActivity()).get(ExamScoreViewModel::class.java) }

    /**
     * Stays empty until gradeResult yields a matching tree; it is both the FilterCache key and the
     * originType written by getAllCheckValue.
     */
    private var filterKey = ""
    private var isAllCheck: Boolean = false
    /**
     * Holds the full, unfiltered list; after a search the adapter holds a subset of the same
     * objects, so toggling a shown item also changes this list.
     */
    private var sourceList: List<QuesTreeModel>? = ArrayList()

    private val mAdapter =
        object : BaseQuickAdapter<QuesTreeModel, BaseViewHolder>(R.layout.home_item_wrong_homework) {
            // A null checked flag is drawn as unchecked.
            override fun convert(helper: BaseViewHolder, item: QuesTreeModel?) {
                item?.let {
                    try {
                        helper.setText(R.id.tv_paper, item.label)
                            .setImageResource(
                                R.id.iv_check, when (item.checked == true) {
                                    true -> R.drawable.home_icon_cb_square_check
                                    else -> R.drawable.home_icon_cb_square_normal
                                }
                            )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

    private fun findSearchKey(item: QuesTreeModel, searchKey: String): Boolean {
        // Uses a case-sensitive substring match, and a null label never matches.
        return item.label?.contains(searchKey) == true
    }

    /**
     * Reads the adapter's current data rather than sourceList, so after a search the all-check
     * state reflects only the shown items. The cast assumes WrongFilterSourceActivity is the host.
     */
    private fun initAllCheckStatus() {
        isAllCheck = isAllChildCheck(mAdapter.data)

        (activity as WrongFilterSourceActivity).updateAllCheckStatus(isAllCheck)
    }

    /**
     * An empty or null list returns false, so an empty list never reads as all checked. For
     * example, flags [true, null] return false at the second item.
     */
    private fun isAllChildCheck(list: MutableList<QuesTreeModel>?): Boolean {
        if (CollectionUtils.isCollectionEmpty(list)) {
            return false
        }
        list?.forEach {
            if (it.checked != true) return false
        }
        return true
    }


    /**
     * Flips the stored flag instead of reading the items, so it depends on initAllCheckStatus
     * having kept isAllCheck in sync. Only the items currently shown are set.
     */
    override fun checkStatus() {
        isAllCheck = !isAllCheck
        mAdapter.data.forEach {
            it.checked = isAllCheck
        }
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Walks sourceList rather than the adapter, so items hidden by a search but checked earlier
     * are still returned.
     */
    override fun getAllCheckLabel(): MutableList<String> {
        val list = ArrayList<String>()
        sourceList?.forEach {
            if (it.checked == true) {
                it.label?.let { label -> list.add(label) }
            }
        }
        // Stores the full source items, with their checked flags, under filterKey so a later
        // load for the same key restores this selection instead of the unchecked server list.
        FilterCache.questionTree[filterKey] = sourceList?.toMutableList() ?: mAdapter.data
        return list
    }

    @Throws(JSONException::class)
    override fun getAllCheckValue(): List<org.json.JSONObject> {
        val objList = ArrayList<org.json.JSONObject>()
        // Each checked item becomes {originId: value, originType: filterKey}, and unchecked items
        // are skipped.
        sourceList?.forEach {
            if (it.checked == true) {
                val obj = org.json.JSONObject()
                obj.put("originId", it.value)
                obj.put("originType", filterKey)
                objList.add(obj)
            }
        }
        // This is the same cache write as in getAllCheckLabel, so calling either method saves the
        // selection.
        FilterCache.questionTree[filterKey] = sourceList?.toMutableList() ?: mAdapter.data
        return objList
    }

    override fun getLayoutId() = R.layout.home_fragment_wrong_source

    override fun initView(view: View?) {
        requireView().findViewById<EditText>(R.id.edit_search)
            .setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Routes the keyboard search action through the button click, so both paths
                    // run the same filter in onClick.
                    requireView().findViewById<TextView>(R.id.search_button).callOnClick()

                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }
        requireView().findViewById<TextView>(R.id.search_button).setOnClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        mAdapter.setEmptyView(EmptyView(requireContext()))
        mAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                try {
                    val item = mAdapter.getItem(position)
                    // A null or false flag becomes true, and true becomes false.
                    item?.checked = item?.checked != true
                    mAdapter.notifyItemChanged(position)
                    // Re-evaluated after each toggle, so the activity's all-check control follows
                    // single-item changes.
                    initAllCheckStatus()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
    }

    override fun isAllCheck() = isAllCheck

    override fun onClick(v: View?) {

        if (v?.id == R.id.search_button) {
            (requireView().findViewById(R.id.edit_search) as EditText).text.toString().trim()
                .let { searchKey ->
                    if (TextUtils.isEmpty(searchKey)) {
                        // An empty query restores the complete sourceList.
                        mAdapter.setNewData(sourceList)
                    } else {
                        val list = ArrayList<QuesTreeModel>()
                        sourceList?.forEach {
                            if (findSearchKey(it, searchKey)) {
                                list.add(it)
                            }
                        }
                        mAdapter.setNewData(list)
                    }
                }
            // Runs after filtering because the all-check state depends on which items are now
            // shown.
            initAllCheckStatus()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This fragment is the lifecycle owner, so the observer is removed when it is destroyed.
        wrongVM.gradeResult.observe(this) { result ->

            try {
                val json = (result.data as JSONObject?)?.getJSONArray("children")
                val trees = json?.toJavaList(QuesTreeModel::class.java)
                // If no child has that value, filterKey becomes empty and the adapter receives
                // null children.
                val filterData = trees?.firstOrNull { it.value == "10" }
                filterKey = filterData?.value ?: ""
                // Prefer the selection state cached for this filter, if any
                val list = FilterCache.questionTree[filterKey]
                // A cached list is used only when it is non-empty; otherwise the fresh, unchecked
                // children are shown.
                if (CollectionUtils.isCollectionEmpty(list)) {
                    sourceList = filterData?.children
                    mAdapter.setNewData(filterData?.children)
                } else {
                    sourceList = list
                    mAdapter.setNewData(list)
                }
                initAllCheckStatus()
            } catch (e: Exception) {
                // On a parse or cast failure the adapter is emptied, so no stale rows stay on
                // screen.
                mAdapter.setNewData(null)
                e.printStackTrace()
            }
        }
    }
}
