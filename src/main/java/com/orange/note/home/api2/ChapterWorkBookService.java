/*
 * Wraps the WorkbookStatisticsApi Retrofit interface for chapter and public workbook statistics:
 * correction, time-cost and revise levels, problem and student lists, class comparisons and
 * exports. Nearly every method creates the interface through ServiceFactory, forwards its
 * arguments unchanged and composes the call with a new ResponseTransformer, so the caller gets the
 * model type named in its signature. exportChapterPaper is the one exception: it builds its own
 * JSON request body from a class id and a set of chapter ids instead of passing separate
 * parameters. No fields are kept, so the methods can be called in any order.
 */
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

public class ChapterWorkBookService {
    /**
     * studentId is a String here but an int in setTimeCostLevel and setReviseStatus, so callers
     * must convert to match each method.
     */
    public rx.Observable<Object> setCorrectLevel(int classId,int publicWorkBookId,String studentId,int isTop){
        return ServiceFactory.create(WorkbookStatisticsApi.class)
                .changeCorrectLevel(classId,publicWorkBookId,studentId,isTop).compose(new ResponseTransformer<>());
    }

    /**
     * Reaches changeCostLevel, with isTop forwarded unchanged.
     */
    public rx.Observable<Object> setTimeCostLevel(int classId,int publicWorkBookId,int studentId,int isTop){
        return ServiceFactory.create(WorkbookStatisticsApi.class)
                .changeCostLevel(classId,publicWorkBookId,studentId,isTop).compose(new ResponseTransformer<>());
    }

    /**
     * The fourth argument, named isTop, is passed to changeReviseStatus.
     */
    public rx.Observable<Object> setReviseStatus(int classId,int publicWorkBookId,int studentId,int isTop){
        return ServiceFactory.create(WorkbookStatisticsApi.class)
                .changeReviseStatus(classId,publicWorkBookId,studentId,isTop).compose(new ResponseTransformer<>());
    }

    /**
     * publicWorkBookId is a String here, while setCorrectLevel takes it as an int.
     */
    public rx.Observable<ProblemStudentListModel> getChapterProblemList(int classId, String publicWorkBookId, int index, int parentIndex,int subType){
        return ServiceFactory.create(WorkbookStatisticsApi.class)
                .queryClassProblemStudents(classId,publicWorkBookId,index,parentIndex,subType).compose(new ResponseTransformer<>());
    }

    public rx.Observable<StudentProblemListModel> getStudentChapterProblems(int classId, int studentId, String coursewareId){
        return ServiceFactory.create(WorkbookStatisticsApi.class)
                .queryStudentProblems(classId,studentId,coursewareId).compose(new ResponseTransformer<>());
    }

    /**
     * kinds is forwarded as one String to queryProblemStudentsByKnowledge, so any joining is left
     * to the caller.
     */
    public rx.Observable<ProblemStudentListModel> getChapterKnowledgeProblems(int classId, String coursewareId, String kinds) {
        return ServiceFactory.create(WorkbookStatisticsApi.class)
                .queryProblemStudentsByKnowledge(classId,coursewareId,kinds).compose(new ResponseTransformer<>());
    }

    /**
     * The workBook id goes to exportClassStatistics, and the answer arrives as a UrlModel.
     */
    public rx.Observable<UrlModel> getChapterUrl(int classId, int workBook){
        return ServiceFactory.create(WorkbookStatisticsApi.class)
                .exportClassStatistics(classId,workBook).compose(new ResponseTransformer<>());
    }

    /**
     * Sends the class id and the chapter ids as one JSON request body instead of as separate
     * parameters.
     */
    public rx.Observable<ExportPaperModel> exportChapterPaper(int classId, Set<String> coursewareId) {
        JSONObject json = new JSONObject();
        try {
            // classId is stored as a JSON number.
            json.put("classId", classId);
            JSONArray courseIdJson = new JSONArray();
            // The array follows the set's iteration order. An empty set sends an empty
            // chapterIdList, and a null set throws here, before any request is built.
            for (String courseId : coursewareId) {
                courseIdJson.put(courseId);
            }
            // The ids stay JSON strings under chapterIdList. For example, classId 7 and the set
            // {"c1"} give {"classId":7,"chapterIdList":["c1"]}.
            json.put("chapterIdList", courseIdJson);
        }catch(JSONException e){
            // A JSONException is only printed. The request is still sent, carrying whatever keys
            // were added before the failure.
            e.printStackTrace();
        }
        // The media type declares UTF-8, so RequestBody.create encodes json.toString() as UTF-8
        // bytes.
        return ServiceFactory.create(WorkbookStatisticsApi.class)
                .exportChapterListCompare(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json;charset=UTF-8"), json.toString())).compose(new ResponseTransformer<>());
    }

    /** 公共学历-获取学生统计*/
    public rx.Observable<PublicWorkBookStudentStatisticsModel> getChapterStudentStatistics(String coursewareId, int classId, int studentId){
        // Reaches queryStudentStatistics. getPublicStudentStatistics takes the same arguments and
        // returns the same type but reaches queryStudentScoreCategory.
        return ServiceFactory.create(WorkbookStatisticsApi.class)
                .queryStudentStatistics(coursewareId,classId,studentId).compose(new ResponseTransformer<>());
    }

    /**
     * Takes a boxed Integer, which is passed to queryWorkbookDetail as it is.
     */
    public rx.Observable<BookDetailModel> getWorkBookDetail(Integer workBookId) {
        return ServiceFactory.create(WorkbookStatisticsApi.class).queryWorkbookDetail(workBookId).compose(new ResponseTransformer<>());
    }

    /** 统计-获取作业本班级统计列表*/
    public rx.Observable<TotalClassModel> getWorkBookClassStatistics(int teacherWorkBookId){
        return ServiceFactory.create(WorkbookStatisticsApi.class).queryClassesList(teacherWorkBookId).compose(new ResponseTransformer<>());
    }

    /** 获取公共作业统计列表*/
    public rx.Observable<PublicWorkBookListModel> getPublicWorkBookList(int classId, String teacherWorkBookId,int publicWorkBookId){
        // teacherWorkBookId is a String while publicWorkBookId is an int. Both go to
        // queryWorkbookTree after classId.
        return ServiceFactory.create(WorkbookStatisticsApi.class).queryWorkbookTree(classId,teacherWorkBookId,publicWorkBookId).compose(new ResponseTransformer<>());
    }

    public rx.Observable<TotalStudentModel> getChapterStudentTotal(int chapterId,int classId){
        // The argument order is chapterId then classId, the reverse of most methods here, and
        // queryScreenStudents receives them in that order.
        return ServiceFactory.create(WorkbookStatisticsApi.class).queryScreenStudents(chapterId,classId).compose(new ResponseTransformer<>());
    }

    public rx.Observable<TotalClassStatisticsModel> getChapterClassStatistics(String coursewareId,int classId){
        // coursewareId is a String and comes before classId, matching queryClassStatistics.
        return ServiceFactory.create(WorkbookStatisticsApi.class).queryClassStatistics(coursewareId,classId).compose(new ResponseTransformer<>());
    }

    public rx.Observable<WorkBookLevelListModel> getWorkBookLevelList(int classId,String coursewareId){
        // Reaches queryCorrectLevelList with classId first and the String coursewareId second.
        return ServiceFactory.create(WorkbookStatisticsApi.class).queryCorrectLevelList(classId,coursewareId).compose(new ResponseTransformer<>());
    }

    public rx.Observable<Object> setChapterProblemState(int classId,int coursewareId,int studentId,int index,int correctState, int parentIndex, int subType){
        // Every id is an int here, including studentId and coursewareId. It takes the same index,
        // parentIndex and subType trio as getChapterProblemList.
        return ServiceFactory.create(WorkbookStatisticsApi.class).changeCorrectState(classId,coursewareId,studentId,index,correctState,parentIndex,subType).compose(new ResponseTransformer<>());
    }

    public rx.Observable<WorkBookReviseListModel> getWorkBookReviseList(int classId){
        // Only the class id is sent, with no workbook id.
        return ServiceFactory.create(WorkbookStatisticsApi.class).queryReviseStatus(classId).compose(new ResponseTransformer<>());
    }

    public rx.Observable<ClassCompareDetailVOListModel> getChapterCompareDetails(int classId, int coursewareId, String dimensions, int type){
        // type is forwarded unchanged to queryClassCompare together with the dimensions String.
        return ServiceFactory.create(WorkbookStatisticsApi.class).queryClassCompare(classId,coursewareId,dimensions,type).compose(new ResponseTransformer<>());
    }

    public rx.Observable<List<CompareDimensionModel>> getChapterCompareDimensions(String coursewareId){
        // Takes the courseware id as a String, while getChapterCompareDetails takes it as an int.
        return ServiceFactory.create(WorkbookStatisticsApi.class).queryClassCompareDimensions(coursewareId).compose(new ResponseTransformer<>());
    }

    /** 公共学历-获取学生成绩*/
    public rx.Observable<PublicWorkBookStudentStatisticsModel> getPublicStudentStatistics(String coursewareId, int classId, int studentId){
        return ServiceFactory.create(WorkbookStatisticsApi.class).queryStudentScoreCategory(coursewareId,classId,studentId).compose(new ResponseTransformer<>());
    }

    public rx.Observable<WorkBookTimeCostListModel> getWorkBookTimeCostList(int classId){
        // Keyed only by class, like getWorkBookReviseList.
        return ServiceFactory.create(WorkbookStatisticsApi.class).queryTimeCostLevel(classId).compose(new ResponseTransformer<>());
    }
}
