package com.orange.note.home.ui.fragment

import com.orange.note.common.AppSettings as GlobalSettings
import com.orange.note.home.data.task.AcademicTask
import com.orange.note.home.http.model.TotalStudentModel
import data.DataSource

/**
 * Reads CLASS_ID on every call, so the student list follows the class currently stored in
 * settings.
 */
internal object TotalStudentQuery : () -> DataSource<TotalStudentModel> {
    override fun invoke(): DataSource<TotalStudentModel> {
        return AcademicTask().getTotalStudentsFiltered(GlobalSettings.getInt(GlobalSettings.CLASS_ID),
            false)
    }

}
