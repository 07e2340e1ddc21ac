package com.orange.note.home.api2

import com.orange.note.home.api.StatisticQueryApi
import com.orange.note.home.http.model.CoursewareStatisticQueryModel
import com.orange.note.home.http.model.StudentWorkStatisticQueryModel
import com.orange.note.home.http.model.WorkBookStatisticQueryModel
import com.orange.note.net.ServiceFactory
import com.orange.note.net.transform.ResponseTransformer
import q.g_2

/**
 * Each method maps to one StatisticQueryApi call and runs the result through ResponseTransformer.
 * Null ids are passed on unchanged.
 */
class StudyReportRepository {

    //获取班级作业情况
    fun getCoursewareStatistic(
            schoolYearId: String?, classId: String?, subjectId: String?
    ): g_2<CoursewareStatisticQueryModel> {
        return ServiceFactory.create(StatisticQueryApi::class.java)
                .queryClassCourseware(schoolYearId, classId, subjectId)
                .r0(ResponseTransformer())
    }

    // 获取个人作业情况统计
    fun getCoursewareStatisticByStudent(
            schoolYearId: String?, classId: String?, subjectId: String?, studentId: String?
    ): g_2<CoursewareStatisticQueryModel> {
        // Takes the class-level arguments plus studentId and returns the same
        // CoursewareStatisticQueryModel as getCoursewareStatistic.
        return ServiceFactory.create(StatisticQueryApi::class.java)
                .queryStudentCourseware(schoolYearId, classId, subjectId, studentId)
                .r0(ResponseTransformer())
    }

    /**
     * This is the per-student form of getStudentWorkStatisticSummary; both return
     * StudentWorkStatisticQueryModel.
     */
    fun getStudentWorkStatistic(schoolYearId: String?, classId: String?, subjectId: String?, studentId: String?
    ): g_2<StudentWorkStatisticQueryModel> {
        return ServiceFactory.create(StatisticQueryApi::class.java)
                .queryStudentStudentWork(schoolYearId, classId, subjectId, studentId)
                .r0(ResponseTransformer())
    }

    /**
     * Class-wide summary that takes the same arguments as the per-student call, minus studentId.
     */
    fun getStudentWorkStatisticSummary(schoolYearId: String?, classId: String?, subjectId: String?): g_2<StudentWorkStatisticQueryModel> {
        return ServiceFactory.create(StatisticQueryApi::class.java)
                .queryClassStudentWork(schoolYearId, classId, subjectId)
                .r0(ResponseTransformer())
    }

    /**
     * Per-student workbook statistics; getWorkBookStatisticSummary is the class-wide form without
     * studentId.
     */
    fun getWorkBookStatistic(
            schoolYearId: String?, classId: String?, subjectId: String?, studentId: String?
    ): g_2<WorkBookStatisticQueryModel> {
        return ServiceFactory.create(StatisticQueryApi::class.java)
                .queryStudentWorkbook(schoolYearId, classId, subjectId, studentId)
                .r0(ResponseTransformer())
    }

    fun getWorkBookStatisticSummary(
            schoolYearId: String?, classId: String?, subjectId: String?
    ): g_2<WorkBookStatisticQueryModel> {
        return ServiceFactory.create(StatisticQueryApi::class.java)
                .queryClassWorkbook(schoolYearId, classId, subjectId)
                .r0(ResponseTransformer())
    }
}
