/*
 * Wraps Android TextToSpeech as a TtsService: prepareModel builds the engine and suspends until
 * its init callback reports the result, and speak works only after a success.
 */
package com.orange.note.home.tts

import android.speech.tts.TextToSpeech
import com.orange.note.common.BaseApp
import com.elvishew.xlog.XLog
import kotlinx.coroutines.CompletableDeferred

class TtsPlayer: TtsService {

  private var ready = false

  private var engine: TextToSpeech? = null

  /**
   * Turns the callback-based constructor into a suspend call; onInit completes the deferred.
   */
  private suspend fun initEngine(): Boolean {
    val signal = CompletableDeferred<Boolean>()
    engine = TextToSpeech(BaseApp.get()) { status ->
      onInit(signal,status)
    }
    return signal.await()
  }

  private fun onInit(signal: CompletableDeferred<Boolean>, status: Int) {
    XLog.tag("MediaPlayManager").d("语音初始化 status 是否成功 ${status == TextToSpeech.SUCCESS}")
    val success = status == TextToSpeech.SUCCESS
    if (success) {
      engine?.setSpeechRate(1.2f)
      engine?.setPitch(1.0f)
    }
    signal.complete(success)
  }

  override fun speak(label: String) {
    // Before a successful prepareModel this does nothing. stop plus QUEUE_FLUSH drop any
    // unfinished utterance, so the newest label is heard.
    if (ready) {
      engine?.stop()
      engine?.speak(label, TextToSpeech.QUEUE_FLUSH, null,null)
    }
  }

  override suspend fun prepareModel(): Boolean {
    if (ready) {
      return true
    }
    // A failed init leaves ready false, so the next call builds a new engine and tries again.
    ready = initEngine()
    return ready
  }

}
