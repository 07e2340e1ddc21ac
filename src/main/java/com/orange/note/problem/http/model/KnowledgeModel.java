/*
 * Knowledge-point node that can nest child points and be passed through a Parcel. writeToParcel
 * and the Parcel constructor must stay in lockstep: the nullable boxed id, two strings, the
 * checked byte, then the child list.
 */
package com.orange.note.problem.http.model;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class KnowledgeModel implements Parcelable {

    public Integer knowledgeId;
    public String knowledgeName;
    public String knowledgeValue;
    public boolean isChecked;
    public List<KnowledgeModel> childrenKnowledges;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null id distinct from 0, which a plain writeInt could not do.
        dest.writeValue(this.knowledgeId);
        dest.writeString(this.knowledgeName);
        dest.writeString(this.knowledgeValue);
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
        // writeList stores each child with its class, so readList can rebuild KnowledgeModel items
        // by recursing through CREATOR.
        dest.writeList(this.childrenKnowledges);
    }

    public KnowledgeModel() {
    }

    /**
     * Reads in the write order: id, name, value, checked, children.
     */
    protected KnowledgeModel(Parcel in) {
        this.knowledgeId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.knowledgeName = in.readString();
        this.knowledgeValue = in.readString();
        this.isChecked = in.readByte() != 0;
        // A fresh list is always created, so after unparceling childrenKnowledges is never null; a
        // null list that was written comes back empty.
        this.childrenKnowledges = new ArrayList<KnowledgeModel>();
        in.readList(this.childrenKnowledges, KnowledgeModel.class.getClassLoader());
    }

    public static final Parcelable.Creator<KnowledgeModel> CREATOR = new Parcelable.Creator<KnowledgeModel>() {
        @Override
        public KnowledgeModel createFromParcel(Parcel source) {
            return new KnowledgeModel(source);
        }

        @Override
        public KnowledgeModel[] newArray(int size) {
            return new KnowledgeModel[size];
        }
    };
}
