/*
 * Fills a caller-supplied map with every route of the "home" group for ARouter's path lookup,
 * keyed by path string. The single method loadInto receives the caller's map and adds one
 * RouteMeta per line. Each RouteMeta is built from a route kind (activity or fragment), the
 * destination class, the path repeated as a string, the group name "home", an optional map from
 * extra name to numeric type code, and two trailing ints that are identical on every entry.
 * Nothing is read, cleared or returned; the only state touched is the caller's map, which gains
 * 101 entries whose keys all start with "/home/".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.orange.note.home.ui.activity.AboutChengguoActivity;
import com.orange.note.home.ui.activity.AccountAndSafeActivity;
import com.orange.note.home.ui.activity.AddSuccessActivity;
import com.orange.note.home.ui.activity.BindPenToolActivity;
import com.orange.note.home.ui.activity.BindPhoneActivity;
import com.orange.note.home.ui.activity.BindStudentActivity;
import com.orange.note.home.ui.activity.BoxManagerActivity;
import com.orange.note.home.ui.activity.ClassStatisticsActivity;
import com.orange.note.home.ui.activity.CorrectHomeworkActivity;
import com.orange.note.home.ui.activity.CoursewareDetailActivity;
import com.orange.note.home.ui.activity.CropPictureActivity;
import com.orange.note.home.ui.activity.DialogActivity;
import com.orange.note.home.ui.activity.DrawActivity;
import com.orange.note.home.ui.activity.HomeActivity;
import com.orange.note.home.ui.activity.KnowledgeAnalysisDetailActivity;
import com.orange.note.home.ui.activity.LayingCodeWorkbookBindActivity;
import com.orange.note.home.ui.activity.LogUploadActivity;
import com.orange.note.home.ui.activity.LoginActivity;
import com.orange.note.home.ui.activity.ModifyStudentInfoActivity;
import com.orange.note.home.ui.activity.MoreActionActivity;
import com.orange.note.home.ui.activity.OpenBluetoothActivity;
import com.orange.note.home.ui.activity.PaperDetailActivity;
import com.orange.note.home.ui.activity.PaperStructureActivity;
import com.orange.note.home.ui.activity.PenReadingResultActivity;
import com.orange.note.home.ui.activity.PenSettingsActivity;
import com.orange.note.home.ui.activity.PencilCaseBindActivity;
import com.orange.note.home.ui.activity.PhoneLoginActivity;
import com.orange.note.home.ui.activity.PreviewActivity;
import com.orange.note.home.ui.activity.ProblemErrorDetailActivity;
import com.orange.note.home.ui.activity.ProblemListActivity;
import com.orange.note.home.ui.activity.ProblemReportActivity;
import com.orange.note.home.ui.activity.PublicWorkBookStudentStatisticsActivity;
import com.orange.note.home.ui.activity.QuestionDetailActivity;
import com.orange.note.home.ui.activity.ReadPrivacyActivity;
import com.orange.note.home.ui.activity.ReportListActivity;
import com.orange.note.home.ui.activity.ReportSettingActivity;
import com.orange.note.home.ui.activity.ResourceActivity;
import com.orange.note.home.ui.activity.ScanCodeActivity;
import com.orange.note.home.ui.activity.ScanCodeBindWorkBookToolActivity;
import com.orange.note.home.ui.activity.ScanStudentWorkTaskActivity;
import com.orange.note.home.ui.activity.SchoolCorrectActivity;
import com.orange.note.home.ui.activity.SelectDeviceActivity;
import com.orange.note.home.ui.activity.SelectUnitActivity;
import com.orange.note.home.ui.activity.SetPasswordActivity;
import com.orange.note.home.ui.activity.SmartClassActivity;
import com.orange.note.home.ui.activity.SplashActivity;
import com.orange.note.home.ui.activity.StudentDetailActivity;
import com.orange.note.home.ui.activity.StudentFilterActivity;
import com.orange.note.home.ui.activity.StudentInfoActivity;
import com.orange.note.home.ui.activity.StudentKnowledgeAnalysisDetailActivity;
import com.orange.note.home.ui.activity.StudentStudyReportActivity;
import com.orange.note.home.ui.activity.StudentWorkStudentStatisticsActivity;
import com.orange.note.home.ui.activity.SupplyInfoActivity;
import com.orange.note.home.ui.activity.SupplyPhoneActivity;
import com.orange.note.home.ui.activity.SwitchActivity;
import com.orange.note.home.ui.activity.TeachBookPageNoActivity;
import com.orange.note.home.ui.activity.TextBookSearchActivity;
import com.orange.note.home.ui.activity.TextBookSelectActivity;
import com.orange.note.home.ui.activity.WatchProgressActivity;
import com.orange.note.home.ui.activity.WebActivity;
import com.orange.note.home.ui.activity.WorkBookDetailActivity;
import com.orange.note.home.ui.activity.WorkbookBindActivity;
import com.orange.note.home.ui.activity.WorkbookSearchActivity;
import com.orange.note.home.ui.activity.WorkbookSelectActivity;
import com.orange.note.home.ui.activity.XiaoChengActivity;
import com.orange.note.home.ui.activity.XueQingSettingActivity;
import com.orange.note.home.ui.activity.ZujuanBasketActivity;
import com.orange.note.home.ui.fragment.BookDialogFragment;
import com.orange.note.home.ui.fragment.ClassStatisticsKnowledgeRankFragment;
import com.orange.note.home.ui.fragment.ClassStatisticsProblemRankFragment;
import com.orange.note.home.ui.fragment.ClassStatisticsScoreRankFragment;
import com.orange.note.home.ui.fragment.CoursewareListFragment;
import com.orange.note.home.ui.fragment.ExamRankDialogFragment;
import com.orange.note.home.ui.fragment.ExamRankFragment;
import com.orange.note.home.ui.fragment.HomeAnalysisItemFragment;
import com.orange.note.home.ui.fragment.HomeFragment;
import com.orange.note.home.ui.fragment.HomeworkDetailFragment;
import com.orange.note.home.ui.fragment.ImproveRankFragment;
import com.orange.note.home.ui.fragment.KnowledgeAnalysisDialogFragment;
import com.orange.note.home.ui.fragment.KnowledgeAnalysisFragment;
import com.orange.note.home.ui.fragment.MyPaperFragment;
import com.orange.note.home.ui.fragment.PenReadingHomeFragment;
import com.orange.note.home.ui.fragment.PublicPaperFragment;
import com.orange.note.home.ui.fragment.PublicWorkBookFragment;
import com.orange.note.home.ui.fragment.PublicWorkBookListFragment;
import com.orange.note.home.ui.fragment.RankAnalysisFragment;
import com.orange.note.home.ui.fragment.ReviseAnalysisFragment;
import com.orange.note.home.ui.fragment.ReviseReportFragment;
import com.orange.note.home.ui.fragment.ScoreAnalysisFragment;
import com.orange.note.home.ui.fragment.ScoreReportFragment;
import com.orange.note.home.ui.fragment.StudentExamStudyReportFragment;
import com.orange.note.home.ui.fragment.StudentStudentWorkStudyReportFragment;
import com.orange.note.home.ui.fragment.StudentWorkListFragment;
import com.orange.note.home.ui.fragment.StudentWorkbookStudyReportFragment;
import com.orange.note.home.ui.fragment.StudyReportDialogFragment;
import com.orange.note.home.ui.fragment.TestPaperListFragment;
import com.orange.note.home.ui.fragment.TimeCostAnalysisFragment;
import com.orange.note.home.ui.fragment.WorkBookScoreReportFragment;
import com.orange.note.home.ui.fragment.StudentKnowledgeAnalysisDialogFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no fields, so an instance carries no state between calls. Calling loadInto twice on the same
 * map puts the same keys again, and under the Map.put contract each repeat replaces the value
 * already stored rather than adding a second entry.
 */
public class ARouter$$Group$$home implements IRouteGroup {
  /**
   * Writes into atlas in place; the caller owns the map. It must be non-null and accept put, or
   * the first put fails before any route is added. Keys are listed alphabetically and are all
   * distinct, so the order of the puts has no effect on what the map finally holds. A new route
   * must use a key not already present, since a second put with the same key silently overwrites
   * the first route.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // In each entry the key and the third build argument are the same path string, and the group
    // argument is always "home". A null fourth argument means the route declares no typed extras.
    // The last two arguments are -1 and -2147483648, which is Integer.MIN_VALUE, on every line, so
    // no route here differs from another in those two fields.
    atlas.put("/home/account_and_safe", RouteMeta.build(RouteType.ACTIVITY, AccountAndSafeActivity.class, "/home/account_and_safe", "home", null, -1, -2147483648));
    // Non-null extras maps are anonymous HashMap subclasses filled by an instance initializer, so
    // each such route builds its own new map object every time loadInto runs. Each value is a type
    // code for the extra named by its key. A caller must pass each extra with the type its code
    // gives for this particular route: the same name is coded differently elsewhere, for example
    // studentId is 8 here but 3 under /home/student_info.
    atlas.put("/home/add_success", RouteMeta.build(RouteType.ACTIVITY, AddSuccessActivity.class, "/home/add_success", "home", new HashMap<String, Integer>() {{put("studentId", 8); put("classId", 8); put("gradeId", 8); put("subjectId", 8); }}, -1, -2147483648));
    atlas.put("/home/bind_pen_tool", RouteMeta.build(RouteType.ACTIVITY, BindPenToolActivity.class, "/home/bind_pen_tool", "home", null, -1, -2147483648));
    atlas.put("/home/bind_phone", RouteMeta.build(RouteType.ACTIVITY, BindPhoneActivity.class, "/home/bind_phone", "home", null, -1, -2147483648));
    atlas.put("/home/bind_student", RouteMeta.build(RouteType.ACTIVITY, BindStudentActivity.class, "/home/bind_student", "home", null, -1, -2147483648));
    // Fragment routes differ from activity routes only in the RouteType.FRAGMENT argument and a
    // fragment destination class; the extras map follows the same name-to-code scheme. Here bookId
    // and the key "y" share code 3, while subjectId uses 8.
    atlas.put("/home/book_dialog_fragment", RouteMeta.build(RouteType.FRAGMENT, BookDialogFragment.class, "/home/book_dialog_fragment", "home", new HashMap<String, Integer>() {{put("y", 3); put("subjectId", 8); put("bookId", 3); }}, -1, -2147483648));
    atlas.put("/home/box_manager", RouteMeta.build(RouteType.ACTIVITY, BoxManagerActivity.class, "/home/box_manager", "home", null, -1, -2147483648));
    // coursewareId and chapterId carry code 8 on this route, whereas /home/courseware_detail and
    // /home/paper_detail code coursewareId as 3. isWorkBook uses code 0, the same code given to
    // other flag-like names such as hasRevise, showAnimation and fromCorrect.
    atlas.put("/home/class_statistics", RouteMeta.build(RouteType.ACTIVITY, ClassStatisticsActivity.class, "/home/class_statistics", "home", new HashMap<String, Integer>() {{put("classId", 3); put("coursewareId", 8); put("chapterId", 8); put("isWorkBook", 0); put("taskId", 3); }}, -1, -2147483648));
    // Single-entry extras map: the only declared extra is the list-named key, coded 9. Most keys
    // ending in "List" use 9 throughout the file, with subjectList under /home/supply_info as the
    // exception.
    atlas.put("/home/class_statistics_knowledge_rank", RouteMeta.build(RouteType.FRAGMENT, ClassStatisticsKnowledgeRankFragment.class, "/home/class_statistics_knowledge_rank", "home", new HashMap<String, Integer>() {{put("knowledgeRankVOList", 9); }}, -1, -2147483648));
    atlas.put("/home/class_statistics_problem_rank", RouteMeta.build(RouteType.FRAGMENT, ClassStatisticsProblemRankFragment.class, "/home/class_statistics_problem_rank", "home", new HashMap<String, Integer>() {{put("problemRankVOList", 9); }}, -1, -2147483648));
    // Six extras with three different codes: classId and correctResultMode are 3, chapterId is 8,
    // scoreRankVOList is 9, and the two "has" flags are 0. Code 0 matches the other flag-like
    // names in this file.
    atlas.put("/home/class_statistics_score_rank", RouteMeta.build(RouteType.FRAGMENT, ClassStatisticsScoreRankFragment.class, "/home/class_statistics_score_rank", "home", new HashMap<String, Integer>() {{put("classId", 3); put("chapterId", 8); put("hasRevise", 0); put("correctResultMode", 3); put("scoreRankVOList", 9); put("hasTimeCost", 0); }}, -1, -2147483648));
    // taskRecordId is coded 3 while studentName and scoreValue are both 8, so scoreValue shares
    // its code with the name string rather than with the numeric-looking ids.
    atlas.put("/home/correct_homework", RouteMeta.build(RouteType.ACTIVITY, CorrectHomeworkActivity.class, "/home/correct_homework", "home", new HashMap<String, Integer>() {{put("taskRecordId", 3); put("studentName", 8); put("scoreValue", 8); }}, -1, -2147483648));
    atlas.put("/home/courseware_detail", RouteMeta.build(RouteType.ACTIVITY, CoursewareDetailActivity.class, "/home/courseware_detail", "home", new HashMap<String, Integer>() {{put("coursewareId", 3); }}, -1, -2147483648));
    atlas.put("/home/courseware_list", RouteMeta.build(RouteType.FRAGMENT, CoursewareListFragment.class, "/home/courseware_list", "home", new HashMap<String, Integer>() {{put("classId", 3); put("subjectId", 8); }}, -1, -2147483648));
    atlas.put("/home/crop_picture", RouteMeta.build(RouteType.ACTIVITY, CropPictureActivity.class, "/home/crop_picture", "home", new HashMap<String, Integer>() {{put("url", 8); }}, -1, -2147483648));
    atlas.put("/home/dialog", RouteMeta.build(RouteType.ACTIVITY, DialogActivity.class, "/home/dialog", "home", new HashMap<String, Integer>() {{put("title", 8); put("message", 8); }}, -1, -2147483648));
    // classModel and subjectModel carry code 10 and the id and name lists carry 9. The same
    // pairing recurs under the exam rank, improve rank, knowledge analysis and study report
    // routes, so one set of extras with matching types can be reused across them.
    atlas.put("/home/exam_rank_dialog_fragment", RouteMeta.build(RouteType.FRAGMENT, ExamRankDialogFragment.class, "/home/exam_rank_dialog_fragment", "home", new HashMap<String, Integer>() {{put("classModel", 10); put("subjectModel", 10); put("checkedIdList", 9); put("checkedNameList", 9); }}, -1, -2147483648));
    atlas.put("/home/exam_rank_fragment", RouteMeta.build(RouteType.FRAGMENT, ExamRankFragment.class, "/home/exam_rank_fragment", "home", new HashMap<String, Integer>() {{put("coursewareNameList", 9); put("classModel", 10); put("subjectModel", 10); put("excellentRankBeanList", 9); put("coursewareIdList", 9); }}, -1, -2147483648));
    // Path and destination class names do not always line up, as with home_about mapping to
    // AboutChengguoActivity. The same holds for paper_list, pen_draw, homework_analysis,
    // upload_log, user_more_action, home_page, home_switch, home_web and student_info_modify.
    // Searching by class name will not reveal the path, so read the path from the key.
    atlas.put("/home/home_about", RouteMeta.build(RouteType.ACTIVITY, AboutChengguoActivity.class, "/home/home_about", "home", null, -1, -2147483648));
    atlas.put("/home/home_analysis_item", RouteMeta.build(RouteType.FRAGMENT, HomeAnalysisItemFragment.class, "/home/home_analysis_item", "home", new HashMap<String, Integer>() {{put("position", 3); }}, -1, -2147483648));
    atlas.put("/home/home_fragment", RouteMeta.build(RouteType.FRAGMENT, HomeFragment.class, "/home/home_fragment", "home", null, -1, -2147483648));
    // The only declared extra for this activity is custom, coded 8.
    atlas.put("/home/home_page", RouteMeta.build(RouteType.ACTIVITY, HomeActivity.class, "/home/home_page", "home", new HashMap<String, Integer>() {{put("custom", 8); }}, -1, -2147483648));
    atlas.put("/home/home_switch", RouteMeta.build(RouteType.ACTIVITY, SwitchActivity.class, "/home/home_switch", "home", null, -1, -2147483648));
    atlas.put("/home/home_web", RouteMeta.build(RouteType.ACTIVITY, WebActivity.class, "/home/home_web", "home", new HashMap<String, Integer>() {{put("title", 8); put("url", 8); }}, -1, -2147483648));
    // The path says analysis but the destination is HomeworkDetailFragment. classId and taskId are
    // coded 3 and the detail list 9.
    atlas.put("/home/homework_analysis", RouteMeta.build(RouteType.FRAGMENT, HomeworkDetailFragment.class, "/home/homework_analysis", "home", new HashMap<String, Integer>() {{put("classId", 3); put("taskId", 3); put("homeworkStatisticDetailVOList", 9); }}, -1, -2147483648));
    atlas.put("/home/improve_rank_fragment", RouteMeta.build(RouteType.FRAGMENT, ImproveRankFragment.class, "/home/improve_rank_fragment", "home", new HashMap<String, Integer>() {{put("coursewareNameList", 9); put("classModel", 10); put("subjectModel", 10); put("progressRankBeanList", 9); put("coursewareIdList", 9); }}, -1, -2147483648));
    // Carries the same extras as /home/student_knowledge_analysis_detail except studentId. The
    // activity-level route therefore does not declare a student, while the student variant adds
    // studentId with code 3.
    atlas.put("/home/knowledge_analysis_detail", RouteMeta.build(RouteType.ACTIVITY, KnowledgeAnalysisDetailActivity.class, "/home/knowledge_analysis_detail", "home", new HashMap<String, Integer>() {{put("coursewareNameList", 9); put("classModel", 10); put("subjectModel", 10); put("coursewareHomeworkNameList", 9); put("coursewareIdList", 9); put("coursewareHomeworkIdList", 9); }}, -1, -2147483648));
    atlas.put("/home/knowledge_analysis_dialog_fragment", RouteMeta.build(RouteType.FRAGMENT, KnowledgeAnalysisDialogFragment.class, "/home/knowledge_analysis_dialog_fragment", "home", new HashMap<String, Integer>() {{put("checkedHomeworkIdList", 9); put("checkedHomeworkNameList", 9); put("classModel", 10); put("subjectModel", 10); put("checkedIdList", 9); put("checkedNameList", 9); }}, -1, -2147483648));
    // Declares nine extras, including studentId and position with code 3 and a third model-named
    // key, knowledgeQuestionAnalyseModel, with code 10 like classModel and subjectModel.
    atlas.put("/home/knowledge_analysis_fragment", RouteMeta.build(RouteType.FRAGMENT, KnowledgeAnalysisFragment.class, "/home/knowledge_analysis_fragment", "home", new HashMap<String, Integer>() {{put("studentId", 3); put("coursewareNameList", 9); put("classModel", 10); put("subjectModel", 10); put("knowledgeQuestionAnalyseModel", 10); put("coursewareHomeworkNameList", 9); put("position", 3); put("coursewareIdList", 9); put("coursewareHomeworkIdList", 9); }}, -1, -2147483648));
    // workBookBindInfoModel is coded 10, matching the other model-named keys except
    // workbookTreeModel under /home/work_book_search.
    atlas.put("/home/laying_code_work_book_bind", RouteMeta.build(RouteType.ACTIVITY, LayingCodeWorkbookBindActivity.class, "/home/laying_code_work_book_bind", "home", new HashMap<String, Integer>() {{put("workBookBindInfoModel", 10); }}, -1, -2147483648));
    atlas.put("/home/login", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/home/login", "home", null, -1, -2147483648));
    atlas.put("/home/my_paper", RouteMeta.build(RouteType.FRAGMENT, MyPaperFragment.class, "/home/my_paper", "home", null, -1, -2147483648));
    atlas.put("/home/open_bluetooth", RouteMeta.build(RouteType.ACTIVITY, OpenBluetoothActivity.class, "/home/open_bluetooth", "home", null, -1, -2147483648));
    // Here classId, coursewareId and position are all 3. Compare /home/work_book_detail, where
    // coursewareId and chapterId are 8, so the two detail screens need differently typed
    // courseware ids.
    atlas.put("/home/paper_detail", RouteMeta.build(RouteType.ACTIVITY, PaperDetailActivity.class, "/home/paper_detail", "home", new HashMap<String, Integer>() {{put("classId", 3); put("coursewareId", 3); put("position", 3); }}, -1, -2147483648));
    atlas.put("/home/paper_list", RouteMeta.build(RouteType.FRAGMENT, TestPaperListFragment.class, "/home/paper_list", "home", null, -1, -2147483648));
    atlas.put("/home/paper_structure", RouteMeta.build(RouteType.ACTIVITY, PaperStructureActivity.class, "/home/paper_structure", "home", new HashMap<String, Integer>() {{put("questionIdList", 9); put("subjectId", 8); }}, -1, -2147483648));
    // Path pen_draw maps to DrawActivity, and like most pen routes it declares no extras.
    atlas.put("/home/pen_draw", RouteMeta.build(RouteType.ACTIVITY, DrawActivity.class, "/home/pen_draw", "home", null, -1, -2147483648));
    atlas.put("/home/pen_reading_home", RouteMeta.build(RouteType.FRAGMENT, PenReadingHomeFragment.class, "/home/pen_reading_home", "home", null, -1, -2147483648));
    atlas.put("/home/pen_reading_result", RouteMeta.build(RouteType.ACTIVITY, PenReadingResultActivity.class, "/home/pen_reading_result", "home", null, -1, -2147483648));
    atlas.put("/home/pen_settings", RouteMeta.build(RouteType.ACTIVITY, PenSettingsActivity.class, "/home/pen_settings", "home", null, -1, -2147483648));
    // boxType is coded 3 and mac 8, the same code this file gives to text-like names such as
    // title, url and userName.
    atlas.put("/home/pencil_case_bind", RouteMeta.build(RouteType.ACTIVITY, PencilCaseBindActivity.class, "/home/pencil_case_bind", "home", new HashMap<String, Integer>() {{put("boxType", 3); put("mac", 8); }}, -1, -2147483648));
    atlas.put("/home/phone_login", RouteMeta.build(RouteType.ACTIVITY, PhoneLoginActivity.class, "/home/phone_login", "home", null, -1, -2147483648));
    // Three extras: two pdf keys coded 8 and questionIdList coded 9, the same code questionIdList
    // has under /home/paper_structure.
    atlas.put("/home/preview", RouteMeta.build(RouteType.ACTIVITY, PreviewActivity.class, "/home/preview", "home", new HashMap<String, Integer>() {{put("pdfFilePath", 8); put("pdfUrl", 8); put("questionIdList", 9); }}, -1, -2147483648));
    // classId, coursewareId and type are 3, but chapterId is 8. Under /home/smart_class, which
    // shares these four names, chapterId is 3 instead.
    atlas.put("/home/problem_error_detail", RouteMeta.build(RouteType.ACTIVITY, ProblemErrorDetailActivity.class, "/home/problem_error_detail", "home", new HashMap<String, Integer>() {{put("classId", 3); put("coursewareId", 3); put("chapterId", 8); put("type", 3); }}, -1, -2147483648));
    atlas.put("/home/problem_list", RouteMeta.build(RouteType.ACTIVITY, ProblemListActivity.class, "/home/problem_list", "home", null, -1, -2147483648));
    // The single flag fromXiaocheng uses code 0.
    atlas.put("/home/problem_report", RouteMeta.build(RouteType.ACTIVITY, ProblemReportActivity.class, "/home/problem_report", "home", new HashMap<String, Integer>() {{put("fromXiaocheng", 0); }}, -1, -2147483648));
    atlas.put("/home/public_paper", RouteMeta.build(RouteType.FRAGMENT, PublicPaperFragment.class, "/home/public_paper", "home", null, -1, -2147483648));
    atlas.put("/home/public_work_book", RouteMeta.build(RouteType.FRAGMENT, PublicWorkBookFragment.class, "/home/public_work_book", "home", null, -1, -2147483648));
    // workbookId is coded 3 here, but 8 under /home/text_book_select, /home/work_book_search and
    // /home/workbook_select.
    atlas.put("/home/public_work_book_list", RouteMeta.build(RouteType.FRAGMENT, PublicWorkBookListFragment.class, "/home/public_work_book_list", "home", new HashMap<String, Integer>() {{put("classId", 3); put("subjectId", 8); put("workbookId", 3); }}, -1, -2147483648));
    // The largest extras map in the file, with 13 keys. It overlaps heavily with
    // /home/school_correct and /home/student_detail, but studentId is coded 3 here while those two
    // code it as 8. It also adds broadcastType, chapterId and rightWrongMode.
    atlas.put("/home/public_work_book_student_statistics", RouteMeta.build(RouteType.ACTIVITY, PublicWorkBookStudentStatisticsActivity.class, "/home/public_work_book_student_statistics", "home", new HashMap<String, Integer>() {{put("selectedId", 8); put("fromCorrect", 0); put("label", 8); put("type", 3); put("broadcastType", 8); put("studentId", 3); put("classId", 3); put("chapterId", 8); put("showAnimation", 0); put("correctMode", 3); put("reviseStatus", 3); put("contentType", 3); put("rightWrongMode", 0); }}, -1, -2147483648));
    // studentId is coded 8 and questionId 3, so the two ids on this route need different types.
    atlas.put("/home/question_detail", RouteMeta.build(RouteType.ACTIVITY, QuestionDetailActivity.class, "/home/question_detail", "home", new HashMap<String, Integer>() {{put("studentId", 8); put("questionId", 3); }}, -1, -2147483648));
    // classAcademicModelStr is coded 8 despite its model-like name, unlike the keys ending in
    // "Model", which use 10.
    atlas.put("/home/rank_analysis", RouteMeta.build(RouteType.FRAGMENT, RankAnalysisFragment.class, "/home/rank_analysis", "home", new HashMap<String, Integer>() {{put("classId", 3); put("coursewareId", 3); put("classAcademicModelStr", 8); put("name", 8); }}, -1, -2147483648));
    atlas.put("/home/read_privacy", RouteMeta.build(RouteType.ACTIVITY, ReadPrivacyActivity.class, "/home/read_privacy", "home", null, -1, -2147483648));
    atlas.put("/home/report_list", RouteMeta.build(RouteType.ACTIVITY, ReportListActivity.class, "/home/report_list", "home", null, -1, -2147483648));
    atlas.put("/home/report_setting", RouteMeta.build(RouteType.ACTIVITY, ReportSettingActivity.class, "/home/report_setting", "home", null, -1, -2147483648));
    // Single int-coded extra index.
    atlas.put("/home/resource", RouteMeta.build(RouteType.ACTIVITY, ResourceActivity.class, "/home/resource", "home", new HashMap<String, Integer>() {{put("index", 3); }}, -1, -2147483648));
    atlas.put("/home/revise_analysis", RouteMeta.build(RouteType.FRAGMENT, ReviseAnalysisFragment.class, "/home/revise_analysis", "home", new HashMap<String, Integer>() {{put("examReviseDetailVOList", 9); }}, -1, -2147483648));
    // head is coded 9 like the list keys; the same head key appears with code 9 under
    // /home/score_report and /home/work_book_score_report.
    atlas.put("/home/revise_report", RouteMeta.build(RouteType.FRAGMENT, ReviseReportFragment.class, "/home/revise_report", "home", new HashMap<String, Integer>() {{put("head", 9); put("classId", 3); put("coursewareId", 3); put("name", 8); put("reviseRankVOList", 9); }}, -1, -2147483648));
    // paramJson is coded 8 and sourceFrom 3.
    atlas.put("/home/scan_code", RouteMeta.build(RouteType.ACTIVITY, ScanCodeActivity.class, "/home/scan_code", "home", new HashMap<String, Integer>() {{put("paramJson", 8); put("sourceFrom", 3); }}, -1, -2147483648));
    // Lookups compare the whole path string, so a caller must use this key exactly as spelled,
    // including "woekbook".
    atlas.put("/home/scan_code_bind_woekbook_tool", RouteMeta.build(RouteType.ACTIVITY, ScanCodeBindWorkBookToolActivity.class, "/home/scan_code_bind_woekbook_tool", "home", null, -1, -2147483648));
    atlas.put("/home/scan_code_student_work_task", RouteMeta.build(RouteType.ACTIVITY, ScanStudentWorkTaskActivity.class, "/home/scan_code_student_work_task", "home", null, -1, -2147483648));
    // Shares ten names with /home/student_detail and the same code for each, including studentId
    // and selectedId coded 8. The only extra that student_detail adds is fromCorrect.
    atlas.put("/home/school_correct", RouteMeta.build(RouteType.ACTIVITY, SchoolCorrectActivity.class, "/home/school_correct", "home", new HashMap<String, Integer>() {{put("studentId", 8); put("classId", 3); put("coursewareId", 3); put("selectedId", 8); put("showAnimation", 0); put("correctMode", 3); put("label", 8); put("reviseStatus", 3); put("type", 3); put("contentType", 3); }}, -1, -2147483648));
    atlas.put("/home/score_analysis", RouteMeta.build(RouteType.FRAGMENT, ScoreAnalysisFragment.class, "/home/score_analysis", "home", new HashMap<String, Integer>() {{put("classAcademicModelStr", 8); }}, -1, -2147483648));
    atlas.put("/home/score_report", RouteMeta.build(RouteType.FRAGMENT, ScoreReportFragment.class, "/home/score_report", "home", new HashMap<String, Integer>() {{put("head", 9); put("classId", 3); put("coursewareId", 3); put("scoreRankVOList", 9); }}, -1, -2147483648));
    // teacherId and unitId are coded 3 and userName 8.
    atlas.put("/home/select_device", RouteMeta.build(RouteType.ACTIVITY, SelectDeviceActivity.class, "/home/select_device", "home", new HashMap<String, Integer>() {{put("teacherId", 3); put("unitId", 3); put("userName", 8); }}, -1, -2147483648));
    // selectedUnitId is coded 3 and unitList 9.
    atlas.put("/home/select_unit", RouteMeta.build(RouteType.ACTIVITY, SelectUnitActivity.class, "/home/select_unit", "home", new HashMap<String, Integer>() {{put("selectedUnitId", 3); put("unitList", 9); }}, -1, -2147483648));
    atlas.put("/home/set_password", RouteMeta.build(RouteType.ACTIVITY, SetPasswordActivity.class, "/home/set_password", "home", null, -1, -2147483648));
    // All four extras, including chapterId, use code 3 here.
    atlas.put("/home/smart_class", RouteMeta.build(RouteType.ACTIVITY, SmartClassActivity.class, "/home/smart_class", "home", new HashMap<String, Integer>() {{put("classId", 3); put("coursewareId", 3); put("chapterId", 3); put("type", 3); }}, -1, -2147483648));
    atlas.put("/home/splash", RouteMeta.build(RouteType.ACTIVITY, SplashActivity.class, "/home/splash", "home", null, -1, -2147483648));
    atlas.put("/home/student_detail", RouteMeta.build(RouteType.ACTIVITY, StudentDetailActivity.class, "/home/student_detail", "home", new HashMap<String, Integer>() {{put("studentId", 8); put("classId", 3); put("coursewareId", 3); put("selectedId", 8); put("showAnimation", 0); put("fromCorrect", 0); put("correctMode", 3); put("label", 8); put("reviseStatus", 3); put("type", 3); put("contentType", 3); }}, -1, -2147483648));
    // Both tag extras are coded 8.
    atlas.put("/home/student_filter", RouteMeta.build(RouteType.ACTIVITY, StudentFilterActivity.class, "/home/student_filter", "home", new HashMap<String, Integer>() {{put("classTagString", 8); put("studentTagString", 8); }}, -1, -2147483648));
    // studentId is coded 3 here, as on the other student_info routes.
    atlas.put("/home/student_info", RouteMeta.build(RouteType.ACTIVITY, StudentInfoActivity.class, "/home/student_info", "home", new HashMap<String, Integer>() {{put("studentId", 3); put("studentName", 8); }}, -1, -2147483648));
    atlas.put("/home/student_info_modify", RouteMeta.build(RouteType.ACTIVITY, ModifyStudentInfoActivity.class, "/home/student_info_modify", "home", new HashMap<String, Integer>() {{put("studentId", 3); }}, -1, -2147483648));
    atlas.put("/home/student_knowledge_analysis_detail", RouteMeta.build(RouteType.ACTIVITY, StudentKnowledgeAnalysisDetailActivity.class, "/home/student_knowledge_analysis_detail", "home", new HashMap<String, Integer>() {{put("studentId", 3); put("coursewareNameList", 9); put("classModel", 10); put("subjectModel", 10); put("coursewareHomeworkNameList", 9); put("coursewareIdList", 9); put("coursewareHomeworkIdList", 9); }}, -1, -2147483648));
    // subjectId is coded 3 on this route, while most routes in the file code it as 8. A caller
    // reusing a subjectId value from elsewhere must convert it.
    atlas.put("/home/student_knowledge_analysis_dialog_fragment", RouteMeta.build(RouteType.FRAGMENT, StudentKnowledgeAnalysisDialogFragment.class, "/home/student_knowledge_analysis_dialog_fragment", "home", new HashMap<String, Integer>() {{put("checkedHomeworkIdList", 9); put("classId", 3); put("checkedHomeworkNameList", 9); put("subjectId", 3); put("checkedIdList", 9); put("checkedNameList", 9); }}, -1, -2147483648));
    // The key is matched exactly as written, "student_sexam_study_report_fragment". studentId,
    // classId and subjectId are all 8 here and exam is 10.
    atlas.put("/home/student_sexam_study_report_fragment", RouteMeta.build(RouteType.FRAGMENT, StudentExamStudyReportFragment.class, "/home/student_sexam_study_report_fragment", "home", new HashMap<String, Integer>() {{put("studentId", 8); put("exam", 10); put("classId", 8); put("subjectId", 8); }}, -1, -2147483648));
    // StudentStudentWorkStudyReportFragment is reachable under two paths. This one declares
    // studentId; /home/student_work_study_report_fragment declares the same class without it.
    atlas.put("/home/student_student_work_study_report_fragment", RouteMeta.build(RouteType.FRAGMENT, StudentStudentWorkStudyReportFragment.class, "/home/student_student_work_study_report_fragment", "home", new HashMap<String, Integer>() {{put("studentId", 8); put("classId", 8); put("studentWork", 10); put("subjectId", 8); }}, -1, -2147483648));
    // Combines studentName (8) with the student knowledge analysis extras, so studentId stays code
    // 3 here.
    atlas.put("/home/student_study_report", RouteMeta.build(RouteType.ACTIVITY, StudentStudyReportActivity.class, "/home/student_study_report", "home", new HashMap<String, Integer>() {{put("studentId", 3); put("coursewareNameList", 9); put("classModel", 10); put("subjectModel", 10); put("studentName", 8); put("coursewareHomeworkNameList", 9); put("coursewareIdList", 9); put("coursewareHomeworkIdList", 9); }}, -1, -2147483648));
    atlas.put("/home/student_work_list", RouteMeta.build(RouteType.FRAGMENT, StudentWorkListFragment.class, "/home/student_work_list", "home", new HashMap<String, Integer>() {{put("classId", 3); put("subjectId", 8); }}, -1, -2147483648));
    // studentId and classId are both 3 on this route, together with taskId and the correct, revise
    // and content settings also coded 3.
    atlas.put("/home/student_work_student_statistics", RouteMeta.build(RouteType.ACTIVITY, StudentWorkStudentStatisticsActivity.class, "/home/student_work_student_statistics", "home", new HashMap<String, Integer>() {{put("studentId", 3); put("classId", 3); put("showAnimation", 0); put("correctMode", 3); put("label", 8); put("reviseStatus", 3); put("type", 3); put("contentType", 3); put("taskId", 3); }}, -1, -2147483648));
    // Second path for the same fragment class as /home/student_student_work_study_report_fragment.
    // It differs only by omitting studentId, so the two keys map to the same destination with
    // different declared extras.
    atlas.put("/home/student_work_study_report_fragment", RouteMeta.build(RouteType.FRAGMENT, StudentStudentWorkStudyReportFragment.class, "/home/student_work_study_report_fragment", "home", new HashMap<String, Integer>() {{put("classId", 8); put("studentWork", 10); put("subjectId", 8); }}, -1, -2147483648));
    // StudentWorkbookStudyReportFragment is also registered twice. This path includes studentId,
    // while /home/workbook_study_report_fragment omits it.
    atlas.put("/home/student_workbook_study_report_fragment", RouteMeta.build(RouteType.FRAGMENT, StudentWorkbookStudyReportFragment.class, "/home/student_workbook_study_report_fragment", "home", new HashMap<String, Integer>() {{put("studentId", 8); put("workbook", 10); put("classId", 8); put("subjectId", 8); }}, -1, -2147483648));
    // Only the two model extras, both coded 10.
    atlas.put("/home/study_report_dialog_fragment", RouteMeta.build(RouteType.FRAGMENT, StudyReportDialogFragment.class, "/home/study_report_dialog_fragment", "home", new HashMap<String, Integer>() {{put("classModel", 10); put("subjectModel", 10); }}, -1, -2147483648));
    // subjectList is coded 8, not 9 as the other list-named keys are.
    atlas.put("/home/supply_info", RouteMeta.build(RouteType.ACTIVITY, SupplyInfoActivity.class, "/home/supply_info", "home", new HashMap<String, Integer>() {{put("subjectList", 8); }}, -1, -2147483648));
    atlas.put("/home/supply_phone", RouteMeta.build(RouteType.ACTIVITY, SupplyPhoneActivity.class, "/home/supply_phone", "home", null, -1, -2147483648));
    // studentJson and isbn are both coded 8.
    atlas.put("/home/teach_book_page_no", RouteMeta.build(RouteType.ACTIVITY, TeachBookPageNoActivity.class, "/home/teach_book_page_no", "home", new HashMap<String, Integer>() {{put("studentJson", 8); put("isbn", 8); }}, -1, -2147483648));
    atlas.put("/home/text_book_search", RouteMeta.build(RouteType.ACTIVITY, TextBookSearchActivity.class, "/home/text_book_search", "home", null, -1, -2147483648));
    // workbookId is coded 8 here, matching /home/work_book_search and /home/workbook_select but
    // not /home/public_work_book_list.
    atlas.put("/home/text_book_select", RouteMeta.build(RouteType.ACTIVITY, TextBookSelectActivity.class, "/home/text_book_select", "home", new HashMap<String, Integer>() {{put("workbookId", 8); }}, -1, -2147483648));
    // Single list extra coded 9.
    atlas.put("/home/time_cost_analysis", RouteMeta.build(RouteType.FRAGMENT, TimeCostAnalysisFragment.class, "/home/time_cost_analysis", "home", new HashMap<String, Integer>() {{put("examTimeCostDetailVOList", 9); }}, -1, -2147483648));
    atlas.put("/home/upload_log", RouteMeta.build(RouteType.ACTIVITY, LogUploadActivity.class, "/home/upload_log", "home", null, -1, -2147483648));
    atlas.put("/home/user_more_action", RouteMeta.build(RouteType.ACTIVITY, MoreActionActivity.class, "/home/user_more_action", "home", null, -1, -2147483648));
    // classId and coursewareId are coded 8 here, while coursewareType is 3 and action is 9.
    atlas.put("/home/watch_progress", RouteMeta.build(RouteType.ACTIVITY, WatchProgressActivity.class, "/home/watch_progress", "home", new HashMap<String, Integer>() {{put("coursewareType", 3); put("classId", 8); put("coursewareId", 8); put("action", 9); }}, -1, -2147483648));
    // coursewareId and chapterId are 8 while classId and position are 3.
    atlas.put("/home/work_book_detail", RouteMeta.build(RouteType.ACTIVITY, WorkBookDetailActivity.class, "/home/work_book_detail", "home", new HashMap<String, Integer>() {{put("classId", 3); put("coursewareId", 8); put("chapterId", 8); put("position", 3); }}, -1, -2147483648));
    // chapterId is coded 3 on this route, unlike the 8 used by most other routes that declare it.
    atlas.put("/home/work_book_score_report", RouteMeta.build(RouteType.FRAGMENT, WorkBookScoreReportFragment.class, "/home/work_book_score_report", "home", new HashMap<String, Integer>() {{put("head", 9); put("classId", 3); put("coursewareId", 3); put("chapterId", 3); put("name", 8); put("scoreRankVOList", 9); }}, -1, -2147483648));
    // workbookTreeModel is coded 9, not 10 like the other keys ending in "Model". workbookType is
    // 3 and workbookId 8.
    atlas.put("/home/work_book_search", RouteMeta.build(RouteType.ACTIVITY, WorkbookSearchActivity.class, "/home/work_book_search", "home", new HashMap<String, Integer>() {{put("workbookTreeModel", 9); put("workbookType", 3); put("workbookId", 8); }}, -1, -2147483648));
    atlas.put("/home/workbook_bind", RouteMeta.build(RouteType.ACTIVITY, WorkbookBindActivity.class, "/home/workbook_bind", "home", null, -1, -2147483648));
    // Same workbookType and workbookId codes as /home/work_book_search, without the tree extra.
    atlas.put("/home/workbook_select", RouteMeta.build(RouteType.ACTIVITY, WorkbookSelectActivity.class, "/home/workbook_select", "home", new HashMap<String, Integer>() {{put("workbookType", 3); put("workbookId", 8); }}, -1, -2147483648));
    // Second path for StudentWorkbookStudyReportFragment; it lacks the studentId extra that
    // /home/student_workbook_study_report_fragment declares.
    atlas.put("/home/workbook_study_report_fragment", RouteMeta.build(RouteType.FRAGMENT, StudentWorkbookStudyReportFragment.class, "/home/workbook_study_report_fragment", "home", new HashMap<String, Integer>() {{put("workbook", 10); put("classId", 8); put("subjectId", 8); }}, -1, -2147483648));
    atlas.put("/home/xiaocheng", RouteMeta.build(RouteType.ACTIVITY, XiaoChengActivity.class, "/home/xiaocheng", "home", null, -1, -2147483648));
    atlas.put("/home/xueqing_setting", RouteMeta.build(RouteType.ACTIVITY, XueQingSettingActivity.class, "/home/xueqing_setting", "home", null, -1, -2147483648));
    // Last put; once it runs, the caller's map holds all 101 home routes. The only extra here,
    // type, is coded 3.
    atlas.put("/home/zujuan_basket", RouteMeta.build(RouteType.ACTIVITY, ZujuanBasketActivity.class, "/home/zujuan_basket", "home", new HashMap<String, Integer>() {{put("type", 3); }}, -1, -2147483648));
  }
}
