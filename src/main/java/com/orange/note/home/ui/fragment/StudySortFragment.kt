/*
 * Lists students ranked by a score taken from sortList in the shared StudyViewModel, with a header
 * card that explains the score. onLazyLoad turns the card into the adapter header, wires its help
 * dialog, and adds a divider, the layout manager and the adapter. onSetObserver then fills the
 * adapter or shows an error toast. Rows with ranks 1 to 3 show a medal icon and all other rows
 * show a text label. Tapping a row opens a student detail route for that studentId.
 */
package com.orange.note.home.ui.fragment

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.common.base.BaseLazyFragment
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.CommonConfirmDialog
import com.orange.note.common.widget.EmptyView
import com.orange.note.home.R
import com.orange.note.home.http.model.StudySortModel
import com.orange.note.home.viewmodel.StudyViewModel
import com.orange.note.home.widget.ListDividerDecoration2

class StudySortFragment : BaseLazyFragment() {

    private val studyVM: StudyViewModel by activityViewModels()
    private val mAdapter by lazy { StudySortAdapter() }

    override fun getLayoutId() = R.layout.home_fragment_study_sort

    override fun onLazyLoad() {
        // 将卡片从布局中移出，作为列表的 HeaderView
        val hdContainer = requireView().findViewById<CardView>(R.id.cv_header)
        (hdContainer.parent as ViewGroup).removeView(hdContainer)
        // The card is made visible here, whatever visibility the layout declared for it.
        hdContainer.visibility = View.VISIBLE
        hdContainer.findViewById<View>(R.id.iv_question).setOnClickListener {
            // The dialog's title and message define the effort score. Each exam ranks the
            // students: first place earns 100, second place 99, and so on. The overall score is
            // the average over the exams the student sat, and missed exams are skipped.
            CommonConfirmDialog(
                requireContext(),
                "努力值的定义",
                "根据学生每次考试的排名计算单次努力值，排名第一的学生获得100努力值，第二名获得99努力值，以此类推。 " +
                        "取所有考试（缺考的考试不计入计算）的单次努力值的平均值作为综合排名的努力值。",
                "知道了"
            ).show()
        }
        mAdapter.setHeaderView(hdContainer)
        mAdapter.setEmptyView(EmptyView(requireContext()))
        requireView().findViewById<RecyclerView>(R.id.recycler_view)
            .addItemDecoration(
                ListDividerDecoration2(
                    requireContext(),
                    color = Color.parseColor("#F2F7FD")
                )
            )
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        mAdapter.setOnItemClickListener { _, _, position ->
            val item = mAdapter.data[position]
            // studentId is passed to the route as a string extra.
            ARouter.getInstance().build("/study/study_student_detail")
                .withString("studentId", item.studentId.toString())
                .navigation()
        }
    }

    override fun onSetObserver() {
        // The owner is the activity, not viewLifecycleOwner. This observer is therefore removed
        // only when the activity is destroyed, and it keeps getting updates while the activity is
        // started even if this fragment's view does not exist.
        studyVM.sortList.observe(requireActivity()) {
            when (it.error) {
                null -> {
                    // it.data may be null here, in which case null is passed to setNewData.
                    mAdapter.setNewData(it.data?.detailList)
                }
                else -> {
                    ToastUtils.showMessage(requireContext(), it.error.message)
                }
            }
        }
    }

    private class StudySortAdapter : BaseQuickAdapter<StudySortModel.Detail, BaseViewHolder>(R.layout.home_item_study_sort) {

        override fun convert(helper: BaseViewHolder, item: StudySortModel.Detail?) {
            item ?: return
            try {
                helper.setText(R.id.tv_name, item.studentName)
                    .setText(R.id.tv_score, item.hardLabel)
                val icSort = helper.getView<ImageView>(R.id.iv_sort)
                val tvSort = helper.getView<TextView>(R.id.tv_sort)
                // Rows are recycled, so each branch sets the visibility of both views to undo
                // whatever the previous binding left.
                if (item.sort in 1..3) {
                    icSort.visibility = View.VISIBLE
                    tvSort.visibility = View.GONE
                    icSort.setImageResource(
                        when (item.sort) {
                            1 -> R.drawable.home_icon_study_sort_gold
                            2 -> R.drawable.home_icon_study_sort_silver
                            3 -> R.drawable.home_icon_study_sort_copper
                            else -> 0
                        }
                    )
                } else {
                    icSort.visibility = View.GONE
                    tvSort.visibility = View.VISIBLE
                    tvSort.text = item.sortLabel
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
