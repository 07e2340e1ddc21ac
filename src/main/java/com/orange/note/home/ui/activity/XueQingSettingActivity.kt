/*
 * Lets a user edit two tables of labelled bands, five score bands and four grade-rank bands,
 * loading their current values through XueQingViewModel and saving them back. onCreate registers
 * observers on settingResult and statusResult before calling loadScoreLevel, so loaded data fills
 * the fields and a successful save closes the screen. initViews wires text watchers that rewrite a
 * bound of the adjacent row whenever a row's bound is typed or set. The confirm button runs
 * onClick, which validates every field, builds two JSONArrays and hands them to submitGradeRank. A
 * loading indicator is shown before each ViewModel call and hidden in both observers.
 */
package com.orange.note.home.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.viewmodel.XueQingViewModel
import org.json.JSONArray
import org.json.JSONObject

/**
 * ARouter registers this activity under the path below, so callers navigate to it by that path
 * string instead of by class.
 */
@Route(path = "/home/xueqing_setting")
class XueQingSettingActivity : BaseTitleActivity(), View.OnClickListener {
    /**
     * Activity-scoped ViewModel created lazily on first access; the same instance serves the load
     * in onCreate, the submit in onClick and both LiveData observers.
     */
    private val viewModel by viewModels<XueQingViewModel>()
    override fun getLayoutId2() = R.layout.home_activity_xueqing_setting
    override fun getTitleText() = "学情展示管理"
    override fun initViews(savedInstanceState: Bundle?) {
        // Only tv_confirm is routed to onClick, so the when there handles just that id.
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        // Score rows: keep the next row's upper bound one below this row's lower bound
        findViewById<EditText>(R.id.et_score_3).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Text that is not an integer, including empty text, gives null and changes
                // nothing. Example: 60 sets et_score_6 to 59. A value above 100 is cut by integer
                // division: 855 leaves 85 here and 84 in et_score_6, and the setText on this same
                // field re-enters this watcher with 85, which takes the else branch and writes 84
                // again.
                s.toString().toIntOrNull()?.let {
                    if (it > 100) {
                        findViewById<EditText>(R.id.et_score_6).setText((it / 10 - 1).toString())
                        findViewById<EditText>(R.id.et_score_3).setText((it / 10).toString())
                    } else {
                        findViewById<EditText>(R.id.et_score_6).setText((it - 1).toString())
                    }
                }

            }
        })

        findViewById<EditText>(R.id.et_score_5).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Same rule for the third row: a lower bound of 40 in et_score_5 sets the fourth
                // row's upper bound et_score_8 to 39.
                s.toString().toIntOrNull()?.let {
                    if (it > 100) {
                        findViewById<EditText>(R.id.et_score_8).setText((it / 10 - 1).toString())
                        findViewById<EditText>(R.id.et_score_5).setText((it / 10).toString())
                    } else {
                        findViewById<EditText>(R.id.et_score_8).setText((it - 1).toString())
                    }
                }

            }
        })

        findViewById<EditText>(R.id.et_score_7).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Same rule for the fourth row, whose lower bound et_score_7 drives et_score_21,
                // the upper bound of the fifth row.
                s.toString().toIntOrNull()?.let {
                    if (it > 100) {
                        findViewById<EditText>(R.id.et_score_21).setText((it / 10 - 1).toString())
                        findViewById<EditText>(R.id.et_score_7).setText((it / 10).toString())
                    } else {
                        findViewById<EditText>(R.id.et_score_21).setText((it - 1).toString())
                    }
                }

            }
        })

        // Grade rank rows: keep the next row's lower bound one above this row's upper bound
        findViewById<EditText>(R.id.et_score_10).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Example: 5 sets et_score_11 to 6. Above 100 the value is divided by ten, so 150
                // leaves 15 here and 16 in et_score_11; the rewrite re-enters this watcher, which
                // writes 16 again.
                s.toString().toIntOrNull()?.let {
                    if (it > 100) {
                        findViewById<EditText>(R.id.et_score_11).setText((it / 10 + 1).toString())
                        findViewById<EditText>(R.id.et_score_10).setText((it / 10).toString())
                    } else {
                        findViewById<EditText>(R.id.et_score_11).setText((it + 1).toString())
                    }
                }

            }
        })

        findViewById<EditText>(R.id.et_score_12).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Same rule for the second rank row: its upper bound et_score_12 drives the third
                // row's lower bound et_score_13.
                s.toString().toIntOrNull()?.let {
                    if (it > 100) {
                        findViewById<EditText>(R.id.et_score_13).setText((it / 10 + 1).toString())
                        findViewById<EditText>(R.id.et_score_12).setText((it / 10).toString())
                    } else {
                        findViewById<EditText>(R.id.et_score_13).setText((it + 1).toString())
                    }
                }

            }
        })

        findViewById<EditText>(R.id.et_score_14).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Same rule for the third rank row, driving et_score_15, the lower bound of the
                // last row.
                s.toString().toIntOrNull()?.let {
                    if (it > 100) {
                        findViewById<EditText>(R.id.et_score_15).setText((it / 10 + 1).toString())
                        findViewById<EditText>(R.id.et_score_14).setText((it / 10).toString())
                    } else {
                        findViewById<EditText>(R.id.et_score_15).setText((it + 1).toString())
                    }
                }

            }
        })

    }

    /**
     * Handles only the confirm button; validation runs in three stages that each show a message
     * and return before anything is sent.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_confirm -> {
                // Must run before the range checks below, because toInt throws
                // NumberFormatException on empty text. Every name and score field is tested.
                if (listOf(
                        R.id.et_name_1, R.id.et_name_2, R.id.et_name_3, R.id.et_name_4,
                        R.id.et_score_1, R.id.et_score_2, R.id.et_score_3, R.id.et_score_4,
                        R.id.et_score_5, R.id.et_score_6, R.id.et_score_7, R.id.et_score_8,
                        R.id.et_score_21,
                        R.id.et_name_5, R.id.et_name_6, R.id.et_name_7, R.id.et_name_8,
                        R.id.et_score_9, R.id.et_score_10, R.id.et_score_11, R.id.et_score_12,
                        R.id.et_score_13, R.id.et_score_14, R.id.et_score_15, R.id.et_score_16,
                        R.id.et_score_20
                    ).any { findViewById<EditText>(it).text.isEmpty() }
                ) {
                    ToastUtils.showMessage(this@XueQingSettingActivity, "需全部填写完成才能保存")
                    return
                }
                // Rows are compared left to right as pairs 1-2, 3-4, 5-6, 7-8 and 20-21; only
                // values within a row are checked, not gaps or overlaps between rows. Example: 90
                // and 100 pass, while 95 with 89 fails.
                if (
                    findViewById<EditText>(R.id.et_score_1).text.toString().toInt() > findViewById<EditText>(R.id.et_score_2).text.toString().toInt() ||
                    findViewById<EditText>(R.id.et_score_3).text.toString().toInt() > findViewById<EditText>(R.id.et_score_4).text.toString().toInt() ||
                    findViewById<EditText>(R.id.et_score_5).text.toString().toInt() > findViewById<EditText>(R.id.et_score_6).text.toString().toInt() ||
                    findViewById<EditText>(R.id.et_score_7).text.toString().toInt() > findViewById<EditText>(R.id.et_score_8).text.toString().toInt() ||
                    findViewById<EditText>(R.id.et_score_20).text.toString().toInt() > findViewById<EditText>(R.id.et_score_21).text.toString().toInt()
                ) {
                    ToastUtils.showMessage(this@XueQingSettingActivity, "分数段中每行左边框中填写的数字需小于或等于右边的数字")
                    return
                }
                // Rank rows pair 9-10, 11-12, 13-14 and 15-16, again each row on its own.
                if (
                    findViewById<EditText>(R.id.et_score_9).text.toString().toInt() > findViewById<EditText>(R.id.et_score_10).text.toString().toInt() ||
                    findViewById<EditText>(R.id.et_score_11).text.toString().toInt() > findViewById<EditText>(R.id.et_score_12).text.toString().toInt() ||
                    findViewById<EditText>(R.id.et_score_13).text.toString().toInt() > findViewById<EditText>(R.id.et_score_14).text.toString().toInt() ||
                    findViewById<EditText>(R.id.et_score_15).text.toString().toInt() > findViewById<EditText>(R.id.et_score_16).text.toString().toInt()
                ) {
                    ToastUtils.showMessage(this@XueQingSettingActivity, "班级对比中每行右边框中输入的数字需大于等于左边框中数字")
                    return
                }

                // scoreLevels holds five score levels and rankLevels holds four rank levels, in the same order that
                // score and gradeRank are read back in onCreate. minScore is sent as text, not as
                // a number. For rank rows it comes from the right field of each row, except the
                // last row, which uses et_score_16.
                val scoreLevels = JSONArray()
                val rankLevels = JSONArray()
                // Each put returns the same JSONArray, which lets the five entries be chained; the
                // fifth label comes from et_name_10 and its bound from et_score_20.
                scoreLevels.put(
                    JSONObject().put(
                        "label",
                        findViewById<EditText>(R.id.et_name_1).text.toString()
                    ).put("minScore", findViewById<EditText>(R.id.et_score_1).text.toString())
                ).put(
                    JSONObject().put(
                        "label",
                        findViewById<EditText>(R.id.et_name_2).text.toString()
                    ).put("minScore", findViewById<EditText>(R.id.et_score_3).text.toString())
                ).put(
                    JSONObject().put(
                        "label",
                        findViewById<EditText>(R.id.et_name_3).text.toString()
                    ).put("minScore", findViewById<EditText>(R.id.et_score_5).text.toString())
                ).put(
                    JSONObject().put(
                        "label",
                        findViewById<EditText>(R.id.et_name_4).text.toString()
                    ).put("minScore", findViewById<EditText>(R.id.et_score_7).text.toString())
                ).put(
                    JSONObject().put(
                        "label",
                        findViewById<EditText>(R.id.et_name_10).text.toString()
                    ).put("minScore", findViewById<EditText>(R.id.et_score_20).text.toString())
                )
                // The left fields of rank rows two to four are not sent; on load they are rebuilt
                // as the previous row's stored value plus one.
                rankLevels.put(
                    JSONObject().put("label", findViewById<EditText>(R.id.et_name_5).text.toString())
                        .put("minScore", findViewById<EditText>(R.id.et_score_10).text.toString())
                ).put(
                    JSONObject().put("label", findViewById<EditText>(R.id.et_name_6).text.toString())
                        .put("minScore", findViewById<EditText>(R.id.et_score_12).text.toString())
                ).put(
                    JSONObject().put("label", findViewById<EditText>(R.id.et_name_7).text.toString())
                        .put("minScore", findViewById<EditText>(R.id.et_score_14).text.toString())
                ).put(
                    JSONObject().put("label", findViewById<EditText>(R.id.et_name_8).text.toString())
                        .put("minScore", findViewById<EditText>(R.id.et_score_16).text.toString())
                )
                // The indicator stays up until statusResult emits; its observer in onCreate then
                // hides it and either shows the error message or finishes the activity.
                showLoading()
                viewModel.submitGradeRank(scoreLevels, rankLevels)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers are registered before loadScoreLevel runs below, and with this activity as
        // LifecycleOwner they receive values only while it is started and are removed when it is
        // destroyed.
        viewModel.statusResult.observe(this) {
            hideLoading()
            // error is smart-cast to non-null in this branch, so its message is passed to the
            // toast directly.
            if (it.error != null) {
                ToastUtils.showMessage(this, it.error.message)
            } else {
                ToastUtils.showMessage(this, "保存成功")
                // Closing the screen after a successful save means the edited values are never
                // shown again here; the next visit reloads them.
                finish()
            }
        }

        // Fills every field from the loaded settings, writing each row's lower bound and deriving
        // the upper bound of the row below it.
        viewModel.settingResult.observe(this) {
            hideLoading()
            if (it.error != null) {
                ToastUtils.showMessage(this, it.error.message)
            } else {
                // score and gradeRank are indexed directly, so the loaded data must hold at least
                // five and four entries or the index lookup throws.
                findViewById<EditText>(R.id.et_name_1).setText(it.data.score[0].label)
                findViewById<EditText>(R.id.et_name_2).setText(it.data.score[1].label)
                findViewById<EditText>(R.id.et_name_3).setText(it.data.score[2].label)
                findViewById<EditText>(R.id.et_name_4).setText(it.data.score[3].label)
                findViewById<EditText>(R.id.et_name_10).setText(it.data.score[4].label)
                findViewById<EditText>(R.id.et_score_1).setText(it.data.score[0].minScore.toString())
                // The top score row's upper bound is fixed at 100 rather than loaded.
                findViewById<EditText>(R.id.et_score_2).setText("100")
                // setText fires the watcher on et_score_3, which already writes score[1].minScore
                // - 1 into et_score_6 before the explicit line below writes the same value.
                findViewById<EditText>(R.id.et_score_3).setText(it.data.score[1].minScore.toString())
                // Each upper bound is one below the lower bound of the row above: a first-row
                // minScore of 90 gives 89 here.
                findViewById<EditText>(R.id.et_score_4)
                    .setText((it.data.score[0].minScore - 1).toString())
                findViewById<EditText>(R.id.et_score_5).setText(it.data.score[2].minScore.toString())
                findViewById<EditText>(R.id.et_score_6)
                    .setText((it.data.score[1].minScore - 1).toString())
                findViewById<EditText>(R.id.et_score_7).setText(it.data.score[3].minScore.toString())
                findViewById<EditText>(R.id.et_score_8)
                    .setText((it.data.score[2].minScore - 1).toString())
                findViewById<EditText>(R.id.et_score_20).setText(it.data.score[4].minScore.toString())
                findViewById<EditText>(R.id.et_score_21)
                    .setText((it.data.score[3].minScore - 1).toString())

                findViewById<EditText>(R.id.et_name_5).setText(it.data.gradeRank[0].label)
                findViewById<EditText>(R.id.et_name_6).setText(it.data.gradeRank[1].label)
                findViewById<EditText>(R.id.et_name_7).setText(it.data.gradeRank[2].label)
                findViewById<EditText>(R.id.et_name_8).setText(it.data.gradeRank[3].label)
                // The first rank row always starts at 0; its left field is neither loaded nor
                // sent.
                findViewById<EditText>(R.id.et_score_9).setText("0")
                findViewById<EditText>(R.id.et_score_10).setText(it.data.gradeRank[0].minScore.toString())
                // Example: a stored value of 10 in the first rank row gives 11 here, matching what
                // the watcher on et_score_10 has just written.
                findViewById<EditText>(R.id.et_score_11)
                    .setText((it.data.gradeRank[0].minScore + 1).toString())
                findViewById<EditText>(R.id.et_score_12).setText(it.data.gradeRank[1].minScore.toString())
                findViewById<EditText>(R.id.et_score_13)
                    .setText((it.data.gradeRank[1].minScore + 1).toString())
                findViewById<EditText>(R.id.et_score_14).setText(it.data.gradeRank[2].minScore.toString())
                findViewById<EditText>(R.id.et_score_15)
                    .setText((it.data.gradeRank[2].minScore + 1).toString())
                // No row follows the last one, so its right field takes the stored value directly
                // and nothing is derived from it.
                findViewById<EditText>(R.id.et_score_16)
                    .setText(it.data.gradeRank[3].minScore.toString())
            }
        }
        // The indicator stays up until settingResult emits and its observer hides it.
        showLoading()
        viewModel.loadScoreLevel()
    }
}
