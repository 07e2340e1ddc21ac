/*
 * Copies four id strings from the launching intent's extras onto an AddSuccessActivity when
 * ARouter injects it.
 */
package com.orange.note.home.ui.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `AddSuccessActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null
  override fun inject(target: Any?) {
    serializationService =
      ARouter.getInstance().navigation(SerializationService::class.java)
    // The cast throws ClassCastException if ARouter hands over any other target.
    val substitute: AddSuccessActivity = target as AddSuccessActivity
    // A missing key returns the current value as the default. The elvis covers a null extras
    // bundle or a stored null. For example, an intent without "subjectId" leaves subjectId at "".
    substitute.subjectId =
      substitute.intent.extras?.getString("subjectId", substitute.subjectId)
        ?: substitute.subjectId
    substitute.studentId =
      substitute.intent.extras?.getString("studentId", substitute.studentId)
        ?: substitute.studentId
    substitute.classId =
      substitute.intent.extras?.getString("classId", substitute.classId)
        ?: substitute.classId
    substitute.gradeId =
      substitute.intent.extras?.getString("gradeId", substitute.gradeId)
        ?: substitute.gradeId
  }
}
