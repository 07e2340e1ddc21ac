/*
 * Shows a print preview of a PDF and prints it from the menu. The file comes from the first source
 * given, in this order: a local path, a download of pdfUrl, or a PDF made from questionIdList. The
 * download and the made PDF arrive through view-model results that store the path and refresh the
 * preview. Printing uses the stored path on A4 pages.
 */
package com.orange.note.home.ui.activity

import android.os.Bundle
import android.text.TextUtils
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.orange.note.common.arch.Result2
import com.orange.note.common.base.BasePdfPrintPreviewActivity
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.viewmodel.PdfViewModel

/**
 * The print preview of a paper (/home/preview, the page action "preview"): a PDF on this device
 * (pdfFilePath), one to download (pdfUrl), or one the server makes of the picked questions
 * (questionIdList); its pages are shown one under another, and 打印 hands it to the system's
 * printing.
 */
@Route(path = "/home/preview")
class PreviewActivity : BasePdfPrintPreviewActivity() {

    @Autowired
    @JvmField
    var pdfFilePath: String? = null

    @Autowired
    @JvmField
    var pdfUrl: String? = null

    @Autowired
    @JvmField
    var questionIdList: ArrayList<Int>? = null

    private val viewModel: PdfViewModel by viewModels()

    override val pageSize2: PageSize = PageSize.A4

    override val filePath: String?
        get() = pdfFilePath

    override fun getTitleText(): String = "预览"

    override fun getMenuTitle(): String = "打印"

    override fun getLayoutId2(): Int = R.layout.home_activity_preview

    override fun getRecyclerViewId(): Int = R.id.recycler_view

    override fun getEmptyViewId(): Int = R.id.empty_view

    override fun isLoadMoreEnabled(): Boolean = false

    override fun getPageSize(): Int = 100

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        // One observer serves both the download and the generated PDF, since each delivers a local
        // file path.
        val onFile = Observer<Result2<String>> { result ->
            hideLoading()
            val error = result.error
            if (error != null) {
                ToastUtils.showMessage(this, error.message)
                return@Observer
            }
            // The path is stored before onRefresh, so filePath, the preview and a later print all
            // use the new file.
            pdfFilePath = result.data
            onRefresh()
        }
        viewModel.pdfPathResult.observe(this, onFile)
        viewModel.questionPdfResult.observe(this, onFile)
        // The first source present wins: a path and a URL together show the path without
        // downloading. With no source, onRefresh still runs, with a null file path.
        when {
            !TextUtils.isEmpty(pdfFilePath) -> onRefresh()
            !TextUtils.isEmpty(pdfUrl) -> {
                showLoading()
                viewModel.downloadPdf(pdfUrl!!)
            }
            !questionIdList.isNullOrEmpty() -> {
                showLoading()
                // The ids are copied into the nullable-element list type the view model takes,
                // together with an empty map.
                viewModel.generateQuestionPdf(ArrayList<Int?>(questionIdList!!), mutableMapOf())
            }
            else -> onRefresh()
        }
    }

    override fun onMenuClick() {
        // Printing is refused until some source has produced a path.
        if (TextUtils.isEmpty(pdfFilePath)) {
            ToastUtils.showMessage(this, "文件还未准备好")
            return
        }
        printPdf(pdfFilePath, pageSize2)
    }
}
