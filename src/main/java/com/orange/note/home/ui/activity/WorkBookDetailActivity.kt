/*
 * Loads the chapter's class report through WorkbookViewModel and turns each tab of the answer into
 * a page. The observer sets the title and subtitle from classInfoVO, stores the tabs and installs
 * a new ReportPagerAdapter. That adapter builds each page as a fragment by routing with the tab's
 * rows and this screen's ids, and takes the tab titles from the same list.
 */
package com.orange.note.home.ui.activity

import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.http.model.ExamClassAcademicModel
import com.orange.note.home.viewmodel.WorkbookViewModel

/**
 * A workbook chapter's class report (/home/work_book_detail, from the workbook chapter list, the
 * home analysis chart and a student's workbook correction): one page per tab the server sends
 * (scores: /home/work_book_score_report, revisions: /home/revise_report), opened at `position`.
 */
@Route(path = "/home/work_book_detail")
class WorkBookDetailActivity : BaseTitleActivity() {

    @Autowired
    @JvmField
    var classId: Int = 0

    @Autowired
    @JvmField
    var coursewareId: String? = null

    @Autowired
    @JvmField
    var chapterId: String? = null

    /**
     * The index of the page to open first; values outside the tabs received are ignored.
     */
    @Autowired
    @JvmField
    var position: Int = 0

    private val workbookViewModel by viewModels<WorkbookViewModel>()

    /**
     * Replaced before each new adapter is set, because the adapter reads its count, titles and
     * pages from it.
     */
    private var tabs: List<ExamClassAcademicModel.TabVOSBean> = emptyList()

    override fun getTitleText(): String = "作业详情"

    override fun getLayoutId2(): Int = R.layout.home_activity_paper_detail

    override fun initViews(savedInstanceState: Bundle?) {
        val pager = findViewById<ViewPager>(R.id.view_pager)
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(pager)
        workbookViewModel.examAcademic.observe(this) { result ->
            hideLoading()
            val model = result.data
            // Missing data also counts as a failure. In that case the toast gets the error's
            // message, which is null when only the data is missing.
            if (result.error != null || model == null) {
                ToastUtils.showMessage(this, result.error?.message)
                return@observe
            }
            model.classInfoVO?.let { info ->
                setTitleText(info.coursewareName)
                mTitleBar.tipTV.text = info.className
            }
            tabs = model.tabVOS ?: emptyList()
            pager.adapter = ReportPagerAdapter()
            // For example, position 2 with three tabs opens the third page, while position 3 stays
            // on the first.
            if (position in tabs.indices) {
                // after the first pages are in, so the pager adds each page once
                pager.post { pager.currentItem = position }
            }
        }
        showLoading()
        workbookViewModel.loadExamAcademic(classId, coursewareId, chapterId)
    }

    /**
     * Only the page on screen is resumed; neighbouring pages the pager keeps are created but held
     * below the resumed state.
     */
    private inner class ReportPagerAdapter : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment {
            val tab = tabs[position]
            // A tab that carries revise rows opens the revision page. Every other tab opens the
            // score page, with an empty list when it has no score rows.
            val postcard = if (tab.reviseDetailList != null) {
                ARouter.getInstance().build("/home/revise_report")
                    .withParcelableArrayList("reviseRankVOList", tab.reviseDetailList)
            } else {
                // the score page reads the chapter and courseware as ints
                ARouter.getInstance().build("/home/work_book_score_report")
                    .withParcelableArrayList("scoreRankVOList", tab.scoreDetailList ?: arrayListOf())
                    .withInt("chapterId", chapterId?.toIntOrNull() ?: 0)
            }
            // coursewareId is passed as an int the same way as chapterId: "12" becomes 12, and
            // null or a non-number becomes 0. Both routes must resolve to fragments, since the
            // result is cast to Fragment.
            return postcard.withStringArrayList("head", tab.head ?: arrayListOf())
                .withString("name", tab.title)
                .withInt("classId", classId)
                .withInt("coursewareId", coursewareId?.toIntOrNull() ?: 0)
                .navigation(this@WorkBookDetailActivity) as Fragment
        }

        override fun getCount(): Int = tabs.size

        override fun getPageTitle(position: Int): CharSequence? = tabs[position].title
    }
}
