/*
 * Shows the classes of one workbook as tabs in a swipeable pager, one page per class. On start it
 * asks the view model for a saved workbook's detail or, failing that, the subject's home books.
 * Whichever observer settles on a workbook sets workbookId and calls loadTotalClass, whose
 * observer fills list and installs a fresh pager adapter. The book dialog and RxBus events restart
 * this chain. An export mode hides the tabs and locks paging until back is pressed.
 */
package com.orange.note.home.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.fragment.app.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.common.AppSettings
import com.orange.note.common.RxBus
import com.orange.note.common.base.BaseTitleBarFragment
import com.orange.note.common.util.CollectionUtils
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.http.model.ClassModel
import com.orange.note.home.viewmodel.HomeWorkbookPresenter
import kotlinx.android.synthetic.main.home_activity_public_work_book_list.*
import rx.Subscriber

@Route(path = "/home/public_work_book")
class PublicWorkBookFragment : BaseTitleBarFragment(), View.OnClickListener {

    private var bookDialog: BookDialogFragment? = null

    private val publicWorkBookVM by viewModels<HomeWorkbookPresenter>()

    /**
     * The pager adapter reads this list through its fragment reference on every call, so it must
     * be in place before an adapter is attached.
     */
    var list: List<ClassModel>? = null

    /**
     * The pager dereferences this with !! when it builds pages, so every path sets it before
     * calling loadTotalClass.
     */
    internal var workbookId: Int? = null

    /**
     * Saved on entering export mode so that revertExportMode can put the workbook title back after
     * it was replaced by a class name.
     */
    private var lastTitleBarName: String? = null

    override fun getBarTitle(): String? {
        return null
    }

    override fun getLayout(): Int {
        return R.layout.home_activity_public_work_book_list
    }

    override fun initContentView(contentView: View?) {
        tabs.setupWithViewPager(vp_paper)
        btn_export.setOnClickListener(this)
        shadow.setOnClickListener(this)
    }

    override fun initData() {
        // A null result means no workbook was saved, so the screen falls back to the subject's
        // home books, with the subject defaulting to "-1".
        val bookId = AppSettings.getInt("last_correct_workbook_id")
        if (bookId == null) {
            publicWorkBookVM.loadHomeBooks(
                AppSettings.getStringOrDefault("subject_id_3", "-1"),
                AppSettings.getString("schoolYearId")
            )
        } else {
            publicWorkBookVM.loadBookDetail(bookId)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_export -> {
                // This guard also makes list!! below non-null and keeps currentItem within range.
                if (list.isNullOrEmpty() || empty_view.visibility == View.VISIBLE) {
                    ToastUtils.showMessage(requireContext(), "暂无数据")
                    return
                }
                btn_export.visibility = View.GONE
                rightLayout.visibility = View.GONE
                tabs.visibility = View.GONE
                // Paging is locked so the title, taken from the current tab, stays matched to the
                // page being exported.
                vp_paper.setScrollable(false)
                mTitleBar.backView.visibility = View.VISIBLE
                mTitleBar.backIcon.setImageResource(R.drawable.common_cg_close)
                lastTitleBarName = mTitleBar.titleTV.text.toString()
                setBarTitle(list!![vp_paper.currentItem].className)
                publicWorkBookVM.checkFlag(true)
                isExportMode = true
            }

            R.id.shadow -> {
                bookDialog?.dismiss()
            }
        }
    }

    /**
     * 避免复用
     *
     */
    private class PublicWorkBookPagerAdapter(
        private val fragment: PublicWorkBookFragment, manager: FragmentManager
    ) : FragmentStatePagerAdapter(manager) {
        /**
         * Returning POSITION_NONE makes ViewPager destroy and recreate every page on a data
         * change, so no page keeps an old class or workbook.
         */
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }

        override fun getItem(i: Int): Fragment {
            val classModel = fragment.list?.get(i)
            // Each page is a routed fragment keyed by classId, the stored subject and workbookId;
            // a null workbookId here throws.
            return ARouter.getInstance().build("/home/public_work_book_list")
                .withInt("classId", classModel!!.classId)
                .withString("subjectId", AppSettings.getStringOrDefault("subject_id_3", "-1"))
                .withInt("workbookId", fragment.workbookId!!)
                .navigation() as Fragment
        }

        override fun getCount(): Int {
            return fragment.list?.size ?: 0
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return fragment.list?.get(position)?.className
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observers are tied to the fragment's own lifecycle. Each one clears the progress
        // dialog first and shows the error message on failure.
        publicWorkBookVM.totalClass.observe(this) {
            dismissProgress()
            if (it.error != null) {
                ToastUtils.showMessage(requireContext(), it.error?.message)
            } else {
                list = it.data?.classList
                // A new adapter is attached instead of notifying the old one, which forces every
                // page to be rebuilt for the new list.
                vp_paper.adapter = PublicWorkBookPagerAdapter(this, childFragmentManager)
            }
        }
        publicWorkBookVM.bookDetail.observe(this) {
            dismissProgress()
            if (it.error != null) {
                ToastUtils.showMessage(requireContext(), it.error?.message)
            } else if (it.data != null && "${it.data!!.schoolYearId}" == AppSettings.getString("schoolYearId")
            ) {
                root.visibility = View.VISIBLE
                empty_view.visibility = View.GONE
                workbookId = it.data!!.bookId
                setBarTitle(it.data!!.bookName)
                publicWorkBookVM.loadTotalClass(it.data!!.bookId)
            } else {
                publicWorkBookVM.loadHomeBooks(
                    AppSettings.getStringOrDefault("subject_id_3", "-1"),
                    AppSettings.getString("schoolYearId")
                )
            }
        }
        publicWorkBookVM.homePageBooks.observe(this) {
            dismissProgress()
            if (it.error != null) {
                ToastUtils.showMessage(requireContext(), it.error?.message)
            } else if (workbookId != null) {
                root.visibility = View.VISIBLE
                empty_view.visibility = View.GONE
                publicWorkBookVM.loadTotalClass(workbookId!!)
            } else if (!CollectionUtils.isCollectionEmpty(it.data!!.dataList)) {
                root.visibility = View.VISIBLE
                empty_view.visibility = View.GONE
                // With no chosen workbook, the first home book becomes the current one.
                val bookBean =
                    it.data!!.dataList[0]
                workbookId = bookBean.bookId
                setBarTitle(bookBean.bookName)
                publicWorkBookVM.loadTotalClass(bookBean.bookId)
            } else {
                // An empty book list hides the content and shows the empty view, which the export
                // button also treats as having no data.
                root.visibility = View.GONE
                empty_view.visibility = View.VISIBLE
            }
        }
        registerEvent()
    }

    private fun registerEvent() {
        addSubscription(
            RxBus.getInstance().observeEvent(Intent::class.java)
                .subscribe(object : Subscriber<Intent?>() {
                    override fun onNext(intent: Intent?) {
                        if (intent?.action == "CHANGE_SCHOOL_YEAR_ID" || intent?.action == "CHANGE_UNIT") {
                            // The workbook is cleared so that the reload picks a book again. It
                            // goes through the saved-id path if one exists, or through the first
                            // home book.
                            workbookId = null
                            initData()
                        }
                    }

                    override fun onCompleted() {}

                    override fun onError(e: Throwable?) {}
                })
        )
    }

    override fun onMenuClick() {
        // The dialog is placed at the title bar's bottom edge, and 0 is passed as bookId when no
        // workbook is set yet.
        bookDialog = ARouter.getInstance().build("/home/book_dialog_fragment")
            .withInt("y", mTitleBar.bottom)
            .withString(
                "subjectId",
                AppSettings.getStringOrDefault("subject_id_3", "-1")
            )
            .withInt("bookId", workbookId ?: 0)
            .navigation() as BookDialogFragment
        bookDialog!!.setOnBookSelectedListener(object :
            BookDialogFragment.OnBookSelectedListener {
            override fun onBookSelected(bookId: Int?, bookName: String?, subjectId: String?) {
                setBarTitle(bookName)
                // workbookId is set before loadHomeBooks, so the homePageBooks observer takes its
                // non-null branch and loads this book's classes.
                workbookId = bookId
                AppSettings.putString("subject_id_3", subjectId)
                publicWorkBookVM.loadHomeBooks(
                    subjectId,
                    AppSettings.getString("schoolYearId")
                )
            }

            override fun onCancel() {
                shadow.visibility = View.GONE
            }

            override fun onDismiss() {
                shadow.visibility = View.GONE
            }

        })

        bookDialog!!.show(childFragmentManager, "bookDialog")
        // The shadow sits behind the dialog. Tapping it dismisses the dialog, and the dialog's
        // cancel and dismiss callbacks hide it again.
        shadow.visibility = View.VISIBLE
    }

    private var isExportMode = false

    override fun isCanBack(): Boolean {
        return false
    }

    /**
     * This undoes each change made by the export button and turns the view model's check flag off.
     */
    fun revertExportMode() {
        btn_export.visibility = View.VISIBLE
        rightLayout.visibility = View.VISIBLE
        tabs.visibility = View.VISIBLE
        vp_paper.setScrollable(true)
        mTitleBar.backView.visibility = View.GONE
        setBarTitle(lastTitleBarName ?: "")
        publicWorkBookVM.checkFlag(false)
        isExportMode = false
    }

    override fun onBack() {
        // In export mode, back only leaves export mode. Otherwise the base class handles it.
        if (isExportMode) {
            revertExportMode()
        } else {
            super.onBack()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getRightTitle(): String {
        return "切换"
    }

}
