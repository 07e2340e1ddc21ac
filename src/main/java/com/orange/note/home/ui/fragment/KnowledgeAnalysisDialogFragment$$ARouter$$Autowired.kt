package com.orange.note.home.ui.fragment

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/*
* Injects the route arguments into KnowledgeAnalysisDialogFragment.
*/
class `KnowledgeAnalysisDialogFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The target must be a KnowledgeAnalysisDialogFragment; any other type fails the cast.
        val substitute = target as KnowledgeAnalysisDialogFragment
        substitute.classModel = substitute.getArguments()!!.getParcelable("classModel")
        substitute.subjectModel = substitute.getArguments()!!.getParcelable("subjectModel")
        // These keys differ from the field names. checkedIdList fills checkedClassIds and
        // checkedHomeworkIdList fills checkedSubjectIds, so callers must use the keys. A missing
        // key keeps its field's empty default.
        substitute.checkedClassIds = substitute.getArguments()!!.getSerializable("checkedIdList") as ArrayList<String>? ?: substitute.checkedClassIds
        substitute.checkedClassNames = substitute.getArguments()!!.getSerializable("checkedNameList") as ArrayList<String>? ?: substitute.checkedClassNames
        substitute.checkedSubjectIds = substitute.getArguments()!!.getSerializable("checkedHomeworkIdList") as ArrayList<String>? ?: substitute.checkedSubjectIds
        substitute.checkedSubjectNames = substitute.getArguments()!!.getSerializable("checkedHomeworkNameList") as ArrayList<String>? ?: substitute.checkedSubjectNames
    }
}
