/*
 * Shows a grade → class → student tree in which the user picks students from a single grade, then
 * returns the picks to the caller. In onCreate, observers connect three LiveData streams on
 * GradeStudentViewModel to three apply methods and the initial tree load starts. The load result
 * goes through StudentAdapter.setDataWithSelection, which pre-checks students from the injected
 * studentList. After that, search text alternates between the search and expand streams, and each
 * one replaces the adapter's rows. StudentAdapter keeps checkedStudents and currentGradeValue
 * across all of these data swaps, and the save button reads them to build the result intent and an
 * optional RxBus event.
 */
package com.orange.note.camera.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.orange.note.camera.R
import com.orange.note.camera.http.model.GradeStudentTreeModel
import com.orange.note.camera.http.model.SelectStudentModel
import com.orange.note.camera.viewmodel.GradeStudentViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.base.BaseActivity
import com.orange.note.common.help.DialogSizeHelper
import com.orange.note.common.util.CollectionUtils
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.EmptyView
import com.orange.note.jsbridge.event.BusEvent
import com.orange.note.jsbridge.event.RxBus

@Route(path = "/camera/select_student")
class SelectStudentActivity : BaseActivity(), DialogSizeHelper.SizeProvider {

    @JvmField
    @Autowired
    var gradeId: String? = null

    /**
     * Students that were chosen earlier; isStudentSelected matches them against tree nodes by
     * studentId and classId so they start checked.
     */
    @JvmField
    @Autowired
    var studentList: java.util.ArrayList<SelectStudentModel>? = null

    /**
     * When non-empty, saving also posts a BusEvent under this id, in addition to setting the
     * activity result.
     */
    @JvmField
    @Autowired
    var eventId: String? = null

    private val viewModel by viewModels<GradeStudentViewModel>()
    private lateinit var studentAdapter: StudentAdapter
    private val helper by lazy { DialogSizeHelper() }

    override fun getLayoutId(): Int = R.layout.camera_activity_problem_student

    override fun initViews(savedInstanceState: Bundle?) {

        // This activity passes itself as the SizeProvider, so DialogSizeHelper gets its size
        // values from this class.
        helper.attachToActivity(this, this)

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)

        studentAdapter = StudentAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = studentAdapter

        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Non-empty text is sent to search, and its result arrives on searchResult and is
            // fully expanded. Cleared text calls expandCheckedNodes, and its result arrives on
            // expandResult, where only the expandable grades are expanded.
            override fun afterTextChanged(s: Editable?) {
                if ((s?.length ?: 0) > 0) {
                    viewModel.search(s?.toString())
                } else {
                    viewModel.expandCheckedNodes()
                }
            }
        })

        findViewById<ImageView>(R.id.tag_config).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.close).setOnClickListener {
            finish()
        }

        // Save is refused with a toast when nothing is checked. Otherwise the checked nodes become
        // two lists in the order they were checked.
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            val checkedStudents = studentAdapter.checkedStudents
            if (checkedStudents.isEmpty()) {
                ToastUtils.show(this, "学生不能为空")
                return@setOnClickListener
            }

            val studentIdList = ArrayList<String>()
            val result = java.util.ArrayList<SelectStudentModel>()
            checkedStudents.forEach {
                // The arguments follow the constructor order: student id, name, then class id and
                // class name taken from the node's parent fields.
                result.add(SelectStudentModel(it.value, it.label, it.parentValue, it.parentLabel))
                studentIdList.add(it.value)
            }

            val intent = Intent()
            intent.putExtra("studentList", result)
            intent.putExtra("studentIdList", studentIdList)
            // The result must be set before finish() so the caller receives RESULT_OK with both
            // extras.
            setResult(RESULT_OK, intent)

            if (!TextUtils.isEmpty(eventId)) {
                val bundle = Bundle()
                bundle.putStringArrayList("studentIdList", studentIdList)
                RxBus.getInstance().post(BusEvent(eventId, bundle))
            }
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each stream has its own handler, which decides whether to restore the selection, expand
        // only the grades, or expand everything.
        viewModel.loadResult.observe(this) { applyStudentsWithSelection(it) }
        viewModel.expandResult.observe(this) { applyStudentsData(it) }
        viewModel.searchResult.observe(this) { applyStudentsExpanded(it) }

        // The loading indicator stays up until one of the three handlers calls hideLoading.
        showLoading()
        viewModel.loadGradeTree()
    }

    /**
     * Handles the initial load. An error shows its message, and success shows or hides the empty
     * view before building the tree with the preselection applied. When error is null, data must
     * be non-null, because both setDataWithSelection and the loop dereference it.
     */
    private fun applyStudentsWithSelection(result: Result2<List<GradeStudentTreeModel>>?) {
        hideLoading()
        result ?: return
        if (result.error != null) {
            ToastUtils.show(this, result.error?.message)
        } else {
            if (CollectionUtils.isCollectionEmpty(result.data)) {
                findViewById<EmptyView>(R.id.empty_view).visibility = View.VISIBLE
            } else {
                findViewById<EmptyView>(R.id.empty_view).visibility = View.GONE
            }
            studentAdapter.setDataWithSelection(result.data, studentList)
            // 遍历到有可展开的节点 进行展开
            var index = 0
            // expand returns how many rows it inserted, so later top-level items move down by that
            // many rows. Example: if grade 0 expands to 5 rows, grade 1 is now at adapter position
            // 1 + 5 = 6.
            var offset = 0
            result.data!!.forEach {
                if (it.itemType == 0) {
                    if (it.expandable) {
                        // The arguments are the position, no animation, and notify the adapter.
                        // Only grade rows (type 0) marked expandable are opened.
                        val expand = studentAdapter.expand(
                            index + offset,
                            false,
                            true
                        )
                        offset += expand
                    }
                }
                index += 1
            }
        }
    }

    /**
     * Same flow as the initial load, except that data is replaced without reapplying studentList.
     * This handler receives the result of expandCheckedNodes.
     */
    private fun applyStudentsData(result: Result2<List<GradeStudentTreeModel>>?) {
        hideLoading()
        result ?: return
        if (result.error != null) {
            ToastUtils.show(this, result.error?.message)
        } else {
            if (CollectionUtils.isCollectionEmpty(result.data)) {
                findViewById<EmptyView>(R.id.empty_view).visibility = View.VISIBLE
            } else {
                findViewById<EmptyView>(R.id.empty_view).visibility = View.GONE
            }
            studentAdapter.setNewData(result.data)
            // 遍历到有可展开的节点 进行展开
            var index = 0
            var offset = 0
            result.data!!.forEach {
                if (it.itemType == 0) {
                    if (it.expandable) {
                        val expand = studentAdapter.expand(
                            index + offset,
                            false,
                            true
                        )
                        offset += expand
                    }
                }
                index += 1
            }
        }
    }

    /**
     * Shows search results with every node expanded, so matching students are visible without any
     * taps.
     */
    private fun applyStudentsExpanded(result: Result2<List<GradeStudentTreeModel>>?) {
        hideLoading()
        result ?: return
        if (result.error != null) {
            ToastUtils.show(this, result.error?.message)
        } else {
            if (CollectionUtils.isCollectionEmpty(result.data)) {
                findViewById<EmptyView>(R.id.empty_view).visibility = View.VISIBLE
            } else {
                findViewById<EmptyView>(R.id.empty_view).visibility = View.GONE
            }
            studentAdapter.setNewData(result.data)
            studentAdapter.expandAll()
        }
    }

    /**
     * Type 0 is a grade row, type 1 is a class row and type 2 is a student row. The adapter starts
     * with no data until setDataWithSelection or setNewData fills it.
     */
    private inner class StudentAdapter :
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(null) {

        init {
            addItemType(0, R.layout.camera_view_item_grade)
            addItemType(1, R.layout.camera_view_item_class)
            addItemType(2, R.layout.camera_view_item_student)
        }

        /**
         * Holds references to the student nodes themselves, and remove() looks nodes up by
         * equality. The save button reads this list.
         */
        val checkedStudents = ArrayList<GradeStudentTreeModel>()

        /** Tracks which grade is currently being selected so we can prevent cross-grade multi-selection. */
        var currentGradeValue: String? = null
            /**
             * Only setDataWithSelection and student clicks assign this value, and a click that
             * unchecks the last student resets it to null.
             */
            private set

        /**
         * Walks grade → class → student. Each matched student is checked and added, its class is
         * marked expanded, its grade is marked expandable, save is enabled and the grade lock is
         * set. If matches fall in several grades, the last grade visited holds the lock. Only the
         * top-level list is stored, and child rows appear once expand runs.
         */
        fun setDataWithSelection(
            data: List<GradeStudentTreeModel>?,
            studentList: List<SelectStudentModel>?,
        ) {
            data?.forEach { group ->
                group.children?.forEach { clazz ->
                    clazz.children?.forEach { student ->
                        if (!CollectionUtils.isCollectionEmpty(studentList)) {
                            if (isStudentSelected(studentList!!, student)) {
                                student.checked = true
                                clazz.isExpanded = true
                                group.expandable = true
                                checkedStudents.add(student)
                                findViewById<TextView>(R.id.tv_save).isEnabled = true
                                // The lock stores group.value, but click checks compare it with
                                // student.rootValue. The two must be equal for further picks in
                                // the same grade to be allowed.
                                currentGradeValue = group.value
                            }
                        }
                    }
                }
            }
            this.data.clear()
            this.data.addAll(data!!)
            notifyDataSetChanged()
        }

        /**
         * Returns on the first match. Example: an entry with a null classId and studentId "7"
         * matches student "7" in every class that lists it.
         */
        private fun isStudentSelected(
            studentList: List<SelectStudentModel>,
            student: GradeStudentTreeModel,
        ): Boolean {
            studentList.forEach { s ->
                // studentId 相同，classId相同
                if (s.studentId == student.value && s.classId == student.parentValue) {
                    return true
                }

                // classId为null studentId相同
                if (s.classId == null && s.studentId == student.value) {
                    return true
                }
            }
            return false
        }

        /**
         * Grade and class rows rotate their arrow 90° when expanded. Student rows show a selected
         * or normal box depending on checked.
         */
        override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
            when (item?.itemType) {
                0 -> {
                    val grade = item as GradeStudentTreeModel
                    (helper.getView<TextView>(R.id.tv_text))?.text = grade.label

                    val ivRight = helper.getView<ImageView>(R.id.iv_arrow)
                    ivRight?.rotation = (if (grade.isExpanded) 90f else 0f)

                    helper.itemView.setOnClickListener {
                        // The position is read at click time rather than bind time, because
                        // expanding or collapsing rows above this one shifts it.
                        val position = helper.adapterPosition
                        if (grade.isExpanded) {
                            collapse(position)
                        } else {
                            expand(position)
                        }
                    }
                }
                1 -> {
                    val clazz = item as GradeStudentTreeModel
                    (helper.getView<TextView>(R.id.tv_text)).text = clazz.label

                    val ivArrow = helper.getView<ImageView>(R.id.iv_arrow)
                    ivArrow?.rotation = (if (clazz.isExpanded) 90f else 0f)

                    helper.itemView.setOnClickListener {
                        val position = helper.adapterPosition
                        if (clazz.isExpanded) {
                            collapse(position)
                        } else {
                            expand(position)
                        }
                    }
                }
                2 -> {
                    val student = item as GradeStudentTreeModel
                    (helper.getView<TextView>(R.id.tv_text)).text = student.label

                    val ivChecked = helper.getView<ImageView>(R.id.iv_arrow)
                    if (student.checked) {
                        ivChecked?.setImageResource(R.drawable.common_icon_select_rect_choose2)
                    } else {
                        ivChecked?.setImageResource(R.drawable.common_icon_select_rect_normal)
                    }

                    helper.itemView.setOnClickListener {
                        // Cross-grade selection guard: if a different grade is already being selected, block.
                        val currentGrade = currentGradeValue
                        // A student may be picked only when no grade is locked yet or when the
                        // student's root grade equals the locked grade.
                        if (currentGrade != null && currentGrade != student.rootValue) {
                            ToastUtils.show(this@SelectStudentActivity, "暂不支持跨年级选择学生")
                            return@setOnClickListener
                        }
                        // Checking a student locks its grade. Unchecking the last student disables
                        // save and clears the lock, so any grade can be picked again.
                        student.checked = !student.checked
                        if (student.checked) {
                            currentGradeValue = student.rootValue
                            checkedStudents.add(student)
                            findViewById<TextView>(R.id.tv_save).isEnabled = true
                        } else {
                            checkedStudents.remove(student)
                            if (checkedStudents.isEmpty()) {
                                findViewById<TextView>(R.id.tv_save).isEnabled = false
                                currentGradeValue = null
                            }
                        }
                        // Rebinds only this row so that the checkbox icon reflects the new state.
                        refreshNotifyItemChanged(helper.layoutPosition)
                    }
                }
            }
        }

        /**
         * Replaces the backing list in place and redraws everything, and data must not be null.
         * checkedStudents and currentGradeValue are left untouched, so the selection survives
         * searches.
         */
        override fun setNewData(data: List<MultiItemEntity>?) {
            this.data.clear()
            this.data.addAll(data!!)
            notifyDataSetChanged()
        }
    }
}
