package com.orange.note.problem.converter;

import com.orange.note.problem.http.model.KnowledgeModel;
import com.orange.note.problem.http.model.NewTagModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Picked knowledge points as the knowledge group's tags: name as value, id as code, each checked.
 * The extra arguments are not read.
 */
public class KnowledgeTagConverter {

    public List<NewTagModel.ChildrenTagModel> convert(List<KnowledgeModel> knowledges, Object[] args) {
        List<NewTagModel.ChildrenTagModel> tags = new ArrayList<>();
        for (KnowledgeModel knowledge : knowledges) {
            NewTagModel.ChildrenTagModel tag = new NewTagModel.ChildrenTagModel();
            tag.tagValue = knowledge.knowledgeName;
            tag.tagCode = String.valueOf(knowledge.knowledgeId);
            tag.isChecked = 1;
            tags.add(tag);
        }
        return tags;
    }
}
