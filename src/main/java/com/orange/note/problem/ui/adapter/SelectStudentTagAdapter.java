/*
 * Binds each GradeTagBO row to a TagFlowLayout, wrapping item.tags in a new TagAdapter on every
 * bind, so in-row selection is not cached across rebinds. All rows share one click listener, which
 * affects only rows bound after setTagClickListener is called.
 */
package com.orange.note.problem.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orange.note.problem.ProblemResources;
import com.orange.note.problem.bo.GradeTagBO;
import com.zhy.view.flowlayout.TagFlowLayout;

public class SelectStudentTagAdapter extends BaseQuickAdapter<GradeTagBO, BaseViewHolder> {

    private TagFlowLayout.OnTagClickListener tagClickListener;

    public SelectStudentTagAdapter() {
        super(ProblemResources.layout.problem_select_student_tag_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, GradeTagBO item) {
        convertStudentTag(helper, item);
    }

    protected void convertStudentTag(BaseViewHolder helper, GradeTagBO item) {
        TagFlowLayout tflTags = helper.getView(ProblemResources.id.tfl_tags);
        tflTags.setCancelLast(true);
        tflTags.setAdapter(new TagAdapter(item.tags));
        tflTags.setOnTagClickListener(tagClickListener);
    }

    public void setTagClickListener(TagFlowLayout.OnTagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }
}
