/*
 * Handles a click on one deduction row of the student adapter. The click first goes through
 * SingleClickManager's aroundClick, and then reaches onClickDispatch. That method picks an action
 * from the row's state: it either calls correctQuestion on the activity's presenter or opens a
 * ScoreInputDialog, whose confirmed value ends in saveScore. All state it reads and changes lives
 * on adapter.activity, and the activity's observers reload the detail once each request finishes.
 */
package com.orange.note.home.ui.activity;

import android.view.View;

import com.orange.note.home.http.model.StudentAcademicModel;
import com.orange.note.home.widget.ScoreInputDialog;
import com.orange.note.singleclick.SingleClickManager;

import java.math.BigDecimal;

import kotlin.Unit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class DeductionClickListener implements View.OnClickListener {
    /**
     * Static join-point description built once by initJoinPoints when the class loads. Each click
     * pairs it with this listener and the clicked view in makeJP.
     */
    private static JoinPoint.StaticPart onClickStaticPart;
    final DeductionAdapter.ForStudent adapter;
    final StudentAcademicModel.DeductionModel item;

    private static void initJoinPoints() {
        Factory factory = new Factory("StudentDetailActivity.java", DeductionClickListener.class);
        onClickStaticPart = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "com.orange.note.home.ui.activity.StudentDetailActivity$2$2", "android.view.View", "v", "", "void"), 450);
    }

    static {
        initJoinPoints();
    }

    @Override
    public void onClick(final View v) {
        // Woven single-click aspect; the click body runs in onClickDispatch through the closure.
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            SingleClickManager manager = SingleClickManager.aspectOf();
            Object[] args = {this, v, joinPoint};
            manager.aroundClick(new DeductionClickInvoker(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }


    /**
     * State 1 or 3 sends correction mode 1, state 2 sends mode 2, and state 4 or 5 asks for a
     * score. Any other state only clears the selection. Loading is shown before each request and
     * is hidden by the activity's result observers.
     */
    static final void onClickDispatch(DeductionClickListener clickListener, View v, JoinPoint joinPoint) {
        if (clickListener.item instanceof StudentAcademicModel.DeductionModel) {
            final StudentAcademicModel.DeductionModel deduction = clickListener.item;
            // Clearing selectedId means the reload that follows no longer matches an mId in
            // resolveDeductionIds, so the previously targeted row is not selected again.
            clickListener.adapter.activity.selectedId = null;
            switch (deduction.state) {
                case 1:
                case 3:
                    clickListener.adapter.activity.showLoading();
                    clickListener.adapter.activity.detailViewModel.correctQuestion(clickListener.adapter.activity.classId, clickListener.adapter.activity.coursewareId, clickListener.adapter.activity.studentId, deduction.questionNo, 1, deduction.subNo, deduction.scoreUnitNo);
                    break;
                case 2:
                    clickListener.adapter.activity.showLoading();
                    clickListener.adapter.activity.detailViewModel.correctQuestion(clickListener.adapter.activity.classId, clickListener.adapter.activity.coursewareId, clickListener.adapter.activity.studentId, deduction.questionNo, 2, deduction.subNo, deduction.scoreUnitNo);
                    break;
                case 4:
                case 5:
                    ScoreInputDialog dialog = new ScoreInputDialog(clickListener.adapter.activity, deduction.fullScore);
                    dialog.setCallback(new StudentDeductionListener(clickListener, deduction));
                    dialog.show();
                    break;
            }
        }
    }

    DeductionClickListener(DeductionAdapter.ForStudent adapter, StudentAcademicModel.DeductionModel item) {
        this.adapter = adapter;
        this.item = item;
    }

    /**
     * The argument order differs from correctQuestion: studentId comes before coursewareId here.
     * data must be a String holding a decimal, for example "7.5", which becomes BigDecimal 7.5.
     * Other types throw ClassCastException, and non-numeric text throws NumberFormatException.
     */
    private Unit saveInputScore(StudentAcademicModel.DeductionModel item, Object data) {
        adapter.activity.showLoading();
        adapter.activity.detailViewModel.saveScore(adapter.activity.classId, adapter.activity.studentId, adapter.activity.coursewareId, item.questionNo, item.subNo, new BigDecimal((String) data), item.scoreUnitNo);
        return null;
    }


    public Unit onScoreConfirmed(StudentAcademicModel.DeductionModel item, Object value) {
        return saveInputScore(item, value);
    }

    /**
     * Erasure turns the cast to T into a no-op, so any Throwable, checked ones included, is
     * rethrown without being wrapped. The RuntimeException return type only lets callers write
     * throw in front of the call.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
