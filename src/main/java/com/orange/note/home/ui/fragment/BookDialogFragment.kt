/*
 * Shows a workbook picker pinned to the top of the window. A horizontal strip lists subjects,
 * headed by a 全部 entry with id -1, and a vertical list shows the picked subject's workbooks.
 * onCreate injects the route arguments y, subjectId and bookId, and onViewCreated loads the
 * subjects and the books for subjectId. Picking a subject stores its id, recolours the strip and
 * reloads the books. Picking a book passes it with the current subjectId to the listener and
 * dismisses. Every request joins one CompositeSubscription, which is cleared when the view is
 * destroyed.
 */
package com.orange.note.home.ui.fragment

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.common.AppSettings
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.EmptyView
import com.orange.note.home.R
import com.orange.note.home.api2.HomeApi
import com.orange.note.home.http.model.HomePageBooksModel
import com.orange.note.home.http.model.SubjectModel
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

/**
 * The workbook switcher of the synchronous-homework page (/home/book_dialog_fragment): a panel
 * dropped below the title bar (at `y`) with the teacher's subjects and the workbooks of the picked
 * subject (starting from `subjectId`, "-1" for all); the current book (`bookId`) is marked. A pick
 * reports the book and its subject to the listener and closes the panel.
 */
@Route(path = "/home/book_dialog_fragment")
class BookDialogFragment : DialogFragment() {

    /**
     * A book pick reaches onBookSelected and then onDismiss, because the pick calls dismiss. A
     * cancel, such as a back press, reaches onCancel and then onDismiss.
     */
    interface OnBookSelectedListener {
        fun onBookSelected(bookId: Int?, bookName: String?, subjectId: String?)
        fun onCancel()
        fun onDismiss()
    }

    /**
     * Offset in pixels from the top of the window, applied in onStart together with top gravity,
     * so the panel can sit below the caller's title bar.
     */
    @Autowired
    @JvmField
    var y: Int = 0

    /**
     * Compared as text with each subject's id.toString(), so "-1" marks the 全部 entry. A null value
     * is sent as "-1" when books are loaded.
     */
    @Autowired
    @JvmField
    var subjectId: String? = null

    /**
     * The book drawn in orange. A pick never changes it, because the panel closes.
     */
    @Autowired
    @JvmField
    var bookId: Int = 0

    private var listener: OnBookSelectedListener? = null
    private val subscriptions = CompositeSubscription()

    /**
     * Reads subjectId at bind time: the matching subject is orange #FF9838 and the rest dark grey.
     * A notifyDataSetChanged after subjectId changes therefore moves the highlight.
     */
    private val subjectAdapter = object : BaseQuickAdapter<SubjectModel, BaseViewHolder>(R.layout.home_item_book_dialog_subject) {
        override fun convert(helper: BaseViewHolder, item: SubjectModel?) {
            item ?: return
            val text = helper.getView<TextView>(R.id.tv_name)
            text.text = item.name
            text.setTextColor(Color.parseColor(if (item.id.toString() == subjectId) "#FF9838" else "#333333"))
        }
    }

    /**
     * Highlights the book whose bookId equals the injected bookId, and shows each book's subject
     * name under its title.
     */
    private val bookAdapter = object : BaseQuickAdapter<HomePageBooksModel.WorkBookBean, BaseViewHolder>(R.layout.home_item_book_dialog_book) {
        override fun convert(helper: BaseViewHolder, item: HomePageBooksModel.WorkBookBean?) {
            item ?: return
            val text = helper.getView<TextView>(R.id.tv_name)
            text.text = item.bookName
            text.setTextColor(Color.parseColor(if (item.bookId == bookId) "#FF9838" else "#333333"))
            helper.setText(R.id.tv_subject, item.subjectName)
        }
    }

    fun setOnBookSelectedListener(listener: OnBookSelectedListener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onViewCreated reads subjectId and before onStart reads y; until then
        // they hold null and 0.
        ARouter.getInstance().inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.home_dialog_book, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val subjects = view.findViewById<RecyclerView>(R.id.rv_subject)
        subjects.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        subjects.adapter = subjectAdapter
        // Order matters here: subjectId is set first, then the strip rebinds with the new
        // highlight, then loadBooks sends the new id.
        subjectAdapter.setOnItemClickListener { _, _, position ->
            val subject = subjectAdapter.getItem(position) ?: return@setOnItemClickListener
            subjectId = subject.id.toString()
            subjectAdapter.notifyDataSetChanged()
            loadBooks()
        }
        val books = view.findViewById<RecyclerView>(R.id.rv_book)
        books.layoutManager = LinearLayoutManager(requireContext())
        books.adapter = bookAdapter
        // Shown when the loaded book list is empty or null.
        bookAdapter.emptyView = EmptyView(requireContext())
        bookAdapter.setOnItemClickListener { _, _, position ->
            val book = bookAdapter.getItem(position) ?: return@setOnItemClickListener
            // Sends the subject currently picked in the strip. This may be "-1" for 全部, or the
            // injected value, possibly null, if no subject was tapped.
            listener?.onBookSelected(book.bookId, book.bookName, subjectId)
            dismiss()
        }
        val schoolYearId = AppSettings.getString("schoolYearId")
        // The server's subjects follow the 全部 entry. Example: a reply with one subject of id 2
        // gives [全部(-1), that subject]; a null model or list gives only 全部.
        add(HomeApi().getTotalSubjectSummary(schoolYearId).observeOn(AndroidSchedulers.mainThread()).subscribe({ model ->
            val all = SubjectModel()
            all.id = -1
            all.name = "全部"
            subjectAdapter.setNewData(listOf(all) + (model?.subjectList ?: emptyList()))
        }, { e -> ToastUtils.showMessage(requireContext(), e.message) }))
        // Books load alongside the subjects without waiting for them, using the injected
        // subjectId.
        loadBooks()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start; window is null until the dialog exists. Top gravity plus params.y
        // places the panel, and MATCH_PARENT makes it span the width.
        dialog?.window?.let {
            it.setGravity(Gravity.TOP)
            val params = it.attributes
            params.y = y
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            it.attributes = params
        }
    }

    private fun loadBooks() {
        // Always asks for page 1 of size 100, so at most 100 books show. Results arrive on the
        // main thread, and each call replaces the whole book list.
        add(HomeApi().getHomePageBooks(1, 100, subjectId ?: "-1", AppSettings.getString("schoolYearId"))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ model -> bookAdapter.setNewData(model?.dataList) },
                { e -> ToastUtils.showMessage(requireContext(), e.message) }))
    }

    /**
     * Keeps each request so that onDestroyView can unsubscribe all of them at once.
     */
    private fun add(subscription: Subscription) {
        subscriptions.add(subscription)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onCancel()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismiss()
    }

    override fun onDestroyView() {
        // Unsubscribes pending requests, so no late reply touches the adapters or requireContext
        // once the view is gone. clear leaves the composite usable for a later view.
        subscriptions.clear()
        super.onDestroyView()
    }
}
