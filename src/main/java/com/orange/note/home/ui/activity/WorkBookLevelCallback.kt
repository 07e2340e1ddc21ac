/*
 * Submits the chosen level as the correction level for the activity's chapter, showing loading
 * first.
 */
package com.orange.note.home.ui.activity

import com.orange.note.home.http.model.WorkBookLevelModel

// 等级选择回调（按章节提交）
internal class WorkBookLevelCallback(
    val activity: PublicWorkBookStudentStatisticsActivity
) :
    (Any?) -> Unit {
  override fun invoke(selected: Any?) {
    // Throws ClassCastException for any other selection type.
    val model = selected as WorkBookLevelModel
    activity.showLoading()
    activity.workBookViewModel.submitCorrectLevel(activity.classId, activity.studentId, activity.chapterId, model.sort)
  }
}
