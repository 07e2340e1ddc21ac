/*
 * Reads homework and workbook statistics from StatisticQueryApi at class and student level, each
 * returned as an Rx stream through ResponseTransformer. The methods come in pairs: the class-level
 * form takes school year, class and subject, and the per-student form adds studentId. All IDs are
 * nullable and forwarded unchanged as call arguments.
 */
package com.orange.note.home.api2

import com.orange.note.home.api.StatisticQueryApi
import com.orange.note.home.http.model.CoursewareStatisticQueryModel
import com.orange.note.home.http.model.StudentWorkStatisticQueryModel
import com.orange.note.home.http.model.WorkBookStatisticQueryModel
import com.orange.note.net.ServiceFactory
import com.orange.note.net.transform.ResponseTransformer
import rx.Observable

class StudyReportRepository {

    //获取班级作业情况
    fun getCoursewareStatistic(
            schoolYearId: String?, classId: String?, subjectId: String?
    ): Observable<CoursewareStatisticQueryModel> {
        return ServiceFactory.create(StatisticQueryApi::class.java)
                .queryClassCourseware(schoolYearId, classId, subjectId)
                .compose(ResponseTransformer())
    }

    // 获取个人作业情况统计
    fun getCoursewareStatisticByStudent(
            schoolYearId: String?, classId: String?, subjectId: String?, studentId: String?
    ): Observable<CoursewareStatisticQueryModel> {
        // Passes studentId through to queryStudentCourseware; a null value is forwarded as is.
        return ServiceFactory.create(StatisticQueryApi::class.java)
                .queryStudentCourseware(schoolYearId, classId, subjectId, studentId)
                .compose(ResponseTransformer())
    }

    /**
     * Per-student work statistics; getStudentWorkStatisticSummary below returns the same model
     * type for the whole class.
     */
    fun getStudentWorkStatistic(schoolYearId: String?, classId: String?, subjectId: String?, studentId: String?
    ): Observable<StudentWorkStatisticQueryModel> {
        return ServiceFactory.create(StatisticQueryApi::class.java)
                .queryStudentStudentWork(schoolYearId, classId, subjectId, studentId)
                .compose(ResponseTransformer())
    }

    /**
     * Class-wide counterpart of getStudentWorkStatistic, which calls queryClassStudentWork with no
     * studentId.
     */
    fun getStudentWorkStatisticSummary(schoolYearId: String?, classId: String?, subjectId: String?): Observable<StudentWorkStatisticQueryModel> {
        return ServiceFactory.create(StatisticQueryApi::class.java)
                .queryClassStudentWork(schoolYearId, classId, subjectId)
                .compose(ResponseTransformer())
    }

    /**
     * Per-student workbook statistics via queryStudentWorkbook; the class-wide form is
     * getWorkBookStatisticSummary.
     */
    fun getWorkBookStatistic(
            schoolYearId: String?, classId: String?, subjectId: String?, studentId: String?
    ): Observable<WorkBookStatisticQueryModel> {
        return ServiceFactory.create(StatisticQueryApi::class.java)
                .queryStudentWorkbook(schoolYearId, classId, subjectId, studentId)
                .compose(ResponseTransformer())
    }

    /**
     * Class-wide workbook statistics, sharing WorkBookStatisticQueryModel with the per-student
     * call above.
     */
    fun getWorkBookStatisticSummary(
            schoolYearId: String?, classId: String?, subjectId: String?
    ): Observable<WorkBookStatisticQueryModel> {
        return ServiceFactory.create(StatisticQueryApi::class.java)
                .queryClassWorkbook(schoolYearId, classId, subjectId)
                .compose(ResponseTransformer())
    }
}
