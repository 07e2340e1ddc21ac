/*
 * Copies the route arguments from the fragment's argument bundle into the four autowired fields of
 * StudentWorkbookStudyReportFragment when inject is called on it.
 */
package com.orange.note.home.ui.fragment

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.home.http.model.WorkBookStatisticQueryModel

class `StudentWorkbookStudyReportFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService =
            ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws for any other target type, and each arguments!! throws if the fragment
        // was created without an argument bundle.
        val substitute = target as StudentWorkbookStudyReportFragment
        // An absent key leaves its field null, because getString and getParcelable return null for
        // missing keys.
        substitute.classId =
            substitute.arguments!!.getString("classId")
        substitute.subjectId =
            substitute.arguments!!.getString("subjectId")
        substitute.studentId =
            substitute.arguments!!.getString("studentId")
        substitute.workbook =
            substitute.arguments!!.getParcelable<WorkBookStatisticQueryModel>("workbook")
    }
}
