/*
 * Shows each literacy item's wrong rate for class, grade and student as a percent label and a
 * colored bar whose width is scaled to that rate. The StudyViewModel shared with the activity
 * drives the screen: an errorMessage emission triggers loadCoreV2 with the stored filters, and the
 * resulting coreV2 value either fills the adapter or shows a toast. The adapter sets text and
 * colors at once, then posts the bar-width updates to the main thread. All rows share one cached
 * container width. Clicking a row hands that row's userInfo to FilterCache.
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
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.common.AppSettings
import com.orange.note.common.base.BaseLazyFragment
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.EmptyView
import com.orange.note.home.R
import com.orange.note.home.http.model.StudyCoreModel
import com.orange.note.home.manager.FilterCache
import com.orange.note.home.viewmodel.StudyViewModel

class StudyCoreFragment : BaseLazyFragment() {

    private val studyVM: StudyViewModel by activityViewModels()
    /**
     * Created lazily on first use, so onLazyLoad and the observers all work with the same adapter
     * instance.
     */
    private val mAdapter by lazy { StudyCoreAdapter() }

    override fun getLayoutId() = R.layout.home_fragment_study_core

    override fun onLazyLoad() {
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        mAdapter.setEmptyView(EmptyView(requireContext()))
        // position is used directly as an index into mAdapter.data.
        mAdapter.setOnItemClickListener { _, _, position ->
            val item = mAdapter.data[position]
            FilterCache.applyFilter(item.userInfo)
        }
    }

    override fun onSetObserver() {
        // Each errorMessage emission reloads the core data. The divide id comes from the emission
        // and the other filters from AppSettings. This observer is tied to the view's lifecycle.
        studyVM.errorMessage.observe(viewLifecycleOwner) {
            // Every id is read fresh from AppSettings on each emission, so values stored there
            // since the last load are picked up.
            val schoolYearId = AppSettings.getString("schoolYearId")
            val classId = AppSettings.getString("class_id")
            val gradeId = AppSettings.getString("grade_id")
            val subjectId = AppSettings.getString("subject_id")
            val divideId = it.data
            studyVM.loadCoreV2(schoolYearId, classId, gradeId, subjectId, divideId)
        }
        // Observed with the view lifecycle as owner, so this observer is removed when the
        // fragment's view is destroyed.
        studyVM.coreV2.observe(viewLifecycleOwner) {
            // The result carries either an error or data; the data is used only when error is
            // null.
            when (it.error) {
                null -> {
                    // setNewData replaces the whole list rather than appending to it.
                    mAdapter.setNewData(it.data.coreLiteracyList)
                }
                else -> {
                    ToastUtils.showMessage(requireContext(), it.error.message)
                }
            }
        }
    }

    private class StudyCoreAdapter : BaseQuickAdapter<StudyCoreModel, BaseViewHolder>(R.layout.home_item_study_core) {

        /**
         * Shared by all rows and all three bars. The first nonzero measured width is kept and
         * reused, and 0 means the width is not known yet.
         */
        private var containerWidth = 0
        /**
         * Bound to the main looper, so each width update runs on the UI thread after the current
         * convert call has returned.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        override fun convert(helper: BaseViewHolder, item: StudyCoreModel?) {
            item ?: return
            // Color.parseColor throws IllegalArgumentException on a string it rejects; that color
            // is skipped and the rest of this row's binding still runs.
            try {
                // A null rate shows as "0%" in the label, and the bar updates also treat it as 0
                // width.
                helper.setText(R.id.tv_title, item.literacyName)
                    .setText(R.id.tv_class_progress, "${item.classWrongRate ?: "0"}%")
                    .setText(R.id.tv_grade_progress, "${item.gradeWrongRate ?: "0"}%")
                    .setText(R.id.tv_student_progress, "${item.studentWrongRate ?: "0"}%")
                val pbClass = helper.getView<View>(R.id.pb_class)
                val llClass = helper.getView<RelativeLayout>(R.id.rl_class)
                if (!TextUtils.isEmpty(item.classColor)) {
                    try { pbClass.setBackgroundColor(Color.parseColor(item.classColor)) } catch (e: IllegalArgumentException) {}
                }
                // Posting defers sizing to a later main-thread message, which gives the container
                // a chance to be laid out so its measuredWidth is not 0.
                mainHandler.post { updateClassProgress(pbClass, llClass, item) }

                val pbGrade = helper.getView<View>(R.id.pb_grade)
                val llGrade = helper.getView<RelativeLayout>(R.id.rl_grade)
                if (!TextUtils.isEmpty(item.gradeColor)) {
                    try { pbGrade.setBackgroundColor(Color.parseColor(item.gradeColor)) } catch (e: IllegalArgumentException) {}
                }
                mainHandler.post { updateGradeProgress(pbGrade, llGrade, item) }

                val pbStudent = helper.getView<View>(R.id.pb_student)
                val llStudent = helper.getView<RelativeLayout>(R.id.rl_student)
                if (!TextUtils.isEmpty(item.studentColor)) {
                    try { pbStudent.setBackgroundColor(Color.parseColor(item.studentColor)) } catch (e: IllegalArgumentException) {}
                }
                mainHandler.post { updateStudentProgress(pbStudent, llStudent, item) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The width is containerWidth * rate / 100, truncated to an Int. For example, with
         * containerWidth 600 and classWrongRate 25f, the bar is 600 * 25 / 100 = 150 px wide. The
         * rate is read as a percentage.
         */
        private fun updateClassProgress(view: View, container: RelativeLayout, item: StudyCoreModel) {
            val params = view.layoutParams
            // If the container still measures 0, containerWidth stays 0 and this bar gets width 0.
            // The next call tries the measurement again.
            if (containerWidth == 0) {
                containerWidth = container.measuredWidth
            }
            params.width = (containerWidth * (item.classWrongRate ?: 0f) / 100).toInt()
            view.layoutParams = params
        }

        /**
         * Uses the same scaling and width caching as updateClassProgress, with gradeWrongRate.
         */
        private fun updateGradeProgress(view: View, container: RelativeLayout, item: StudyCoreModel) {
            val params = view.layoutParams
            if (containerWidth == 0) {
                containerWidth = container.measuredWidth
            }
            params.width = (containerWidth * (item.gradeWrongRate ?: 0f) / 100).toInt()
            view.layoutParams = params
        }

        /**
         * Uses the same scaling and width caching as updateClassProgress, with studentWrongRate.
         */
        private fun updateStudentProgress(view: View, container: RelativeLayout, item: StudyCoreModel) {
            val params = view.layoutParams
            if (containerWidth == 0) {
                containerWidth = container.measuredWidth
            }
            params.width = (containerWidth * (item.studentWrongRate ?: 0f) / 100).toInt()
            view.layoutParams = params
        }

    }
}
