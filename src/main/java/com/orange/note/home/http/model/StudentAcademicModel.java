/*
 * Holds the data for one student's academic detail view: student info, a correct status and type,
 * labeled score statistics, a deduction record with flat and grouped lists, and a ranking list.
 * Its nested types are separate classes from the like-named ones in other model classes, so moving
 * data between them means copying field by field.
 */
package com.orange.note.home.http.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 学业状态查询下的详情，统计则面
 */
public class StudentAcademicModel {
    /**
     * 批改类型：{@link #OWNER_CLASS} 或 {@link #SCHOOL_CLASS}
     */
    public int correctType;

    public AcademicStudentInfoModel academicStudentInfoVO;
    public int correctStatus;
    public List<AcademicCommonModel> scoreStatistic;
    public AcademicDeductionRecordModel deductionRecord;
    public List<CoursewareRankModel> rankingThisSemester;
    public boolean closeCorrect;

    // 未批改
    public static final int NOT_CORRECT = 0;
    // 批改中
    public static final int CORRECTING = 10;
    // 已经批改
    public static final int CORRECTED = 20;

    /**
     * Values for correctType as its Javadoc names them: 0 for the owner class and 10 for the
     * school class.
     */
    public static final int OWNER_CLASS = 0;
    public static final int SCHOOL_CLASS = 10;
    public static class AcademicStudentInfoModel {
        public int studentId;
        public String studentName;
        public int coursewareId;
        public String coursewareName;
        public int reviseStatus;// 修订状态：0：未提交，1：批阅中 2：已批阅
        public String reviseStatusColor;// #000000 修改的字体颜色
        public int classId;
        public boolean displayRevise;// 是否展示修订
        public boolean miss;
    }

    public static class AcademicCommonModel {
        public String label;
        public String value;
        public String remark;
        public String desc;// 描述
        public String valueColor;
    }

    /**
     * Here getScore and fullScore are strings, unlike the float fields of the workbook statistics
     * DeductionModel. subDeductionVO nests records of this same type as a tree.
     */
    public static class DeductionModel {
        public String mId;
        public int groupId;// 错误题目按组Id
        public String scoreLabel;
        public int state;// 对错不对为错其余待加
        public int subNo;// 子题号 0：整题
        public String wrongProblemPoints;// 题号
        public int colorType;
        public ArrayList<String> fId;
        public String getScore;
        public int fLevel;
        public ArrayList<DeductionModel> subDeductionVO;

        public String fullScore;
        public String stateLabel;
        public String wrongProblemNumber;
        public int scoreUnitNo;
        public int questionNo;
    }
    /**
     * head is a list of strings kept beside the flat deductionVOList and the grouped
     * deductionGroupVOList; both lists hold DeductionModel records.
     */
    public static class AcademicDeductionRecordModel {
        public ArrayList<String> head;
        public ArrayList<DeductionModel> deductionVOList;
        public ArrayList<DeductionGroupModel> deductionGroupVOList;
    }

    /**
     * Both group scores are floats here, so a group can hold values such as 8.5 of 10.0.
     */
    public static class DeductionGroupModel {
        public int groupId;
        public String groupName;
        public String scoreLabel;
        public ArrayList<DeductionModel> deductionVOList;
        public float gotScore;
        public float fullScore;
    }

    /**
     * One ranking row. rank is an int, while score stays as display text.
     */
    public static class CoursewareRankModel {
        public int rank;
        public String rankRemark;
        public String coursewareName;
        public String score;
    }

}
