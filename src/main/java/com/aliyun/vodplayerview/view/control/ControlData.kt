/*
 * Holds the player state shared by the control widgets and pushes each change to the registered
 * IObserver instances. The six observable properties run their callback after every assignment,
 * even when the new value equals the old one. An exception from an observer is caught and printed,
 * which also ends that pass before the remaining observers are called. Plain flags such as
 * isSeekbarTouching and mInScreenCosting notify nobody; they are only read, for example by the
 * position gate and by the hide handler.
 */
package com.aliyun.vodplayerview.view.control

import com.aliyun.player.nativeclass.MediaInfo
import com.aliyun.vodplayerview.view.interfaces.ViewAction
import com.aliyun.vodplayerview.widget.AliyunScreenMode
import kotlin.properties.Delegates

/**
 * 控制条控制的主要内容,它将充当数据可观察者的角色
 */
class ControlData {
    /**
     * 主要内容
     */
    var mVideoPosition by Delegates.observable(0) { property, oldValue, newValue ->
        try {
            // While the seek bar is being dragged, the new position is still stored but observers
            // are not told about it.
            if (!isSeekbarTouching) {
                observerList.forEach {
                    it?.onVideoPositionChange(this)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }   //视频位置
    var mVideoBufferPosition by Delegates.observable(0) { property, oldValue, newValue ->
        try {
            observerList.forEach {
                it?.onVideoBufferPositionChange(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    } //视频缓冲位置
    var mScreenLocked by Delegates.observable(false) { property, oldValue, newValue ->
        try {
            observerList.forEach {
                it?.onScreenLockedChange(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }     //锁屏状态      默认取消锁屏状态
    var mAliyunMediaInfo: MediaInfo? by Delegates.observable(null) { property, oldValue, newValue ->
        try {
            observerList.forEach {
                it?.onAliyunMediaInfoChange(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }       //视频信息
    var mAliyunScreenMode by Delegates.observable(AliyunScreenMode.Small) { property, oldValue, newValue ->
        try {
            observerList.forEach {
                // Unlike the other properties, this one calls setScreenModeStatus with the new
                // mode instead of passing the whole ControlData.
                it?.setScreenModeStatus(newValue)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }  //屏幕模式      默认小屏幕
    var mPlayState: PlayState by Delegates.observable(PlayState.NotPlaying) { property, oldValue, newValue ->
        try {
            observerList.forEach {
                it?.onPlayStateChange(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }  //播放状态
    /**
     * 非主要内容
     */
    var mHideType: ViewAction.HideType? = null  //隐藏类型
    var isSeekbarTouching: Boolean = false  //是否seekbar正在拖动  　默认没有
    var mInScreenCosting: Boolean = false //屏幕触摸的耗时操作 比如声音 或者 亮度 调整

    /**
     * Entries may be null because addObserver accepts null, and the callbacks skip them through a
     * safe call.
     */
    internal val observerList = mutableListOf<IObserver?>()    //观察者管理队列,反注册的时候要注意移除

    fun addObserver(observer: IObserver?) {
        //累计添加
        observerList.let {
            // Duplicates are rejected by an equality check, so registering the same observer a
            // second time does nothing and it is notified only once per change.
            if (!observerList.contains(observer)) {
                observerList.add(observer)
            }
        }
    }

    fun removeObserver(observer: IObserver?) {
        observerList.let {
            if (observerList.contains(observer)) {
                observerList.remove(observer)
            }
        }
    }

    var mTitleBarCanShow = true
    var mControlBarCanShow = true

    /**
     * 播放状态，播放时/pause时
     */
    enum class PlayState {
        Playing,//播放时
        NotPlaying //暂停时，播放错误/完成/未开始播放/停止
    }


    /**
     * 作为观察者，注意在使用到对应内容的Widget中去实现此接口
     * 或者对应的ControlView去实现此接口
     */
    interface IObserver : ViewAction {
        fun onPlayStateChange(data: ControlData)
        fun onVideoPositionChange(data: ControlData)
        fun onVideoBufferPositionChange(data: ControlData)
        fun onAliyunMediaInfoChange(data: ControlData)
        fun onScreenLockedChange(data: ControlData)
    }
}
