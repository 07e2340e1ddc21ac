/*
 * Holds one sherpa-onnx OfflineTts built from model file names fixed in init. createTts builds it
 * only while none exists. initTts turns the relative model, vocoder and dict paths into paths
 * under a ttsModel folder in the app's external files directory, then passes them to
 * getOfflineTtsConfig with empty strings for unset values. The copy helpers mirror an asset tree
 * into the external files directory, recursing through folders and writing each file through a 1
 * KB buffer.
 */
package com.orange.note.common.tts

import android.content.Context
import android.content.res.AssetManager
import android.util.Log
import androidx.annotation.Keep
import com.k2fsa.sherpa.onnx.OfflineTts
import com.k2fsa.sherpa.onnx.getOfflineTtsConfig
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

@Keep
object TtsEngine {
    private val TAG = "TtsEngine"
    private var assets: AssetManager? = null

    // 离线合成模型
    private var modelName: String? = null
    private var acousticModelName: String? = null
    private var vocoder: String? = null
    private var voices: String? = null

    // 目录
    private var modelDir: String? = null
    private var ruleFsts: String? = null
    private var ruleFars: String? = null
    private var lexicon: String? = null
    private var dataDir: String? = null
    private var dictDir: String? = null
    /**
     * Stays null until initTts builds the engine, and createTts builds it only while this is null.
     */
    var tts: OfflineTts? = null

    var lang: String? = null

    /**
     * modelDir, vocoder and dictDir are relative here and are made absolute in initTts; lexicon
     * stays a bare file name.
     */
    init {
        modelDir = "matcha-icefall-zh-baker"
        acousticModelName = "model-steps-3.onnx"
        vocoder = "vocos-22khz-univ.onnx"

        lexicon = "lexicon.txt"
        dictDir = "matcha-icefall-zh-baker/dict"
        lang = "zho"
    }

    /**
     * 开始加载
     */
    fun createTts(context: Context) {
        Log.i(TAG, "Init Next-gen Kaldi TTS")
        if (tts == null) {
            initTts(context)
        }
    }

    private fun initTts(context: Context) {
        assets = context.assets
        val appExternalStorage = context.getExternalFilesDir(null)
        // getExternalFilesDir can return null, and in that case this line throws.
        val baseDir = appExternalStorage!!.absolutePath + "/ttsModel"

        modelDir = "$baseDir/$modelDir"
        vocoder = "$baseDir/$vocoder"
        dictDir = "$baseDir/$dictDir"
        // Uses the already absolute modelDir, so the rule files resolve to, for example,
        // <external>/ttsModel/matcha-icefall-zh-baker/phone.fst.
        ruleFsts = "$modelDir/phone.fst,$modelDir/date.fst,$modelDir/number.fst"

        // Unset fields such as modelName, voices and dataDir are passed as empty strings.
        var config = getOfflineTtsConfig(
            modelDir = modelDir!!,
            modelName = modelName ?: "",
            acousticModelName = acousticModelName ?: "",
            vocoder = vocoder ?: "",
            voices = voices ?: "",
            lexicon = lexicon ?: "",
            dataDir = dataDir ?: "",
            dictDir = dictDir ?: "",
            ruleFsts = ruleFsts ?: "",
            ruleFars = ruleFars ?: ""
        )
        tts = OfflineTts(config = config)
    }

    /**
     * An asset path with no children is treated as a file and copied. Otherwise the matching
     * directory is created and each child is copied recursively. IO failures are logged per path
     * and do not stop the caller.
     */
    private fun copyAssets(context: Context, path: String) {
        try {
            val assets: Array<String>? = context.assets.list(path)
            if (assets!!.isEmpty()) {
                copyFile(context, path)
            } else {
                val fullPath = "${context.getExternalFilesDir(null)}/$path"
                val dir = File(fullPath)
                dir.mkdirs()
                for (asset in assets.iterator()) {
                    val separator: String = if (path == "") "" else "/"
                    copyAssets(context, path + separator + asset)
                }
            }
        } catch (ex: IOException) {
            Log.e(TAG, "Failed to copy $path. $ex")
        }
    }

    /**
     * Copies the asset tree under dataDir but returns the external files root, not the copied
     * subfolder.
     */
    private fun copyDataDir(context: Context, dataDir: String): String {
        Log.i(TAG, "data dir is $dataDir")
        copyAssets(context, dataDir)

        val newDataDir = context.getExternalFilesDir(null)
        val absolutePath = newDataDir!!.absolutePath
        Log.i(TAG, "newDataDir: $absolutePath")
        return absolutePath
    }

    private fun copyFile(context: Context, filename: String) {
        try {
            val istream = context.assets.open(filename)
            val newFilename = "${context.getExternalFilesDir(null)}/$filename"
            val ostream = FileOutputStream(newFilename)
            val buffer = ByteArray(1024)
            var read = 0
            // read starts at 0, so the first write is empty. The loop stops as soon as read
            // returns -1, before that value would be written.
            while (read != -1) {
                ostream.write(buffer, 0, read)
                read = istream.read(buffer)
            }
            istream.close()
            ostream.flush()
            ostream.close()
        } catch (ex: Exception) {
            Log.e(TAG, "Failed to copy $filename, $ex")
        }
    }
}
