/*
 * Wraps WorkbookApi2 endpoints as RxJava 1 Observables for activating, checking, enabling and
 * moving workbook bindings, and for listing class students. Each method asks ServiceFactory for a
 * WorkbookApi2 service, calls one endpoint with its arguments unchanged and composes
 * ResponseTransformer, whose output type is the one the method declares. Nothing is sent until a
 * caller subscribes, and the class keeps no state, so the methods may be called in any order.
 */
package com.orange.note.home.api2

import com.alibaba.fastjson.JSONObject
import com.orange.note.home.api.WorkbookApi2
import com.orange.note.home.http.model.ClassInfoModel
import com.orange.note.home.http.model.MappingContentModel
import com.orange.note.net.ServiceFactory
import com.orange.note.net.transform.ResponseTransformer
import rx.Observable

class LayingCodeRepository {
    
    //激活点读码
    fun bindLayingCode(studentId:Int?,workbookId:Int?):Observable<Unit> {
        return ServiceFactory.create(WorkbookApi2::class.java)
                .bindWorkbook(studentId,workbookId)
                .compose(ResponseTransformer())
    }
    
    //绑定信息
    fun getLayingCodeBindInfo(studentId:Int?,workbookId:Int?):Observable<JSONObject> {
        return ServiceFactory.create(WorkbookApi2::class.java)
                .checkBindWorkbook(studentId,workbookId)
                .compose(ResponseTransformer())
    }

    fun getMappingContent(sign:String?):Observable<MappingContentModel>{
        return ServiceFactory.create(WorkbookApi2::class.java)
                .fetchMappingContent(sign)
                .compose(ResponseTransformer())
    }

    fun getClassInfoList(classId:Int?):Observable<List<ClassInfoModel>>{
        return ServiceFactory.create(WorkbookApi2::class.java)
                .listClassStudents(classId)
                .compose(ResponseTransformer())
    }

    /**
     * The params map goes to fetchWorkbookCopyInfo as it is, so the caller chooses every key and
     * value.
     */
    fun getLayingCodeDetail(params: Map<String, String>):Observable<JSONObject>{
        return ServiceFactory.create(WorkbookApi2::class.java)
                .fetchWorkbookCopyInfo(params)
                .compose(ResponseTransformer())
    }

    /**
     * The enabled flag is sent to unbindWorkbook together with the student and workbook ids.
     */
    fun  setLayingCodeStatus(studentId:Int?,workbookId:Int?,enabled:Boolean):Observable<Unit>{
        return ServiceFactory.create(WorkbookApi2::class.java)
                .unbindWorkbook(studentId,workbookId,enabled)
                .compose(ResponseTransformer())
    }

    fun submitLayingCode(params: Map<String, String>):Observable<Unit>{
        return ServiceFactory.create(WorkbookApi2::class.java)
                .moveStudentData(params)
                .compose(ResponseTransformer())
    }
}
