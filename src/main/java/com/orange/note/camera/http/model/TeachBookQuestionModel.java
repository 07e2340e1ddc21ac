/*
 * Holds a textbook question id and its text, and sends them through an Android Parcel as an int
 * followed by a string.
 */
package com.orange.note.camera.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class TeachBookQuestionModel implements Parcelable {


    public int bookQuestionId;
    public String question;



    public TeachBookQuestionModel() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.bookQuestionId);
        dest.writeString(this.question);
    }

    /**
     * Reads the int before the string, matching writeToParcel. A default instance has id 0, and a
     * null question is carried through as null.
     */
    protected TeachBookQuestionModel(Parcel in) {
        this.bookQuestionId = in.readInt();
        this.question = in.readString();
    }

    public static final Parcelable.Creator<TeachBookQuestionModel> CREATOR = new Parcelable.Creator<TeachBookQuestionModel>() {
        @Override
        public TeachBookQuestionModel createFromParcel(Parcel source) {
            return new TeachBookQuestionModel(source);
        }

        @Override
        public TeachBookQuestionModel[] newArray(int size) {
            return new TeachBookQuestionModel[size];
        }
    };
}
