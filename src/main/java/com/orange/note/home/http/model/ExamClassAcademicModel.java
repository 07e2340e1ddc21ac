/*
 * Holds a class-level exam report as nested getter/setter beans that mostly store whatever is
 * assigned, with no checks. The outer object groups class details, score, rank, revise and
 * time-cost statistics, tab tables and a class comparison section, and the sections nest their own
 * row lists. The four row types that implement Parcelable write their fields in one fixed order
 * and read them back in that same order, through a Parcel constructor and, for two of them, a
 * readFromParcel method. The revise and time-cost sections hand out their rows typed as
 * ArrayList<? extends Parcelable>, and the score-rank row adds a lookup by studentId.
 */
package com.orange.note.home.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Each field is one report section and stays null until its setter runs, so every reader has to
 * null-check a section before using it.
 */
public class ExamClassAcademicModel {

	/**
	 * The type of this section is declared outside this class, so only its reference is stored and
	 * returned here.
	 */
	private ClassCompareDetailVOListModel classCompareVO;
	private ClassInfoVOBean classInfoVO;
	private RankStatisticVOBean rankStatisticVO;
	private ReviseStatisticVOBean reviseStatistic;
	private ScroeStatisticVOBean scroeStatisticVO;
	/**
	 * The setter stores the caller's list reference rather than a copy, so later changes to that
	 * list show through getTabVOS, and the other way round.
	 */
	private ArrayList<TabVOSBean> tabVOS;
	private TimeCostStatisticVOBean timeCostStatistic;

	public ClassCompareDetailVOListModel getClassCompareVO() {
		return classCompareVO;
	}

	public ClassInfoVOBean getClassInfoVO() {
		return classInfoVO;
	}

	public RankStatisticVOBean getRankStatisticVO() {
		return rankStatisticVO;
	}

	public ReviseStatisticVOBean getReviseStatistic() {
		return reviseStatistic;
	}

	public ScroeStatisticVOBean getScroeStatisticVO() {
		return scroeStatisticVO;
	}

	/**
	 * Returns the internal list itself, so a caller that adds or removes tabs changes this
	 * object's state.
	 */
	public ArrayList<TabVOSBean> getTabVOS() {
		return tabVOS;
	}

	public TimeCostStatisticVOBean getTimeCostStatistic() {
		return timeCostStatistic;
	}

	public void setClassCompareVO(ClassCompareDetailVOListModel classCompareVO) {
		this.classCompareVO = classCompareVO;
	}

	public void setClassInfoVO(ClassInfoVOBean classInfoVO) {
		this.classInfoVO = classInfoVO;
	}

	public void setRankStatisticVO(RankStatisticVOBean rankStatisticVO) {
		this.rankStatisticVO = rankStatisticVO;
	}

	public void setReviseStatistic(ReviseStatisticVOBean reviseStatistic) {
		this.reviseStatistic = reviseStatistic;
	}

	public void setScroeStatisticVO(ScroeStatisticVOBean scroeStatisticVO) {
		this.scroeStatisticVO = scroeStatisticVO;
	}

	public void setTabVOS(ArrayList<TabVOSBean> tabVOS) {
		this.tabVOS = tabVOS;
	}

	public void setTimeCostStatistic(TimeCostStatisticVOBean timeCostStatistic) {
		this.timeCostStatistic = timeCostStatistic;
	}

	/**
	 * Identifies what the report covers: a courseware id and name, a class name, one subject id
	 * and the ids of every exam subject.
	 */
	public static class ClassInfoVOBean {

		private int coursewareId;
		private String coursewareName;
		private String className;
		private int subjectId;
		/**
		 * Holds boxed Integer elements, so unboxing a null entry to int throws
		 * NullPointerException.
		 */
		private ArrayList<Integer> allExamSubject;

		public int getCoursewareId() {
			return coursewareId;
		}

		public String getCoursewareName() {
			return coursewareName;
		}

		public String getClassName() {
			return className;
		}

		public int getSubjectId() {
			return subjectId;
		}

		public ArrayList<Integer> getAllExamSubject() {
			return allExamSubject;
		}

		public void setCoursewareId(int coursewareId) {
			this.coursewareId = coursewareId;
		}

		public void setCoursewareName(String coursewareName) {
			this.coursewareName = coursewareName;
		}

		public void setClassName(String className) {
			this.className = className;
		}

		public void setSubjectId(int subjectId) {
			this.subjectId = subjectId;
		}

		public void setAllExamSubject(ArrayList<Integer> allExamSubject) {
			this.allExamSubject = allExamSubject;
		}
	}

	/**
	 * One tabbed table: a title, column header strings and two row lists.
	 */
	public static class TabVOSBean {

		private String title;
		/**
		 * Column titles as plain strings; no code here ties their count or order to the row
		 * fields.
		 */
		private ArrayList<String> head;

		/**
		 * Both lists reuse the same row type, so a row carries score, rank and revise fields
		 * whichever list holds it.
		 */
		private ArrayList<ScoreRankVOListBean> scoreDetailList;
		private ArrayList<ScoreRankVOListBean> reviseDetailList;

		public String getTitle() {
			return title;
		}

		public ArrayList<String> getHead() {
			return head;
		}

		public ArrayList<ScoreRankVOListBean> getScoreDetailList() {
			return scoreDetailList;
		}

		public ArrayList<ScoreRankVOListBean> getReviseDetailList() {
			return reviseDetailList;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setHead(ArrayList<String> head) {
			this.head = head;
		}

		public void setScoreDetailList(ArrayList<ScoreRankVOListBean> scoreDetailList) {
			this.scoreDetailList = scoreDetailList;
		}

		public void setReviseDetailList(ArrayList<ScoreRankVOListBean> reviseDetailList) {
			this.reviseDetailList = reviseDetailList;
		}

		/**
		 * Parcelable table row with public fields. The sixteen fields go through the Parcel in the
		 * same sequence in writeToParcel, readFromParcel and the Parcel constructor, and all three
		 * must change together because Parcel reads are positional.
		 */
		public static class ScoreRankVOListBean implements Parcelable {

            public String name;
            public int studentId;
            /**
             * score and the ranks are strings, so sorting rows with String.compareTo on them would
             * put "10" before "9"; reviseSort and scoreSort are the int fields.
             */
            public String score;
            public String classRank;
            public String gradeRank;
            public String reviseStatus;
            public int reviseSort;
            /**
             * Crosses the Parcel as one byte, 1 for true and 0 for false.
             */
            public boolean missExam;
            public String wrongCount;
            public int correctStatus;
            public String scoreColor;
            public String reviseColor;
            public String classRankColor;
            public String gradeRankColor;
            public String wrongCountColor;
            public int scoreSort;

			/**
			 * Leaves strings null, ints 0 and missExam false, so an empty instance can be filled
			 * later through readFromParcel.
			 */
			public ScoreRankVOListBean() {
			}

			/**
			 * Overwrites every field of this existing instance in exactly the order writeToParcel
			 * used. Swapping two readString calls would silently swap those values, and moving a
			 * readInt past a readString would misread every later field.
			 */
			public void readFromParcel(Parcel source) {
				name = source.readString();
				studentId = source.readInt();
				score = source.readString();
				classRank = source.readString();
				gradeRank = source.readString();
				reviseStatus = source.readString();
				reviseSort = source.readInt();
				// Any nonzero byte reads back as true, which matches the 1 written for true.
				missExam = source.readByte() != 0;
				wrongCount = source.readString();
				correctStatus = source.readInt();
				scoreColor = source.readString();
				reviseColor = source.readString();
				classRankColor = source.readString();
				gradeRankColor = source.readString();
				wrongCountColor = source.readString();
				scoreSort = source.readInt();
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeString(name);
				dest.writeInt(studentId);
				dest.writeString(score);
				dest.writeString(classRank);
				dest.writeString(gradeRank);
				dest.writeString(reviseStatus);
				dest.writeInt(reviseSort);
				dest.writeByte((byte) (missExam ? 1 : 0));
				dest.writeString(wrongCount);
				dest.writeInt(correctStatus);
				dest.writeString(scoreColor);
				dest.writeString(reviseColor);
				dest.writeString(classRankColor);
				dest.writeString(gradeRankColor);
				dest.writeString(wrongCountColor);
				dest.writeInt(scoreSort);
			}

			/**
			 * Position of studentId's row in list, or -1 when it has none.
			 */
			public static int indexOfStudent(List<ScoreRankVOListBean> list, int studentId) {
				// Linear scan from the front, so the first match wins when ids repeat: for ids [7,
				// 3, 7], a search for 7 returns 0. An empty list skips the loop, and a null list
				// or a null element throws NullPointerException.
				for (int i = 0; i < list.size(); i++) {
					// studentId is a primitive int on both sides, so == compares values, not
					// references.
					if (list.get(i).studentId == studentId) {
						return i;
					}
				}
				// Reached only after every row was checked, as with ids [7, 3, 7] and a search for
				// 5.
				return -1;
			}

			/**
			 * Used by CREATOR. It reads the same sequence as readFromParcel but builds a new
			 * object instead of refilling one.
			 */
			protected ScoreRankVOListBean(Parcel in) {
				name = in.readString();
				studentId = in.readInt();
				score = in.readString();
				classRank = in.readString();
				gradeRank = in.readString();
				reviseStatus = in.readString();
				reviseSort = in.readInt();
				missExam = in.readByte() != 0;
				wrongCount = in.readString();
				correctStatus = in.readInt();
				scoreColor = in.readString();
				reviseColor = in.readString();
				classRankColor = in.readString();
				gradeRankColor = in.readString();
				wrongCountColor = in.readString();
				scoreSort = in.readInt();
			}

			/**
			 * Android finds this static field by the name CREATOR when unparceling.
			 * createFromParcel delegates to the Parcel constructor, and newArray returns an array
			 * of the given size filled with nulls.
			 */
			public static final Creator<ScoreRankVOListBean> CREATOR = new Creator<ScoreRankVOListBean>() {
				@Override
				public ScoreRankVOListBean createFromParcel(Parcel source) {
					return new ScoreRankVOListBean(source);
				}

				@Override
				public ScoreRankVOListBean[] newArray(int size) {
					return new ScoreRankVOListBean[size];
				}
			};
		}
	}

	/**
	 * Score section: a title, label/value summary pairs and a list of score bands.
	 */
	public static class ScroeStatisticVOBean {

		private String title;
		private ArrayList<ExamCommonVOSBean> examCommonVOS;
		private ArrayList<ScroeStatisticDetailVOListBean> scroeStatisticDetailVOList;

		public String getTitle() {
			return title;
		}

		public ArrayList<ExamCommonVOSBean> getExamCommonVOS() {
			return examCommonVOS;
		}

		public ArrayList<ScroeStatisticDetailVOListBean> getScroeStatisticDetailVOList() {
			return scroeStatisticDetailVOList;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setExamCommonVOS(ArrayList<ExamCommonVOSBean> examCommonVOS) {
			this.examCommonVOS = examCommonVOS;
		}

		public void setScroeStatisticDetailVOList(ArrayList<ScroeStatisticDetailVOListBean> scroeStatisticDetailVOList) {
			this.scroeStatisticDetailVOList = scroeStatisticDetailVOList;
		}

		/**
		 * Both label and value are strings, so any number in value arrives already formatted.
		 */
		public static class ExamCommonVOSBean {

			private String label;
			private String value;

			public String getLabel() {
				return label;
			}

			public String getValue() {
				return value;
			}

			public void setLabel(String label) {
				this.label = label;
			}

			public void setValue(String value) {
				this.value = value;
			}
		}

		/**
		 * One score band. totalNumber is a float here, unlike the int totals in the rank, revise
		 * and time-cost rows: 3 / 10f gives 0.3, while two int fields 3 and 10 divide to 0 unless
		 * one is cast first.
		 */
		public static class ScroeStatisticDetailVOListBean {

			private String levelColor;
			/**
			 * Nothing here checks that minScore does not exceed maxScore.
			 */
			private float maxScore;
			private float minScore;
			private int studentNumber;
			private String title;
			private float totalNumber;

			public String getLevelColor() {
				return levelColor;
			}

			public float getMaxScore() {
				return maxScore;
			}

			public float getMinScore() {
				return minScore;
			}

			public int getStudentNumber() {
				return studentNumber;
			}

			public String getTitle() {
				return title;
			}

			public float getTotalNumber() {
				return totalNumber;
			}

			public void setLevelColor(String levelColor) {
				this.levelColor = levelColor;
			}

			public void setMaxScore(float maxScore) {
				this.maxScore = maxScore;
			}

			public void setMinScore(float minScore) {
				this.minScore = minScore;
			}

			public void setStudentNumber(int studentNumber) {
				this.studentNumber = studentNumber;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public void setTotalNumber(float totalNumber) {
				this.totalNumber = totalNumber;
			}
		}
	}

	/**
	 * Rank section: a title, labelled student groups and a list of rank bands.
	 */
	public static class RankStatisticVOBean {

		private String title;
		private ArrayList<ProgressStatisticVOListBean> progressStatisticVOList;
		private ArrayList<RankStatisticDetailVOListBean> rankStatisticDetailVOList;

		public String getTitle() {
			return title;
		}

		public ArrayList<ProgressStatisticVOListBean> getProgressStatisticVOList() {
			return progressStatisticVOList;
		}

		public ArrayList<RankStatisticDetailVOListBean> getRankStatisticDetailVOList() {
			return rankStatisticDetailVOList;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setProgressStatisticVOList(ArrayList<ProgressStatisticVOListBean> progressStatisticVOList) {
			this.progressStatisticVOList = progressStatisticVOList;
		}

		public void setRankStatisticDetailVOList(ArrayList<RankStatisticDetailVOListBean> rankStatisticDetailVOList) {
			this.rankStatisticDetailVOList = rankStatisticDetailVOList;
		}

		/**
		 * A label paired with the students listed under it.
		 */
		public static class ProgressStatisticVOListBean {

			private String label;
			private ArrayList<StudentListBean> studentList;

			public String getLabel() {
				return label;
			}

			public ArrayList<StudentListBean> getStudentList() {
				return studentList;
			}

			public void setLabel(String label) {
				this.label = label;
			}

			public void setStudentList(ArrayList<StudentListBean> studentList) {
				this.studentList = studentList;
			}

			/**
			 * A student reference reduced to an id and a display name.
			 */
			public static class StudentListBean {

				private int studentId;
				private String studentName;

				public int getStudentId() {
					return studentId;
				}

				public String getStudentName() {
					return studentName;
				}

				public void setStudentId(int studentId) {
					this.studentId = studentId;
				}

				public void setStudentName(String studentName) {
					this.studentName = studentName;
				}
			}
		}

		/**
		 * One rank band; unlike the score band, every count here is an int.
		 */
		public static class RankStatisticDetailVOListBean {

			private String levelColor;
			private int studentNumber;
			private String title;
			private int totalNumber;

			public String getLevelColor() {
				return levelColor;
			}

			public int getStudentNumber() {
				return studentNumber;
			}

			public String getTitle() {
				return title;
			}

			public int getTotalNumber() {
				return totalNumber;
			}

			public void setLevelColor(String levelColor) {
				this.levelColor = levelColor;
			}

			public void setStudentNumber(int studentNumber) {
				this.studentNumber = studentNumber;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public void setTotalNumber(int totalNumber) {
				this.totalNumber = totalNumber;
			}
		}
	}

	/**
	 * Revise section: a title plus rows that can be parceled.
	 */
	public static class ReviseStatisticVOBean {

		private String title;
		private ArrayList<ExamReviseStatisticVO> examReviseDetailVOList;

		public String getTitle() {
			return title;
		}

		/**
		 * The wildcard type lets callers pass the list wherever ArrayList<? extends Parcelable> is
		 * required, but they cannot add to it without a cast; its elements are
		 * ExamReviseStatisticVO.
		 */
		public ArrayList<? extends Parcelable> getExamReviseDetailVOList() {
			return examReviseDetailVOList;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setExamReviseDetailVOList(ArrayList<ExamReviseStatisticVO> examReviseDetailVOList) {
			this.examReviseDetailVOList = examReviseDetailVOList;
		}
	}

	/**
	 * Time-cost section: a title plus rows that can be parceled.
	 */
	public static class TimeCostStatisticVOBean {

		private String title;
		private ArrayList<ExamTimeCostStatisticVO> examTimeCostDetailVOList;

		public String getTitle() {
			return title;
		}

		/**
		 * Same wildcard view as in the revise section; the elements are ExamTimeCostStatisticVO.
		 */
		public ArrayList<? extends Parcelable> getExamTimeCostDetailVOList() {
			return examTimeCostDetailVOList;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setExamTimeCostDetailVOList(ArrayList<ExamTimeCostStatisticVO> examTimeCostDetailVOList) {
			this.examTimeCostDetailVOList = examTimeCostDetailVOList;
		}
	}

	/**
	 * Parcelable row whose only constructor takes a Parcel, so code outside this package that is
	 * not a subclass gets instances through CREATOR. Its five fields go title, studentNumber,
	 * totalNumber, levelColor, reviseState in both directions.
	 */
	public static class ExamReviseStatisticVO implements Parcelable{

		private String title;
		private int studentNumber;
		private int totalNumber;
		private String levelColor;
		private String reviseState;

		/**
		 * Must read in the order writeToParcel writes; a mismatch shifts every following field.
		 */
		protected ExamReviseStatisticVO(Parcel in) {
			title = in.readString();
			studentNumber = in.readInt();
			totalNumber = in.readInt();
			levelColor = in.readString();
			reviseState = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(title);
			dest.writeInt(studentNumber);
			dest.writeInt(totalNumber);
			dest.writeString(levelColor);
			dest.writeString(reviseState);
		}

		/**
		 * Android finds this static field by the name CREATOR; createFromParcel delegates to the
		 * Parcel constructor, and newArray returns a null-filled array.
		 */
		public static final Creator<ExamReviseStatisticVO> CREATOR = new Creator<ExamReviseStatisticVO>() {
			@Override
			public ExamReviseStatisticVO createFromParcel(Parcel in) {
				return new ExamReviseStatisticVO(in);
			}

			@Override
			public ExamReviseStatisticVO[] newArray(int size) {
				return new ExamReviseStatisticVO[size];
			}
		};

		public String getLevelColor() {
			return levelColor;
		}

		public String getReviseState() {
			return reviseState;
		}

		public int getStudentNumber() {
			return studentNumber;
		}

		public String getTitle() {
			return title;
		}

		public int getTotalNumber() {
			return totalNumber;
		}

		public void setLevelColor(String levelColor) {
			this.levelColor = levelColor;
		}

		public void setReviseState(String reviseState) {
			this.reviseState = reviseState;
		}

		public void setStudentNumber(int studentNumber) {
			this.studentNumber = studentNumber;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTotalNumber(int totalNumber) {
			this.totalNumber = totalNumber;
		}
	}

	/**
	 * Same layout as the revise row without reviseState. Its four fields cross the Parcel as
	 * title, studentNumber, totalNumber, levelColor.
	 */
	public static class ExamTimeCostStatisticVO implements Parcelable{

		private String title;
		private int studentNumber;
		private int totalNumber;
		private String levelColor;

		/**
		 * Reads in the order writeToParcel writes; adding a field means adding it at the same
		 * position in both.
		 */
		protected ExamTimeCostStatisticVO(Parcel in) {
			title = in.readString();
			studentNumber = in.readInt();
			totalNumber = in.readInt();
			levelColor = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(title);
			dest.writeInt(studentNumber);
			dest.writeInt(totalNumber);
			dest.writeString(levelColor);
		}

		/**
		 * Android finds this static field by the name CREATOR; createFromParcel wraps the Parcel
		 * constructor.
		 */
		public static final Creator<ExamTimeCostStatisticVO> CREATOR = new Creator<ExamTimeCostStatisticVO>() {
			@Override
			public ExamTimeCostStatisticVO createFromParcel(Parcel in) {
				return new ExamTimeCostStatisticVO(in);
			}

			@Override
			public ExamTimeCostStatisticVO[] newArray(int size) {
				return new ExamTimeCostStatisticVO[size];
			}
		};

		public String getLevelColor() {
			return levelColor;
		}

		public int getStudentNumber() {
			return studentNumber;
		}

		public String getTitle() {
			return title;
		}

		public int getTotalNumber() {
			return totalNumber;
		}

		public void setLevelColor(String levelColor) {
			this.levelColor = levelColor;
		}

		public void setStudentNumber(int studentNumber) {
			this.studentNumber = studentNumber;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTotalNumber(int totalNumber) {
			this.totalNumber = totalNumber;
		}
	}

	/**
	 * Homework section: a module name and its detail rows.
	 */
	public static class HomeworkStatisticVOBean {

		private String moduleName;
		private ArrayList<HomeworkStatisticDetailVO> detail;

		public ArrayList<HomeworkStatisticDetailVO> getDetail() {
			return detail;
		}

		public String getModuleName() {
			return moduleName;
		}

		public void setDetail(ArrayList<HomeworkStatisticDetailVO> detail) {
			this.detail = detail;
		}

		public void setModuleName(String moduleName) {
			this.moduleName = moduleName;
		}

	}

	/**
	 * Parcelable row with boxed fields, so a missing number survives the round trip as null
	 * instead of becoming 0. The Parcel order is studentId, studentNo, studentName, taskRecordId,
	 * state, scoreValue, which differs from the declaration order but matches in every read and
	 * write.
	 */
	public static class HomeworkStatisticDetailVO implements Parcelable {

		/**
		 * Boxed Integer, so null is allowed; assigning a null value to an int throws
		 * NullPointerException.
		 */
		private Integer scoreValue;
		private Integer state;
		private Integer studentId;
		private String studentName;
		private String studentNo;
		private Integer taskRecordId;

		/**
		 * Leaves every field null, so an empty instance can be filled through readFromParcel or
		 * the setters.
		 */
		public HomeworkStatisticDetailVO() {
		}

		public Integer getScoreValue() {
			return scoreValue;
		}

		public Integer getState() {
			return state;
		}

		public Integer getStudentId() {
			return studentId;
		}

		public String getStudentName() {
			return studentName;
		}

		public String getStudentNo() {
			return studentNo;
		}

		public Integer getTaskRecordId() {
			return taskRecordId;
		}

		/**
		 * Refills this instance in the same order the Parcel constructor and writeToParcel use.
		 */
		public void readFromParcel(Parcel source) {
			// readValue returns Object, so the result is cast back to Integer; a stored null comes
			// back as null.
			studentId = (Integer) source.readValue(Integer.class.getClassLoader());
			studentNo = source.readString();
			studentName = source.readString();
			taskRecordId = (Integer) source.readValue(Integer.class.getClassLoader());
			state = (Integer) source.readValue(Integer.class.getClassLoader());
			scoreValue = (Integer) source.readValue(Integer.class.getClassLoader());
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public void setScoreValue(Integer scoreValue) {
			this.scoreValue = scoreValue;
		}

		public void setState(Integer state) {
			this.state = state;
		}

		public void setStudentId(Integer studentId) {
			this.studentId = studentId;
		}

		public void setStudentName(String studentName) {
			this.studentName = studentName;
		}

		public void setStudentNo(String studentNo) {
			this.studentNo = studentNo;
		}

		public void setTaskRecordId(Integer taskRecordId) {
			this.taskRecordId = taskRecordId;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// writeValue writes a type tag before each value, which lets null be written and read
			// back as null.
			dest.writeValue(studentId);
			dest.writeString(studentNo);
			dest.writeString(studentName);
			dest.writeValue(taskRecordId);
			dest.writeValue(state);
			dest.writeValue(scoreValue);
		}

		/**
		 * Used by CREATOR; it repeats the readFromParcel sequence on a new instance.
		 */
		protected HomeworkStatisticDetailVO(Parcel in) {
			studentId = (Integer) in.readValue(Integer.class.getClassLoader());
			studentNo = in.readString();
			studentName = in.readString();
			taskRecordId = (Integer) in.readValue(Integer.class.getClassLoader());
			state = (Integer) in.readValue(Integer.class.getClassLoader());
			scoreValue = (Integer) in.readValue(Integer.class.getClassLoader());
		}

		/**
		 * Android finds this static field by the name CREATOR; newArray returns a null-filled
		 * array of the requested size.
		 */
		public static final Parcelable.Creator<HomeworkStatisticDetailVO> CREATOR = new Parcelable.Creator<HomeworkStatisticDetailVO>() {
			@Override
			public HomeworkStatisticDetailVO createFromParcel(Parcel source) {
				return new HomeworkStatisticDetailVO(source);
			}

			@Override
			public HomeworkStatisticDetailVO[] newArray(int size) {
				return new HomeworkStatisticDetailVO[size];
			}
		};
	}

	/**
	 * One class's entry in a comparison: id and name, numeric score and full score, plus display
	 * strings and colors. It does not implement Parcelable, unlike the row types above.
	 */
	public static class ClassCompareDetailVOListBean{

		private int classId;
		private String className;
		/**
		 * fullScore is a float while score is a double, so mixing them promotes to double: a score
		 * of 120.0 against a fullScore of 150f gives 0.8.
		 */
		private float fullScore;
		/**
		 * fullScoreDes and scoreDes are separate text forms that are never derived from the
		 * numeric fields here, so setting one does not update the other.
		 */
		private String fullScoreDes;
		private double score;
		private String scoreBgColor;
		private String scoreColor;
		private String scoreDes;

		public int getClassId() {
			return classId;
		}

		public String getClassName() {
			return className;
		}

		public float getFullScore() {
			return fullScore;
		}

		public String getFullScoreDes() {
			return fullScoreDes;
		}

		public double getScore() {
			return score;
		}

		public String getScoreBgColor() {
			return scoreBgColor;
		}

		public String getScoreColor() {
			return scoreColor;
		}

		public String getScoreDes() {
			return scoreDes;
		}

		public void setClassId(int classId) {
			this.classId = classId;
		}

		public void setClassName(String className) {
			this.className = className;
		}

		public void setFullScore(float fullScore) {
			this.fullScore = fullScore;
		}

		public void setFullScoreDes(String fullScoreDes) {
			this.fullScoreDes = fullScoreDes;
		}

		public void setScore(double score) {
			this.score = score;
		}

		public void setScoreBgColor(String scoreBgColor) {
			this.scoreBgColor = scoreBgColor;
		}

		public void setScoreColor(String scoreColor) {
			this.scoreColor = scoreColor;
		}

		public void setScoreDes(String scoreDes) {
			this.scoreDes = scoreDes;
		}
	}
}
