/*
 * Exposes two MissStatusApi calls that send a status flag for a student, class and paper. Each
 * returns an Observable of ScoreRankVOListBean after ResponseTransformer.
 */
package com.orange.note.home.api2

import com.orange.note.home.api.MissStatusApi
import com.orange.note.home.http.model.ExamClassAcademicModel
import com.orange.note.net.ServiceFactory
import com.orange.note.net.transform.ResponseTransformer
import rx.Observable

class ScoreRankRepository {

    fun getScoreRankByClass(studentId:Int,classId:Int,paperId:Int,status:Boolean):Observable<ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean>{
        return ServiceFactory.create(MissStatusApi::class.java).changeExamMissStatus(studentId, classId, paperId, status).compose(ResponseTransformer())
    }

    /**
     * It takes the same arguments as the method above but sends them to changeWorkbookMissStatus
     * instead of changeExamMissStatus.
     */
    fun getScoreRankByGrade(studentId:Int,classId:Int,paperId:Int,status:Boolean):Observable<ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean>{
        return ServiceFactory.create(MissStatusApi::class.java).changeWorkbookMissStatus(studentId, classId, paperId, status).compose(ResponseTransformer())
    }    
}
