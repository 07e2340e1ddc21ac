/*
 * Lists one class's papers for a subject, fetched in a single request through CoursewarePresenter
 * with no paging. Each row shows the correction count and the average against the full score. A
 * tap opens /home/paper_detail, unless export mode is on. Export mode follows
 * ExportPaperViewModel's loading state, which is shared through the parent fragment so every page
 * has the same mode. In that mode taps toggle paper ids in selectedSet. Confirm sends a copy of
 * the set to exportPaper, and the shared export result ends the mode in the parent and shares the
 * file.
 */
package com.orange.note.home.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orange.note.common.AppSettings;
import com.orange.note.common.base.BaseListFragment;
import com.orange.note.common.util.FileShareUtils;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.home.R;
import com.orange.note.home.http.model.CoursewareModel;
import com.orange.note.home.viewmodel.CoursewarePresenter;
import com.orange.note.home.viewmodel.ExportPaperViewModel;
import com.orange.note.singleclick.SingleClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;

/**
 * One class's page of the test paper list (/home/courseware_list, a page of TestPaperListFragment):
 * the class's papers with their correction progress and average score; a paper opens its class
 * report (/home/paper_detail). In the parent's export mode (ExportPaperViewModel, scoped to the
 * parent) papers are ticked and exported as one document, which is then shared.
 */
@Route(path = "/home/courseware_list")
public class CoursewareListFragment extends BaseListFragment<CoursewareModel, BaseViewHolder> implements View.OnClickListener {

    /**
     * Sent with subjectId in the list request, to the export and to the paper detail page.
     */
    @Autowired
    int classId;
    @Autowired
    String subjectId;

    private CoursewarePresenter coursewarePresenter;
    private ExportPaperViewModel exportVM;
    /**
     * convert reads this at bind time, so every change to it is followed by a rebind.
     */
    boolean isExportMode;
    /**
     * Holds the coursewareId of each ticked paper and is cleared on every mode change. Whether it
     * is empty decides which page handles the shared export result.
     */
    final Set<Integer> selectedSet = new HashSet<>();
    TextView confirmButton;

    @Override
    public String getBarTitle() {
        return null;
    }

    @Override
    public int getLayout() {
        return R.layout.home_fragment_courseware_list;
    }

    @Override
    protected Observable<List<CoursewareModel>> loadData(int page, int pageSize) {
        // page and pageSize are ignored; the whole list comes in one call, which matches
        // hasLoadMore returning false.
        return coursewarePresenter.loadTotalCourseware(classId, subjectId).map(model -> model.teachCoursewareList);
    }

    @Override
    protected boolean hasLoadMore() {
        return false;
    }

    @Override
    public int getRecyclerViewId() {
        return R.id.recycler_view;
    }

    @Override
    public int getEmptyViewId() {
        return R.id.empty_view;
    }

    @Override
    public int getSwipeRefreshLayoutId() {
        return R.id.swipeRefreshLayout;
    }

    @NonNull
    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(requireContext());
    }

    @NonNull
    @Override
    protected BaseQuickAdapter<CoursewareModel, BaseViewHolder> getAdapter() {
        return new BaseQuickAdapter<CoursewareModel, BaseViewHolder>(R.layout.home_item_courseware) {
            @Override
            protected void convert(BaseViewHolder helper, CoursewareModel item) {
                helper.setText(R.id.tv_name, item.name);
                helper.setText(R.id.tv_type, item.pageType);
                helper.setText(R.id.tv_correct, "批改：" + item.correctNum + "/" + item.totalNum);
                // Examples: correctNum 12 of totalNum 30 gives "批改：12/30". A null averageScore
                // with fullScore 100 gives "平均分：-/100".
                helper.setText(R.id.tv_score, "平均分：" + (item.averageScore == null ? "-" : item.averageScore) + "/" + item.fullScore);
                ImageView checkbox = helper.getView(R.id.checkbox);
                // The tick box shows only in export mode, ticked when the paper's id is in
                // selectedSet.
                checkbox.setVisibility(isExportMode ? View.VISIBLE : View.GONE);
                checkbox.setImageResource(selectedSet.contains(item.coursewareId) ? R.drawable.home_icon_select_all : R.drawable.home_icon_select_none);
            }
        };
    }

    @Override
    protected void initContentView(View contentView) {
        super.initContentView(contentView);
        mTitleBar.setVisibility(View.GONE);
        coursewarePresenter = ViewModelProviders.of(this).get(CoursewarePresenter.class);
        // When the fragment is nested, the view model belongs to the parent, so all sibling pages
        // share one instance and one mode. Without a parent, it belongs to this fragment.
        Fragment owner = getParentFragment() == null ? this : getParentFragment();
        exportVM = ViewModelProviders.of(owner).get(ExportPaperViewModel.class);
        confirmButton = contentView.findViewById(R.id.tv_export_confirm);
        confirmButton.setOnClickListener(this);
        mAdapter.setOnItemClickListener((adapter, view, position) -> onItemClick(position));
        // Bound to the view's lifecycle, so the observer goes away with the view. Only TRUE turns
        // the mode on; false or null turns it off. Each change empties the selection.
        exportVM.getLoadingState().observe(getViewLifecycleOwner(), result -> {
            isExportMode = Boolean.TRUE.equals(result.getData());
            selectedSet.clear();
            updateConfirmButton();
            mAdapter.notifyDataSetChanged();
        });
        exportVM.getExportResult().observe(getViewLifecycleOwner(), result -> {
            // Every page of the pager observes the shared result; the page whose papers were sent
            // handles it.
            if (selectedSet.isEmpty()) {
                return;
            }
            // Only the page that sent papers reaches here; that page also called showProgress.
            dismissProgress();
            if (result.getError() != null) {
                ToastUtils.showMessage(requireActivity(), result.getError().getMessage());
                return;
            }
            // When the parent is a TestPaperListFragment, it leaves export mode before the file is
            // shared. Any other host keeps the mode.
            if (getParentFragment() instanceof TestPaperListFragment) {
                ((TestPaperListFragment) getParentFragment()).revertExportMode();
            }
            FileShareUtils.shareFile(requireActivity(), result.getData());
        });
    }

    private void onItemClick(int position) {
        CoursewareModel item = mAdapter.getItem(position);
        if (item == null) {
            return;
        }
        if (isExportMode) {
            // remove returns false when the id is absent, and the id is then added. Tapping paper
            // 7 twice therefore leaves the set as it was.
            if (!selectedSet.remove(item.coursewareId)) {
                selectedSet.add(item.coursewareId);
            }
            updateConfirmButton();
            // Rebinds only the tapped row, so only its tick changes.
            mAdapter.notifyItemChanged(position);
            return;
        }
        ARouter.getInstance().build("/home/paper_detail")
                .withInt("classId", classId)
                .withInt("coursewareId", item.coursewareId)
                .navigation();
    }

    private void updateConfirmButton() {
        confirmButton.setVisibility(isExportMode ? View.VISIBLE : View.GONE);
        // The count fills the format string home_export_paper_format, and the button shows only in
        // export mode.
        confirmButton.setText(getString(R.string.home_export_paper_format, selectedSet.size()));
    }

    /**
     * Static description of onClick's execution (its name, declaring class and parameter v). Each
     * click builds its join point from it.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;

    static {
        Factory factory = new Factory("CoursewareListFragment.java", CoursewareListFragment.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.orange.note.home.ui.fragment.CoursewareListFragment", "android.view.View", "v", "", "void"), 0);
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
            // Hands each click to SingleClickManager's aroundClick in a wrapper that carries the
            // fragment, the view and the join point; the click's own handling is in
            // onClick_aroundBody0. Any Throwable is rethrown wrapped in a RuntimeException.
            SingleClickManager.aspectOf().aroundClick(new CoursewareListClickWrapper(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw new RuntimeException(throwable);
        }
    }

    /**
     * Handles only the confirm button. An empty selection shows a toast and sends nothing. The
     * export gets a copy of the set, so later taps cannot change the request. The set itself stays
     * non-empty so that the result observer knows this page sent it.
     */
    static final void onClick_aroundBody0(CoursewareListFragment fragment, View v, JoinPoint joinPoint) {
        if (v.getId() == R.id.tv_export_confirm) {
            if (fragment.selectedSet.isEmpty()) {
                ToastUtils.showMessage(fragment.requireContext(), "请选择要导出的作业");
                return;
            }
            fragment.showProgress();
            fragment.exportVM.exportPaper(fragment.classId, AppSettings.getString("schoolYearId"), new HashSet<>(fragment.selectedSet));
        }
    }
}
