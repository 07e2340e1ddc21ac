/*
 * Serializes correction feedback: callers enqueue MediaModal items into an unbounded channel, and
 * one coroutine started in init consumes them in order on the IO dispatcher, turning each into a
 * label and an icon. A non-empty label shows a CorrectAnimationDialog and vibrates on the main
 * thread, and is spoken through current, the TtsService chosen by selectSpeaker. Until
 * selectSpeaker finishes, current is null and speech is skipped. playMessage speaks fixed status
 * prompts outside the queue.
 */
package com.orange.note.home.tts

import android.text.TextUtils
import com.orange.note.common.AppSettings
import com.orange.note.common.BaseApp
import com.orange.note.home.R
import com.orange.note.home.VibratorHelper
import com.orange.note.home.http.model.dot.MediaModal
import com.orange.note.home.widget.CorrectAnimationDialog
import com.elvishew.xlog.XLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch

object MediaPlayManager {

  const val TYPE_SCORE = 0

  const val TYPE_TOTAL_SCORE = 10

  const val TYPE_MARKED = 20

  const val TYPE_MODE_SCORE = 30

  const val TYPE_COMMENT = 40

  const val TYPE_DONE = 50

  const val TYPE_STATISTIC = 60

  const val TYPE_ABSENT = 70

  const val TYPE_REVOKED = 80

  const val TYPE_DEDUCTION = 3 //扣分

  const val TYPE_ADDITION = 4 //额外加分

  const val FLAG_ON = 1

  const val FLAG_OFF = 2

  const val MSG_CONNECTED = 1

  const val MSG_DISCONNECTED = 2

  const val MSG_LOW_POWER = 3

  const val MSG_CACHE_SYNCED = 4

  const val MSG_REPEAT_CORRECTION = 5

  const val MSG_INVALID_CORRECTION = 6

  const val MSG_NO_STUDENT = 7

  private val MESSAGES = mapOf(
      MSG_CONNECTED to "智慧笔已连接成功",
      MSG_DISCONNECTED to "智慧笔断开提示",
      MSG_LOW_POWER to "电量不足",
      MSG_CACHE_SYNCED to "缓存数据已同步更新",
      MSG_REPEAT_CORRECTION to "重复批改提示",
      MSG_INVALID_CORRECTION to "无效批改",
      MSG_NO_STUDENT to "该作业本暂未绑定学生信息"
  )

  /**
   * Stays null until the coroutine launched by selectSpeaker assigns it, and all speech goes
   * through it.
   */
  private var current: TtsService? = null

  /**
   * These are the candidate speakers, tried in this order by selectSpeaker; remotePlayer is also
   * called directly for HAND modals when current is the Mp3Player.
   */
  var ttsPlayer: TtsPlayer = TtsPlayer()

  var remotePlayer: TtsPlayerManager = TtsPlayerManager()

  var localPlayer: Mp3Player = Mp3Player()

  private val SCOPE = CoroutineScope(Dispatchers.IO)

  /**
   * With control true, the audio_switch setting (default on) can mute playback. Exceptions from
   * the speaker are logged and not rethrown.
   */
  private fun play(label: String, control: Boolean = true) {
    try {
      if (control && !AppSettings.getBooleanOrDefault("audio_switch", true)) {
        return
      }
      current?.speak(label)
    } catch (e: Exception) {
      XLog.e("MediaPlayManager play catch", e)
    }
  }

  /**
   * With UNLIMITED capacity, trySend in enqueue never suspends, and since nothing here closes the
   * channel it never drops a modal.
   */
  private val modalChannel = Channel<MediaModal>(Channel.UNLIMITED)

  fun enqueue(modal: MediaModal) {
    modalChannel.trySend(modal)
  }

  init {
    //必须将播放声音等放在同步，避免多个声音同时响起
    SCOPE.launch {
      modalChannel.consumeEach { modal ->
        try {

          // contentType 1 short-circuits: only the fixed prompt is spoken, with no dialog,
          // vibration or type handling.
          if (modal.contentType == 1) {
            play("导入")
            return@consumeEach
          }
          var label = ""
          // These defaults apply when a branch sets only the label. Types with no branch below
          // (TYPE_MARKED, TYPE_DEDUCTION, TYPE_ADDITION, any other value) keep an empty label, so
          // nothing is shown or played.
          var icon = R.drawable.home_correct_animation_theme
          when (modal.type) {
            //表示当前题目
            TYPE_SCORE -> {
              // Whole scores drop the decimal: 3.0 gives "3", while 2.5 stays "2.5".
              val scoreText =
                  if (modal.score % 1 == 0F) modal.score.toInt().toString() else modal.score.toString()
              label = if (modal.correctMode == 10) {
                "加${scoreText}分"
              } else {
                "扣${scoreText}分"
              }
              // When rightWrongMode is true, the score label is replaced: correctMode 10 gives 对
              // and anything else gives 错.
              label = if (modal.rightWrongMode == true) {
                if (modal.correctMode == 10) {
                  "对"
                } else {
                  "错"
                }
              } else {
                label
              }

              icon = if (modal.correctMode == 10) {
                R.drawable.home_correct_animation_correct
              } else {
                R.drawable.home_correct_animation_error
              }
            }
            //表示当前总分
            TYPE_TOTAL_SCORE -> {
              icon = R.drawable.home_correct_animation_theme
              if (modal.rightWrongMode == true) {
                label = modal.label ?: ""
              } else {
                // broadcastType "10" speaks the formatted total, so totalScore 85.0 gives 总分85分.
                // Other values use modal.label.
                label = if ("10" == modal.broadcastType) {
                  "总分${
                    if (modal.totalScore % 1 == 0F) {
                      modal.totalScore.toInt().toString()
                    } else {
                      modal.totalScore.toString()
                    }
                  }分"
                } else {
                  modal.label ?: ""
                }
              }
            }
            TYPE_MODE_SCORE -> {
              label = if (modal.correctMode == 10) {
                "加分模式"
              } else {
                "扣分模式"
              }
              icon = if (modal.correctMode == 10) {
                R.drawable.home_correct_animation_correct
              } else {
                R.drawable.home_correct_animation_error
              }
            }
            TYPE_DONE -> {
              label = "已订正"
            }
            TYPE_ABSENT -> {
              label = "缺考"
              icon = R.drawable.home_correct_animation_theme
            }
            TYPE_STATISTIC -> {
              label = "已统计"
              icon = R.drawable.home_correct_animation_theme
            }
            TYPE_REVOKED -> {
              label = "已撤销"
            }
            //表示当前评语
            TYPE_COMMENT -> {
              // A null label falls back to the fixed completion text.
              label = modal.label ?: "完成批改"
              icon = R.drawable.home_correct_animation_theme
            }
          }


          XLog.tag("MediaPlayManager").d("开始播放语音 label = $label")

          if (!TextUtils.isEmpty(label)) {
            // The dialog runs in its own main-thread scope, so the speech below does not wait for
            // it. With no current activity there is no dialog, but the vibration still happens.
            CoroutineScope(Dispatchers.Main).launch {
              try {
                if (BaseApp.get().currentActivity != null) {
                  CorrectAnimationDialog(BaseApp.get().currentActivity!!).apply {
                    show()
                    initInfo(label, icon)
                  }
                }
                VibratorHelper.vibrate()
              } catch (e: Exception) {
                XLog.e("MediaPlayManager dialog", e)
              }
            }

            // For HAND media while the Mp3Player is active, remotePlayer.promptDownload() is
            // called instead of speaking the label.
            if (modal.mediaType == MediaModal.MediaType.HAND) {
              if (current is Mp3Player) {
                remotePlayer.promptDownload()
              } else {
                play(label)
              }
            } else {
              play(label)
            }
          }
        } catch (e: Exception) {
          XLog.e("MediaPlayManager init catch", e)
        }
      }
    }
  }

  /**
   * Picks the first speaker whose prepareModel returns true. localPlayer always returns true, so
   * current is non-null once this finishes, and calls made earlier still see the old value.
   */
  fun selectSpeaker() {
    //在协程中等待选择结果后，再选择音频播放服务
    SCOPE.launch {
      current = when {
        ttsPlayer.prepareModel() -> ttsPlayer
        remotePlayer.prepareModel() -> remotePlayer
        else -> localPlayer
      }
    }
  }

  fun playMessage(msg: Int) {
    // Passes control false, so these prompts ignore audio_switch. An unknown code becomes an empty
    // label.
    play(MESSAGES[msg] ?: "", false)
  }

}
