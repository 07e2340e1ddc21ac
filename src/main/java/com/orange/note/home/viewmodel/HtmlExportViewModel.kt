/*
 * Turns export data from the server into a local HTML folder and can zip it. fetchOnlineExport and
 * fetchObject post server responses into onlineModelResult and objResult. startExport runs on the
 * io scheduler: it writes the HTML into the folder returned by FileUtils.resetFileOrDir, downloads
 * every image and resource URL through a shared five-thread pool while blocking on a latch, and
 * posts the folder to fileResult. zipFolder compresses a folder into a sibling .zip and posts its
 * path to stringResult. onCleared shuts the pool down, after which any startExport with resources
 * fails because no task can be submitted.
 */
package com.orange.note.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSON
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.util.FileUtils
import com.orange.note.common.util.SchedulerTransformers
import com.orange.note.home.api2.ExportHtmlService
import com.orange.note.home.http.model.ExportHtmlModel
import com.orange.note.home.http.model.ExportHtmlOnlineModel
import com.orange.note.upgrade.util.FileDigestUtils
import rx.Observable
import rx.Subscriber
import rx.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.URL
import java.net.URLDecoder
import java.util.LinkedHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.json.JSONObject

class HtmlExportViewModel : BaseViewModel() {

    companion object {

        /**
         * Runs on an io thread and blocks until every download finishes. The argument is
         * round-tripped through a fastjson string to bind it to ExportHtmlModel, while obj, the
         * same object, is kept unconverted for question.js.
         */
        private fun exportHtml(viewModel: HtmlExportViewModel, obj: Any, it: Any?): File {
            val exportHtmlModel =
                JSON.parseObject(JSON.toJSONString(it), ExportHtmlModel::class.java)
            val title = exportHtmlModel.title
            val decodeTitle = URLDecoder.decode(title, "UTF-8")
            val file = FileUtils.resetFileOrDir(decodeTitle)
            val path = file.absolutePath
            val html = exportHtmlModel.html
            // The .html name is the decoded title, and requireInside rejects a title whose decoded
            // form, such as one containing ../, resolves outside the folder.
            val htmlFile = requireInside(path, File(path, URLDecoder.decode("${title}.html", "UTF-8")))
            htmlFile.writeBytes(html.toByteArray())
            // 拼装hashmap
            val resourceMap = LinkedHashMap<String, String>()
            if (!exportHtmlModel.imgUrlMap.isNullOrEmpty()) {
                resourceMap.putAll(exportHtmlModel.imgUrlMap)
            }
            if (!exportHtmlModel.resourceUrlMap.isNullOrEmpty()) {
                resourceMap.putAll(exportHtmlModel.resourceUrlMap)
            }
            // There is one count per entry, and each task counts down in its finally block, so
            // await returns even when downloads fail. With no resources the count is zero and
            // await returns at once.
            val countDownLatch = CountDownLatch(resourceMap.size)
            val anyFailed = AtomicBoolean(false)
            // 并发下载任务
            for (entry in resourceMap.entries) {
                val runnable = Runnable {
                    downloadResource(
                            path,
                            entry,
                            obj,
                            exportHtmlModel,
                            anyFailed,
                            countDownLatch
                    )
                }
                // The pool has five threads, so at most five resources download at once and the
                // rest wait in the queue.
                viewModel.executor.execute(runnable)
            }
            // 等待所有文件下载完成
            countDownLatch.await()
            // A single failed resource fails the whole export, but only after all tasks end; files
            // already written stay on disk.
            if (anyFailed.get()) {
                throw RuntimeException("下载出错，请稍后再试")
            }
            return file
        }

        /**
         * Writes one resource below path. Errors are recorded in anyFailed rather than thrown,
         * because a throw inside a pool task would not reach exportHtml's caller.
         */
        private fun downloadResource(
            path: String,
            entry: Map.Entry<String, String>,
            obj: Any,
            exportHtmlModel: ExportHtmlModel,
            anyFailed: AtomicBoolean,
            countDownLatch: CountDownLatch
        ) {
            try {
                val value = entry.value
                // The value is appended to the path string without a separator, so it must begin
                // with one. Path /x/T and value /img/a.png give /x/T/img/a.png, while img/a.png
                // gives /x/Timg/a.png, which requireInside rejects.
                val resourceFile = requireInside(path, File("$path$value"))
                if (resourceFile.parentFile != null && !resourceFile.parentFile.exists()) {
                    resourceFile.parentFile.mkdirs()
                }
                // question.js is never downloaded. It is generated from obj, wrapped with errMsg,
                // errCode 0 and content, and assigned to the JavaScript variable question_data.
                if ("question.js" == resourceFile.name) {
                    val jsonObject = JSONObject()
                    jsonObject.put("errMsg", "")
                    jsonObject.put("errCode", 0)
                    jsonObject.put("content", JSONObject(JSON.toJSONString(obj)))
                    resourceFile.writeText("var question_data = $jsonObject")
                    return
                }
                // 判断是否需要更新资源文件
                val md5Map = exportHtmlModel.urlMd5Map
                // Without an MD5 map, or when no regular file exists yet, the URL is fetched and
                // written without any digest check.
                if (md5Map.isNullOrEmpty() || !resourceFile.isFile || !resourceFile.exists()) {
                    resourceFile.writeBytes(URL(entry.key).readBytes())
                    return
                }
                val fileMd5 = FileDigestUtils.getFileMd5(resourceFile)
                val pathMd5 = exportHtmlModel.urlMd5Map[entry.key]
                // 文件存在不是最新时下载
                if (!fileMd5.equals(pathMd5, true)) {
                    resourceFile.writeBytes(URL(entry.key).readBytes())
                }
            } catch (e: Exception) {
                e.printStackTrace()
                anyFailed.set(true)
            } finally {
                countDownLatch.countDown()
            }
        }

        /**
         * Canonicalizes both paths, which resolves .. segments and symlinks, and accepts the
         * target only if it is the base itself or lies under base plus a separator. The separator
         * stops /x/T2 passing as inside /x/T. The target is returned uncanonicalized.
         */
        private fun requireInside(base: String, target: File): File {
            val baseDir = File(base).canonicalFile
            val resolved = target.canonicalFile
            if (resolved != baseDir && !resolved.path.startsWith(baseDir.path + File.separator)) {
                throw IllegalArgumentException("Invalid resource path: ${target.path}")
            }
            return target
        }

    }

    /**
     * Raw export object delivered by fetchObject.
     */
    var objResult = MutableLiveData<Result2<Any>>()

    /**
     * Export folder produced by startExport.
     */
    var fileResult = MutableLiveData<Result2<File>>()

    /**
     * Absolute path of the zip written by zipFolder.
     */
    var stringResult = MutableLiveData<Result2<String>>()

    /**
     * Response delivered by fetchOnlineExport.
     */
    var onlineModelResult = MutableLiveData<Result2<ExportHtmlOnlineModel>>()

    /**
     * Shared by every startExport call on this instance. shutdownNow in onCleared interrupts
     * running downloads and drops queued ones.
     */
    private val executor = Executors.newFixedThreadPool(5)


    /**
     * 不打包 从后台拉取资源文件
     */
    fun fetchOnlineExport(type: Int, content: String?, studentId: String?, format: Int) {
        // No scheduler is applied here, so callbacks run wherever the service's Observable emits;
        // postValue lets them publish from any thread.
        addSubscription(
            ExportHtmlService().getExportHtmlUrl(type, content, studentId, format)
                .subscribe(object : Subscriber<ExportHtmlOnlineModel>() {
                    override fun onCompleted() {
                    }

                    override fun onNext(t: ExportHtmlOnlineModel?) {
                        onlineModelResult.postValue(Result2.success(t))
                    }

                    override fun onError(ex: Throwable) {
                        onlineModelResult.postValue(Result2.failure(ex))
                    }

                })
        )
    }

    /**
     * 不打包 拉取到json 自己解析
     */
    fun fetchObject(type: Int, content: String?, studentId: String?, format: Int) {
        addSubscription(
            ExportHtmlService().submitExportHtml(type, content, studentId, format)
                .subscribe(object : Subscriber<Any>() {
                    override fun onCompleted() {
                    }

                    override fun onNext(t: Any?) {
                        objResult.postValue(Result2.success(t))
                    }

                    override fun onError(ex: Throwable) {
                        objResult.postValue(Result2.failure(ex))
                    }

                })
        )
    }

    /**
     * 解析所有的html 将资源下载到本地
     */
    fun startExport(obj: Any) {
        // observeOn(Schedulers.io()) moves the map onto an io thread, which matters because
        // exportHtml blocks on the latch. Inside map, this is the view model.
        addSubscription(
            Observable.just(obj)
                .observeOn(Schedulers.io())
                .map {
                    exportHtml(this, obj, it)
                }
                .subscribe(object : Subscriber<File>() {
                    override fun onCompleted() {

                    }

                    override fun onError(ex: Throwable?) {
                        fileResult.postValue(Result2.failure(ex))
                    }

                    override fun onNext(t: File?) {
                        fileResult.postValue(Result2.success(t))
                    }

                })
        )
    }

    override fun onCleared() {
        super.onCleared()
        if (!executor.isShutdown) {
            executor.shutdownNow()
        }
    }

    /**
     * 将文件夹压缩成zip文件
     */
    fun zipFolder(path: String) {
        // The zip is built inside Observable.create, so it starts only on subscription, on the
        // scheduler chosen by SchedulerTransformers.ioToMainTransformer.
        addSubscription(
            Observable.create<String> { emitter ->
                zipFolderSubscribe(path, this@HtmlExportViewModel, emitter)
            }
                .compose(SchedulerTransformers.ioToMainTransformer())
                .subscribe(object : Subscriber<String>() {
                    override fun onNext(t: String) {
                        stringResult.postValue(Result2.success(t))
                    }

                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {
                        stringResult.postValue(Result2.failure(e))
                    }
                })
        )
    }

    /**
     * Writes filePath + ".zip" next to the folder. Errors are printed and then rethrown to the
     * caller.
     */
    fun zipDirectory(
            filePath: String,
            includeDirectoryName: Boolean
    ) { //filePath:被压缩的文件夹绝对路径   filePath + ".zip":压缩后的文件绝对路径
        try {
            val sourceFile = File(filePath)
            //压缩后的zip文件
            val zip = File(filePath + ".zip")
            //创建文件流
            val fileOutputStream = FileOutputStream(zip)
            // Closing out in finally also closes fileOutputStream and finishes the zip, even when
            // adding entries throws.
            val out = ZipOutputStream(fileOutputStream)
            try {
                if (sourceFile.isDirectory) { //如果是目录  是否把被压缩的文件夹名称也存到zip包中
                    val files: Array<File> = sourceFile.listFiles()
                    for (file in files) {
                        if (includeDirectoryName) {
                            // With includeDirectoryName true, a folder T holding img/a.png yields
                            // the entry T/img/a.png; otherwise it yields img/a.png.
                            addToZip(out, file, sourceFile.name + File.separator)
                        } else {
                            addToZip(out, file, "")
                        }
                    }
                }
            } finally {
                out.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * 将目录添加到zip
     *
     * @param out           打包输出流
     * @param file          存储文件路径
     * @param parentDirPath 父目录
     */
    private fun addToZip(
            out: ZipOutputStream,
            file: File,
            parentDirPath: String
    ) {
        // Recurses into directories, extending the entry prefix by each directory name; an empty
        // directory adds no entry.
        if (file.isDirectory) {
            val files: Array<File> = file.listFiles()
            for (fl in files) {
                addToZip(out, fl, parentDirPath + file.name + File.separator)
            }
        } else {
            val buffer = ByteArray(4096)
            val inputStream = FileInputStream(file)
            try {
                // The entry is not closed explicitly; the next putNextEntry or the stream's close
                // ends it.
                out.putNextEntry(ZipEntry(parentDirPath + file.name))
                var len: Int
                while (inputStream.read(buffer).also { len = it } != -1) {
                    out.write(buffer, 0, len)
                }
            } finally {
                inputStream.close()
            }
        }
    }

    /**
     * Emits the absolute path plus .zip, the same name zipDirectory writes, then completes. Any
     * exception becomes the single onError.
     */
    private fun zipFolderSubscribe(srcPath: String, viewModel: HtmlExportViewModel, emitter: Subscriber<in String>) {
        val file = File(srcPath)
        try {
            viewModel.zipDirectory(file.absolutePath, true)
            emitter.onNext(file.absolutePath + ".zip")
            emitter.onCompleted()
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}
