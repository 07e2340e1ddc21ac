/*
 * Carries what is needed to search a problem again: the scan id, the rematch id and type, the
 * first returned question id and text, the answer text, an edit flag and two URLs. It parcels as
 * eight strings and one byte, with the flag seventh. The Parcel constructor reads back in exactly
 * the order writeToParcel writes, so a new field must be added at the same place in both.
 */
package com.orange.note.camera.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class RematchModel implements Parcelable {


    public String problemId;//prepare扫描id
    public String matchId;//重新搜题id
    public String rematchType;
    public String questionId;//搜题返回的第一个qid
    public String questionText;//搜题返回的第一个fName
    public String answerText;//答案或者解析字符串
    public boolean currentEdited;//是否经过全幅
    public String pcEditUrl;
    public String imgUrl;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.problemId);
        dest.writeString(this.matchId);
        dest.writeString(this.rematchType);
        dest.writeString(this.questionId);
        dest.writeString(this.questionText);
        dest.writeString(this.answerText);
        // The flag travels as a byte, 1 or 0, between answerText and pcEditUrl. Any non-zero byte
        // reads back as true.
        dest.writeByte(this.currentEdited ? (byte) 1 : (byte) 0);
        dest.writeString(this.pcEditUrl);
        dest.writeString(this.imgUrl);
    }

    public RematchModel() {
    }

    protected RematchModel(Parcel in) {
        this.problemId = in.readString();
        this.matchId = in.readString();
        this.rematchType = in.readString();
        this.questionId = in.readString();
        this.questionText = in.readString();
        this.answerText = in.readString();
        this.currentEdited = in.readByte() != 0;
        this.pcEditUrl = in.readString();
        this.imgUrl = in.readString();
    }

    public static final Parcelable.Creator<RematchModel> CREATOR = new Parcelable.Creator<RematchModel>() {
        @Override
        public RematchModel createFromParcel(Parcel source) {
            return new RematchModel(source);
        }

        @Override
        public RematchModel[] newArray(int size) {
            return new RematchModel[size];
        }
    };
}
