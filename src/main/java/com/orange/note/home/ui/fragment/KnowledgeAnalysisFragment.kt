/*
 * Shows a knowledge-analysis summary made of four statistic cards, a radar chart of score rates
 * per label, and a link to a detail screen. Its inputs come from the @Autowired fields, which
 * initView only reads. It fills the cards from categoryStatisticsList, then either builds the
 * chart from scoreStatisticsList or shows the empty view. A touch listener on the chart stores the
 * touch-down point in x and y, and on release it highlights the entry whose axis label contains
 * that point, which makes the marker appear. Clicking tv_more opens a class-level or a
 * student-level detail route, chosen by studentId.
 */
package com.orange.note.home.ui.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry
import com.orange.note.common.base.BaseFragment
import com.orange.note.home.R
import com.orange.note.home.http.model.ClassModel
import com.orange.note.home.http.model.KnowledgeQuestionAnalyseModel
import com.orange.note.home.http.model.SubjectModel
import com.orange.note.home.widget.marker.GotScoreMarkerView
import com.orange.note.home.widget.radar.MyRadarChart
import com.orange.note.home.widget.radar.RadarLabelBuilder
import kotlin.jvm.JvmField

@Route(path = "/home/knowledge_analysis_fragment")
class KnowledgeAnalysisFragment : BaseFragment() {
    /**
     * 当前学生id
     */
    @Autowired
    @JvmField
    var studentId = 0

    /**
     * Feeds both the statistic cards and the chart. When it is null, the cards keep their layout
     * text and the empty view is shown.
     */
    @Autowired
    @JvmField
    var knowledgeQuestionAnalyseModel: KnowledgeQuestionAnalyseModel? = null

    /**
     * Along with subjectModel and the four courseware lists, this is read here only to be passed
     * on to whichever detail route tv_more opens.
     */
    @Autowired
    @JvmField
    var classModel: ClassModel? = null

    @Autowired
    @JvmField
    var subjectModel: SubjectModel? = null

    @Autowired
    @JvmField
    var coursewareIdList: java.util.ArrayList<String>? = null

    @Autowired
    @JvmField
    var coursewareNameList: java.util.ArrayList<String>? = null
    @Autowired
    @JvmField
    var coursewareHomeworkIdList: java.util.ArrayList<String>? = null

    @Autowired
    @JvmField
    var coursewareHomeworkNameList: java.util.ArrayList<String>? = null

    /**
     * Chooses the chart's fill and dot colours and how tv_more is shown: 0 makes it visible, and
     * any other value makes it INVISIBLE.
     */
    @JvmField
    @Autowired
    var position = 0

    // Last touch-down position on the radar chart
    var x = 0f
    var y = 0f

    override fun getLayoutId(): Int {
        return R.layout.home_fragment_knowledge_analysis
    }

    /**
     * The touch listener below never calls performClick, which is what this lint suppression
     * covers.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun initView(view: View) {
        knowledgeQuestionAnalyseModel?.categoryStatisticsList?.let {
            // The cards are filled only when at least four items exist, and each is read by fixed
            // position. A shorter list leaves all four cards untouched, and items after the fourth
            // are ignored.
            if (it.size >= 4) {
                //习题&错误数
                val questionAndError = it[0]
                requireView().findViewById<TextView>(R.id.problem_add_count).text =
                    questionAndError.value
                requireView().findViewById<TextView>(R.id.problem_add_count_unit).text =
                    questionAndError.unit
                requireView().findViewById<TextView>(R.id.problem_add).text =
                    questionAndError.label
                //平均分
                val averageScore = it[1]
                requireView().findViewById<TextView>(R.id.tv_avg).text = averageScore.value
                requireView().findViewById<TextView>(R.id.tv_avg_unit).text =
                    averageScore.unit
                requireView().findViewById<TextView>(R.id.label_avg).text =
                    averageScore.label
                //优秀率
                val outstandingRate = it[2]
                requireView().findViewById<TextView>(R.id.tv_outstanding).text =
                    outstandingRate.value
                requireView().findViewById<TextView>(R.id.tv_outstanding_unit).text =
                    outstandingRate.unit
                requireView().findViewById<TextView>(R.id.label_outstanding).text =
                    outstandingRate.label
                //及格率
                val jiGeRate = it[3]
                requireView().findViewById<TextView>(R.id.tv_jiGe).text =
                    jiGeRate.value
                requireView().findViewById<TextView>(R.id.tv_jiGe_unit).text =
                    jiGeRate.unit
                requireView().findViewById<TextView>(R.id.label_jiGe).text =
                    jiGeRate.label
            }
        }
        val scoreStatisticsList = knowledgeQuestionAnalyseModel?.scoreStatisticsList
        // A null or empty score list takes the else branch, which shows the empty view and sets
        // both the chart and tv_more to GONE.
        if (scoreStatisticsList != null && scoreStatisticsList.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_empty_view).visibility = View.GONE
            requireView().findViewById<MyRadarChart>(R.id.radar_chart).visibility =
                View.VISIBLE
            // INVISIBLE rather than GONE keeps tv_more's space in the layout when position is not
            // 0.
            requireView().findViewById<TextView>(R.id.tv_more).visibility =
                if (position == 0) View.VISIBLE else View.INVISIBLE
            val radarEntryList: MutableList<RadarEntry> = ArrayList()
            val labels: MutableList<String> = ArrayList()
            // Each bean produces one entry, with its score rate as the value and the bean itself
            // as the entry data, plus one label at the same index. Entry i and labels[i] therefore
            // share axis position i, and both the axis formatter and the tap handler depend on
            // that.
            scoreStatisticsList.forEachIndexed { _, bean ->
                radarEntryList.add(RadarEntry(bean.gotScoreRateValue.toFloat(), bean))
                labels.add(bean.label)
            }
            val radarDataSet = RadarDataSet(radarEntryList, "")
            radarDataSet.setDrawFilled(true)
            // Only the fill is visible: the outline colour is transparent, values are not drawn
            // and highlight lines are off, so a highlighted value shows only through the marker.
            radarDataSet.fillColor = if (position == 0) Color.parseColor("#7AFF9900") else Color.parseColor("#7A279FFE")
            radarDataSet.color = Color.TRANSPARENT
            radarDataSet.setDrawValues(false)
            radarDataSet.setDrawHighlightIndicators(false)
            requireView().findViewById<MyRadarChart>(R.id.radar_chart)
                .setDrawValueCircle(true)
            requireView().findViewById<MyRadarChart>(R.id.radar_chart)
                .setValueCircleRadius(4.0f)
            requireView().findViewById<MyRadarChart>(R.id.radar_chart)
                .setValueCircleColor(if (position == 0) Color.parseColor("#FF9838") else Color.parseColor("#279FFE"))
            requireView().findViewById<MyRadarChart>(R.id.radar_chart)
                .webColor = Color.parseColor("#E8E8E8")
            requireView().findViewById<MyRadarChart>(R.id.radar_chart)
                .webColorInner = Color.parseColor("#E8E8E8")
            requireView().findViewById<MyRadarChart>(R.id.radar_chart).legend.isEnabled = false
            requireView().findViewById<MyRadarChart>(R.id.radar_chart).description.isEnabled =
                false
            requireView().findViewById<MyRadarChart>(R.id.radar_chart)
                .isRotationEnabled =
                false
            // The radial scale is fixed at 0 to 100 whatever the data, and setLabelCount(6, true)
            // forces evenly spaced labels at 0, 20, 40, 60, 80 and 100. PercentValueFormatter then
            // blanks 0 and 100, which leaves 20% through 80%.
            requireView().findViewById<MyRadarChart>(R.id.radar_chart).yAxis.axisMinimum =
                0f
            requireView().findViewById<MyRadarChart>(R.id.radar_chart).yAxis.axisMaximum =
                100f
            requireView().findViewById<MyRadarChart>(R.id.radar_chart)
                .yAxis.setLabelCount(6, true)
            requireView().findViewById<MyRadarChart>(R.id.radar_chart)
                .xAxis.textSize = 8f
            requireView().findViewById<MyRadarChart>(R.id.radar_chart)
                .xAxis.textColor = Color.parseColor("#999999")
            requireView().findViewById<MyRadarChart>(R.id.radar_chart)
                .yAxis.textSize = 6f
            requireView().findViewById<MyRadarChart>(R.id.radar_chart)
                .yAxis.textColor = Color.parseColor("#666666")
            requireView().findViewById<MyRadarChart>(R.id.radar_chart)
                .yAxis.valueFormatter = PercentValueFormatter()
            // The x range runs from 0 to labels.size. AxisLabelFormatter turns each whole index
            // into its label and returns an empty string for any value that has no matching label.
            requireView().findViewById<MyRadarChart>(R.id.radar_chart).xAxis
                .axisMaximum = (labels.size).toFloat()
            requireView().findViewById<MyRadarChart>(R.id.radar_chart).xAxis
                .axisMinimum = 0F
            requireView().findViewById<MyRadarChart>(R.id.radar_chart).xAxis
                .valueFormatter = AxisLabelFormatter(labels)
            val radarData = RadarData(radarDataSet)
            requireView().findViewById<MyRadarChart>(R.id.radar_chart)
                .setData(radarData)

            //添加mark
            val markerView: MarkerView = GotScoreMarkerView(requireContext())
            markerView.chartView = requireView().findViewById(R.id.radar_chart)
            requireView().findViewById<MyRadarChart>(R.id.radar_chart)
                .marker = markerView

            // Tapping an axis label highlights the entry at that index
            requireView().findViewById<MyRadarChart>(R.id.radar_chart)
                .setOnTouchListener { _, event ->
                    val labelList =
                        RadarLabelBuilder.buildLabels(requireView().findViewById(R.id.radar_chart))

                    // Label hit areas are rebuilt from the chart on every event. Returning false
                    // on DOWN leaves the event to the chart's own touch handling. On UP the saved
                    // DOWN point is tested, not the release point, so a press that starts on a
                    // label counts even if the finger moves off it.
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            x = event.x
                            y = event.y
                            return@setOnTouchListener false
                        }
                        MotionEvent.ACTION_UP -> {
                            labelList.forEachIndexed { index, radarLabel ->
                                if (radarLabel.containsPoint(x, y)) {
                                    // Highlighting x = index in data set 0 selects entry index,
                                    // which matches the label index because entries and labels
                                    // were built in the same loop. Returning true consumes this
                                    // UP, so the chart does not also handle it.
                                    requireView().findViewById<MyRadarChart>(R.id.radar_chart)
                                        .highlightValue(index.toFloat(), 0)
                                    return@setOnTouchListener true
                                }
                            }
                        }
                    }

                    // Moves, cancels and any UP that hits no label end up here and are left to the
                    // chart.
                    return@setOnTouchListener false
                }

        } else {
            requireView().findViewById<TextView>(R.id.tv_empty_view).visibility = View.VISIBLE
            requireView().findViewById<MyRadarChart>(R.id.radar_chart).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.tv_more).visibility =
                View.GONE
        }
        // The click listener is attached in both branches, but in the empty case tv_more is GONE
        // and cannot be clicked.
        requireView().findViewById<TextView>(R.id.tv_more)
            .setOnClickListener {
                // A studentId of 0, the field's default, selects the class-level route. Any other
                // value selects the student route and adds studentId, and both routes receive the
                // same six other extras.
                if (studentId == 0) {
                    ARouter.getInstance().build("/home/knowledge_analysis_detail")
                        .withParcelable("classModel", classModel)
                        .withParcelable("subjectModel", subjectModel)
                        .withStringArrayList("coursewareIdList", coursewareIdList)
                        .withStringArrayList(
                            "coursewareNameList",
                            coursewareNameList
                        )

                        .withStringArrayList("coursewareHomeworkIdList", coursewareHomeworkIdList)
                        .withStringArrayList(
                            "coursewareHomeworkNameList",
                            coursewareHomeworkNameList
                        )
                        .navigation()
                } else {
                    ARouter.getInstance().build("/home/student_knowledge_analysis_detail")
                        .withParcelable("classModel", classModel)
                        .withInt("studentId", studentId)
                        .withParcelable("subjectModel", subjectModel)
                        .withStringArrayList("coursewareIdList", coursewareIdList)
                        .withStringArrayList(
                            "coursewareNameList",
                            coursewareNameList
                        )

                        .withStringArrayList("coursewareHomeworkIdList", coursewareHomeworkIdList)
                        .withStringArrayList(
                            "coursewareHomeworkNameList",
                            coursewareHomeworkNameList
                        )
                        .navigation()
                }

            }
    }
}
