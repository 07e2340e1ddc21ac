package com.orange.note.camera.ui.activity

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.camera.http.model.SelectStudentModel

/**
 * The AI assistant's camera: the picture taken goes on to matching its problems for the
 * assistant's conversation (talkbackRounds) and students.
 */
@Route(path = "/camera/xiaocheng_camera")
class XiaochengCameraActivity : CameraAgainActivity() {

    @Autowired(name = "talkbackRounds")
    @JvmField
    var talkbackRounds: String? = null

    @Autowired(name = "studentList")
    @JvmField
    var studentList: ArrayList<SelectStudentModel>? = null

    override fun onPictureSaved(filePath: String) {
        ARouter.getInstance().build("/camera/xiaocheng_match")
            .withStringArrayList("filePathList", arrayListOf(filePath))
            .withString("talkbackRounds", talkbackRounds)
            .withParcelableArrayList("studentList", studentList)
            .navigation(this)
        finish()
    }
}
