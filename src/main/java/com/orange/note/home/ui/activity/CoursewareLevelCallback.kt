package com.orange.note.home.ui.activity

import com.orange.note.home.http.model.WorkBookLevelModel

// 等级选择回调（按课件提交）
internal class CoursewareLevelCallback(
    val activity: PublicWorkBookStudentStatisticsActivity
) :
    (WorkBookLevelModel) -> Unit {
  override fun invoke(model: WorkBookLevelModel) {
    // With no statistics model yet, courseware id 0 is sent. No loading is shown here.
    activity.workBookViewModel.submitReviseStatus(
        activity.classId,
        activity.studentId,
        activity.getStatisticsModel()?.coursewareId ?: 0, model.sort
    )
  }
}
