/*
 * Fills an ImproveRankFragment's fields from its arguments Bundle through ARouter's ISyringe
 * injection, reading each field by a key equal to its name. Lists come from serializable entries
 * and the subject and class models from parcelable ones.
 */
package com.orange.note.home.ui.fragment

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.home.http.model.ClassModel
import com.orange.note.home.http.model.ExamScoreRankModel
import com.orange.note.home.http.model.SubjectModel

class `ImproveRankFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws ClassCastException if inject receives any other type.
        val substitute = target as ImproveRankFragment
        // The !! throws NullPointerException when the fragment has no arguments Bundle, while a
        // missing key just stores null.
        substitute.progressRankBeanList = substitute.arguments!!.getSerializable("progressRankBeanList") as ArrayList<ExamScoreRankModel.ProgressRankBean>?
        substitute.subjectModel = substitute.arguments!!.getParcelable<SubjectModel>("subjectModel")
        substitute.classModel = substitute.arguments!!.getParcelable<ClassModel>("classModel")
        // Both String lists are read independently, so nothing here keeps their lengths matched.
        substitute.coursewareIdList = substitute.arguments!!.getSerializable("coursewareIdList") as ArrayList<String>?
        substitute.coursewareNameList = substitute.arguments!!.getSerializable("coursewareNameList") as ArrayList<String>?
    }
}
