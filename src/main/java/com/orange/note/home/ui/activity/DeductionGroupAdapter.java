/*
 * Top list of deduction groups: each row shows the group name and score label and holds a nested
 * RecyclerView that bindSubDeductions fills with level 1 DeductionAdapter rows. A group is open
 * only when its groupId equals the activity's selectedGroupId, and GroupClickListener toggles that
 * id and rebinds every group row.
 */
package com.orange.note.home.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orange.note.home.R;
import com.orange.note.home.http.model.StudentCorrectAcademicModel;

import java.util.List;

class DeductionGroupAdapter extends BaseQuickAdapter<StudentCorrectAcademicModel.DeductionGroupModel, BaseViewHolder> {

    final SchoolCorrectActivity activity;

    DeductionGroupAdapter(final SchoolCorrectActivity activity, int layoutResId, List data) {
        super(layoutResId, data);
        this.activity = activity;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, final StudentCorrectAcademicModel.DeductionGroupModel item) {
        TextView titleView = helper.getView(R.id.tv_name);
        titleView.setText(item.groupName);
        TextView scoreView = helper.getView(R.id.tv_lable);
        if (TextUtils.isEmpty(item.scoreLabel)) {
            scoreView.setText("");
        } else {
            scoreView.setText(item.scoreLabel);
        }
        ImageView switchView = helper.getView(R.id.iv_sub_switch);
        helper.itemView.setOnClickListener(new GroupClickListener(this, item));
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        // selectedGroupId is -1 when no group is open; assignDeductionIds may set it beforehand to
        // the group holding the selectedId row, so that group starts open.
        if (activity.selectedGroupId == item.groupId) {
            switchView.setImageResource(R.drawable.home_icon_sub_hide);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            switchView.setImageResource(R.drawable.home_icon_sub_show);
            recyclerView.setVisibility(View.GONE);
        }
        // The child list is bound even while collapsed, so opening a group only changes
        // visibility; a null or empty deductionVOList leaves the nested list without an adapter.
        activity.bindSubDeductions(item.deductionVOList, recyclerView, 1);
    }
}
