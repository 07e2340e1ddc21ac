/*
 * Holds a workbook's binding details for one student (workbook, student, unit, class and grade)
 * and moves them through a Parcel. Every number and flag is boxed and goes through writeValue and
 * readValue, so a null id or flag survives a round trip as null rather than 0 or false. The
 * constructor and readFromParcel read the same thirteen fields in the order writeToParcel writes
 * them; readFromParcel fills an existing instance, while CREATOR builds a new one.
 */
package com.orange.note.home.http.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WorkBookBindInfoModel implements Parcelable {


    /**
     * No-arg constructor, so an empty instance can be made and filled in later by field assignment
     * or by readFromParcel.
     */
    public WorkBookBindInfoModel() {
    }

    public void readFromParcel(Parcel source) {
        this.workbookName = source.readString();
        // readValue returns the boxed Integer that writeValue stored, or null when null was
        // written; the class loader is passed to resolve the value's type.
        this.studentId = (Integer) source.readValue(Integer.class.getClassLoader());
        this.studentName = source.readString();
        this.unitName = source.readString();
        this.loginCode = source.readString();
        this.unitId = (Integer) source.readValue(Integer.class.getClassLoader());
        // The Boolean is read back the same way, so noBinding can come back as true, false or
        // null.
        this.noBinding = (Boolean) source.readValue(Boolean.class.getClassLoader());
        this.workbookCopyId = (Integer) source.readValue(Integer.class.getClassLoader());
        this.workbookId = (Integer) source.readValue(Integer.class.getClassLoader());
        this.unitClassStudentId = (Integer) source.readValue(Integer.class.getClassLoader());
        this.classId = (Integer) source.readValue(Integer.class.getClassLoader());
        this.className = source.readString();
        this.gradeName = source.readString();
    }

    public String workbookName;
    public Integer studentId;
    public String studentName;
    public String unitName;
    public String loginCode;
    public Integer unitId;
    public Boolean noBinding;//作业本绑定返回
    public Integer workbookCopyId;
    public Integer workbookId;
    public Integer unitClassStudentId;
    public Integer classId;//班级id
    public String className;//班级名称
    public String gradeName;//年级名称

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.workbookName);
        // writeValue stores a type tag with the value, which lets readValue tell null apart from a
        // number; writeInt on a null Integer would throw while unboxing.
        dest.writeValue(this.studentId);
        dest.writeString(this.studentName);
        dest.writeString(this.unitName);
        dest.writeString(this.loginCode);
        dest.writeValue(this.unitId);
        dest.writeValue(this.noBinding);
        dest.writeValue(this.workbookCopyId);
        dest.writeValue(this.workbookId);
        dest.writeValue(this.unitClassStudentId);
        dest.writeValue(this.classId);
        dest.writeString(this.className);
        dest.writeString(this.gradeName);
    }

    /**
     * Same reading sequence as readFromParcel; a new field has to go in at the same position in
     * writeToParcel, in this constructor and in readFromParcel.
     */
    protected WorkBookBindInfoModel(Parcel in) {
        this.workbookName = in.readString();
        this.studentId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.studentName = in.readString();
        this.unitName = in.readString();
        this.loginCode = in.readString();
        this.unitId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.noBinding = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.workbookCopyId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.workbookId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.unitClassStudentId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.classId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.className = in.readString();
        this.gradeName = in.readString();
    }

    public static final Parcelable.Creator<WorkBookBindInfoModel> CREATOR = new Parcelable.Creator<WorkBookBindInfoModel>() {
        @Override
        public WorkBookBindInfoModel createFromParcel(Parcel source) {
            return new WorkBookBindInfoModel(source);
        }

        @Override
        public WorkBookBindInfoModel[] newArray(int size) {
            return new WorkBookBindInfoModel[size];
        }
    };
}
