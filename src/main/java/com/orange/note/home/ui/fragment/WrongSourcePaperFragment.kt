/*
 * Shows a checkable list of source items taken from the shared grade result and reports the
 * checked ones to the host activity. The activity-scoped view model's grade result fills
 * sourceList, or a cached list for the same key, and the adapter shows either that list or a
 * search-filtered subset of it. Item taps, select-all and search all end in initAllCheckStatus,
 * which pushes the all-checked flag to the host activity. The getAllCheck methods read checked
 * items from the full sourceList and store it in FilterCache, so a later grade result brings back
 * those checks.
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
import com.orange.note.home.viewmodel.ExamScoreViewModel
import com.orange.note.home.ui.activity.WrongFilterSourceActivity

import org.json.JSONException

class WrongSourcePaperFragment : BaseFragment(), WrongFilterSourceActivity.FilterSourceListener,
    View.OnClickListener {

    /**
     * Scoped to the activity, so this fragment sees the same grade result as anything else that
     * uses the activity's provider.
     */
    private val wrongVM: ExamScoreViewModel by lazy { ViewModelProvider(requireActivity()).get(ExamScoreViewModel::class.java) }

    private var isAllCheck = false
    /**
     * Set from the value of the matched child, or left empty when no child matches. It is used as
     * the FilterCache key and as originType in getAllCheckValue.
     */
    private var filterKey: String = ""

    override fun getLayoutId(): Int = R.layout.home_fragment_wrong_source

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wrongVM.gradeResult.observe(this) {
            try {
                val data = it.data as JSONObject?
                val children =
                    data?.getJSONArray("children")?.toJavaList(QuesTreeModel::class.java)
                // Only the first child whose value equals "7" is used. Its own children become the
                // rows.
                val quesTreeModel = children?.firstOrNull {
                    it.value == "7"
                }

                filterKey = quesTreeModel?.value ?: ""
                val cachedList = FilterCache.questionTree[filterKey]
                // A non-empty cached list wins over the fresh children, so checks saved by
                // getAllCheckLabel or getAllCheckValue survive a new grade result.
                if (CollectionUtils.isCollectionEmpty(cachedList)) {
                    sourceList = quesTreeModel?.children
                    mAdapter.setNewData(quesTreeModel?.children)
                } else {
                    sourceList = cachedList
                    mAdapter.setNewData(cachedList)
                }
                initAllCheckStatus()
            } catch (e: Exception) {
                mAdapter.setNewData(null)
                e.printStackTrace()
            }
        }
    }

    override fun initView(view: View?) {
        requireView().findViewById<EditText>(R.id.edit_search)
            .setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard's search action is routed through the button, so both go
                    // through onClick.
                    requireView().findViewById<TextView>(R.id.search_button).callOnClick()
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }
        requireView().findViewById<TextView>(R.id.search_button).setOnClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        mAdapter.emptyView = EmptyView(requireContext())
        mAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                try {
                    val item = mAdapter.getItem(position)
                    item?.run {
                        // A null checked counts as unchecked, so the first tap sets it to true.
                        // The filtered list holds the same objects as sourceList, so a tap during
                        // a search also updates sourceList.
                        checked = if (checked == null) true else !checked!!
                    }
                    mAdapter.notifyItemChanged(position)
                    initAllCheckStatus()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
    }

    private val mAdapter: BaseQuickAdapter<QuesTreeModel, BaseViewHolder> =
        object : BaseQuickAdapter<QuesTreeModel, BaseViewHolder>(R.layout.home_item_wrong_paper) {
            override fun convert(helper: BaseViewHolder, item: QuesTreeModel?) {
                if (item != null) {
                    try {
                        helper.setText(R.id.tv_paper, item.label)
                            .setImageResource(
                                R.id.iv_check,
                                if (item.checked == true)
                                    R.drawable.home_icon_cb_square_check
                                else R.drawable.home_icon_cb_square_normal
                            )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

    /**
     * Only the rows shown now are changed, so after a search this affects the matches only. The
     * flag flips even when its current value came from initAllCheckStatus.
     */
    override fun checkStatus() {
        isAllCheck = !isAllCheck
        mAdapter.data.forEach {
            it.checked = isAllCheck
        }
        mAdapter.notifyDataSetChanged()
    }

    override fun getAllCheckLabel(): List<String> {
        val list: MutableList<String> = ArrayList()
        // Reads all of sourceList, not just the filtered rows. Items with a null label are skipped
        // by the continue.
        for (item in sourceList.orEmpty()) {
            if (item.checked == true) {
                list.add(item.label ?: continue)
            }
        }
        // Caches the full source list under filterKey so the next grade result restores these
        // checked states.
        FilterCache.questionTree[filterKey] = sourceList?.toMutableList() ?: mAdapter.data
        return list
    }

    @Throws(JSONException::class)
    override fun getAllCheckValue(): List<org.json.JSONObject> {
        val list: MutableList<org.json.JSONObject> = ArrayList()
        // Each checked item gives {originId: its value, originType: filterKey}.
        for (item in sourceList.orEmpty()) {
            if (item.checked == true) {
                val obj = org.json.JSONObject()
                obj.put("originId", item.value)
                obj.put("originType", filterKey)
                list.add(obj)
            }
        }
        FilterCache.questionTree[filterKey] = sourceList?.toMutableList() ?: mAdapter.data
        return list
    }

    override fun isAllCheck(): Boolean = isAllCheck

    private fun initAllCheckStatus() {
        this.isAllCheck = isAllChildCheck(mAdapter.data)
        (activity as WrongFilterSourceActivity).updateAllCheckStatus(this.isAllCheck)
    }

    private fun isAllChildCheck(list: List<QuesTreeModel>?): Boolean {
        // An empty or null list reports false. For example, a search with no matches clears the
        // all-checked flag, and so does a list like [true, null], because null is not true.
        if (CollectionUtils.isCollectionEmpty(list)) return false
        list?.let {
            for (model in list) {
                if (model.checked != true) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Empty until the first grade result arrives, so the getters return empty lists before then.
     */
    private var sourceList: List<QuesTreeModel>? = ArrayList()

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.search_button -> {
                val searchKey: String = requireView().findViewById<EditText>(R.id.edit_search)
                    .text.toString().trim()
                // A blank or whitespace-only query restores the full list.
                if (TextUtils.isEmpty(searchKey)) {
                    mAdapter.setNewData(sourceList)
                    initAllCheckStatus()
                    return
                }

                val newData: MutableList<QuesTreeModel> = mutableListOf<QuesTreeModel>()
                sourceList?.forEach {
                    if (findSearchKey(it, searchKey)) {
                        newData.add(it)
                    }
                }
                mAdapter.setNewData(newData)
                initAllCheckStatus()
            }
        }
    }

    private fun findSearchKey(item: QuesTreeModel, searchKey: String): Boolean {
        // This is a case-sensitive substring match. Items with a null label never match.
        return item.label?.contains(searchKey) == true
    }
}
