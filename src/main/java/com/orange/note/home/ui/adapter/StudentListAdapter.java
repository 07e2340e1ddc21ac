/*
 * Shows students as grid cells with a name and an avatar, sizing each cell so that the grid view
 * given to the constructor is filled by a fixed number of rows. Each cell's height is set when its
 * item view is created, from the grid's height at that moment.
 */
package com.orange.note.home.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orange.note.common.util.ImageLoader;
import com.orange.note.home.R;
import com.orange.note.home.http.model.StudentModel;

public class StudentListAdapter extends BaseQuickAdapter<StudentModel, BaseViewHolder> {
    /**
     * Held only so its height can be read when sizing cells, so it must already be laid out before
     * item views are created.
     */
    private View gridView;

    @Override
    protected void convert(BaseViewHolder helper, StudentModel item) {
        bindItem(helper, item);
    }

    public StudentListAdapter(View gridView) {
        super(R.layout.home_grid_course_item);
        this.gridView = gridView;
    }

    @Override
    protected View getItemView(int layoutResId, ViewGroup parent) {
        View itemView = super.getItemView(layoutResId, parent);
        // Six 1dp gaps are subtracted before dividing by three; with a 600px grid and 1dp equal to
        // 3px, (600 - 18) / 3 = 194px per cell, and the int cast truncates any fraction.
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // three rows fill the grid's height
        layoutParams.height = (int) ((gridView.getHeight() - mContext.getResources().getDimension(R.dimen.dp_1) * 6) / 3);

        itemView.setLayoutParams(layoutParams);
        return itemView;
    }

    protected void bindItem(BaseViewHolder helper, StudentModel item) {
        TextView tvName = helper.getView(R.id.tv_name);
        ImageView ivAvatar = helper.getView(R.id.iv_avatar);

        tvName.setText(item.studentName);
        ImageLoader.load(mContext, item.head, ivAvatar);
    }
}
