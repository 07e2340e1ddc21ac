/*
 * Wraps BoxApi endpoints as RxJava 1 Observables for binding a pencil case, reading its binding,
 * classes, students and teachers, and unbinding it. Every method is keyed by the pencilId string,
 * asks ServiceFactory for a BoxApi service, forwards its arguments unchanged and composes
 * ResponseTransformer. No state is kept between calls, and no request is made before subscription.
 */
package com.orange.note.home.api2

import com.orange.note.home.api.BoxApi
import com.orange.note.home.http.model.BoxBindInfoModel
import com.orange.note.home.http.model.BoxClassesModel
import com.orange.note.home.http.model.BoxStudentOrTeacherModel
import com.orange.note.net.ServiceFactory
import com.orange.note.net.transform.ResponseTransformer
import rx.Observable

class PencilCaseRepository {
    /**
     * Binding sends the class, teacher and student ids alongside pencilId, and the Observable<Any>
     * result carries no typed data.
     */
    fun bindPencilCase(pencilId:String?,classId:Int,teacherId:Int,studentId:Int):Observable<Any>{
        return ServiceFactory.create(BoxApi::class.java)
                .bindBox(pencilId,classId,teacherId,studentId)
                .compose(ResponseTransformer())
    }

    fun getBoxBindInfo(pencilId: String?):Observable<BoxBindInfoModel>{
        return ServiceFactory.create(BoxApi::class.java)
                .getBoxBindInfo(pencilId)
                .compose(ResponseTransformer())
    }

    fun getBoxClasses(pencilId: String?):Observable<List<BoxClassesModel>>{
        return ServiceFactory.create(BoxApi::class.java)
                .getBoxClasses(pencilId)
                .compose(ResponseTransformer())
    }

    fun getBoxStudents(pencilId: String?):Observable<List<BoxStudentOrTeacherModel>>{
        return ServiceFactory.create(BoxApi::class.java)
                .getBoxStudents(pencilId)
                .compose(ResponseTransformer())
    }

    /**
     * This uses BoxStudentOrTeacherModel, the same type as getBoxStudents, so one model serves
     * both lists.
     */
    fun getBoxTeachers(pencilId: String?):Observable<List<BoxStudentOrTeacherModel>>{
        return ServiceFactory.create(BoxApi::class.java)
                .getBoxTeachers(pencilId)
                .compose(ResponseTransformer())
    }

    fun unbindPencilCase(pencilId: String?):Observable<Any>{
        return ServiceFactory.create(BoxApi::class.java)
                .unbindBox(pencilId)
                .compose(ResponseTransformer())
    }

}
