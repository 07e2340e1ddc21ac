/*
 * Lists study-analysis groups from the shared StudyViewModel, each row showing a title and one
 * progress view for each child entry. onLazyLoad sets up the RecyclerView, its empty view and row
 * clicks, which route to a detail screen with the row's value. onSetObserver then replaces the
 * list on each result or toasts its error.
 */
package com.orange.note.home.ui.fragment

import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.common.base.BaseLazyFragment
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.EmptyView
import com.orange.note.home.R
import com.orange.note.home.http.model.StudyAnalysisModel
import com.orange.note.home.manager.FilterCache
import com.orange.note.home.viewmodel.StudyViewModel
import com.orange.note.home.widget.view.StudyProgressView
import kotlinx.android.synthetic.main.home_fragment_study_analysis.*

class StudyAnalysisFragment : BaseLazyFragment() {

    private val studyVM: StudyViewModel by activityViewModels()
    // Created on first use in onLazyLoad, then reused for as long as the fragment instance lives.
    private val mAdapter: StudyAnalysisAdapter by lazy {
        StudyAnalysisAdapter()
    }

    override fun getLayoutId() = R.layout.home_fragment_study_analysis

    override fun onLazyLoad() {
        recycler_view.layoutManager = LinearLayoutManager(requireContext())
        recycler_view.adapter = mAdapter
        mAdapter.emptyView = EmptyView(requireContext())
        mAdapter.setOnItemClickListener { _, _, position ->
            val item = mAdapter.data[position]
            // Opens the detail route, passing the clicked item's value as knowledgeId.
            ARouter.getInstance()
                .build("/study/study_analysis_more")
                .withString(
                    "knowledgeId", item.value
                )
                .navigation()
        }
    }

    override fun onSetObserver() {
        studyVM.analysisList.observe(viewLifecycleOwner) { result ->
            result.error?.apply {
                ToastUtils.showMessage(requireContext(), message)
            } ?: apply {
                // Replaces the whole list; the empty view shows when the data is empty.
                mAdapter.setNewData(result.data)
            }
        }
    }

    internal class StudyAnalysisAdapter :
        BaseQuickAdapter<StudyAnalysisModel, BaseViewHolder>(R.layout.home_item_study_analysis) {
        override fun convert(helper: BaseViewHolder, item: StudyAnalysisModel?) {
            // An exception while binding is printed, and the row keeps whatever was added before
            // the failure, so the list does not crash.
            try {
                item?.apply {
                    helper
                        .setText(R.id.tv_title, label)
                    (helper.getView(R.id.ll_contain) as LinearLayout).apply {
                        // Rows are recycled, so the child views of a previously bound item must be
                        // cleared before these are added.
                        removeAllViews()
                        children?.forEach {
                            addView(StudyProgressView(context).apply {
                                setTitle(it.label)
                                // Missing extra or key gives null progress; otherwise the value's
                                // string form is used.
                                setProgress(it.extra?.get("wrongRateValue")?.toString())
                                // The click parameter is ignored, so it refers to the child from
                                // forEach and applies that child's userInfo.
                                setOnClickListener {_->
                                    FilterCache.applyFilter(it.userInfo)
                                }
                            }, LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            ))
                        }
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
            }

        }
    }
}
