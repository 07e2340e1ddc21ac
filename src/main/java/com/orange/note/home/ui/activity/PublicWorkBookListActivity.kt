/*
 * Shows a workbook's pages as one tab per class in a ViewPager, and lets the user pick a subject
 * from a filter popup opened from the title-bar menu. Loading starts by asking `publicWorkBookVM`
 * for the class list with `workbookId`. Its result fills `classList` and installs a new pager
 * adapter whose pages are fragments built through ARouter. A menu click makes `homeVM` load tags,
 * and its observer builds and shows the popup. A chosen tag updates `subjectId` and notifies the
 * adapter, which rebuilds only the pages made for another subject.
 */
package com.orange.note.home.ui.activity

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.common.base.BaseTitleBarActivity
import com.orange.note.common.arch.Result2 as LiveResult
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.http.model.ClassModel
import com.orange.note.home.http.model.TotalClassModel
import com.orange.note.home.viewmodel.HomeViewModel2 as HomeVM
import com.orange.note.home.viewmodel.HomeWorkbookPresenter as PublicWorkBookVM
import com.orange.note.home.widget.FilterPopupWindow
import com.orange.note.tagview.Tag as TagItem
import kotlinx.android.synthetic.main.home_activity_public_work_book_list.*

@Route(path = "/home/public_work_book")
class PublicWorkBookListActivity : BaseTitleBarActivity(), View.OnClickListener {

    // Filled from the route extra of the same name when ARouter injection runs; if it is null, the
    // class list is never requested and no tabs appear.
    @Autowired(name = "workbookId")
    @JvmField
    var workbookId: Int? = 0

    // Used as the title text; a null value gives an empty title.
    @Autowired(name = "workbookName")
    @JvmField
    var workbookName: String? = "同步作业"

    private val homeVM by viewModels<HomeVM>()
    private val publicWorkBookVM by viewModels<PublicWorkBookVM>()
    private var filterPopupWindow: FilterPopupWindow? = null
    // Stays null until a tag is chosen; each page fragment receives it as its "subjectId"
    // argument, and the popup also receives it.
    private var subjectId: String? = null
    // The adapter reads this field on every call rather than keeping its own copy, so each new
    // result changes what it reports.
    private var classList: List<ClassModel>? = null
    override fun getTitleText(): String {
        return workbookName ?: ""
    }

    override fun getRightText(): String? = ""

    override fun onClick(v: View?) {

    }

    // Works as a toggle: a visible popup is dismissed; otherwise tags are reloaded and the tags
    // observer builds a fresh popup.
    override fun onMenuClick() {
        filterPopupWindow?.run {
            if (isShowing) {
                dismiss()
                return
            }
        }
        showLoading()
        homeVM.loadTags()
    }

    override fun getContentLayoutId(): Int {
        return R.layout.home_activity_public_work_book_list
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // A success replaces the whole adapter, so every page is built again; an error only shows
        // a toast and keeps the old pages.
        publicWorkBookVM.totalClass.observe(this, Observer<LiveResult<TotalClassModel>> {
            hideLoading()
            if (it.error() != null) {
                ToastUtils.showMessage(this@PublicWorkBookListActivity, it.error()?.message)
            } else {
                classList = it.data()?.classList
                vp_paper.adapter =
                    object : FragmentPagerAdapter(supportFragmentManager) {

                        override fun getItem(position: Int): Fragment {
                            // Each page is a fragment from the "/home/public_work_book_list"
                            // route, carrying the class id, the current subject and the workbook
                            // id.
                            return classList?.get(position)?.let { classModel ->
                                workbookId?.let { workId ->
                                    ARouter.getInstance()
                                        .build("/home/public_work_book_list")
                                        .withInt("classId", classModel.classId)
                                        .withString("subjectId", subjectId)
                                        .withInt("workbookId", workId)
                                        .navigation()
                                }
                            } as Fragment
                        }

                        override fun getCount(): Int {
                            return classList!!.size
                        }

                        override fun getPageTitle(position: Int): CharSequence? {
                            return classList?.get(position)?.run {
                                className
                            }
                        }

                        // Pages are tagged by position and subjectId, so a changed filter never
                        // re-attaches a cached page built for the old subjectId.
                        override fun getItemId(position: Int): Long {
                            // Example: position 2 with a subject hash of -1 gives high bits 2 and
                            // low bits 0xffffffff; the mask keeps a negative hash from filling the
                            // high bits with ones.
                            return (position.toLong() shl 32) or
                                ((subjectId?.hashCode() ?: 0).toLong() and 0xffffffffL)
                        }

                        // A page built with a different subjectId returns POSITION_NONE so it is
                        // dropped and rebuilt with the new subjectId. Other pages fall back to the
                        // default, so they are not rebuilt on unrelated refreshes.
                        override fun getItemPosition(`object`: Any): Int {
                            // A null argument matches a null `subjectId`, so pages built before
                            // any filter is chosen are kept until a subject is picked.
                            return if ((`object` as? Fragment)?.arguments?.getString("subjectId") != subjectId) {
                                POSITION_NONE
                            } else {
                                super.getItemPosition(`object`)
                            }
                        }
                    }
                tabs.setupWithViewPager(vp_paper)
            }
        })

        homeVM.tags.observe(this, androidx.lifecycle.Observer<LiveResult<List<TagItem>>> { t ->
            hideLoading()
            if (t == null) {
                return@Observer
            }

            t.error()?.run {
                ToastUtils.showMessage(
                    this@PublicWorkBookListActivity,
                    message
                )
                return@Observer
            }

            filterPopupWindow = FilterPopupWindow(this@PublicWorkBookListActivity, t.data(), subjectId)
            filterPopupWindow?.run {
                setOnDismissListener {
                    shadow?.visibility = View.GONE
                }
            }

            filterPopupWindow?.run {
                listener = object : FilterPopupWindow.OnTagSelectListener {
                    override fun onTagSelected(format: String?, labels: String?) {
                        // Choosing the subject that is already active returns early, so the pages
                        // are not rebuilt.
                        if (format.equals(subjectId)) {
                            return
                        }
                        subjectId = format
                        // This makes the pager call `getItemPosition` for each page, which drops
                        // the pages built for the old subject.
                        vp_paper.adapter?.notifyDataSetChanged()
                    }
                }
            }
            filterPopupWindow?.run {
                showAsDropDown(mTitleBar)
            }
            // The shadow is shown together with the popup and hidden again by the dismiss
            // listener.
            shadow?.visibility = View.VISIBLE
        })
        // Both observers are registered before this request starts.
        workbookId?.let {
            publicWorkBookVM.loadTotalClass(it)
        }
    }
}
