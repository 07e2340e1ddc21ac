/*
 * Binds one row of the detail column: the problem count and level, the time-cost and revision
 * cells, and the score and rank when correctResultMode is 1. It reads the owning fragment's flags
 * to decide which cells are visible. Each bound row's problem-count cell gets a
 * StudentClickListener for that row's student.
 */
package com.orange.note.home.ui.fragment;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orange.note.home.R;
import com.orange.note.home.http.model.TotalClassStatisticsModel;

import java.util.List;

class ScoreRankAdapter extends BaseQuickAdapter<TotalClassStatisticsModel.DetailStatisticsBean.ScoreRankVOListBean, BaseViewHolder> {

    /**
     * Owning fragment. It is read for its column flags and passed on so StudentClickListener can
     * reach the hosting activity.
     */
    final ClassStatisticsScoreRankFragment fragment;

    ScoreRankAdapter(final ClassStatisticsScoreRankFragment fragment, int layoutResId, List data) {
        super(layoutResId, data);
        this.fragment = fragment;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, final TotalClassStatisticsModel.DetailStatisticsBean.ScoreRankVOListBean item) {

        TextView problemCountView = helper.getView(R.id.tv_problem_count);
        TextView levelView = helper.getView(R.id.tv_level);
        // States 0 and 10 show "-" in both cells. Only state 20 shows wrongCount and score,
        // coloured with item.color, which must be a string Color.parseColor accepts or it throws
        // IllegalArgumentException.
        if (item.state == 0) {
            problemCountView.setText("-");
            levelView.setTextColor(Color.parseColor("#252525"));
            levelView.setText("-");
        } else if (item.state == 10) {
            problemCountView.setText("-");
            levelView.setTextColor(Color.parseColor("#252525"));
            levelView.setText("-");
        } else if (item.state == 20) {
            problemCountView.setText(item.wrongCount);
            levelView.setTextColor(Color.parseColor(item.color));
            levelView.setText(item.score);
        }


        TextView timeView = helper.getView(R.id.tv_time_cost);
        // A non-empty timeCostLevel shows the cell only when the fragment's hasTimeCost is set,
        // and greys out the "未统计" value. An empty one leaves the cell's visibility unchanged.
        if (!TextUtils.isEmpty(item.timeCostLevel)) {
            if (fragment.hasTimeCost) {
                timeView.setVisibility(View.VISIBLE);
            } else {
                timeView.setVisibility(View.GONE);
            }

            timeView.setText(item.timeCostLevel);
            if ("未统计".equals(item.timeCostLevel)) {
                timeView.setTextColor(Color.parseColor("#999999"));
            } else {
                timeView.setTextColor(Color.parseColor("#252525"));
            }
        } else {
            timeView.setText(item.timeCostLevel);
            timeView.setTextColor(Color.parseColor("#252525"));
        }

        TextView reviseView = helper.getView(R.id.tv_revise);
        // Same pattern as the time-cost cell, using hasRevise and greying the "未订正" value.
        if (!TextUtils.isEmpty(item.reviseStatus)) {
            if (fragment.hasRevise) {
                reviseView.setVisibility(View.VISIBLE);
            } else {
                reviseView.setVisibility(View.GONE);
            }

            reviseView.setText(item.reviseStatus);
            if ("未订正".equals(item.reviseStatus)) {
                reviseView.setTextColor(Color.parseColor("#999999"));
            } else {
                reviseView.setTextColor(Color.parseColor("#252525"));
            }
        } else {
            reviseView.setText(item.reviseStatus);
            reviseView.setTextColor(Color.parseColor("#252525"));
        }


        if (fragment.correctResultMode == 1) {
            TextView scoreView = helper.getView(R.id.tv_score);
            scoreView.setVisibility(View.VISIBLE);
            scoreView.setText(item.gotScore);

            TextView rankView = helper.getView(R.id.tv_rank);
            rankView.setVisibility(View.VISIBLE);
            rankView.setText(item.classRank);

        } else if (!fragment.hasRevise && !fragment.hasTimeCost) {
            // When score mode is off and neither optional column is shown, a spacer view is made
            // visible instead.
            helper.getView(R.id.space).setVisibility(View.VISIBLE);
        }

        // A new listener is created on every bind, so a recycled row always opens the student it
        // currently shows.
        problemCountView.setOnClickListener(new StudentClickListener(this, item));

    }
}
