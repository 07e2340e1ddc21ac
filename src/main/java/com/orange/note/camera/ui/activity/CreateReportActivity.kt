/*
 * Lets the user pick students, a reporting period and subjects, then submits a score query and
 * closes with RESULT_OK once it succeeds. onCreate subscribes to the view model's two LiveData
 * streams and starts loading subjects, whose result fills the subject tag list. initViews builds
 * the fixed period tags, each carrying a "start,end" id. Students come back from the selection
 * route through onActivityResult and are kept in selectedStudents. onConfirmClick checks all three
 * choices and only then calls queryScores, whose outcome reaches onSubmitResult.
 */
package com.orange.note.camera.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.flexbox.FlexboxLayoutManager
import com.orange.note.camera.R
import com.orange.note.camera.http.model.SelectStudentModel
import com.orange.note.camera.http.model.SubjectModel
import com.orange.note.camera.http.model.TotalSubjectModel
import com.orange.note.camera.viewmodel.SubjectViewModel
import com.orange.note.common.AppSettings as GlobalSettings
import com.orange.note.common.arch.Result2
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.util.CollectionUtils
import com.orange.note.common.util.ToastUtils
import com.orange.note.layout.widget.DatePickerDialog
import com.orange.note.tagview.BaseTagAdapter
import com.orange.note.tagview.EmptyTagClickListener
import com.orange.note.tagview.Tag
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

@Route(path = "/camera/create_report")
class CreateReportActivity : BaseTitleActivity() {
    private val viewModel: SubjectViewModel by viewModels()
    private lateinit var subjectAdapter: BaseTagAdapter<SubjectModel>
    private lateinit var timeAdapter: BaseTagAdapter<Tag>
    /**
     * Stays null until the selection screen returns a list, and it is sent back to that screen on
     * every visit.
     */
    private var selectedStudents: ArrayList<SelectStudentModel>? = null

    override fun getLayoutId() = R.layout.camera_activity_create_report
    override fun getTitleText(): String = "生成报告"

    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<LinearLayout>(R.id.ll_choose_student).setOnClickListener {
            onChooseStudentClick(it)
        }

        findViewById<RecyclerView>(R.id.rv_time).layoutManager = FlexboxLayoutManager(this@CreateReportActivity)
        // The ids of the first four tags are computed once, when the view is set up, so they
        // reflect the day the screen was opened.
        timeAdapter = object : BaseTagAdapter<Tag>(
            arrayListOf(
                Tag().apply {
                    name = "近一周"
                    val calendar = Calendar.getInstance()
                    val end = SimpleDateFormat("yyyy-MM-dd").format(calendar.time)
                    // For a week tag built on the 10th of a month, end is that day and start is
                    // the 3rd, so the id reads "<3rd>,<10th>".
                    calendar.add(Calendar.DATE, -7)
                    val start = SimpleDateFormat("yyyy-MM-dd").format(calendar.time)
                    id = "$start,$end"
                    isIncompatible = true
                },
                Tag().apply {
                    name = "近一月"
                    val calendar = Calendar.getInstance()
                    val end = SimpleDateFormat("yyyy-MM-dd").format(calendar.time)
                    // Calendar.add clamps the day: on the 31st of a month whose previous month has
                    // 30 days, start falls on the 30th.
                    calendar.add(Calendar.MONTH, -1)
                    val start = SimpleDateFormat("yyyy-MM-dd").format(calendar.time)
                    id = "$start,$end"
                    isIncompatible = true
                },
                Tag().apply {
                    name = "近三月"
                    val calendar = Calendar.getInstance()
                    val end = SimpleDateFormat("yyyy-MM-dd").format(calendar.time)
                    calendar.add(Calendar.MONTH, -3)
                    val start = SimpleDateFormat("yyyy-MM-dd").format(calendar.time)
                    id = "$start,$end"
                    isIncompatible = true
                },
                Tag().apply {
                    name = "本学期"
                    val calendar = Calendar.getInstance()
                    val month = calendar.get(Calendar.MONTH)
                    val day = calendar.get(Calendar.DAY_OF_MONTH)
                    // Calendar.MONTH is zero-based, so month >= 8 covers September to December,
                    // and month 0 is January.
                    if (month >= 8 || month == 0 || (month == 1 && day <= 15)) {
                        // January and the first half of February still belong to the autumn term begun the year before
                        val startYear = if (month >= 8) calendar.get(Calendar.YEAR) else calendar.get(Calendar.YEAR) - 1
                        // In month index 9 of year Y this yields "Y-09-01,(Y+1)-02-15"; in January
                        // of Y, startYear is Y-1, giving "(Y-1)-09-01,Y-02-15".
                        id = "$startYear-09-01,${startYear + 1}-02-15"
                    } else {
                        // From 16 February to 31 August the range is that year's spring term, for
                        // example month index 2 of Y gives "Y-02-15,Y-09-01".
                        id = "${calendar.get(Calendar.YEAR)}-02-15,${calendar.get(Calendar.YEAR)}-09-01"
                    }
                    isIncompatible = true
                },
                Tag().apply {
                    name = "自定义"
                    // This id has no comma, so onConfirmClick rejects it until the date picker
                    // writes a real range into it.
                    id = "time"
                    isIncompatible = true
                }
            )
        ) {
            override fun createTag(item: Tag?): Tag {
                // Returning the list's own Tag lets the picker's later edits to name and id show
                // up as soon as the adapter is notified.
                return item!!
            }
        }
        timeAdapter.setOnTagClickListener(object : EmptyTagClickListener() {
            private fun showDatePicker(view: View, tag: Tag) {
                val datePickerDialog = DatePickerDialog(this@CreateReportActivity).apply {
                    // The chosen range overwrites this tag in place: the label becomes "start~end"
                    // and the id "start,end", the form onConfirmClick splits.
                    setRangeListener { dialog, start, end ->
                        tag.name = "$start~$end"
                        tag.id = "$start,$end"
                        timeAdapter.notifyDataSetChanged()
                    }
                }
                datePickerDialog.show()
            }

            override fun onClickTag(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // the last tag lets the user pick a custom range
                if (position == 4) {
                    val tag = timeAdapter.getItem(position) ?: return
                    showDatePicker(view!!, tag)
                }
            }
        })
        findViewById<RecyclerView>(R.id.rv_time).adapter = timeAdapter

        // Starts empty and is filled by onSubjectsLoaded after the view model delivers subjects.
        subjectAdapter = object : BaseTagAdapter<SubjectModel>() {
            override fun createTag(item: SubjectModel?): Tag {
                return Tag().apply {
                    name = item?.name
                    id = item?.id.toString()
                }
            }
        }
        findViewById<RecyclerView>(R.id.rv_subject).layoutManager = FlexboxLayoutManager(this@CreateReportActivity)
        findViewById<RecyclerView>(R.id.rv_subject).adapter = subjectAdapter

        findViewById<TextView>(R.id.iv_confirm).setOnClickListener {
            onConfirmClick(it)
        }
    }

    /**
     * Both observers are attached before loadSubjects is called, so its result has a subscriber to
     * reach.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.queryLiveData.observe(this) {
            onSubmitResult(it)
        }
        viewModel.subjectLiveData.observe(this) {
            onSubjectsLoaded(it)
        }
        viewModel.loadSubjects()
    }

    private fun onConfirmClick(v: View) {
        if (CollectionUtils.isCollectionEmpty(selectedStudents)) {
            ToastUtils.showMessage(this@CreateReportActivity, "请选择学生")
            return
        }
        // The comma test is what blocks the custom tag while its id is still "time".
        if (TextUtils.isEmpty(timeAdapter.selectedIds) || !timeAdapter.selectedIds.contains(",")) {
            ToastUtils.showMessage(this@CreateReportActivity, "请选择统计时间")
            return
        }
        if (TextUtils.isEmpty(subjectAdapter.selectedIds)) {
            ToastUtils.showMessage(this@CreateReportActivity, "请选择科目")
            return
        }
        showLoading()
        val hashMap = HashMap<String, String>()
        // Keyed by studentId, so two entries with the same studentId keep only the last classId.
        selectedStudents!!.forEach {
            hashMap[it.studentId] = it.classId
        }
        // the time tag id holds "start,end"
        viewModel.queryScores(hashMap,
            subjectAdapter.selectedIds.split(","),
            timeAdapter.selectedIds.split(",")[0],
            timeAdapter.selectedIds.split(",")[1],
            GlobalSettings.getString("schoolYearId"))
    }

    private fun onChooseStudentClick(v: View) {
        // Request code 1 here is the value onActivityResult checks for.
        ARouter.getInstance().build("/camera/select_student")
            .withParcelableArrayList("studentList", selectedStudents)
            .navigation(this, 1)
    }

    /**
     * Any error is shown as a toast and the screen stays open. Only a result with no error returns
     * RESULT_OK and finishes.
     */
    private fun onSubmitResult(result: Result2<Any>) {
        dismissLoadingDialog()
        if (result.error != null) {
            ToastUtils.showMessage(this@CreateReportActivity, result.error?.message)
        } else {
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * On success the subject list is replaced, not appended to, and the tags are then rebuilt and
     * redrawn.
     */
    private fun onSubjectsLoaded(result: Result2<TotalSubjectModel>) {
        dismissLoadingDialog()
        if (result.error != null) {
            ToastUtils.showMessage(this@CreateReportActivity, result.error?.message)
        } else {
            // The cast assumes data is present whenever error is null.
            val dataModel = result.data as TotalSubjectModel
            subjectAdapter.sourceList.clear()
            subjectAdapter.sourceList.addAll(dataModel.subjectList)
            subjectAdapter.refreshTags()
            subjectAdapter.notifyDataSetChanged()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without the extra sets selectedStudents to null, so the next confirm asks for
        // students again.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            selectedStudents = data?.getParcelableArrayListExtra("studentList")
            val count = selectedStudents?.size
            // With a null or empty list the summary and button texts keep whatever they showed
            // before.
            if (count != null && count > 0) {
                val item = selectedStudents!![0]
                // For three returned students the summary names the first one followed by "等3名同学",
                // and the button shows the count 3.
                findViewById<TextView>(R.id.tv_choose_student_detail).text = item.studentName + "等" + count + "名同学"
                findViewById<TextView>(R.id.iv_confirm).text = "生成报告（" + count + "份）"
            }
        }
    }
}
