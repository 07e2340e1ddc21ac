package com.orange.note.camera.http.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chosen subject, as the AI assistant's JSON names it.
 */
public class SelectSubjectModel implements Parcelable {
    public String subjectId;
    public String subjectName;

    public SelectSubjectModel() {
    }

    protected SelectSubjectModel(Parcel in) {
        subjectId = in.readString();
        subjectName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subjectId);
        dest.writeString(subjectName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SelectSubjectModel> CREATOR = new Creator<SelectSubjectModel>() {
        @Override
        public SelectSubjectModel createFromParcel(Parcel in) {
            return new SelectSubjectModel(in);
        }

        @Override
        public SelectSubjectModel[] newArray(int size) {
            return new SelectSubjectModel[size];
        }
    };
}
