/*
 * Thin layer over the AcademicApi Retrofit interface. Each method asks ServiceFactory for an
 * AcademicApi implementation, forwards its arguments to one endpoint method and composes the
 * returned Observable with a new ResponseTransformer, so the caller receives the model type named
 * in the method's signature. The class keeps no fields, so its methods share no state and can be
 * called in any order. Method names here often differ from the endpoint methods they reach, and
 * the comments below name the endpoint where the mapping is not obvious.
 */
package com.orange.note.home.api2;

import com.orange.note.home.http.model.ClassAcademicModel;
import com.orange.note.home.http.model.ClassCompareDetailVOListModel;
import com.orange.note.home.http.model.CompareDimensionModel;
import com.orange.note.home.http.model.ExamClassAcademicModel;
import com.orange.note.home.http.model.ProblemStudentListModel;
import com.orange.note.home.http.model.StudentAcademicModel;
import com.orange.note.home.http.model.StudentCorrectAcademicModel;
import com.orange.note.home.http.model.StudentProblemListModel;
import com.orange.note.home.http.model.TotalStudentModel;
import com.orange.note.home.http.model.UrlModel;
import com.orange.note.home.api.AcademicApi;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

import java.math.BigDecimal;
import java.util.List;

public class AcademicService {
    /**
     * The result is typed only as Object.
     */
    public rx.Observable<Object> changeCorrectLevel(int autoId, String studentId, int isTop){
        // The diamond lets Java infer the transformer's type arguments from the declared Object
        // return type.
        return ServiceFactory.create(AcademicApi.class).changeCorrectLevel(autoId,studentId,isTop).compose(new ResponseTransformer<>());
    }

    public rx.Observable<ProblemStudentListModel> getProblemStudentList(int classId, int coursewareId, int index, int parentIndex,int subType){
        // Arguments reach queryClassProblemStudents in the order they arrive. index, parentIndex
        // and subType are all plain ints, so a swapped pair still compiles and silently queries
        // the wrong problem.
        return ServiceFactory.create(AcademicApi.class).queryClassProblemStudents(classId,coursewareId,index,parentIndex,subType).compose(new ResponseTransformer<>());
    }

    public rx.Observable<StudentProblemListModel> getStudentProblemList(int classId, int studentId, int coursewareId){
        return ServiceFactory.create(AcademicApi.class).queryStudentProblemList(classId,studentId,coursewareId).compose(new ResponseTransformer<>());
    }

    /** 学科-更新学生题目得分*/
    public rx.Observable<Object> updateStudentScore(int autoId,String studentId, int coursewareId, int questionId, int questionType, BigDecimal gradeScore, int subType){
        // gradeScore is a BigDecimal, so a fractional score reaches changeCorrectScore without
        // first passing through double. studentId is a String here, while getStudentProblemList
        // takes it as an int.
        return ServiceFactory.create(AcademicApi.class).changeCorrectScore(autoId,studentId,coursewareId,questionId,questionType,gradeScore,subType).compose(new ResponseTransformer<>());
    }

    /** 学科-更新批改状态*/
    public rx.Observable<Object> setProblemState(int classId, int coursewareId,String studentId, int index, int correctState, int parentIndex){
        // Reaches changeCorrectState, keyed by index and parentIndex. The next method reaches
        // changeCorrectStateV2, which is keyed by qNo, qId and qType instead.
        return ServiceFactory.create(AcademicApi.class).changeCorrectState(classId,coursewareId,studentId,index,correctState,parentIndex).compose(new ResponseTransformer<>());
    }

    public rx.Observable<Object> setProblemScoreState(int classId, int coursewareId,String studentId, int qNo, int state, int qId, int qType){
        return ServiceFactory.create(AcademicApi.class).changeCorrectStateV2(classId,coursewareId,studentId,qNo,state,qId,qType).compose(new ResponseTransformer<>());
    }

    public rx.Observable<Object> setStudentCorrectFlag(int classId,int coursewareId,String studentId){
        // Calls closeCorrect with the class, the courseware and the student.
        return ServiceFactory.create(AcademicApi.class).closeCorrect(classId,coursewareId,studentId).compose(new ResponseTransformer<>());
    }

    public rx.Observable<UrlModel> getExportUrl(int classId, int coursewareId){
        return ServiceFactory.create(AcademicApi.class).exportClassAcademic(classId,coursewareId).compose(new ResponseTransformer<>());
    }

    public rx.Observable<ClassCompareDetailVOListModel> getClassCompareDetails(String dimensions,int coursewareId){
        // dimensions is sent as one String, so any joining of several dimensions must be done by
        // the caller.
        return ServiceFactory.create(AcademicApi.class).queryCompareByDimension(dimensions,coursewareId).compose(new ResponseTransformer<>());
    }

    public rx.Observable<List<CompareDimensionModel>> getCompareDimensions(int coursewareId){
        return ServiceFactory.create(AcademicApi.class).queryCompareDimensions(coursewareId).compose(new ResponseTransformer<>());
    }

    public rx.Observable<StudentAcademicModel> getStudentAcademic(int classId,int coursewareId,String studentId){
        // Reaches queryStudentScoreCategory. getStudentAcademicScore returns the same
        // StudentAcademicModel type but reaches queryStudentAcademic.
        return ServiceFactory.create(AcademicApi.class).queryStudentScoreCategory(classId,coursewareId,studentId).compose(new ResponseTransformer<>());
    }

    /** 学科-获取班级学科成绩*/
    public rx.Observable<ClassAcademicModel> getClassAcademic(int classId,int coursewareId){
        return ServiceFactory.create(AcademicApi.class).queryClassAcademic(classId,coursewareId).compose(new ResponseTransformer<>());
    }

    public rx.Observable<ExamClassAcademicModel> getExamClassAcademic(int classId,int coursewareId){
        // Reaches queryExamClassStatistics and yields ExamClassAcademicModel rather than
        // ClassAcademicModel.
        return ServiceFactory.create(AcademicApi.class).queryExamClassStatistics(classId,coursewareId).compose(new ResponseTransformer<>());
    }

    public rx.Observable<TotalStudentModel> getTotalStudents(int classId){
        // Shortcut that always passes needAll as true to getTotalStudentsFiltered.
        return getTotalStudentsFiltered(classId, true);
    }

    public rx.Observable<TotalStudentModel> getTotalStudentsFiltered(int classId, boolean needAll){
        // needAll is forwarded as it is to queryScreenStudentsByNeedAll. Callers that need false
        // must call this method directly.
        return ServiceFactory.create(AcademicApi.class).queryScreenStudentsByNeedAll(classId,needAll).compose(new ResponseTransformer<>());
    }

    /***
     * 获取学生数据
     */
    public rx.Observable<StudentAcademicModel> getStudentAcademicScore(int classId, int courseId, String studentId) {
        // courseId is forwarded as the second argument of queryStudentAcademic, and the result is
        // a StudentAcademicModel.
        return ServiceFactory.create(AcademicApi.class).queryStudentAcademic(classId, courseId, studentId)
                .compose(new ResponseTransformer<>());
    }

    /***
     * 获取学生数据
     */
    public rx.Observable<StudentCorrectAcademicModel> getStudentCorrectAcademic(int classId, int courseId, String studentId) {
        // Takes the same arguments as getStudentAcademicScore but reaches
        // queryStudentCorrectAcademic and yields StudentCorrectAcademicModel.
        return ServiceFactory.create(AcademicApi.class).queryStudentCorrectAcademic(classId, courseId, studentId)
                .compose(new ResponseTransformer<>());
    }
}
