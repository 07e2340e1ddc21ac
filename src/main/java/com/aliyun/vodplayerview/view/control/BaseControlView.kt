/*
 * Base layout for the player's control bars. Each constructor inflates the subclass's layout into
 * itself and then lets the subclass bind its views and listeners. A caller supplies a shared
 * ControlData, which triggers a full redraw, and a ControlListener for user actions. show() arms a
 * delayed message on HideHandler, which later hides the bar through ViewAction.hide unless the
 * seek bar is being dragged or a screen gesture is in progress.
 */
package com.aliyun.vodplayerview.view.control

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.aliyun.vodplayerview.view.interfaces.ViewAction
import java.lang.ref.WeakReference

/**
 * BaseControlView是控件view的基类，它实现了[ControlWidget]接口。
 */
abstract class BaseControlView : RelativeLayout, ControlWidget {
    /**
     * The hide handler reads this field when its message fires, so replacing it through
     * setControlData also changes what a later hide checks.
     */
    protected lateinit var mControlData: ControlData
    protected lateinit var mControlListener: ControlListener

    /**
     * Inflation comes first so that initView can find the child views, and all three constructors
     * keep the same inflate, initView, initListener order.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(getLayoutRes(), this, true)
        initView()
        initListener()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(getLayoutRes(), this, true)
        initView()
        initListener()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(getLayoutRes(), this, true)
        initView()
        initListener()
    }

    override fun getControlView(): View = this

    override fun setControlData(controlData: ControlData) {
        this.mControlData = controlData
        updateAllViews()
    }

    override fun setControlListener(controlListener: ControlListener) {
        this.mControlListener = controlListener
    }

    abstract fun getLayoutRes(): Int
    abstract fun initView()
    abstract fun initListener()
    abstract fun updateAllViews()


    /**
     * 显示控制条
     */
    override fun show() {
        // Removing the pending hide first makes each show() restart the 5 s countdown instead of
        // stacking hides. The handler is built on the first show(), so setControlData must come
        // before it. The handler reads the view's current ControlData when it fires, and it
        // uses the calling thread's looper.
        mHideHandler.removeMessages(HideHandler.Companion.WHAT_HIDE)
        mHideHandler.sendEmptyMessageDelayed(HideHandler.Companion.WHAT_HIDE, HideHandler.Companion.DELAY_TIME.toLong())
    }

    /**
     * 延迟5s Hide()
     */
    protected val mHideHandler by lazy { HideHandler(mControlData, this) }

    /**
     * 控制条默认5s隐藏,避免内存泄漏.
     */

    class HideHandler(
        private val controlData: ControlData?,
        observer: ControlData.IObserver
    ) : Handler() {
        /**
         * The view is held weakly so that a pending hide message does not keep a detached view
         * alive. If the view has been collected, the message is ignored.
         */
        private val controlViewWeakReference = WeakReference(observer)

        companion object {
            val WHAT_HIDE = 0
            val DELAY_TIME = 5000L              //5s
        }

        override fun handleMessage(msg: Message) {
            controlViewWeakReference.get()?.let {
                val data = if (it is BaseControlView) it.mControlData else controlData
                // Null data gives null == false, which is false, so nothing hides. Hiding also
                // waits while the seek bar is being dragged or a screen gesture is active.
                if (data?.isSeekbarTouching == false && !data.mInScreenCosting) {
                    it.hide(ViewAction.HideType.Normal)
                }
            }
            super.handleMessage(msg)
        }
    }

}
