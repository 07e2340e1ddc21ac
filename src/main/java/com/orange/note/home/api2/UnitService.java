/*
 * Wraps PenApi for binding and unbinding a pen device, listing pen teachers, and loading teacher
 * units, grades and subjects. getGrades and getSubjects also send the school year id read from
 * AppSettings at call time. The other methods forward only their own arguments.
 */
package com.orange.note.home.api2;

import com.orange.note.common.AppSettings;
import com.orange.note.home.http.model.GradeModel;
import com.orange.note.home.http.model.PenTeacherModel;
import com.orange.note.home.http.model.TotalSubjectModel;
import com.orange.note.home.http.model.UnitModel;
import com.orange.note.home.api.PenApi;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

import java.util.ArrayList;

public class UnitService {
    public rx.Observable<Object> bindPenTeacher(Integer classId, Integer subjectId, String deviceId,int classType){
        // classId and subjectId are boxed Integers passed to bindPen as they are, together with
        // the device id and classType.
        return ServiceFactory.create(PenApi.class).bindPen(classId,subjectId,deviceId,classType).compose(new ResponseTransformer<>());
    }

    /**
     * version and time are forwarded unchanged as strings to queryPenTeachers.
     */
    public rx.Observable<ArrayList<PenTeacherModel>> getPenTeachers(int classId,String version,String time, int classType){
        return ServiceFactory.create(PenApi.class).queryPenTeachers(classId,version,time,classType).compose(new ResponseTransformer<>());
    }

    public rx.Observable<ArrayList<UnitModel>> getUnits(){
        return ServiceFactory.create(PenApi.class).queryTeacherUnits().compose(new ResponseTransformer<>());
    }

    public rx.Observable<Object> unbindPen(String deviceId,int classType){
        // Unbinding needs only the device id and classType, not the class or subject used when
        // binding.
        return ServiceFactory.create(PenApi.class).unbindPen(deviceId,classType).compose(new ResponseTransformer<>());
    }

    /** 获取年级列表 */
    public rx.Observable<ArrayList<GradeModel>> getGrades(int unitId){
        // The key is read on each call, so a school year changed in AppSettings applies to the
        // next request.
        String schoolYearId = AppSettings.getString("schoolYearId");
        return ServiceFactory.create(PenApi.class).queryUnitGrades(unitId,schoolYearId).compose(new ResponseTransformer<>());
    }

    /** 获取科目列表 */
    public rx.Observable<TotalSubjectModel> getSubjects(int unitId){
        String schoolYearId = AppSettings.getString("schoolYearId");
        // Uses the same AppSettings key as getGrades, so a change to that key must be made in both
        // places.
        return ServiceFactory.create(PenApi.class).queryAllSubjects(unitId,schoolYearId).compose(new ResponseTransformer<>());
    }
}
