/*
 * Handles taps on a group row. onClick wraps the tap in an AspectJ join point and hands it to
 * SingleClickManager's aroundClick, which then runs toggleGroup. toggleGroup flips the activity's
 * selectedGroupId between this group's id and -1 and rebinds the whole group list. The static join
 * point is built once when the class loads, before any click can arrive.
 */
package com.orange.note.home.ui.activity;

import android.view.View;

import com.orange.note.home.http.model.StudentCorrectAcademicModel;
import com.orange.note.singleclick.SingleClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class GroupClickListener implements View.OnClickListener {
    final DeductionGroupAdapter adapter;
    final StudentCorrectAcademicModel.DeductionGroupModel item;

    GroupClickListener(final DeductionGroupAdapter adapter, final StudentCorrectAcademicModel.DeductionGroupModel item) {
        this.adapter = adapter;
        this.item = item;

    }

    // The click is routed through the single-click aspect, which then runs toggleGroup.
    @Override
    public void onClick(View v) {
        try {
            // clickJoinPoint is set in the static block, so it is already present on the first
            // click.
            JoinPoint point = Factory.makeJP(clickJoinPoint, this, this, v);
            SingleClickManager manager = SingleClickManager.aspectOf();
            Object[] args = {this, v, point};
            manager.aroundClick(new GroupClickClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            // Any Throwable from the aspect, checked ones included, is rethrown as is rather than
            // wrapped.
            throw sneakyThrow(thrown);
        }
    }

    private static JoinPoint.StaticPart clickJoinPoint;

    static {
        initClickJoinPoint();
    }

    /**
     * Opening a group replaces selectedGroupId, so at most one group is open at a time.
     */
    static final void toggleGroup(GroupClickListener listener, View v, JoinPoint point) {
        if (listener.adapter.activity.selectedGroupId == listener.item.groupId) {
            listener.adapter.activity.selectedGroupId = -1;
        } else {
            listener.adapter.activity.selectedGroupId = listener.item.groupId;
        }
        // The whole list is rebound because the previously open group row has to redraw as closed
        // too.
        listener.adapter.notifyDataSetChanged();
    }

    private static void initClickJoinPoint() {
        Factory factory = new Factory("SchoolCorrectActivity.java", GroupClickListener.class);
        clickJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "com.orange.note.home.ui.activity.SchoolCorrectActivity$7$1", "android.view.View", "v", "", "void"), 276);
    }

    // Rethrows any Throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
