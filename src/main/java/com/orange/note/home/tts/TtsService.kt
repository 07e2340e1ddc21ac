package com.orange.note.home.tts

/**
 * One way of speaking a label (system TTS, the downloaded voice model, bundled clips).
 * MediaPlayManager picks the first whose model is ready.
 */
interface TtsService {

  fun speak(label: String)

  /** Whether this speaker can be used now; may load its engine. */
  suspend fun prepareModel(): Boolean
}
