/*
 * Carries a cropped problem: its corner points packed into one string, plus the URLs of its
 * scanned, original, dewarped and hand-cleared images. All five values move through an Android
 * Parcel as strings. writeToParcel, the Parcel constructor and readFromParcel share one order,
 * with points first and handClearImgUrl last. A new field must go at the same spot in all three.
 */
package com.orange.note.camera.http.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CropProblemModel implements Parcelable {


    public String points;//顶点坐标

    public String colorUrl;//扫描后图片

    public String origUrl;

    public String dewarpImgUrl;

    public String handClearImgUrl;





    /**
     * Fills an existing instance from a parcel instead of building a new one. It reads in the same
     * order writeToParcel writes.
     */
    public void readFromParcel(Parcel source) {
        this.points = source.readString();
        this.colorUrl = source.readString();
        this.origUrl = source.readString();
        this.dewarpImgUrl = source.readString();
        this.handClearImgUrl = source.readString();
    }

    public CropProblemModel() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.points);
        dest.writeString(this.colorUrl);
        dest.writeString(this.origUrl);
        dest.writeString(this.dewarpImgUrl);
        dest.writeString(this.handClearImgUrl);
    }

    protected CropProblemModel(Parcel in) {
        this.points = in.readString();
        this.colorUrl = in.readString();
        this.origUrl = in.readString();
        this.dewarpImgUrl = in.readString();
        this.handClearImgUrl = in.readString();
    }

    public static final Parcelable.Creator<CropProblemModel> CREATOR = new Parcelable.Creator<CropProblemModel>() {
        @Override
        public CropProblemModel createFromParcel(Parcel source) {
            return new CropProblemModel(source);
        }

        @Override
        public CropProblemModel[] newArray(int size) {
            return new CropProblemModel[size];
        }
    };
}
