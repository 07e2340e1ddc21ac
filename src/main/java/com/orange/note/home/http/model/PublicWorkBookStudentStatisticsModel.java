/*
 * Data holder for one student's statistics on a workbook. It carries the class, courseware,
 * chapter and student identity, score and rank result cells, correction and revision state, and
 * lists of score categories, wrong-count statistics and deduction records. Most fields are private
 * behind plain getters and setters, which store and return the given references without copying.
 * Three fields are public and are read and written directly. Nested static types describe the list
 * entries and the result cells.
 */
package com.orange.note.home.http.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计下面学生列表
 */
public class PublicWorkBookStudentStatisticsModel {

    /**
     * Identity fields. The ints stay 0 and the strings stay null until their setter runs, so a 0
     * id may also mean the value was never filled in.
     */
    private int classId;
    private String className;
    private int coursewareId;
    private String name;
    private int studentId;
    private String studentName;
    private String workbookName; //题卷名称

    /**
     * The same ScoreResultBean type carries three separate cells: class rank here, plus
     * gotScoreResult and scoreResult below. Each is its own reference and may be null.
     */
    private ScoreResultBean classRankResult;
    /**
     * Correction mode, state and type are plain int codes, and this class defines no constants for
     * them.
     */
    private int correctResultMode;
    private int correctState;
    private int correctType;
    private boolean displayRevise; // 是否展示修订
    private ScoreResultBean gotScoreResult;
    private boolean miss;
    private int reviseStatus;
    /**
     * The revise status color is kept as a string and returned unchanged; nothing parses it here.
     */
    private String reviseStatusColor;
    private ScoreResultBean scoreResult;
    private int workbookId;
    /**
     * Chapter id is an int here, while WrongCountStatisticsListBean keeps its own chapterId as a
     * String, so matching the two needs a conversion.
     */
    private int chapterId;
    private String chapterName;

    /**
     * The getter hands back this same list object, so a caller that edits it changes this model.
     */
    private List<ScoreCategoryListBean> scoreCategoryList;
    /**
     * Flat list of deduction records. deductionGroupVOList below holds DeductionModel entries
     * again, grouped under DeductionGroupModel, so one record type serves both the flat and the
     * grouped view.
     */
    private List<DeductionModel> workbookCorrectRecordList;
    /**
     * This field and the two after it are public with no getter or setter, unlike the private
     * fields around them, so callers access them directly.
     */
    public List<DeductionGroupModel> deductionGroupVOList;
    /**
     * Time cost and revise result share TimeCostAndReviseResultBean, a triple of label, value and
     * color strings.
     */
    public TimeCostAndReviseResultBean timeCostResult;
    public TimeCostAndReviseResultBean reviseResult;
    /**
     * Null until setWrongCountStatisticsList is called.
     */
    private List<WrongCountStatisticsListBean> wrongCountStatisticsList;

    public int getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public int getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public ScoreResultBean getClassRankResult() {
        return classRankResult;
    }

    public int getCorrectResultMode() {
        return correctResultMode;
    }

    public int getCorrectState() {
        return correctState;
    }

    public int getCorrectType() {
        return correctType;
    }

    public int getCoursewareId() {
        return coursewareId;
    }

    public ScoreResultBean getGotScoreResult() {
        return gotScoreResult;
    }

    public String getName() {
        return name;
    }

    public int getReviseStatus() {
        return reviseStatus;
    }

    public String getReviseStatusColor() {
        return reviseStatusColor;
    }

    public List<ScoreCategoryListBean> getScoreCategoryList() {
        return scoreCategoryList;
    }

    public ScoreResultBean getScoreResult() {
        return scoreResult;
    }

    public int getStudentId() {
        return studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public List<DeductionModel> getWorkbookCorrectRecordList() {
        return workbookCorrectRecordList;
    }

    public int getWorkbookId() {
        return workbookId;
    }

    public String getWorkbookName() {
        return workbookName;
    }

    public List<WrongCountStatisticsListBean> getWrongCountStatisticsList() {
        return wrongCountStatisticsList;
    }

    /**
     * Boolean getters use the "is" prefix; both this one and isMiss return false until set.
     */
    public boolean isDisplayRevise() {
        return displayRevise;
    }

    public boolean isMiss() {
        return miss;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setClassRankResult(ScoreResultBean classRankResult) {
        this.classRankResult = classRankResult;
    }

    public void setCorrectResultMode(int correctResultMode) {
        this.correctResultMode = correctResultMode;
    }

    public void setCorrectState(int correctState) {
        this.correctState = correctState;
    }

    public void setCorrectType(int correctType) {
        this.correctType = correctType;
    }

    public void setCoursewareId(int coursewareId) {
        this.coursewareId = coursewareId;
    }

    public void setDisplayRevise(boolean displayRevise) {
        this.displayRevise = displayRevise;
    }

    public void setGotScoreResult(ScoreResultBean gotScoreResult) {
        this.gotScoreResult = gotScoreResult;
    }

    public void setMiss(boolean miss) {
        this.miss = miss;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReviseStatus(int reviseStatus) {
        this.reviseStatus = reviseStatus;
    }

    public void setReviseStatusColor(String reviseStatusColor) {
        this.reviseStatusColor = reviseStatusColor;
    }

    public void setScoreCategoryList(List<ScoreCategoryListBean> scoreCategoryList) {
        this.scoreCategoryList = scoreCategoryList;
    }

    public void setScoreResult(ScoreResultBean scoreResult) {
        this.scoreResult = scoreResult;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public void setWorkbookCorrectRecordList(List<DeductionModel> workbookCorrectRecordList) {
        this.workbookCorrectRecordList = workbookCorrectRecordList;
    }

    public void setWorkbookId(int workbookId) {
        this.workbookId = workbookId;
    }

    public void setWorkbookName(String workbookName) {
        this.workbookName = workbookName;
    }

    public void setWrongCountStatisticsList(List<WrongCountStatisticsListBean> wrongCountStatisticsList) {
        this.wrongCountStatisticsList = wrongCountStatisticsList;
    }

    /**
     * One labeled result cell: label, value and desc as text, color as a string and an int sort
     * key. value is a String, so numeric use needs parsing.
     */
    public static class ScoreResultBean {

        private String color;
        private String desc;
        private String label;
        private int sort;
        private String value;

        public String getColor() {
            return color;
        }

        public String getDesc() {
            return desc;
        }

        public String getLabel() {
            return label;
        }

        public int getSort() {
            return sort;
        }

        public String getValue() {
            return value;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * One score-category row that keeps the score twice: as text in score and as an int in
     * scoreValue. The two are set separately, and nothing here keeps them in step.
     */
    public static class ScoreCategoryListBean {

        private String color;
        private int count;
        private String score;
        private int scoreValue;

        public String getColor() {
            return color;
        }

        public int getCount() {
            return count;
        }

        public String getScore() {
            return score;
        }

        public int getScoreValue() {
            return scoreValue;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public void setScoreValue(int scoreValue) {
            this.scoreValue = scoreValue;
        }
    }

    /**
     * Statistics row for one named item: wrong count, average count, class average score and rank,
     * and the score both as text and as an int.
     */
    public static class WrongCountStatisticsListBean {

        private String name;
        private double averageCount;
        private double classAverageScore;
        private int classRank;
        private String score;
        private int scoreValue;
        private int wrongCount;
        /**
         * Public, with no accessor, and typed String, unlike the outer int chapterId.
         */
        public String chapterId;
        /**
         * Kept as floats, so fractional scores such as 7.5 of 10 survive. The class averages above
         * use double.
         */
        private float fullScore;
        private float gotScore;

        public double getAverageCount() {
            return averageCount;
        }

        public double getClassAverageScore() {
            return classAverageScore;
        }

        public int getClassRank() {
            return classRank;
        }

        public float getFullScore() {
            return fullScore;
        }

        public float getGotScore() {
            return gotScore;
        }

        public String getName() {
            return name;
        }

        public String getScore() {
            return score;
        }

        public int getScoreValue() {
            return scoreValue;
        }

        public int getWrongCount() {
            return wrongCount;
        }

        public void setAverageCount(double averageCount) {
            this.averageCount = averageCount;
        }

        public void setClassAverageScore(double classAverageScore) {
            this.classAverageScore = classAverageScore;
        }

        public void setClassRank(int classRank) {
            this.classRank = classRank;
        }

        public void setFullScore(float fullScore) {
            this.fullScore = fullScore;
        }

        public void setGotScore(float gotScore) {
            this.gotScore = gotScore;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public void setScoreValue(int scoreValue) {
            this.scoreValue = scoreValue;
        }

        public void setWrongCount(int wrongCount) {
            this.wrongCount = wrongCount;
        }
    }

    /**
     * Group of deduction records under one id and name. fullScore is an int while gotScore is a
     * float, so a group scored 8.5 out of 10 holds fullScore 10 and gotScore 8.5.
     */
    public static class DeductionGroupModel {
        public int groupId;
        public String groupName;
        public String scoreLabel;
        // 扣分分组详细信息列表
        public ArrayList<DeductionModel> deductionVOList;
        public int fullScore;
        public float gotScore;
    }

    /**
     * One deduction record. subDeductionVO holds records of this same type, so records nest as a
     * tree whose depth comes from the data; walking all of them needs recursion or a stack.
     */
    public static class DeductionModel {
        // 得分
        public float getScore;
        // 子扣分记录列表（多选框）
        public ArrayList<DeductionModel> subDeductionVO;
        public String title;
        // 错误题号字符串
        public String wrongProblemPoints;
        // 状态：0-对；1-错；2-半错；3-忽略错；
        public int state;
        // 状态文字描述：对、错、半错或者忽略错
        public String stateLabel;
        // 扣分单位对应的题号
        public int questionNo;
        // 扣分颜色类型
        public int colorType;
        // 满分
        public float fullScore;
        // 分值的单位：如100分
        public String scoreLabel;
        // 错的小题号
        public int subNo;
        // 错误知识点id列表
        public ArrayList<String> fId;
        // 扣分单位所属第几扣分
        public int scoreUnitNo;
        public String mId;
        // 分组id
        public int groupId;

        /**
         * Only questionNo, scoreUnitNo, state, subNo and title have accessors, and those accessors
         * read and write the same public fields that callers can also touch directly.
         */
        public int getQuestionNo() {
            return questionNo;
        }

        public int getScoreUnitNo() {
            return scoreUnitNo;
        }

        public int getState() {
            return state;
        }

        public int getSubNo() {
            return subNo;
        }

        public String getTitle() {
            return title;
        }

        public void setQuestionNo(int questionNo) {
            this.questionNo = questionNo;
        }

        public void setScoreUnitNo(int scoreUnitNo) {
            this.scoreUnitNo = scoreUnitNo;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setSubNo(int subNo) {
            this.subNo = subNo;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Plain label, value and color strings, each null until set.
     */
    public static class TimeCostAndReviseResultBean {

        private String color;
        private String label;
        private String value;

        public String getColor() {
            return color;
        }

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
