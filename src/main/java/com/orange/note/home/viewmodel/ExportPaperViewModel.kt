/*
 * Requests a paper export, downloads the file the response points to, saves it locally and posts
 * the saved path to exportResult. exportPaper chains ExportPaperService into downloadPaper through
 * flatMap, and saveDownloadedFile derives the local file name from the url. loadingState carries a
 * separate loading flag set by emitLoading. Both LiveData fields are written with postValue, so
 * they can be set from Rx worker threads.
 */
package com.orange.note.home.viewmodel

import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.arch.StickinessFixLiveData
import com.orange.note.common.util.FileUtils
import com.orange.note.home.http.model.ExportPaperModel
import com.orange.note.home.api2.ExportPaperService
import com.orange.note.home.api2.FileDownloadService
import java.io.File
import java.net.URLDecoder
import okhttp3.ResponseBody
import rx.Observable
import rx.Subscriber
import rx.schedulers.Schedulers

class ExportPaperViewModel : BaseViewModel() {

  var loadingState: StickinessFixLiveData<Result2<Boolean>> = StickinessFixLiveData()
  var exportResult: StickinessFixLiveData<Result2<String>> = StickinessFixLiveData()

  /**
   * Emits the absolute path of the saved file, or an error that ends up in exportResult.
   */
  private fun downloadPaper(model: ExportPaperModel): Observable<String> {
    return FileDownloadService().downloadFile(model.url).map {
      // use closes the response body after saving, even when saving throws.
      return@map it.use { body -> saveDownloadedFile(model, body) }
    }
  }

  // Stores the response under the decoded name after the last "/" of the url
  private fun saveDownloadedFile(model: ExportPaperModel, response: ResponseBody): String {
    // Takes the text after the last "/" and percent-decodes it. For example, ".../a%20b.pdf"
    // becomes "a b.pdf".
    val decodedName =
      URLDecoder.decode(model.url.substring(model.url.lastIndexOf("/") + 1), "UTF-8")
    // File.name drops any directory parts the decoded text holds. For example, "x%2F..%2Fy.pdf"
    // decodes to "x/../y.pdf" and yields "y.pdf".
    val fileName = File(decodedName).name
    // A url ending in "/" gives "", which is rejected here with IllegalArgumentException. That
    // error reaches onError and becomes a failure result.
    require(fileName.isNotEmpty() && fileName != "." && fileName != "..") {
      "Invalid file name: $decodedName"
    }
    // FileUtils.recreateFile decides the directory for the name.
    val newFile = FileUtils.recreateFile(fileName)
    val inputStream = response.byteStream()
    FileUtils.saveStreamToFile(inputStream, newFile.absolutePath)
    return newFile.absolutePath
  }

  /**
   * Wraps the flag in a one-item Observable so it reaches loadingState as a success Result2
   * through postValue.
   */
  fun emitLoading(loading: Boolean) {
    addSubscription(
      Observable.just(loading).subscribe(
        object : Subscriber<Boolean>() {
          override fun onError(tx: Throwable?) {
            loadingState.postValue(Result2.failure(tx))
          }

          override fun onNext(t: Boolean?) {
            loadingState.postValue(Result2.success(t))
          }

          override fun onCompleted() {
          }
        }
      )
    )
  }

  fun exportPaper(
    type: Int,
    schoolYearId: String,
    deleteSet: Set<Int>
  ) {
    addSubscription(
      ExportPaperService().exportPaper(
        type,
        schoolYearId,
        deleteSet
      ).observeOn(Schedulers.io()).flatMap {
        downloadPaper(it)
      }.subscribe(
        object : Subscriber<String>() {
          override fun onError(tx: Throwable?) {
            exportResult.postValue(Result2.failure(tx))
          }

          override fun onNext(t: String?) {
            exportResult.postValue(Result2.success(t))
          }

          override fun onCompleted() {
          }
        }
      )
    )
  }
}
