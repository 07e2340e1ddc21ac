/*
 * Submits the revise status for the chosen level, keyed by the activity's class, student and
 * courseware.
 */
package com.orange.note.home.ui.activity

import com.orange.note.home.http.model.WorkBookLevelModel

// 等级选择回调（按课件提交）
internal class CoursewareLevelCallback(
    val activity: PublicWorkBookStudentStatisticsActivity
) :
    (Any?) -> Unit {
  override fun invoke(selected: Any?) {
    val model = selected as WorkBookLevelModel
    // Without statisticsModel the courseware id sent is 0.
    activity.workBookViewModel.submitReviseStatus(
        activity.classId,
        activity.studentId,
        activity.statisticsModel?.coursewareId ?: 0, model.sort
    )
  }
}
