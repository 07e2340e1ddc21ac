package com.aliyun.vodplayerview.view.control

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.aliyun.vodplayer.R
import com.aliyun.vodplayerview.utils.TimeFormater
import com.aliyun.vodplayerview.view.interfaces.ViewAction
import com.aliyun.vodplayerview.widget.AliyunScreenMode
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView

/**
 * 小屏控制view: title, play state, position and the button to full screen.
 */
class SmallControlView(context: Context) : BaseControlView(context) {

    private var mTitleBar: View? = null
    private var mControlBar: View? = null
    private var mTitlebarBackBtn: ImageView? = null
    private var mTitlebarText: TextView? = null
    private var mPlayStateBtn: ImageView? = null
    private var mScreenModeBtn: ImageView? = null
    private var mPositionText: TextView? = null

    override fun getLayoutRes(): Int = R.layout.view_small_control

    override fun initView() {
        mTitleBar = findViewById(R.id.titlebar)
        mControlBar = findViewById(R.id.controlbar)
        mTitlebarBackBtn = findViewById(R.id.alivc_title_back)
        mTitlebarText = findViewById(R.id.alivc_title_title)
        mPlayStateBtn = findViewById(R.id.alivc_player_state)
        mScreenModeBtn = findViewById(R.id.alivc_screen_mode)
        mPositionText = findViewById(R.id.alivc_info_small_position)
    }

    override fun initListener() {
        mTitlebarBackBtn!!.setOnClickListener { mControlListener.mOnBackClickListener?.onClick() }
        mPlayStateBtn!!.setOnClickListener { mControlListener.mOnPlayStateClickListener?.onPlayStateClick() }
        mScreenModeBtn!!.setOnClickListener { mControlListener.mOnScreenModeClickListener?.onClick() }
    }

    override fun updateAllViews() {
        mTitlebarText?.text = mControlData.mAliyunMediaInfo?.title ?: ""
        mPlayStateBtn?.setImageResource(
            if (mControlData.mPlayState == ControlData.PlayState.Playing) R.drawable.alivc_playstate_pause
            else R.drawable.alivc_playstate_play
        )
        val duration = mControlData.mAliyunMediaInfo?.duration?.toLong() ?: 0L
        mPositionText?.text = TimeFormater.formatMs(mControlData.mVideoPosition.toLong()) + "/" + TimeFormater.formatMs(duration)
        mTitleBar?.visibility = if (mControlData.mTitleBarCanShow) View.VISIBLE else View.INVISIBLE
        mControlBar?.visibility = if (mControlData.mControlBarCanShow) View.VISIBLE else View.INVISIBLE
    }

    override fun isAddSubView(): Boolean = true

    override fun reset() = updateAllViews()

    override fun show() {
        super.show()
        visibility = View.VISIBLE
        updateAllViews()
    }

    override fun hide(hideType: ViewAction.HideType?) {
        visibility = View.GONE
    }

    override fun setScreenModeStatus(mode: AliyunScreenMode?) = updateAllViews()

    override fun setTheme(theme: AliyunVodPlayerView.Theme?) {}

    override fun onPlayStateChange(data: ControlData) = updateAllViews()

    override fun onVideoPositionChange(data: ControlData) = updateAllViews()

    override fun onVideoBufferPositionChange(data: ControlData) {}

    override fun onAliyunMediaInfoChange(data: ControlData) = updateAllViews()

    override fun onScreenLockedChange(data: ControlData) {}

    override fun onExitScreenCost() {}

    override fun onSetControlBarCanShow(show: Boolean) = updateAllViews()

    override fun onSetTitle(text: String?) {
        mTitlebarText?.text = text
    }

    override fun onSetTitleBarCanShow(show: Boolean) = updateAllViews()

    override fun onShowMoreButton() {}

    override fun onShowNativeSeekBar() {}

    override fun onShowScreenModeButton(show: Boolean) {
        mScreenModeBtn?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onShowTitleBarBackButton(show: Boolean) {
        mTitlebarBackBtn?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onStartScreenCost() {}
}
