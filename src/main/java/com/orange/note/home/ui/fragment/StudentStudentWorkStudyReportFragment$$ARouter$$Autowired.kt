/*
 * Copies the routed fragment's four fields out of its arguments bundle, using the same keys as the
 * fragment's @Autowired names. Nothing is checked between the keys, so a missing string or
 * parcelable leaves that field null.
 */
package com.orange.note.home.ui.fragment

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.home.http.model.StudentWorkStatisticQueryModel

class `StudentStudentWorkStudyReportFragment$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws if target is any other type, and each arguments!! throws if the fragment
        // was created without an arguments bundle.
        val substitute = target as StudentStudentWorkStudyReportFragment
        substitute.classId = substitute.arguments!!.getString("classId")
        substitute.subjectId = substitute.arguments!!.getString("subjectId")
        substitute.studentId = substitute.arguments!!.getString("studentId")
        substitute.studentWork = substitute.arguments!!.getParcelable<StudentWorkStatisticQueryModel>("studentWork")
    }
}
