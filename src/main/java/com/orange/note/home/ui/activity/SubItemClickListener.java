/*
 * Handles taps on a deduction row. onClick passes the tap through SingleClickManager's
 * aroundClick, which runs toggleSubItem. That clears the activity's pathIds, flips selectedItemId
 * between this row's mId and "", and rebinds the adapter the row belongs to.
 */
package com.orange.note.home.ui.activity;

import android.view.View;

import com.orange.note.home.http.model.StudentCorrectAcademicModel;
import com.orange.note.singleclick.SingleClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SubItemClickListener implements View.OnClickListener {
    final DeductionAdapter adapter;
    final StudentCorrectAcademicModel.DeductionModel item;

    SubItemClickListener(final DeductionAdapter adapter, final StudentCorrectAcademicModel.DeductionModel item) {
        this.adapter = adapter;
        this.item = item;

    }

    // The click is routed through the single-click aspect, which then runs toggleSubItem.
    @Override
    public void onClick(View v) {
        try {
            // clickJoinPoint is filled by the static block at class load, so it exists before the
            // first tap.
            JoinPoint point = Factory.makeJP(clickJoinPoint, this, this, v);
            SingleClickManager manager = SingleClickManager.aspectOf();
            Object[] args = {this, v, point};
            manager.aroundClick(new SubItemClickClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            // Any Throwable from the aspect is rethrown unchanged.
            throw sneakyThrow(thrown);
        }
    }

    private static JoinPoint.StaticPart clickJoinPoint;

    static {
        initClickJoinPoint();
    }

    static final void toggleSubItem(SubItemClickListener listener, View v, JoinPoint point) {
        // pathIds is cleared first because DeductionAdapter.convert sets selectedItemId from it on
        // every bind, which would undo this toggle as soon as the rows redraw.
        listener.adapter.activity.pathIds.clear();
        if (listener.adapter.activity.selectedItemId.equals(listener.item.mId)) {
            listener.adapter.activity.selectedItemId = "";
        } else {
            listener.adapter.activity.selectedItemId = listener.item.mId;
        }
        // Only this adapter rebinds; rows in other nested lists keep their current look until
        // their own adapter binds again.
        listener.adapter.notifyDataSetChanged();
    }

    private static void initClickJoinPoint() {
        Factory factory = new Factory("SchoolCorrectActivity.java", SubItemClickListener.class);
        clickJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "com.orange.note.home.ui.activity.SchoolCorrectActivity$8$2", "android.view.View", "v", "", "void"), 367);
    }

    // Rethrows any Throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
