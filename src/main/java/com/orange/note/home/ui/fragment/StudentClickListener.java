/*
 * Opens a student's problem list when a detail row's problem-count cell is tapped, by calling
 * loadStudentProblems on the hosting activity with the row's studentId and studentName.
 */
package com.orange.note.home.ui.fragment;

import android.view.View;

import com.orange.note.home.http.model.TotalClassStatisticsModel;
import com.orange.note.home.ui.activity.ClassStatisticsActivity;

class StudentClickListener implements View.OnClickListener {

    final TotalClassStatisticsModel.DetailStatisticsBean.ScoreRankVOListBean item;
    final ScoreRankAdapter adapter;

    StudentClickListener(final ScoreRankAdapter adapter, final TotalClassStatisticsModel.DetailStatisticsBean.ScoreRankVOListBean item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The cast requires the fragment to be hosted by ClassStatisticsActivity, and
        // requireActivity throws if the fragment is detached.
        ClassStatisticsActivity activity = (ClassStatisticsActivity) adapter.fragment.requireActivity();
        activity.loadStudentProblems(item.studentId, item.studentName);
    }

}
