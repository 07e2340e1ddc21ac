/*
 * Workbook copy id and name with its grade and subject names.
 */
package com.orange.note.home.http.model;

public class QRCodeWorkBookModel {
    public String gradeName; // 年级名称
    public String subjectName;// 科目名称
    // 练习册id
    public int workbookCopyId;
    public String workbookName; //题卷名称
}
