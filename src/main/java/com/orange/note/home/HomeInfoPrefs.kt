package com.orange.note.home

import com.orange.note.common.AppSettings
import com.orange.note.common.action.ConfigLoader
import com.orange.note.home.http.model.HomeInfoModel
import com.orange.note.home.http.model.TeacherModel

/**
 * 保存首页课程信息、教师信息到 AppSettings。
 */
object HomeInfoPrefs {

    /**
     * A null model passes null for every key, so all of these fields are written in one go.
     */
    fun saveHomeInfo(data: HomeInfoModel?) {
        AppSettings.putInt("schoolYearId", data?.schoolYearId)
        AppSettings.putString("schoolYearName", data?.schoolYearName)
        AppSettings.putInt("subject_id", data?.subjectId)
        AppSettings.putString("subject_name", data?.subjectName)
        AppSettings.putInt("grade_id", data?.grade)
        AppSettings.putString("grade_name", data?.gradeName)
        AppSettings.putInt("chapter_id", data?.chapterId)
        AppSettings.putInt("class_id", data?.classId)
        AppSettings.putString("class_name", data?.className)
        AppSettings.putInt("courseware_id", data?.coursewareId)
        AppSettings.putString("courseware_name", data?.coursewareName)
        AppSettings.putInt("workbook_id", data?.workbookId)
        AppSettings.putInt("workbook_type", data?.type)
        AppSettings.putInt("DOT_CORRECT_SETTING_MODEL", data?.correctSettingValue)
    }

    fun saveTeacherInfo(teacher: TeacherModel, then: Runnable) {
        AppSettings.putInt("unit_id", teacher.unitId)
        AppSettings.putInt("unit_type", teacher.unitType)
        AppSettings.putString("unit_name", teacher.unitName)
        AppSettings.putString("unit_logo", teacher.unitLogo)
        AppSettings.putString("USERNAME", teacher.name)
        AppSettings.putString("HEAD_IMG_URL", teacher.headImg)
        AppSettings.putString("MOBILE", teacher.mobile)
        AppSettings.putInt("ROLE", teacher.role)
        // DotSyncManager reads teacher_id and IS_LOGIN before every upload pass. Changing either
        // while a sync is running ends that sync.
        AppSettings.putInt("teacher_id", teacher.teacherId)
        AppSettings.putBoolean("IS_LOGIN", true)
        AppSettings.putString("bind_pen_mac_address", teacher.bindPenMac)
        AppSettings.putBoolean("can_password", teacher.canPassword)
        AppSettings.putInt("bind_pen_supper", teacher.supper)
        // Every sign-in ends here with the login cookie stored: the server config is asked for now,
        // not only at the next start, and then (the sign-in opening its next screen) runs once its
        // answer or error is back, so that screen reads it.
        ConfigLoader.loadConfig(then)
    }
}
