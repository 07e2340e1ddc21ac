/*
 * A student choice passed between screens in an Intent or Bundle. writeToParcel writes studentId,
 * studentName, classId and className as four strings, and the Parcel constructor reads them back
 * in the same order. Adding a field means changing both methods together. The fields are public
 * and are also reached through plain getters and setters, which do no checks.
 */
package com.orange.note.camera.http.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A student picked for a problem or a report, with the class it is in.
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

    /**
     * The reads must mirror the order in writeToParcel. Swapping two reads would quietly exchange
     * values, for example putting the class id into studentName.
     */
    protected SelectStudentModel(Parcel in) {
        studentId = in.readString();
        studentName = in.readString();
        classId = in.readString();
        className = in.readString();
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString and readString carry null as null, so unset fields survive the round trip.
        dest.writeString(studentId);
        dest.writeString(studentName);
        dest.writeString(classId);
        dest.writeString(className);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Android runtime uses this creator to rebuild instances. newArray only allocates the
     * array, and its elements are null.
     */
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
