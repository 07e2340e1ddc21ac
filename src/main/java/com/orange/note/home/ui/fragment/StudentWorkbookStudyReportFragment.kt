/*
 * This fragment is reached by route path and draws one student's workbook results as a line chart.
 * Each score entry's list index gives its x position, and the y position of its level is taken
 * from the category labels. The injector fills the autowired fields before initView runs. initView
 * configures the chart, writes a title that sums up the category counts, and then either plots the
 * scores or shows the empty view. Marker views are only created on the first value selection.
 */
package com.orange.note.home.ui.fragment

import android.graphics.Color
import android.view.View
import android.widget.TextView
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
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.orange.note.common.base.BaseFragment
import com.orange.note.home.R
import com.orange.note.home.http.model.WorkBookStatisticQueryModel
import com.orange.note.home.widget.RoundMarkerView
import com.orange.note.home.widget.StudyReportLineChart
import com.orange.note.home.widget.chart.MultilineXAxisRenderer
import com.orange.note.home.widget.marker.StudentWorkbookMarkerView

/**
 * ARouter finds this fragment under this path and runs the generated injector to fill the fields
 * below.
 */
@Route(path = "/home/student_workbook_study_report_fragment")
class StudentWorkbookStudyReportFragment : BaseFragment() {
    override fun getLayoutId() = R.layout.home_fragment_student_workbook_study_analysis

    @JvmField
    @Autowired(name = "classId")
    var classId: String?=null

    @JvmField
    @Autowired(name = "subjectId")
    var subjectId: String?=null;

    @JvmField
    @Autowired(name = "studentId")
    var studentId: String?=null;

    /**
     * If workbook is null, initView only configures the chart and shows no title, data or empty
     * view.
     */
    @JvmField
    @Autowired(name = "workbook")
    var workbook: WorkBookStatisticQueryModel?=null;

    override fun initView(view: View) {
        // An empty no-data text keeps the chart blank until data is set, rather than showing the
        // library's default message.
        requireView().findViewById<StudyReportLineChart>(R.id.line_chart).setNoDataText("");
        requireView().findViewById<StudyReportLineChart>(R.id.line_chart).axisLeft.axisMinimum = 0f
        requireView().findViewById<StudyReportLineChart>(R.id.line_chart).axisLeft.isEnabled = true
        requireView().findViewById<StudyReportLineChart>(R.id.line_chart).axisLeft.setDrawGridLines(true) //设置y轴网格线

        // The grid is dashed with 15-pixel dashes, 5-pixel gaps and a phase of 1.
        requireView().findViewById<StudyReportLineChart>(R.id.line_chart).axisLeft.enableGridDashedLine(15f, 5f, 1f);
        requireView().findViewById<StudyReportLineChart>(R.id.line_chart).axisLeft.xOffset = 15f
        requireView().findViewById<StudyReportLineChart>(R.id.line_chart).axisLeft.setDrawAxisLine(false)
        requireView().findViewById<StudyReportLineChart>(R.id.line_chart).axisLeft.textColor = Color.parseColor("#999999");

        // The right axis stays enabled but its text is transparent, so it takes up room beside the
        // plot without showing values.
        requireView().findViewById<StudyReportLineChart>(R.id.line_chart).axisRight.isEnabled = true
        requireView().findViewById<StudyReportLineChart>(R.id.line_chart).axisRight.setDrawAxisLine(false)
        requireView().findViewById<StudyReportLineChart>(R.id.line_chart).axisRight.setDrawGridLines(false)
        requireView().findViewById<StudyReportLineChart>(R.id.line_chart).axisRight.textColor = ContextCompat.getColor(requireContext(), android.R.color.transparent);
        requireView().findViewById<StudyReportLineChart>(R.id.line_chart).axisRight.xOffset = 10f
        requireView().findViewById<StudyReportLineChart>(R.id.line_chart).axisRight.valueFormatter = BlankAxisFormatter()
        
        requireView().findViewById<StudyReportLineChart>(R.id.line_chart).description.isEnabled = false;
        requireView().findViewById<StudyReportLineChart>(R.id.line_chart).setDoubleTapToZoomEnabled(false)
        requireView().findViewById<StudyReportLineChart>(R.id.line_chart).setPinchZoom(false) //可否两根手指缩放（图标可否被缩放，false，X轴和Y轴可单独被缩放，true，原始的Y轴和X轴的比例被缩放）

        // Touch scaling is off; the zoom call further down still works because it is made from
        // code.
        requireView().findViewById<StudyReportLineChart>(R.id.line_chart).setScaleEnabled(false)
        requireView().findViewById<StudyReportLineChart>(R.id.line_chart).legend.isEnabled = false
        requireView().findViewById<StudyReportLineChart>(R.id.line_chart).getXAxis().setDrawLabels(true);
        requireView().findViewById<StudyReportLineChart>(R.id.line_chart).getXAxis().setDrawGridLines(false);
        requireView().findViewById<StudyReportLineChart>(R.id.line_chart).xAxis.labelRotationAngle = 60f

        requireView().findViewById<StudyReportLineChart>(R.id.line_chart).setXAxisRenderer(MultilineXAxisRenderer(requireView().findViewById<StudyReportLineChart>(R.id.line_chart).viewPortHandler, requireView().findViewById<StudyReportLineChart>(R.id.line_chart).xAxis, requireView().findViewById<StudyReportLineChart>(R.id.line_chart).getTransformer(YAxis.AxisDependency.LEFT)))
        requireView().findViewById<StudyReportLineChart>(R.id.line_chart).xAxis.position = XAxis.XAxisPosition.BOTTOM
        requireView().findViewById<StudyReportLineChart>(R.id.line_chart).xAxis.textColor = Color.parseColor("#666666")
        requireView().findViewById<StudyReportLineChart>(R.id.line_chart).xAxis.textSize = 8f;
        // The extra bottom offset leaves room for the rotated x labels, which can wrap onto up to
        // three lines.
        requireView().findViewById<StudyReportLineChart>(R.id.line_chart).extraBottomOffset = 10f

        // Granularity 1 keeps one label per whole index, which matches the list indices
        // IndexAxisValueFormatter looks up.
        requireView().findViewById<StudyReportLineChart>(R.id.line_chart).xAxis.granularity = 1f; // 设置X轴显示间隔 若想显示效果更紧凑则可以设置为1f。

        requireView().findViewById<StudyReportLineChart>(R.id.line_chart).setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                // On the first selection the markers are created and the same highlight is applied
                // again so they draw for the tapped point. Later taps skip this branch while
                // hasNoMarkers reports false.
                if (requireView().findViewById<StudyReportLineChart>(R.id.line_chart).hasNoMarkers()) {
                    setUpMarkers()
                    requireView().findViewById<StudyReportLineChart>(R.id.line_chart).highlightValue(h)
                }
            }

            override fun onNothingSelected() {}

            fun setUpMarkers() {
                val markerView: MarkerView = StudentWorkbookMarkerView(requireContext())
                markerView.setChartView(requireView().findViewById<StudyReportLineChart>(R.id.line_chart)) // For bounds control
                requireView().findViewById<StudyReportLineChart>(R.id.line_chart).lineChartMarkerView = markerView
                val roundMarkerView: RoundMarkerView = RoundMarkerView(requireContext(), R.layout.home_view_round_marker_view)
                requireView().findViewById<StudyReportLineChart>(R.id.line_chart).roundMarkerView = roundMarkerView
            }
        });

        this.workbook?.let { workbook ->
            val strBuilder = StringBuilder()
            // Maps each category label to its y position; the left-axis formatter and the entries
            // below both read it.
            val maps = mutableMapOf<String, Int>()

            //等级标签对应Y轴位置，列表第一项在最上方
            workbook.categoryStatisticsList?.forEachIndexed { index, categoryStatisticsListBean ->
                maps.put(categoryStatisticsListBean.label, workbook.categoryStatisticsList.size - index)
            }
            
            // With A counting 2 and B counting 5, the title reads " A：2份  B：5份 ".
            workbook.categoryStatisticsList?.forEach { categoryStatisticsListBean ->
                strBuilder.append(" ")
                strBuilder.append(categoryStatisticsListBean.label)
                strBuilder.append("：")
                strBuilder.append(categoryStatisticsListBean.count.toString())
                strBuilder.append("份")
                strBuilder.append(" ")
            }
            requireView().findViewById<TextView>(R.id.tv_title).text = strBuilder.toString()

            // A null or empty score list hides the chart and shows the empty view instead.
            if (!workbook.scoreStatisticsList.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_empty_view).visibility = View.GONE
                requireView().findViewById<StudyReportLineChart>(R.id.line_chart).visibility = View.VISIBLE

                val entries = ArrayList<Entry>()
                val labelList = ArrayList<String>()

                // Each entry's x value is its list index, so point i lines up with labelList at
                // index i.
                workbook.scoreStatisticsList?.forEachIndexed { index, categoryStatisticsListBean ->
                    categoryStatisticsListBean?.let { bean ->
                        val stringBuilder = StringBuilder(bean.name);
                        // The length checks read bean.name, not the builder. A 30-character name
                        // is cut to 24 characters plus "...", then broken after characters 16 and
                        // 8. The break at 16 goes in first so that the break at 8 does not shift
                        // it. A 10-character name only gets a break after character 8.
                        bean.name?.let {  name ->
                            if (bean.name.length > 24) {
                                stringBuilder.clear()
                                stringBuilder.append(bean.name.substring(0, 24))
                                stringBuilder.append("...")
                            }
                            if (bean.name.length > 16) {
                                stringBuilder.insert(16, "\n")
                            }

                            if (bean.name.length > 8) {
                                stringBuilder.insert(8, "\n")
                            }
                        }
                        labelList.add(stringBuilder.toString())
                        // Every level must match one of the category labels, or the !! throws. The
                        // bean is kept on the entry as its data object.
                        entries.add(Entry(index.toFloat(), maps[bean.level]!!.toFloat(), bean))
                    }
                }

                //设置左y轴的数据
                requireView().findViewById<StudyReportLineChart>(R.id.line_chart).axisLeft.setLabelCount((workbook.categoryStatisticsList?.size?:5) + 1, true)
                requireView().findViewById<StudyReportLineChart>(R.id.line_chart).axisLeft.valueFormatter = LabelAxisFormatter(maps)
                val dataSet =
                    LineDataSet(entries, null)
                dataSet.setDrawHorizontalHighlightIndicator(false) //设置是否绘制Y轴上的高亮线
                dataSet.highlightLineWidth = 1.5f //设置点击交点后显示交高亮线宽
                dataSet.circleRadius = 4f
                dataSet.circleHoleRadius = 2f
                dataSet.lineWidth = 2f //设置线宽
                // HORIZONTAL_BEZIER draws smooth curves between points instead of straight
                // segments.
                dataSet.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
                dataSet.color = ContextCompat.getColor(requireContext(), R.color.theme_color) //设置线的颜色

                //开启填充色
                dataSet.setDrawFilled(true);
                dataSet.setCircleColor(ContextCompat.getColor(requireContext(), R.color.theme_color))

                dataSet.setFillDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.home_cg_bg_color_chart))

                //设置x轴图例标题显示格式
                requireView().findViewById<StudyReportLineChart>(R.id.line_chart).xAxis.valueFormatter = IndexAxisValueFormatter(labelList)


                //绑定x,y轴数据
                requireView().findViewById<StudyReportLineChart>(R.id.line_chart).data = LineData(dataSet).apply {
                    // Values are not printed beside the points; the markers show details on
                    // selection.
                    setDrawValues(false)
                }

                if (workbook.maxScore != null) {
                    // The top is 1% above maxScore, for example 3.03 for a maxScore of 3, or 5
                    // when maxScore is absent.
                    requireView().findViewById<StudyReportLineChart>(R.id.line_chart).axisLeft.axisMaximum = workbook.maxScore.toFloat() * 1.01f
                } else {
                    requireView().findViewById<StudyReportLineChart>(R.id.line_chart).axisLeft.axisMaximum = 5.0f
                }

                // With more than 6 points, x is scaled by size/6 so that about six points fit in
                // the view; for example, 12 entries give a scale of 2. The call is posted so that
                // it runs after layout, when width is known, and it pivots on the right edge.
                if (entries.size > 6) {
                    requireView().findViewById<StudyReportLineChart>(R.id.line_chart).post {
                        view.findViewById<StudyReportLineChart>(R.id.line_chart).zoom(entries.size * 1.0f / 6, 1.0f, view.findViewById<StudyReportLineChart>(R.id.line_chart).width.toFloat(), 0.0f)
                    }
                }

                // invalidate redraws the chart with the new data and axis settings.
                requireView().findViewById<StudyReportLineChart>(R.id.line_chart).invalidate()
            }else{
                requireView().findViewById<TextView>(R.id.tv_empty_view).visibility = View.VISIBLE
                requireView().findViewById<StudyReportLineChart>(R.id.line_chart).visibility = View.GONE
            }
        }
    }
}
