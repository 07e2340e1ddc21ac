/*
 * Fills the routing fields of ClassStatisticsActivity from its launching Intent, and each field
 * keeps its current value as the default when the extra is absent. inject must run after the
 * Intent is set and before those fields are read.
 */
package com.orange.note.home.ui.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `ClassStatisticsActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = `object` as ClassStatisticsActivity
        // classId, taskId and isWorkBook are unwrapped with !! to serve as defaults, so they must
        // already be non-null before inject, even when the extra is present.
        substitute.classId =
            substitute.intent.getIntExtra("classId", substitute.classId!!)
        substitute.taskId =
            substitute.intent.getIntExtra("taskId", substitute.taskId!!)
        substitute.chapterId =
            substitute.intent.getExtras()?.run { return@run getString("chapterId", substitute.chapterId) }
                ?: substitute.chapterId
        substitute.isWorkBook =
            substitute.intent.getBooleanExtra("isWorkBook", substitute.isWorkBook!!)
        substitute.coursewareId =
            substitute.intent.getExtras()?.run { return@run getString("coursewareId", substitute.coursewareId) }
                ?: substitute.coursewareId
    }
}
