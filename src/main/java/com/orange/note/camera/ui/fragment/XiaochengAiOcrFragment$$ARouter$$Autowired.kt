/*
 * Fills an XiaochengAiOcrFragment's fields from its arguments bundle by key. The fragment must
 * have arguments, or the !! throws a NullPointerException. Missing keys leave imgUrl and
 * talkbackRounds null, and position, parentPosition and boxId 0.
 */
package com.orange.note.camera.ui.fragment

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `XiaochengAiOcrFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as XiaochengAiOcrFragment
        // Every field is overwritten, so a value set before inject is lost even when its key is
        // absent.
        substitute.imgUrl = substitute.arguments!!.getString("imgUrl")
        substitute.position = substitute.arguments!!.getInt("position")
        substitute.parentPosition = substitute.arguments!!.getInt("parentPosition")
        substitute.talkbackRounds = substitute.arguments!!.getString("talkbackRounds")
        // The key is the field name because boxId's @Autowired gives no name.
        substitute.boxId = substitute.arguments!!.getLong("boxId")
    }
}
