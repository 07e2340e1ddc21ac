/*
 * Checks for two model files under the ttsModel folder, loads the engine from them on an IO
 * thread, and plays generated speech through a one-shot AudioTrack. When the model is missing,
 * promptDownload shows a dialog on the current activity. Agreeing downloads the archive to the
 * cache folder, unpacks it into ttsModel and tells the registered listeners on the main thread.
 */
package com.orange.note.home.tts

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Handler
import android.os.Looper
import com.orange.note.common.BaseApp
import com.orange.note.common.action.FileDownloader
import com.orange.note.common.tts.TtsEngine
import com.orange.note.common.widget.CommonDialog
import com.orange.note.home.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipInputStream

/**
 * Speaks with the offline voice model (TtsEngine). The model is an archive downloaded, when the
 * teacher agrees, into "<external files dir>/ttsModel", where TtsEngine looks for it.
 */
class TtsPlayerManager : TtsService {

  /**
   * Set in download() and cleared in the downloader's completion callback, while promptDownload
   * and outside callers read it; only this class can change it.
   */
  @Volatile
  var isDownloading = false
    private set

  private var prompted = false

  private val main = Handler(Looper.getMainLooper())

  /**
   * A copy-on-write list lets a screen add or remove itself while a main-thread broadcast is
   * iterating over the listeners.
   */
  private val listeners = CopyOnWriteArrayList<FileDownloader.DownloadListener>()

  fun addListener(listener: FileDownloader.DownloadListener) {
    listeners.add(listener)
  }

  fun removeListener(listener: FileDownloader.DownloadListener) {
    listeners.remove(listener)
  }

  private fun modelRoot(): File = File(BaseApp.get().getExternalFilesDir(null), "ttsModel")

  /**
   * The model counts as present only when both files exist. An unpack that misses either one makes
   * prepareModel return false and lets promptDownload ask again.
   */
  private fun modelPresent(): Boolean =
    File(modelRoot(), "matcha-icefall-zh-baker/model-steps-3.onnx").isFile && File(modelRoot(), "vocos-22khz-univ.onnx").isFile

  override suspend fun prepareModel(): Boolean = withContext(Dispatchers.IO) {
    if (!modelPresent()) {
      return@withContext false
    }
    // The result follows whether createTts left an engine in TtsEngine.tts, not whether the files
    // exist.
    TtsEngine.createTts(BaseApp.get())
    TtsEngine.tts != null
  }

  override fun speak(label: String) {
    val audio = TtsEngine.tts?.generate(label) ?: return
    if (audio.samples.isEmpty()) {
      return
    }
    // Float PCM takes 4 bytes per sample, so the static buffer holds the whole clip: 22050 mono
    // samples need 88200 bytes.
    val track = AudioTrack(AudioManager.STREAM_MUSIC, audio.sampleRate, AudioFormat.CHANNEL_OUT_MONO,
      AudioFormat.ENCODING_PCM_FLOAT, audio.samples.size * 4, AudioTrack.MODE_STATIC)
    track.write(audio.samples, 0, audio.samples.size, AudioTrack.WRITE_BLOCKING)
    // Mono means one sample per frame, so the marker falls on the last frame and the track is
    // released once the clip has played. The callback runs on the main-looper Handler.
    track.notificationMarkerPosition = audio.samples.size
    track.setPlaybackPositionUpdateListener(object : AudioTrack.OnPlaybackPositionUpdateListener {
      override fun onMarkerReached(t: AudioTrack) {
        t.release()
      }

      override fun onPeriodicNotification(t: AudioTrack) {
      }
    }, main)
    track.play()
  }

  /**
   * Asks the teacher to download the voice model. Unless forced (the settings screen's download
   * card), the question is asked once per run; nothing is asked while a download runs or once the
   * model is there.
   */
  fun promptDownload(force: Boolean = false) {
    if (isDownloading || modelPresent() || (!force && prompted)) {
      return
    }
    prompted = true
    val activity = BaseApp.get().currentActivity ?: return
    // The dialog is built and shown on the UI thread, so promptDownload may be called from any
    // thread.
    activity.runOnUiThread {
      CommonDialog(activity, "语音包下载", "下载语音包后，批改时可播报更丰富的语音提示", "取消", "下载").apply {
        setListener(object : CommonDialog.ConfirmCallback {
          override fun onConfirm() {
            download()
          }

          override fun onCancel() {
          }
        })
      }.show()
    }
  }

  private fun download() {
    isDownloading = true
    // The archive is saved to the app cache, not into ttsModel, and unpack deletes it afterwards.
    val archive = File(BaseApp.get().cacheDir, "ttsModel.zip")
    FileDownloader.DownloadBuilder()
      .withUrl(BaseApp.get().getString(R.string.pen_tts_model_url))
      .withSavePath(archive.absolutePath)
      .withListener(object : FileDownloader.DownloadListener {
        // Progress comes from the download's thread; the listeners are screens, told on the main thread.
        override fun onProgress(progress: Int, bytesRead: Long, contentLength: Long) {
          main.post { listeners.forEach { it.onProgress(progress, bytesRead, contentLength) } }
        }

        override fun onComplete(file: File?) {
          val model = file?.let { unpack(it) }
          // The flag is cleared before the listeners are posted, so a listener already sees the
          // download as finished. A null file or a failed unpack reaches the listeners as null.
          isDownloading = false
          main.post { listeners.forEach { it.onComplete(model) } }
        }
      })
      .build()
      .start()
  }

  /** Unpacks the archive under ttsModel; null when it is not a model archive. */
  private fun unpack(archive: File): File? {
    val root = modelRoot()
    try {
      ZipInputStream(archive.inputStream()).use { zip ->
        var entry = zip.nextEntry
        while (entry != null) {
          // Canonical paths resolve ".." and links, so an entry that would land outside ttsModel
          // is skipped and the remaining entries still unpack.
          val target = File(root, entry.name).canonicalFile
          if (target.path.startsWith(root.canonicalPath + File.separator)) {
            if (entry.isDirectory) {
              target.mkdirs()
            } else {
              target.parentFile?.mkdirs()
              FileOutputStream(target).use { zip.copyTo(it) }
            }
          }
          entry = zip.nextEntry
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
      // On any error the whole ttsModel folder is removed, including files from an earlier unpack,
      // so the next check finds no model.
      root.deleteRecursively()
    } finally {
      archive.delete()
    }
    // Success is judged by the two model files, not by the unpack itself: an archive with other
    // content unpacks but still returns null.
    return if (modelPresent()) root else null
  }
}
