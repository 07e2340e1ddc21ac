package com.aliyun.vodplayerview.view.control

import android.view.View

import com.aliyun.vodplayerview.theme.ITheme

/**
 * 控制UI控件接口
 */
internal interface ControlWidget : ITheme, ControlData.IObserver {

    /**
     * 获取控件视图
     *
     * @return 控件视图
     */
    fun getControlView(): View

    /**
     * 是否添加控件视图
     *
     * @return true：添加，false：未添加
     */
    fun isAddSubView(): Boolean

    /**
     * 退出投屏模式
     */
    fun onExitScreenCost()

    /**
     * 设置是否能显示控制栏
     *
     * @param show false：不能显示，true：能显示
     */
    fun onSetControlBarCanShow(show: Boolean)

    /**
     * 设置标题
     *
     * @param text 标题
     */
    fun onSetTitle(text: String?)

    /**
     * 设置是否显示弹出的标题栏
     *
     * @param show true 显示弹出的标题栏，false不显示弹出的标题栏
     */
    fun onSetTitleBarCanShow(show: Boolean)

    /**
     * 显示右上角更多按钮
     */
    fun onShowMoreButton()

    /**
     * 显示原生进度条
     */
    fun onShowNativeSeekBar()

    /**
     * 是否显示屏幕模式改变按钮
     *
     * @param show false不显示屏幕模式改变按钮，true显示屏幕模式改变按钮
     */
    fun onShowScreenModeButton(show: Boolean)

    /**
     * 是否显示标题栏返回按钮
     *
     * @param show false不显示，true显示
     */
    fun onShowTitleBarBackButton(show: Boolean)

    /**
     * 显示投屏模式
     */
    fun onStartScreenCost()

    /**
     * 设置控制UI数据管理
     *
     * @param controlData 控制UI数据管理
     */
    fun setControlData(controlData: ControlData)

    /**
     * 设置控制事件监听
     *
     * @param controlListener [ControlListener]
     */
    fun setControlListener(controlListener: ControlListener)
}
