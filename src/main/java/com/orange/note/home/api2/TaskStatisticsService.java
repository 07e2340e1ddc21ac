/*
 * Task-card statistics calls on StudentWorkApi. Each method forwards its arguments to one endpoint
 * and composes the call with ResponseTransformer. getTaskStudentWork also adds the school year id
 * stored in AppSettings.
 */
package com.orange.note.home.api2;

import com.orange.note.common.AppSettings;
import com.orange.note.home.http.model.AcademicScreenStudentModel;
import com.orange.note.home.http.model.StudentWorkStudentStatisticsModel;
import com.orange.note.home.http.model.TotalClassStatisticsModel;
import com.orange.note.home.http.model.TotalStudentWorkModel;
import com.orange.note.home.api.StudentWorkApi;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

public class TaskStatisticsService {
    /** 任务卡-统计屏显学生*/
    public rx.Observable<AcademicScreenStudentModel> getTaskAcademicScreen(int classId, int screenType){
        return ServiceFactory.create(StudentWorkApi.class).getAcademicScreenStudent(classId,screenType).compose(new ResponseTransformer<>());
    }

    /** 任务卡-统计列表*/
    public rx.Observable<TotalStudentWorkModel> getTaskStudentWork(int keywordType, String keyword){
        // The school year is read from AppSettings on every call rather than passed in, so the
        // list follows whichever value is stored at that moment.
        String schoolYearId  = AppSettings.getString("schoolYearId");
        return ServiceFactory.create(StudentWorkApi.class).queryStudentWork(keywordType,keyword,schoolYearId).compose(new ResponseTransformer<>());
    }

    /** 任务卡-班级统计*/
    public rx.Observable<TotalClassStatisticsModel> getTaskClassStatistics(int homeworkId, int type){
        // Keyed only by homework id and type, with no class id.
        return ServiceFactory.create(StudentWorkApi.class).getClassStatistics(homeworkId,type).compose(new ResponseTransformer<>());
    }

    /** 任务卡-学生统计*/
    public rx.Observable<StudentWorkStudentStatisticsModel> getTaskStudentStatistics(int classId, int homeworkId, int studentId){
        // Takes the class, homework and student ids, forwarded in that order to
        // getStudentStatistics.
        return ServiceFactory.create(StudentWorkApi.class).getStudentStatistics(classId,homeworkId,studentId).compose(new ResponseTransformer<>());
    }
}
