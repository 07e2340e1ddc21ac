/*
 * Copies the String arguments filePath, handRemovingFilePath, answerFilePath and matchId from the
 * fragment's arguments bundle into the same-named fields of OriginalFragment.
 */
package com.orange.note.camera.ui.fragment

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `OriginalFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java
        )
        val substitute = target as OriginalFragment
        // The arguments!! calls throw if the fragment has no arguments bundle, while a key missing
        // from the bundle leaves its field null.
        substitute.filePath = substitute.arguments!!.getString("filePath")
        substitute.handRemovingFilePath =
            substitute.arguments!!.getString("handRemovingFilePath")
        substitute.answerFilePath = substitute.arguments!!.getString("answerFilePath")
        substitute.matchId = substitute.arguments!!.getString("matchId")
    }
}
