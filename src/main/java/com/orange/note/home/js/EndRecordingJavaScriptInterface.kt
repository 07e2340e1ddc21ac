/*
 * Bridges the page's endRecording call to SpeechManager: it stops the dialog and sends any result
 * text back as JSON with status and message under the caller's callbackId. It also wraps raw PCM
 * bytes in a 44-byte little-endian WAV header and writes them to a file, with the header first.
 */
package com.orange.note.home.js

import android.app.Activity
import android.util.Log
import android.webkit.WebView
import com.orange.note.common.action.SpeechManager
import com.orange.note.jsbridge.AbsJavaScriptInterface
import com.orange.note.jsbridge.annotation.JsBridgeName
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

@JsBridgeName(name = "endRecording")
class EndRecordingJavaScriptInterface : AbsJavaScriptInterface() {

    override fun doActionEvent(activity: Activity?, webView: WebView?, message: String?, callbackId: String?) {
        Log.e("STT-TAG", "endRecording")
        // The reply goes out from onResult, not from doActionEvent, so the page hears back only
        // once SpeechManager delivers text.
        SpeechManager.stopDialog(object : SpeechManager.ResultListener {
            override fun onResult(text: String) {
                try {
                    val result = JSONObject()
                    result.put("status", true)
                    result.put("message", text)
                    onCallback(webView, callbackId, result)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    @Throws(IOException::class)
    private fun writeWavHeader(out: OutputStream, audioLen: Int, dataLen: Int,
                               longSampleRate: Int, channels: Int, byteRate: Int, bitPerSample: Int ) {
        // Multi-byte fields are little-endian, one masked byte per shift; at 16000 Hz, 0x3E80
        // gives 0x80 at index 24 and 0x3E at index 25.
        val header = ByteArray(44)
        header[0] = 'R'.code.toByte() // RIFF
        header[1] = 'I'.code.toByte()
        header[2] = 'F'.code.toByte()
        header[3] = 'F'.code.toByte()
        // dataLen counts every byte after these first eight, which is the PCM length plus 36.
        header[4] = (dataLen and 0xff).toByte() // RIFF chunk length
        header[5] = (dataLen shr 8 and 0xff).toByte()
        header[6] = (dataLen shr 16 and 0xff).toByte()
        header[7] = (dataLen shr 24 and 0xff).toByte()
        header[8] = 'W'.code.toByte() // WAVE
        header[9] = 'A'.code.toByte()
        header[10] = 'V'.code.toByte()
        header[11] = 'E'.code.toByte()
        header[12] = 'f'.code.toByte() // fmt sub-chunk
        header[13] = 'm'.code.toByte()
        header[14] = 't'.code.toByte()
        header[15] = ' '.code.toByte()
        header[16] = 16 // Sub-chunk size (16 for PCM)
        header[17] = 0
        header[18] = 0
        header[19] = 0
        header[20] = 1 // Audio format (1 for PCM)
        header[21] = 0
        // Channels, block align and bits per sample fill only a low byte with the high byte fixed
        // at 0, so only values up to 255 are encoded correctly.
        header[22] = channels.toByte() // Number of channels
        header[23] = 0
        header[24] = (longSampleRate and 0xff).toByte() // Sample rate
        header[25] = (longSampleRate shr 8 and 0xff).toByte()
        header[26] = (longSampleRate shr 16 and 0xff).toByte()
        header[27] = (longSampleRate shr 24 and 0xff).toByte()
        header[28] = (byteRate and 0xff).toByte() // Byte rate
        header[29] = (byteRate shr 8 and 0xff).toByte()
        header[30] = (byteRate shr 16 and 0xff).toByte()
        header[31] = (byteRate shr 24 and 0xff).toByte()
        // For mono 16-bit audio this is 1 * 16 / 8 = 2 bytes per frame.
        header[32] = (channels * bitPerSample / 8).toByte() // Block align
        header[33] = 0
        header[34] = bitPerSample.toByte() // Bits per sample
        header[35] = 0
        header[36] = 'd'.code.toByte() // data sub-chunk
        header[37] = 'a'.code.toByte()
        header[38] = 't'.code.toByte()
        header[39] = 'a'.code.toByte()
        header[40] = (audioLen and 0xff).toByte() // Audio data length
        header[41] = (audioLen shr 8 and 0xff).toByte()
        header[42] = (audioLen shr 16 and 0xff).toByte()
        header[43] = (audioLen shr 24 and 0xff).toByte()
        out.write(header, 0, 44)
    }

    @Throws(IOException::class)
    fun writeWavFromPcmBytes(
        pcmData: ByteArray,
        wavFile: File?,
        sampleRate: Int,
        channelCount: Int,
        bitsPerSample: Int
    ) {
        val pcmLen = pcmData.size
        // For 16000 Hz, 1 channel and 16 bits this is 16000 * 1 * 16 / 8 = 32000 bytes per second.
        val byteRate = sampleRate * channelCount * bitsPerSample / 8
        // 44 header bytes minus the 8-byte RIFF tag and size field, so 32000 PCM bytes give 32036.
        val dataLen = pcmLen + 44 - 8
        // use closes the stream even when a write throws, and the IOException still reaches the
        // caller.
        FileOutputStream(wavFile).use { out ->
            writeWavHeader(
                out,
                pcmLen,
                dataLen,
                sampleRate,
                channelCount,
                byteRate,
                bitsPerSample
            )
            // The samples must follow the header directly, matching the data length written at
            // bytes 40 to 43.
            out.write(pcmData)
        }
}
}
