/*
 * Tag node with title, code, selection and required flags, and child tags, so a whole tag tree can
 * be passed through a Parcel. writeToParcel and the Parcel constructor must keep the same field
 * order. Booleans travel as one byte each, and children are written and read recursively through
 * CREATOR.
 */
package com.orange.note.problem.bo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TagItemBO implements Parcelable {

    public String title;
    public String code;
    public boolean selected;
    public boolean required;
    public List<TagItemBO> children;

    public TagItemBO() {

    }

    protected TagItemBO(Parcel in) {
        title = in.readString();
        code = in.readString();
        selected = in.readByte() != 0;
        required = in.readByte() != 0;
        // A null child list written by writeTypedList comes back as null here, not as an empty
        // list.
        children = in.createTypedArrayList(CREATOR);
    }

    public static final Creator<TagItemBO> CREATOR = new Creator<TagItemBO>() {
        @Override
        public TagItemBO createFromParcel(Parcel in) {
            return new TagItemBO(in);
        }

        @Override
        public TagItemBO[] newArray(int size) {
            return new TagItemBO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(code);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (required ? 1 : 0));
        dest.writeTypedList(children);
    }
}
