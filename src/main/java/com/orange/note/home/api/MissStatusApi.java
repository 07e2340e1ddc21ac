/*
 * Sets or clears a student's missed-exam flag in one class, either for an exam courseware or for a
 * workbook chapter. Both calls return the updated row typed as
 * ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean.
 */
package com.orange.note.home.api;

import com.orange.note.home.http.model.ExamClassAcademicModel;
import com.orange.note.net.response.NetResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The ids are boxed Integers, so a null id is omitted from the form body. miss is a primitive
 * boolean and is always sent as true or false.
 */
public interface MissStatusApi {

    /**
     * 修改考试缺考状态
     */
    @POST("/teacher-app/api/exam/change/miss/status")
    @FormUrlEncoded
    rx.Observable<NetResponse<ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean>> changeExamMissStatus(
            @Field("coursewareId") Integer coursewareId,
            @Field("studentId") Integer studentId,
            @Field("classId") Integer classId,
            @Field("miss") boolean miss);

    /**
     * 修改书籍章节缺考状态
     */
    @POST("/teacher-app/api/workbook/change/miss/status")
    @FormUrlEncoded
    rx.Observable<NetResponse<ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean>> changeWorkbookMissStatus(
            @Field("chapterId") Integer chapterId,
            @Field("studentId") Integer studentId,
            @Field("classId") Integer classId,
            @Field("miss") boolean miss);
}
