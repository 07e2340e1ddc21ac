/*
 * Describes a four-cornered box by its corner points plus an optional id, and can compare corners
 * with another box, print them and travel through an Android Parcel. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order. CREATOR is what the platform calls to
 * rebuild single boxes and arrays of them.
 */
package com.orange.note.camera.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class BoxModel implements Parcelable {

    public PointModel  leftTop;
    public PointModel  leftBottom;
    public PointModel  rightBottom;
    public PointModel  rightTop;
    /**
     * Boxed Long so it can be null; writeValue and readValue carry that null through the parcel
     * instead of turning it into 0.
     */
    public Long id;

    public BoxModel() {
    }

    /**
     * Compares the corners pair by pair through PointModel.isEquals, and returns false for a null
     * argument. The id plays no part, so two boxes with the same corners but different ids count
     * as equal.
     */
    public boolean isEquals(BoxModel boxModel) {
        if (boxModel == null) {
            return false;
        }
        return leftTop.isEquals(boxModel.leftTop)
                && leftBottom.isEquals(boxModel.leftBottom)
                && rightBottom.isEquals(boxModel.rightBottom)
                && rightTop.isEquals(boxModel.rightTop);
    }

    @Override
    public String toString() {
        // Prints only the four corners; the id is left out.
        return "BoxModel{" +
                "leftTop=" + leftTop.toString() +
                ", leftBottom=" + leftBottom.toString() +
                ", rightBottom=" + rightBottom.toString() +
                ", rightTop=" + rightTop.toString() +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.leftTop, flags);
        dest.writeParcelable(this.leftBottom, flags);
        dest.writeParcelable(this.rightBottom, flags);
        dest.writeParcelable(this.rightTop, flags);
        dest.writeValue(this.id);
    }

    protected BoxModel(Parcel in) {
        this.leftTop = in.readParcelable(PointModel.class.getClassLoader());
        this.leftBottom = in.readParcelable(PointModel.class.getClassLoader());
        this.rightBottom = in.readParcelable(PointModel.class.getClassLoader());
        this.rightTop = in.readParcelable(PointModel.class.getClassLoader());
        this.id = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Parcelable.Creator<BoxModel> CREATOR = new Parcelable.Creator<BoxModel>() {
        @Override
        public BoxModel createFromParcel(Parcel source) {
            return new BoxModel(source);
        }

        @Override
        public BoxModel[] newArray(int size) {
            return new BoxModel[size];
        }
    };
}
