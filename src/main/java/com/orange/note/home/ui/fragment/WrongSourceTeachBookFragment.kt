/*
 * Shows one branch of a loaded filter tree as a checkable, searchable list and reports the user's
 * checked items to the hosting filter-source activity. The shared view model's gradeResult feeds
 * handleWrongSourceLoaded, which picks the top-level child whose value is "11", prefers a cached
 * list under that key, and fills both sourceList and the adapter. Searching and tapping rows
 * change only what the adapter shows or the rows' flags, and each recomputes allChecked and pushes
 * it to the activity. The listener getters read checked flags from sourceList and write the whole
 * list back into FilterCache.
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
import com.orange.note.common.arch.Result2
import com.orange.note.common.base.BaseFragment
import com.orange.note.common.util.CollectionUtils
import com.orange.note.common.widget.EmptyView
import com.orange.note.home.R
import com.orange.note.home.manager.FilterCache
import com.orange.note.home.http.model.QuesTreeModel
import com.orange.note.home.ui.activity.WrongFilterSourceActivity
import com.orange.note.home.viewmodel.ExamScoreViewModel
import org.json.JSONException

class WrongSourceTeachBookFragment : BaseFragment(),
    WrongFilterSourceActivity.FilterSourceListener, View.OnClickListener {

    /**
     * Scoped to the activity, so every fragment of that activity shares one instance and its
     * loaded data.
     */
    private val wrongVM: ExamScoreViewModel by lazy { ViewModelProvider(requireActivity()).get(ExamScoreViewModel::class.java) }

    /**
     * Tracks whether every visible row is checked; checkStatus flips it, and searches, taps and
     * loads recompute it.
     */
    private var allChecked = false

    /**
     * The full, unfiltered list; a search puts a subset of the same objects into the adapter, so
     * checks made while searching show up here too.
     */
    private var sourceList: List<QuesTreeModel>? = ArrayList()
    /**
     * Stays empty until a load finds a child with value "11".
     */
    private var filterKey: String = ""

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.search_button -> {
                // A blank or whitespace-only query restores the full list.
                val searchKey = requireView().findViewById<EditText>(R.id.edit_search).text.toString().trim()
                if (TextUtils.isEmpty(searchKey)) {
                    mAdapter.setNewData(sourceList)
                } else {
                    val searchList = mutableListOf<QuesTreeModel>()
                    // Matching is a case-sensitive substring test on label, and items with a null
                    // label never match.
                    sourceList?.forEach {
                        if (findSearchKey(it, searchKey)) {
                            searchList.add(it)
                        }
                    }
                    mAdapter.setNewData(searchList)
                }
                initAllCheckStatus()
            }
        }
    }

    private fun findSearchKey(item: QuesTreeModel, searchKey: String): Boolean {
        return item.label?.contains(searchKey) == true
    }

    /**
     * Each row shows the label and a square checkbox icon, and a null checked flag is drawn as
     * unchecked.
     */
    private val mAdapter = object: BaseQuickAdapter<QuesTreeModel, BaseViewHolder>(R.layout.home_item_wrong_teach_book) {
        override fun convert(helper: BaseViewHolder, model: QuesTreeModel?) {
            if (model != null) {
                try {
                    helper.setText(R.id.tv_paper, model.label)
                        .setImageResource(R.id.iv_check, if (model.checked == true) R.drawable.home_icon_cb_square_check else R.drawable.home_icon_cb_square_normal)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }
    /**
     * Applies the flipped state only to rows currently shown, so during a search hidden items keep
     * their flags. Example: three shown rows all checked with allChecked true, so one call clears
     * all three.
     */
    override fun checkStatus() {
        allChecked = !allChecked
        mAdapter.data.forEach {
            it.checked = allChecked
        }
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Scans the whole sourceList, not just the search subset, and skips checked items whose label
     * is null.
     */
    override fun getAllCheckLabel(): List<String> {
        val checkList = mutableListOf<String>()
        sourceList?.forEach {
            if (it.checked == true) {
                it.label?.let { label -> checkList.add(label) }
            }
        }
        // Stores the full source items, checked flags included, under filterKey so
        // handleWrongSourceLoaded can restore them.
        FilterCache.questionTree[filterKey] = ArrayList(sourceList ?: mAdapter.data)

        return checkList
    }

    @Throws(JSONException::class)
    override fun getAllCheckValue(): List<org.json.JSONObject> {
        // Builds one object per checked item, with originId from its value and originType from
        // filterKey; a null sourceList gives an empty result.
        val checkList = mutableListOf<org.json.JSONObject>()
        sourceList?.forEach {
            if (it.checked == true) {
                val obj = org.json.JSONObject()
                obj.put("originId", it.value)
                obj.put("originType", filterKey)
                checkList.add(obj)
            }
        }
        // Same cache write as in getAllCheckLabel, so either call saves the current flags.
        FilterCache.questionTree[filterKey] = ArrayList(sourceList ?: mAdapter.data)

        return checkList
    }

    override fun isAllCheck(): Boolean {
        return allChecked
    }

    override fun getLayoutId(): Int {
        return R.layout.home_fragment_wrong_source
    }

    override fun initView(view: View?) {
        // The keyboard's search action runs the same path as tapping the search button, and
        // returning false leaves other actions to default handling.
        requireView().findViewById<EditText>(R.id.edit_search).setOnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                requireView().findViewById<TextView>(R.id.search_button).callOnClick()

                return@setOnEditorActionListener true
            }

            return@setOnEditorActionListener false
        }
        requireView().findViewById<TextView>(R.id.search_button).setOnClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        mAdapter.setEmptyView(EmptyView(requireContext()))
        // A tap toggles the row's flag, and null counts as unchecked, so the first tap checks it.
        mAdapter.setOnItemClickListener { _, _, position ->
            try {
                mAdapter.getItem(position)?.apply {
                    this.checked = !(this.checked ?: false)
                }
                mAdapter.notifyItemChanged(position)
                initAllCheckStatus()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The host must be a WrongFilterSourceActivity, because the cast below is unchecked and fails
     * otherwise.
     */
    private fun initAllCheckStatus() {
        this@WrongSourceTeachBookFragment.allChecked = isAllChildCheck(mAdapter.data)
        (activity as WrongFilterSourceActivity).updateAllCheckStatus(this@WrongSourceTeachBookFragment.allChecked)
    }

    /**
     * A null or empty list counts as not all checked, so select-all stays off when no rows are
     * shown.
     */
    private fun isAllChildCheck(list: List<QuesTreeModel>?): Boolean {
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observed with the fragment as lifecycle owner, so results arrive only while it is active
        // and stop when it is destroyed.
        wrongVM.gradeResult.observe(this) {
            handleWrongSourceLoaded(it)
        }
    }

    private fun handleWrongSourceLoaded(result: Result2<JSONObject>) {
        try {
            val data = result.data

            val filterJson = data?.getJSONArray("children")
            val filterList = filterJson?.toJavaList(QuesTreeModel::class.java)
            // Only the first top-level child with value "11" is used, and its children become the
            // rows.
            val bookTree = filterList?.firstOrNull { it.value == "11" }
            filterKey = bookTree?.value ?: ""
            // a cached selection for this filter key takes precedence over the loaded tree
            val filterData = FilterCache.questionTree[filterKey]
            // The cache is used only when it holds at least one item; otherwise the freshly loaded
            // children are shown.
            if (CollectionUtils.isCollectionEmpty(filterData)) {
                sourceList = bookTree?.children
                mAdapter.setNewData(bookTree?.children)
            } else {
                sourceList = filterData
                mAdapter.setNewData(filterData)
            }
            initAllCheckStatus()
        } catch (e: Exception) {
            // Any failure empties the shown list, while sourceList and filterKey keep whatever was
            // assigned before the exception.
            mAdapter.setNewData(null)
            e.printStackTrace()
        }
    }
}
