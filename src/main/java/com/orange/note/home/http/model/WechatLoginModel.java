/*
 * Login response that can be passed between Android components as a Parcel. writeToParcel writes
 * the cookie key, the login token, both flags as single bytes, and the subject list. The Parcel
 * constructor reads them back in the same order, so the two methods must change together.
 */
package com.orange.note.home.http.model;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.Keep;

import com.orange.note.mine.http.model.SubjectModel;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 微信授权服务器返回的授权信息
 */
@Keep
public class WechatLoginModel implements Parcelable {
    public String cookieKey;
    public String loginToken;
    public boolean needMobile;
    public boolean needSubject;
    public List<SubjectModel> subjectList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cookieKey);
        dest.writeString(this.loginToken);
        dest.writeByte(this.needMobile ? (byte) 1 : (byte) 0);
        dest.writeByte((byte) (this.needSubject ? 1 : 0));
        dest.writeList(this.subjectList);
    }

    public WechatLoginModel() {
    }

    protected WechatLoginModel(Parcel in) {
        this.cookieKey = in.readString();
        this.loginToken = in.readString();
        this.needMobile = in.readByte() != 0;
        this.needSubject = in.readByte() != 0;
        // readList fills a list it is given, so one is created first. As a result, a list written
        // as null comes back empty, not null.
        this.subjectList = new ArrayList<>();
        in.readList(this.subjectList, SubjectModel.class.getClassLoader());
    }

    public static final Creator<WechatLoginModel> CREATOR = new Creator<WechatLoginModel>() {
        @Override
        public WechatLoginModel createFromParcel(Parcel source) {
            return new WechatLoginModel(source);
        }

        @Override
        public WechatLoginModel[] newArray(int size) {
            return new WechatLoginModel[size];
        }
    };
}
