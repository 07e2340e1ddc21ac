/*
 * Models an oral-math result: an image URL and a list of items, each with a box on the image, a
 * result value, a list of words and a list of answers. The outer class is not Parcelable, but its
 * three nested classes are, and they nest inside each other. An item parcels its box, and the box
 * parcels its four corner points. Each nested class keeps writeToParcel, its Parcel constructor
 * and readFromParcel in the same field order.
 */
package com.orange.note.camera.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MathOralModel {

    public String imgUrl;
    public List<ItemListModel> itemList;

    public static class ItemListModel implements Parcelable {

        /**
         * Inside this class, BoxModel means the nested MathOralModel.BoxModel, which shadows the
         * package-level BoxModel. It has no id and no isEquals, and readParcelable is given the
         * nested class's loader.
         */
        public BoxModel box;
        public Integer result;
        public List<String> wordList;
        public List<String> answerList;


        protected ItemListModel(Parcel in) {
            box = in.readParcelable(BoxModel.class.getClassLoader());
            // result is a boxed Integer sent with writeValue and readValue, so null survives the
            // round trip instead of turning into 0.
            result = (Integer) in.readValue(Integer.class.getClassLoader());
            // Pairs with writeStringList below. A null list is written as length -1 and read back
            // as null, while an empty list stays empty.
            wordList = in.createStringArrayList();
            answerList = in.createStringArrayList();
        }

        public static final Creator<ItemListModel> CREATOR = new Creator<ItemListModel>() {
            @Override
            public ItemListModel createFromParcel(Parcel in) {
                return new ItemListModel(in);
            }

            @Override
            public ItemListModel[] newArray(int size) {
                return new ItemListModel[size];
            }
        };

        /**
         * Refills an existing item in the same order the constructor uses, so both must be edited
         * together with writeToParcel.
         */
        public void readFromParcel(Parcel source) {
            this.box = source.readParcelable(BoxModel.class.getClassLoader());
            this.result = (Integer) source.readValue(Integer.class.getClassLoader());
            this.wordList = source.createStringArrayList();
            this.answerList = source.createStringArrayList();
        }

        public ItemListModel() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.box, flags);
            dest.writeValue(this.result);
            dest.writeStringList(this.wordList);
            dest.writeStringList(this.answerList);
        }

    }


    /**
     * Four corner points without an id. They sit in the parcel as leftTop, leftBottom,
     * rightBottom, rightTop, matching both the constructor and readFromParcel.
     */
    public static class BoxModel implements Parcelable {

        public PointModel leftTop;
        public PointModel leftBottom;
        public PointModel rightBottom;
        public PointModel rightTop;


        protected BoxModel(Parcel in) {
            leftTop = in.readParcelable(PointModel.class.getClassLoader());
            leftBottom = in.readParcelable(PointModel.class.getClassLoader());
            rightBottom = in.readParcelable(PointModel.class.getClassLoader());
            rightTop = in.readParcelable(PointModel.class.getClassLoader());
        }

        public static final Creator<BoxModel> CREATOR = new Creator<BoxModel>() {
            @Override
            public BoxModel createFromParcel(Parcel in) {
                return new BoxModel(in);
            }

            @Override
            public BoxModel[] newArray(int size) {
                return new BoxModel[size];
            }
        };

        public void readFromParcel(Parcel source) {
            this.leftTop = source.readParcelable(PointModel.class.getClassLoader());
            this.leftBottom = source.readParcelable(PointModel.class.getClassLoader());
            this.rightBottom = source.readParcelable(PointModel.class.getClassLoader());
            this.rightTop = source.readParcelable(PointModel.class.getClassLoader());
        }

        public BoxModel() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.leftTop, flags);
            dest.writeParcelable(this.leftBottom, flags);
            dest.writeParcelable(this.rightBottom, flags);
            dest.writeParcelable(this.rightTop, flags);
        }

    }


    public static class PointModel implements Parcelable {

        /**
         * Coordinates are boxed Doubles sent with writeValue, so a missing x or y comes back as
         * null; callers must check before unboxing.
         */
        public Double x;
        public Double y;

        protected PointModel(Parcel in) {
            x = (Double) in.readValue(Double.class.getClassLoader());
            y = (Double) in.readValue(Double.class.getClassLoader());
        }

        public static final Creator<PointModel> CREATOR = new Creator<PointModel>() {
            @Override
            public PointModel createFromParcel(Parcel in) {
                return new PointModel(in);
            }

            @Override
            public PointModel[] newArray(int size) {
                return new PointModel[size];
            }
        };

        public void readFromParcel(Parcel source) {
            this.x = (Double) source.readValue(Double.class.getClassLoader());
            this.y = (Double) source.readValue(Double.class.getClassLoader());
        }

        public PointModel() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(this.x);
            dest.writeValue(this.y);
        }
    }
}
