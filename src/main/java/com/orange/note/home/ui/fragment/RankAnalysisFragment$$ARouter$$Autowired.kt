/*
 * Fills a RankAnalysisFragment's fields from its arguments Bundle: inject fetches the
 * SerializationService through ARouter, casts the target, then copies four extras, so arguments
 * must be set beforehand.
 */
package com.orange.note.home.ui.fragment

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `RankAnalysisFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any?) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java
        )
        val substitute = `object` as RankAnalysisFragment
        substitute.classAcademicModelStr = substitute.arguments!!.getString("classAcademicModelStr")
        // getInt gives 0 for an absent key, and a missing name becomes an empty string.
        substitute.classId = substitute.arguments!!.getInt("classId")
        substitute.coursewareId = substitute.arguments!!.getInt("coursewareId")
        substitute.name = substitute.arguments!!.getString("name") ?: ""
    }
}
