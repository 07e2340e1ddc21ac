/*
 * Shows one student's exam report: four summary figures and a line chart of the scores across
 * exams. The exam model reaches the fragment as a Parcelable argument, which the ARouter syringe
 * copies into the autowired fields. initView first sets up the chart's look: a score-labelled left
 * axis, a blank right axis, multiline rotated x labels, and no user zoom. It then fills the
 * summary views and the chart from the exam model. When there are more than six points it zooms
 * the chart, and after a short delay it highlights the last point. The first selection attaches
 * the marker views, so they appear only once a point has been chosen.
 */
package com.orange.note.home.ui.fragment

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.orange.note.common.base.BaseFragment
import com.orange.note.home.R
import com.orange.note.home.http.model.ExamStatisticQueryModel
import com.orange.note.home.widget.RoundMarkerView
import com.orange.note.home.widget.StudyReportLineChart
import com.orange.note.home.widget.chart.MultilineXAxisRenderer
import com.orange.note.home.widget.marker.StudentScoreMarkerView

/**
 * <pre>
 *     desc   : 学生考试学习分析
 * </pre>
 */
@Route(path = "/home/student_sexam_study_report_fragment")
class StudentExamStudyReportFragment : BaseFragment() {

    /**
     * Layout that holds the line chart, the empty-state view and the four value, unit and label
     * text views that initView looks up.
     */
    override fun getLayoutId(): Int {
        return R.layout.home_fragment_student_study_analysis
    }

    /**
     * Set from the argument key "classId" by the generated syringe; it is null when that key is
     * missing.
     */
    @Autowired(name = "classId")
    @JvmField
    var classId: String? = null

    @Autowired(name = "subjectId")
    @JvmField
    var subjectId: String? = null

    @Autowired(name = "studentId")
    @JvmField
    var studentId: String? = null

    /**
     * Source of every figure and chart point. When it is null, initView sets up the empty chart
     * but fills nothing and never shows the empty view.
     */
    @Autowired(name = "exam")
    @JvmField
    var exam: ExamStatisticQueryModel? = null

    override fun initView(view: View) {
        // An empty no-data text keeps the chart from drawing a placeholder message before data is
        // set or while it is hidden.
        view.findViewById<StudyReportLineChart>(R.id.line_chart).setNoDataText("")
        view.findViewById<StudyReportLineChart>(R.id.line_chart).axisLeft.axisMinimum = 0f
        view.findViewById<StudyReportLineChart>(R.id.line_chart).axisLeft.isEnabled = true
        view.findViewById<StudyReportLineChart>(R.id.line_chart).axisLeft.setDrawGridLines(true)
        // The grid lines are dashed: 15 px of line, 5 px of gap, with a phase of 1.
        view.findViewById<StudyReportLineChart>(R.id.line_chart).axisLeft.enableGridDashedLine(15f, 5f, 1f)
        view.findViewById<StudyReportLineChart>(R.id.line_chart).axisLeft.xOffset = 10f
        view.findViewById<StudyReportLineChart>(R.id.line_chart).axisLeft.setDrawAxisLine(false)
        view.findViewById<StudyReportLineChart>(R.id.line_chart).axisLeft.textColor = Color.parseColor("#999999")
        // The right axis is on only to take up space. It has no line or grid, its text is
        // transparent and every label is blank.
        view.findViewById<StudyReportLineChart>(R.id.line_chart).axisRight.isEnabled = true
        view.findViewById<StudyReportLineChart>(R.id.line_chart).axisRight.setDrawAxisLine(false)
        view.findViewById<StudyReportLineChart>(R.id.line_chart).axisRight.setDrawGridLines(false)
        view.findViewById<StudyReportLineChart>(R.id.line_chart).axisRight.textColor = ContextCompat.getColor(requireContext(), android.R.color.transparent)
        view.findViewById<StudyReportLineChart>(R.id.line_chart).axisRight.xOffset = 10f
        view.findViewById<StudyReportLineChart>(R.id.line_chart).axisLeft.valueFormatter = ScoreAxisFormatter()
        view.findViewById<StudyReportLineChart>(R.id.line_chart).axisRight.valueFormatter = BlankAxisFormatter()
        // Asks for about five left-axis labels without forcing exactly five.
        view.findViewById<StudyReportLineChart>(R.id.line_chart).axisLeft.setLabelCount(5, false)
        view.findViewById<StudyReportLineChart>(R.id.line_chart).description.isEnabled = false
        view.findViewById<StudyReportLineChart>(R.id.line_chart).isDoubleTapToZoomEnabled = false
        view.findViewById<StudyReportLineChart>(R.id.line_chart).setPinchZoom(false)
        // User scaling is off, so the only zoom is the one applied in code once data is set.
        view.findViewById<StudyReportLineChart>(R.id.line_chart).setScaleEnabled(false)
        view.findViewById<StudyReportLineChart>(R.id.line_chart).legend.isEnabled = false
        view.findViewById<StudyReportLineChart>(R.id.line_chart).xAxis.setDrawLabels(true)
        view.findViewById<StudyReportLineChart>(R.id.line_chart).xAxis.setDrawGridLines(false)
        // Long exam names below are split with line breaks, so the x axis uses the multiline
        // renderer and a 60° rotation.
        view.findViewById<StudyReportLineChart>(R.id.line_chart).xAxis.labelRotationAngle = 60f
        view.findViewById<StudyReportLineChart>(R.id.line_chart).setXAxisRenderer(MultilineXAxisRenderer(
            view.findViewById<StudyReportLineChart>(R.id.line_chart).viewPortHandler,
            view.findViewById<StudyReportLineChart>(R.id.line_chart).xAxis,
            view.findViewById<StudyReportLineChart>(R.id.line_chart).getTransformer(YAxis.AxisDependency.LEFT)
        ))
        view.findViewById<StudyReportLineChart>(R.id.line_chart).xAxis.position = XAxis.XAxisPosition.BOTTOM
        view.findViewById<StudyReportLineChart>(R.id.line_chart).xAxis.textColor = Color.parseColor("#666666")
        view.findViewById<StudyReportLineChart>(R.id.line_chart).xAxis.textSize = 8f
        view.findViewById<StudyReportLineChart>(R.id.line_chart).setExtraBottomOffset(10f)
        // A granularity of 1 yields one label per whole x index, which matches the index-based
        // label formatter set later.
        view.findViewById<StudyReportLineChart>(R.id.line_chart).xAxis.granularity = 1f
        view.findViewById<StudyReportLineChart>(R.id.line_chart).setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                // Markers are attached on the first selection only. The value is then highlighted
                // again so that this selection draws with the new markers.
                if (view.findViewById<StudyReportLineChart>(R.id.line_chart).hasNoMarkers()) {
                    showMarkerViews()
                    view.findViewById<StudyReportLineChart>(R.id.line_chart).highlightValue(h)
                }
            }

            // Deselection is ignored, and the markers stay attached.
            override fun onNothingSelected() {
            }

            // Builds the score marker and the round marker and hands both to the chart, which
            // decides how to draw them.
            private fun showMarkerViews() {
                val markerView = StudentScoreMarkerView(requireContext())
                markerView.setChartView(view.findViewById<StudyReportLineChart>(R.id.line_chart))
                view.findViewById<StudyReportLineChart>(R.id.line_chart).setLineChartMarkerView(markerView)
                val roundMarkerView = RoundMarkerView(requireContext(), R.layout.home_view_round_marker_view)
                view.findViewById<StudyReportLineChart>(R.id.line_chart).setRoundMarkerView(roundMarkerView)
            }
        })

        exam?.let {
            val data = it.categoryStatisticsList
            // At least four categories are needed to fill the four fixed slots, taken in order
            // from indexes 0 to 3. With fewer, the views keep their layout text, and a null entry
            // sets empty text.
            if (data != null && data.size >= 4) {
                var top = data[0]
                view.findViewById<TextView>(R.id.problem_add_count).text = top?.value
                view.findViewById<TextView>(R.id.problem_add_count_unit).text = top?.unit
                view.findViewById<TextView>(R.id.problem_add).text = top?.label
                top = data[1]
                view.findViewById<TextView>(R.id.tv_avg).text = top?.value
                view.findViewById<TextView>(R.id.tv_avg_unit).text = top?.unit
                view.findViewById<TextView>(R.id.label_avg).text = top?.label
                top = data[2]
                view.findViewById<TextView>(R.id.tv_outstanding).text = top?.value
                view.findViewById<TextView>(R.id.tv_outstanding_unit).text = top?.unit
                view.findViewById<TextView>(R.id.label_outstanding).text = top?.label
                top = data[3]
                view.findViewById<TextView>(R.id.tv_jiGe).text = top?.value
                view.findViewById<TextView>(R.id.tv_jiGe_unit).text = top?.unit
                view.findViewById<TextView>(R.id.label_jiGe).text = top?.label
            }


            val list: List<ExamStatisticQueryModel.ScoreStatisticsListBean?>? = it.scoreStatisticsList
            // A null or empty score list shows the empty view in place of the chart.
            if (list?.isNotEmpty() == true) {
                view.findViewById<TextView>(R.id.tv_empty_view).visibility = View.GONE
                view.findViewById<StudyReportLineChart>(R.id.line_chart).visibility = View.VISIBLE
                val entries = ArrayList<Entry>()
                val xLabels = ArrayList<String?>()
                list.forEachIndexed { index, item ->
                    item?.let { _ ->
                        var name = StringBuilder(item.name)
                        // A name over 24 chars is cut to 24 plus "...". For a 30-char name, a
                        // break goes after char 16 and then after char 8, giving lines of 8, 8 and
                        // 8+"...".
                        if ((item.name?.length ?: 0) > 24) {
                            name.clear()
                            name.append(item.name.substring(0, 24))
                            name.append("...")
                        }
                        if ((item.name?.length ?: 0) > 16) {
                            // The break at 16 is inserted before the break at 8, so the first
                            // insert does not shift the second index.
                            name.insert(16, "\n")
                        }
                        if ((item.name?.length ?: 0) > 8) {
                            name.insert(8, "\n")
                        }
                        xLabels.add(name.toString())
                        // The x value is the list index and the y value is the score; the item
                        // itself is kept as the entry's data.
                        entries.add(Entry(index.toFloat(), item.gotScore.toFloat(), item))
                    }
                }
                // The label is null because the legend is disabled.
                val dataSet = LineDataSet(entries, null)
                dataSet.setDrawHorizontalHighlightIndicator(false)
                dataSet.highlightLineWidth = 1.5f
                dataSet.circleRadius = 4f
                dataSet.circleHoleRadius = 2f
                dataSet.lineWidth = 2f
                // Horizontal bezier draws a smooth curve through each point.
                dataSet.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
                dataSet.color = ContextCompat.getColor(requireContext(), R.color.theme_color)
                dataSet.setDrawFilled(true)
                dataSet.setCircleColor(ContextCompat.getColor(requireContext(), R.color.theme_color))
                dataSet.fillDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.home_cg_bg_color_chart)
                // Label i of xLabels is shown at x = i.
                view.findViewById<StudyReportLineChart>(R.id.line_chart).xAxis.valueFormatter = IndexAxisValueFormatter(xLabels)
                view.findViewById<StudyReportLineChart>(R.id.line_chart).apply {
                    this.data = LineData(dataSet).apply {
                        setDrawValues(false)
                    }
                }

                // A known full score caps the left axis; otherwise the chart picks the maximum
                // from the data.
                if (it.maxScore != null) {
                    view.findViewById<StudyReportLineChart>(R.id.line_chart).axisLeft.axisMaximum = it.maxScore!!.toFloat()
                }
                // The view is zoomed so about six points fit. For 12 entries the scale is 2,
                // centred at the right edge, so the latest exams show first; it is posted because
                // the width is 0 before layout.
                if (entries.size > 6) {
                    val scale = entries.size * 1f / 6
                    view.findViewById<StudyReportLineChart>(R.id.line_chart).post {
                        view.findViewById<StudyReportLineChart>(R.id.line_chart).zoom(scale, 1f, view.findViewById<StudyReportLineChart>(R.id.line_chart).width.toFloat(), 0f)
                    }
                }
                // Redraws with the new data and axis limits.
                view.findViewById<StudyReportLineChart>(R.id.line_chart).invalidate()
                // After 100 ms, selects the last point with the listener called. That fires
                // onValueSelected, which attaches the markers; exceptions from this call are
                // ignored.
                view.findViewById<StudyReportLineChart>(R.id.line_chart).postDelayed({
                    try {
                        view.findViewById<StudyReportLineChart>(R.id.line_chart).highlightValue((entries.size - 1).toFloat(), 0, true)
                    } catch (e: Exception) {
                    }
                }, 100)

            } else {
                // The empty view shows while the chart is hidden.
                view.findViewById<TextView>(R.id.tv_empty_view).visibility = View.VISIBLE
                view.findViewById<StudyReportLineChart>(R.id.line_chart).visibility = View.GONE
            }
        }
    }
}
