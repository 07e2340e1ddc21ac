/*
 * Shows a success screen after problems are recorded and offers two ways on. Both buttons pass on
 * the talkbackRounds and studentList values held in the fields, then finish this screen. Only the
 * continue button also sends problemIdList and the ACTION_ADD_PROBLEM_FINISH action to the home
 * route.
 */
package com.orange.note.camera.ui.activity

import android.os.Bundle
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.camera.R
import com.orange.note.camera.http.model.SelectStudentModel
import com.orange.note.common.base.BaseTitleActivity

@Route(path = "/camera/xiaocheng_add_success")
class XiaochengAddSuccessActivity : BaseTitleActivity() {

    @JvmField
    @Autowired
    var talkbackRounds: String? = null

    @JvmField
    @Autowired
    var problemIdList: ArrayList<Int>? = null

    @JvmField
    @Autowired
    var studentList: ArrayList<SelectStudentModel>? = null

    override fun getLayoutId2(): Int {
        return R.layout.camera_activity_add_success
    }

    override fun getTitleText(): String {
        return "录题成功"
    }

    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_continue).setOnClickListener {
            // Forwards the field values unchanged; this is the only exit that also carries
            // problemIdList and an action.
            ARouter.getInstance().build("/home/xiaocheng")
                .withString("talkbackRounds", talkbackRounds)
                .withAction("ACTION_ADD_PROBLEM_FINISH")
                .withParcelableArrayList("studentList", studentList)
                .withIntegerArrayList("problemIdList", problemIdList)
                .navigation()
            // Finishing removes the success screen so Back does not return to it.
            finish()
        }

        findViewById<TextView>(R.id.tv_watch).setOnClickListener {
            // Reopens the camera with the same rounds and students but without problemIdList.
            ARouter.getInstance().build("/camera/xiaocheng_camera")
                .withString("talkbackRounds", talkbackRounds)
                .withParcelableArrayList("studentList", studentList)
                .navigation()
            finish()
        }
    }
}
