/*
 * Holds a unit's id, name and role and can be written to and rebuilt from a Parcel; @Keep stops
 * code shrinking from removing or renaming the class and its members.
 */
package com.orange.note.home.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class UnitModel implements Parcelable {
    public int unitId;
    //单位名
    public String unitName;
    //单位中的角色
    public int role;


    public UnitModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.unitId);
        dest.writeString(this.unitName);
        dest.writeInt(this.role);
    }

    /**
     * Reads unitId, unitName and role in the order writeToParcel writes them; changing the order
     * on one side alone would misread every later field.
     */
    protected UnitModel(Parcel in) {
        this.unitId = in.readInt();
        this.unitName = in.readString();
        this.role = in.readInt();
    }

    public static final Parcelable.Creator<UnitModel> CREATOR = new Parcelable.Creator<UnitModel>() {
        @Override
        public UnitModel createFromParcel(Parcel source) {
            return new UnitModel(source);
        }

        @Override
        public UnitModel[] newArray(int size) {
            return new UnitModel[size];
        }
    };
}
