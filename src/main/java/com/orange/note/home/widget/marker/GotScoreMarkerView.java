/*
 * Popup marker for knowledge-point chart entries. It shows the score rate and the wrong-question
 * count. refreshContent casts the entry data to a knowledge analysis bean and builds two spannable
 * strings. Each colors the part after its label prefix in a fixed highlight color. The marker is
 * centered horizontally on the point.
 */
package com.orange.note.home.widget.marker;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.orange.note.home.R;
import com.orange.note.home.http.model.KnowledgeQuestionAnalyseModel;

/**
 * 描述:  知识点 <br>
 */
public class GotScoreMarkerView extends MarkerView {

    private final TextView gotScoreView;
    private final TextView problemCountView;

    public GotScoreMarkerView(Context context) {
        super(context, R.layout.home_view_knowledge_marker_view);

        gotScoreView = findViewById(R.id.tv_got_score);
        problemCountView = findViewById(R.id.tv_problem_count);
    }

    @Override
    public MPPointF getOffset() {
        // Negative half width centers the marker over the highlighted x position.
        return new MPPointF(-(this.getWidth() / 2f), 0f);
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight) {
        // Entry data must be this bean type, or the cast throws ClassCastException.
        KnowledgeQuestionAnalyseModel.ScoreStatisticsListBean bean = (KnowledgeQuestionAnalyseModel.ScoreStatisticsListBean) entry.getData();

        String gotScoreRate = "得分率：" + bean.gotScoreRateValue + "%";
        SpannableStringBuilder gotScoreSP = new SpannableStringBuilder(gotScoreRate);
        // The span starts at index 4, the length of the four-character prefix, so only the value
        // and unit are colored. EXCLUSIVE_INCLUSIVE would also color text appended at the end.
        gotScoreSP.setSpan(new ForegroundColorSpan(Color.parseColor("#FF9838")), 4, gotScoreRate.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        gotScoreView.setText(gotScoreSP);

        String wrongCount = "错题数：" + bean.wrongCount + "道";
        SpannableStringBuilder wrongCountSP = new SpannableStringBuilder(wrongCount);
        // Same prefix length of 4 applies here, so changing either prefix means changing this
        // start index.
        wrongCountSP.setSpan(new ForegroundColorSpan(Color.parseColor("#FF9838")), 4, wrongCount.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        problemCountView.setText(wrongCountSP);

        // The superclass call lays the marker out again with the new text.
        super.refreshContent(entry, highlight);
    }

}
