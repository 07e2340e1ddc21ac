package com.aliyun.vodplayerview.constants

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView

/**
 * The player's entry for the page's playVideo action: opens the player page for url with its
 * title; landscape pages open and stay in full screen.
 */
object AliyunPlayer {
    const val EXTRA_URL = "url"
    const val EXTRA_TITLE = "title"
    const val EXTRA_COVER = "coverUrl"
    const val EXTRA_LANDSCAPE = "landscape"

    @JvmStatic
    fun player(activity: Activity, url: String, title: String?, coverUrl: String?, landscape: Boolean) {
        activity.startActivity(
            Intent(activity, AliyunPlayerActivity::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_COVER, coverUrl)
                .putExtra(EXTRA_LANDSCAPE, landscape)
        )
    }
}

/**
 * The player page: one AliyunVodPlayerView filling the window.
 */
class AliyunPlayerActivity : Activity() {
    lateinit var playerView: AliyunVodPlayerView
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        playerView = AliyunVodPlayerView(this)
        setContentView(playerView)
        playerView.setOnFinishListener { finish() }
        if (intent.getBooleanExtra(AliyunPlayer.EXTRA_LANDSCAPE, false)) {
            playerView.lockFullScreen()
        }
        playerView.setUrlSource(intent.getStringExtra(AliyunPlayer.EXTRA_URL) ?: "", intent.getStringExtra(AliyunPlayer.EXTRA_TITLE))
    }

    override fun onBackPressed() {
        playerView.onBack()
    }

    override fun onDestroy() {
        playerView.onDestroy()
        super.onDestroy()
    }
}
