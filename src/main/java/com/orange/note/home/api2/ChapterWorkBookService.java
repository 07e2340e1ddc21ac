package com.orange.note.home.api2;

import com.orange.note.home.http.model.BookDetailModel;
import com.orange.note.home.http.model.ClassCompareDetailVOListModel;
import com.orange.note.home.http.model.CompareDimensionModel;
import com.orange.note.home.http.model.ExportPaperModel;
import com.orange.note.home.http.model.ProblemStudentListModel;
import com.orange.note.home.http.model.PublicWorkBookListModel;
import com.orange.note.home.http.model.PublicWorkBookStudentStatisticsModel;
import com.orange.note.home.http.model.StudentProblemListModel;
import com.orange.note.home.http.model.TotalClassModel;
import com.orange.note.home.http.model.TotalClassStatisticsModel;
import com.orange.note.home.http.model.TotalStudentModel;
import com.orange.note.home.http.model.UrlModel;
import com.orange.note.home.http.model.WorkBookLevelListModel;
import com.orange.note.home.http.model.WorkBookReviseListModel;
import com.orange.note.home.http.model.WorkBookTimeCostListModel;
import com.orange.note.home.api.WorkbookStatisticsApi;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ids are typed as int in some methods and String in others, so callers must match each method's
 * signature.
 */
public class ChapterWorkBookService {
    /**
     * studentId is a String here but an int in setTimeCostLevel and setReviseStatus.
     */
    public q.g_2<Object> setCorrectLevel(int classId,int publicWorkBookId,String studentId,int isTop){
        return ServiceFactory.create(WorkbookStatisticsApi.class)
                .changeCorrectLevel(classId,publicWorkBookId,studentId,isTop).r0(new ResponseTransformer<>());
    }

    public q.g_2<Object> setTimeCostLevel(int classId,int publicWorkBookId,int studentId,int isTop){
        return ServiceFactory.create(WorkbookStatisticsApi.class)
                .changeCostLevel(classId,publicWorkBookId,studentId,isTop).r0(new ResponseTransformer<>());
    }

    /**
     * isTop is forwarded to changeReviseStatus, the same as in the two level setters above.
     */
    public q.g_2<Object> setReviseStatus(int classId,int publicWorkBookId,int studentId,int isTop){
        return ServiceFactory.create(WorkbookStatisticsApi.class)
                .changeReviseStatus(classId,publicWorkBookId,studentId,isTop).r0(new ResponseTransformer<>());
    }

    /**
     * publicWorkBookId is a String here, unlike the int used by the setters above.
     */
    public q.g_2<ProblemStudentListModel> getChapterProblemList(int classId, String publicWorkBookId, int index, int parentIndex,int subType){
        return ServiceFactory.create(WorkbookStatisticsApi.class)
                .queryClassProblemStudents(classId,publicWorkBookId,index,parentIndex,subType).r0(new ResponseTransformer<>());
    }

    public q.g_2<StudentProblemListModel> getStudentChapterProblems(int classId, int studentId, String coursewareId){
        return ServiceFactory.create(WorkbookStatisticsApi.class)
                .queryStudentProblems(classId,studentId,coursewareId).r0(new ResponseTransformer<>());
    }

    /**
     * kinds is passed as one String, with no splitting or validation here.
     */
    public q.g_2<ProblemStudentListModel> getChapterKnowledgeProblems(int classId, String coursewareId, String kinds) {
        return ServiceFactory.create(WorkbookStatisticsApi.class)
                .queryProblemStudentsByKnowledge(classId,coursewareId,kinds).r0(new ResponseTransformer<>());
    }

    public q.g_2<UrlModel> getChapterUrl(int classId, int workBook){
        return ServiceFactory.create(WorkbookStatisticsApi.class)
                .exportClassStatistics(classId,workBook).r0(new ResponseTransformer<>());
    }

    /**
     * The request body is built by hand as JSON holding classId and chapterIdList.
     */
    public q.g_2<ExportPaperModel> exportChapterPaper(int classId, Set<String> coursewareId) {
        JSONObject json = new JSONObject();
        try {
            json.put("classId", classId);
            JSONArray courseIdJson = new JSONArray();
            // A null set throws NullPointerException here, which the JSONException handler does
            // not catch. An empty set sends an empty array, and array order follows the set's
            // iteration order.
            for (String courseId : coursewareId) {
                courseIdJson.put(courseId);
            }
            json.put("chapterIdList", courseIdJson);
        }catch(JSONException e1){
            // A JSONException is only printed. The request is still sent with whatever fields were
            // added before the failure.
            e1.printStackTrace();
        }
        // The body text is json.toString(), declared as application/json with UTF-8.
        return ServiceFactory.create(WorkbookStatisticsApi.class)
                .exportChapterListCompare(m.j0.create(m.d0.d("application/json;charset=UTF-8"), json.toString())).r0(new ResponseTransformer<>());
    }

    /** 公共学历-获取学生统计*/
    public q.g_2<PublicWorkBookStudentStatisticsModel> getChapterStudentStatistics(String coursewareId, int classId, int studentId){
        return ServiceFactory.create(WorkbookStatisticsApi.class)
                .queryStudentStatisticsV3(coursewareId,classId,studentId).r0(new ResponseTransformer<>());
    }

    /**
     * workBookId is a boxed Integer and is forwarded unchanged, null included.
     */
    public q.g_2<BookDetailModel> getWorkBookDetail(Integer workBookId) {
        return ServiceFactory.create(WorkbookStatisticsApi.class).queryWorkbookDetail(workBookId).r0(new ResponseTransformer<>());
    }

    /** 统计-获取作业本班级统计列表*/
    public q.g_2<TotalClassModel> getWorkBookClassStatistics(int teacherWorkBookId){
        return ServiceFactory.create(WorkbookStatisticsApi.class).queryClassesList(teacherWorkBookId).r0(new ResponseTransformer<>());
    }

    /** 获取公共作业统计列表*/
    public q.g_2<PublicWorkBookListModel> getPublicWorkBookList(int classId, String teacherWorkBookId,int publicWorkBookId){
        return ServiceFactory.create(WorkbookStatisticsApi.class).queryWorkbookTree(classId,teacherWorkBookId,publicWorkBookId).r0(new ResponseTransformer<>());
    }

    public q.g_2<TotalStudentModel> getChapterStudentTotal(int chapterId,int classId){
        return ServiceFactory.create(WorkbookStatisticsApi.class).queryScreenStudents(chapterId,classId).r0(new ResponseTransformer<>());
    }

    public q.g_2<TotalClassStatisticsModel> getChapterClassStatistics(String coursewareId,int classId){
        return ServiceFactory.create(WorkbookStatisticsApi.class).queryClassStatistics(coursewareId,classId).r0(new ResponseTransformer<>());
    }

    public q.g_2<WorkBookLevelListModel> getWorkBookLevelList(int classId,String coursewareId){
        return ServiceFactory.create(WorkbookStatisticsApi.class).queryCorrectLevelList(classId,coursewareId).r0(new ResponseTransformer<>());
    }

    /**
     * Unlike AcademicService.setProblemState, studentId is an int here and subType is also sent.
     */
    public q.g_2<Object> setChapterProblemState(int classId,int coursewareId,int studentId,int index,int correctState, int parentIndex, int subType){
        return ServiceFactory.create(WorkbookStatisticsApi.class).changeCorrectState(classId,coursewareId,studentId,index,correctState,parentIndex,subType).r0(new ResponseTransformer<>());
    }

    /**
     * Only the class is sent, with no workbook id.
     */
    public q.g_2<WorkBookReviseListModel> getWorkBookReviseList(int classId){
        return ServiceFactory.create(WorkbookStatisticsApi.class).queryReviseStatus(classId).r0(new ResponseTransformer<>());
    }

    /**
     * Unlike AcademicService.getClassCompareDetails, this also needs the class and a type besides
     * the dimensions.
     */
    public q.g_2<ClassCompareDetailVOListModel> getChapterCompareDetails(int classId, int coursewareId, String dimensions, int type){
        return ServiceFactory.create(WorkbookStatisticsApi.class).queryClassCompare(classId,coursewareId,dimensions,type).r0(new ResponseTransformer<>());
    }

    public q.g_2<List<CompareDimensionModel>> getChapterCompareDimensions(String coursewareId){
        return ServiceFactory.create(WorkbookStatisticsApi.class).queryClassCompareDimensions(coursewareId).r0(new ResponseTransformer<>());
    }

    /** 公共学历-获取学生成绩*/
    public q.g_2<PublicWorkBookStudentStatisticsModel> getPublicStudentStatistics(String coursewareId, int classId, int studentId){
        // It takes the same arguments as getChapterStudentStatistics but calls
        // queryStudentScoreCategory instead of queryStudentStatisticsV3.
        return ServiceFactory.create(WorkbookStatisticsApi.class).queryStudentScoreCategory(coursewareId,classId,studentId).r0(new ResponseTransformer<>());
    }

    /**
     * Only the class is sent, as in getWorkBookReviseList.
     */
    public q.g_2<WorkBookTimeCostListModel> getWorkBookTimeCostList(int classId){
        return ServiceFactory.create(WorkbookStatisticsApi.class).queryTimeCostLevel(classId).r0(new ResponseTransformer<>());
    }
}
