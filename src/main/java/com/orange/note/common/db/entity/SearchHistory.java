/*
 * Plain holder for one saved search: SearchHistoryDao fills it from a cursor through the
 * three-argument constructor, reads it back through the getters, and sets id once the row is
 * inserted. A null id marks an object not yet stored.
 */
package com.orange.note.common.db.entity;

/**
 * One row of the SEARCH_HISTORY table.
 */
public class SearchHistory {

    private Long id;
    private String content;
    private Integer type;

    public SearchHistory(Long id, String content, Integer type) {
        this.id = id;
        this.content = content;
        this.type = type;
    }

    public SearchHistory() {
    }

    /**
     * Leaves id and type null; id gets its value only when the DAO inserts the row.
     */
    public SearchHistory(String content) {
        this.content = content;
    }

    public SearchHistory(String content, Integer type) {
        this.content = content;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
