/*
 * Returns the student work request Observable for a class and student without subscribing, so the
 * caller chooses threading and lifecycle.
 */
package com.orange.note.home.viewmodel;

import com.orange.note.common.arch.BaseViewModel;
import com.orange.note.home.http.model.TotalStudentWorkModel;
import com.orange.note.home.api2.TaskStatisticsService;

import rx.Observable;

public class StudentWorkPresenter extends BaseViewModel {

    public Observable<TotalStudentWorkModel> loadStudentWork (int classId, String studentId) {
        return new TaskStatisticsService().getTaskStudentWork(classId, studentId);
    }
}
