/*
 * Holds one row of the DOT_BOX_DATA table as a mutable object that DotBoxDataDao fills from
 * cursors and reads when binding statements. Boxed fields stay null when their column is NULL,
 * while createdAt is a primitive and so always has a value.
 */
package com.orange.note.common.db.entity;

public class DotBoxData {

    /**
     * Primary key. It is null until the row is inserted, after which
     * DotBoxDataDao.updateKeyAfterInsert stores here the rowid assigned by SQLite.
     */
    private Long id;
    private Integer pageId;
    private Integer paperType;
    private String boxCoordinateItemList;
    /**
     * Primitive long backing a NOT NULL column; an object made with the no-argument constructor
     * and never set is stored with 0.
     */
    private long createdAt;
    private Integer unitId;
    private Integer teacherId;
    private Integer statisticId;
    private Integer coursewareCopyId;
    private Integer correctMode;
    private Integer contentType;
    /**
     * Persisted as 1 or 0 in an INTEGER column; null is stored as NULL and read back as null.
     */
    private Boolean rightWrongMode;
    /**
     * startx, starty, width and height are each stored in their own nullable INTEGER column, so
     * any subset of them can be absent.
     */
    private Integer startx;
    private Integer starty;
    private Integer width;
    private Integer height;

    /**
     * Argument order matches column order 0 to 15, which DotBoxDataDao.readEntity relies on when
     * it passes cursor values by position.
     */
    public DotBoxData(Long id, Integer pageId, Integer paperType, String boxCoordinateItemList, long createdAt, Integer unitId, Integer teacherId, Integer statisticId, Integer coursewareCopyId, Integer correctMode, Integer contentType, Boolean rightWrongMode, Integer startx, Integer starty, Integer width, Integer height) {
        this.id = id;
        this.pageId = pageId;
        this.paperType = paperType;
        this.boxCoordinateItemList = boxCoordinateItemList;
        this.createdAt = createdAt;
        this.unitId = unitId;
        this.teacherId = teacherId;
        this.statisticId = statisticId;
        this.coursewareCopyId = coursewareCopyId;
        this.correctMode = correctMode;
        this.contentType = contentType;
        this.rightWrongMode = rightWrongMode;
        this.startx = startx;
        this.starty = starty;
        this.width = width;
        this.height = height;
    }

    /**
     * Leaves every boxed field null and createdAt at 0; id stays null until an insert through the
     * DAO sets it.
     */
    public DotBoxData() {
    }

    public Long getId() {
        return id;
    }

    /**
     * Setting a non-null id before insert binds it as the primary key instead of letting SQLite
     * choose one.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public Integer getPageId() {
        return pageId;
    }

    public void setPageId(Integer pageId) {
        this.pageId = pageId;
    }

    public Integer getPaperType() {
        return paperType;
    }

    public void setPaperType(Integer paperType) {
        this.paperType = paperType;
    }

    public String getBoxCoordinateItemList() {
        return boxCoordinateItemList;
    }

    public void setBoxCoordinateItemList(String boxCoordinateItemList) {
        this.boxCoordinateItemList = boxCoordinateItemList;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public Integer getUnitId() {
        return unitId;
    }

    public void setUnitId(Integer unitId) {
        this.unitId = unitId;
    }

    public Integer getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(Integer teacherId) {
        this.teacherId = teacherId;
    }

    public Integer getStatisticId() {
        return statisticId;
    }

    public void setStatisticId(Integer statisticId) {
        this.statisticId = statisticId;
    }

    public Integer getCoursewareCopyId() {
        return coursewareCopyId;
    }

    public void setCoursewareCopyId(Integer coursewareCopyId) {
        this.coursewareCopyId = coursewareCopyId;
    }

    public Integer getCorrectMode() {
        return correctMode;
    }

    public void setCorrectMode(Integer correctMode) {
        this.correctMode = correctMode;
    }

    public Integer getContentType() {
        return contentType;
    }

    public void setContentType(Integer contentType) {
        this.contentType = contentType;
    }

    public Boolean getRightWrongMode() {
        return rightWrongMode;
    }

    public void setRightWrongMode(Boolean rightWrongMode) {
        this.rightWrongMode = rightWrongMode;
    }

    public Integer getStartx() {
        return startx;
    }

    public void setStartx(Integer startx) {
        this.startx = startx;
    }

    public Integer getStarty() {
        return starty;
    }

    public void setStarty(Integer starty) {
        this.starty = starty;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }
}
