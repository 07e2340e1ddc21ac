/*
 * SpeechManager is a singleton that runs one streaming speech-recognition session through
 * NativeNui and hands the recognized text to callers. startDialog works on an IO coroutine. It
 * initializes the engine on first use, builds connection parameters from a cached config that
 * refreshConfig fetches again through ApiRepository when expired, and starts a push-to-talk
 * dialog. The engine then drives the callback object: it opens and closes the microphone, pulls
 * PCM through onNuiNeedAudioData, and reports partial text to the listener given to startDialog
 * and final text to the listener given to stopDialog. All state lives in these object fields, so
 * startDialog must come before stopDialog, and release forces the next start to initialize again.
 */
package com.orange.note.common.action

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.idst.nui.AsrResult
import com.alibaba.idst.nui.Constants
import com.alibaba.idst.nui.INativeNuiCallback
import com.alibaba.idst.nui.KwsResult
import com.alibaba.idst.nui.NativeNui
import com.orange.note.common.AppSettings
import com.orange.note.common.BaseApp
import com.orange.note.common.repository.ApiRepository
import com.orange.note.common.util.DeviceInfo
import com.elvishew.xlog.XLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 语音录入
 */
@Suppress("unused", "HardCodedStringLiteral")
object SpeechManager {
    private const val TAG = "STTManagerAL"
    /**
     * The AudioRecord and the nls_config sample_rate both read this constant, so the engine reads
     * the captured PCM at the rate it was recorded.
     */
    private const val SAMPLE_RATE = 16000

    private var nativeNui: NativeNui? = null
    private var audioRecord: AudioRecord? = null
    /**
     * Set true when the engine opens audio and false when it pauses it; startDialog ignores calls
     * while it is true, and release only stops a dialog while it is true.
     */
    private var dialogActive = false

    private var resultListener: ResultListener? = null
    private var finalListener: ResultListener? = null
    private var isInitialized = false
    /**
     * Blocks a second startDialog while the first is still initializing on its coroutine; the
     * finally block always clears it, even if initialization throws.
     */
    private val starting = AtomicBoolean(false)

    /**
     * Passed to nui.initialize, so the engine calls these methods for events, audio-state changes
     * and requests for microphone data.
     */
    private val callback = object : INativeNuiCallback {
        override fun onNuiEventCallback(
            nuiEvent: Constants.NuiEvent?,
            resultCode: Int,
            arg2: Int,
            kwsResult: KwsResult?,
            asrResult: AsrResult?
        ) {
            XLog.tag(TAG).d("event=" + nuiEvent + " resultCode=" + resultCode + "  asrResult =" + asrResult)
            when (nuiEvent) {
                Constants.NuiEvent.EVENT_VAD_START -> {
                    XLog.tag(TAG).d("检测到人声起点")
                }
                Constants.NuiEvent.EVENT_VAD_END -> {
                    XLog.tag(TAG).d("检测到人声尾点")
                }
                Constants.NuiEvent.EVENT_ASR_ERROR -> {
                    XLog.tag(TAG).d("EVENT_ASR_ERROR " + asrResult?.asrResult)
                    // on this error code, fetch and cache a fresh recognition config
                    if (resultCode == 240068) {
                        CoroutineScope(Dispatchers.IO).launch {
                            val apiRepository = ApiRepository()
                            val response = apiRepository.fetchRecognitionToken()
                            if (response?.errCode == 0) {
                                AppSettings.putString("asr.ali.config",
                                    (response.content as JSONObject).toString())
                            }
                        }
                    }
                }
                Constants.NuiEvent.EVENT_ASR_PARTIAL_RESULT -> {
                    XLog.tag(TAG).d("语音识别中间结果 " + asrResult?.asrResult)
                    if (TextUtils.isEmpty(asrResult?.asrResult)) {
                        return
                    }
                    // The partial text sits at payload.result in the JSON, e.g.
                    // {"payload":{"result":"hello"}} delivers "hello"; empty or missing text is
                    // dropped.
                    val json = JSON.parseObject(asrResult?.asrResult)
                    val result = json?.getJSONObject("payload")?.getString("result")
                    if (!result.isNullOrEmpty()) {
                        resultListener?.onResult(result)
                    }
                }
                Constants.NuiEvent.EVENT_ASR_RESULT -> {
                    XLog.tag(TAG).d("语音识别最终结果 " + asrResult?.asrResult)
                    if (TextUtils.isEmpty(asrResult?.asrResult)) {
                        return
                    }
                    val json = JSON.parseObject(asrResult?.asrResult)
                    val result: String? = json?.getJSONObject("payload")?.getString("result")
                    if (!result.isNullOrEmpty()) {
                        finalListener?.onResult(result)
                    }
                    // Both listeners are cleared after the final result, so events from a later
                    // session cannot reach an earlier caller; the next startDialog and stopDialog
                    // set them again.
                    resultListener = null
                    finalListener = null
                }
                Constants.NuiEvent.EVENT_MIC_ERROR -> {
                    XLog.tag(TAG).d("录音错误")
                }
                else -> {
                }
            }
        }

        override fun onNuiAudioStateChanged(audioState: Constants.AudioState?) {
            try {
                XLog.tag(TAG).d("onNuiAudioStateChanged = " + audioState)
                when (audioState) {
                    // The recorder is created lazily on open and released and nulled on close, so
                    // each session after a close gets a fresh AudioRecord.
                    Constants.AudioState.STATE_OPEN -> {
                        dialogActive = true
                        if (audioRecord == null) {
                            createAudioRecord()
                        }
                        audioRecord?.startRecording()
                    }
                    Constants.AudioState.STATE_CLOSE -> {
                        audioRecord?.release()
                        audioRecord = null
                    }
                    Constants.AudioState.STATE_PAUSE -> {
                        audioRecord?.stop()
                        dialogActive = false
                    }
                    else -> {
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                XLog.tag(TAG).d(e.message)
            }
        }

        // Returns the byte count read from the microphone into the engine's buffer, or -1 when
        // there is no recorder or it failed to initialize.
        override fun onNuiNeedAudioData(buffer: ByteArray?, len: Int): Int {
            if (audioRecord == null) {
                return -1
            }
            if (audioRecord?.state != AudioRecord.STATE_INITIALIZED) {
                XLog.tag(TAG).d( "audio recorder not init" )
                return -1
            }
            return audioRecord!!.read(buffer!!, 0, len)
        }

        override fun onNuiVprEventCallback(event: Constants.NuiVprEvent?) {
            XLog.tag(TAG).d("onNuiVprEventCallback event " + event)
        }

        override fun onNuiAudioRMSChanged(rms: Float) {

        }
    }

    /**
     * Resets isInitialized so the next startDialog builds and initializes a new NativeNui.
     */
    fun release() {
        if (dialogActive) {
            nativeNui?.stopDialog()
        }
        nativeNui?.release()
        nativeNui = null
        isInitialized = false
    }

    @SuppressLint("MissingPermission")
    private fun createAudioRecord() {
        val sampleRate = SAMPLE_RATE
        val audioFormat = AudioFormat.ENCODING_PCM_16BIT
        val channel = AudioFormat.CHANNEL_IN_MONO
        // Uses the smallest buffer the platform allows for 16 kHz mono 16-bit PCM.
        val bufferSize = AudioRecord.getMinBufferSize(sampleRate, channel, audioFormat)
        audioRecord = AudioRecord(
            MediaRecorder.AudioSource.MIC,
            SAMPLE_RATE, channel, audioFormat, bufferSize)
    }

    /**
     * Building the params may call refreshConfig and so the network, which is why this is suspend.
     * A return of 0 from nui.initialize counts as success, and only then are the recognition
     * settings applied. Any exception leaves nativeNui null and not initialized.
     */
    suspend fun initialize() {
        dialogActive = false
        try {
            val nui = NativeNui()
            nativeNui = nui
            val paramsString = buildParams()
            val ret = nui.initialize(callback, paramsString,
                Constants.LogLevel.LOG_LEVEL_DEBUG, false)
            XLog.tag(TAG).d( "init result = $ret")
            isInitialized = ret == 0
            if (isInitialized) {
                nativeNui?.setParams(
                    buildInitParams())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            XLog.tag(TAG).d(e.message)
            nativeNui = null
            isInitialized = false
        }
    }

    fun startDialog(listener: ResultListener) {
        if (dialogActive) {
            return
        }
        // compareAndSet lets only one caller switch the flag from false to true and proceed.
        if (!starting.compareAndSet(false, true)) {
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Runs on the first start, after release, or after a failed initialization.
                if (!isInitialized) {
                    this@SpeechManager.initialize()
                }
                resultListener = listener
                // buildParams runs again here, so an expired token is refreshed before each dialog
                // starts.
                this@SpeechManager.nativeNui?.startDialog(Constants.VadMode.TYPE_P2T, buildParams())
            } finally {
                starting.set(false)
            }
        }
    }

    fun stopDialog(listener: ResultListener) {
        // The listener is stored before stopping, so the EVENT_ASR_RESULT that follows the stop
        // can reach it.
        finalListener = listener
        this.nativeNui?.stopDialog()
    }

    // Fetches a new config when none is cached or the cached one has expired (expireTime in seconds).
    private suspend fun refreshConfig() {
        val configString = AppSettings.getStringOrDefault("asr.ali.config", "")
        XLog.tag(TAG).d("配置信息 config = $configString")
        if (!TextUtils.isEmpty(configString)) {
            val expireTime = JSON.parseObject(configString).getLongValue("expireTime")
            // Both values are in seconds. With expireTime 1000, a current time of 1000 keeps the
            // cached config, while 1001 triggers a fetch.
            val currentTime = System.currentTimeMillis() / 1000
            XLog.tag(TAG).d( "配置信息 时间是否过期 " + (currentTime > expireTime))
            if (currentTime <= expireTime) {
                return
            }
        }
        val apiRepository = ApiRepository()
        val response = apiRepository.fetchRecognitionToken()
        // On a null response or a nonzero errCode the cache is left unchanged, and buildParams
        // uses whatever is already stored.
        if (response?.errCode == 0) {
            AppSettings.putString("asr.ali.config",
                (response.content as JSONObject).toString())
        }
    }

    private suspend fun buildParams(): String {
        refreshConfig()
        val configString = AppSettings.getStringOrDefault("asr.ali.config", "")
        val config = JSON.parseObject(configString)
        val params = JSONObject()
        // The app key and token come from the cached config that refreshConfig keeps current.
        params["app_key"] = config.getString("appKey")
        params["token"] = config.getString("token")
        params["workspace"] = ""
        params.put("url", "wss://nls-gateway.cn-shanghai.aliyuncs.com:443/ws/v1")
        params["service_mode"] = "4"
        // The Android ID of the running app's device is sent as the engine's device_id.
        params["device_id"] = DeviceInfo.getAndroidId(BaseApp.getInstance())
        return JSON.toJSONString(params)
    }

    private fun buildInitParams(): String {
        val nlsConfig = JSONObject()
        nlsConfig["sample_rate"] = SAMPLE_RATE
        // Turning on intermediate results is what makes the engine send the
        // EVENT_ASR_PARTIAL_RESULT events handled in the callback.
        nlsConfig["enable_intermediate_result"] = true
        nlsConfig["enable_punctuation_prediction"] = true
        nlsConfig["enable_inverse_text_normalization"] = true
        val json = JSONObject()
        json["service_type"] = 0
        json["nls_config"] = nlsConfig
        return JSON.toJSONString(json)
    }

    /**
     * Implemented by callers of startDialog to get partial text and by callers of stopDialog to
     * get the final text, each on the engine's callback thread.
     */
    interface ResultListener {
        fun onResult(result: String)
    }
}
