/*
 * Copies the intent's extras into a ProblemTagActivity. subjectId keeps its current value when
 * there are no extras or the key is absent. knowledgeIdList comes from the "knowledgeIdStrList"
 * extra instead and is set to null when that extra is missing.
 */
package com.orange.note.camera.ui.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `ProblemTagActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java)
        // Any other target type throws ClassCastException.
        val substitute =
            target as ProblemTagActivity
        substitute.subjectId = (if (substitute.intent.extras == null) substitute.subjectId else substitute.intent.extras!!
            .getString("subjectId", substitute.subjectId))
        substitute.knowledgeIdList =
            substitute.intent.getSerializableExtra("knowledgeIdStrList") as ArrayList<String>?
    }
}
