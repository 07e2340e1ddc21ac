/*
 * Shows a list of study tags with wrong rates for class, grade and student, each drawn as a
 * percentage and as a bar sized to a share of its row. A StudyViewModel shared at activity scope
 * supplies the data. Each value on errorMessage triggers loadTagV2 with saved settings and the
 * fragment's tagId argument. The tagV2 result either fills MyAdapter or shows a toast. MyAdapter
 * binds type 0 items as one titled row and other items as a section with a nested list, and both
 * paths end in bindCoreItem, which sets bar widths later through main-thread Handler posts using a
 * container width cached in the adapter.
 */
package com.orange.note.home.ui.fragment

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.common.AppSettings
import com.orange.note.common.base.BaseLazyFragment
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.EmptyView
import com.orange.note.home.R
import com.orange.note.home.http.model.StudyTagItemModel
import com.orange.note.home.http.model.StudyTagV2Model
import com.orange.note.home.http.model.TagCoreModel
import com.orange.note.home.manager.FilterCache
import com.orange.note.home.viewmodel.StudyViewModel

class StudyTagFragment : BaseLazyFragment() {

    /**
     * Created on first access; the same adapter keeps receiving each new list from tagV2.
     */
    private val mAdapter by lazy { MyAdapter() }

    private val studyVM: StudyViewModel by activityViewModels()

    override fun getLayoutId(): Int {
        return R.layout.home_fragment_study_tag
    }

    override fun onLazyLoad() {
        // The view is force-unwrapped, so this must run only while the fragment's view exists; the
        // empty view shows until a list arrives.
        view!!.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mAdapter
        }
        mAdapter.setEmptyView(EmptyView(requireContext()))
    }

    override fun onSetObserver() {
        studyVM.errorMessage.observe(viewLifecycleOwner) {
            // The first four arguments come from AppSettings and the emitted value's data is cast
            // to String. The tagId argument is passed as text: "0" if the key is absent, and
            // "null" if the fragment has no arguments.
            studyVM.loadTagV2(
                AppSettings.getString("schoolYearId"),
                AppSettings.getString("class_id"),
                AppSettings.getString("grade_id"),
                AppSettings.getString("subject_id"),
                it.data as String,
                arguments?.getInt("tagId").toString()
            )
        }
        // Observed on the view's lifecycle, although the view model is shared at activity scope.
        studyVM.tagV2.observe(viewLifecycleOwner) {
            // A result carries either an error or data. With no error, data must be a
            // StudyTagV2Model, and its coreTagList replaces all adapter items.
            val error = it.error
            if (error == null) {
                mAdapter.setNewData((it.data as StudyTagV2Model).coreTagList)
            } else {
                ToastUtils.showMessage(requireContext(), error.message)
            }
        }
    }

    private class MyAdapter : BaseMultiItemQuickAdapter<StudyTagItemModel, BaseViewHolder>(null) {
        /**
         * Width in pixels of a bar's container, shared by every row and all three bar kinds; 0
         * means not yet measured.
         */
        private var containerWidth: Int = 0

        // 主线程 Handler
        private val handler = Handler(Looper.getMainLooper())
        /**
         * Type 0 items use the title layout and bind as a single row; type 1 items use the tag
         * layout with a nested list.
         */
        init {
            addItemType(0, R.layout.home_item_study_core_title)
            addItemType(1, R.layout.home_item_study_tag)
        }

        private fun bindSectionList(holder: BaseViewHolder, item: StudyTagItemModel?) {
            val recyclerView = holder.getView<RecyclerView>(R.id.recycler_view)
            holder.setText(R.id.tv_title, item?.title)
            recyclerView.layoutManager = LinearLayoutManager(holder.itemView.context)
            // Rows are recycled, so a nested adapter created for one item is reused for later
            // items by swapping in their list instead of building another.
            if (recyclerView.adapter == null) {
                recyclerView.adapter = object :
                    BaseQuickAdapter<TagCoreModel, BaseViewHolder>(
                        R.layout.home_item_study_core_2,
                        item?.itemList
                    ) {
                    override fun convert(helper: BaseViewHolder, item: TagCoreModel?) {
                        bindCoreItem(helper, item, null)
                    }
                }
            } else {
                (recyclerView.adapter as BaseQuickAdapter<TagCoreModel, BaseViewHolder>).setNewData(
                    item?.itemList
                )
            }
        }

        /**
         * title is non-empty only for type 0 rows; nested rows pass null, so their total title
         * view is hidden. Exceptions from the title step are swallowed, so the rates and bars
         * still bind.
         */
        private fun bindCoreItem(helper: BaseViewHolder, item: TagCoreModel?, title: String?) {
            if (item != null) {
                try {
                    if (!TextUtils.isEmpty(title)) {
                        helper.setVisible(R.id.tv_total_title, true)
                        helper.setText(R.id.tv_total_title, title)
                    } else {
                        helper.setVisible(R.id.tv_total_title, false)
                    }
                } catch (e: Exception) {}
                try {
                    // A missing rate shows as "0%"; a rate of 37.5 shows as "37.5%".
                    helper
                        .setText(R.id.tv_title, item.tagName)
                        .setText(R.id.tv_class_progress, "${item.classWrongRate ?: "0"}%")
                        .setText(R.id.tv_grade_progress, "${item.gradeWrongRate ?: "0"}%")
                        .setText(R.id.tv_student_progress, "${item.studentWrongRate ?: "0"}%")
                    val pbClass = helper.getView<View>(R.id.pb_class)
                    val rlClass = helper.getView<RelativeLayout>(R.id.rl_class)
                    if (!TextUtils.isEmpty(item.classColor)) {
                        // parseColor throws on a malformed color string; that color is skipped
                        // and the rest of this row's binding still runs.
                        try { pbClass.setBackgroundColor(Color.parseColor(item.classColor)) } catch (e: IllegalArgumentException) {}
                    }
                    // Posted to the main looper so the width is read in a later message, after
                    // this bind, when the container may have been measured.
                    handler.post { updateClassProgress(pbClass, this@MyAdapter, rlClass, item) }

                    val pbGrade = helper.getView<View>(R.id.pb_grade)
                    val rlGrade = helper.getView<RelativeLayout>(R.id.rl_grade)
                    if (!TextUtils.isEmpty(item.gradeColor)) {
                        try { pbGrade.setBackgroundColor(Color.parseColor(item.gradeColor)) } catch (e: IllegalArgumentException) {}
                    }
                    handler.post { updateGradeProgress(pbGrade, this@MyAdapter, rlGrade, item) }

                    val pbStudent = helper.getView<View>(R.id.pb_student)
                    val rlStudent = helper.getView<RelativeLayout>(R.id.rl_student)
                    if (!TextUtils.isEmpty(item.studentColor)) {
                        try { pbStudent.setBackgroundColor(Color.parseColor(item.studentColor)) } catch (e: IllegalArgumentException) {}
                    }
                    handler.post {
                        updateStudentProgress(pbStudent,this,rlStudent,item)
                    }
                    // A tap applies this row's tag as a filter.
                    helper.itemView.setOnClickListener {
                        openUserInfo(item,it)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        override fun convert(helper: BaseViewHolder, item: StudyTagItemModel?) {
            // Type 0 rows read itemList[0], so they need a non-empty itemList; a null item takes
            // the section path.
            if (item?.type == 0) {
                bindCoreItem(helper, item.itemList[0], title = item.title)
            } else {
                bindSectionList(helper, item)
            }
        }
        companion object {
            private fun updateClassProgress(
                pbClass: View,
                adapter: MyAdapter,
                rlClass: RelativeLayout,
                item: TagCoreModel
            ) {
                // The first non-zero measured width is cached and reused by every later bar. While
                // measuredWidth is still 0, nothing is cached and the bar gets width 0. Example:
                // with a 600 px container and classWrongRate 25, the bar is 600 × 25 / 100 = 150
                // px; a null rate gives 0.
                val layoutParams = pbClass.layoutParams
                val pWidth =
                    if (adapter.containerWidth == 0) rlClass.measuredWidth else adapter.containerWidth
                adapter.containerWidth = pWidth
                layoutParams.width = (pWidth * (item.classWrongRate ?: 0F) / 100F).toInt()
                pbClass.layoutParams = layoutParams
            }

            private fun updateGradeProgress(
                pbGrade: View,
                adapter: MyAdapter,
                rlGrade: RelativeLayout,
                item: TagCoreModel
            ) {
                // Same scheme as updateClassProgress but using gradeWrongRate, and it reads and
                // writes the same shared containerWidth.
                val layoutParams = pbGrade.layoutParams
                val pWidth =
                    if (adapter.containerWidth == 0) rlGrade.measuredWidth else adapter.containerWidth
                adapter.containerWidth = pWidth
                layoutParams.width = (pWidth * (item.gradeWrongRate ?: 0F) / 100F).toInt()
                pbGrade.layoutParams = layoutParams
            }

            private fun updateStudentProgress(
                pbStudent: View,
                adapter: MyAdapter,
                rlStudent: RelativeLayout,
                item: TagCoreModel
            ) {
                // Same scheme using studentWrongRate; whichever of the three posted updates runs
                // first with a measured row sets the width the others reuse.
                val layoutParams = pbStudent.layoutParams
                val pWidth =
                    if (adapter.containerWidth == 0) rlStudent.measuredWidth else adapter.containerWidth
                adapter.containerWidth = pWidth
                layoutParams.width = (pWidth * (item.studentWrongRate ?: 0F) / 100F).toInt()
                pbStudent.layoutParams = layoutParams
            }

            private fun openUserInfo(
                item: TagCoreModel,
                view: View
            ) {
                // Only the tag's userInfo is handed to FilterCache.
                FilterCache.applyFilter(item.userInfo)
            }
        }

    }
}
