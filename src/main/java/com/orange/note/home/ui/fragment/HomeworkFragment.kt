package com.orange.note.home.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Space
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.common.AppSettings
import com.orange.note.common.base.BaseListFragment
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.api2.ArrayRepository
import com.orange.note.home.http.model.DirectedWorkModel
import com.orange.note.home.viewmodel.DirectedWorkViewModel
import com.orange.note.home.viewmodel.HomeViewModel2
import com.orange.note.home.widget.DynamicFilterDialog
import rx.Observable

/**
 * @desc :精准提升页
 */

@Route(path = "/homework/homework_fragment")
class HomeworkFragment :
    BaseListFragment<DirectedWorkModel.DirectedWorkItemModel, BaseViewHolder>(),
    View.OnClickListener, BaseQuickAdapter.OnItemClickListener {
    /**
     * Scoped to this fragment, it loads the filter forms through loadFilterList and the paged list
     * through queryPaperList.
     */
    private val homeworkVM by viewModels<DirectedWorkViewModel>()
    /**
     * Shared with the host activity; its homeInfoData supplies the grade that starts the first
     * filter load.
     */
    private val homeVM by activityViewModels<HomeViewModel2>()
    /**
     * All filter forms from the last successful dataResult; setFilterView picks one of them, so it
     * must be set before setFilterView runs.
     */
    private var jsonArray: JSONArray? = null
    /**
     * The form currently shown; the position of each entry in its inputList matches the position
     * of the child view in filterLayout.
     */
    private var checkedJSONObject: JSONObject? = null
    var filterLayout: ViewGroup? = null
    /**
     * Cached student picker; set back to null when filter 0 or 1 changes, so the next open builds
     * a new picker and fetches options again.
     */
    var studentSelectDialog: DynamicFilterDialog? = null
    /**
     * Query parameters shared by the paged list request and the student option fetch; onRefresh
     * reads whatever it holds at that moment.
     */
    val filterMap: MutableMap<String, String> = HashMap()

    /**
     * index is both the inputList position and the filterLayout child position; checkedJSONObject
     * must already be set by setFilterView.
     */
    private fun filterClick(index: Int) {
        val jsonObject = checkedJSONObject!!.getJSONArray("inputList").getJSONObject(index)
        if (jsonObject.getString("serviceType") == "studentSelector" || jsonObject.getString("label") == "学生"){
            if (studentSelectDialog == null){
                // Options are fetched when the dialog loads them, using filterMap as it stands
                // then, so earlier class or grade choices shape the student list.
                studentSelectDialog = DynamicFilterDialog(requireContext(), jsonObject.getString("label"),suspend {
                    val jsonArray = ArrayRepository().fetchJsonArray(filterMap)
                    jsonObject.put("options", jsonArray.content as JSONArray)
                    jsonObject
                }).apply {
                    setCallback { callbackMap ->
                        val map = callbackMap as HashMap<String, String>
                        // Merging before onRefresh lets the reload see the new selection.
                        filterMap.putAll(map)
                        onRefresh()
                        // If the callback map is empty, iterator().next() throws, the empty catch
                        // swallows it, and the title is not updated.
                        try {
                            val key = map.keys.iterator().next()
                            // getCheckedTagMap is keyed by filter key; its inner map is keyed by
                            // display name, and only the first entry is shown.
                            val actualDispalyMap = studentSelectDialog!!.getCheckedTagMap()!![key]
                            val value = actualDispalyMap!!.keys.iterator().next()
                            filterLayout!!.getChildAt(index).findViewById<TextView>(R.id.tv_title)
                                .apply {
                                    this.text = value
                                    if (value == "全部") {
                                        this.text = jsonObject.getString("label")
                                        this.setTextColor(Color.parseColor("#333333"))
                                    } else {
                                        this.setTextColor(Color.parseColor("#FF9838"))
                                    }
                                }
                        } catch (e: Exception) {
                        }
                    }
                }
            }
            studentSelectDialog!!.show()
            return
        }
        // Dialogs are cached by input name, so reopening one keeps its earlier selection until
        // setFilterView clears the cache.
        val dialog = dialogMap[jsonObject.getString("name")]
        if (dialog != null) {
            dialog.show()
        } else {
            val filterDialog = DynamicFilterDialog(requireContext(), jsonObject.getString("label"), jsonObject).apply {
                setCallback { callbackMap ->
                    val map = callbackMap as HashMap<String, String>
                    // A change in filter 0 or 1 invalidates the student choice: the picker is
                    // dropped, studentId is removed, and filter 0 also removes classId; child 2 is
                    // then reset as the student filter.
                    if (index == 0 || index == 1) {
                        studentSelectDialog = null
                        filterMap.remove("studentId")
                        if(index == 0){
                            filterMap.remove("classId")
                        }
                        filterLayout!!.getChildAt(2).findViewById<TextView>(R.id.tv_title)
                            .apply {
                                this.text = "全部"
                                this.setTextColor(Color.parseColor("#333333"))
                            }
                    }
                    // Runs after the removals above, so a key in map that was just removed is put
                    // back with the new value.
                    filterMap.putAll(map)
                    onRefresh()
                    try {
                        val key = map.keys.iterator().next()
                        val actualDispalyMap = getCheckedTagMap()!![key]
                        val value = actualDispalyMap!!.keys.iterator().next()
                        filterLayout!!.getChildAt(index).findViewById<TextView>(R.id.tv_title)
                            .apply {
                                this.text = value
                                if (value == "全部") {
                                    this.text = jsonObject.getString("label")
                                    this.setTextColor(Color.parseColor("#333333"))
                                } else {
                                    this.setTextColor(Color.parseColor("#FF9838"))
                                }
                            }
                        // Filter 0 chooses the form; for example, picking the option whose value
                        // is formId F calls setFilterView(F), which swaps checkedJSONObject and
                        // rebuilds the whole bar.
                        if (index == 0) {
                            //更新状态吧
                            val formId = map[key]
                            setFilterView(formId)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
            dialogMap[jsonObject.getString("name")] = filterDialog
            filterDialog.show()
        }


    }


    /**
     * Inflates one clickable view per input, in inputList order, so click indexes match data
     * indexes; it returns quietly when no form is selected.
     */
    private fun initFilterView() {
        val inputList = checkedJSONObject?.getJSONArray("inputList") ?: return
        for (index in 0 until inputList.size) {
            val input = inputList.getJSONObject(index)
            val filterListView = LayoutInflater.from(requireContext())
                .inflate(R.layout.home_item_wrong_filter_list, filterLayout, false)
            filterLayout!!.addView(filterListView)
            val title = filterListView.findViewById<TextView>(R.id.tv_title)
            title.ellipsize = TextUtils.TruncateAt.END
            val options = input.getJSONArray("options")
            // With no options, the title falls back to the input's label in the default color.
            if (options == null || options.isEmpty()) {
                //如果没有
                title.text = input.getString("label")
                title.setTextColor(Color.parseColor("#333333"))
            } else {
                for (optionIndex in 0 until options.size) {
                    val option = options.getJSONObject(optionIndex)
                    // Only the first option flagged checked sets the title; the break ignores any
                    // later ones.
                    if (option.getBoolean("checked")) {
                        title.also {
                            if ("全部" == option.getString("displayName")) {
                                val label = input.getString("label")
                                it.text = label
                                it.setTextColor(Color.parseColor("#333333"))
                            } else {
                                it.text = option.getString("displayName")
                                it.setTextColor(Color.parseColor("#FF9838"))
                            }
                        }
                        break
                    }
                }
            }

            filterListView.run {
                // The listener captures this loop's index, which ties the view to its inputList
                // entry.
                setOnClickListener {
                    filterClick(index)
                }
            }
        }
    }

    /**
     * 请求数据
     * @param gradeId 年级id
     */
    private fun requestData(gradeId: String) {
        // Loads the filter forms asynchronously and, in the same call, seeds filterMap and reloads
        // the list without waiting for the forms.
        val param = HashMap<String, String>()
        param["schoolYearId"] = AppSettings.getString("schoolYearId")
        param["gradeId"] = gradeId
        homeworkVM.loadFilterList(param)
        filterMap["schoolYearId"] = AppSettings.getString("schoolYearId")
        // filterGradeId comes from the stored grade_id setting, not from the gradeId argument.
        filterMap["filterGradeId"] = AppSettings.getString("grade_id")
        filterMap["subjectId"] = AppSettings.getString("subject_id")
        onRefresh()
    }

    /**
     * Rebuilds the filter bar for one form; filterLayout must exist and jsonArray must be loaded
     * first.
     */
    internal fun setFilterView(formId: String?) {
        // Cached dialogs were built from the old form's inputs, so they are discarded.
        dialogMap.clear()
        for (formIndex in 0 until jsonArray!!.size) {
            val form = jsonArray!!.getJSONObject(formIndex)
            // A non-null formId picks the form with that formId. Null picks the form flagged
            // checked. If nothing matches, checkedJSONObject keeps the previous form.
            if (formId == form.getString("formId")) {
                checkedJSONObject = form
                break
            } else if (formId == null && form.getBoolean("checked")) {
                checkedJSONObject = form
                break
            }
        }
        // Old views are removed before the rebuild; if initFilterView throws, the catch leaves
        // only the views added before the failure.
        filterLayout!!.removeAllViews()
        try {
            initFilterView()
        } catch (e: Exception) {
        }
    }

    private val dialogMap: MutableMap<String, DynamicFilterDialog> = HashMap()

    override fun initData() {}
    /**
     * filterLayout is bound here, and the filter callbacks that use it run only after this step.
     */
    override fun initContentView(view: View) {
        super.initContentView(view)
        filterLayout = view.findViewById(R.id.ll_filter)
        backLayout.visibility = View.GONE
        val footerView = Space(requireContext())
        footerView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            this.resources.getDimensionPixelSize(R.dimen.dp_8)
        )
        // An 8dp spacer after the last card.
        mAdapter.addFooterView(footerView)
        mAdapter.onItemClickListener = this
    }

    override fun onClick(v: View) {}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Start of the chain: homeInfoData → requestData → loadFilterList → dataResult →
        // setFilterView(null).
        homeVM.run {
            homeInfoData.observe(this@HomeworkFragment){ result->
                if(result.error != null){
                    return@observe
                }
                val homeInfoModel = result.data
                requestData("${homeInfoModel?.grade}")
            }
        }
        homeworkVM.run {
            dataResult.observe(this@HomeworkFragment) {
                // Runs for both success and error, so the progress indicator never stays up after
                // a response.
                dismissProgress()
                if (it.error != null) {
                    ToastUtils.showMessage(requireContext(), it.error!!.message)
                    return@observe
                }
                jsonArray = it.data
                // null selects the form the server flags as checked.
                setFilterView(null)
            }
        }
    }

    override fun getSwipeRefreshLayoutId(): Int {
        return R.id.swipeRefreshLayout
    }

    override fun getEmptyViewId(): Int {
        return R.id.empty_view
    }

    override fun getRecyclerViewId(): Int {
        return R.id.rv_list
    }

    override fun getLayout(): Int {
        return R.layout.home_fragment_homework
    }

    override fun getBarTitle(): String {
        return "精准提升"
    }

    /**
     * false means the list loads without waiting for the page to become visible.
     */
    override fun needLazyLoad(): Boolean {
        return false
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(requireContext())
    }

    override fun getAdapter(): BaseQuickAdapter<DirectedWorkModel.DirectedWorkItemModel, BaseViewHolder> {
        return object :
            BaseQuickAdapter<DirectedWorkModel.DirectedWorkItemModel, BaseViewHolder>(R.layout.home_view_homework_item) {
            override fun convert(
                helper: BaseViewHolder,
                item: DirectedWorkModel.DirectedWorkItemModel
            ) {
                helper.setText(R.id.tv_title, item.topRightText)
                helper.setText(R.id.paper_name, item.coursewareName)
                val allList = item.studentFullList
                // Only the first two names are shown but the full count is kept; for students A,
                // B, C the text becomes "A、B等3位学生", and for one student "A等1位学生".
                val studentList =
                    allList.subList(0, if (allList.size < 2) allList.size else 2)
                val studentNameList = mutableListOf<String>()
                for (student in studentList) {
                    studentNameList.add(student.studentName)
                }
                helper.setText(R.id.image_count, "编号：${item.coursewareId}")
                helper.setText(R.id.tv_time, item.createTime)
                helper.setText(R.id.tv_subject, item.subjectName)
                helper.setText(
                    R.id.student_name,
                    studentNameList.joinToString("、") + "等" + allList.size + "位学生"
                )
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
        // A position with no item, such as the footer, is ignored.
        val item = mAdapter.getItem(position)?:return
        // coursewareId is added to the stored report URL with "&", as one more query parameter.
        ARouter.getInstance().build("/home/home_web").withString("url", AppSettings.getString("homework.report.h5.url") + "&coursewareId=" + item.coursewareId).navigation()
    }

    override fun getPageSize(): Int {
        // This size is passed as pageSize to loadData for each page.
        return 20
    }

    override fun loadData(pageNumber: Int, pageSize: Int): Observable<MutableList<DirectedWorkModel.DirectedWorkItemModel>> {
        // filterMap is read when each page is requested, so every onRefresh after a filter change
        // uses the current selection.
        return homeworkVM.queryPaperList(pageNumber, pageSize, filterMap)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
