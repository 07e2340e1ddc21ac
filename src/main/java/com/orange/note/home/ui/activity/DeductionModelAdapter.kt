/*
 * Binds one deduction row of a student's workbook statistics, reading and writing the selection
 * and expansion state kept on the owning activity. A row without sub-deductions shows its own
 * line, with a score or a right/wrong mark and a correction button. A row with sub-deductions
 * shows a header and binds its children one level deeper through the activity. Tapping a row
 * changes the expanded key and rebinds every row. Tapping the correction button either opens a
 * score dialog or submits a new state through the activity's view models.
 */
package com.orange.note.home.ui.activity

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.home.R
import com.orange.note.home.http.model.PublicWorkBookStudentStatisticsModel
import com.orange.note.home.widget.ScoreInputDialog
import kotlin.jvm.internal.Ref

/**
 * level is the nesting depth, starting at 1, and drives the indentation; selectedFlag is shared
 * with the caller and set to true once the preselected row is bound.
 */
class DeductionModelAdapter(
    val list: ArrayList<PublicWorkBookStudentStatisticsModel.DeductionModel>,
    private val activity: PublicWorkBookStudentStatisticsActivity,
    private val level: Int,
    private val selectedFlag: Ref.BooleanRef,
    layoutResId: Int
) :
    BaseQuickAdapter<PublicWorkBookStudentStatisticsModel.DeductionModel, BaseViewHolder>(
        layoutResId, list
    ) {
  override fun convert(helper: BaseViewHolder, item: PublicWorkBookStudentStatisticsModel.DeductionModel) {
    var rl_view_1 = helper.getView<RelativeLayout>(R.id.rl_view_1)
    var rootView = helper.getView<ViewGroup>(R.id.view_item_sub)
    var imageView = helper.getView<ImageView>(R.id.iv_sub_switch)
    // Reset to white on every bind because a recycled view may still carry another row's
    // highlight.
    rootView.setBackgroundColor(Color.parseColor("#FFFFFF"))
    // 如果是选中的
    if (activity.selectedId != null) {
      if (activity.selectedId == item.mId) {
        // Tells whoever holds selectedFlag that the preselected row has been bound.
        selectedFlag.element = true
        rootView.setBackgroundColor(Color.parseColor("#FCEFEE"))
        // 跳到该条item
        val location = IntArray(2)
        // Posted so the location is measured after this row has been laid out.
        rootView.post {
          rootView.getLocationInWindow(location)
          val height = activity.windowManager.defaultDisplay.height
          // Centres the item. With its top at y=1500, a display height of 2000 and no prior scroll,
          // the target is 1500 - 1000 = 500.
          val scrollView = activity.findViewById<NestedScrollView>(R.id.nestedScrollView)
          val target = scrollView.scrollY + location[1] - height / 2
          // For these activity types the screen jumps back to the top instead of scrolling to the
          // row.
          if (activity.type == 10 || activity.type == 40 || activity.type == 50 || activity.type == 60) {
            scrollView.scrollTo(0, 0)
          } else {
            scrollView.smoothScrollTo(0, target)
          }
        }
      }
      // An id remembered as expanded reopens this row, but only while a preselected id is set and
      // until the first tap clears the set.
      if (activity.expandedIds.contains(item.mId)) {
        activity.selectedDeductionKey = item.mId
      }
    }

    // 点击条目，展开或收起
    helper.itemView.setOnClickListener {
      // 清空所有id
      activity.expandedIds.clear()
      // Tapping the open row collapses it by blanking the key; tapping any other row makes it the
      // single open one.
      if (activity.selectedDeductionKey == item.mId) {
        activity.selectedDeductionKey = ""
      } else {
        activity.selectedDeductionKey = item.mId
      }
      // Rebinds every row of this adapter so the icons and child lists follow the new key.
      notifyDataSetChanged()
    }
    var recyclerView = helper.getView<RecyclerView>(R.id.recyclerView)
    if (activity.selectedDeductionKey == item.mId) {
      imageView.setImageResource(R.drawable.home_icon_sub_hide)
      recyclerView.visibility = View.VISIBLE
    } else {
      imageView.setImageResource(R.drawable.home_icon_sub_show)
      recyclerView.visibility = View.GONE
    }

    var dp16 = activity.resources.getDimensionPixelSize(R.dimen.dp_16)
    var dp30 = activity.resources.getDimensionPixelSize(R.dimen.dp_30)

    helper.getView<TextView>(R.id.tv_name).apply {
      text = item.title
      // Indents by depth: level 1 gets dp30, and level 3 gets dp30 + 2 × dp16.
      setPadding(if (level == 1) dp30 else dp30 + dp16 * (level - 1), 0, 0, 0)
    }

    val tvLabel = helper.getView<TextView>(R.id.tv_lable)
    if (TextUtils.isEmpty(item.scoreLabel)) {
      tvLabel.text = ""
    } else {
      tvLabel.text = item.scoreLabel
    }
    helper.getView<TextView>(R.id.tv_title).apply {
      text = item.title
      setPadding(if (level == 1) dp30 else dp30 + dp16 * (level - 1), 0, 0, 0)
    }

    // 问题状态
    var ivState = helper.getView<ImageView>(R.id.iv_state)
    // 分数
    var tvScore = helper.getView<TextView>(R.id.tv_score)
    // 纠正
    var tvCorrect = helper.getView<TextView>(R.id.tv_to_correct)
    // 按得分模式显示
    val correctResultMode = activity.statisticsModel?.correctResultMode
    // correctResultMode 1 shows a coloured score and a state-dependent button; any other value,
    // including a missing statisticsModel, shows a right/wrong icon.
    if (correctResultMode == 1) {
      // 显示分数
      tvScore.visibility = View.VISIBLE
      ivState.visibility = View.GONE
      // colorType values other than 10, 20 or 30 leave the text colour as it was.
      when (item.colorType) {
        10 -> tvScore.setTextColor(Color.parseColor("#FF7B75"))
        20 -> tvScore.setTextColor(Color.parseColor("#44D499"))
        30 -> tvScore.setTextColor(Color.parseColor("#999999"))
      }
      tvScore.text = item.getScore.toString()

      // States 1 to 5 pick the button; any other state leaves its look unchanged.
      when (item.state) {
        1 -> {
          tvCorrect.setBackgroundResource(R.drawable.home_error_button)
          tvCorrect.apply {
            text = "错误"
            setTextColor(Color.parseColor("#FF7B75"))
          }
        }
        2 -> {
          tvCorrect.setBackgroundResource(R.drawable.home_right_button)
          tvCorrect.apply {
            text = "改为正确"
            setTextColor(Color.parseColor("#44D499"))
          }
        }
        3 -> {
          tvCorrect.setBackgroundResource(R.drawable.home_error_button)
          tvCorrect.apply {
            text = "改为错误"
            setTextColor(Color.parseColor("#FF7B75"))
          }
        }
        4 -> {
          tvCorrect.setBackgroundResource(R.drawable.common_dialog_cancel_button)
          tvCorrect.apply {
            text = "得分"
            setTextColor(Color.parseColor("#FF9838"))
          }
        }
        5 -> {
          tvCorrect.setBackgroundResource(R.drawable.common_dialog_cancel_button)
          tvCorrect.apply {
            text = "修改得分"
            setTextColor(Color.parseColor("#FF9838"))
          }
        }
      }
    } else {
      tvScore.visibility = View.GONE
      ivState.visibility = View.VISIBLE
      // State 1 means right and 0 means wrong; any other state hides the icon and shows a grey
      // dash instead.
      when (item.state) {
        1 -> {
          ivState.setImageResource(R.drawable.home_icon_correct)
          // 纠错按钮
          tvCorrect.setBackgroundResource(R.drawable.home_error_button)
          tvCorrect.apply {
            text = "改为错误"
            setTextColor(Color.parseColor("#FF7B75"))
          }
        }
        0 -> {
          ivState.setImageResource(R.drawable.home_icon_wrong)
          // 纠错按钮
          tvCorrect.setBackgroundResource(R.drawable.home_right_button)
          tvCorrect.apply {
            text = "改为正确"
            setTextColor(Color.parseColor("#44D499"))
          }
        }
        else -> {
          // 纠错按钮
          tvCorrect.apply {
            setBackgroundResource(R.drawable.home_error_button)
            text = "错误"
            setTextColor(Color.parseColor("#FF7B75"))
          }
          // 分数
          tvScore.apply {
            visibility = View.VISIBLE
            text = "-"
            setTextColor(Color.parseColor("#999999"))
          }
          ivState.visibility = View.GONE
        }
      }
    }

    // 纠错按钮点击
    tvCorrect.setOnClickListener {
      // 未选中子题
      activity.selectedId = null
      // 按得分模式
      val correctResultMode = activity.statisticsModel?.correctResultMode
      // With selectedId cleared, later rebinds no longer highlight or scroll to the preselected
      // row. In score mode, states 4 and 5 ask for a score and states 1 to 3 submit a state.
      // Otherwise state 0 submits 2 and any other state submits 1.
      if (correctResultMode == 1) {
        when (item.state) {
          5, 4 -> {
            // The dialog starts with the item's full score; the entered text is converted to
            // BigDecimal and saved for this question, sub-question and score unit.
            val dialog = ScoreInputDialog(activity, item.fullScore.toString())
            dialog.scoreListener = {
              activity.showLoading()
              activity.statisticsViewModel.saveScore(
                  activity.classId,
                  activity.studentId.toString(),
                  activity.statisticsModel?.coursewareId ?: 0,
                  item.questionNo,
                  item.subNo,
                  it.toBigDecimal(),
                  item.scoreUnitNo
              )

            }
            dialog.show()
          }
          1, 2, 3 -> {
            // Sends 1 for states 1 and 3 and 2 for state 2; chapterId must be a non-null integer
            // string here.
            activity.workBookViewModel.submitProblemState(
                activity.classId,
                activity.studentId,
                activity.chapterId!!.toInt(),
                item.questionNo,
                item.subNo,
                if (item.state == 1 || item.state == 3) 1 else 2,
                item.scoreUnitNo
            )
          }
        }
      } else {
        // 按对错模式
        activity.workBookViewModel.submitProblemState(
            activity.classId,
            activity.studentId,
            activity.chapterId!!.toInt(),
            item.questionNo,
            item.subNo,
            if (item.state == 0) 2 else 1,
            item.scoreUnitNo
        )
      }
    }
    // A leaf shows its own line. A row with children hides that line, shows the header and binds
    // the children through the activity at level + 1, which indents them one step further.
    if (item.subDeductionVO == null) {
      //没有子题就显示本条
      rootView.visibility = View.VISIBLE
      rl_view_1.visibility = View.GONE
    } else {
      //有子题来就自己进行绑定
      rootView.visibility = View.GONE
      rl_view_1.visibility = View.VISIBLE
      activity.bindDeductionList(item.subDeductionVO, recyclerView, level + 1)
    }
  }
}
