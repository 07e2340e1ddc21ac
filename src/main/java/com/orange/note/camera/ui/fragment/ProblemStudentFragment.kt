/*
 * Shows one grade's classes as expandable rows, each holding a flexbox tag list of students that
 * the user toggles to build a selection. The fragment reads a tree from an activity-scoped
 * GradeTreeViewModel and picks the grade at the "position" argument. It pre-checks students whose
 * ids are in "studentIdList", then hands the classes to ClassStudentAdapter. Tag clicks change the
 * adapter's chosenStudents and the view model's selectedIds, which is shared across the activity;
 * onTouch uses that set to block picks from another grade. getChooseList and getGradeId expose the
 * result.
 */
package com.orange.note.camera.ui.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.FlexboxLayoutManager
import com.orange.note.camera.R
import com.orange.note.camera.http.model.GradeStudentTreeModel
import com.orange.note.camera.viewmodel.GradeTreeViewModel
import com.orange.note.common.base.BaseLazyFragment
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.EmptyView
import com.orange.note.tagview.BaseTagAdapter
import com.orange.note.tagview.EmptyTagClickListener
import com.orange.note.tagview.Tag

internal class ProblemStudentFragment : BaseLazyFragment(), GradeStudentChooser {
    override fun getChooseList(): List<GradeStudentTreeModel> {
        return mAdapter.chosenStudents
    }

    override fun getGradeId(): String {
        // Returns a blank id when nothing is chosen, so callers never get a grade without
        // students.
        return if (mAdapter.chosenStudents.isEmpty()) "" else gradeId
    }

    inner class ClassStudentAdapter :
        BaseQuickAdapter<GradeStudentTreeModel, BaseViewHolder>(R.layout.camera_problem_item_class) {
        /**
         * Holds the chosen student nodes across every class of this grade; membership is tested
         * with contains, so GradeStudentTreeModel equality decides whether a student counts as
         * chosen.
         */
        val chosenStudents = ArrayList<GradeStudentTreeModel>()

        private fun toggleExpand(
            model: GradeStudentTreeModel,
            adapter: ClassStudentAdapter,
            helper: BaseViewHolder,
            view: View
        ) {
            // The expanded flag lives on the model, so the state survives rebinding;
            // notifyItemChanged reruns convert for this row only.
            model.expandable = !model.expandable
            adapter.notifyItemChanged(helper.layoutPosition)
        }

        private fun bindTags(view: RecyclerView, model: GradeStudentTreeModel) {
            // A new tag adapter is built on each bind; null children become an empty list, so the
            // row shows no tags.
            val adapter = object : BaseTagAdapter<GradeStudentTreeModel>(model.children ?: mutableListOf()) {
                override fun convertToTag(t: GradeStudentTreeModel): Tag {
                    val tag = Tag()
                    tag.id = t.value
                    tag.name = t.label
                    // Checked state is recomputed from chosenStudents on every bind, which is why
                    // clicks refresh the whole adapter.
                    tag.isChecked = chosenStudents.contains(t)
                    return tag
                }
            }

            adapter.setOnTagClickListener(TagClickListener(model, this, this@ProblemStudentFragment))
            view.layoutManager = FlexboxLayoutManager(this@ProblemStudentFragment.context)
            view.adapter = adapter
        }

        override fun convert(helper: BaseViewHolder, model: GradeStudentTreeModel?) {
            val tvClass = helper.getView<TextView>(R.id.tv_class)
            val ivSelect = helper.getView<ImageView>(R.id.iv_select)
            val ivArrow = helper.getView<ImageView>(R.id.iv_arrow)
            tvClass.text = model?.label

            // The class box shows as chosen when at least one of its students is selected.
            if (hasSelectedChild(model?.children)) {
                ivSelect.setImageResource(R.drawable.common_icon_select_rect_choose)
            } else {
                ivSelect.setImageResource(R.drawable.common_icon_select_rect_normal)
            }

            val rvStudent = helper.getView<RecyclerView>(R.id.recyclerView)
            bindTags(rvStudent, model!!)
            // An expanded row turns the arrow 90 degrees; a collapsed row uses GONE, so the
            // student list takes no space.
            if (model.expandable) {
                ivArrow.rotation = 90F
                rvStudent.visibility = View.VISIBLE
            } else {
                ivArrow.rotation = 0F
                rvStudent.visibility = View.GONE
            }
            helper.itemView.setOnClickListener {
                toggleExpand(model, this, helper, it)
            }
        }

        /**
         * Stops at the first child found in chosenStudents; a null or empty list gives false.
         */
        fun hasSelectedChild(list: List<GradeStudentTreeModel>?): Boolean {
            list?.let {
                it.forEach { model ->
                    if (chosenStudents.contains(model))
                        return true
                }
            }
            return false
        }

        inner class TagClickListener(
            private val model: GradeStudentTreeModel,
            private val student: ClassStudentAdapter,
            private val fragment: ProblemStudentFragment
        ) : EmptyTagClickListener() {
            override fun onClickTag(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                // The position indexes the same children list that the tag adapter was built from.
                val tagModel = model.children!![position]

                // Stamps the class value and label on the student, so readers of getChooseList
                // know which class it came from.
                tagModel.parentValue = model.value
                tagModel.parentLabel = model.label

                if (student.chosenStudents.contains(tagModel)) {
                    student.chosenStudents.remove(tagModel)
                    // The grade id leaves the shared set only when the last student is removed;
                    // with two chosen, removing one keeps it.
                    if (student.chosenStudents.isEmpty()) {
                        fragment.problemStudentVM.selectedIds.remove(fragment.gradeId)
                    }


                } else {
                    student.chosenStudents.add(tagModel)
                    fragment.problemStudentVM.selectedIds.add(fragment.gradeId)
                }
                // Refreshes every row because both the class box and the tag states depend on
                // chosenStudents.
                student.notifyDataSetChanged()
            }

            // Students of another grade can't be picked while this grade has a selection elsewhere
            override fun onTouch(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int): Boolean {
                // Returning true consumes the touch, so the click never reaches onClickTag;
                // otherwise default handling runs.
                if(fragment.problemStudentVM.selectedIds.isNotEmpty()){
                    if(!fragment.problemStudentVM.selectedIds.contains(fragment.gradeId)){
                        ToastUtils.showMessage(fragment.requireContext(),"暂不支持跨年级选择学生")
                        return true
                    }
                }
                return super.onTouch(adapter, view, position)
            }
        }
    }

    /**
     * Both suppliers point createViewModelLazy at the activity's store and factory, so all
     * fragments that use them get the same view model instance.
     */
    class ViewModelStoreSupplier(private val fragment: Fragment) : () -> ViewModelStore {
        override fun invoke(): ViewModelStore {
            return fragment.requireActivity().viewModelStore
        }
    }

    class ViewModelFactorySupplier(private val fragment: Fragment): () -> ViewModelProvider.Factory {
        override fun invoke(): ViewModelProvider.Factory {
            return fragment.requireActivity().defaultViewModelProviderFactory
        }
    }

    private val problemStudentVM : GradeTreeViewModel by createViewModelLazy(
        GradeTreeViewModel::class,
        ViewModelStoreSupplier(this),
        ViewModelFactorySupplier(this)
    )

    private val mAdapter by lazy { ClassStudentAdapter() }

    /**
     * Pre-selects each student whose value is in studentIdList and records this grade in
     * selectedIds; it needs gradeId set first.
     */
    private fun preCheckIfNeed(studentList: List<GradeStudentTreeModel>?) {
        if (studentList != null) {
            for (model in studentList) {
                val children = model.children ?: continue
                for (studentModel in children) {
                    // The == true check makes a null studentIdList select nothing.
                    if (studentIdList?.contains(studentModel.value) == true) {
                        mAdapter.chosenStudents.add(studentModel)
                        problemStudentVM.selectedIds.add(gradeId)
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.camera_fragment_problem_student
    }

    /**
     * -1 means no grade has been picked from the tree yet.
     */
    private var position = -1
    private var studentIdList: ArrayList<String>? = null
    @JvmField
    var gradeId = ""

    /**
     * The empty view is set before the adapter is attached, so an empty grade shows it instead of
     * a blank list.
     */
    override fun onLazyLoad() {
        mAdapter.emptyView = EmptyView(requireContext())

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
    }

    override fun onSetObserver() {
        // The observer is tied to this fragment's lifecycle rather than the activity's.
        problemStudentVM.treeLiveData.observe(this, Observer {
            dismissProgress()
            // A null result or an error leaves the list unchanged; only the progress dialog is
            // hidden.
            it ?: return@Observer
            if (it.error != null) return@Observer
            val data = it.data
            studentIdList = arguments?.getStringArrayList("studentIdList")
            // Bundle.getInt gives 0 for a missing key, so -1 comes only from missing arguments.
            position = arguments?.getInt("position") ?: -1
            if (position < 0)
                return@Observer
            // gradeId must be set here, before preCheckIfNeed, because pre-selection records it in
            // selectedIds.
            gradeId = data[position].value
            data[position].children.let { studentList ->
                preCheckIfNeed(studentList)
                // Replaces all rows with this grade's classes.
                mAdapter.setNewData(studentList)
            }
        })
    }
}
