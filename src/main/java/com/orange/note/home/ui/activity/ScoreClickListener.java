/*
 * Handles taps on a deduction row's state button. onClick passes the tap through
 * SingleClickManager's aroundClick, which runs handleStateClick; that clears the activity's
 * selectedId and acts on the item's state. States 1 and 3 save state 1 and state 2 saves state 2
 * through the view model, while 4 and 5 open a ScoreInputDialog whose entry goes through
 * onScoreInput to submitScore. submitScore patches the decimal text, refuses scores above the
 * item's full score with a toast and otherwise calls saveScore.
 */
package com.orange.note.home.ui.activity;

import android.view.View;

import com.orange.note.common.util.ToastUtils;
import com.orange.note.home.http.model.StudentCorrectAcademicModel;
import com.orange.note.home.widget.ScoreInputDialog;
import com.orange.note.singleclick.SingleClickManager;

import java.math.BigDecimal;

import kotlin.Unit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ScoreClickListener implements View.OnClickListener {
    final DeductionAdapter adapter;
    final StudentCorrectAcademicModel.DeductionModel item;

    ScoreClickListener(final DeductionAdapter adapter, final StudentCorrectAcademicModel.DeductionModel item) {
        this.adapter = adapter;
        this.item = item;

    }

    // The click is routed through the single-click aspect, which then runs handleStateClick.
    @Override
    public void onClick(View v) {
        try {
            // clickJoinPoint is set in the static block when the class loads, so it exists before
            // the first tap.
            JoinPoint point = Factory.makeJP(clickJoinPoint, this, this, v);
            SingleClickManager manager = SingleClickManager.aspectOf();
            Object[] args = {this, v, point};
            manager.aroundClick(new StateClickClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            // Any Throwable from the aspect is rethrown unchanged.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Entry point for the score dialog's callback.
     */
    public Unit onScoreInput(StudentCorrectAcademicModel.DeductionModel model, Object result) {
        return submitScore(model, result);
    }

    private Unit submitScore(StudentCorrectAcademicModel.DeductionModel item, Object result) {
        // The dialog result is cast to String, so the dialog must pass text.
        String inputValue = (String) result;
        //检查小数点格式
        if (inputValue.contains(".")) {
            if (inputValue.indexOf(".") == 0) {
                inputValue = "0" + inputValue;
            }
            if (inputValue.indexOf(".") == inputValue.length() - 1) {
                inputValue = inputValue.replace(".", "");
            }
        }
        //检查分数范围
        BigDecimal currentFenZhi = new BigDecimal(inputValue);
        // A score equal to the full score is accepted and only a larger one is refused: with
        // fullScore 5, "5" is saved and "5.5" shows the toast without saving.
        if (currentFenZhi.compareTo(new BigDecimal(item.fullScore)) > 0) {
            ToastUtils.showMessage(adapter.activity, "此题最大分值为" + item.fullScore);
        } else {
            adapter.activity.showLoading();
            adapter.activity.viewModel.saveScore(adapter.activity.classId, adapter.activity.studentId,
                    adapter.activity.coursewareId, item.questionNo, item.subNo, currentFenZhi, item.scoreUnitNo);
        }
        return null;
    }

    private static JoinPoint.StaticPart clickJoinPoint;

    static {
        initClickJoinPoint();
    }

    static final void handleStateClick(final ScoreClickListener listener, View v, JoinPoint point) {

        if (listener.item instanceof StudentCorrectAcademicModel.DeductionModel) {
            // Cleared so later rebinds no longer highlight or scroll to the row picked by the
            // intent.
            listener.adapter.activity.selectedId = null;
            StudentCorrectAcademicModel.DeductionModel model = listener.item;
            // States outside 1 to 5 do nothing beyond clearing selectedId.
            switch (model.state) {
                case 1:
                case 3: {
                    listener.adapter.activity.showLoading();
                    // States 1 and 3 both send state value 1.
                    listener.adapter.activity.viewModel.saveState(listener.adapter.activity.classId, listener.adapter.activity.coursewareId,
                            listener.adapter.activity.studentId, model.questionNo, 1, model.subNo, model.scoreUnitNo);
                    break;
                }
                case 2: {
                    listener.adapter.activity.showLoading();
                    listener.adapter.activity.viewModel.saveState(listener.adapter.activity.classId, listener.adapter.activity.coursewareId,
                            listener.adapter.activity.studentId, model.questionNo, 2, model.subNo, model.scoreUnitNo);
                    break;
                }
                case 4:
                case 5: {
                    // The item's full score is passed to the dialog.
                    ScoreInputDialog dialog = new ScoreInputDialog(listener.adapter.activity, model.fullScore);
                    dialog.setScoreListener(result -> listener.onScoreInput(model, result));
                    dialog.show();
                    break;
                }
            }

        }
    }

    private static void initClickJoinPoint() {
        Factory factory = new Factory("SchoolCorrectActivity.java", ScoreClickListener.class);
        clickJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "com.orange.note.home.ui.activity.SchoolCorrectActivity$8$3", "android.view.View", "v", "", "void"), 422);
    }

    // Rethrows any Throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
