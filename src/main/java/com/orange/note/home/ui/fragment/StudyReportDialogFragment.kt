/*
 * A dialog that loads a class's students and lets the teacher tick some of them. It then requests
 * a study report for the ticked students, one subject and a typed date range. Route arguments are
 * injected in onCreate, before onViewCreated reads classModel and subjectModel for the title, the
 * student request and the submission. Each StudentModel's select flag is the only record of the
 * selection. The submit result comes back through the view model's LiveData: success closes the
 * dialog, and failure only shows a toast.
 */
package com.orange.note.home.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.common.AppSettings
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.api.WorkbookApi
import com.orange.note.home.http.model.ClassModel
import com.orange.note.home.http.model.StudentModel
import com.orange.note.home.http.model.SubjectModel
import com.orange.note.home.viewmodel.StudyReportViewModel
import com.orange.note.net.ServiceFactory
import com.orange.note.net.transform.ResponseTransformer
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

/**
 * 生成学习报告: the teacher picks students of the class and a date range; the study report of the
 * subject is then created for them (StudyReportViewModel.submitStudyReport, school year from AppSettings).
 */
@Route(path = "/home/study_report_dialog_fragment")
class StudyReportDialogFragment : DialogFragment() {

    /**
     * When absent, the title has no class name, and both the student request and the submission
     * use class id 0.
     */
    @Autowired(name = "classModel")
    @JvmField
    var classModel: ClassModel? = null

    @Autowired(name = "subjectModel")
    @JvmField
    var subjectModel: SubjectModel? = null

    /**
     * Holds the student request. It is cleared in onDestroyView so the request's callbacks stop
     * with the view.
     */
    private val subscriptions = CompositeSubscription()

    private val studentAdapter = object : BaseQuickAdapter<StudentModel, BaseViewHolder>(R.layout.home_item_study_report_student) {
        override fun convert(helper: BaseViewHolder, item: StudentModel?) {
            item ?: return
            val box = helper.getView<CheckBox>(R.id.cb_student)
            box.text = item.studentName
            // The checkbox only mirrors the model flag. The row click handler below changes that
            // flag.
            box.isChecked = item.select
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A plain DialogFragment does not inject route arguments, so without this call classModel
        // and subjectModel stay null.
        ARouter.getInstance().inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.home_dialog_study_report, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_title).text = "${classModel?.className ?: ""} ${subjectModel?.name ?: ""}"
        val students = view.findViewById<RecyclerView>(R.id.rv_student)
        students.layoutManager = LinearLayoutManager(requireContext())
        students.adapter = studentAdapter
        studentAdapter.setOnItemClickListener { _, _, position ->
            val student = studentAdapter.getItem(position) ?: return@setOnItemClickListener
            // Flips the flag and redraws only that row. The confirm handler reads these flags.
            student.select = !student.select
            studentAdapter.notifyItemChanged(position)
        }
        val viewModel = ViewModelProvider(this).get(StudyReportViewModel::class.java)
        // Observed with the view's lifecycle, so results reach only the current view.
        viewModel.submitResult.observe(viewLifecycleOwner) { result ->
            if (result.error != null) {
                ToastUtils.showToast(requireContext(), result.error.message ?: "生成失败")
            } else {
                ToastUtils.showToast(requireContext(), "学习报告已生成")
                // dismissAllowingStateLoss still closes the dialog if the result arrives after the
                // host has saved its state, where dismiss would throw.
                dismissAllowingStateLoss()
            }
        }
        view.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            val start = view.findViewById<EditText>(R.id.et_start_time).text.toString().trim()
            val end = view.findViewById<EditText>(R.id.et_end_time).text.toString().trim()
            val classId = classModel?.classId ?: 0
            val picked = HashMap<String, String>()
            // Maps each ticked student's id to the class id. For example, students 7 and 9 in
            // class 3 give {"7"="3","9"="3"}, and a repeated id keeps one entry.
            studentAdapter.data.filter { it.select }.forEach { picked[it.studentId.toString()] = classId.toString() }
            when {
                picked.isEmpty() -> ToastUtils.showToast(requireContext(), "请选择学生")
                // The checks run in order: students first, then dates. Dates are compared as text,
                // so the order check holds only for zero-padded year-month-day input, and an equal
                // start and end pass. A missing school year is sent as "".
                start.isEmpty() || end.isEmpty() || start > end -> ToastUtils.showToast(requireContext(), "请选择正确的时间范围")
                else -> viewModel.submitStudyReport(picked, mutableListOf(subjectModel?.id.toString()), start, end,
                    AppSettings.getString(AppSettings.SCHOOL_YEAR_ID) ?: "")
            }
        }
        view.findViewById<View>(R.id.tv_cancel).setOnClickListener { dismissAllowingStateLoss() }
        // Runs each time the view is created. The result is delivered on the main thread and
        // replaces the student list, and an error only shows a toast.
        subscriptions.add(ServiceFactory.create(WorkbookApi::class.java).getStudentAcademicScreen(classModel?.classId ?: 0)
            .compose(ResponseTransformer())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ model -> studentAdapter.setNewData(model.studentList) },
                { e -> ToastUtils.showToast(requireContext(), e.message ?: "加载失败") }))
    }

    override fun onDestroyView() {
        // clear() unsubscribes but keeps the composite usable, so a recreated view can add a new
        // request.
        subscriptions.clear()
        super.onDestroyView()
    }
}
