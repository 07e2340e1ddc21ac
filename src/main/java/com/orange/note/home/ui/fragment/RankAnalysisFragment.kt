/*
 * Shows a grade-rank breakdown for one class as a pie chart and a matching legend list built from
 * the same rank-detail items, plus a list of progress groups whose students appear as tappable
 * name labels. The fragment is reached by route path, and its argument fields carry a JSON string
 * that initData parses into an ExamClassAcademicModel. initView sets the chart's fixed appearance,
 * while initData passes the parsed lists to initPieChart, initRecyclerView and initRecyclerView2.
 * Tapping a student label opens the student detail route, forwarding this fragment's classId,
 * coursewareId and name along with that student's name and id.
 */
package com.orange.note.home.ui.fragment

import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.TextAppearanceSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.orange.note.common.base.BaseFragment
import com.orange.note.common.util.DensityUtils
import com.orange.note.common.util.JsonUtils
import com.orange.note.home.R
import com.orange.note.home.http.model.ExamClassAcademicModel
import com.orange.note.home.widget.MyLabelsView
import kotlinx.android.synthetic.main.home_fragment_rank_analysis.*
import kotlin.jvm.JvmField

@Route(path = "/home/rank_analysis")
class RankAnalysisFragment : BaseFragment() {

    /**
     * Parsed from classAcademicModelStr in initData; stays null until then.
     */
    var classAcademicModel: ExamClassAcademicModel? = null

    @JvmField
    @Autowired(name = "classAcademicModelStr")
    var classAcademicModelStr: String? = null

    @JvmField
    @Autowired(name = "classId")
    var classId: Int = 0

    @JvmField
    @Autowired(name = "coursewareId")
    var coursewareId: Int = 0

    @JvmField
    @Autowired(name = "name")
    var name: String = ""

    /**
     * Slice colors, appended in the same order as the pie entries so slice i is drawn with
     * colorList[i].
     */
    var colorList: MutableList<Int> = arrayListOf()

    override fun getLayoutId(): Int = R.layout.home_fragment_rank_analysis

    /**
     * Each section is built only when its list is non-null, so absent data leaves that view empty;
     * the rank-detail list feeds both the chart and the legend list.
     */
    override fun initData() {
        classAcademicModel =
            JsonUtils.fromJson(classAcademicModelStr, ExamClassAcademicModel::class.java)
        classAcademicModel?.rankStatisticVO?.progressStatisticVOList?.let {
            initRecyclerView2(it)
        }
        classAcademicModel?.rankStatisticVO?.rankStatisticDetailVOList?.apply {
            initPieChart(this)
            initRecyclerView(this)
        }

    }

    override fun initView(view: View?) {
        val centerText = SpannableString("年级\n排名分布")
        val textAppearanceSpan = TextAppearanceSpan(requireContext(), R.style.style_999_12)
        // The span covers indexes 0 to 7, all seven characters of the two-line text (two, the
        // newline, then four), so the whole center label gets the style.
        centerText.setSpan(textAppearanceSpan, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        pieChart.setNoDataText("暂无数据")
        pieChart.setTouchEnabled(false)
        pieChart.setCenterText(centerText)
        pieChart.setDrawEntryLabels(true)
        pieChart.setTransparentCircleRadius(0f)
        pieChart.setDrawCenterText(true)
        pieChart.setDrawHoleEnabled(true)
        pieChart.setRotationEnabled(false)
        pieChart.getDescription().setEnabled(false)
        pieChart.getLegend().setEnabled(false)
        pieChart.setHighlightPerTapEnabled(true)


    }


    /**
     * The caller passes a non-null list, but the let guard still skips chart setup on null.
     */
    private fun initPieChart(rankStatisticDetailVOListBeans: ArrayList<ExamClassAcademicModel.RankStatisticVOBean.RankStatisticDetailVOListBean>?) {
        rankStatisticDetailVOListBeans?.let {
            var entries: ArrayList<PieEntry> = arrayListOf()
            rankStatisticDetailVOListBeans.forEach {
                // Levels with zero students get neither a slice nor a color, keeping entries and
                // colorList aligned; for counts 3, 0, 5 the chart has two slices colored by the
                // first and third levels, while the legend list still shows all three.
                if (it.studentNumber > 0f) {
                    entries.add(PieEntry(it.studentNumber.toFloat()))
                    colorList.add(
                        Color.parseColor(it.levelColor)
                    )
                }
            }


            // The data set has no label, and the legend and value text are turned off, so only the
            // colored slices with 2f gaps show.
            var dataSet = PieDataSet(entries, null)
            dataSet.setSliceSpace(2f)
            dataSet.setColors(colorList)
            dataSet.setDrawValues(false)
            dataSet.setValueTypeface(Typeface.DEFAULT_BOLD)
            val data = PieData(dataSet)

            pieChart.data = data
            // Slices animate in over 1000 ms with ease-in-out.
            pieChart.animateY(1000, Easing.EaseInOutQuad)


        }

    }

    /**
     * Legend rows for the same items as the pie chart: title, head count and a swatch whose color
     * comes from the same levelColor used for the slices.
     */
    private fun initRecyclerView(rankStatisticDetailVOListBeans: ArrayList<ExamClassAcademicModel.RankStatisticVOBean.RankStatisticDetailVOListBean>) {
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = object : BaseQuickAdapter<ExamClassAcademicModel.RankStatisticVOBean.RankStatisticDetailVOListBean, BaseViewHolder>(
            R.layout.home_view_rank_item,
            rankStatisticDetailVOListBeans
        ) {
            override fun convert(
                helper: BaseViewHolder,
                item: ExamClassAcademicModel.RankStatisticVOBean.RankStatisticDetailVOListBean) {


                helper.getView<TextView>(R.id.tv_title).text = item.title
                // A studentNumber of 12 is shown as "12人".
                helper.getView<TextView>(R.id.tv_value).text = item.studentNumber.toString() + "人"
                helper.getView<View>(R.id.color_view)
                    .setBackgroundColor(Color.parseColor(item.levelColor))

            }
        }
    }

    /**
     * One row per progress group: a colored label, then a wrap of student name labels, each of
     * which opens that student's detail page.
     */
    private fun initRecyclerView2(progressStatisticVOListBeans: ArrayList<ExamClassAcademicModel.RankStatisticVOBean.ProgressStatisticVOListBean>) {
        recyclerView2.layoutManager = LinearLayoutManager(requireContext())
        recyclerView2.adapter =
            object : BaseQuickAdapter<ExamClassAcademicModel.RankStatisticVOBean.ProgressStatisticVOListBean, BaseViewHolder>(
                R.layout.home_view_progress_item,
                progressStatisticVOListBeans
            ) {
                override fun convert(
                    helper: BaseViewHolder,
                    item: ExamClassAcademicModel.RankStatisticVOBean.ProgressStatisticVOListBean
                ) {
                    val studentList = item.getStudentList()
                    val tvValue = helper.getView<TextView>(R.id.tv_value)
                    val tvLabel = helper.getView<TextView>(R.id.tv_label)
                    tvLabel.text = item.getLabel()
                    // Color is chosen by row position, not by item content: row 0 is green, row 1
                    // red, every later row gray.
                    when (helper.layoutPosition) {
                        0 -> {
                            tvLabel.setTextColor(Color.parseColor("#47d738"))
                        }
                        1 -> {
                            tvLabel.setTextColor(Color.parseColor("#ff1f1f"))
                        }

                        else -> {
                            tvLabel.setTextColor(Color.parseColor("#666666"))
                        }
                    }

                    val myLabelsView = helper.getView<MyLabelsView>(R.id.myLabelsView)
                    val tvlist: MutableList<TextView> = ArrayList()
                    // One params object is shared by all labels in this row, giving each a 5dp gap
                    // to its right and below.
                    val params = ViewGroup.MarginLayoutParams(
                        ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                        ViewGroup.MarginLayoutParams.WRAP_CONTENT
                    )
                    params.leftMargin = 0
                    params.rightMargin = DensityUtils.dp2px(requireContext(), 5f)
                    params.topMargin = 0
                    params.bottomMargin = DensityUtils.dp2px(requireContext(), 5f)
                    // Rows are recycled, so labels left from a previously bound item must be
                    // cleared before adding this item's students.
                    myLabelsView.removeAllViews()
                    // A null student list leaves the wrap empty and registers no click handlers.
                    if (studentList != null) {
                        for (studentListBean in studentList) {
                            val tv = TextView(requireContext())
                            tv.setPadding(
                                DensityUtils.dp2px(requireContext(), 2f),
                                DensityUtils.dp2px(requireContext(), 2f),
                                DensityUtils.dp2px(requireContext(), 2f),
                                DensityUtils.dp2px(requireContext(), 2f)
                            )
                            tv.text = studentListBean.studentName
                            tv.setTextColor(Color.parseColor("#252525"))
                            tv.setTextSize(12f)
                            // Each label gets a 2dp padding, dark 12sp text and the shared student
                            // background shape.
                            tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_theme_student_background_shape))
                            myLabelsView.addView(tv, params)
                            tvlist.add(tv)
                        }
                    }

                    // Tapping a student label opens that student's detail page
                    if (tvlist.size > 0) {
                        // Labels were added in studentList order, so the index labelIndex picks the
                        // student whose name the tapped label shows.
                        for ((labelIndex, i) in tvlist.indices.withIndex()) {
                            // The listener captures labelIndex and this bind's studentList, so
                            // each label sends the student it was built from, with the fragment's
                            // own classId, coursewareId and name alongside.
                            tvlist.get(labelIndex).setOnClickListener {
                                ARouter.getInstance()
                                    .build("/home/student_detail")
                                    .withInt("classId",classId)
                                    .withInt("coursewareId",coursewareId)
                                    .withString("name",name)
                                    .withString("studentName",studentList?.get(labelIndex)?.studentName)
                                    .withString("studentId",studentList?.get(labelIndex)?.studentId.toString())
                                    .navigation()


                            }
                        }
                    }
                }
            }
    }


}
