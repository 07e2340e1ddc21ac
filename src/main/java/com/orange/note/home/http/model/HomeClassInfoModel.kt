/*
 * Class report data that feeds charts and an expandable list. ClassScore holds summary rates and
 * scores with their units and color strings. Each AnalyseData section holds a title, a correct
 * rate and Details. A Detail feeds PineChart and BarChart through its rate and color, and is also
 * a level-1 expandable row whose sub-items are Students.
 */
package com.orange.note.home.http.model

import android.graphics.Color
import com.chad.library.adapter.base.entity.IExpandable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.orange.note.common.http.model.ActionEntity
import com.orange.note.home.widget.chart.BarChart
import com.orange.note.home.widget.chart.PineChart

class HomeClassInfoModel {
    val classScore: ClassScore? = null
    val reviseAnalyse: AnalyseData? = null
    val scoreAnalyse: AnalyseData? = null
    val wrongStatistic: AnalyseData? = null
    val examId: Int? = null
    val broadcastType: String? = null
    val lastChapter: Boolean = false
    val type: Int? = null

    class AnalyseData {
        companion object {
            val TYPE_ITEM_EXPANDABLE = 1
            val TYPE_ITEM_STUDENT = 2
        }

        val title: String? = null
        val correctRate: String? = null
        val detailList: List<Detail>? = null

        class Detail : PineChart.PineChartItem, BarChart.BarEntry2, MultiItemEntity, IExpandable<Student> {
            var label: String? = null
            var rate: String? = null
            var rateValue: String? = null
            var color: String? = null
            var count: Int? = null
            var studentList: List<Student>? = null
            override fun getLevel(): Int = 1
            /**
             * Returns the studentList reference itself, so a null list means the row has no
             * sub-items.
             */
            override fun getSubItems(): List<Student>? = this.studentList
            override val barChartRate: Float
                get() = (rateValue ?: "0").toFloat() / 100f
            override val barChartRateValue: String
                get() = rate ?: ""
            override val barChartXValue: String
                get() = label ?: ""
            /**
             * Color.parseColor throws on a malformed color string, so any failure prints the stack
             * trace and falls back to opaque red.
             */
            override fun getPineChartColor(): Int =
                try {
                    Color.parseColor(color)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Color.parseColor("#ff0000")
                }
            /**
             * Uses the same percentage scale as barChartRate, so both charts show the same value
             * for one row.
             */
            override fun getPineChartRate(): Float =
                (rateValue ?: "0").toFloat() / 100f
            override fun getItemType(): Int = TYPE_ITEM_EXPANDABLE

            /**
             * Expansion state lives only in this object, starts collapsed, and changes only
             * through setExpanded.
             */
            private var mExpandable = false
            override fun isExpanded(): Boolean = mExpandable
            override fun setExpanded(expanded: Boolean) {
                mExpandable = expanded
            }
            var reviseStatus: Int? = null
        }

        class Student : MultiItemEntity {
            var studentName: String? = null
            var studentId: Int? = null
            override fun getItemType(): Int = TYPE_ITEM_STUDENT
        }
    }

    class ClassScore {
        val title: String? = null
        /**
         * Unlike most of their siblings, these three rates are vars, so code can overwrite them.
         */
        var correctRate: String? = null
        var reviseRate: String? = null
        var rightRate: String? = null
        val maxScore: String? = null
        val averageScore: String? = null
        val minScore: String? = null
        var reportCheckCount: String? = null
        var reportTotalCount: String? = null
        val reportName: String? = null
        /**
         * The custom setter only stores the value, so it behaves like a default property.
         */
        var reportAction : ActionEntity? = null
            set(value) {
                field = value
            }

        val correctRateUnit: String? = null
        val reviseRateUnit: String? = null
        val rightRateUnit: String? = null
        val maxScoreUnit: String? = null
        val averageScoreUnit: String? = null
        val minScoreUnit: String? = null

        val maxScoreColor: String? = null
        val averageScoreColor: String? = null
        val minScoreColor: String? = null

        val rightScoreColor: String? = null
        val reviseScoreColor: String? = null
        val correctScoreColor: String? = null
    }
}
