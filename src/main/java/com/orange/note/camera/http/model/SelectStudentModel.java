package com.orange.note.camera.http.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chosen student (with the class it was chosen in), as the student pickers return it and as the
 * AI assistant's JSON names it.
 */
public class SelectStudentModel implements Parcelable {
    public String studentId;
    public String studentName;
    public String classId;
    public String className;

    public SelectStudentModel() {
    }

    public SelectStudentModel(String studentId, String studentName, String classId, String className) {
        this.studentId = studentId;
        this.studentName = studentName;
        this.classId = classId;
        this.className = className;
    }

    protected SelectStudentModel(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(studentId);
        dest.writeString(studentName);
        dest.writeString(classId);
        dest.writeString(className);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SelectStudentModel> CREATOR = new Creator<SelectStudentModel>() {
        @Override
        public SelectStudentModel createFromParcel(Parcel in) {
            return new SelectStudentModel(in);
        }

        @Override
        public SelectStudentModel[] newArray(int size) {
            return new SelectStudentModel[size];
        }
    };
}
