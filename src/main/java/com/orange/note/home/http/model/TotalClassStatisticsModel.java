/*
 * Holds a class-wide statistics result as plain data. It covers a correctness breakdown; homework,
 * revision, time-cost, rank and score sections typed by nested classes of ExamClassAcademicModel;
 * a class comparison; and a detail section of three ranking lists. The outer class and
 * CorrectStatisticsBean only store values through getters and setters and do no checking, so any
 * section left unset stays null. The ranking item types in DetailStatisticsBean implement
 * Parcelable, and each writes and reads its fields in one fixed order through its CREATOR.
 */
package com.orange.note.home.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TotalClassStatisticsModel {

    /**
     * 正确率统计
     */
    private CorrectStatisticsBean correctStatistics;

    /**
     * Boxed Integer, unlike the int fields, so it stays null until set; code that unboxes the
     * getter's result into an int must check for null first or it throws NullPointerException.
     */
    private Integer correctResultMode;

    /**
     * 作业完成情况
     */
    private ExamClassAcademicModel.HomeworkStatisticVOBean homeworkStatistic;

    /**
     * 订正情况
     */
    private ExamClassAcademicModel.ReviseStatisticVOBean reviseStatistic;

    /**
     * 用时统计
     */
    private ExamClassAcademicModel.TimeCostStatisticVOBean timeCostStatistic;

    /**
     * 排名统计
     */
    private ExamClassAcademicModel.RankStatisticVOBean rankStatisticVO;

    /**
     * 得分
     */
    private ExamClassAcademicModel.ScroeStatisticVOBean scroeStatisticVO;

    /**
     * Holds the knowledge, problem and score ranking lists; it is the only section here whose
     * items can be written into a Parcel.
     */
    private DetailStatisticsBean detailStatistics;

    public DetailStatisticsBean getDetailStatistics() {
        return detailStatistics;
    }

    public void setDetailStatistics(DetailStatisticsBean detailStatistics) {
        this.detailStatistics = detailStatistics;
    }

    /**
     * Reads the classCompareVO field declared further below; it returns null until
     * setClassCompareVO has been called.
     */
    public ClassCompareDetailVOListModel getClassCompareVO() {
        return classCompareVO;
    }

    public void setClassCompareVO(ClassCompareDetailVOListModel classCompareVO) {
        this.classCompareVO = classCompareVO;
    }

    /**
     * 班级比较
     */
    private ClassCompareDetailVOListModel classCompareVO;

    public CorrectStatisticsBean getCorrectStatistics() {
        return correctStatistics;
    }

    public void setCorrectStatistics(CorrectStatisticsBean correctStatistics) {
        this.correctStatistics = correctStatistics;
    }

    public Integer getCorrectResultMode() {
        return correctResultMode;
    }

    public void setCorrectResultMode(Integer correctResultMode) {
        this.correctResultMode = correctResultMode;
    }

    public ExamClassAcademicModel.HomeworkStatisticVOBean getHomeworkStatistic() {
        return homeworkStatistic;
    }

    public void setHomeworkStatistic(ExamClassAcademicModel.HomeworkStatisticVOBean homeworkStatistic) {
        this.homeworkStatistic = homeworkStatistic;
    }

    public ExamClassAcademicModel.ReviseStatisticVOBean getReviseStatistic() {
        return reviseStatistic;
    }

    public void setReviseStatistic(ExamClassAcademicModel.ReviseStatisticVOBean reviseStatistic) {
        this.reviseStatistic = reviseStatistic;
    }

    public ExamClassAcademicModel.TimeCostStatisticVOBean getTimeCostStatistic() {
        return timeCostStatistic;
    }

    public void setTimeCostStatistic(ExamClassAcademicModel.TimeCostStatisticVOBean timeCostStatistic) {
        this.timeCostStatistic = timeCostStatistic;
    }

    public ExamClassAcademicModel.RankStatisticVOBean getRankStatisticVO() {
        return rankStatisticVO;
    }

    public void setRankStatisticVO(ExamClassAcademicModel.RankStatisticVOBean rankStatisticVO) {
        this.rankStatisticVO = rankStatisticVO;
    }

    public ExamClassAcademicModel.ScroeStatisticVOBean getScroeStatisticVO() {
        return scroeStatisticVO;
    }

    public void setScroeStatisticVO(ExamClassAcademicModel.ScroeStatisticVOBean scroeStatisticVO) {
        this.scroeStatisticVO = scroeStatisticVO;
    }

    /**
     * Correctness breakdown for one class and chapter: total is an overall figure and detail
     * splits it into buckets, each with its own colour, student count, score label and student
     * list. Nothing here checks that the bucket counts add up to total or match the sizes of the
     * student lists.
     */
    public static class CorrectStatisticsBean {
        /**
         * 共计
         */
        private int total;

        private String className;

        private String chapterName;

        /**
         * Boxed so that a missing courseware id reads back as null rather than 0.
         */
        private Integer coursewareId;

        private List<DetailBean> detail;

        public String getChapterName() {
            return chapterName;
        }

        public void setChapterName(String chapterName) {
            this.chapterName = chapterName;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        public Integer getCoursewareId() {
            return coursewareId;
        }

        public void setCoursewareId(Integer coursewareId) {
            this.coursewareId = coursewareId;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        /**
         * Returns the stored list itself, not a copy, so changes the caller makes show up in this
         * object; it is null until setDetail runs.
         */
        public List<DetailBean> getDetail() {
            return detail;
        }

        public void setDetail(List<DetailBean> detail) {
            this.detail = detail;
        }

        /**
         * One bucket of the breakdown: the text label score sits beside the int scoreValue, and
         * count is kept apart from studentList, so this class does not tie the two together.
         */
        public static class DetailBean {
            private String color;

            /**
             * 人数
             */
            private int count;

            /**
             * 难度系数
             */
            private String score;

            /**
             * 代表难度的值
             */
            private int scoreValue;

            /**
             * Students in this bucket; null until set, and its size is never compared with count.
             */
            private List<StudentListBean> studentList;

            public String getColor() {
                return color;
            }

            public void setColor(String color) {
                this.color = color;
            }

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public String getScore() {
                return score;
            }

            public void setScore(String score) {
                this.score = score;
            }

            public int getScoreValue() {
                return scoreValue;
            }

            public void setScoreValue(int scoreValue) {
                this.scoreValue = scoreValue;
            }

            public List<StudentListBean> getStudentList() {
                return studentList;
            }

            public void setStudentList(List<StudentListBean> studentList) {
                this.studentList = studentList;
            }

            /**
             * One student in a bucket, given by an int id and a name.
             */
            public static class StudentListBean {
                /**
                 * 学生id
                 */
                private int studentId;

                /**
                 * 学生名
                 */
                private String studentName;

                public int getStudentId() {
                    return studentId;
                }

                public void setStudentId(int studentId) {
                    this.studentId = studentId;
                }

                public String getStudentName() {
                    return studentName;
                }

                public void setStudentName(String studentName) {
                    this.studentName = studentName;
                }
            }
        }
    }

    /**
     * Ranking lists exposed as public ArrayList fields with no accessors, so callers read and
     * replace them directly; any of the three can be null.
     */
    public static class DetailStatisticsBean {


        public ArrayList<KnowledgeRankVOListBean> knowledgeRankVOList;
        public ArrayList<ProblemRankVOListBean> problemRankVOList;
        public ArrayList<ScoreRankVOListBean> scoreRankVOList;
        /**
         * A knowledge-point row whose parcel order is name, id, wrongPeopleNumber,
         * questionListStr, questionList, which differs from the field order, so writeToParcel and
         * the constructor have to be edited together.
         */
        public static class KnowledgeRankVOListBean implements Parcelable {
            /**
             * questionList : [2,5,10]
             * name : 2.5.10知识点
             * id : 2
             * wrongPeopleNumber : 2
             * questionListStr : 2.5.10
             */
            public String wrongPeopleNumber;
            public String id;
            /**
             * Held as a list of String even though the sample shows numbers; questionListStr holds
             * the same items as one string, as in the sample 2.5.10.
             */
            public List<String> questionList;
            public String questionListStr;

            public String name;

            /**
             * Rebuilds an item from a parcel in the exact order writeToParcel uses and is reached
             * through CREATOR. createStringArrayList gives back null when a null list was written,
             * so questionList can be null after a round trip.
             */
            protected KnowledgeRankVOListBean(Parcel in) {
                name = in.readString();
                id = in.readString();
                wrongPeopleNumber = in.readString();
                questionListStr = in.readString();
                questionList = in.createStringArrayList();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(name);
                dest.writeString(id);
                dest.writeString(wrongPeopleNumber);
                dest.writeString(questionListStr);
                dest.writeStringList(questionList);
            }

            @Override
            public int describeContents() {
                // Returns 0 because none of the fields is a file descriptor; the other beans here
                // return 0 for the same reason.
                return 0;
            }

            /**
             * Parcel looks up this static CREATOR field to rebuild items; newArray makes typed
             * arrays, so a size of 3 gives an array of three null slots.
             */
            public static final Creator<KnowledgeRankVOListBean> CREATOR = new Creator<KnowledgeRankVOListBean>() {
                @Override
                public KnowledgeRankVOListBean createFromParcel(Parcel in) {
                    return new KnowledgeRankVOListBean(in);
                }

                @Override
                public KnowledgeRankVOListBean[] newArray(int size) {
                    return new KnowledgeRankVOListBean[size];
                }
            };
        }

        /**
         * One student's row in the score ranking, mixing text fields such as gotScore and
         * classRank with int sort keys such as timeCostSort and reviseSort.
         */
        public static class ScoreRankVOListBean implements Parcelable {
            /**
             * studentName : 学生0
             * state : 0
             * studentId : 10029800
             * score : 78.8
             * scoreValue : 204719.8
             * color : 黄
             * timeCostLevel : 慢
             * reviseStatus : 100个1
             * gotScore : 100/100
             * classRank : 0.0%
             * timeCostSort : 1
             * reviseSort : 6
             */

            public String wrongCount;
            public String studentName;
            public int state;
            public int studentId;
            public String score;
            public int scoreValue;
            public String color;
            public String timeCostLevel;
            public String reviseStatus;
            public String gotScore;
            public String classRank;
            public int timeCostSort;
            public int reviseSort;

            /**
             * Reads in writeToParcel's order, where wrongCount comes third although it is declared
             * first. If a readString and a readInt swap places, each later field gets another
             * field's bytes, so both methods must keep the same sequence.
             */
            protected ScoreRankVOListBean(Parcel in) {
                studentName = in.readString();
                state = in.readInt();
                wrongCount = in.readString();
                studentId = in.readInt();
                score = in.readString();
                scoreValue = in.readInt();
                color = in.readString();
                timeCostLevel = in.readString();
                reviseStatus = in.readString();
                gotScore = in.readString();
                classRank = in.readString();
                timeCostSort = in.readInt();
                reviseSort = in.readInt();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(studentName);
                dest.writeInt(state);
                dest.writeString(wrongCount);
                dest.writeInt(studentId);
                dest.writeString(score);
                dest.writeInt(scoreValue);
                dest.writeString(color);
                dest.writeString(timeCostLevel);
                dest.writeString(reviseStatus);
                dest.writeString(gotScore);
                dest.writeString(classRank);
                dest.writeInt(timeCostSort);
                dest.writeInt(reviseSort);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<ScoreRankVOListBean> CREATOR = new Creator<ScoreRankVOListBean>() {
                @Override
                public ScoreRankVOListBean createFromParcel(Parcel in) {
                    return new ScoreRankVOListBean(in);
                }

                @Override
                public ScoreRankVOListBean[] newArray(int size) {
                    return new ScoreRankVOListBean[size];
                }
            };
        }

        /**
         * One wrong-question row: counts kept as text, the linked knowledge points both as a typed
         * list and as a joined string, and three int numbers questionNo, subNo and scoreUnitNo.
         */
        public static class ProblemRankVOListBean implements Parcelable {
            /**
             * wrongProblemNumber : 1个错题
             * wrongPeopleNumber : 1
             * knowledgeListStr : 1知识点 2.知识点
             * knowledgeList : [{"id":1,"name":"1知识点"},{"id":2,"name":"2.知识点"}]
             */

            public int scoreUnitNo;
            public String wrongProblemNumber;
            public String wrongPeopleNumber;
            public String knowledgeListStr;
            /**
             * Typed list of nested Parcelable items; it goes through writeTypedList and
             * createTypedArrayList, which use the element CREATOR instead of a class loader.
             */
            public List<KnowledgeListBean> knowledgeList;
            public int questionNo;
            public int subNo;

            /**
             * Reads wrongProblemNumber, wrongPeopleNumber, knowledgeListStr, knowledgeList,
             * questionNo, subNo, scoreUnitNo. writeToParcel uses the same order.
             */
            protected ProblemRankVOListBean(Parcel in) {
                wrongProblemNumber = in.readString();
                wrongPeopleNumber = in.readString();
                knowledgeListStr = in.readString();
                // KnowledgeListBean.CREATOR rebuilds each element that writeTypedList wrote; a
                // list written as null comes back as null.
                knowledgeList = in.createTypedArrayList(KnowledgeListBean.CREATOR);
                questionNo = in.readInt();
                subNo=in.readInt();
                scoreUnitNo = in.readInt();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(wrongProblemNumber);
                dest.writeString(wrongPeopleNumber);
                dest.writeString(knowledgeListStr);
                dest.writeTypedList(knowledgeList);
                dest.writeInt(questionNo);
                dest.writeInt(subNo);
                dest.writeInt(scoreUnitNo);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<ProblemRankVOListBean> CREATOR = new Creator<ProblemRankVOListBean>() {
                @Override
                public ProblemRankVOListBean createFromParcel(Parcel in) {
                    return new ProblemRankVOListBean(in);
                }

                @Override
                public ProblemRankVOListBean[] newArray(int size) {
                    return new ProblemRankVOListBean[size];
                }
            };

            /**
             * A linked knowledge point, written to the parcel as the int id followed by the name.
             */
            public static class KnowledgeListBean implements Parcelable {
                /**
                 * id : 1
                 * name : 1知识点
                 */

                public int id;
                public String name;

                /**
                 * Reads id as an int before name, matching writeToParcel; reordering only one side
                 * would read part of the string as the id.
                 */
                protected KnowledgeListBean(Parcel in) {
                    id = in.readInt();
                    name = in.readString();
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeInt(id);
                    dest.writeString(name);
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                public static final Creator<KnowledgeListBean> CREATOR = new Creator<KnowledgeListBean>() {
                    @Override
                    public KnowledgeListBean createFromParcel(Parcel in) {
                        return new KnowledgeListBean(in);
                    }

                    @Override
                    public KnowledgeListBean[] newArray(int size) {
                        return new KnowledgeListBean[size];
                    }
                };
            }
        }
    }
}
