/*
 * Full-screen player control overlay that draws its title bar, bottom control bar, large progress
 * bar and screen-cast panel from the shared mControlData state. Each state-change callback from
 * the base class routes to private update methods, and every one of those re-reads mControlData
 * instead of using its own argument, so all of them stay consistent. initView must run before any
 * update method or initListener, because most of these methods dereference the looked-up views
 * with !!. User actions go the other way: click and seek events are passed to the matching
 * mControlListener callbacks, and the delayed-hide message in mHideHandler is paused during a drag
 * and rescheduled afterwards.
 */
package com.aliyun.vodplayerview.view.control

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat

import com.aliyun.vodplayer.R
import com.aliyun.vodplayerview.utils.TimeFormater
import com.aliyun.vodplayerview.view.interfaces.ViewAction
import com.aliyun.vodplayerview.widget.AliyunScreenMode
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView

/**
 * 全屏控制view
 */
class FullControlView : BaseControlView {

    /**
     * Top and bottom bar containers plus their buttons; the two bars are shown or hidden only
     * through updateAllTitleBar and updateAllControlBar.
     */
    private var mTitleBar: View? = null
    private var mControlBar: View? = null
    private var mTitlebarBackBtn: ImageView? = null
    private var mTitlebarText: TextView? = null
    private var mTitleMore: ImageView? = null
    private var mPlayStateBtn: ImageView? = null
    private var mScreenLockBtn: ImageView? = null
    private var mScreenModeBtn: ImageView? = null
    /**
     * Screen-cast panel: shown by onStartScreenCost and hidden by onExitScreenCost; its exit text
     * is wired to the DLNA exit callback.
     */
    private var mScreenCostLinearLayout: LinearLayout? = null
    private var mScreenCostStateTextView: TextView? = null
    private var mScreenCostExitTextView: TextView? = null

    /**
     * Large bottom info bar (position text, duration text, seekbar), filled only while the screen
     * mode is Full.
     */
    private var mLargeInfoBar: View? = null
    private var mLargePositionText: TextView? = null
    private var mLargeDurationText: TextView? = null
    private var mLargeSeekbar: SeekBar? = null

    /**
     * All three constructors pass their arguments unchanged to BaseControlView.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * The view returns itself as the control view, so the whole overlay is what gets shown or
     * hidden.
     */
    override fun getControlView(): View {
        return this
    }

    override fun getLayoutRes(): Int {
        return R.layout.view_full_control
    }


    /**
     * 延时隐藏消息
     */
    private fun hideDelayed() {
        // Removing any pending hide first leaves at most one hide message queued, so each call
        // restarts the countdown instead of adding a second one.
        mHideHandler.removeMessages(HideHandler.WHAT_HIDE)
        mHideHandler.sendEmptyMessageDelayed(HideHandler.WHAT_HIDE, HideHandler.DELAY_TIME)
    }

    /**
     * 隐藏NativeSeekBar
     */
    private fun hideNativeSeekBar() {
        mLargeSeekbar?.visibility = View.GONE
    }

    /**
     * 更新控制条应该是否显示
     */
    private fun updateAllControlBar() {
        // A locked screen overrides the can-show flag, so unlocking brings the bar back only if it
        // was allowed before.
        val canShow =
            mControlData.mControlBarCanShow && !mControlData.mScreenLocked
        // INVISIBLE rather than GONE keeps the bar's layout space reserved while hidden.
        mControlBar?.visibility =
            if (canShow){
                View.VISIBLE
            }else{
                View.INVISIBLE
            }
    }

    /**
     * 更新标题栏应该是否显示
     */
    private fun updateAllTitleBar() {
        val canShow =
            mControlData.mTitleBarCanShow && !mControlData.mScreenLocked
        mTitleBar?.visibility =
            if (canShow){
                View.VISIBLE
            }else{
                View.INVISIBLE
            }
    }

    /**
     * 更新大底部信息栏
     */
    private fun updateLargeInfoBar() {
        // Outside Full mode nothing here changes, including the info bar's visibility.
        if (mControlData.mAliyunScreenMode == AliyunScreenMode.Full) {
            if (mControlData.mAliyunMediaInfo != null) {
                // The duration text and seekbar max share one millisecond scale; for example, a
                // duration of 90000 sets max to 90000 and the text to "/" plus formatMs(90000). A
                // null duration falls back to 0.
                mLargeDurationText!!.text = "/${TimeFormater.formatMs(mControlData.mAliyunMediaInfo?.duration?.toLong()?:0L)}"
                mLargeSeekbar!!.max = mControlData.mAliyunMediaInfo?.duration?:0
            } else {
                mLargeDurationText!!.text = "/${TimeFormater.formatMs(0L)}"
                mLargeSeekbar!!.max = 0
            }
            // While the user is dragging, incoming position updates are skipped so they don't pull
            // the thumb and the position text away from the user's finger.
            if (!mControlData.isSeekbarTouching) {
                mLargeSeekbar!!.secondaryProgress = mControlData.mVideoBufferPosition
                mLargeSeekbar!!.progress = mControlData.mVideoPosition
                mLargePositionText!!.text = TimeFormater.formatMs(mControlData.mVideoPosition.toLong())
            }
            mLargeInfoBar!!.visibility = View.VISIBLE
        }
    }

    /**
     * 更新播放按钮应该展示的内容
     */
    private fun updatePlayStateBtn() {
        // During screen casting the play button is removed entirely. A play state other than
        // NotPlaying or Playing leaves the current icon unchanged.
        if (mControlData.mInScreenCosting) {
            mPlayStateBtn!!.visibility = View.GONE
        } else {
            mPlayStateBtn!!.visibility = View.VISIBLE
            if (mControlData.mPlayState == ControlData.PlayState.NotPlaying) {
                mPlayStateBtn!!.setImageResource(R.drawable.alivc_playstate_play)
            } else if (mControlData.mPlayState == ControlData.PlayState.Playing) {
                mPlayStateBtn!!.setImageResource(R.drawable.alivc_playstate_pause)
            }
        }
    }

    /**
     * 更新锁屏按钮应该展示的状态
     */
    private fun updateScreenLockBtn() {
        if (mControlData.mScreenLocked) {
            mScreenLockBtn!!.setImageResource(R.drawable.alivc_screen_lock)
        } else {
            mScreenLockBtn!!.setImageResource(R.drawable.alivc_screen_unlock)
        }
        // The lock button exists only in Full mode and outside casting; its icon is updated either
        // way so it is already correct when it reappears.
        if (mControlData.mAliyunScreenMode == AliyunScreenMode.Full && !mControlData.mInScreenCosting) {
            mScreenLockBtn!!.visibility = View.VISIBLE
        } else {
            mScreenLockBtn!!.visibility = View.GONE
        }
        // Kept in step here because the more button follows the same casting condition.
        updateShowMoreBtn()
    }

    /**
     * 更新切屏按钮应该展示的状态
     */
    private fun updateScreenModeBtn() {
        // Only Full mode sets the icon; any other mode keeps whatever icon was last set.
        if (mControlData.mAliyunScreenMode == AliyunScreenMode.Full) {
            mScreenModeBtn!!.setImageResource(R.drawable.alivc_screen_mode_small)
        }
    }

    /**
     * 切换seekbar主题
     */
    private fun updateSeekBarTheme(theme: AliyunVodPlayerView.Theme?) {
        // Blue is the default, so a null theme or one that matches no branch falls back to the
        // blue drawables.
        var seekbarBg = R.drawable.alivc_info_seekbar_bg_blue
        var seekbarThumb = R.drawable.alivc_info_seekbar_thumb_blue
        if (theme == AliyunVodPlayerView.Theme.Blue) {
            seekbarBg = R.drawable.alivc_info_seekbar_bg_blue
            seekbarThumb = R.drawable.alivc_info_seekbar_thumb_blue
        } else if (theme == AliyunVodPlayerView.Theme.Green) {
            seekbarBg = R.drawable.alivc_info_seekbar_bg_green
            seekbarThumb = R.drawable.alivc_info_seekbar_thumb_green
        } else if (theme == AliyunVodPlayerView.Theme.Orange) {
            seekbarBg = R.drawable.alivc_info_seekbar_bg_orange
            seekbarThumb = R.drawable.alivc_info_seekbar_thumb_orange
        } else if (theme == AliyunVodPlayerView.Theme.Red) {
            seekbarBg = R.drawable.alivc_info_seekbar_bg_red
            seekbarThumb = R.drawable.alivc_info_seekbar_thumb_red
        }
        val progressDrawable =
            ContextCompat.getDrawable(context, seekbarBg)
        val thumbDrawable =
            ContextCompat.getDrawable(context, seekbarThumb)
        mLargeSeekbar!!.progressDrawable = progressDrawable
        mLargeSeekbar!!.thumb = thumbDrawable
    }

    /**
     * 更新"显示更多"应该展示的状态
     */
    private fun updateShowMoreBtn() {
        if (!mControlData.mInScreenCosting) {
            mTitleMore!!.visibility = View.VISIBLE
        } else {
            mTitleMore!!.visibility = View.GONE
        }
    }

    private fun updateTitleView() {
        // A missing media info or an empty title clears the text rather than leaving the previous
        // video's title.
        if (mControlData.mAliyunMediaInfo != null && !TextUtils.isEmpty(mControlData.mAliyunMediaInfo?.title)) {
            mTitlebarText?.text = mControlData.mAliyunMediaInfo?.title
        } else {
            mTitlebarText?.text = ""
        }
    }

    override fun initView() {
        mTitleBar = findViewById(R.id.titlebar)
        mControlBar = findViewById(R.id.controlbar)
        mTitlebarBackBtn = findViewById<View>(R.id.alivc_title_back) as ImageView
        mTitlebarText = findViewById<View>(R.id.alivc_title_title) as TextView
        mTitleMore = findViewById(R.id.alivc_title_more)
        mScreenModeBtn = findViewById<View>(R.id.alivc_screen_mode) as ImageView
        mScreenLockBtn = findViewById<View>(R.id.alivc_screen_lock) as ImageView
        mPlayStateBtn = findViewById<View>(R.id.alivc_player_state) as ImageView


        mLargeInfoBar = findViewById(R.id.alivc_info_large_bar)
        mLargePositionText = findViewById<View>(R.id.alivc_info_large_position) as TextView
        mLargeDurationText = findViewById<View>(R.id.alivc_info_large_duration) as TextView
        mLargeSeekbar = findViewById<View>(R.id.alivc_info_large_seekbar) as SeekBar

        mScreenCostLinearLayout = findViewById(R.id.screen_cost_ll)
        mScreenCostStateTextView = findViewById(R.id.tv_screen_cost_state)
        mScreenCostExitTextView = findViewById(R.id.tv_exit)
    }

    /**
     * Resetting is just a full redraw from the current mControlData.
     */
    override fun reset() {
        updateAllViews()
    }



    /**
     * Always true for this overlay.
     */
    override fun isAddSubView(): Boolean {
        return true
    }

    /**
     * Locking affects the lock icon and both bars at once, since the bars' visibility depends on
     * mScreenLocked.
     */
    override fun onScreenLockedChange(data: ControlData) {
        updateScreenLockBtn()
        updateAllTitleBar()
        updateAllControlBar()
        updateShowMoreBtn()
    }

    /**
     * Position and buffer changes both redraw the whole info bar; the touch check inside it is
     * what prevents jumps during a drag.
     */
    override fun onVideoPositionChange(data: ControlData) {
        updateLargeInfoBar()
    }

    override fun onVideoBufferPositionChange(data: ControlData) {
        updateLargeInfoBar()
    }

    override fun onPlayStateChange(data: ControlData) {
        updatePlayStateBtn()
    }

    /**
     * New media info changes both the duration or max on the info bar and the title.
     */
    override fun onAliyunMediaInfoChange(data: ControlData) {
        updateLargeInfoBar()
        updateTitleView()
    }

    override fun onSetTitleBarCanShow(show: Boolean) {
        updateAllTitleBar()
    }

    override fun onSetControlBarCanShow(show: Boolean) {
        updateAllControlBar()
    }

    /**
     * Sets the text directly, so the next updateTitleView call, through updateAllViews or a media
     * info change, overwrites it with the media title or an empty string.
     */
    override fun onSetTitle(text: String?) {
        mTitlebarText?.text = text
    }

    override fun setTheme(theme: AliyunVodPlayerView.Theme?) {
        updateSeekBarTheme(theme)
    }

    /**
     * The mode argument is ignored; every update reads mAliyunScreenMode from mControlData
     * instead.
     */
    override fun setScreenModeStatus(mode: AliyunScreenMode?) {
        updateLargeInfoBar()
        updateScreenLockBtn()
        updateScreenModeBtn()
        updateShowMoreBtn()
    }

    /**
     * super.show runs first, then the view is made visible and every part is redrawn from current
     * state.
     */
    override fun show() {
        super.show()
        visibility = View.VISIBLE
        updateAllViews()
    }

    override fun hide(hideType: ViewAction.HideType?) {
        // Hides the whole overlay whatever hideType is passed.
        visibility = View.GONE
    }

    /**
     * Redraws every part in one pass. updateShowMoreBtn also runs inside updateScreenLockBtn, so
     * calling it last only repeats the same result.
     */
    override fun updateAllViews() {
        updateTitleView()
        updateScreenLockBtn()
        updatePlayStateBtn()
        updateLargeInfoBar()
        updateScreenModeBtn()
        updateAllTitleBar()
        updateAllControlBar()
        updateShowMoreBtn()
    }

    override fun onShowMoreButton() {
        // Sets the button visible unconditionally; a later updateShowMoreBtn call during casting
        // hides it again.
        mTitleMore!!.visibility = View.VISIBLE
    }

    override fun onShowScreenModeButton(show: Boolean) {
        if (show) {
            mScreenModeBtn!!.visibility = View.VISIBLE
        } else {
            mScreenModeBtn!!.visibility = View.GONE
        }
    }

    override fun onShowNativeSeekBar() {
        mLargeSeekbar?.visibility = View.VISIBLE
    }

    override fun onShowTitleBarBackButton(show: Boolean) {
        if (show) {
            mTitlebarBackBtn!!.visibility = View.VISIBLE
        } else {
            mTitlebarBackBtn!!.visibility = View.GONE
        }
    }

    override fun onStartScreenCost() {
        // INVISIBLE keeps the screen mode button's space, so the rest of the bar doesn't shift
        // while casting.
        mScreenModeBtn?.visibility = View.INVISIBLE
        mScreenCostLinearLayout?.visibility = View.VISIBLE

        // These updates run after casting has begun, so they assume mInScreenCosting is already
        // true in mControlData; the play, lock and more buttons then all hide.
        updatePlayStateBtn()
        hideNativeSeekBar()
        updateShowMoreBtn()
        updateScreenLockBtn()

        if (mControlData.mAliyunScreenMode == AliyunScreenMode.Full) {
            //隐藏计时显示
            mLargePositionText?.visibility = View.GONE
            mLargeDurationText?.visibility = View.GONE
        }
    }

    override fun onExitScreenCost() {
        updateShowMoreBtn()
        updatePlayStateBtn()
        updateScreenLockBtn()

        // Restores what onStartScreenCost hid. Updates run first, so they assume mInScreenCosting
        // has already been cleared.
        mScreenModeBtn?.visibility = View.VISIBLE
        mScreenCostLinearLayout?.visibility = View.GONE

        if (mControlData.mAliyunScreenMode == AliyunScreenMode.Full) {
            //恢复计时显示
            mLargePositionText!!.visibility = View.VISIBLE
            mLargeDurationText!!.visibility = View.VISIBLE
        }

        // Starts the auto-hide countdown again so the restored controls don't stay on screen
        // indefinitely.
        hideDelayed()
    }

    override fun initListener() {
        mTitlebarBackBtn!!.setOnClickListener {
            mControlListener.mOnBackClickListener?.onClick()
        }

        mPlayStateBtn!!.setOnClickListener {
            mControlListener.mOnPlayStateClickListener?.onPlayStateClick()
        }

        mScreenLockBtn!!.setOnClickListener {
            mControlListener.mOnScreenLockClickListener?.onClick()
        }

        mScreenModeBtn!!.setOnClickListener {
            mControlListener.mOnScreenModeClickListener?.onClick()
        }

        mScreenCostExitTextView!!.setOnClickListener {
            mControlListener.mOnDLNAControlListener?.onExit()
        }

        val seekBarListener: SeekBar.OnSeekBarChangeListener =
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // Only drags by the user update the position text; programmatic progress set
                    // by updateLargeInfoBar already writes that text itself.
                    if (fromUser) {
                        if (mControlData.mAliyunScreenMode == AliyunScreenMode.Full) {
                            mLargePositionText!!.text = TimeFormater.formatMs(progress.toLong())
                        }
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    // Setting the flag stops updateLargeInfoBar from overwriting progress, and
                    // removing the hide message keeps the controls up for the whole drag.
                    mControlData.isSeekbarTouching = true
                    mHideHandler.removeMessages(HideHandler.WHAT_HIDE)
                    mControlListener.mOnSeekListener?.onSeekStart(seekBar.progress)
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    // The seek end is reported before the touch flag clears, so position updates
                    // resume only after the listener has the final progress.
                    mControlListener.mOnSeekListener?.onSeekEnd(seekBar.progress)
                    mControlData.isSeekbarTouching = false
                    mHideHandler.removeMessages(HideHandler.WHAT_HIDE)
                    // Auto-hide is rescheduled from the moment the drag ends.
                    mHideHandler.sendEmptyMessageDelayed(
                        HideHandler.WHAT_HIDE,
                        HideHandler.DELAY_TIME
                    )
                }
            }
        mLargeSeekbar!!.setOnSeekBarChangeListener(seekBarListener)

        mTitleMore!!.setOnClickListener {
            mControlListener.mOnShowMoreClickListener?.showMore()
        }
    }
}
