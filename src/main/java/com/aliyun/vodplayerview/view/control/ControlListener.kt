/*
 * Plain holder of optional callbacks for control-bar actions such as back, play toggle, seeking,
 * DLNA, screen lock and screen mode. Every field starts null, so callers must null-check before
 * invoking one.
 */
package com.aliyun.vodplayerview.view.control

/**
 * ControlListener控制条控制的一些操作
 */
class ControlListener {

    /**
     * Each action keeps only its latest listener, and assigning a new one replaces the old one.
     */
    var mOnShowMoreClickListener: OnShowMoreClickListener? = null
    var mOnBackClickListener: OnBackClickListener? = null
    var mOnPlayStateClickListener: OnPlayStateClickListener? = null
    var mOnSeekListener: OnSeekListener? = null
    var mOnDLNAControlListener: OnDLNAControlListener? = null
    var mOnScreenLockClickListener: OnScreenLockClickListener? = null
    var mOnScreenModeClickListener: OnScreenModeClickListener? = null

    /**
     * 点击更多的回调
     */
    interface OnShowMoreClickListener {
        fun showMore()
    }

    interface OnBackClickListener {
        fun onClick()
    }

    interface OnPlayStateClickListener {
        /**
         * 播放和暂停状态切换
         */
        fun onPlayStateClick()
    }

    interface OnSeekListener {
        fun onSeekStart(position: Int)

        fun onSeekEnd(position: Int)
    }

    interface OnDLNAControlListener {
        fun onExit()

        fun onChangeQuality()
    }

    interface OnScreenLockClickListener {
        /**
         * 屏幕锁定
         */
        fun onClick()
    }

    interface OnScreenModeClickListener {
        /**
         * 横竖屏切换
         */
        fun onClick()

    }

}
