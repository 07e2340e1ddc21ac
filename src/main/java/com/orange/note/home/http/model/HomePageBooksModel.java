/*
 * One page of workbooks for the home screen: the items plus paging figures such as page number,
 * page size, page count, total and whether another page follows. Each WorkBookBean exposes its
 * private fields through plain getters and setters that do no checks.
 */
package com.orange.note.home.http.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class HomePageBooksModel {

    public List<WorkBookBean> dataList;
    public String extraInfo;
    /**
     * True when another page follows the one held in dataList.
     */
    public boolean hasNext;
    public int pageCount;
    public int pageNo;
    public int pageSize;
    /**
     * Page-level total, separate from the per-book total field inside WorkBookBean.
     */
    public int total;

    /**
     * One workbook entry. Setters store values exactly as given, with no range checks between
     * corrected and total.
     */
    public static class WorkBookBean {

        private int bookId;
        /**
         * 教材名称
         */
        private String bookName;
        /**
         * 完成批改习题数量
         */
        private int corrected;
        /**
         * 封面
         */
        private String coverUrl;
        /**
         * 科目id
         */
        private int itemId;
        /**
         * 科目名称
         */
        private String itemName;
        /**
         * 科目名称
         */
        private String subjectName;
        /**
         * 需批改总数
         */
        private int total;

        public int getBookId() {
            return bookId;
        }

        public String getBookName() {
            return bookName;
        }

        public int getCorrected() {
            return corrected;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public int getItemId() {
            return itemId;
        }

        public String getItemName() {
            return itemName;
        }

        public String getSubjectName() {
            return subjectName;
        }

        public int getTotal() {
            return total;
        }

        public void setBookId(int bookId) {
            this.bookId = bookId;
        }

        public void setBookName(String bookName) {
            this.bookName = bookName;
        }

        public void setCorrected(int corrected) {
            this.corrected = corrected;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public void setItemId(int itemId) {
            this.itemId = itemId;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public void setSubjectName(String subjectName) {
            this.subjectName = subjectName;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }
}
