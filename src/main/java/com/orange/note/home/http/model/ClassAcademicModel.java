/*
 * Holds a class academic report: score distribution and statistics, class info, per-tab detail
 * rows and students grouped by progress label. Two row types, score ranks and problem ranks,
 * implement Parcelable. Each writes its fields to a Parcel and reads them back in the same order
 * through its protected Parcel constructor, which CREATOR calls. The other nested types are plain
 * containers.
 */
package com.orange.note.home.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ClassAcademicModel {

	public List<AcademicCommonModel> scoreDistribution;
	public AcademicClassInfoModel academicClassInfoVO;
	public List<AcademicCommonModel> scoreStatistic;
	public List<AcademicTabModel> detailTab;
	public List<AcademicProgressStatisticModel> progressStatistic;


	public static class AcademicClassInfoModel {
		public int classId;
		public String className;
		public int coursewareId;
		public String coursewareName;

	}

	public static class AcademicCommonModel {
		public String value;
		public String label;
		public String desc;
		public String remark;
	}

	public static class AcademicProgressStatisticModel {
		public String label;
		public List<StudentModel> studentList;
	}

	public static class AcademicTabModel {
		public String title;
		/**
		 * Both row lists are declared as ArrayList so they can be passed where an ArrayList of
		 * Parcelables is required.
		 */
		public ArrayList<ScoreRankModel> scoreRankVOList;
		public ArrayList<String> head;
		public ArrayList<ProblemRankModel> problemRankVOList;
	}

	/**
	 * One student's row. It is written as six strings and one int, with studentId sixth.
	 */
	public static class ScoreRankModel implements Parcelable{
		public String name;//名字
		public String problemNum;//题号
		public String score;//分数
		public String rank;//排名
		public String rankRemark;
		public int studentId;
		public String correctRemark;

		public ScoreRankModel() {
		}

		@Override
		public int describeContents() {
			// Returns 0 because none of the fields is a file descriptor.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.name);
			dest.writeString(this.problemNum);
			dest.writeString(this.score);
			dest.writeString(this.rank);
			dest.writeString(this.rankRemark);
			dest.writeInt(this.studentId);
			dest.writeString(this.correctRemark);
		}

		protected ScoreRankModel(Parcel in) {
			this.name = in.readString();
			this.problemNum = in.readString();
			this.score = in.readString();
			this.rank = in.readString();
			this.rankRemark = in.readString();
			this.studentId = in.readInt();
			this.correctRemark = in.readString();
		}

		/**
		 * Parcelable types must expose a static CREATOR, which the framework uses to rebuild
		 * instances and arrays.
		 */
		public static final Parcelable.Creator<ScoreRankModel> CREATOR = new Parcelable.Creator<ScoreRankModel>() {
			@Override
			public ScoreRankModel createFromParcel(Parcel source) {
				return new ScoreRankModel(source);
			}

			@Override
			public ScoreRankModel[] newArray(int size) {
				return new ScoreRankModel[size];
			}
		};
	}

	/**
	 * One problem's row, parcelled as two strings followed by three ints in a fixed order.
	 */
	public static class ProblemRankModel implements Parcelable{
		public String wrongProblemNumber;
		public String wrongPeopleNumber;
		public int scoreUnitNo;
		public int questionNo;
		public int subNo;

		public ProblemRankModel() {
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The order must match the read order in ProblemRankModel(Parcel).
			dest.writeString(this.wrongProblemNumber);
			dest.writeString(this.wrongPeopleNumber);
			dest.writeInt(this.scoreUnitNo);
			dest.writeInt(this.questionNo);
			dest.writeInt(this.subNo);
		}

		protected ProblemRankModel(Parcel in) {
			this.wrongProblemNumber = in.readString();
			this.wrongPeopleNumber = in.readString();
			this.scoreUnitNo = in.readInt();
			this.questionNo = in.readInt();
			this.subNo = in.readInt();
		}

		public static final Parcelable.Creator<ProblemRankModel> CREATOR = new Parcelable.Creator<ProblemRankModel>() {
			@Override
			public ProblemRankModel createFromParcel(Parcel source) {
				return new ProblemRankModel(source);
			}

			@Override
			public ProblemRankModel[] newArray(int size) {
				return new ProblemRankModel[size];
			}
		};
	}


}
