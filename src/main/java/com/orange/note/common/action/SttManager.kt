/*
 * Wraps one shared SpeechEngine for speech recognition. initEngine reads connection settings from
 * the JSON string stored under asr.doubao.sentence, creates and configures the engine, sends
 * hotwords and registers speechListener. startRecognition stores a partial-result listener and
 * sends two directives, and requestFinalResult stores a final-result listener and sends one more.
 * The engine answers through onEngineMessage, which parses each JSON payload and hands the first
 * result text to the matching listener. All state lives in this object's fields, and the
 * final-result message clears both listeners, so each recognition round must register them again.
 */
package com.orange.note.common.action

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.bytedance.speech.speechengine.SpeechEngine
import com.bytedance.speech.speechengine.SpeechEngineGenerator
import com.orange.note.common.AppSettings
import com.orange.note.common.BaseApp
import com.elvishew.xlog.XLog

/**
 * 语音识别引擎（SpeechEngine）封装
 */
object SttManager {
    private const val TAG = "STTManagerDB"
    private var engine: SpeechEngine? = null
    /**
     * Set only after initEngine fully succeeds. It stops a second initialisation and lets
     * requestFinalResult refuse to act before setup.
     */
    private var initialized = false
    // 语音识别回调
    private var partialListener : ResultListener? = null
    /**
     * Each listener is kept until a final-result message arrives. Setting a new one replaces the
     * previous listener without notifying it.
     */
    private var finalListener : ResultListener? = null

    // 回调方法
    interface ResultListener {
        fun onResult(result: String)
    }

    /**
     * Returns quietly when already initialised or when no ASR settings are stored, so it can be
     * called repeatedly. Any exception clears the engine and the flag, so the next call can try
     * again from the start.
     */
    fun initEngine() {
        try {
            if (initialized) {
                return
            }
            val asrSentence = AppSettings.getStringOrDefault("asr.doubao.sentence", "")
            if (TextUtils.isEmpty(asrSentence)) {
                return
            }
            // The stored JSON supplies appId, token, address, uri and clusterId, and each one is
            // copied into an engine option below.
            val json = JSON.parseObject(asrSentence)
            val baseContext = BaseApp.getInstance().baseContext
            val application = BaseApp.getInstance()
            SpeechEngineGenerator.PrepareEnvironment(baseContext, application)
            engine = SpeechEngineGenerator.getInstance()
            if (engine != null) {
                // All options below are set after createEngine and before initEngine is called.
                engine!!.createEngine()
                // asr 参数
                engine!!.setOptionString(
                    "engine_name",
                    "asr"
                )
                engine!!.setOptionString(
                    "uid",
                    AppSettings.getString("teacher_id")
                )
                engine!!.setOptionString(
                    "appid",
                    json.getString("appId")
                )
                engine!!.setOptionString(
                    "token",
                    json.getString("token")
                )
                engine!!.setOptionString(
                    "asr_address",
                    json.getString("address")
                )
                engine!!.setOptionString(
                    "asr_uri",
                    json.getString("uri")
                )
                engine!!.setOptionString(
                    "asr_cluster",
                    json.getString("clusterId")
                )
                engine!!.setOptionInt(
                    "asr_conn_timeout",
                    12000
                )
                engine!!.setOptionInt(
                    "asr_recv_timeout",
                    8000
                )
                engine!!.setOptionInt(
                    "asr_max_retry_times",
                    0
                )
                engine!!.setOptionString(
                    "recorder_data_source_type",
                    "Recorder"
                )
                engine!!.setOptionBoolean(
                    "enable_get_volume",
                    false
                )
                engine!!.setOptionInt(
                    "vad_max_speech_duration",
                    60000
                )
                engine!!.setOptionBoolean(
                    "asr_enable_ddc",
                    true
                )
                engine!!.setOptionBoolean(
                    "asr_show_nlu_punctuation",
                    true
                )
                engine!!.setOptionBoolean(
                    "asr_disable_end_punc",
                    true
                )
                engine!!.setOptionBoolean(
                    "asr_auto_stop",
                    false
                )
                engine!!.setOptionString(
                    "asr_result_type",
                    "single"
                )
                engine!!.setContext(BaseApp.getInstance())
            }
            // If getInstance gave no engine, ret is null, which is not 0, so that case also takes
            // the failure branch.
            val ret = engine?.initEngine() // 正式开始初始化引擎
            if (ret != 0) {
                val msg = "Init Engine Faile: $ret"
                XLog.tag(TAG).d(msg)
                engine?.destroyEngine()
                engine = null
                return
            } else {
                // Hotwords are sent and the listener is set only after a successful init.
                // initialized is set last, so a throw in either step leaves it false.
                sendHotwords()
                engine?.setListener(speechListener)
                initialized = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            XLog.tag(TAG).d(e.message)
            engine = null
            initialized = false
        }

    }

    /**
     * An unset hotword setting is still sent, as an empty string.
     */
    private fun sendHotwords() {
        // 加载自定义热词
        val hotwords = AppSettings.getStringOrDefault("asr.hotwords", "")
        // 发送热词参数
        engine?.sendDirective(1610, hotwords)
    }

    fun startEngine() {
        engine?.sendDirective(1000, "")
    }

    /**
     * Calls initEngine when needed but carries on even if it failed. With a null engine, the safe
     * calls skip both directives and only the listener is stored.
     */
    fun startRecognition(listener: ResultListener) {
        if (!initialized) {
            initEngine()
        }
        partialListener = listener
        engine?.sendDirective(2001, "")
        engine?.sendDirective(1000, "")
    }

    /**
     * Before initialisation this does nothing, so the listener is neither stored nor called.
     */
    fun requestFinalResult(listener: ResultListener) {
        if (!initialized) {
            return
        }
        finalListener = listener
        engine?.sendDirective(1100, "")
    }

    /**
     * Held as a field so that initEngine registers this same callback instance.
     */
    private val speechListener = SpeechEngine.SpeechListener { messageType, data, len ->
        onEngineMessage(messageType, data, len)
    }

    /**
     * Decodes the whole data array as UTF-8. The three lifecycle codes are only logged, while 1201
     * and 1204 carry recognition JSON for parseResult.
     */
    private fun onEngineMessage(messageType: Int, data: ByteArray, len: Int) {
        try {
            val s = String(data, Charsets.UTF_8)
            when (messageType) {
                1001 -> {
                    XLog.tag(TAG).d("Callback: 引擎启动成功")
                }

                1002 -> {
                    XLog.tag(TAG).d("Callback: 引擎关闭")
                }

                1003 -> {
                    XLog.tag(TAG).d("Callback: 错误信息: $s")
                }

                1201 -> {
                    XLog.tag(TAG).d("Callback: ASR 当前请求的部分结果")
                    val result = parseResult(s)
                    if (result.isNotEmpty()) {
                        partialListener?.onResult(result)
                    }
                }
                // The final result ends the round: both listeners are cleared even when the text
                // is empty, so a later partial message reaches no one.
                1204 -> {
                    XLog.tag(TAG).d("Callback: ASR 当前请求最终结果")
                    val result = parseResult(s)
                    if (result.isNotEmpty()) {
                        finalListener?.onResult(result)
                    }
                    partialListener = null
                    finalListener = null
                }
            }
        } catch (e: Exception) {
            // Parse failures are logged and swallowed, so a malformed message never reaches a
            // listener.
            e.printStackTrace()
            XLog.tag(TAG).d(e.message)
        }

    }

    /**
     * Takes the text of the first element of the result array. For example,
     * {"result":[{"text":"hi"}]} gives "hi", and a payload without a result key gives "". An empty
     * array or a missing text makes the call throw, which onEngineMessage catches.
     */
    private fun parseResult(data: String): String {
        val dataObj = JSON.parseObject(data)
        if (!dataObj.containsKey("result")) {
            return ""
        }
        val text: String = dataObj.getJSONArray("result").getJSONObject(0).getString("text")
        if (text.isEmpty()) {
            return ""
        }
        XLog.tag(TAG).d("result = $text")
        return text
    }
}
