/*
 * Renders one page-sized slice of a PDF into bitmaps on an IO thread and delivers the list on the
 * main thread. The PdfRenderer is opened on the first load and kept across calls, and the file is
 * read only while no renderer is open. close releases the open page and then the renderer, and
 * onCleared calls it. Both loadPages' work and close hold this object's lock, so a render and a
 * close never run at the same time.
 */
package com.orange.note.common.pdf

import android.graphics.Bitmap
import android.graphics.Bitmap.Config.ARGB_8888
import android.graphics.pdf.PdfRenderer
import android.graphics.pdf.PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY
import android.os.ParcelFileDescriptor
import android.os.ParcelFileDescriptor.MODE_READ_ONLY
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.util.SchedulerTransformers
import rx.Observable
import java.io.File

class PdfPageRenderer : BaseViewModel() {
    private var renderer: PdfRenderer? = null
    private var currentPage: PdfRenderer.Page? = null

    @Synchronized
    fun close() {
        try {
            currentPage?.close()
            renderer?.close()
            renderer = null
            currentPage = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun loadPages(pdfFilePath: String, pageNumber: Int, pageSize: Int): Observable<List<Bitmap>> {
        return Observable
                .just(File(pdfFilePath))
                .map { file -> synchronized(this@PdfPageRenderer) {
                    val list = mutableListOf<Bitmap>()
                    // the renderer is opened once and reused for later pages
                    if (renderer == null) {
                        val fd = ParcelFileDescriptor.open(file, MODE_READ_ONLY)
                        renderer = PdfRenderer(fd)
                    }
                    // pageNumber counts from 1: pageNumber 2 with pageSize 10 gives indices 10
                    // until 20.
                    val start = (pageNumber - 1) * pageSize
                    val end = pageNumber * pageSize
                    for (pageIndex in start until end) {
                        // Indices past the page count are skipped, so the last slice may be short,
                        // and a slice past the end yields an empty list.
                        if (renderer == null || pageIndex >= renderer!!.pageCount) {
                            continue
                        }
                        // PdfRenderer allows only one open page at a time, so the previous page is
                        // closed before the next one is opened.
                        currentPage?.close()
                        currentPage = renderer?.openPage(pageIndex)
                        val bitmap = Bitmap.createBitmap(currentPage!!.width, currentPage!!.height, ARGB_8888)
                        currentPage?.render(bitmap, null, null, RENDER_MODE_FOR_DISPLAY)
                        list.add(bitmap)
                    }
                    return@map list
                } }
                .compose(SchedulerTransformers.ioToMainTransformer())
    }

    override fun onCleared() {
        super.onCleared()
        close()
    }

}
