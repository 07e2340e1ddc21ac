/*
 * Draws a band distribution. show styles a PieChart with a centre label and adds one slice per
 * band that has students. It then fills the list beside the chart with every band. show calls
 * empty first, so a chart left without slices shows the no-data text. Level is the value type the
 * analysis fragments pass in, and its colour is a string parsed with Color.parseColor.
 */
package com.orange.note.home.ui.fragment;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.orange.note.home.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The band pie of the score, time-cost and revise analysis tabs, drawn as the grade-rank pie of
 * RankAnalysisFragment: one slice per band with students, the band list beside it.
 */
final class LevelPies {

    /**
     * One band. students is both the slice size and the 人 count in the list, and color must be a
     * string that Color.parseColor accepts.
     */
    static final class Level {
        final String title;
        final int students;
        final String color;

        Level(String title, int students, String color) {
            this.title = title;
            this.students = students;
            this.color = color;
        }
    }

    /**
     * Holds static helpers only and is never instantiated.
     */
    private LevelPies() {
    }

    static void empty(PieChart pieChart) {
        pieChart.setNoDataText("暂无数据");
        // show calls this too, so touch stays off on charts that have data.
        pieChart.setTouchEnabled(false);
    }

    static void show(View root, String centerText, List<Level> levels) {
        PieChart pieChart = root.findViewById(R.id.pieChart);
        empty(pieChart);
        SpannableString center = new SpannableString(centerText);
        // The span covers the whole text, so both lines of, for example, "分数\n分布" take the
        // style_999_12 appearance.
        center.setSpan(new TextAppearanceSpan(root.getContext(), R.style.style_999_12), 0, center.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pieChart.setCenterText(center);
        pieChart.setTransparentCircleRadius(0f);
        pieChart.setDrawCenterText(true);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setRotationEnabled(false);
        pieChart.getDescription().setEnabled(false);
        pieChart.getLegend().setEnabled(false);

        List<PieEntry> entries = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        // Example: bands with 12, 0 and 5 students give two slices, 12 and 5, in the first and
        // third colours. The list still shows all three rows, the middle one as 0人.
        for (Level level : levels) {
            // a band without students gets no slice (and its colour is skipped with it)
            if (level.students > 0) {
                entries.add(new PieEntry(level.students));
                // parseColor throws IllegalArgumentException on a string it cannot parse, so one
                // bad band colour stops the whole chart.
                colors.add(Color.parseColor(level.color));
            }
        }
        // With no slice, no data is set and the chart keeps its no-data text. entries and colors
        // stay index-aligned because they are added together.
        if (!entries.isEmpty()) {
            PieDataSet set = new PieDataSet(entries, null);
            set.setSliceSpace(2f);
            set.setColors(colors);
            set.setDrawValues(false);
            pieChart.setData(new PieData(set));
            // Slices animate in over 1000 ms.
            pieChart.animateY(1000, Easing.EaseInOutQuad);
        }

        RecyclerView list = root.findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(root.getContext()));
        list.setAdapter(new BaseQuickAdapter<Level, BaseViewHolder>(R.layout.home_view_rank_item, levels) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, Level item) {
                ((TextView) helper.getView(R.id.tv_title)).setText(item.title);
                ((TextView) helper.getView(R.id.tv_value)).setText(item.students + "人");
                // Parsed the same way as the slice colours, so each list swatch matches its slice.
                helper.getView(R.id.color_view).setBackgroundColor(Color.parseColor(item.color));
            }
        });
    }
}
