/*
 * Builds the total courseware request for a class and subject, adds the stored schoolYearId, and
 * returns it unsubscribed for the caller to run.
 */
package com.orange.note.home.viewmodel;

import com.orange.note.common.AppSettings;
import com.orange.note.common.arch.BaseViewModel;
import com.orange.note.home.http.model.TotalCoursewareModel;
import com.orange.note.home.api2.HomeApi;

import rx.Observable;

public class CoursewarePresenter extends BaseViewModel {

    public Observable<TotalCoursewareModel> loadTotalCourseware(int classId, String subjectId) {
        return new HomeApi().getTotalCourseware(classId, subjectId, AppSettings.getString("schoolYearId"));
    }

}
