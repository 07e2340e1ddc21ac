/*
 * Copies intent extras into the activity's autowired fields. The two strings keep their current
 * value when the extras or key are missing. The student list is read as a Serializable extra and
 * set to whatever is found, including null.
 */
package com.orange.note.camera.ui.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.camera.http.model.SelectStudentModel
import java.util.ArrayList

/**
 * Fills the @Autowired fields of [XiaochengSingleMatchActivity] from its intent extras. */
class `XiaochengSingleMatchActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute = target as XiaochengSingleMatchActivity
    // If extras exist but the key is absent, the getString default returns the current value; if
    // extras are null, the elvis keeps it.
    substitute.filePath = substitute.intent.extras?.getString("filePath", substitute.filePath) ?: substitute.filePath
    substitute.talkbackRounds = substitute.intent.extras?.getString("talkbackRounds", substitute.talkbackRounds) ?: substitute.talkbackRounds
    substitute.studentList = substitute.intent.getSerializableExtra("studentList") as ArrayList<SelectStudentModel>?
  }
}
