/*
 * Fills XiaochengMatchEditActivity from its launch intent: answerText keeps its current value when
 * the extra or bundle is absent, while bitmapModel takes the bitmapUrl serializable extra or null.
 */
package com.orange.note.camera.ui.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.camera.picture.PhotoUrls

class `XiaochengMatchEditActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService : SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as XiaochengMatchEditActivity  
  
        //赋值属性
        substitute.answerText = substitute.intent.extras?.getString("answerText", substitute.answerText)  ?: substitute.answerText
        // The cast throws ClassCastException if bitmapUrl holds a Serializable other than
        // PhotoUrls.
        substitute.bitmapModel = substitute.intent.getSerializableExtra("bitmapUrl") as PhotoUrls?
    }
}
