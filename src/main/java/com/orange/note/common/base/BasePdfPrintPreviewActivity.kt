/*
 * Shows a file's pages as bitmaps in a paged list and can send the file to the system print
 * service. requestData asks the PdfPageRenderer view model for each page range. createAdapter
 * picks an item layout from the subclass's pageSize2, and initViews wraps the list with a header
 * and footer. printPdf keeps the jobs it started so that a new request is refused while an earlier
 * one is still running.
 */
package com.orange.note.common.base

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.print.PrintAttributes
import android.print.PrintJob
import android.print.PrintManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView

import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.common.R
import com.orange.note.common.pdf.PdfPageRenderer
import com.orange.note.common.util.ToastUtils
import rx.Observable

import java.util.ArrayList
import java.util.UUID

/**
 *  - Description  : 查看文件内容, 基于[BaseListFragment2], 类似的需求可在此基础上调整加工
 */
abstract class BasePdfPrintPreviewActivity : BaseListFragment2<Bitmap, BaseViewHolder>() {

    /***ViewModel***/
    protected val pdfViewModel: PdfPageRenderer by viewModels()

    /**
     * Jobs returned by PrintManager.print; printPdf scans them so only one unfinished job runs at
     * a time.
     */
    private val printJobs: MutableList<PrintJob> = ArrayList()

    /***LayoutManager***/
    override fun createLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(this)

    /***创建adapter***/
    override fun createAdapter(): BaseQuickAdapter<Bitmap, BaseViewHolder> {
        // Only A4 and B5 get fixed-size layouts; WRAP and any other value use the wrap layout.
        val layoutId = if (pageSize2 == PageSize.A4) {
            R.layout.common_base_view_pdf_item_a4
        } else if (pageSize2 == PageSize.B5) {
            R.layout.common_base_view_pdf_item_b5
        } else {
            R.layout.common_base_view_pdf_item_wrap
        }
        return object : BaseQuickAdapter<Bitmap, BaseViewHolder>(layoutId) {
            /**
             * Each list item is one page bitmap bound into iv_page.
             */
            override fun convert(helper: BaseViewHolder, item: Bitmap?) {
                helper.getView<ImageView>(R.id.iv_page)
                    .setImageBitmap(item)
            }
        }
    }

    abstract val pageSize2: PageSize

    override fun shouldShowNoMoreFooter(): Boolean {
        return true
    }

    /**
     * Sizes are kept as strings and matched by exact string equality in pageSizeOf.
     */
    enum class PageSize(val width: String?, val height: String?) {
        A4("595.2755994913236", "841.889798050074"),
        B5("515.9055411857776", "728.5039695755361"),
        WRAP("", "");
    }

    /***初始化View***/
    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        // Uses adapter after super.initViews has run; header and footer are inflated without a
        // parent.
        val headerView = LayoutInflater.from(this)
            .inflate(R.layout.common_base_view_pdf_item_header, null)
        adapter.addHeaderView(headerView)

        val footerView = LayoutInflater.from(this)
            .inflate(R.layout.common_base_view_pdf_item_footer, null)
        adapter.addFooterView(footerView)
    }

    abstract val filePath: String?

    fun printPdf(filePath: String? = this.filePath, pageSize: PageSize?) {
        val packageManager = packageManager
        val printManager = ContextCompat.getSystemService(this, PrintManager::class.java)
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_PRINTING) && printManager != null) {
            for (printJob in printJobs) {
                // Any job not yet completed, cancelled or failed blocks the request: the user gets
                // a toast and no new job is made.
                if (!printJob.isCompleted && !printJob.isCancelled && !printJob.isFailed) {
                    ToastUtils.showMessage(this, "打印任务已加入，请耐心等待")
                    return
                }
            }
            // A random UUID gives each job a distinct name.
            val jobName: String = UUID.randomUUID().toString()
            val printAdapter = FilePrintAdapter(filePath)
            try {
                val printJob = printManager.print(
                    jobName,
                    printAdapter,
                    PrintAttributes.Builder().setMediaSize(
                        if (pageSize == PageSize.B5) PrintAttributes.MediaSize.ISO_B5 else PrintAttributes.MediaSize.ISO_A4
                    ).build()
                )
                printJobs.add(printJob)
            } catch (e: Exception) {
                // A failure inside print is reported with the same message as a missing printing
                // feature.
                ToastUtils.showMessage(this, "系统不支持打印")
            }
        } else {
            ToastUtils.showMessage(this, "系统不支持打印")
        }
    }

    override fun requestData(page: Int, pageSize: Int): Observable<List<Bitmap>> {
        val path = filePath
        // A null or empty path yields an empty page list without calling the view model; the !!
        // below relies on this check.
        if (TextUtils.isEmpty(path)) {
            return Observable.just(ArrayList())
        } else {
            return pdfViewModel.loadPages(path!!, page, pageSize)
        }
    }

    fun pageSizeOf(width: String?, height: String?): PageSize {
        // Both values must match one constant's strings exactly, e.g. A4's own width and height
        // give A4; a null or any other pair gives WRAP.
        return if (width == PageSize.A4.width && height == PageSize.A4.height) {
            PageSize.A4
        } else if (width == PageSize.B5.width && height == PageSize.B5.height) {
            PageSize.B5
        } else {
            PageSize.WRAP
        }
    }
}
