package com.orange.note.home.ui.fragment

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.home.http.model.ExamScoreRankModel

/*
* Injects the route arguments into ImproveRankFragment.
*/
class ImproveRankFragmentARouterAutowired : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The target must be an ImproveRankFragment; any other type fails the cast.
        val substitute = target as ImproveRankFragment
        // The arguments must be set before inject runs. Each key must equal the @Autowired name,
        // and a missing key leaves its field null.
        substitute.progressRankBeanList = substitute.getArguments()!!.getSerializable("progressRankBeanList") as ArrayList<ExamScoreRankModel.ProgressRankBean>?
        substitute.subjectModel = substitute.getArguments()!!.getParcelable("subjectModel")
        substitute.classModel = substitute.getArguments()!!.getParcelable("classModel")
        substitute.coursewareIdList = substitute.getArguments()!!.getSerializable("coursewareIdList") as ArrayList<String>?
        substitute.coursewareNameList = substitute.getArguments()!!.getSerializable("coursewareNameList") as ArrayList<String>?
    }
}
