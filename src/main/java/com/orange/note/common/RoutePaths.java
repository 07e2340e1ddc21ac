/*
 * Holds the string paths ARouter uses to find screens, grouped into nested interfaces by module:
 * home, camera, wrong-question book, study statistics, homework, resources, mine and user. Each
 * module keeps some paths directly in its interface and others in a nested FragmentPaths
 * interface, but both kinds share the module's first path segment, which ARouter takes as the
 * group name. Every field is an implicitly public static final String constant, so javac copies
 * its value into each class that reads it. Changing a value therefore needs those readers rebuilt,
 * and the value must match the path the target registers.
 */
package com.orange.note.common;

/**
 * ARouter 路径定义文件
 */
public final class RoutePaths {

    //主页
    public interface HomePaths {
        // Home 主页面
        String HOME = "/home";

        // 主页面的 Fragment
        interface HomeFragmentPaths {
            /**
             * Nested in HomePaths, so callers reach these as
             * RoutePaths.HomePaths.HomeFragmentPaths.NAME. The "/home/" prefix puts them in the
             * same ARouter group as the HomePaths members below, so a new value must not repeat
             * any path already used in that group.
             */
            String HOME_FRAGMENT = "/home/home_fragment";
            String STUDY_REPORT_DIALOG_FRAGMENT = "/home/study_report_dialog_fragment";//作业统计
            String EXAM_RANK_DIALOG_FRAGMENT = "/home/exam_rank_dialog_fragment";//考试排行
            String KNOWLEDGE_ANALYSIS_DIALOG_FRAGMENT = "/home/knowledge_analysis_dialog_fragment";//知识点分析
            /**
             * Differs from the line above only by the student_ prefix, though both carry the same
             * comment; each string is its own route key.
             */
            String STUDENT_KNOWLEDGE_ANALYSIS_DIALOG_FRAGMENT = "/home/student_knowledge_analysis_dialog_fragment";//知识点分析
            String HOME_ANALYSIS_ITEM = "/home/home_analysis_item";

            String PEN_READING_HOME = "/home/pen_reading_home";

            String MY_PAPER = "/home/my_paper";
            String PUBLIC_PAPER = "/home/public_paper";
            /**
             * EXAM_RANK_FRAGMENT and EXAM_RANK_DIALOG_FRAGMENT share a comment but not a path, so
             * navigating to one never reaches the other.
             */
            String EXAM_RANK_FRAGMENT="/home/exam_rank_fragment";//考试排行
            String IMPROVE_RANK_FRAGMENT="/home/improve_rank_fragment";//进步排行

            /**
             * A separate key from KNOWLEDGE_ANALYSIS_DIALOG_FRAGMENT above even though the
             * comments match.
             */
            String KNOWLEDGE_ANALYSIS_FRAGMENT="/home/knowledge_analysis_fragment";//知识点分析
            String BOOK_DIALOG_FRAGMENT="/home/book_dialog_fragment";
            /**
             * The sexam segment is kept as spelled here; any path built by hand must use the same
             * letters.
             */
            String STUDENT_SEXAM_STUDY_REPORT_FRAGMENT = "/home/student_sexam_study_report_fragment";
            String WORKBOOK_STUDY_REPORT_FRAGMENT = "/home/workbook_study_report_fragment";//作业本学习报告
            String STUDENT_WORKBOOK_STUDY_REPORT_FRAGMENT = "/home/student_workbook_study_report_fragment";//作业本学习报告-教辅
            /**
             * This value and the next differ only by one extra student_ segment in the next, so
             * pick by the full string.
             */
            String STUDENT_WORK_STUDY_REPORT_FRAGMENT = "/home/student_work_study_report_fragment";
            String STUDENT_STUDENT_WORK_STUDY_REPORT_FRAGMENT = "/home/student_student_work_study_report_fragment";
            String PAPER_LIST="/home/paper_list";
            String COURSEWARE_LIST = "/home/courseware_list";
            String REVISE_REPORT = "/home/revise_report";
            String SCORE_REPORT = "/home/score_report";
            String WORK_BOOK_SCORE_REPORT = "/home/work_book_score_report";
            String SCORE_ANALYSIS = "/home/score_analysis";
            String RANK_ANALYSIS = "/home/rank_analysis";
            String TIME_COST_ANALYSIS = "/home/time_cost_analysis";
            String HOMEWORK_ANALYSIS = "/home/homework_analysis";
            String REVISE_ANALYSIS = "/home/revise_analysis";
            String STUDENT_WORK_LIST = "/home/student_work_list";
            String PUBLIC_WORK_BOOK_LIST = "/home/public_work_book_list";
            String PUBLIC_WORK_BOOK = "/home/public_work_book";
            /**
             * These rank fragments share the class_statistics prefix with the CLASS_STATISTICS
             * path declared in HomePaths, which is a separate key.
             */
            String CLASS_STATISTICS_PROBLEM_RANK = "/home/class_statistics_problem_rank";
            String CLASS_STATISTICS_SCORE_RANK = "/home/class_statistics_score_rank";
            //知识点
            String CLASS_STATISTICS_KNOWLEDGE_RANK = "/home/class_statistics_knowledge_rank";

        }

        //账号相关
        String STUDENT_STUDY_REPORT = "/home/student_study_report";
        /**
         * From here on the constants are members of HomePaths itself, read as
         * RoutePaths.HomePaths.NAME, one level shallower than the fragment paths above while
         * sharing their "/home" group.
         */
        String PEN_DRAW = "/home/pen_draw";//手绘板
        String ACCOUNT_AND_SAFE = "/home/account_and_safe";//账号与安全
        String CORRECT_HOMEWORK = "/home/correct_homework";//纠错型作业
        /**
         * Routing goes by the string value, not the constant name, so the value must stay in step
         * with the path the target registers.
         */
        String SCAN_CODE_BIND_WORKBOOK_TOOL = "/home/scan_code_bind_woekbook_tool";//扫码绑定作业本和工具
        String SCAN_CODE = "/home/scan_code";
        String SELECT_DEVICE = "/home/select_device";
        String SELECT_UNIT = "/home/select_unit";
        String SUPPLY_PHONE = "/home/supply_phone";//补充手机号
        String PHONE_LOGIN = "/home/phone_login";//手机号登录
        /**
         * "/home/home_page" is a separate key from HOME ("/home") at the top of this interface.
         */
        String HOME_PAGE = "/home/home_page";//首页
        String HOME_ABOUT = "/home/home_about";//关于页
        String HOME_WEB = "/home/home_web";//webView页面
        String SPLASH = "/home/splash";//开屏
        String READ_PRIVACY = "/home/read_privacy";//阅读隐私政策
        String OPEN_BLUETOOTH = "/home/open_bluetooth";
        String STUDENT_DETAIL = "/home/student_detail";
        String PAPER_DETAIL = "/home/paper_detail";
        String WORK_BOOK_DETAIL = "/home/work_book_detail";//作业本详情
        String SCHOOL_CORRECT = "/home/school_correct";
        String CLASS_STATISTICS = "/home/class_statistics";//班级统计
        String STUDENT_WORK_STUDENT_STATISTICS = "/home/student_work_student_statistics";//学生作业学生统计
        String PUBLIC_WORK_BOOK_STUDENT_STATISTICS = "/home/public_work_book_student_statistics";//公开作业本学生统计
        String BIND_PEN_TOOL = "/home/bind_pen_tool";//绑定学习工具
        String PEN_SETTINGS = "/home/pen_settings";//学笔设置
        String XUEQING_SETTING = "/home/xueqing_setting";
        String USER_MORE_ACTION = "/home/user_more_action";// 用户更多操作
        /**
         * ResourcePaths also has a RESOURCE constant, with value "/resource"; only the qualifying
         * interface tells the two apart, and they fall in different groups.
         */
        String RESOURCE = "/home/resource";// 资源库
        String WORKBOOK_SELECT = "/home/workbook_select";// 作业本识别结果页
        String PROBLEM_LIST = "/home/problem_list";// 作业本问题列表页
        String TEXT_BOOK_SELECT = "/home/text_book_select";// 教材识别结果页
        String PEN_READING_RESULT = "/home/pen_reading_result";// 学笔阅读批阅结果页
        String PENCIL_CASE_BIND = "/home/pencil_case_bind";// 台灯绑定页
        String COURSEWARE_DETAIL = "/home/courseware_detail";// 课件详情页
        String QUESTION_DETAIL = "/home/question_detail";// 学笔阅读结果详情页
        String PAPER_STRUCTURE = "/home/paper_structure";// 试卷结构列表页
        String PREVIEW = "/home/preview";// 作业预览页
        String ZUJUAN_BASKET = "/home/zujuan_basket";// 我的试题篮列表页
        String PROBLEM_ERROR_DETAIL = "/home/problem_error_detail";
        String SMART_CLASS = "/home/smart_class";// 智慧课堂批阅页
        String CROP_PICTURE = "/home/crop_picture";
        String ADD_SUCCESS = "/home/add_success";// 修改成功页
        /**
         * XIAOCHENG sits in the "/home" group, while the other xiaocheng paths sit in CameraPaths
         * under "/camera", so ARouter loads them with different groups.
         */
        String XIAOCHENG = "/home/xiaocheng";// 小橙页
        String REPORT_SETTING = "/home/report_setting";// 报告设置
        String PROBLEM_REPORT = "/home/problem_report";// 问题信息上报
        String REPORT_LIST = "/home/report_list";// 上报信息列表
        String BOX_MANAGER = "/home/box_manager";// 盒子管理
        String WATCH_PROGRESS = "/home/watch_progress";// 盒子升级进度
        String WORK_BOOK_SEARCH = "/home/work_book_search";// 搜索作业本
        String TEXT_BOOK_SEARCH = "/home/text_book_search";// 搜索教材
        String TEACH_BOOK_PAGE_NO = "/home/teach_book_page_no";// 生成码解析
        String LAYING_CODE_WORK_BOOK_BIND = "/home/laying_code_work_book_bind";// 落地码作业本绑定
        String WORKBOOK_BIND = "/home/workbook_bind";// 作业本绑定

        String UPLOAD_LOG = "/home/upload_log";//上传日志页面
        String BIND_PHONE = "/home/bind_phone";
        String SET_PASSWORD = "/home/set_password";
        /**
         * These detail paths are HomePaths members, distinct from the knowledge-analysis fragment
         * and dialog-fragment paths in HomeFragmentPaths.
         */
        String KNOWLEDGE_ANALYSIS_DETAIL="/home/knowledge_analysis_detail";//知识点分析详情
        String STUDENT_KNOWLEDGE_ANALYSIS_DETAIL="/home/student_knowledge_analysis_detail";//学生知识点分析详情
    }

    //相机
    public interface CameraPaths {
        // 相机模块 Activity
        String CAMERA = "/camera";
        /**
         * CameraPaths members share the "/camera" group with the paths in CameraFragmentPaths
         * below, so a new value must avoid any string already used in either.
         */
        String EDIT_PROBLEM = "/camera/edit_problem";
        String SELECT_KNOWLEDGE_TAG = "/camera/select_knowledge_tag";
        String TAG_EDIT = "/camera/tag_edit";
        String SELECT_CHAPTER_TAG = "/camera/select_chapter_tag";
        String SELECT_COURSE_TAG = "/camera/select_course_tag";
        String QUADRANGLE_CROP = "/camera/quadrangle_crop";
        String TWO_PAGE = "/camera/two_page";
        /**
         * "/camera/camera" is a second-level key, distinct from CAMERA ("/camera") just above.
         */
        String CAMERA_CAMERA = "/camera/camera";
        String CAMERA_AGAIN = "/camera/camera_again";
        String CAMERA_ADD_PAPER_ITEM = "/camera/camera_add_paper_item";
        String PORT_CROP = "/camera/port_crop";
        String PORT_HANDLE_BITMAP = "/camera/port_handle_bitmap";
        String SWIPE_HAND_WRITING = "/camera/swipe_hand_writing";// 呼吸灯里面的单一做字迹擦除
        String MATCH_PROBLEM = "/camera/match_problem";// 呼吸灯匹配人工确认
        String MULTI_MATCH_PROBLEM = "/camera/multi_match_problem";// 呼吸灯多道题目匹配确认
        String ZOOM_PICTURE = "/camera/zoom_picture";// 全屏放大图片
        String CROP_PROBLEM = "/camera/crop_problem";// 截题编辑

        /**
         * MATH_ORAL is its own key; ORAL_FRAGMENT in CameraFragmentPaths is a separate one.
         */
        String MATH_ORAL = "/camera/math_oral";//口算批阅
        /**
         * Paired by name with QUADRANGLE_CROP_GROUP_ITEM in CameraFragmentPaths, whose value only
         * adds an _item suffix.
         */
        String QUADRANGLE_CROP_GROUP = "/camera/quadrangle_crop_group";
        String KEYNOTE_PROBLEM = "/camera/keynote_problem";
        String CREATE_REPORT = "/camera/create_report";
        /**
         * Distinct from OCR_PROBLEM_DETAIL and MATCH_PROBLEM_DETAIL in the fragment interface,
         * which end in the same words.
         */
        String PROBLEM_DETAIL = "/camera/problem_detail";
        String SELECT_STUDENT = "/camera/select_student";
        String XIAOCHENG_SELECT_STUDENT = "/camera/xiaocheng_select_student";//学生
        String PROBLEM_STUDENT = "/camera/problem_student";
        String PROBLEM_TAG = "/camera/problem_tag";

        //小橙模块的 Activity
        String XIAOCHENG_MATCH = "/camera/xiaocheng_match";
        /**
         * XIAOCHENG_SINGLE_MATCH and XIAOCHENG_MATCH have counterparts in CameraFragmentPaths
         * whose values only add a _fragment suffix.
         */
        String XIAOCHENG_SINGLE_MATCH = "/camera/xiaocheng_single_match";
        String XIAOCHENG_MATCH_EDIT = "/camera/xiaocheng_match_edit";
        String XIAOCHENG_CREATE_REPORT = "/camera/xiaocheng_create_report";
        String XIAOCHENG_ADD_SUCCESS = "/camera/xiaocheng_add_success";
        String XIAOCHENG_CAMERA = "/camera/xiaocheng_camera";

        // 相机模块 Fragment
        interface CameraFragmentPaths {
            /**
             * These use the same "/camera/" prefix as the CameraPaths members, so both kinds land
             * in the camera group; the TWO_PAGE_ITEM_* names relate to TWO_PAGE above but are
             * separate keys.
             */
            String TWO_PAGE_ITEM_OTHER = "/camera/two_page_item_other";
            String TWO_PAGE_ITEM_1 = "/camera/two_page_item_1";
            String TWO_PAGE_ITEM_2 = "/camera/two_page_item_2";
            String QUADRANGLE_CROP_GROUP_ITEM = "/camera/quadrangle_crop_group_item";
            String ORAL_FRAGMENT = "/camera/oral_fragment";
            String CROP_PROBLEM_FRAGMENT = "/camera/crop_problem_fragment";
            String ORIGINAL = "/camera/original";
            String OCR_PROBLEM_DETAIL = "/camera/ocr_problem_detail";
            String MATCH_PROBLEM_DETAIL = "/camera/match_problem_detail";

            //小橙模块的 Fragment
            String XIAOCHENG_SINGLE_MATCH_FRAGMENT = "/camera/xiaocheng_single_match_fragment";
            String XIAOCHENG_MATCH_FRAGMENT = "/camera/xiaocheng_match_fragment";
            String XIAOCHENG_PROBLEM_MATCH_FRAGMENT = "/camera/xiaocheng_problem_match_fragment";
            String XIAOCHENG_AI_OCR_FRAGMENT = "/camera/xiaocheng_ai_ocr_fragment";
            String XIAOCHENG_PROBLEM_ORIGINAL_PIC_FRAGMENT = "/camera/xiaocheng_problem_original_pic_fragment";
        }
    }

    //错题本
    public interface WrongPaths {
        // 错题本模块 Activity
        String WRONG = "/wrong";
        /**
         * WRONG_REPORT and WRONG_REPORT_V2 are both kept as separate keys; a caller chooses one by
         * constant.
         */
        String WRONG_REPORT = "/wrong/wrong_report";
        String WRONG_REPORT_V2 = "/wrong/wrong_report_v2";
        String FILTER_CUSTOM_TAG="/wrong/filter_custom_tag";//自定义标签

        //错题本筛选模块的 Activity
        String WRONG_FILTER_SOURCE = "/wrong/wrong_filter_source";//错题来源
        /**
         * Shares the wrong_filter_ prefix with WRONG_FILTER_SOURCE but is its own key.
         */
        String WRONG_FILTER_MORE = "/wrong/wrong_filter_more";//错题来源更多
        String FILTER_KNOW_EXAM = "/wrong/filter_know_exam";//知识点考点筛选

        // 错题本模块 Fragment
        interface WrongFragmentPaths {
            /**
             * The only path in WrongFragmentPaths, reached as
             * RoutePaths.WrongPaths.WrongFragmentPaths.WRONG_FRAGMENT.
             */
            String WRONG_FRAGMENT = "/wrong/wrong_fragment";
        }
    }

    //学习统计
    public interface StudyPaths {
        // 学习统计模块 Activity
        String STUDY = "/study";
        String STUDY_ANALYSIS_MORE = "/study/study_analysis_more";
        String STUDY_STUDENT_DETAIL = "/study/study_student_detail";

        // 学习统计模块 Fragment
        interface StudyFragmentPaths {
            /**
             * Like the other module fragment keys, this one follows the "/module/module_fragment"
             * shape.
             */
            String STUDY_FRAGMENT = "/study/study_fragment";
        }
    }

    // 批改作业
    public interface HomeworkPaths {
        // 批改作业模块 Activity
        String HOMEWORK = "/homework";

        // 批改作业模块 Fragment
        interface HomeworkFragmentPaths {
            String HOMEWORK_FRAGMENT = "/homework/homework_fragment";
        }
    }

    //资源相关
    public interface ResourcePaths {
        // 资源模块 Activity
        String RESOURCE = "/resource";
        String RESOURCE_QUES_DETAIL = "/resource/resource_ques_detail";

        // 资源模块 Fragment
        interface ResourceFragmentPaths {
            String RESOURCE_FRAGMENT = "/resource/resource_fragment";
        }
    }//我的

    /**
     * Holds only the module root path; its label comment sits at the end of the closing brace line
     * above.
     */
    public interface MinePaths {
        String MINE = "/mine";
    }

    //积分
    public interface UserPaths {
        // 用户模块 Activity
        String USER = "/user";

        // 用户模块 Fragment
        String USER_INTEGRAL_LIST = "/user/integral_list";
    }
}
