/*
 * Hosts four source pages in a ViewPager, each a fragment implementing FilterSourceListener and
 * recorded in pages when the adapter instantiates it. The check-all box always shows the state of
 * the page on screen: tapping it calls that page's checkStatus and reads isAllCheck back. Confirm
 * walks every recorded page, gathers their labels and JSON values, posts them in a sticky
 * WrongFilterCallbackEvent and closes the screen. The grade request started in initViews is
 * observed only for the loading state and errors.
 */
package com.orange.note.home.ui.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.tabs.TabLayout
import com.orange.note.common.AppSettings
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.event.WrongFilterCallbackEvent
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.ui.fragment.WrongHomeworkFragment
import com.orange.note.home.ui.fragment.WrongSourceExamFragment
import com.orange.note.home.ui.fragment.WrongSourcePaperFragment
import com.orange.note.home.ui.fragment.WrongSourceTeachBookFragment
import com.orange.note.home.viewmodel.ExamScoreViewModel
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray

/**
 * 错题来源筛选: one page per source kind (exam "8", paper "7", homework "10", teaching book "11"),
 * each picking its own branch of the source tree the server answers. Confirming hands the checked
 * sources of every page to the wrong-question list under [filterKey].
 */
@Route(path = "/wrong/wrong_filter_source")
class WrongFilterSourceActivity : BaseTitleActivity(), View.OnClickListener {

    /** What each source page offers the host. */
    interface FilterSourceListener {
        /**
         * Called when the check-all box is tapped while this page is on screen; the host then
         * reads isAllCheck to redraw the box.
         */
        fun checkStatus()
        /**
         * Read on confirm from every recorded page in page order, then joined with commas into the
         * event's label.
         */
        fun getAllCheckLabel(): List<String>
        fun getAllCheckValue(): List<org.json.JSONObject>
        fun isAllCheck(): Boolean
    }

    /**
     * A null key is sent as the empty string in the event's map.
     */
    @Autowired(name = "filterKey")
    @JvmField
    var filterKey: String? = null

    private val wrongVM by lazy { ViewModelProvider(this).get(ExamScoreViewModel::class.java) }

    /**
     * Their order must match the positions in getItem, and their count sets the page count and the
     * off-screen limit. pages is sized 4 to match them.
     */
    private val titles = listOf("考试", "试卷", "作业", "教辅")

    /** The pages as the pager made or restored them, by position. */
    private val pages = arrayOfNulls<FilterSourceListener>(4)

    override fun getLayoutId2(): Int = R.layout.home_activity_wrong_filter_source

    override fun getTitleText(): String = "错题来源"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A successful result only clears the loading indicator here.
        wrongVM.gradeResult.observe(this) {
            dismissLoading()
            it.error?.let { e -> ToastUtils.showMessage(this, e.message) }
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        // Every page is kept alive, so a confirm collects the checks of pages not looked at too.
        viewPager.offscreenPageLimit = titles.size - 1
        viewPager.adapter = SourcePagerAdapter(supportFragmentManager)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // If the selected page has not been instantiated yet, the box shows as unchecked.
                updateAllCheckStatus(pages[position]?.isAllCheck() == true)
            }
        })
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(viewPager)
        findViewById<View>(R.id.ll_all_check).setOnClickListener(this)
        findViewById<View>(R.id.tv_confirm).setOnClickListener(this)
        showLoading()
        wrongVM.loadGradeScores(
            AppSettings.getString("schoolYearId"),
            AppSettings.getString("class_id"),
            AppSettings.getString("subject_id"),
            AppSettings.getString("grade_id")
        )
    }

    /**
     * Looks up pages by the pager's current item, so the result is null for a page not yet
     * instantiated.
     */
    private fun currentPage(): FilterSourceListener? =
        pages[findViewById<ViewPager>(R.id.view_pager).currentItem]

    /** A page reports its check-all state; the box shows the page on screen. */
    fun updateAllCheckStatus(allCheck: Boolean) {
        // The argument is only a fallback. With page 1 on screen, a report of true from page 0
        // still draws page 1's own state.
        val shown = currentPage()?.isAllCheck() ?: allCheck
        findViewById<ImageView>(R.id.iv_all_check).setImageResource(
            if (shown) R.drawable.home_icon_cb_square_check else R.drawable.home_icon_cb_square_normal
        )
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Does nothing when the page on screen has not been recorded yet.
            R.id.ll_all_check -> currentPage()?.let {
                it.checkStatus()
                updateAllCheckStatus(it.isAllCheck())
            }

            R.id.tv_confirm -> {
                val labels = mutableListOf<String>()
                val values = JSONArray()
                // Pages that were never instantiated are skipped.
                pages.forEach { page ->
                    page ?: return@forEach
                    labels.addAll(page.getAllCheckLabel())
                    // Values keep their page order in one JSONArray. For example, two values from
                    // the exam page and then one from the paper page give a three-element array,
                    // which is sent as its string.
                    page.getAllCheckValue().forEach { values.put(it) }
                }
                // Nothing checked sends an empty list and no label: the list drops the source
                // filter and its title goes back to 错题来源.
                EventBus.getDefault().postSticky(
                    WrongFilterCallbackEvent(
                        mapOf((filterKey ?: "") to values.toString()),
                        false,
                        "problemOriginSelector",
                        labels.joinToString(",")
                    )
                )
                // Because the event was posted sticky, a sticky subscriber that registers after
                // this screen closes still receives it.
                finish()
            }
        }
    }

    private inner class SourcePagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Position 3, and any later position, gets the teaching-book page.
         */
        override fun getItem(position: Int): Fragment = when (position) {
            0 -> WrongSourceExamFragment()
            1 -> WrongSourcePaperFragment()
            2 -> WrongHomeworkFragment()
            else -> WrongSourceTeachBookFragment()
        }

        /**
         * Recording pages here rather than in getItem also catches fragments the manager restores,
         * which super returns without calling getItem. Each fragment must implement
         * FilterSourceListener, or the cast throws.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position)
            pages[position] = fragment as FilterSourceListener
            return fragment
        }

        override fun getCount(): Int = titles.size

        override fun getPageTitle(position: Int): CharSequence = titles[position]
    }
}
