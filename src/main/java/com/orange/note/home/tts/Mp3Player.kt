package com.orange.note.home.tts

import android.media.MediaPlayer
import com.orange.note.common.BaseApp
import g.d.a.h_2

class Mp3Player : TtsService {

  private val player = MediaPlayer()

  /**
   * Returns the first asset under audio whose name contains the label; the listing order decides
   * ties.
   */
  private fun findAudioFile(name: String): String? {
    val assets = BaseApp.get().assets
    assets.list("audio")?.let {
      if (it.isNotEmpty()) {
        for (audio in it) {
          if (audio.contains(name)) {
            return "audio/$audio"
          }
        }
      }
    }
    return null
  }

  override fun speak(label: String) {
    val path = findAudioFile(label)
    h_2.Z("Mp3Player").H("play = $label -- $path")
    path?.let {
      player.apply {
        // reset lets the single MediaPlayer be reused and cuts off any clip still playing.
        reset()
        val fd = BaseApp.get().assets.openFd(path)
        setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
        prepare()
        start()
      }
    }
  }

  override suspend fun prepareModel(): Boolean {
    return true
  }

}
