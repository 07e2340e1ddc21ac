/*
 * Keeps two lists of control widgets, one for the small-screen mode and one for full screen, and
 * drives them all from one place. Each widget added gets the same shared ControlData and
 * ControlListener and is registered as an observer of that data, so every widget reads one common
 * player state and reports user actions to one set of callbacks. Player-facing calls either write
 * a field of the shared data, forward the call to every widget in both lists, or both. Visibility
 * calls act on the list that matches the stored screen mode, and a stored hide type of End blocks
 * show() until reset() or setHideType() replaces it.
 */
package com.aliyun.vodplayerview.view.control

import android.content.Context
import android.view.View

import com.aliyun.player.nativeclass.MediaInfo
import com.aliyun.vodplayerview.theme.ITheme
import com.aliyun.vodplayerview.view.interfaces.ViewAction.HideType
import com.aliyun.vodplayerview.widget.AliyunScreenMode
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView.Theme

/**
 * 控件管理类
 *
 * @param context 上下文
 */
internal class ControlManager(val context: Context) : ITheme {

    /**
     * Single state object shared by every widget in both lists; its first access happens inside
     * the init block, through addSmallControl.
     */
    private val controlData: ControlData by lazy { ControlData() }
    /**
     * Single callback holder shared by every widget; the setOn...Listener methods below replace
     * its fields, so a listener set after the widgets were added still reaches them through this
     * one object.
     */
    private val controlListener: ControlListener by lazy { ControlListener() }

    /** 小屏模式下的控件 */
    private var smallControls: MutableList<ControlWidget> = ArrayList()

    /** 全屏模式下的控件 */
    private var fullControls: MutableList<ControlWidget> = ArrayList()

    /**
     * The two lists are declared above this block, so they are initialised before these add calls
     * use them; moving this block above them would make the add calls run against lists that do
     * not exist yet. Each list starts with one default view built from the context.
     */
    init {
        addSmallControl(SmallControlView(context))
        addFullControl(FullControlView(context))
    }

    /**
     * 获取全屏模式下的UI界面控件
     *
     * @return 控件
     */
    fun getFullControl(): List<ControlWidget> {
        // Returns the internal list itself rather than a copy, so the caller sees widgets that are
        // added or replaced later.
        return fullControls
    }

    /**
     * 设置全屏模式下的控件
     *
     * @param widgets 控件
     */
    fun setFullControl(widgets: List<ControlWidget>) {
        try {
            // The old widgets are unregistered from the shared data before the list is emptied, so
            // they are no longer registered as observers of controlData.
            fullControls.forEach {
                controlData.removeObserver(it)
            }
            fullControls.clear()
            // Each widget goes through addFullControl, so a widget that appears twice in the input
            // list is added only once. If one add throws, the catch below leaves the list with
            // only the widgets added before it.
            widgets.forEach {
                addFullControl(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 添加全屏时的UI界面控件
     *
     * @param widget 控件
     */
    fun addFullControl(widget: ControlWidget) {
        try {
            // The contains check uses equality, so a widget already in the list is never given the
            // data and listener again or registered a second time as an observer.
            if (fullControls.contains(widget)) return
            // The widget receives the shared data and listener before it is registered as an
            // observer and stored in the list.
            widget.apply {
                setControlData(controlData)
                setControlListener(controlListener)
                controlData.addObserver(this)
                fullControls.add(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 销毁
     */
    fun destroy() {
        // Only the two lists are emptied here. The shared data and listener objects are left as
        // they are.
        smallControls.clear()
        fullControls.clear()
    }

    /**
     * 退出投屏模式
     */
    fun exitScreenCost() {
        // Any exception thrown by one widget ends the loop, so the widgets after it are not
        // called. For example, if a small widget throws, none of the full widgets are told. The
        // same holds for every other method wrapped in try/catch here.
        try {
            smallControls.forEach {
                it.onExitScreenCost()
            }
            fullControls.forEach {
                it.onExitScreenCost()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取视频媒体信息
     *
     * @return 视频媒体信息
     */
    fun getMediaInfo(): MediaInfo? {
        return controlData.mAliyunMediaInfo
    }

    /**
     * 获取小屏模式下的UI界面控件
     *
     * @return 控件
     */
    fun getSmallControl(): List<ControlWidget> {
        return smallControls
    }

    /**
     * 获取当前播放位置
     *
     * @return 当前播放位置
     */
    fun getVideoPosition(): Int {
        return controlData.mVideoPosition
    }

    /**
     * 隐藏UI界面控件
     *
     * @param hideType 隐藏类型
     */
    fun hide(hideType: HideType?) {
        try {
            // Once End is stored it sticks. For example, hide(End) followed by hide(Normal) keeps
            // End, so a later show() does nothing until reset() sets the field to null or
            // setHideType() overwrites it. The widgets in both lists are still told about every
            // hide call.
            if (controlData.mHideType != HideType.End) {
                controlData.mHideType = hideType
            }
            smallControls.forEach {
                it.hide(hideType)
            }
            fullControls.forEach {
                it.hide(hideType)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 重置
     */
    fun reset() {
        try {
            // Setting the hide type back to null is what lets show() work again after a hide with
            // End.
            controlData.mHideType = null
            // Only the media info, position, play state and hide type are cleared. The screen
            // mode, lock state and the flags for whether the bars can show keep their values.
            controlData.mAliyunMediaInfo = null
            controlData.mVideoPosition = 0
            controlData.mPlayState = ControlData.PlayState.NotPlaying
            smallControls.forEach {
                it.reset()
            }
            fullControls.forEach {
                it.reset()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 设置判断是否可以显示控制条
     *
     * @param show true 可以显示，false不可以显示
     */
    fun setControlBarCanShow(show: Boolean) {
        try {
            // The flag is stored in the shared data and also pushed to each widget, so widgets can
            // get it either by reading the data or through this call.
            controlData.mControlBarCanShow = show
            smallControls.forEach {
                it.onSetControlBarCanShow(show)
            }
            fullControls.forEach {
                it.onSetControlBarCanShow(show)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 设置是否为MTS播放源（空实现）
     *
     * @param isMts 是否为MTS播放源
     */
    fun setIsMtsSource(isMts: Boolean) {
    }

    /**
     * 设置隐藏类型
     *
     * @param hideType 隐藏类型
     */
    fun setHideType(hideType: HideType) {
        // Unlike hide(), this writes the value directly, even when End is already stored, and
        // calls no widget.
        controlData.mHideType = hideType
    }

    /**
     * 设置是否在投屏
     *
     * @param isScreenCosting 是否在投屏
     */
    fun setInScreenCosting(isScreenCosting: Boolean) {
        // Only stores the flag. Unlike startScreenCost() and exitScreenCost(), no widget is called
        // here.
        controlData.mInScreenCosting = isScreenCosting
    }

    /**
     * 设置视频媒体信息
     *
     * @param aliyunMediaInfo 视频媒体信息
     */
    fun setMediaInfo(aliyunMediaInfo: MediaInfo) {
        controlData.mAliyunMediaInfo = aliyunMediaInfo
    }

    /**
     * 设置点击返回事件监听
     *
     * @param onBackClickListener 监听事件
     */
    fun setOnBackClickListener(onBackClickListener: ControlListener.OnBackClickListener) {
        controlListener.mOnBackClickListener = onBackClickListener
    }

    /**
     * 设置DLNA控制监听
     *
     * @param onDLNAControlListener 监听事件
     */
    fun setOnDLNAControlListener(onDLNAControlListener: ControlListener.OnDLNAControlListener) {
        controlListener.mOnDLNAControlListener = onDLNAControlListener
    }

    /**
     * 设置强制清晰度显示（空实现）
     *
     * @param forceQuality 是否强制清晰度显示
     */
    fun setForceQuality(forceQuality: Boolean) {
    }

    /**
     * 设置播放状态改变的监听
     *
     * @param onPlayStateClickListener 监听事件
     */
    fun setOnPlayStateClickListener(onPlayStateClickListener: ControlListener.OnPlayStateClickListener) {
        controlListener.mOnPlayStateClickListener = onPlayStateClickListener
    }

    /**
     * 设置锁屏监听事件
     *
     * @param onScreenLockClickListener 监听事件
     */
    fun setOnScreenLockClickListener(onScreenLockClickListener: ControlListener.OnScreenLockClickListener) {
        controlListener.mOnScreenLockClickListener = onScreenLockClickListener
    }

    /**
     * 设置屏幕模式改变的监听
     *
     * @param onScreenModeClickListener 屏幕模式改变的监听事件
     */
    fun setOnScreenModeClickListener(onScreenModeClickListener: ControlListener.OnScreenModeClickListener) {
        controlListener.mOnScreenModeClickListener = onScreenModeClickListener
    }

    /**
     * 设置拖动进度条的监听
     *
     * @param onSeekListener 监听事件
     */
    fun setOnSeekListener(onSeekListener: ControlListener.OnSeekListener) {
        controlListener.mOnSeekListener = onSeekListener
    }

    /**
     * 设置显示更多按钮的监听
     *
     * @param onShowMoreClickListener 监听事件
     */
    fun setOnShowMoreClickListener(onShowMoreClickListener: ControlListener.OnShowMoreClickListener) {
        controlListener.mOnShowMoreClickListener = onShowMoreClickListener
    }

    /**
     * 设置播放状态
     *
     * @param playState 播放状态
     */
    fun setPlayState(playState: ControlData.PlayState) {
        // Only stores the value in the shared data; no widget method is called from here.
        controlData.mPlayState = playState
    }

    /**
     * 设置锁屏状态
     *
     * @param screenLocked 锁屏状态
     */
    fun setScreenLockStatus(screenLocked: Boolean) {
        controlData.mScreenLocked = screenLocked
    }

    /**
     * 设置当前屏幕模式
     *
     * @param mode 屏幕模式
     */
    fun setScreenModeStatus(mode: AliyunScreenMode) {
        try {
            controlData.mAliyunScreenMode = mode
            // The mode is stored first, so a later show() or switchVisibility() picks the same
            // list. Small shows the small widgets and hides the full ones with Normal, and any
            // other mode does the reverse. The stored hide type is neither checked nor changed.
            if (controlData.mAliyunScreenMode == AliyunScreenMode.Small) {
                smallControls.forEach {
                    it.show()
                }
                fullControls.forEach {
                    it.hide(HideType.Normal)
                }
            } else {
                fullControls.forEach {
                    it.show()
                }
                smallControls.forEach {
                    it.hide(HideType.Normal)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 设置小屏模式下的控件
     *
     * @param widgets 控件
     */
    fun setSmallControl(widgets: List<ControlWidget>) {
        try {
            // Does the same as setFullControl for the small-screen list: unregister the old
            // widgets, empty the list, then add each new widget once through addSmallControl.
            smallControls.forEach {
                controlData.removeObserver(it)
            }
            smallControls.clear()
            widgets.forEach {
                addSmallControl(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 添加小屏模式下的UI界面控件
     *
     * @param widget 控件
     */
    fun addSmallControl(widget: ControlWidget) {
        try {
            // A duplicate widget is skipped, as in addFullControl.
            if (smallControls.contains(widget)) return
            widget.apply {
                setControlData(controlData)
                setControlListener(controlListener)
                controlData.addObserver(this)
                smallControls.add(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 设置主题
     *
     * @param theme [Theme]
     */
    override fun setTheme(theme: Theme?) {
        try {
            smallControls.forEach {
                // The theme, which may be null, is passed to the small widgets first and then to
                // the full widgets.
                it.setTheme(theme)
            }
            fullControls.forEach {
                it.setTheme(theme)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 设置当前播放视频名称
     *
     * @param text 当前播放视频名称
     */
    fun setTitle(text: String?) {
        try {
            smallControls.forEach {
                it.onSetTitle(text)
            }
            fullControls.forEach {
                it.onSetTitle(text)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 设置是否显示弹出的标题栏
     *
     * @param show true 显示弹出的标题栏，false不显示弹出的标题栏
     */
    fun setTitleBarCanShow(show: Boolean) {
        try {
            controlData.mTitleBarCanShow = show
            smallControls.forEach {
                it.onSetTitleBarCanShow(show)
            }
            fullControls.forEach {
                it.onSetTitleBarCanShow(show)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 设置视频缓冲位置
     *
     * @param mVideoBufferPosition 视频缓冲位置
     */
    fun setVideoBufferPosition(mVideoBufferPosition: Int) {
        controlData.mVideoBufferPosition = mVideoBufferPosition
    }

    /**
     * 设置当前播放位置
     *
     * @param position 当前播放位置
     */
    fun setVideoPosition(position: Int) {
        controlData.mVideoPosition = position
    }

    /**
     * 显示所有控制界面控件
     */
    fun show() {
        try {
            // Only the list for the stored mode is shown, and nothing is shown while the hide type
            // is End. The widgets of the other mode are left as they are.
            if (controlData.mHideType != HideType.End) {
                if (controlData.mAliyunScreenMode == AliyunScreenMode.Small) {
                    smallControls.forEach {
                        it.show()
                    }
                } else {
                    fullControls.forEach {
                        it.show()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 显示右上角更多按钮
     */
    fun showMoreButton() {
        try {
            smallControls.forEach {
                it.onShowMoreButton()
            }
            fullControls.forEach {
                it.onShowMoreButton()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 设置当前清晰度（空实现）
     *
     * @param currentQuality 当前清晰度
     */
    fun setCurrentQuality(currentQuality: String) {
    }

    /**
     * 显示原生进度条
     */
    fun showNativeSeekBar() {
        try {
            smallControls.forEach {
                it.onShowNativeSeekBar()
            }
            fullControls.forEach {
                it.onShowNativeSeekBar()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 是否显示屏幕模式改变按钮
     *
     * @param show false不显示屏幕模式改变按钮，true显示屏幕模式改变按钮
     */
    fun showScreenModeButton(show: Boolean) {
        try {
            smallControls.forEach {
                it.onShowScreenModeButton(show)
            }
            fullControls.forEach {
                it.onShowScreenModeButton(show)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 是否显示标题栏返回按钮
     *
     * @param show false不显示，true显示
     */
    fun showTitleBarBackButton(show: Boolean) {
        try {
            smallControls.forEach {
                it.onShowTitleBarBackButton(show)
            }
            fullControls.forEach {
                it.onShowTitleBarBackButton(show)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 显示投屏模式
     */
    fun startScreenCost() {
        try {
            smallControls.forEach {
                it.onStartScreenCost()
            }
            fullControls.forEach {
                it.onStartScreenCost()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 切换控件可见状态
     */
    fun switchVisibility() {
        try {
            // Each widget in the active list is toggled by its own view's visibility. For example,
            // a visible widget is hidden with Normal and a gone or invisible one is shown. Unlike
            // show(), this does not check for End and does not change the stored hide type.
            if (controlData.mAliyunScreenMode == AliyunScreenMode.Small) {
                smallControls.forEach {
                    // Any visibility other than VISIBLE counts as hidden, so both INVISIBLE and
                    // GONE lead to show().
                    if (it.getControlView().visibility == View.VISIBLE) {
                        it.hide(HideType.Normal)
                    } else {
                        it.show()
                    }
                }
            } else {
                // Every mode other than Small toggles the full-screen list. The small list is not
                // touched.
                fullControls.forEach {
                    if (it.getControlView().visibility == View.VISIBLE) {
                        it.hide(HideType.Normal)
                    } else {
                        it.show()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
