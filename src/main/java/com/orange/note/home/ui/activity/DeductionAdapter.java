/*
 * Binds deduction rows one nesting level at a time: each adapter holds one list and a level, and a
 * row with a non-null subDeductionVO gets a nested RecyclerView that the activity fills with a new
 * adapter at level + 1, so the tree is drawn by adapters nested inside rows. Which row is open
 * lives on the activity as a single selectedItemId shared by every adapter, and a tap toggles it
 * and rebinds the tapped adapter. The activity's selectedId highlights one row and posts a scroll
 * toward it. ForStudent repeats this binding for StudentDetailActivity, with expandedIds in place
 * of pathIds.
 */
package com.orange.note.home.ui.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orange.note.home.R;
import com.orange.note.home.http.model.StudentAcademicModel;
import com.orange.note.home.http.model.StudentCorrectAcademicModel;

import org.jetbrains.annotations.NotNull;

import java.util.List;

class DeductionAdapter extends BaseQuickAdapter<StudentCorrectAcademicModel.DeductionModel, BaseViewHolder> {

    /**
     * Activity whose fields this adapter reads and writes (selectedId, pathIds, selectedItemId,
     * type, scrollView), plus bindSubDeductions for child lists.
     */
    final SchoolCorrectActivity activity;

    /**
     * Nesting depth, 1 for the rows directly under a group; it sets the left indent, and child
     * lists get level + 1.
     */
    final int level;

    DeductionAdapter(final SchoolCorrectActivity activity, int layoutResId, List data, final int level) {
        super(layoutResId, data);
        this.activity = activity;
        this.level = level;
    }

    @Override
    protected void convert(@NonNull @NotNull BaseViewHolder helper, final StudentCorrectAcademicModel.DeductionModel item) {
        RelativeLayout rlView = helper.getView(R.id.rl_view_1);
        ViewGroup viewGroup = helper.getView(R.id.view_item_sub);
        ImageView switchView = helper.getView(R.id.iv_sub_switch);
        // Reset first because row views are recycled: without it a view that last showed the
        // highlighted row would keep the highlight color for a different item.
        viewGroup.setBackgroundColor(Color.parseColor("#FFFFFF"));
        if (activity.selectedId != null) {
            //单题定位和临时高亮显示
            if (activity.selectedId.equals(item.mId)) {
                viewGroup.setBackgroundColor(Color.parseColor("#FCEFEE"));
                // Filled later by the posted task with the row's window coordinates.
                final int[] location = new int[2];
                // Posted so the position is read after the row has been laid out rather than
                // during binding.
                viewGroup.post(new ScrollToItemTask(this, viewGroup, location));
            }
            //父子题自动展开
            if (activity.pathIds.contains(item.mId)) {
                // A row on the ancestor path of the selected item takes over the shared open id
                // here, just before the check below, so that row is drawn open.
                activity.selectedItemId = item.mId;
            }
        }
        // A tap on the row toggles its expansion through SubItemClickListener; the state button
        // has its own listener below.
        helper.itemView.setOnClickListener(new SubItemClickListener(this, item));
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        View line = helper.getView(R.id.line1);
        // selectedItemId is compared with equals, so it must never be null; the activity starts it
        // as "" and the listeners set only "" or an mId. Rows not matching it hide their child
        // list and divider.
        if (activity.selectedItemId.equals(item.mId)) {
            switchView.setImageResource(R.drawable.home_icon_sub_hide);
            recyclerView.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        } else {
            switchView.setImageResource(R.drawable.home_icon_sub_show);
            recyclerView.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
        TextView numberView = helper.getView(R.id.tv_name);
        numberView.setText(item.wrongProblemNumber);
        int paddingStart;
        // The indent grows one dp_16 step per level past the first: level 1 gets dp_30, level 3
        // gets dp_30 + 2 × dp_16. The level 1 branch gives the same value the general formula
        // would.
        if (level == 1) {
            paddingStart = activity.getResources().getDimensionPixelSize(R.dimen.dp_30);
        } else {
            paddingStart = activity.getResources().getDimensionPixelSize(R.dimen.dp_30) + activity.getResources().getDimensionPixelSize(R.dimen.dp_16) * (level - 1);
        }
        numberView.setPadding(paddingStart, 0, 0, 0);
        // TextUtils.isEmpty treats null as empty, so a missing label clears the text instead of
        // leaving an old one on a recycled view.
        TextView scoreView = helper.getView(R.id.tv_lable);
        if (TextUtils.isEmpty(item.scoreLabel)) {
            scoreView.setText("");
        } else {
            scoreView.setText(item.scoreLabel);
        }
        TextView problemNo = helper.getView(R.id.problem_no);
        problemNo.setText(item.wrongProblemNumber);
        problemNo.setPadding(paddingStart, 0, 0, 0);
        TextView pointsView = helper.getView(R.id.tv_score);
        pointsView.setText(item.wrongProblemPoints);
        // Colors are picked by colorType; any value other than 10, 20 or 30 leaves the text color
        // the view already had.
        if (item.colorType == 10) {
            pointsView.setTextColor(Color.parseColor("#ff1f1f"));
        } else if (item.colorType == 20) {
            pointsView.setTextColor(Color.parseColor("#47d738"));
        } else if (item.colorType == 30) {
            pointsView.setTextColor(Color.parseColor("#999999"));
        }
        TextView buttonView = helper.getView(R.id.tv_cancel);
        buttonView.setText(item.stateLabel);
        // The listener reads item.state when tapped to choose between saving a state and asking
        // for a score.
        buttonView.setOnClickListener(new ScoreClickListener(this, item));
        // States 1 and 3 share one style and 4 and 5 share another; any other state keeps the
        // view's existing background and text color while the label still changes.
        switch (item.state) {
            case 1:
                buttonView.setBackgroundResource(R.drawable.home_error_button);
                buttonView.setTextColor(Color.parseColor("#FF7B75"));
                break;
            case 2:
                buttonView.setBackgroundResource(R.drawable.home_right_button);
                buttonView.setTextColor(Color.parseColor("#44D499"));
                break;
            case 3:
                buttonView.setBackgroundResource(R.drawable.home_error_button);
                buttonView.setTextColor(Color.parseColor("#FF7B75"));
                break;
            case 4:
            case 5:
                buttonView.setBackgroundResource(R.drawable.common_dialog_cancel_button);
                buttonView.setTextColor(Color.parseColor("#FF9838"));
                break;
            default:
                break;
        }
        // Any non-null child list, even an empty one, shows the expandable layout, and
        // bindSubDeductions then shows no rows for an empty list. Only null shows the leaf layout.
        if (item.subDeductionVO != null) {
            viewGroup.setVisibility(View.GONE);
            rlView.setVisibility(View.VISIBLE);
            // A fresh child adapter is built for the nested list on every bind, one level deeper,
            // so indentation and expansion rules repeat at each depth.
            activity.bindSubDeductions(item.subDeductionVO, recyclerView, level + 1);
        } else {
            viewGroup.setVisibility(View.VISIBLE);
            rlView.setVisibility(View.GONE);
        }
    }

    /**
     * Same row binding for StudentDetailActivity and StudentAcademicModel items; selection-driven
     * expansion comes from the activity's expandedIds, taps go to onItemClick, the state button
     * uses DeductionClickListener, and no divider line is toggled.
     */
    static class ForStudent extends BaseQuickAdapter<StudentAcademicModel.DeductionModel, BaseViewHolder> {
        final StudentDetailActivity activity;
        final int level;

        ForStudent(final StudentDetailActivity activity, int layoutResId, List data, final int level) {
            super(layoutResId, data);
            this.activity = activity;
            this.level = level;
        }

        /**
         * expandedIds is cleared first because convert sets selectedItemId from it on every bind,
         * which would otherwise undo this toggle as soon as the rows redraw.
         */
        private void onItemClick(StudentAcademicModel.DeductionModel deductionModel,View v) {
            activity.expandedIds.clear();
            // Tapping the open row closes it by storing ""; tapping any other row opens it and
            // closes the one opened before.
            if (activity.selectedItemId.equals(deductionModel.mId)) {
                activity.selectedItemId = "";
            } else {
                activity.selectedItemId = deductionModel.mId;
            }
            notifyDataSetChanged();
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, final StudentAcademicModel.DeductionModel item) {
            RelativeLayout mParentSubLayout = helper.getView(R.id.rl_view_1);
            ViewGroup mSubLayout = helper.getView(R.id.view_item_sub);
            ImageView iv_sub_switch = helper.getView(R.id.iv_sub_switch);

            // Reset on every bind so a recycled view does not keep the highlight color.
            mSubLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            if (activity.selectedId != null) {
                if (activity.selectedId.equals(item.mId)) {
                    mSubLayout.setBackgroundColor(Color.parseColor("#FCEFEE"));
                    final int[] location = new int[2];
                    // Posted so it runs after the row has been laid out.
                    mSubLayout.post(new ScrollToItemRunnable(this, mSubLayout, location));
                }
                if (activity.expandedIds.contains(item.mId)) {
                    activity.selectedItemId = item.mId;
                }
            }
            helper.itemView.setOnClickListener(v -> onItemClick(item, v));
            RecyclerView mRecyclerView = helper.getView(R.id.recyclerView);

            // Same single shared open id as the outer adapter; selectedItemId must be non-null for
            // equals.
            if (activity.selectedItemId.equals(item.mId)) {
                iv_sub_switch.setImageResource(R.drawable.home_icon_sub_hide);
                mRecyclerView.setVisibility(View.VISIBLE);
            } else {
                iv_sub_switch.setImageResource(R.drawable.home_icon_sub_show);
                mRecyclerView.setVisibility(View.GONE);
            }

            TextView numberView = helper.getView(R.id.tv_name);
            numberView.setText(item.wrongProblemNumber);
            // Same indent rule as the outer adapter: dp_30 plus one dp_16 step per level beyond 1,
            // applied to both number views.
            int numberPadding = 0;
            if (level == 1) {
                numberPadding = activity.getResources().getDimensionPixelSize(R.dimen.dp_30);
            } else {
                numberPadding = activity.getResources().getDimensionPixelSize(R.dimen.dp_30) + activity.getResources().getDimensionPixelSize(R.dimen.dp_16) * (level - 1);
            }
            numberView.setPadding(numberPadding, 0, 0, 0);

            TextView labelView = helper.getView(R.id.tv_lable);
            if (TextUtils.isEmpty(item.scoreLabel)) {
                labelView.setText("");
            } else {
                labelView.setText(item.scoreLabel);
            }

            TextView problemNo = helper.getView(R.id.problem_no);
            problemNo.setText(item.wrongProblemNumber);
            int paddingLeft = 0;
            if (level == 1) {
                paddingLeft = activity.getResources().getDimensionPixelSize(R.dimen.dp_30);
            } else {
                paddingLeft = activity.getResources().getDimensionPixelSize(R.dimen.dp_30) + activity.getResources().getDimensionPixelSize(R.dimen.dp_16) * (level - 1);
            }
            problemNo.setPadding(paddingLeft, 0, 0, 0);

            TextView scoreView = helper.getView(R.id.tv_score);
            scoreView.setText(item.wrongProblemPoints);
            // colorType outside 10, 20 and 30 leaves the previous text color.
            if (item.colorType == 10) {
                scoreView.setTextColor(Color.parseColor("#ff1f1f"));
            } else if (item.colorType == 20) {
                scoreView.setTextColor(Color.parseColor("#47d738"));
            } else if (item.colorType == 30) {
                scoreView.setTextColor(Color.parseColor("#999999"));
            }

            TextView cancelView = helper.getView(R.id.tv_cancel);
            cancelView.setText(item.stateLabel);
            cancelView.setOnClickListener(new DeductionClickListener(this, item));
            // States 1 and 3 share a style and so do 4 and 5; other states keep the button's
            // existing look.
            switch (item.state) {
                case 1:
                case 3: {
                    cancelView.setTextColor(Color.parseColor("#FF7B75"));
                    cancelView.setBackgroundResource(R.drawable.home_error_button);
                    break;
                }
                case 2: {
                    cancelView.setTextColor(Color.parseColor("#44D499"));
                    cancelView.setBackgroundResource(R.drawable.home_right_button);
                    break;
                }
                case 4:
                case 5: {
                    cancelView.setTextColor(Color.parseColor("#FF9838"));
                    cancelView.setBackgroundResource(R.drawable.common_dialog_cancel_button);
                    break;
                }
                default:
                    break;
            }

            if (item.subDeductionVO == null) {//隐藏 分段布局
                mSubLayout.setVisibility(View.VISIBLE);
                mParentSubLayout.setVisibility(View.GONE);

            } else { //隐藏 单独状态模块
                mSubLayout.setVisibility(View.GONE);
                mParentSubLayout.setVisibility(View.VISIBLE);

                // 设置 嵌套 子列表内容
                activity.bindDeductionItems(item.subDeductionVO, mRecyclerView, level + 1);
            }
        }
    }
}
