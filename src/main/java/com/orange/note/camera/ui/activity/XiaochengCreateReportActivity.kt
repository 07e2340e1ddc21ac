/*
 * A report-setup screen where the user picks students, a time range and subjects, and, when
 * exactly one student and one subject are chosen, a set of key problems; confirming packs these
 * choices into one JSON object and routes it to "/home/xiaocheng" with the FINISH_REPORT_GENERATE
 * action. Route extras can preselect students, subjects, the time range and key problems. Subjects
 * and a tip message come from SubjectViewModel and are observed in onCreate. Student and
 * key-problem picks return through onActivityResult under request codes 1 and 2. Any change to the
 * student or subject choice clears the key problems.
 */
package com.orange.note.camera.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.flexbox.FlexboxLayoutManager
import com.orange.note.camera.R
import com.orange.note.camera.http.model.SelectStudentModel
import com.orange.note.camera.http.model.SelectSubjectModel
import com.orange.note.camera.http.model.SubjectModel
import com.orange.note.camera.http.model.TotalSubjectModel
import com.orange.note.camera.viewmodel.SubjectViewModel
import com.orange.note.common.AppSettings
import com.orange.note.common.arch.Result2
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.util.CollectionUtils
import com.orange.note.common.util.ToastUtils
import com.orange.note.layout.widget.DatePickerDialog
import com.orange.note.tagview.BaseTagAdapter
import com.orange.note.tagview.EmptyTagClickListener
import com.orange.note.tagview.Tag
import java.text.SimpleDateFormat
import java.util.Calendar

@Route(path = "/camera/xiaocheng_create_report")
class XiaochengCreateReportActivity : BaseTitleActivity() {

    @JvmField
    @Autowired
    var type: String? = null

    @JvmField
    @Autowired
    var messageId: String? = null

    /**
     * Holds the chosen key problems as a JSON array string. It is parsed when a key-problem result
     * comes back and when the report is built, and set back to null whenever the student or
     * subject choice changes.
     */
    @JvmField
    @Autowired
    var keyProblems: String? = null

    @JvmField
    @Autowired
    var talkbackRounds: String? = null

    /**
     * Holds a preselected time range as "start,end". A time tag whose id equals it starts checked;
     * otherwise it is restored into the custom tag.
     */
    @JvmField
    @Autowired
    var time: String? = null

    @JvmField
    @Autowired
    var studentList: ArrayList<SelectStudentModel>? = null

    @JvmField
    @Autowired
    var subjectList: ArrayList<SelectSubjectModel>? = null

    private val viewModel: SubjectViewModel by viewModels()

    /**
     * These are lateinit and created in initViews. onSubjectsLoaded and the click handlers rely on
     * them existing, so the first access throws if initViews has not run yet.
     */
    private lateinit var subjectAdapter: BaseTagAdapter<SubjectModel>
    private lateinit var timeAdapter: BaseTagAdapter<Tag>

    override fun initViews(savedInstanceState: Bundle?) {
        menuContainer.visibility = View.VISIBLE
        titleBar.rightMenuImageView.visibility = View.VISIBLE
        titleBar.rightMenuImageView.setImageResource(R.drawable.camera_cg_icon_time_clock)
        // The key-problem row is shown here only when exactly one student is preselected; the
        // subject count is checked later, once subject tags are clicked.
        if (!CollectionUtils.isCollectionEmpty(studentList)) {
            findViewById<TextView>(R.id.tv_choose_student_detail).text =
                "${studentList!![0].studentName}等${studentList!!.size}名同学"
            findViewById<TextView>(R.id.iv_confirm).text =
                "生成报告（${studentList!!.size}份）"
            findViewById<LinearLayout>(R.id.ll_keynote_problem).visibility =
                if (studentList!!.size == 1) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tv_tip).visibility =
                if (studentList!!.size == 1) View.VISIBLE else View.GONE
        }

        findViewById<LinearLayout>(R.id.ll_choose_student).setOnClickListener { onChooseStudentClick(it) }

        findViewById<RecyclerView>(R.id.rv_time).layoutManager = FlexboxLayoutManager(this)
        // The order of the tags matters: the click handler treats position 4 as the custom tag, so
        // presets must stay in front of it. Each preset id is "start,end" in yyyy-MM-dd, ending
        // today.
        val tags = mutableListOf<Tag>()
        Tag().apply {
            name = "近一周"
            val calendar = Calendar.getInstance()
            val endTime = SimpleDateFormat("yyyy-MM-dd").format(calendar.time)
            // If today is the 10th, going back seven days makes the start the 3rd; the range
            // therefore spans eight calendar days including both ends.
            calendar.add(Calendar.DAY_OF_MONTH, -7)
            val startTime = SimpleDateFormat("yyyy-MM-dd").format(calendar.time)
            id = "${startTime},${endTime}"
            isChecked = time.equals(id)
            isIncompatible = true
            tags.add(this)
        }
        Tag().apply {
            name = "近一月"
            val calendar = Calendar.getInstance()
            val endTime = SimpleDateFormat("yyyy-MM-dd").format(calendar.time)
            // Calendar clamps the day of month when subtracting months, so the 31st minus one
            // month can land on the last day of a shorter month.
            calendar.add(Calendar.MONTH, -1)
            val startTime = SimpleDateFormat("yyyy-MM-dd").format(calendar.time)
            id = "${startTime},${endTime}"
            isChecked = time.equals(id)
            isIncompatible = true
            tags.add(this)
        }
        Tag().apply {
            name = "近三月"
            val calendar = Calendar.getInstance()
            val endTime = SimpleDateFormat("yyyy-MM-dd").format(calendar.time)
            calendar.add(Calendar.MONTH, -3)
            val startTime = SimpleDateFormat("yyyy-MM-dd").format(calendar.time)
            id = "${startTime},${endTime}"
            isChecked = time.equals(id)
            isIncompatible = true
            tags.add(this)
        }
        Tag().apply {
            name = "本学期"
            val calendar = Calendar.getInstance()
            val currentMonth = calendar.get(Calendar.MONTH)
            val currentDay = calendar.get(Calendar.DAY_OF_MONTH)
            // Calendar.MONTH is zero-based, so 8 means September. From September on, the term runs
            // from this year's September 1 to next year's February 15. From February 16 through
            // August the spring branch applies; for example, month 3 (April) gives February 15 to
            // September 1 of this year.
            if (currentMonth >= 8) {
                id = "${calendar.get(Calendar.YEAR)}-09-01,${calendar.get(Calendar.YEAR) + 1}-02-15"
            } else if (currentMonth == 0 || (currentMonth == 1 && currentDay <= 15)) {
                // the autumn semester started in September of the previous year
                id = "${calendar.get(Calendar.YEAR) - 1}-09-01,${calendar.get(Calendar.YEAR)}-02-15"
            } else {
                id = "${calendar.get(Calendar.YEAR)}-02-15,${calendar.get(Calendar.YEAR)}-09-01"
            }
            isChecked = time.equals(id)
            isIncompatible = true
            tags.add(this)
        }
        Tag().apply {
            name = "自定义"
            // The placeholder id "time" is what the restore branch below looks up to find this
            // tag.
            id = "time"
            isIncompatible = true
            tags.add(this)
        }

        // If no time was passed in, or it matched a preset, the tags are used as built. Otherwise
        // the passed range is written into the custom tag: "a,b" becomes the id, "a~b" the label,
        // and the tag is checked. Both branches create the same adapter.
        if (TextUtils.isEmpty(time) || tags.count { it.isChecked } != 0) {
            timeAdapter = object : BaseTagAdapter<Tag>(tags) {
                override fun toTag(t: Tag?): Tag = t!!
            }
        } else {
            tags.find { it.id == "time" }?.apply {
                id = time
                name = time?.replace(",", "~")
                isChecked = true
            }
            timeAdapter = object : BaseTagAdapter<Tag>(tags) {
                override fun toTag(t: Tag?): Tag = t!!
            }
        }
        timeAdapter.setOnTagClickListener(object : EmptyTagClickListener() {
            override fun onClickTag(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                when (position) {
                    // Only the custom tag opens the date picker. Its range listener rewrites the
                    // tag's label and id, so selectedIds later reads the chosen "start,end" range.
                    4 -> {// 自定义
                        val tag = timeAdapter.getItem(position) ?: return
                        DatePickerDialog(this@XiaochengCreateReportActivity).apply {
                            setRangeListener { _, s, e ->
                                tag.name = s + "~" + e
                                tag.id = s + "," + e
                                timeAdapter.notifyDataSetChanged()
                            }
                        }.show()
                    }
                }
            }
        })
        findViewById<RecyclerView>(R.id.rv_time).adapter = timeAdapter

        // Starts with no items; onSubjectsLoaded fills it. A subject tag starts checked when the
        // route's subjectList holds an entry with the same subjectId. The id is built by string
        // interpolation, so a null id becomes the text "null".
        subjectAdapter = object : BaseTagAdapter<SubjectModel>() {
            override fun toTag(t: SubjectModel?): Tag = Tag().apply {
                name = t?.name
                id = "${t?.id}"
                isChecked = subjectList?.filter { it.subjectId == t?.id }?.isNotEmpty() ?: false
            }
        }
        subjectAdapter.setOnTagClickListener(object : EmptyTagClickListener() {
            override fun onClickTag(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // selectedIds is a comma-joined string. Splitting an empty string would give one
                // empty element and count as one subject, hence the explicit empty check.
                val selectedList = if (TextUtils.isEmpty(subjectAdapter.selectedIds)) {
                    mutableListOf<String>()
                } else {
                    subjectAdapter.selectedIds.split(",")
                }
                // The key-problem row needs exactly one subject and exactly one student. Key
                // problems are tied to the previous subject, so they are cleared and the counter
                // is reset to zero.
                val visible =
                    selectedList.size == 1 && studentList != null && studentList!!.size == 1
                findViewById<LinearLayout>(R.id.ll_keynote_problem).visibility =
                    if (visible) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.tv_tip).visibility =
                    if (visible) View.VISIBLE else View.GONE

                keyProblems = null
                findViewById<TextView>(R.id.tv_problem_count).text = "已选择0题"
            }
        })
        findViewById<RecyclerView>(R.id.rv_subject).layoutManager = FlexboxLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_subject).adapter = subjectAdapter

        findViewById<TextView>(R.id.iv_confirm).setOnClickListener { onGenerateReportClick(it) }
        findViewById<ImageView>(R.id.iv_duihua).setOnClickListener { onSampleReportClick(it) }
        findViewById<LinearLayout>(R.id.ll_keynote_problem).setOnClickListener { onKeyProblemClick(it) }
    }

    /**
     * Builds the filter for the key-problem picker from the single student and the first selected
     * subject. grade/gradeId and subject/subjectId are each set to the same value. The current
     * keyProblems go along for preselection, and the result returns under request code 2.
     */
    private fun onKeyProblemClick(view: View) {
        val filterParams = JSONObject()
        filterParams["classId"] = studentList!![0].classId
        filterParams["studentId"] = studentList!![0].studentId
        filterParams["grade"] = AppSettings.getInt("grade_id")
        filterParams["gradeId"] = AppSettings.getInt("grade_id")
        filterParams["schoolYearId"] = AppSettings.getInt("schoolYearId")
        filterParams["teacherId"] = AppSettings.getInt("teacher_id")
        filterParams["unitId"] = AppSettings.getInt("unit_id")
        filterParams["subject"] = subjectAdapter.selectedIds.split(",")[0]
        filterParams["subjectId"] = subjectAdapter.selectedIds.split(",")[0]
        filterParams["importTime"] = timeAdapter.selectedIds

        ARouter.getInstance().build("/camera/keynote_problem").apply {
            withString("filterParams", filterParams.toString())
            withString("keyProblems", keyProblems)
            navigation(this@XiaochengCreateReportActivity, 2)
        }
    }

    /**
     * Passes along the tip text that onTipLoaded stored in tv_msg's tag, which is null if no tip
     * was loaded, then closes this screen.
     */
    private fun onSampleReportClick(view: View) {
        ARouter.getInstance().build("/home/xiaocheng").apply {
            withAction("ACTION_REPORT_GENERATE_SAMPLE")
            withString("tip", findViewById<TextView>(R.id.tv_msg).tag?.toString())
            navigation()
        }
        finish()
    }

    /**
     * Checks students, then time, then subjects, and stops at the first missing one with a toast.
     */
    private fun onGenerateReportClick(view: View) {
        if (CollectionUtils.isCollectionEmpty(studentList)) {
            ToastUtils.showMessage(this, "请选择学生")
            return
        }
        if (TextUtils.isEmpty(timeAdapter.selectedIds)) {
            ToastUtils.showMessage(this, "请选择统计时间")
            return
        }
        if (TextUtils.isEmpty(subjectAdapter.selectedIds)) {
            ToastUtils.showMessage(this, "请选择科目")
            return
        }
        val result = JSONObject().apply {
            put("messageId", messageId)
            put("talkbackRounds", talkbackRounds)
            put("time", timeAdapter.selectedIds)
            put("studentList", JSONArray().apply {
                studentList?.forEach {
                    // Each student is serialized and parsed back, turning the model into a
                    // JSONObject inside the array.
                    add(JSON.parseObject(JSON.toJSONString(it)))
                }
            })
            put("subjectList", JSONArray().apply {
                // Subjects are emitted in the adapter's source order, not in click order, and only
                // those whose id string appears among the selected ids.
                subjectAdapter.selectedIds.split(",")
                    .run {
                        subjectAdapter.sourceList.forEach {
                            if (this.contains(it.id.toString())) {
                                add(JSONObject().apply {
                                    this["subjectName"] = it.name
                                    this["subjectId"] = it.id
                                })
                            }
                        }
                    }
            })
            put("type", type)
            // An empty or null keyProblems becomes an empty JSON array, so the field is always an
            // array.
            put("keyProblems", if (TextUtils.isEmpty(keyProblems)) JSONArray() else JSON.parseArray(keyProblems))
        }
        ARouter.getInstance().build("/home/xiaocheng")
            .withAction("FINISH_REPORT_GENERATE")
            .withString("data", result.toString())
            .navigation()
        finish()
    }

    override fun getLayoutId2(): Int = R.layout.camera_activity_xiaocheng_create_report

    override fun getTitleText(): String = "生成报告"

    /**
     * Sends the current students so the picker can preselect them; the result comes back under
     * request code 1.
     */
    private fun onChooseStudentClick(view: View) {
        ARouter.getInstance().build("/camera/xiaocheng_select_student")
            .apply {
                withParcelableArrayList("studentList", studentList)
                navigation(this@XiaochengCreateReportActivity, 1)
            }
    }

    override fun onMenuClick() {
        ARouter.getInstance().build("/home/problem_report")
            .withBoolean("fromXiaocheng", true)
            .navigation()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (1 == requestCode && resultCode == Activity.RESULT_OK) {
            // A null result list leaves the labels unchanged, but studentList is still replaced.
            // The visibility rule and the key-problem reset mirror the subject click handler.
            studentList = data?.getParcelableArrayListExtra("studentList")
            studentList?.let {
                val studentInfo = it[0]
                findViewById<TextView>(R.id.tv_choose_student_detail).text =
                    "${studentInfo.studentName}等${it.size}名同学"
                findViewById<TextView>(R.id.iv_confirm).text = "生成报告（${it.size}份）"
                val selectedList = if (TextUtils.isEmpty(subjectAdapter.selectedIds)) {
                    mutableListOf<String>()
                } else {
                    subjectAdapter.selectedIds.split(",")
                }
                val visible = selectedList.size == 1 && it.size == 1
                findViewById<LinearLayout>(R.id.ll_keynote_problem).visibility =
                    if (visible) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.tv_tip).visibility =
                    if (visible) View.VISIBLE else View.GONE

                keyProblems = null
                findViewById<TextView>(R.id.tv_problem_count).text = "已选择0题"
            }
        } else if (2 == requestCode && resultCode == Activity.RESULT_OK) {
            // The count shown is the size of the returned JSON array.
            keyProblems = data?.getStringExtra("keyProblems")
            val count = JSON.parseArray(keyProblems).size
            findViewById<TextView>(R.id.tv_problem_count).text = "已选择${count}题"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers are registered before the loads start, so both results reach their handlers.
        viewModel.subjectLiveData.observe(this) { onSubjectsLoaded(it) }
        viewModel.messageLiveData.observe(this) { onTipLoaded(it) }
        viewModel.loadSubjects()
        viewModel.loadMessage()
    }

    /**
     * An empty message hides the tip with INVISIBLE, so its space stays in the layout. A non-empty
     * one is also stored in the view's tag for onSampleReportClick.
     */
    private fun onTipLoaded(result: Result2<String>) {
        dismissLoading()
        if (result.error != null) {
            ToastUtils.showMessage(this, result.error!!.message)
        } else {
            if (TextUtils.isEmpty(result.data)) {
                findViewById<ConstraintLayout>(R.id.ll_tip).visibility = View.INVISIBLE
            } else {
                findViewById<ConstraintLayout>(R.id.ll_tip).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_msg).tag = result.data
                findViewById<TextView>(R.id.tv_msg).text = result.data!!
            }
        }
    }

    /**
     * The adapter's source list is replaced with the loaded subjects. refreshTags and
     * notifyDataSetChanged then run so the new items, with toTag's preselection, are displayed.
     */
    private fun onSubjectsLoaded(result: Result2<TotalSubjectModel>) {
        dismissLoading()
        if (result.error != null) {
            ToastUtils.showMessage(this, result.error!!.message)
        } else {
            subjectAdapter.sourceList.clear()
            subjectAdapter.sourceList.addAll(result.data!!.subjectList)
            subjectAdapter.refreshTags()
            subjectAdapter.notifyDataSetChanged()
        }
    }
}
