/*
 * Shows a success screen with two actions. One opens the camera route and closes this screen. The
 * other opens the home page and posts the four injected ids as a sticky StudentIdentity event.
 */
package com.orange.note.home.ui.activity

import android.os.Bundle
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.event.StudentIdentity
import com.orange.note.home.R
import org.greenrobot.eventbus.EventBus

@Route(path = "/home/add_success")
class AddSuccessActivity : BaseTitleActivity() {
  /**
   * Filled from intent extras by AddSuccessActivity$$ARouter$$Autowired. Each keeps "" when its extra is
   * absent.
   */
  @JvmField
  //科目Id
  @Autowired
  var subjectId: String = ""

  @JvmField
  //学生ID
  @Autowired
  var studentId: String = ""

  @JvmField
  //班级id
  @Autowired
  var classId: String = ""

  @JvmField
  // 年级id
  @Autowired
  var gradeId: String = ""

  override fun initViews(savedInstanceState: Bundle?) {
    findViewById<TextView>(R.id.tv_continue).setOnClickListener {
      ARouter.getInstance().build("/camera/camera").navigation()
      // Finishing here means back from the camera does not return to this screen.
      finish()
    }
    // Unlike tv_continue, this action leaves the activity open.
    findViewById<TextView>(R.id.tv_watch).setOnClickListener {
      ARouter.getInstance()
        .build("/home/home_page")
        .navigation()
      // A sticky post keeps the last StudentIdentity in EventBus. A subscriber that registers
      // after the navigation, such as the home page, still receives it.
      val data = StudentIdentity(studentId, subjectId, classId, gradeId)
      EventBus.getDefault().postSticky(data)
    }
  }

  /**
   * The base title activity supplies the title bar and inflates this layout as the content.
   */
  override fun getLayoutId2(): Int {
    return R.layout.home_activity_add_success
  }


  override fun getTitleText(): String {
    return "录题成功"
  }
}
