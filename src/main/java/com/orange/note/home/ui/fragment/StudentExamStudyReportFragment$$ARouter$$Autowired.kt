/*
 * Copies the fragment's argument Bundle entries into its four autowired fields when ARouter
 * injects the fragment. Each field reads its own key, and a key that is absent leaves that field
 * null.
 */
package com.orange.note.home.ui.fragment

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.home.http.model.ExamStatisticQueryModel

class `StudentExamStudyReportFragment$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as StudentExamStudyReportFragment
        // Throws if the fragment was created without an argument Bundle; the steps below never run
        // in that case.
        substitute.classId = substitute.arguments!!.getString("classId")
        substitute.subjectId = substitute.arguments!!.getString("subjectId")
        substitute.studentId = substitute.arguments!!.getString("studentId")
        substitute.exam = substitute.arguments!!.getParcelable<ExamStatisticQueryModel>("exam")
    }
}
