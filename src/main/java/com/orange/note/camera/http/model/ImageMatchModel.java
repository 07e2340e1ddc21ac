/*
 * Describes the result of matching an image: its URL, the matched questions, an OCR outcome and an
 * angle, with nested models for questions, OCR and knowledge points. Every class here is
 * Parcelable, so each writeToParcel must keep the same field order as its Parcel constructor. The
 * outer class rebuilds its list through ProblemMatchModel.CREATOR and its OCR part through that
 * nested class's loader. KnowledgesModel can be parceled on its own, but none of the other classes
 * here hold one.
 */
package com.orange.note.camera.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class ImageMatchModel implements Parcelable {

    public String imgUrl;
    public List<ProblemMatchModel> problemMatchItemList;
    public ProblemMatchOcrModel problemMatchOcrVO;
    public float angle;
    public String md5;

    public ImageMatchModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imgUrl);
        // writeTypedList writes the list length and then each item through its own writeToParcel.
        // The constructor reads it back with createTypedArrayList and ProblemMatchModel.CREATOR,
        // so the two lines must stay paired. A null list is written as length -1 and comes back as
        // null.
        dest.writeTypedList(this.problemMatchItemList);
        // writeParcelable writes the class name ahead of the object, which is why the reader needs
        // ProblemMatchOcrModel's class loader; a null object comes back as null.
        dest.writeParcelable(this.problemMatchOcrVO, flags);
        dest.writeFloat(this.angle);
    }

    protected ImageMatchModel(Parcel in) {
        this.imgUrl = in.readString();
        this.problemMatchItemList = in.createTypedArrayList(ProblemMatchModel.CREATOR);
        this.problemMatchOcrVO = in.readParcelable(ProblemMatchOcrModel.class.getClassLoader());
        this.angle = in.readFloat();
    }

    public static final Parcelable.Creator<ImageMatchModel> CREATOR = new Parcelable.Creator<ImageMatchModel>() {
        @Override
        public ImageMatchModel createFromParcel(Parcel source) {
            return new ImageMatchModel(source);
        }

        @Override
        public ImageMatchModel[] newArray(int size) {
            return new ImageMatchModel[size];
        }
    };


    /**
     * A knowledge point: an int id and its text, parceled as an int followed by a string. An
     * instance from the no-argument constructor has id 0 and null text.
     */
    @Keep
    public static class KnowledgesModel implements Parcelable {

        public int knowledgeId;
        public String knowledgeValue;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.knowledgeId);
            dest.writeString(this.knowledgeValue);
        }

        public KnowledgesModel() {
        }

        protected KnowledgesModel(Parcel in) {
            this.knowledgeId = in.readInt();
            this.knowledgeValue = in.readString();
        }

        public static final Parcelable.Creator<KnowledgesModel> CREATOR = new Parcelable.Creator<KnowledgesModel>() {
            @Override
            public KnowledgesModel createFromParcel(Parcel source) {
                return new KnowledgesModel(source);
            }

            @Override
            public KnowledgesModel[] newArray(int size) {
                return new KnowledgesModel[size];
            }
        };
    }

    /**
     * One matched question with its text, answer, analysis, subject and image. subjectId is a
     * boxed Integer sent with writeValue, so a missing subject survives the parcel as null rather
     * than 0.
     */
    @Keep
    public static class ProblemMatchModel implements Parcelable {

        public int questionId;
        public String question;
        public String answer;
        public String subjectName;
        public java.lang.Integer subjectId;
        public String analyze;//解析
        public String imgUrl;
        public String title;
        public String questionType;

        public ProblemMatchModel() {
        }

        /**
         * Refills this instance in the same order as writeToParcel and the constructor:
         * questionId, question, answer, subjectName, subjectId, imgUrl, title, questionType, then
         * analyze. analyze is declared before imgUrl but travels last, so the order of field
         * declarations is no guide when adding fields.
         */
        public void readFromParcel(Parcel source) {
            this.questionId = source.readInt();
            this.question = source.readString();
            this.answer = source.readString();
            this.subjectName = source.readString();
            this.subjectId = (java.lang.Integer) source.readValue(java.lang.Integer.class.getClassLoader());
            this.imgUrl = source.readString();
            this.title = source.readString();
            this.questionType = source.readString();
            this.analyze = source.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.questionId);
            dest.writeString(this.question);
            dest.writeString(this.answer);
            dest.writeString(this.subjectName);
            dest.writeValue(this.subjectId);
            dest.writeString(this.imgUrl);
            dest.writeString(this.title);
            dest.writeString(this.questionType);
            dest.writeString(this.analyze);
        }

        protected ProblemMatchModel(Parcel in) {
            this.questionId = in.readInt();
            this.question = in.readString();
            this.answer = in.readString();
            this.subjectName = in.readString();
            this.subjectId = (java.lang.Integer) in.readValue(java.lang.Integer.class.getClassLoader());
            this.imgUrl = in.readString();
            this.title = in.readString();
            this.questionType = in.readString();
            this.analyze = in.readString();
        }

        public static final Creator<ProblemMatchModel> CREATOR = new Creator<ProblemMatchModel>() {
            public ProblemMatchModel createFromParcel(Parcel source) {
                return new ProblemMatchModel(source);
            }

            public ProblemMatchModel[] newArray(int size) {
                return new ProblemMatchModel[size];
            }
        };
    }

    /**
     * OCR outcome for the current question: whether recognition succeeded, its text, the image
     * URL, match id, title, answer and a focus flag.
     */
    @Keep
    public static class ProblemMatchOcrModel implements Parcelable {
        public boolean showOCR;//当前题ocr识别是否成功
        public String ocrResult;//ocr识别结果
        public String imgUrl;
        public String matchId;
        public String title;
        public String answer;
        public boolean focus;


        public ProblemMatchOcrModel() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Each flag goes as one byte, 1 for true and 0 for false; the constructor treats any
            // non-zero byte as true.
            dest.writeByte(this.showOCR ? (byte) 1 : (byte) 0);
            dest.writeString(this.ocrResult);
            dest.writeString(this.imgUrl);
            dest.writeString(this.matchId);
            dest.writeString(this.title);
            // focus travels between title and answer, not in declaration order. The constructor
            // reads it at the same spot, so both must change together.
            dest.writeByte(this.focus ? (byte) 1 : (byte) 0);
            dest.writeString(this.answer);
        }

        protected ProblemMatchOcrModel(Parcel in) {
            this.showOCR = in.readByte() != 0;
            this.ocrResult = in.readString();
            this.imgUrl = in.readString();
            this.matchId = in.readString();
            this.title = in.readString();
            this.focus = in.readByte() != 0;
            this.answer = in.readString();
        }

        public static final Parcelable.Creator<ProblemMatchOcrModel> CREATOR = new Parcelable.Creator<ProblemMatchOcrModel>() {
            @Override
            public ProblemMatchOcrModel createFromParcel(Parcel source) {
                return new ProblemMatchOcrModel(source);
            }

            @Override
            public ProblemMatchOcrModel[] newArray(int size) {
                return new ProblemMatchOcrModel[size];
            }
        };
    }
}
