/*
 * Shows a question paper's structure in three sections: a difficulty pie chart, a bar chart of
 * question types and a list of score details. onCreate subscribes to the view model's
 * paperStructureResult, shows a loading state and then requests data for the routed question ids
 * and subject. When a result arrives, onDataLoaded hides the loading state and either shows the
 * error as a toast or passes each part of the model to its own bind method. Each bind method shows
 * its section's EmptyView and stops when there is nothing to draw. The adapter and chart renderers
 * are created once in initViews and reused by the bind methods, so initViews must run before any
 * data is bound.
 */
package com.orange.note.home.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.orange.note.common.arch.Result2
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.util.CollectionUtils
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.EmptyView
import com.orange.note.home.R
import com.orange.note.home.http.model.PaperStructureModel
import com.orange.note.home.viewmodel.QuestionPaperViewModel
import com.orange.note.home.widget.chart.PineChart
import com.orange.note.home.widget.chart.MultilineXAxisRenderer
import com.orange.note.home.widget.roundedbar.RoundedBarChartRenderer
import kotlin.math.min

@Route(path = "/home/paper_structure")
class PaperStructureActivity : BaseTitleActivity() {

    /**
     * Filled in by route injection; subjectId is only passed on to the load request and may stay
     * null.
     */
    @Autowired
    @JvmField
    var subjectId: String? = null

    /**
     * The question ids both drive the request and set the count shown in the title; if none are
     * routed, the list stays empty and the title reads 0 questions.
     */
    @Autowired
    @JvmField
    var questionIdList: ArrayList<Int> = arrayListOf()

    private val viewModel by viewModels<QuestionPaperViewModel>()

    /**
     * Late-initialised in initViews; bindScoreDetailView fails if it runs before the adapter
     * exists.
     */
    private lateinit var scoreAdapter: BaseQuickAdapter<PaperStructureModel.ScoreDetailModel.ScoreDetailListModel, BaseViewHolder>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The observer is registered before the request, so the result reaches onDataLoaded, which
        // also clears the loading state shown next.
        viewModel.paperStructureResult.observe(this) { onDataLoaded(it) }

        showLoading()
        viewModel.loadPaperStructure(questionIdList, subjectId)
    }

    override fun getLayoutId2(): Int {
        return R.layout.home_activity_paper_structure
    }

    override fun getTitleText(): String {
        // The count comes from the routed id list, not from the loaded data, so it is known before
        // loading finishes.
        return "试卷结构（共${questionIdList.size}题）"
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        scoreAdapter = object :
            BaseQuickAdapter<PaperStructureModel.ScoreDetailModel.ScoreDetailListModel, BaseViewHolder>(
                R.layout.home_view_score_detail_item
            ) {
            override fun convert(
                helper: BaseViewHolder,
                model: PaperStructureModel.ScoreDetailModel.ScoreDetailListModel?
            ) {
                // The row model is nullable; a null model leaves the title and percent text empty.
                helper.getView<TextView>(R.id.tv_title).text = model?.label
                helper.setText(R.id.tv_percent, model?.rate)
                val rl = helper.getView<View>(R.id.rl) as RelativeLayout
                val averageView = helper.getView<View>(R.id.averageView)
                // Posted because the row container has no measured width until it is laid out;
                // measuring earlier would give a zero-width bar.
                rl.post {
                    alignProgressWidth(averageView, rl, model)
                }
            }

            private fun alignProgressWidth(
                averageView: View,
                rl: RelativeLayout,
                model: PaperStructureModel.ScoreDetailModel.ScoreDetailListModel?
            ) {
                val layoutParams = averageView.layoutParams
                // rateValue is read as a percentage of the row width, for example 40 on a 300 px
                // row gives 120 px. A null model or rate gives a width of 0.
                layoutParams.width =
                    (rl.measuredWidth * (model?.rateValue ?: 0f) / 100f).toInt()
                averageView.layoutParams = layoutParams
            }

        }
        recyclerView.adapter = scoreAdapter

        val barChart = findViewById<BarChart>(R.id.bar_chart)
        barChart.setNoDataText("")
        // The rounded-bar and multiline x-axis renderers are installed once here; the binding code
        // only configures axes and data. The multiline renderer lets the x labels use the line
        // breaks added when they are built.
        barChart.renderer = RoundedBarChartRenderer(
            barChart,
            barChart.getAnimator(),
            barChart.viewPortHandler
        )
        barChart.setXAxisRenderer(
            MultilineXAxisRenderer(
                barChart.viewPortHandler,
                barChart.xAxis, barChart.getTransformer(YAxis.AxisDependency.LEFT)
            )
        );
    }

    private fun onDataLoaded(result: Result2<PaperStructureModel>) {
        hideLoading()
        // On error the method returns before any section is bound, so all three sections keep
        // whatever they showed before.
        val error = result.getError()
        if (error != null) {
            ToastUtils.showMessage(this, error.message)
            return
        }

        val data = result.getData()
        // The three sections are bound independently; an empty section returns early without
        // affecting the others.
        bindDifficultView(data.difficult)
        bindQuestionTypeView(data.questionType)
        bindScoreDetailView(data.scoreDetail)
    }

    private fun bindQuestionTypeView(model: PaperStructureModel.QuestionTypeModel) {
        findViewById<TextView>(R.id.tv_title2).text = model.title
        if (CollectionUtils.isCollectionEmpty(model.detailList)) {
            findViewById<EmptyView>(R.id.empty_view_2).visibility = View.VISIBLE
            return
        } else {
            findViewById<EmptyView>(R.id.empty_view_2).visibility = View.GONE
        }

        val list = mutableListOf<com.github.mikephil.charting.data.BarEntry>()
        // The leading empty label occupies index 0, because bars are placed at x = index + 1.
        // Label n in this list then lines up with bar n under IndexAxisValueFormatter.
        val xLabels = mutableListOf<String>("")
        // The starting value of 10 keeps the y axis at least 0–10 even when every count is
        // smaller.
        var maxScale = 10
        for ((index, item) in model.detailList.withIndex()) {
            maxScale = maxOf(maxScale, item.count.toInt())
            val barEntry = BarEntry(index + 1.toFloat(), item.count.toInt().toFloat())
            list.add(barEntry)

            // Labels longer than 6 characters keep their first 5 and gain "...". For example, a
            // 7-character label becomes 8 characters: the first 5 plus "...". The split below then
            // breaks it after the third character into two lines.
            val content = if (item.label.length > 6) {
                item.label.substring(0, 5) + "..."
            } else {
                item.label
            }

            // Labels of 4 or more characters are broken after the third character so that each
            // line fits under a narrow bar.
            val label = if (content.length > 3) {
                val line1 = content.substring(0, 3)
                val line2 = content.substring(3, content.length)
                "$line1\n$line2"
            } else {
                content
            }
            xLabels.add(label)
        }

        // Rounds the maximum up to the next multiple of 10, so 23 becomes 30 and 30 stays 30. With
        // 6 forced labels, a maximum of 30 gives gridlines at 0, 6, 12, 18, 24 and 30.
        maxScale = if (maxScale % 10 == 0) {
            maxScale / 10 * 10
        } else {
            (maxScale / 10 + 1) * 10
        }

        val barChart = findViewById<BarChart>(R.id.bar_chart)
        barChart.axisLeft.isEnabled = true
        barChart.axisLeft.axisMaximum = maxScale.toFloat()
        barChart.axisLeft.axisMinimum = 0.0f
        barChart.axisLeft.setLabelCount(6, true)
        barChart.axisLeft.setDrawAxisLine(false)
        barChart.axisLeft.gridColor = Color.parseColor("#F2F2F2")
        barChart.axisLeft.gridLineWidth = 1.2f
        barChart.axisLeft.textColor = Color.parseColor("#999999")
        barChart.axisLeft.textSize = 12.0f
        barChart.axisLeft.valueFormatter = object : ValueFormatter() {
            override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                return "${value.toInt()}题"
            }
        }

        barChart.axisRight.isEnabled = false

        // 设置是否可以双击缩放
        barChart.setDoubleTapToZoomEnabled(false)

        // 缩放
        barChart.setPinchZoom(false)

        // 设置是否可以缩放 x和y轴, 默认是true
        barChart.setScaleEnabled(false)

        barChart.legend.isEnabled = false

        barChart.xAxis.position = XAxis.XAxisPosition.BOTTOM

        // 设置是否绘制X轴的轴线，默认是true
        barChart.xAxis.setDrawAxisLine(true)

        // 设置X轴的刻度数量，第二个参数为true,将会画出明确数量，但是可能值导致不均匀，默认6个
        barChart.xAxis.setLabelCount(6)

        //不绘制网格线
        barChart.xAxis.setDrawGridLines(false)

        // 隐藏描述
        barChart.description.isEnabled = false

        // 设置X轴文本颜色
        barChart.xAxis.textColor = Color.parseColor("#333333")

        barChart.xAxis.textSize = 12.0f

        // Extra bottom space leaves room for the two-line x labels.
        barChart.extraBottomOffset = 24f

        barChart.xAxis.valueFormatter = IndexAxisValueFormatter(xLabels)

        // Zooms horizontally so that about six bars fit in the visible width; 9 bars give a scale
        // of 1.5, and the rest are reached by scrolling.
        if (list.size > 6) {
            val scaleX = 1f * list.size / 6
            barChart.zoom(scaleX, 1f, 0f, 0f)
        }

        // Labels appear only at whole x values, matching the indices in xLabels.
        barChart.xAxis.granularity = 1f

        // The data set has no label, and the legend is disabled above, so nothing names it on
        // screen.
        val set1 = BarDataSet(list, null)
        set1.setColor(Color.parseColor("#FFB664"))
        set1.setDrawValues(true)
        set1.setValueTextColor(Color.parseColor("#666666"))
        set1.setValueTextSize(12f)
        set1.setHighlightEnabled(false)
        set1.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return "${value.toInt()}题"
            }
        })

        val data = BarData(set1)
        // Bar width is measured in x-axis units. It is about 16dp expressed as a share of the
        // chart's pixel width, times the number of visible bars (at most 6). For example, 48 px ×
        // 6 / 1080 px ≈ 0.27.
        // The chart width is 0 until the chart has been laid out, so the data is set in a posted
        // task that runs after layout.
        barChart.post {
            // min(6, list.size) matches the number of bars visible after the zoom above, so fewer
            // bars get proportionally narrower x-unit widths.
            data.barWidth = 1.0f * resources.getDimensionPixelSize(R.dimen.dp_16) * min(6, list.size) / barChart.width
            barChart.data = data
            barChart.invalidate()
        }
    }


    private fun bindDifficultView(model: PaperStructureModel.DifficultModel) {
        findViewById<TextView>(R.id.tv_title).text = model.title
        // The section counts as empty only when all three counts are zero; otherwise each slice's
        // rate is its count divided by totalCount.
        if (model.baseCount == 0 && model.increaseCount == 0 && model.bestCount == 0) {
            findViewById<EmptyView>(R.id.empty_view_1).visibility = View.VISIBLE
            return
        } else {
            findViewById<EmptyView>(R.id.empty_view_1).visibility = View.GONE
        }

        val list: MutableList<PineChart.PineChartItem> = mutableListOf()
        // Rates are computed when PineChart reads them, not when the item is created. For example,
        // a baseCount of 5 and a totalCount of 20 give a slice of 0.25 of the chart.
        list.add(object : PineChart.PineChartItem {
            override fun getPineChartColor(): Int {
                return Color.parseColor("#44D499")
            }

            override fun getPineChartRate(): Float {
                return model.baseCount * 1f / model.totalCount
            }
        })
        list.add(object : PineChart.PineChartItem {
            override fun getPineChartColor(): Int {
                return Color.parseColor("#FFB664")
            }

            override fun getPineChartRate(): Float {
                return model.increaseCount * 1f / model.totalCount
            }
        })
        list.add(object : PineChart.PineChartItem {
            override fun getPineChartColor(): Int {
                return Color.parseColor("#FF7B75")
            }

            override fun getPineChartRate(): Float {
                return model.bestCount * 1f / model.totalCount
            }
        })

        val pineChart = findViewById<PineChart>(R.id.pie_chart)
        pineChart.setPineData(list)
        pineChart.invalidate()

        // The pie chart has no text of its own, so the raw count for each level is written to its
        // matching label.
        findViewById<TextView>(R.id.tv_jichu_num).text = "${model.baseCount}题"
        findViewById<TextView>(R.id.tv_tigao_num).text = "${model.increaseCount}题"
        findViewById<TextView>(R.id.tv_peiyou_num).text = "${model.bestCount}题"
    }

    private fun bindScoreDetailView(scoreDetail: PaperStructureModel.ScoreDetailModel) {
        findViewById<TextView>(R.id.tv_title3).text = scoreDetail.title
        // An empty or missing detail list shows the EmptyView and leaves the adapter's previous
        // rows in place.
        if (CollectionUtils.isCollectionEmpty(scoreDetail.detailList)) {
            findViewById<EmptyView>(R.id.empty_view_3).visibility = View.VISIBLE
            return
        } else {
            findViewById<EmptyView>(R.id.empty_view_3).visibility = View.GONE
        }

        // Replaces all rows; each row's bar width is then set in the adapter's convert after
        // layout.
        scoreAdapter.setNewData(scoreDetail.detailList)
    }
}
