/*
 * Fills an XiaochengAddSuccessActivity from its launch intent: inject casts the target and copies
 * the talkbackRounds, problemIdList and studentList extras into the same-named fields.
 */
package com.orange.note.camera.ui.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `XiaochengAddSuccessActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService : SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // Throws ClassCastException if handed any other target type.
        val substitute = target as XiaochengAddSuccessActivity  
  
        //赋值属性
        substitute.talkbackRounds = substitute.intent.extras?.getString("talkbackRounds", substitute.talkbackRounds)  ?: substitute.talkbackRounds
        // Unlike talkbackRounds, a missing extra sets this field to null.
        substitute.problemIdList = substitute.intent.getIntegerArrayListExtra("problemIdList")
        substitute.studentList = substitute.intent.getParcelableArrayListExtra("studentList")
    }
}
