/*
 * Shows a tabbed pager with one page per class, loaded from HomeViewModel2 for the stored school
 * year; each load replaces the class list and installs a fresh PaperPagerAdapter. The title-bar
 * menu loads tags and opens a FilterPopupWindow, and choosing a subject stores its id and
 * refreshes the adapter so every page is rebuilt for that subject. The export button switches to
 * an export mode that hides the tabs and controls, locks paging, titles the bar with the current
 * class and emits loading through ExportPaperViewModel. Back or revertExportMode undoes that mode.
 * RxBus intents announcing a school year or unit change reload the classes.
 */
package com.orange.note.home.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.orange.note.common.AppSettings
import com.orange.note.common.RxBus
import com.orange.note.common.base.BaseListFragment
import com.orange.note.common.base.BaseTitleBarFragment
import com.orange.note.common.util.CollectionUtils
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.http.model.ClassModel
import com.orange.note.home.viewmodel.ExportPaperViewModel
import com.orange.note.home.viewmodel.HomeViewModel2
import com.orange.note.home.widget.FilterPopupWindow
import kotlinx.android.synthetic.main.home_activity_paper_list.*
import rx.Subscriber

/**
 * 全部-检测作业列表
 */
@Route(path = "/home/paper_list")
class TestPaperListFragment : BaseTitleBarFragment(), View.OnClickListener {

    private val homeVM by lazy { ViewModelProvider(this).get(HomeViewModel2::class.java) }
    private val testPaperListVM by lazy { ViewModelProvider(this).get(ExportPaperViewModel::class.java) }

    /**
     * PaperPagerAdapter reads this list for its page count, page titles and class ids, so it must
     * be assigned before an adapter is installed.
     */
    internal var list: List<ClassModel>? = null

    private var filterPopupWindow : FilterPopupWindow ?= null

    private var isExportMode = false
    /**
     * Holds the title shown before export mode so revertExportMode can put it back.
     */
    private var lastTitleBarName : String ?= null

    override fun getLayout(): Int {
        return R.layout.home_activity_paper_list
    }

    override fun initContentView(view: View?) {
        // The shadow is shown behind the open filter popup; tapping it closes the popup, and the
        // popup's dismiss listener then hides the shadow.
        shadow.setOnClickListener {
            val pop = filterPopupWindow
            if (pop != null && pop.isShowing) {
                pop.dismiss()
            }
        }
        btn_export.setOnClickListener(this)
    }

    override fun initData() {
        // The school year id is read from settings on every call, so a reload triggered by a
        // change event uses the new value.
        homeVM.loadTotalClasses(AppSettings.getString("schoolYearId"))
    }

    override fun onBack() {
        if (isExportMode) {
            revertExportMode()
        } else {
            super.onBack()
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_export) {
            if (list == null) {
                ToastUtils.showMessage(requireContext(), "暂无数据")
                return
            }
            val currentFragment = try {
                // The page fragment is looked up from the pager adapter by the pager index. If the
                // lookup fails, it gives null and the click is ignored.
                vp_paper.adapter?.let { adapter ->
                    adapter.startUpdate(vp_paper)
                    // For a page the adapter already holds, instantiateItem returns that instance
                    // rather than building a new one; the startUpdate and finishUpdate calls
                    // bracket it as the adapter's update protocol expects.
                    val page = adapter.instantiateItem(vp_paper, vp_paper.currentItem)
                    adapter.finishUpdate(vp_paper)
                    page
                }
            } catch (e: Exception) {
                null
            }
            if (currentFragment == null) {
                return
            }
            // Only list-based pages are checked for empty data; any other page type goes straight
            // into export mode.
            if (currentFragment is BaseListFragment<*, *>) {
                if (CollectionUtils.isCollectionEmpty(currentFragment.mAdapter.data)) {
                    ToastUtils.showMessage(requireContext(), "暂无数据")
                    return
                }
            }
            filterPopupWindow?.dismiss()
            btn_export.visibility = View.GONE
            rightLayout.visibility = View.GONE
            tabs.visibility = View.GONE
            // Paging is locked so the pager stays on the class whose name becomes the title.
            vp_paper.setScrollable(false)
            mTitleBar.backView.visibility = View.VISIBLE
            mTitleBar.backIcon.setImageResource(R.drawable.common_cg_close)

            // Saved before setBarTitle overwrites it.
            lastTitleBarName = mTitleBar.titleTV.text.toString()
            setBarTitle(list!![vp_paper.currentItem].className)
            testPaperListVM.emitLoading(true)
            isExportMode = true
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On error the previous list and pager stay as they were; on success both are replaced and
        // the tabs are bound to the new adapter.
        homeVM.totalClassData.observe(this, Observer { result ->
            dismissProgress()
            val error = result.error
            if (error != null) {
                ToastUtils.showMessage(requireContext(), error.message)
                return@Observer
            }
            val data = result.data
            // 记录刷新次数
            var count = 0
            list = data?.classList
            vp_paper.adapter = PaperPagerAdapter(this, count, childFragmentManager)
            tabs.setupWithViewPager(vp_paper)
        })
        homeVM.tags.observe(this, Observer { result ->
            dismissProgress()
            if (result == null) {
                return@Observer
            }
            val error = result.error
            if (error != null) {
                ToastUtils.showMessage(requireContext(), error.message)
                return@Observer
            }
            val data = result.data
            // Each tags load builds a new popup that replaces the previous one.
            filterPopupWindow = FilterPopupWindow(requireContext(), data, AppSettings.getStringOrDefault("subject_id_2", "-1"))
            filterPopupWindow?.setOnDismissListener {
                shadow?.visibility = View.GONE
            }
            filterPopupWindow?.listener = (object : FilterPopupWindow.OnTagSelectListener {
                override fun onTagSelected(id: String?, name: String?) {
                    // Choosing the subject already stored does nothing; any other id is saved, and
                    // since getItem reads it, notifyDataSetChanged rebuilds every page for that
                    // subject.
                    if (id.equals(AppSettings.getStringOrDefault("subject_id_2", "-1"))) {
                        return
                    }
                    AppSettings.putString("subject_id_2", id)
                    vp_paper.adapter?.notifyDataSetChanged()
                    // An empty name gives the default title.
                    setBarTitle(if (TextUtils.isEmpty(name)) "全部-检测作业" else "$name-检测作业")
                }
            })
            filterPopupWindow?.showAsDropDown(mTitleBar)
            shadow?.visibility = View.VISIBLE
        })
        registerEvent()
    }

    private fun registerEvent(){
        addSubscription(
            RxBus.getInstance().observeEvent(Intent::class.java).subscribe(object : Subscriber<Intent>() {
                // Only these two actions reload the classes; other intents are ignored, and
                // completion or errors are not handled.
                override fun onNext(intent: Intent?) {
                    if (intent?.action == "CHANGE_SCHOOL_YEAR_ID"
                        || intent?.action == "CHANGE_UNIT") {
                        this@TestPaperListFragment.initData()
                    }
                }

                override fun onCompleted() {}
                override fun onError(e: Throwable?) {}
            })
        )
    }

    override fun getRightTitle(): String {
        return "切换科目"
    }

    override fun getBarTitle(): String {
        return "全部-检测作业"
    }

    override fun onMenuClick() {
        // A tap while the popup is open only closes it; otherwise progress is shown and tags are
        // loaded, and the tags observer dismisses progress and opens the popup.
        val pop = filterPopupWindow
        if (pop != null && pop.isShowing) {
            pop.dismiss()
            return
        }
        showProgress()
        homeVM.loadTags()
    }

    override fun isCanBack(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding the fragment closes the popup, and its dismiss listener hides the shadow.
        if (hidden) filterPopupWindow?.dismiss()
    }

    /**
     * Restores the controls, paging and title changed by onClick, using an empty title if none was
     * saved, and emits loading false.
     */
    fun revertExportMode() {
        btn_export.visibility = View.VISIBLE
        rightLayout.visibility = View.VISIBLE
        tabs.visibility = View.VISIBLE
        vp_paper.setScrollable(true)
        mTitleBar.backView.visibility = View.GONE

        setBarTitle(lastTitleBarName ?: "")
        testPaperListVM.emitLoading(false)
        isExportMode = false
    }
}
