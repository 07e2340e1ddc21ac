/*
 * Question search categories, each tied to a fixed int code from 1 to 4 that callers read through
 * getValue or the value field.
 */
package com.orange.note.common;

/**
 * 题目搜索类型枚举
 */
public enum QueryType {

    TYPE_CHAPTER(1),//章节
    TYPE_KNOWLEDGE(2),// 知识点
    TYPE_WORKBOOK_NAME(3),//作业本名称
    TYPE_TEXTBOOK_NAME(4);//教辅名称

    public int value;// 搜索类型

    QueryType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
