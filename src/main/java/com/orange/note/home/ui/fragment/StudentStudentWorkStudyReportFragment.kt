/*
 * Shows one student's work as a line chart, with each work's level on the y axis and its name
 * along the x axis. The routed fields filled in before initView supply the data: the category list
 * sets both the title text and the level behind each y value. The score list becomes the chart
 * entries, and the left-axis formatter turns those levels back into category labels. Marker views
 * are not set up in advance; the selection listener adds them on the first tap and then redraws
 * the highlight.
 */
package com.orange.note.home.ui.fragment

import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.orange.note.common.base.BaseFragment
import com.orange.note.home.R
import com.orange.note.home.http.model.StudentWorkStatisticQueryModel
import com.orange.note.home.widget.RoundMarkerView
import com.orange.note.home.widget.chart.MultilineXAxisRenderer
import com.orange.note.home.widget.marker.StudentLevelMarkerView
import kotlinx.android.synthetic.main.home_fragment_student_student_work_study_report.*

@Route(path = "/home/student_student_work_study_report_fragment")
class StudentStudentWorkStudyReportFragment : BaseFragment() {

    @JvmField
    @Autowired(name = "classId")
    var classId: String? = null

    @JvmField
    @Autowired(name = "subjectId")
    var subjectId: String? = null

    @JvmField
    @Autowired(name = "studentId")
    var studentId: String? = null

    @JvmField
    @Autowired(name = "studentWork")
    var studentWork: StudentWorkStatisticQueryModel? = null

    override fun getLayoutId(): Int {
        return R.layout.home_fragment_student_student_work_study_report
    }

    // The chart is styled first, then filled from studentWork; if studentWork is null, only the
    // styling and listener are applied.
    override fun initView(view: View) {
        line_chart.setNoDataText("")
        line_chart.axisLeft.axisMinimum = 0f
        line_chart.axisLeft.isEnabled = true
        line_chart.axisLeft.setDrawGridLines(true)
        line_chart.axisLeft.enableGridDashedLine(15f, 5f, 1f)
        line_chart.axisLeft.xOffset = 15f
        line_chart.axisLeft.setDrawAxisLine(false)
        line_chart.axisLeft.textColor = Color.parseColor("#999999")
        line_chart.axisRight.isEnabled = true
        line_chart.axisRight.setDrawAxisLine(false)
        line_chart.axisRight.setDrawGridLines(false)
        // The right axis stays enabled but has transparent text and blank labels, so it keeps
        // label space on that side without showing anything.
        line_chart.axisRight.textColor = ContextCompat.getColor(requireContext(), android.R.color.transparent)
        line_chart.axisRight.xOffset = 10f
        line_chart.axisRight.valueFormatter = BlankValueFormatter()
        line_chart.description.isEnabled = false
        line_chart.setDoubleTapToZoomEnabled(false)
        line_chart.setPinchZoom(false)
        line_chart.setScaleEnabled(false)
        line_chart.legend.isEnabled = false
        line_chart.xAxis.setDrawLabels(true)
        line_chart.xAxis.setDrawGridLines(false)
        line_chart.xAxis.labelRotationAngle = 60f
        line_chart.setXAxisRenderer(
            MultilineXAxisRenderer(
                line_chart.viewPortHandler,
                line_chart.xAxis,
                line_chart.getTransformer(YAxis.AxisDependency.LEFT)
            )
        )
        line_chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        line_chart.xAxis.textColor = Color.parseColor("#666666")
        line_chart.xAxis.textSize = 8f
        line_chart.extraBottomOffset = 10f
        // Granularity 1 keeps x labels on whole numbers, which match the entry indices that the
        // IndexAxisValueFormatter looks up.
        line_chart.xAxis.granularity = 1f
        line_chart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener{
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                // Markers are added only while hasNoMarkers reports none, and the highlight is
                // applied again so the new marker is drawn for this first selection.
                if (line_chart.hasNoMarkers()) {
                    this.setupMarkerViews()
                    line_chart.highlightValue(h)
                }
            }

            override fun onNothingSelected() {
            }

            /**
             * 设置marker
             */
            private fun setupMarkerViews() {
                val marker: MarkerView = StudentLevelMarkerView(requireContext())
                marker.chartView = line_chart
                line_chart.lineChartMarkerView = marker
                val markerView = RoundMarkerView(requireContext(), R.layout.home_view_round_marker_view)
                line_chart.setRoundMarkerView(markerView)
            }
        })
        studentWork?.let {
            val titleBuilder = StringBuilder()
            // category label -> level on the y axis (first category is the highest)
            val keyList = mutableMapOf<String, Int>()
            it.categoryStatisticsList?.let {
                if (it.isNotEmpty()) {
                    for ((index, item) in it.withIndex()) {
                        // Levels count down from the list size. For categories A, B, C the levels
                        // are A=3, B=2, C=1, and the title reads " A：n份  B：m份  C：k份 ".
                        keyList[item.label] = it.size - index
                        titleBuilder.append(" ")
                        titleBuilder.append(item.label).append("：").append(item.count.toString()).append("份")
                        titleBuilder.append(" ")
                    }
                }
            }
            tv_title.text = titleBuilder.toString()
            // An empty or null score list shows the empty view instead of the chart.
            if (it.scoreStatisticsList.isNullOrEmpty()) {
                tv_empty_view.visibility = View.VISIBLE
                line_chart.visibility = View.GONE
            } else {
                tv_empty_view.visibility = View.GONE
                line_chart.visibility = View.VISIBLE
                val values = ArrayList<Entry>()
                val xValues = ArrayList<String>()
                for ((index, item) in it.scoreStatisticsList.withIndex()) {
                    item?.let {
                        // cut the label at 24 chars and wrap it every 8 chars
                        var name = it.name
                        val nameBuilder = StringBuilder(name)
                        // Names over 24 characters keep their first 24 followed by "...". For
                        // example, a 30-character name becomes 27 characters before any line
                        // breaks are added.
                        if ((name?.length ?: 0) > 24) {
                            nameBuilder.clear()
                            name = name?.substring(0, 24)
                            nameBuilder.append(name).append("...")
                        }
                        if ((name?.length ?: 0) > 16) {
                            // The break at 16 is inserted before the one at 8, so the first
                            // insertion does not shift the position of the second. The checks use
                            // the length without the "...", so a truncated name ends up on three
                            // lines of 8, 8 and 8 plus "...".
                            nameBuilder.insert(16, "\n")
                        }
                        if ((name?.length ?: 0) > 8) {
                            nameBuilder.insert(8, "\n")
                        }
                        xValues.add(nameBuilder.toString())
                        // The y value is the level of the item's category label; the !! throws if
                        // item.level is not one of the category labels.
                        values.add(Entry(index.toFloat(), keyList[item.level]!!.toFloat(), item))
                    }
                }
                // Forcing categories+1 labels spreads them evenly from 0 to the axis maximum. For
                // 3 categories and a maxScore of 3, the labels fall at 0, 1.01, 2.02 and 3.03,
                // which read "", C, B and A.
                line_chart.axisLeft.setLabelCount((it.categoryStatisticsList?.size ?: 5) + 1, true)
                line_chart.axisLeft.valueFormatter = CategoryLabelFormatter(keyList)
                val dataSet = LineDataSet(values, null)
                dataSet.setDrawHorizontalHighlightIndicator(false)
                dataSet.highlightLineWidth = 1.5f
                dataSet.circleRadius = 4f
                dataSet.circleHoleRadius = 2f
                dataSet.lineWidth = 2f
                dataSet.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
                dataSet.color = ContextCompat.getColor(requireContext(), R.color.theme_color)
                dataSet.setDrawFilled(true)
                dataSet.circleColor = ContextCompat.getColor(requireContext(), R.color.theme_color)
                dataSet.fillDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.home_cg_bg_color_chart)
                // The x value of each entry is used as an index into xValues to get its wrapped
                // name.
                val xAxisValueFormatter = IndexAxisValueFormatter(xValues)
                line_chart.xAxis.valueFormatter = xAxisValueFormatter
                val dataSets = ArrayList<ILineDataSet>()
                dataSets.add(dataSet)
                val data = LineData(*dataSets.toTypedArray())
                data.setDrawValues(false)
                line_chart.data = data
                if (it.maxScore != null) {
                    // The extra 1% keeps the top level just below the axis maximum rather than
                    // exactly on it.
                    line_chart.axisLeft.axisMaximum = it.maxScore.toFloat() * 1.01f
                } else {
                    line_chart.axisLeft.axisMaximum = 5f
                }
                if (values.size > 6) {
                    // The zoom is posted so that it runs once the chart has a measured width. It
                    // scales x by size/6 so that about six points fit on screen; 12 points, for
                    // example, give a 2x zoom.
                    line_chart.post {
                        line_chart.zoom(values.size * 1.0f / 6, 1f, line_chart.width.toFloat(), 0f)
                    }
                }
                // The chart is redrawn with the new data, formatters and axis range.
                line_chart.invalidate()
            }
        }
    }

}
