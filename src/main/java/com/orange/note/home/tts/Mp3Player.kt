/*
 * Plays bundled asset clips as the fallback TtsService: speak looks under audio/ for a file whose
 * name contains the label and plays it on one reused MediaPlayer.
 */
package com.orange.note.home.tts

import android.media.MediaPlayer
import com.orange.note.common.BaseApp
import com.elvishew.xlog.XLog

class Mp3Player : TtsService {

  private val player = MediaPlayer()

  private fun findAudioFile(name: String): String? {
    val assets = BaseApp.get().assets
    assets.list("audio")?.let {
      if (it.isNotEmpty()) {
        for (audio in it) {
          // The first match wins, so label 对 selects the first file whose name contains that
          // character.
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
    XLog.tag("Mp3Player").d("play = $label -- $path")
    path?.let {
      player.apply {
        // reset returns the reused player to idle so a new data source can follow an earlier clip.
        reset()
        BaseApp.get().assets.openFd(path).use { fd ->
          setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
        }
        prepare()
        start()
      }
    }
  }

  override suspend fun prepareModel(): Boolean {
    return true
  }

}
