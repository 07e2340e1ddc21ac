/*
 * Copies the "mac" and "boxType" extras from the activity's launching intent into its fields when
 * ARouter injects it. A missing extra keeps the field's current value.
 */
package com.orange.note.home.ui.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `PencilCaseBindActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)

        val substitute = `object` as PencilCaseBindActivity

        // A missing extras bundle or a null stored string both fall back to the existing mac.
        substitute.mac = substitute.intent.extras?.getString("mac", substitute.mac) ?: substitute.mac
        substitute.boxType = substitute.intent.getIntExtra("boxType", substitute.boxType)

    }
}
