/*
 * Model for one tag: id, display name, checked state and three role flags that BaseTagAdapter
 * reads (the trailing "more" tag, an "all" tag, and a tag exclusive of all others). It is
 * Parcelable, writing the two strings and then the four booleans as one byte each; the Parcel
 * constructor and readFromParcel read them back in that same order, so any new field must be added
 * at the same point in all three.
 */
package com.orange.note.tagview;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Desc : model of tag
 */

public class Tag implements Parcelable{

    public String id;
    public String name;
    /**
     * Drawn as the row's selected state by the adapter's convert, which also syncs the adapter's
     * selected-position set from it.
     */
    public boolean isChecked;
    /**
     * 是否为更多 tag
     */
    public boolean isMoreTag;

    /**
     * 是否为 全部标签
     */
    public boolean isAllTag;

    /**
     * 和其它tag互斥
     */
    public boolean isIncompatible;

    public Tag() {
    }


    /**
     * Refills an existing instance from a parcel in the order writeToParcel uses.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readString();
        this.name = source.readString();
        this.isChecked = source.readByte() != 0;
        this.isMoreTag = source.readByte() != 0;
        this.isAllTag = source.readByte() != 0;
        this.isIncompatible = source.readByte() != 0;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isMoreTag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAllTag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isIncompatible ? (byte) 1 : (byte) 0);
    }

    protected Tag(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.isChecked = in.readByte() != 0;
        this.isMoreTag = in.readByte() != 0;
        this.isAllTag = in.readByte() != 0;
        this.isIncompatible = in.readByte() != 0;
    }

    /**
     * Required by Parcelable; rebuilds each instance through the protected Parcel constructor.
     */
    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel source) {
            return new Tag(source);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };
}
