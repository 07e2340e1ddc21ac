/*
 * Supplies a function that, each time it is invoked, asks AcademicService for the total-students
 * observable for the class ID read from settings, passing false.
 */
package com.orange.note.home.ui.fragment

import com.orange.note.common.AppSettings as GlobalSettings
import com.orange.note.home.api2.AcademicService
import com.orange.note.home.http.model.TotalStudentModel
import rx.Observable

internal object TotalStudentQuery : () -> Observable<TotalStudentModel?> {
    override fun invoke(): Observable<TotalStudentModel?> {
        return AcademicService().getTotalStudentsFiltered(GlobalSettings.getInt(GlobalSettings.CLASS_ID),
            false)
    }

}
