/*
 * Binds each pending student invitation to a list row showing the avatar, the name and an
 * invitation sentence, and registers the refuse and agree buttons so taps on them reach the
 * adapter's item-child click listener; convert only forwards to bindItem, which a subclass can
 * override.
 */
package com.orange.note.home.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orange.note.common.util.ImageLoader;
import com.orange.note.home.R;
import com.orange.note.home.http.model.StudentModel;

public class BindStudentAdapter extends BaseQuickAdapter<StudentModel, BaseViewHolder> {

    public BindStudentAdapter() {
        super(R.layout.home_bind_student_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, StudentModel item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, StudentModel item) {
        ImageView ivAvatar = helper.getView(R.id.iv_avatar);
        TextView tvName = helper.getView(R.id.tv_name);
        TextView tvInviteText = helper.getView(R.id.tv_invite_text);

        ImageLoader.load(mContext, item.head, ivAvatar);
        tvName.setText(item.studentName);
        // The student's name fills the format argument of the invite string.
        tvInviteText.setText(mContext.getString(R.string.home_invite_text, item.studentName));

        // Both buttons go to the same child click listener, and the clicked view id tells refuse
        // from agree.
        helper.addOnClickListener(R.id.refuse);
        helper.addOnClickListener(R.id.agree);
    }
}
