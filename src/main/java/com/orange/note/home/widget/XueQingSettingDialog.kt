/*
 * Shows a dialog for editing two four-row tables of score settings, loads their current values
 * through XueQingViewModel and submits the edited values back. onCreate starts the load tagged
 * with createTime. While the dialog is started, the two observers pass load results to fillData
 * and save results to requestRankCb. Each of those ignores results carrying another tag and hides
 * the activity's loading indicator. Text watchers on some score fields keep each row's bound in
 * step with the adjacent row. On confirm, handleClick checks that every field is filled and that
 * no row's left number exceeds its right, then sends one JSON array per table.
 */
package com.orange.note.home.widget

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.orange.note.common.arch.Result2
import com.orange.note.common.base.BaseActivity
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.http.model.XueQingSettingModel
import com.orange.note.home.viewmodel.XueQingViewModel
import androidx.lifecycle.Observer
import org.json.JSONArray
import org.json.JSONObject

/**
 * Needs a BaseActivity because it is both the lifecycle owner for the observers and the host of
 * the loading indicator; gradeId is passed unchanged to both the load and the save requests.
 */
class XueQingSettingDialog(
    private val ctx: BaseActivity,
    private val gradeId: Int?,
    private val xueQingSettingVM: XueQingViewModel,
) : Dialog(ctx, R.style.home_Dialog), View.OnClickListener {

    // Tags the requests of this dialog so results of other instances are ignored
    private val createTime = System.currentTimeMillis()

    /**
     * Receives save results from rankResult; the Long in the pair is the request tag that
     * requestRankCb compares against createTime.
     */
    private val rankObserver = Observer<Result2<Pair<Any?, Long>>> { requestRankCb(it) }

    /**
     * Receives load results from settingWithRankResult; the model in the pair holds the values for
     * both tables.
     */
    private val settingObserver =
        Observer<Result2<Pair<XueQingSettingModel?, Long>>> { fillData(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initClick, because its findViewById calls need the
        // inflated views.
        setContentView(R.layout.home_dialog_xueqing_setting)
        // The watchers are installed before the load result arrives, so the setText calls in
        // fillData also fire them.
        initClick()
        // Both observers are attached in onStart and removed in onStop. Each callback drops any
        // result whose tag differs from this dialog's createTime.
        ctx.showLoading()
        // The LiveData keeps the latest value, so the result of this load reaches the observers.
        xueQingSettingVM.loadSettingWithRank(
            gradeId,
            createTime
        )
    }

    /**
     * A result is delivered only while the dialog is started and the activity is at least started.
     * A result posted while the dialog was stopped stays in the LiveData and reaches the observer
     * when it is attached again here.
     */
    override fun onStart() {
        super.onStart()
        xueQingSettingVM.rankResult.observe(ctx, rankObserver)
        xueQingSettingVM.settingWithRankResult.observe(ctx, settingObserver)
    }

    override fun onStop() {
        xueQingSettingVM.rankResult.removeObserver(rankObserver)
        xueQingSettingVM.settingWithRankResult.removeObserver(settingObserver)
        // A load or save still running can no longer reach fillData / requestRankCb to hide it.
        ctx.hideLoading()
        super.onStop()
    }

    /**
     * Links each row's lower-bound field to the upper-bound field of the next row. In the
     * score-band table, et_score_1, 3 and 5 set et_score_4, 6 and 8 to value − 1. In the rank
     * table, et_score_10, 12 and 14 set et_score_11, 13 and 15 to value + 1.
     */
    private fun initClick() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        // Values above 100 are cut back by one digit; the neighbouring bound follows the edited value
        findViewById<EditText>(R.id.et_score_1).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Empty or non-numeric text returns early and leaves the neighbour untouched, so
                // clearing a field does not clear the next row.
                val score = s.toString().toIntOrNull() ?: return
                // Example: typing 1234 sets the neighbour to 122 and this field to 123. That
                // re-entry sets the neighbour to 11 and this field to 12. The final pass writes 11
                // again, leaving 12 and 11.
                if (score > 100) {
                    findViewById<EditText>(R.id.et_score_4)
                        .setText((score / 10 - 1).toString())
                    // Setting this field's own text re-enters afterTextChanged with the shortened
                    // number, so the neighbour is then recomputed from it.
                    findViewById<EditText>(R.id.et_score_1).setText((score / 10).toString())
                } else {
                    findViewById<EditText>(R.id.et_score_4).setText((score - 1).toString())
                }

            }
        })
        // Same rule for the second score-band row: et_score_3 sets et_score_6, e.g. 80 gives 79.
        findViewById<EditText>(R.id.et_score_3).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val score = s.toString().toIntOrNull() ?: return
                if (score > 100) {
                    findViewById<EditText>(R.id.et_score_6)
                        .setText((score / 10 - 1).toString())
                    findViewById<EditText>(R.id.et_score_3).setText((score / 10).toString())
                } else {
                    findViewById<EditText>(R.id.et_score_6).setText((score - 1).toString())
                }

            }
        })
        // Same rule for the third score-band row: et_score_5 sets et_score_8.
        findViewById<EditText>(R.id.et_score_5).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val score = s.toString().toIntOrNull() ?: return
                if (score > 100) {
                    findViewById<EditText>(R.id.et_score_8)
                        .setText((score / 10 - 1).toString())
                    findViewById<EditText>(R.id.et_score_5).setText((score / 10).toString())
                } else {
                    findViewById<EditText>(R.id.et_score_8).setText((score - 1).toString())
                }

            }
        })
        // The rank table runs the other way: a row's upper bound sets the next row's lower bound
        // to value + 1, e.g. 30 in et_score_10 puts 31 in et_score_11. Above 100 the same
        // one-digit cut applies, but the neighbour gets the cut value + 1.
        findViewById<EditText>(R.id.et_score_10).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }


            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val score = s.toString().toIntOrNull() ?: return
                if (score > 100) {
                    findViewById<EditText>(R.id.et_score_11)
                        .setText((score / 10 + 1).toString())
                    findViewById<EditText>(R.id.et_score_10).setText((score / 10).toString())
                } else {
                    findViewById<EditText>(R.id.et_score_11).setText((score + 1).toString())
                }

            }
        })
        // Same rule for the second rank row: et_score_12 sets et_score_13.
        findViewById<EditText>(R.id.et_score_12).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val score = s.toString().toIntOrNull() ?: return
                if (score > 100) {
                    findViewById<EditText>(R.id.et_score_13)
                        .setText((score / 10 + 1).toString())
                    findViewById<EditText>(R.id.et_score_12).setText((score / 10).toString())
                } else {
                    findViewById<EditText>(R.id.et_score_13).setText((score + 1).toString())
                }

            }
        })
        // Same rule for the third rank row: et_score_14 sets et_score_15.
        findViewById<EditText>(R.id.et_score_14).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val score = s.toString().toIntOrNull() ?: return
                if (score > 100) {
                    findViewById<EditText>(R.id.et_score_15)
                        .setText((score / 10 + 1).toString())
                    findViewById<EditText>(R.id.et_score_14).setText((score / 10).toString())
                } else {
                    findViewById<EditText>(R.id.et_score_15).setText((score + 1).toString())
                }

            }
        })
    }

    private fun getText(id: Int): String {
        return findViewById<EditText>(id).text.toString()
    }

    /**
     * Uses toInt, which throws on text that is not an integer; handleClick calls it only after
     * every field was found non-empty.
     */
    private fun getScore(id: Int): Int {
        return findViewById<EditText>(id).text.toString().toInt()
    }

    /**
     * minScore is sent as the field's text, not as a number: label A with text 85 gives
     * {"label":"A","minScore":"85"}.
     */
    private fun getRank(nameId: Int, scoreId: Int): JSONObject {
        return JSONObject().put("label", getText(nameId)).put("minScore", getText(scoreId))
    }

    /**
     * Cancel and the close icon dismiss without saving. Confirm runs its checks in a fixed order
     * and shows only the message of the first one that fails.
     */
    private fun handleClick(view: View?) {
        when (view?.id) {
            R.id.tv_cancel, R.id.iv_close -> dismiss()
            R.id.tv_confirm -> {
                // All 24 fields must be filled first; this also keeps the later getScore calls
                // away from empty text.
                if (listOf(
                        R.id.et_name_1,
                        R.id.et_name_2,
                        R.id.et_name_3,
                        R.id.et_name_4,
                        R.id.et_score_1,
                        R.id.et_score_2,
                        R.id.et_score_3,
                        R.id.et_score_4,
                        R.id.et_score_5,
                        R.id.et_score_6,
                        R.id.et_score_7,
                        R.id.et_score_8,
                        R.id.et_name_5,
                        R.id.et_name_6,
                        R.id.et_name_7,
                        R.id.et_name_8,
                        R.id.et_score_9,
                        R.id.et_score_10,
                        R.id.et_score_11,
                        R.id.et_score_12,
                        R.id.et_score_13,
                        R.id.et_score_14,
                        R.id.et_score_15,
                        R.id.et_score_16
                    ).all { getText(it).isNotEmpty() }
                ) {
                    // Only compares the two fields within each row. The links between rows come
                    // from the watchers and fillData, not from this check, so rows that overlap or
                    // leave gaps still pass.
                    if (getScore(R.id.et_score_1) <= getScore(R.id.et_score_2)
                        && getScore(R.id.et_score_3) <= getScore(R.id.et_score_4)
                        && getScore(R.id.et_score_5) <= getScore(R.id.et_score_6)
                    ) {
                        // The fourth score-band row has its own branch but shows the same message
                        // as rows one to three.
                        if (getScore(R.id.et_score_7) <= getScore(R.id.et_score_8)) {
                            if (getScore(R.id.et_score_9) <= getScore(R.id.et_score_10)
                                && getScore(R.id.et_score_11) <= getScore(R.id.et_score_12)
                                && getScore(R.id.et_score_13) <= getScore(R.id.et_score_14)
                            ) {
                                // The fourth rank row likewise has its own branch with the same
                                // message as rows one to three.
                                if (getScore(R.id.et_score_15) <= getScore(R.id.et_score_16)
                                ) {
                                    // The score-band table sends each row's left field, its lower
                                    // bound, together with the row's label.
                                    val setting = JSONArray().apply {
                                        put(getRank(R.id.et_name_1, R.id.et_score_1))
                                        put(getRank(R.id.et_name_2, R.id.et_score_3))
                                        put(getRank(R.id.et_name_3, R.id.et_score_5))
                                        put(getRank(R.id.et_name_4, R.id.et_score_7))
                                    }

                                    // The rank table sends each row's right field instead, so the
                                    // rank values stored under minScore are the upper ends of the
                                    // rows.
                                    val rank = JSONArray().apply {
                                        put(getRank(R.id.et_name_5, R.id.et_score_10))
                                        put(getRank(R.id.et_name_6, R.id.et_score_12))
                                        put(getRank(R.id.et_name_7, R.id.et_score_14))
                                        put(getRank(R.id.et_name_8, R.id.et_score_16))

                                    }
                                    // The loading indicator is hidden again by requestRankCb when
                                    // the tagged result arrives, or by onStop if the dialog closes
                                    // first.
                                    ctx.showLoading()
                                    xueQingSettingVM.submitScores(
                                        gradeId, setting, rank, createTime
                                    )
                                } else {
                                    ToastUtils.showMessage(
                                        context,
                                        "年级排名分析设置中每行右边框中输入的数字需大于等于左边框中数字"
                                    )
                                }
                            } else {
                                ToastUtils.showMessage(
                                    context,
                                    "年级排名分析设置中每行右边框中输入的数字需大于等于左边框中数字"
                                )
                            }
                        } else {
                            ToastUtils.showMessage(
                                context, "分数段分析设置中每行左边框中填写的数字需小于或等于右边的数字"
                            )
                        }
                    } else {
                        ToastUtils.showMessage(
                            context, "分数段分析设置中每行左边框中填写的数字需小于或等于右边的数字"
                        )
                    }
                } else {
                    ToastUtils.showMessage(context, "需全部填写完成才能保存")
                }
            }
        }
    }

    /**
     * Handles the save result. On success it shows a confirmation and dismisses, which stops the
     * dialog and removes both observers. On error the message is shown and the dialog stays open
     * so the user can retry.
     */
    private fun requestRankCb(result: Result2<Pair<Any?, Long>>) {
        // A result tagged by another instance is ignored without touching the loading indicator.
        // This includes a value still held in the LiveData from before this dialog existed.
        if (result.data.second != createTime) {
            return
        }
        ctx.hideLoading()
        val error = result.error
        if (error != null) {
            ToastUtils.showMessage(ctx, error.message)
        } else {
            ToastUtils.showMessage(ctx, "保存成功")
            dismiss()
        }
    }

    /**
     * Rebuilds both tables from four minimum values each. With score minScores 90, 80, 70 and 60,
     * the score-band rows become 90–100, 80–89, 70–79 and 60–69. With gradeRank minScores 10, 50,
     * 100 and 200, the rank rows become 0–10, 11–50, 51–100 and 101–200.
     */
    private fun fillData(result: Result2<Pair<XueQingSettingModel?, Long>>) {
        if (result.data.second != createTime) {
            return
        }
        ctx.hideLoading()
        val error = result.error
        if (error != null) {
            ToastUtils.showMessage(ctx, error.message)
        } else {
            // On success, the model must be present and score and gradeRank must each have at
            // least four entries; the !! and index reads throw otherwise.
            val data = result.data.first!!
            findViewById<EditText>(R.id.et_name_1).setText(data.score[0].label)
            findViewById<EditText>(R.id.et_name_2).setText(data.score[1].label)
            findViewById<EditText>(R.id.et_name_3).setText(data.score[2].label)
            findViewById<EditText>(R.id.et_name_4).setText(data.score[3].label)
            findViewById<EditText>(R.id.et_score_1).setText(
                data.score[0].minScore.toString()
            )
            // The top score-band row always ends at 100 and the first rank row always starts at 0;
            // neither value comes from the model.
            findViewById<EditText>(R.id.et_score_2).setText("100")
            findViewById<EditText>(R.id.et_score_3).setText(
                data.score[1].minScore.toString()
            )
            // Setting et_score_1 above already fired its watcher, which wrote this same value for
            // minimums up to 100.
            findViewById<EditText>(R.id.et_score_4).setText(
                (data.score[0].minScore!! - 1).toString()
            )
            findViewById<EditText>(R.id.et_score_5).setText(
                data.score[2].minScore.toString()
            )
            findViewById<EditText>(R.id.et_score_6).setText(
                (data.score[1].minScore!! - 1).toString()
            )
            findViewById<EditText>(R.id.et_score_7).setText(
                data.score[3].minScore.toString()
            )
            findViewById<EditText>(R.id.et_score_8).setText(
                (data.score[2].minScore!! - 1).toString()
            )
            findViewById<EditText>(R.id.et_name_5).setText(data.gradeRank[0].label)
            findViewById<EditText>(R.id.et_name_6).setText(data.gradeRank[1].label)
            findViewById<EditText>(R.id.et_name_7).setText(data.gradeRank[2].label)
            findViewById<EditText>(R.id.et_name_8).setText(data.gradeRank[3].label)
            findViewById<EditText>(R.id.et_score_9).setText("0")
            findViewById<EditText>(R.id.et_score_10).setText(
                data.gradeRank[0].minScore.toString()
            )
            // Each rank row after the first starts one above the previous row's stored value,
            // matching what the watchers write on edit.
            findViewById<EditText>(R.id.et_score_11).setText(
                (data.gradeRank[0].minScore!! + 1).toString()
            )
            findViewById<EditText>(R.id.et_score_12).setText(
                data.gradeRank[1].minScore.toString()
            )
            findViewById<EditText>(R.id.et_score_13).setText(
                (data.gradeRank[1].minScore!! + 1).toString()
            )
            findViewById<EditText>(R.id.et_score_14).setText(
                data.gradeRank[2].minScore.toString()
            )
            findViewById<EditText>(R.id.et_score_15).setText(
                (data.gradeRank[2].minScore!! + 1).toString()
            )
            findViewById<EditText>(R.id.et_score_16).setText(
                data.gradeRank[3].minScore.toString()
            )
        }
    }

    /**
     * All three clickable views share this listener, and handleClick tells them apart by view id.
     */
    override fun onClick(v: View?) {
        handleClick(v)
    }
}
