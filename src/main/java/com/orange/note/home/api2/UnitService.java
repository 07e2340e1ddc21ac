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
    /**
     * classId and subjectId are boxed Integers and are forwarded as given, null included.
     */
    public q.g_2<Object> bindPenTeacher(Integer classId, Integer subjectId, String deviceId,int classType){
        return ServiceFactory.create(PenApi.class).bindPen(classId,subjectId,deviceId,classType).r0(new ResponseTransformer<>());
    }

    public q.g_2<ArrayList<PenTeacherModel>> getPenTeachers(int classId,String version,String time, int classType){
        return ServiceFactory.create(PenApi.class).queryPenTeachers(classId,version,time,classType).r0(new ResponseTransformer<>());
    }

    public q.g_2<ArrayList<UnitModel>> getUnits(){
        return ServiceFactory.create(PenApi.class).queryTeacherUnits().r0(new ResponseTransformer<>());
    }

    /**
     * Despite the name, this forwards the device id and class type to unbindPen.
     */
    public q.g_2<Object> getPenTeacherByMac(String deviceId,int classType){
        return ServiceFactory.create(PenApi.class).unbindPen(deviceId,classType).r0(new ResponseTransformer<>());
    }

    /** 获取年级列表 */
    public q.g_2<ArrayList<GradeModel>> getGrades(int unitId){
        // schoolYearId is read from AppSettings on every call rather than kept, so the next
        // request picks up a changed setting.
        String schoolYearId = AppSettings.getString("schoolYearId");
        return ServiceFactory.create(PenApi.class).queryUnitGrades(unitId,schoolYearId).r0(new ResponseTransformer<>());
    }

    /** 获取科目列表 */
    public q.g_2<TotalSubjectModel> getSubjects(int unitId){
        // This uses the same per-call schoolYearId lookup as getGrades.
        String schoolYearId = AppSettings.getString("schoolYearId");
        return ServiceFactory.create(PenApi.class).queryAllSubjects(unitId,schoolYearId).r0(new ResponseTransformer<>());
    }
}
