/*
 * Holds a subject's id, name and selected flag. It can be passed either as Serializable or as
 * Parcelable, rebuilt through CREATOR.
 */
package com.orange.note.home.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A subject option of the subject lists (TotalSubjectModel, ClassSubjectModel): id -1 is "all";
 * select marks the one picked.
 */
public class SubjectModel implements Serializable, Parcelable {

	public int id;
	public String name;
	public boolean select;

	public SubjectModel() {
	}

	/**
	 * Fields must be read in the order writeToParcel writes them: id, then name, then select as
	 * one byte, where any nonzero value means true.
	 */
	protected SubjectModel(Parcel in) {
		id = in.readInt();
		name = in.readString();
		select = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeByte((byte) (select ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<SubjectModel> CREATOR = new Creator<SubjectModel>() {
		@Override
		public SubjectModel createFromParcel(Parcel in) {
			return new SubjectModel(in);
		}

		@Override
		public SubjectModel[] newArray(int size) {
			return new SubjectModel[size];
		}
	};
}
