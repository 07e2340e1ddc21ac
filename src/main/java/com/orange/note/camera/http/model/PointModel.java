/*
 * A parcelable box corner. writeToParcel writes x and then y, and the Parcel constructor reads
 * them in the same order, so the two must change together.
 */
package com.orange.note.camera.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/** One corner of a box, in fractions of the picture's width and height. */
@Keep
public class PointModel implements Parcelable {

    public float x;
    public float y;

    public PointModel() {
    }

    public PointModel(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Compares with Float.compare, so two NaN coordinates count as equal while 0.0 and -0.0 do
     * not. A null argument gives false.
     */
    public boolean isEquals(PointModel other) {
        return other != null && Float.compare(x, other.x) == 0 && Float.compare(y, other.y) == 0;
    }

    @Override
    public String toString() {
        // For example, (0.25, 0.5) prints as PointModel{x=0.25, y=0.5}.
        return "PointModel{x=" + x + ", y=" + y + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(x);
        dest.writeFloat(y);
    }

    protected PointModel(Parcel in) {
        x = in.readFloat();
        y = in.readFloat();
    }

    public static final Creator<PointModel> CREATOR = new Creator<PointModel>() {
        @Override
        public PointModel createFromParcel(Parcel source) {
            return new PointModel(source);
        }

        @Override
        public PointModel[] newArray(int size) {
            return new PointModel[size];
        }
    };
}
