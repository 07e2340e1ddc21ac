/*
 * Holds an uploaded file's id, numeric type, download URL and name, with the Integer fields left
 * null when unset.
 */
package com.orange.note.common.http.model;

public class UploadFileModel {
    public Integer id;
    /**
     * 文件类型
     */
    public Integer fileType;
    /**
     * 文件下载url
     */
    public String fileUrl;
    /**
     * 文件名称
     */
    public String fileName;

}
