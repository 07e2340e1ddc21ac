/*
 * Holds the data for one student on the academic statistics view: student info, correct status,
 * labeled score statistics, a deduction record with flat and grouped lists, a tips string and a
 * close flag. Deduction records nest through subDeductionVO.
 */
package com.orange.note.home.http.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 学业状态查询下统计页学生查询
 */
public class StudentCorrectAcademicModel {
    /**
     * This has the same shape as StudentAcademicModel, but its info lacks the revise fields. The
     * two sets of types are not interchangeable.
     */
    public AcademicStudentInfoModel academicStudentInfoVO;
    public int correctStatus;
    public List<AcademicCommonModel> scoreStatistic;
    public AcademicDeductionRecordModel deductionRecord;
    public String tips;
    public boolean closeCorrect;

    public static class AcademicStudentInfoModel {
        public int studentId;
        public String studentName;
        public int coursewareId;
        public String coursewareName;
        public int classId;
    }

    /**
     * This label and value row has no valueColor field, unlike the one in StudentAcademicModel.
     */
    public static class AcademicCommonModel {
        public String label;
        public String value;
        public String remark;
        public String desc;
    }

    /**
     * subDeductionVO nests records of this same type; getScore and fullScore are kept as strings.
     */
    public static class DeductionModel {
        public String mId;
        public int groupId;// 错误题目按组Id
        public String scoreLabel;
        public int state;// 对错不对为错其余待加
        public int questionNo;// 大题号
        public int subNo;// 子题号 0：整题
        public int scoreUnitNo;// 得分点号
        public String wrongProblemPoints;// 题号
        public int colorType;
        public ArrayList<String> fId;
        public String getScore;
        public int fLevel;
        public ArrayList<DeductionModel> subDeductionVO;

        public String fullScore;
        public String stateLabel;
        public String wrongProblemNumber;
    }

    public static class AcademicDeductionRecordModel {
        public ArrayList<String> head;
        public ArrayList<DeductionModel> deductionVOList;
        public ArrayList<DeductionGroupModel> deductionGroupVOList;
    }

    /**
     * gotScore is a float but fullScore is an int, so a group may hold 8.5 of 10.
     * StudentAcademicModel's group keeps both as floats.
     */
    public static class DeductionGroupModel {
        public int groupId;
        public String groupName;
        public String scoreLabel;
        public ArrayList<DeductionModel> deductionVOList;
        // 分组得分
        public float gotScore;
        // 满分
        public int fullScore;
    }
}
