/*
 * Orders detected boxes column by column, in reading order. Boxes are sorted by left edge and
 * grouped into columns by how much their horizontal spans overlap. Each column is then sorted top
 * to bottom and given one local reordering pass, and the columns are joined left to right. With
 * two or more boxes, the input list is also reordered in place and a new list is returned; with
 * zero or one box, the input comes back untouched.
 */
package com.orange.note.camera.picture;

import com.orange.note.camera.bo.BoxCollection;
import com.orange.note.camera.http.model.BoxModel;
import com.orange.note.camera.http.model.PointModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BoxSorter {
    public static List<BoxModel> sortBoxes(List<BoxModel> boxList) {
        int size = boxList.size();
        if (size <= 1) {
            return boxList;
        }
        Collections.sort(boxList, (o1, o2) -> {
            return Float.compare(o1.leftTop.x, o2.leftTop.x);
        });

        List<BoxCollection> collectionList = new ArrayList<>();
        BoxCollection tempCollection = null;
        // An overlap smaller than one twentieth of the current column's width still opens a new
        // column. For example, a column spanning 100..300 is 200 wide, so the limit is 10. A box
        // starting at 295 overlaps by 5 and starts a new column. A box starting at 250 overlaps by
        // 50, joins the column and widens maxX.
        float increaseRatio = 20f;
        for (int i = 0; i < size; i++) {
            BoxModel boxModel = boxList.get(i);
            float rightX = boxModel.rightBottom.x;
            float leftX = boxModel.leftTop.x;
            if (i == 0) {
                tempCollection = new BoxCollection();
                tempCollection.getBoxes().add(boxModel);
                tempCollection.setMinX(leftX);
                tempCollection.setMaxX(rightX);
            } else {
                if (leftX >= tempCollection.getMaxX()
                        || rightX <= tempCollection.getMinX()) {
                    //不重叠时另起一列
                    collectionList.add(tempCollection);
                    tempCollection = new BoxCollection();
                    tempCollection.getBoxes().add(boxModel);
                    tempCollection.setMinX(leftX);
                    tempCollection.setMaxX(rightX);
                } else if (tempCollection.getMaxX() > leftX
                        && ((tempCollection.getMaxX() - leftX) < (tempCollection.getMaxX() - tempCollection.getMinX()) / increaseRatio)) {
                    //局部重叠时校正左边边框值更大的
                    collectionList.add(tempCollection);
                    tempCollection = new BoxCollection();
                    tempCollection.getBoxes().add(boxModel);
                    tempCollection.setMinX(leftX);
                    tempCollection.setMaxX(rightX);
                } else {
                    tempCollection.getBoxes().add(boxModel);
                    tempCollection.setMinX(Math.min(tempCollection.getMinX(), leftX));
                    tempCollection.setMaxX(Math.max(tempCollection.getMaxX(), rightX));
                }
            }
        }
        // Columns are otherwise flushed only when a new one opens, so the last open column must be
        // added after the loop.
        collectionList.add(tempCollection);

        for (int i = 0; i < collectionList.size(); i++) {//每一列内的排序
            BoxCollection column = collectionList.get(i);
            List<BoxModel> boxModels = column.getBoxes();
            Collections.sort(boxModels, (o1, o2) -> {
                return Float.compare(o1.leftTop.y, o2.leftTop.y);
            });
        }

        List<BoxModel> sortedList = new ArrayList<>();
        for (int i = 0; i < collectionList.size(); i++) {
            BoxCollection column = collectionList.get(i);
            List<BoxModel> tmpList = column.getBoxes();
            // boxModel1 always sits at index j-1 when a step begins. After a swap it is not
            // advanced, so it keeps sinking past every following box that starts above its
            // bottom-left y and further left. Each column holds at least one box, so get(0) always
            // finds an element.
            BoxModel boxModel1 = tmpList.get(0);
            for (int j = 1; j < tmpList.size(); j++) {
                BoxModel boxModel2 = tmpList.get(j);
                PointModel leftTopPoint = boxModel2.leftTop;
                if (leftTopPoint.y < boxModel1.leftBottom.y
                        && leftTopPoint.x < boxModel1.leftTop.x) {
                    tmpList.set(j, boxModel1);
                    tmpList.set(j - 1, boxModel2);
                } else {
                    boxModel1 = boxModel2;
                }
            }
            sortedList.addAll(tmpList);
        }

        return sortedList;
    }
}
