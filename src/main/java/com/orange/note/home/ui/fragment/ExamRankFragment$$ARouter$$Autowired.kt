/*
 * Fills an ExamRankFragment's fields from its arguments bundle, and runs through ARouter's inject
 * for that fragment. The excellent rank list and the courseware id and name lists come back as
 * serialized ArrayLists; the subject and class come back as Parcelables. Every call overwrites all
 * five fields.
 */
package com.orange.note.home.ui.fragment

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.home.http.model.ClassModel
import com.orange.note.home.http.model.ExamScoreRankModel
import com.orange.note.home.http.model.SubjectModel

class `ExamRankFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    /**
     * arguments!! throws if the fragment was built without a bundle. A key that is absent leaves
     * its field null.
     */
    override fun inject(target: Any) {
        // The serialization service is looked up again on every inject call, before any argument
        // is read.
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // Throws ClassCastException if given anything other than an ExamRankFragment.
        val substitute = target as ExamRankFragment
        substitute.excellentRankBeanList =
            substitute.arguments!!.getSerializable("excellentRankBeanList") as java.util.ArrayList<ExamScoreRankModel.ExcellentRankBean>?
        substitute.subjectModel = substitute.arguments!!.getParcelable<SubjectModel>("subjectModel")
        substitute.classModel = substitute.arguments!!.getParcelable<ClassModel>("classModel")
        substitute.coursewareIdList =
            substitute.arguments!!.getSerializable("coursewareIdList") as java.util.ArrayList<kotlin.String>?
        substitute.coursewareNameList =
            substitute.arguments!!.getSerializable("coursewareNameList") as java.util.ArrayList<kotlin.String>?
    }
}
