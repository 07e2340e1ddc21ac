/*
 * Copies the route's extras into SelectDeviceActivity's teacherId, unitId and userName. Each field
 * keeps its current value when its extra is missing.
 */
package com.orange.note.home.ui.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `SelectDeviceActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)

        // The target must be a SelectDeviceActivity. The cast throws for anything else.
        val substitute = `object` as SelectDeviceActivity

        substitute.teacherId = substitute.intent.getIntExtra("teacherId", substitute.teacherId)
        substitute.unitId = substitute.intent.getIntExtra("unitId", substitute.unitId)
        // userName falls back to its current value both when the key is absent and when the intent
        // has no extras bundle at all.
        substitute.userName = substitute.intent.extras?.getString("userName", substitute.userName) ?: substitute.userName
    }
}
