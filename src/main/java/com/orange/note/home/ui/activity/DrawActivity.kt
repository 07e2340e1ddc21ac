package com.orange.note.home.ui.activity

import android.os.Bundle
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.orange.note.common.action.PenManager
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.ui.fragment.AFDrawFragment
import com.orange.note.home.ui.fragment.BBBDrawFragment
import com.orange.note.home.viewmodel.ConfirmPresenter
import com.orange.note.pen.BasePenDriver

/**
 * The pen's debug canvas (/home/pen_draw, from the more-actions screen): what the connected pen
 * writes is drawn live, by the canvas of its pen type (AF pens on AFDrawFragment, BBB pens on
 * BBBDrawFragment). The menu clears the canvas through ConfirmPresenter, which both canvases
 * observe.
 */
@Route(path = "/home/pen_draw")
class DrawActivity : BaseTitleActivity() {

    private val presenter: ConfirmPresenter by viewModels()

    override fun getTitleText(): String = "手绘板"

    override fun getMenuTitle(): String = "清除"

    override fun getLayoutId2(): Int = R.layout.home_activity_draw

    override fun initViews(savedInstanceState: Bundle?) {
        if (!PenManager.getInstance().isConnected) {
            ToastUtils.showMessage(this, "请先连接智慧笔")
        }
        if (savedInstanceState == null) {
            val fragment = if (BasePenDriver.typeOf(PenManager.getInstance().currentPen) == BasePenDriver.PenType.AF) {
                AFDrawFragment()
            } else {
                BBBDrawFragment()
            }
            supportFragmentManager.beginTransaction().replace(R.id.fl_draw, fragment).commit()
        }
    }

    override fun onMenuClick() {
        presenter.confirm()
    }
}
