/*
 * Loads a class's results for one paper and shows each result tab the server returns as a pager
 * page. initViews links the tab bar to the pager and fetches the data for classId and
 * coursewareId. On success it sets the title and class name, stores the tabs and gives the pager a
 * new adapter. The adapter builds each page by route from its tab. On error it hides loading and
 * shows a toast.
 */
package com.orange.note.home.ui.activity

import android.os.Bundle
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
import com.orange.note.home.api2.AcademicService
import com.orange.note.home.http.model.ExamClassAcademicModel
import rx.android.schedulers.AndroidSchedulers

/**
 * A test paper's class report (/home/paper_detail, from a class's paper list, the home analysis
 * chart and a student's details): the class's results for the paper, one page per tab the server
 * sends (scores: /home/score_report, revisions: /home/revise_report), opened at `position`.
 */
@Route(path = "/home/paper_detail")
class PaperDetailActivity : BaseTitleActivity() {

    @Autowired
    @JvmField
    var classId: Int = 0

    @Autowired
    @JvmField
    var coursewareId: Int = 0

    @Autowired
    @JvmField
    var position: Int = 0

    private var tabs: List<ExamClassAcademicModel.TabVOSBean> = emptyList()

    override fun getTitleText(): String = "试卷详情"

    override fun getLayoutId2(): Int = R.layout.home_activity_paper_detail

    override fun initViews(savedInstanceState: Bundle?) {
        val pager = findViewById<ViewPager>(R.id.view_pager)
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(pager)
        showLoading()
        addSubscription(AcademicService().getExamClassAcademic(classId, coursewareId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ model ->
                hideLoading()
                // A missing classInfoVO leaves the title and tip text unchanged.
                model.classInfoVO?.let { info ->
                    setTitleText(info.coursewareName)
                    mTitleBar.tipTV.text = info.className
                }
                // A null tab list becomes an empty pager, so getCount and getItem never see null.
                tabs = model.tabVOS ?: emptyList()
                pager.adapter = ReportPagerAdapter()
                // A position out of range leaves the pager on its first page; for example,
                // position 3 with two tabs.
                if (position in tabs.indices) {
                    // after the first pages are in, so the pager adds each page once
                    pager.post { pager.currentItem = position }
                }
            }, { e ->
                hideLoading()
                ToastUtils.showMessage(this, e.message)
            }))
    }

    /**
     * Only the visible page is resumed. FragmentPagerAdapter makes each page once through getItem
     * and keeps it in the fragment manager.
     */
    private inner class ReportPagerAdapter : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment {
            val tab = tabs[position]
            // Any tab with a revise list becomes a revision page, even if it also has scores.
            // Every other tab is a score page, given an empty list when the tab has no scores.
            val postcard = if (tab.reviseDetailList != null) {
                ARouter.getInstance().build("/home/revise_report")
                    .withParcelableArrayList("reviseRankVOList", tab.reviseDetailList)
                    .withString("name", tab.title)
            } else {
                ARouter.getInstance().build("/home/score_report")
                    .withParcelableArrayList("scoreRankVOList", tab.scoreDetailList ?: arrayListOf())
            }
            return postcard.withStringArrayList("head", tab.head ?: arrayListOf())
                .withInt("classId", classId)
                .withInt("coursewareId", coursewareId)
                .navigation(this@PaperDetailActivity) as Fragment
        }

        override fun getCount(): Int = tabs.size

        override fun getPageTitle(position: Int): CharSequence? = tabs[position].title
    }
}
