/*
 * Fills the statistics activity's fields from its launch intent when ARouter injects it, so it has
 * to run before those fields are read. Each field is read with its current value as the default.
 * An absent extra therefore leaves the field unchanged, and for string fields so does an intent
 * with no extras at all.
 */
package com.orange.note.home.ui.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter looks this class up by name ("<Activity>$$ARouter$$Autowired").
class `PublicWorkBookStudentStatisticsActivity$$ARouter$$Autowired`:ISyringe {
  private var serializationService:SerializationService? = null
  override fun inject(target:Any?) {
    serializationService=ARouter.getInstance().navigation(SerializationService::class.java)
    // The cast throws unless the target is that activity.
    val substitute:PublicWorkBookStudentStatisticsActivity= (target as PublicWorkBookStudentStatisticsActivity)
    substitute.chapterId= (substitute.getIntent().getExtras()?.getString("chapterId",substitute.chapterId)?:substitute.chapterId)
    substitute.classId= (substitute.getIntent().getIntExtra("classId",substitute.classId))
    substitute.studentId= (substitute.getIntent().getIntExtra("studentId",substitute.studentId))
    substitute.contentType= (substitute.getIntent().getIntExtra("contentType",substitute.contentType))
    substitute.type= (substitute.getIntent().getIntExtra("type",substitute.type))
    substitute.label= (substitute.getIntent().getExtras()?.getString("label",substitute.label)?:substitute.label)
    // A null correctMode becomes 0 when the extra is absent, since 0 is passed as the default.
    substitute.correctMode= (substitute.getIntent().getIntExtra("correctMode",substitute.correctMode ?: 0))
    substitute.selectedId= (substitute.getIntent().getExtras()?.getString("selectedId",substitute.selectedId)?:substitute.selectedId)
    substitute.reviseStatus= (substitute.getIntent().getIntExtra("reviseStatus",substitute.reviseStatus))
    substitute.rightWrongMode= (substitute.getIntent().getBooleanExtra("rightWrongMode",substitute.rightWrongMode))
    substitute.showAnimation= (substitute.getIntent().getBooleanExtra("showAnimation",substitute.showAnimation))
    substitute.broadcastType= (substitute.getIntent().getExtras()?.getString("broadcastType",substitute.broadcastType)?:substitute.broadcastType)
    substitute.fromCorrect= (substitute.getIntent().getBooleanExtra("fromCorrect",substitute.fromCorrect))
  }
}
