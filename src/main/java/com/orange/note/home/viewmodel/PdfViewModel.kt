/*
 * Obtains PDFs and stores them at a document path from FileUtils, publishing the saved file's
 * absolute path or the error as a Result2. generateQuestionPdf first submits question results to
 * get a paper URL and then downloads it; downloadPdf downloads a given URL directly. Both chains
 * switch to the IO scheduler before downloading and name the file through decodeFileName.
 */
package com.orange.note.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.arch.subscribeToLiveData
import com.orange.note.common.util.FileUtils
import com.orange.note.home.api2.FileDownloadService
import com.orange.note.home.api2.QuestionAnswerUploader
import java.io.File
import java.io.IOException
import java.net.URLDecoder
import okhttp3.ResponseBody
import rx.Observable
import rx.schedulers.Schedulers

class PdfViewModel : BaseViewModel() {

    val questionPdfResult = MutableLiveData<Result2<String>>()
    val pdfPathResult = MutableLiveData<Result2<String>>()

    /**
     * 生成题目PDF并保存到本地
     */
    fun generateQuestionPdf(
        questionIdList: ArrayList<Int?>,
        resultMap: MutableMap<String, String>
    ) {
        // The URL travels with the downloaded body as a Pair, so saveToFile can still derive the
        // file name after the download.
        subscribeToLiveData(questionPdfResult) {
            QuestionAnswerUploader()
                .submitQuestionResults(questionIdList, resultMap)
                .observeOn(Schedulers.io())
                .flatMap { paperUrl ->
                    fetchPaperBody(paperUrl)
                }
                .map { pair ->
                    saveToFile(pair)
                }
        }

    }

    /**
     * 下载PDF文件
     */
    fun downloadPdf(pdfUrl: String) {
        subscribeToLiveData(pdfPathResult){

            Observable.just(pdfUrl)
            .observeOn(Schedulers.io())
            .flatMap { url ->
                fetchPdfBody(url)
            }
            .map { body ->
                saveToFile(pdfUrl, body)
            }

        }
    }

    private fun fetchPaperBody(paperUrl: String): Observable<Pair<String, ResponseBody>> {
        return FileDownloadService()
            .downloadFile(paperUrl)
            .map { body ->
                pairWithBody(paperUrl, body)
            }
    }

    private fun pairWithBody(paperUrl: String, body: ResponseBody): Pair<String,ResponseBody> {
        return Pair(paperUrl, body)
    }

    /**
     * Any existing file at the path is deleted first, so downloading the same name again replaces
     * it; a read or write failure is rethrown as IOException, which makes the chain emit an error.
     */
    private fun saveToFile(pair: Pair<String,ResponseBody>):String {
        val paperUrl = pair.first
        val body = pair.second
        // 获取文件名
        val fileName = FileUtils.getFileNameFromUrl(paperUrl)
        // 构造保存路径
        val docPath = FileUtils.getDocPath(decodeFileName(fileName))
        val file = File(docPath)

        if (file.exists()){
            file.delete()
        }
        try {
            // bytes() reads the whole response into memory before anything is written.
            val bytes = body.bytes() // 读取所有数据
            file.writeBytes(bytes)  // 写入文件
        }catch (e:Exception){
            throw IOException("网络错误，请稍后再试", e)
        }
        return file.absolutePath
    }

    private fun fetchPdfBody(pdfUrl:String):Observable<ResponseBody>{
        return  FileDownloadService().downloadFile(pdfUrl)
    }

    private fun saveToFile(pdfUrl: String,body: ResponseBody):String {
        // 获取文件名
        val fileName = FileUtils.getFileNameFromUrl(pdfUrl)
        // 构造保存路径
        val docPath = FileUtils.getDocPath(decodeFileName(fileName))
        val file = File(docPath)

        if (file.exists()){
            file.delete()
        }
        try {
            val bytes = body.bytes() // 读取所有数据
            file.writeBytes(bytes)  // 写入文件
        }catch (e:Exception){
            throw IOException("网络错误，请稍后再试", e)
        }
        return file.absolutePath
    }

    private fun decodeFileName(fileName: String): String {
        // URLDecoder turns percent escapes and plus signs into characters, and File.name keeps
        // only the last segment; for example, a%2F..%2Fb.pdf decodes to a/../b.pdf and yields
        // b.pdf, so separators in the decoded name add no directories.
        val name = File(URLDecoder.decode(fileName, "UTF-8")).name
        // An empty name, a single dot or a double dot can still come out of that step, and these
        // are rejected because none of them names a file.
        if (name.isEmpty() || name == "." || name == "..") {
            throw IOException("网络错误，请稍后再试")
        }
        return name
    }
}
