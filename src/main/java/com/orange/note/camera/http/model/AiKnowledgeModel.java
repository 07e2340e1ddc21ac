/*
 * Holds a subject id and a list of knowledge ids kept as strings, read and replaced whole through
 * plain getters and setters with no copying or checks.
 */
package com.orange.note.camera.http.model;

import java.util.ArrayList;

public class AiKnowledgeModel {
    private Integer subjectId;
    private ArrayList<String> knowledgeIdStrList;

    public ArrayList<String> getKnowledgeIdStrList() {
        return knowledgeIdStrList;
    }

    public Integer getSubjectId() {
        return subjectId;
    }

    public void setKnowledgeIdStrList(ArrayList<String> knowledgeIdStrList) {
        this.knowledgeIdStrList = knowledgeIdStrList;
    }

    public void setSubjectId(Integer subjectId) {
        this.subjectId = subjectId;
    }
}
