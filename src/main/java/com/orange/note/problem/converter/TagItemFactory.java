package com.orange.note.problem.converter;

import com.orange.note.problem.bo.TagItemBO;
import com.orange.note.problem.http.model.KnowledgeModel;

import java.util.ArrayList;

/**
 * A knowledge point as a tag item: its name as title, its id as code, its check as selected, and
 * its child points as children (made the same way).
 */
public class TagItemFactory {

    public TagItemBO create(KnowledgeModel model) {
        TagItemBO item = new TagItemBO();
        item.title = model.knowledgeName;
        item.code = String.valueOf(model.knowledgeId);
        item.selected = model.isChecked;
        if (model.childrenKnowledges != null) {
            item.children = new ArrayList<>();
            for (KnowledgeModel child : model.childrenKnowledges) {
                item.children.add(create(child));
            }
        }
        return item;
    }
}
