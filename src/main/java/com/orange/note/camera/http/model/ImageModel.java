package com.orange.note.camera.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.io.Serializable;

/** One picture of a batch: the original file and its hand-writing-removed copy. */
@Keep
public class ImageModel implements Parcelable, Serializable {

    public String originUrl;
    public String handRemovingUrl;
    /** Where the picture was cut from its page, as JSON. */
    public String points;
    /** The picture of its answer, when one was taken. */
    public String answerUrl;

    public ImageModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(originUrl);
        dest.writeString(handRemovingUrl);
        dest.writeString(points);
        dest.writeString(answerUrl);
    }

    protected ImageModel(Parcel in) {
        originUrl = in.readString();
        handRemovingUrl = in.readString();
        points = in.readString();
        answerUrl = in.readString();
    }

    public static final Creator<ImageModel> CREATOR = new Creator<ImageModel>() {
        @Override
        public ImageModel createFromParcel(Parcel source) {
            return new ImageModel(source);
        }

        @Override
        public ImageModel[] newArray(int size) {
            return new ImageModel[size];
        }
    };
}
