package com.orange.note.home.http.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable class option, written as classId followed by className.
 */
public class ClassModel implements Parcelable {

	public int classId;
	public String className;
	/** 1 when the class is checked for the student (the student screens). */
	public int isChecked;
	/** The trailing "add a class" entry the student screens append; never sent. */
	public transient boolean moreTag;

	public ClassModel() {
	}

	/**
	 * Reads in the same order as writeToParcel and the Parcel constructor. Keep all three in step.
	 */
	public void readFromParcel(Parcel val) {
		classId = val.readInt();
		className = val.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.classId);
		dest.writeString(this.className);
	}

	protected ClassModel(Parcel in) {
		this.classId = in.readInt();
		this.className = in.readString();
	}

	public static final Creator<ClassModel> CREATOR = new Creator<ClassModel>() {
		@Override
		public ClassModel createFromParcel(Parcel source) {
			return new ClassModel(source);
		}

		@Override
		public ClassModel[] newArray(int size) {
			return new ClassModel[size];
		}
	};
}
