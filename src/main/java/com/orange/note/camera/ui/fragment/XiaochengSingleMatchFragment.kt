package com.orange.note.camera.ui.fragment

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.camera.R
import com.orange.note.camera.ui.activity.XiaochengSingleMatchActivity
import com.orange.note.camera.viewmodel.ImageMatchViewModel
import com.orange.note.singleclick.SingleClickManager
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory

/**
 * The match page of XiaochengSingleMatchActivity: the whole picture as one box, with its matches,
 * the original and the AI recognition, as XiaochengMatchFragment shows them. Return and camera
 * hand on the students chosen on the single-match screen; their clicks go through the
 * single-click advice (SingleMatchOnClickWrapper). Confirm is reached from the host's confirm
 * button, so it is not debounced a second time.
 */
@Route(path = "/camera/xiaocheng_single_match_fragment")
class XiaochengSingleMatchFragment : XiaochengMatchFragment() {

    override fun onClick(v: View?) {
        if (v?.id == R.id.tv_confirm) {
            super.onClick(v)
            return
        }
        val joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v)
        SingleClickManager.aspectOf().aroundOnClick(
            SingleMatchOnClickWrapper(arrayOf(this, v, joinPoint)).linkClosureAndJoinPoint(69648)
        )
    }

    companion object {
        private val onClickJoinPoint: JoinPoint.StaticPart =
            Factory("XiaochengSingleMatchFragment.kt", XiaochengSingleMatchFragment::class.java).let {
                it.makeSJP("method-execution", it.makeMethodSig("1", "onClick", "com.orange.note.camera.ui.fragment.XiaochengSingleMatchFragment", "android.view.View", "v", "", "void"), 0)
            }

        @JvmStatic
        fun onClick_aroundBody0(fragment: XiaochengSingleMatchFragment, v: View?, joinPoint: JoinPoint) {
            val activity = fragment.requireActivity() as XiaochengSingleMatchActivity
            val boxIds = ViewModelProvider(activity).get(ImageMatchViewModel::class.java).boxIds
            when (v?.id) {
                R.id.tv_return -> {
                    ARouter.getInstance().build("/home/xiaocheng")
                        .withString("talkbackRounds", fragment.talkbackRounds)
                        .withAction("ACTION_ADD_PROBLEM_FINISH")
                        .withParcelableArrayList("studentList", activity.selectedStudents)
                        .withIntegerArrayList("problemIdList", boxIds)
                        .navigation()
                    fragment.finishActivity()
                }

                R.id.tv_camera -> {
                    ARouter.getInstance().build("/camera/xiaocheng_camera")
                        .withString("talkbackRounds", fragment.talkbackRounds)
                        .withParcelableArrayList("studentList", activity.selectedStudents)
                        .navigation()
                    fragment.finishActivity()
                }
            }
        }
    }
}
