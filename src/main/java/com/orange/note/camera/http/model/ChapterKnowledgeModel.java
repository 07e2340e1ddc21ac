/*
 * Holds a knowledge tree as a list of chapters, plus an untyped teachBooks value.
 */
package com.orange.note.camera.http.model;

import java.util.List;

public class ChapterKnowledgeModel {
    public List<ChapterModel> knowledgeTree;
    public Object teachBooks;
}
