/*
 * Shows a paged list of papers fetched through PaperViewModel, using the search text, settings
 * values and filterMap as query inputs, and offers an edit mode for selecting papers to modify or
 * delete. Edit mode starts on a long press or when the activity-scoped PaperViewModel2 publishes a
 * (page, flag) pair whose page equals FRAGMENT_POSITION. It ends through revertEditMode after a
 * successful modify or delete. editSet holds the selected ids; the adapter, the click handlers,
 * the result observers and DeleteConfirmListener all read it. Requests go out from click handlers,
 * and their results come back through LiveData observers registered in onCreate, which close
 * progress and update the list.
 */
package com.orange.note.home.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orange.note.common.AppSettings;
import com.orange.note.common.base.BaseListFragment;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.common.widget.CommonDialog;
import com.orange.note.home.R;
import com.orange.note.home.http.model.PaperQueryModel;
import com.orange.note.home.http.model.PaperQueryModel.PaperQueryItemModel;
import com.orange.note.home.viewmodel.HomeViewModel2;
import com.orange.note.home.viewmodel.PaperViewModel;
import com.orange.note.home.viewmodel.PaperViewModel2;
import com.orange.note.home.widget.PaperModifyDialog;
import com.orange.note.home.widget.PaperTabFilterDialog;
import com.orange.note.singleclick.SingleClickManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.Observable;

@Route(path = "/home/my_paper")
public class MyPaperFragment extends BaseListFragment<PaperQueryModel.PaperQueryItemModel, BaseViewHolder> implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {
    private HomeViewModel2 homeVM;
    /**
     * When true, rows show checkboxes, item clicks toggle selection instead of navigating, and the
     * bottom action bar is visible.
     */
    private boolean editMode = false;
    PaperViewModel paperTabVM;
    /**
     * Ids of the selected papers, package-private so DeleteConfirmListener can pass them to
     * deletePapers; it is cleared each time edit mode is entered or left.
     */
    final Set<Integer> editSet = new HashSet<>();

    private TextView selectAllView;
    private ViewGroup bottomLayout;
    private EditText searchText;

    /**
     * Scoped to the activity, so the host and the other pages observe the same page pair.
     */
    private PaperViewModel2 resourceVM;

    /**
     * Filter choices from PaperTabFilterDialog; sent with every loadData query and with
     * queryPaperFilter, and replaced as a whole on each dialog callback.
     */
    private final Map<String, String> filterMap = new HashMap<>();
    /**
     * Identifies this page in PaperViewModel2's page pair: only pairs whose first value is 3 are
     * acted on here, and updates sent from here carry 3.
     */
    private final int FRAGMENT_POSITION = 3;

    @Override
    public String getBarTitle() {
        return null;
    }

    @Override
    public String getRightTitle() {
        return "编辑";
    }

    @NonNull
    @Override
    protected BaseQuickAdapter<PaperQueryItemModel, BaseViewHolder> getAdapter() {
        return new BaseQuickAdapter<PaperQueryModel.PaperQueryItemModel, BaseViewHolder>(R.layout.home_view_paper_tab_item) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, PaperQueryModel.PaperQueryItemModel item) {
                ImageView checkbox = helper.getView(R.id.checkbox);
                if (editMode) {
                    checkbox.setVisibility(View.VISIBLE);
                    if (editSet.contains(item.id)) {
                        checkbox.setImageResource(R.drawable.home_icon_select_all);
                    } else {
                        checkbox.setImageResource(R.drawable.home_icon_select_none);
                    }
                } else {
                    checkbox.setVisibility(View.GONE);
                }
                helper.setText(R.id.paper_name, item.name);
                helper.setText(R.id.image_count, "编号：" + item.sort);
                helper.setText(R.id.tv_time, item.createTime);
                helper.setText(R.id.tv_count, "共" + item.questionCount + "题");
                helper.setText(R.id.tv_subject, item.subjectName);
            }
        };
    }

    @Override
    public int getEmptyViewId() {
        return R.id.empty_view;
    }

    @Override
    public int getLayout() {
        return R.layout.home_fragment_paper_tab;
    }

    @NonNull
    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(requireContext());
    }

    @Override
    public int getRecyclerViewId() {
        return R.id.rv_list;
    }

    @Override
    public int getSwipeRefreshLayoutId() {
        return R.id.swipeRefreshLayout;
    }

    @Override
    protected Observable<List<PaperQueryItemModel>> loadData(int pageNo, int pageSize) {
        return paperTabVM.queryPapers(AppSettings.getString("schoolYearId"),
                AppSettings.getInt("subject_id"),
                2, AppSettings.getIntOrDefault("grade_id", 0),
                searchText.getText().toString(),
                pageNo, pageSize, filterMap);
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    protected void initContentView(View view) {
        super.initContentView(view);

        mTitleBar.setVisibility(View.GONE);

        bottomLayout = view.findViewById(R.id.ll_bottom);
        view.findViewById(R.id.tv_modify).setOnClickListener(this);
        view.findViewById(R.id.tv_delete).setOnClickListener(this);
        view.findViewById(R.id.ll_filter).setOnClickListener(this);
        selectAllView = view.findViewById(R.id.tv_select_all);
        selectAllView.setOnClickListener(this);

        //加一个footer 用作底部padding
        Space paddingSpace = new Space(requireContext());
        paddingSpace.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dp_8)));
        mAdapter.addFooterView(paddingSpace);

        mAdapter.setOnItemClickListener(this);

        searchText = view.findViewById(R.id.et_search);
        view.findViewById(R.id.tv_search).setOnClickListener(this);

        // A long press outside edit mode enters it with nothing selected and tells resourceVM that
        // page 3 is now editing; returning true consumes the press, while false during edit mode
        // leaves it unhandled.
        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                if (editMode) {
                    return false;
                }
                editMode = true;
                bottomLayout.setVisibility(View.VISIBLE);
                editSet.clear();
                editMode = true;
                // Redraws every row so the checkboxes appear.
                mAdapter.notifyDataSetChanged();
                // The Boolean tag on selectAllView stores the select-all state; entering edit mode
                // resets it to false together with the empty icon.
                selectAllView.setTag(false);
                Drawable drawable = ContextCompat.getDrawable(requireContext(), R.drawable.home_icon_select_none);
                // setCompoundDrawables draws nothing without bounds, so they are set to the
                // drawable's minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                selectAllView.setCompoundDrawables(drawable, null, null, null);
                resourceVM.updateItemPair(FRAGMENT_POSITION, true);
                return true;
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // homeVM and resourceVM are shared with the activity, while paperTabVM belongs to this
        // fragment alone.
        homeVM = ViewModelProviders.of(requireActivity()).get(HomeViewModel2.class);
        paperTabVM = ViewModelProviders.of(this).get(PaperViewModel.class);
        resourceVM = ViewModelProviders.of(requireActivity()).get(PaperViewModel2.class);
        // Lets the host switch this page's edit mode; the handler does not post back to
        // resourceVM, unlike the long-press path.
        resourceVM.getPagePair().observe(this, pair -> {
            if (pair.getFirst() == FRAGMENT_POSITION) {
                boolean newMode = pair.getSecond();
                // The assignment both stores the new mode and chooses the branch: true repeats the
                // long-press setup, false leaves edit mode.
                if (editMode = newMode) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    editSet.clear();
                    editMode = true;
                    mAdapter.notifyDataSetChanged();
                    selectAllView.setTag(false);
                    Drawable drawable = ContextCompat.getDrawable(requireContext(), R.drawable.home_icon_select_none);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    selectAllView.setCompoundDrawables(drawable, null, null, null);
                } else {
                    revertEditMode();
                }
            }
        });

        // Any new home info value reloads the list.
        homeVM.homeInfoData.observe(this, infoModelResult -> {
            onRefresh();
        });

        paperTabVM.getFilterResult().observe(this, result -> {
            dismissProgress();
            if (result.getError() != null) {
                ToastUtils.show(requireContext(), result.getError().getMessage());
                return;
            }
            // The filter data is passed to the dialog as a JSON string; its callback casts the
            // result to a string map, replaces filterMap and reloads.
            PaperTabFilterDialog filterDialog = new PaperTabFilterDialog(requireContext(), JSON.toJSONString(result.getData()));
            filterDialog.setCallback(data -> {
                filterMap.clear();
                filterMap.putAll((Map<String, String>) data);
                onRefresh();
                return null;
            });
            filterDialog.show();
        });

        paperTabVM.getItemResult().observe(this, result -> {
            dismissProgress();
            if (result.getError() != null) {
                ToastUtils.show(requireContext(), result.getError().getMessage());
                return;
            }
            PaperQueryModel.PaperQueryItemModel targetItem = null;
            // Finds the modified paper by the single selected id; tv_modify only sends a request
            // when exactly one id is selected. If several rows matched, the last one would win.
            for (PaperQueryModel.PaperQueryItemModel item : mAdapter.getData()) {
                if (Objects.equals(item.id, editSet.iterator().next())) {
                    targetItem = item;
                }
            }
            if (targetItem == null) {
                return;
            }
            targetItem.name = result.getData().name;
            targetItem.paperTypeId = result.getData().paperTypeId;
            // Adapter positions count header views before data rows, so the data index is shifted
            // by the header count.
            mAdapter.notifyItemChanged(mAdapter.getData().indexOf(targetItem) + mAdapter.getHeaderLayoutCount());
            // Leaves edit mode here and informs resourceVM, then reloads the list from the server.
            revertEditMode();
            resourceVM.updateItemPair(FRAGMENT_POSITION, false);
            onRefresh();
        });

        paperTabVM.getDeleteResult().observe(this, result -> {
            dismissProgress();
            if (result.getError() != null) {
                ToastUtils.show(requireContext(), result.getError().getMessage());
                return;
            }
            // Rows are removed straight from the adapter's data list while editSet still holds the
            // deleted ids; revertEditMode afterwards clears the set and redraws every row.
            Iterator<PaperQueryItemModel> iterator = mAdapter.getData().iterator();
            while (iterator.hasNext()) {
                PaperQueryItemModel item = iterator.next();
                //noinspection SuspiciousMethodCalls
                if (editSet.contains(item.id)) {
                    iterator.remove();
                }
            }

            revertEditMode();
            resourceVM.updateItemPair(FRAGMENT_POSITION, false);
        });

        // The paper type list arrives in answer to tv_modify's queryTypes call and opens the edit
        // dialog.
        paperTabVM.getTypeList().observe(this, result -> {
            dismissProgress();
            if (result.getError() != null) {
                ToastUtils.show(requireContext(), result.getError().getMessage());
                return;
            }
            showInputSelectDialog(result.getData());
        });
    }

    private void showInputSelectDialog(List<Pair<String, String>> data) {
        // Takes the single selected id, which the modify request later uses.
        Integer targetId = editSet.iterator().next();
        PaperQueryModel.PaperQueryItemModel targetItem = null;
        for (PaperQueryModel.PaperQueryItemModel item : mAdapter.getData()) {
            if (Objects.equals(targetId, item.id)) {
                targetItem = item;
            }
        }
        if (targetItem == null) {
            return;
        }

        // Opens the dialog with the paper's current type id as a string, its current name, and the
        // value 2.
        PaperModifyDialog dialog = new PaperModifyDialog(requireContext(),
                data, String.valueOf(targetItem.paperTypeId), targetItem.name, 2);
        dialog.setCallback(new PaperModifyDialog.SaveListener() {
            @Override
            public boolean onSave(@Nullable String paperTypeCode, @Nullable String paperName, @Nullable Integer authType) {
                // Checks name, then type, then view permission, showing a toast and returning
                // false at the first one missing; returns true only after the update request is
                // sent, whose result reaches the getItemResult observer.
                if (TextUtils.isEmpty(paperName)) {
                    ToastUtils.show(requireContext(), "请输入试卷名称");
                    return false;
                }
                if (TextUtils.isEmpty(paperTypeCode)) {
                    ToastUtils.show(requireContext(), "请选择试卷类型");
                    return false;
                }
                if (authType == null) {
                    ToastUtils.show(requireContext(), "请选择试卷查看权限");
                    return false;
                }
                showProgress();
                // targetId是被修改试卷的id
                paperTabVM.updatePaper(targetId, paperName, paperTypeCode, authType);
                return true;
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // getItem can return null for a position outside the data, such as the footer row.
        PaperQueryModel.PaperQueryItemModel data = mAdapter.getItem(position);
        if (data == null) {
            return;
        }
        if (editMode) {
            // Only the clicked row's checkbox image changes, so no adapter notify is needed.
            ImageView checkBox = view.findViewById(R.id.checkbox);
            if (editSet.contains(data.id)) {
                checkBox.setImageResource(R.drawable.home_icon_select_none);
                editSet.remove(data.id);
                // Deselecting any row turns the select-all state off if it was on.
                Boolean tag = (Boolean) selectAllView.getTag();
                if (tag != null && tag) {
                    Drawable drawable = ContextCompat.getDrawable(requireContext(), R.drawable.home_icon_select_none);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    selectAllView.setCompoundDrawables(drawable, null, null, null);
                    selectAllView.setTag(false);
                }
            } else {
                checkBox.setImageResource(R.drawable.home_icon_select_all);
                editSet.add(data.id);

                // Select-all turns on when every loaded row is selected, e.g. the 20th of 20
                // loaded papers; only loaded rows are counted.
                if (editSet.size() == mAdapter.getData().size()) {
                    Drawable drawable = ContextCompat.getDrawable(requireContext(), R.drawable.home_icon_select_all);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    selectAllView.setCompoundDrawables(drawable, null, null, null);
                    selectAllView.setTag(true);
                }
            }
        } else {
            //跳转
            ARouter.getInstance().build("/home/courseware_detail").withInt("coursewareId", data.id).navigation();
        }
    }

    /**
     * Static join point describing onClick, built once in the static initializer and reused by
     * every click.
     */
    private static JoinPoint.StaticPart onClickSignature;

    static {
        preClinit();
    }

    private static void preClinit() {
        Factory factory = new Factory("MyPaperFragment.java", MyPaperFragment.class);
        // Records a method-execution join point for the public onClick(View) of this class.
        onClickSignature = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.orange.note.home.ui.fragment.MyPaperFragment", "android.view.View", "v", "", "void"), 292);
    }

    /**
     * Hides the action bar, clears the selection and redraws all rows. It leaves selectAllView's
     * tag and icon unchanged, since entering edit mode resets them, and it does not post to
     * resourceVM, so each caller does that itself.
     */
    private void revertEditMode() {
        bottomLayout.setVisibility(View.GONE);
        editSet.clear();
        editMode = false;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickSignature, this, this, v);
            SingleClickManager.aspectOf().aroundClick(new MyPaperClickWrapper(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Chooses the action by the clicked view's id; results of the requests it starts arrive
     * through the observers set up in onCreate.
     */
    static final void onClickBody(MyPaperFragment fragment, View v, JoinPoint point) {
        if (v.getId() == R.id.tv_search) {
            // A refresh runs loadData again, which reads the current search text.
            fragment.onRefresh();
        } else if (v.getId() == R.id.ll_filter) {
            fragment.showProgress();
            // Fetches the filter options with the current choices; the getFilterResult observer
            // shows the dialog.
            fragment.paperTabVM.queryPaperFilter(fragment.filterMap);
        } else if (v.getId() == R.id.tv_select_all) {
            Boolean originTag = (Boolean) fragment.selectAllView.getTag();

            // A missing tag counts as false and is then flipped, so the first tap selects all.
            boolean selectedAll = !(originTag == null ? Boolean.FALSE : originTag);
            fragment.selectAllView.setTag(selectedAll);
            if (selectedAll) {
                Drawable drawable = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.home_icon_select_all);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                fragment.selectAllView.setCompoundDrawables(drawable, null, null, null);
                // Adds the ids of loaded rows only, matching the count check in onItemClick.
                for (PaperQueryModel.PaperQueryItemModel item : fragment.mAdapter.getData()) {
                    fragment.editSet.add(item.id);
                }
                fragment.mAdapter.notifyDataSetChanged();
            } else {
                Drawable drawable = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.home_icon_select_none);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                fragment.selectAllView.setCompoundDrawables(drawable, null, null, null);
                fragment.editSet.clear();
                fragment.mAdapter.notifyDataSetChanged();
            }
        } else if (v.getId() == R.id.tv_modify) {
            // Exactly one paper must be selected, because the result handlers take editSet's first
            // id as the paper being modified.
            if (fragment.editSet.size() == 0) {
                ToastUtils.show(fragment.requireContext(), "请选择要修改的试卷");
                return;
            }
            if (fragment.editSet.size() > 1) {
                ToastUtils.showMessageWithIcon(fragment.requireContext(), "当前无法支持多套试卷同时修改", R.drawable.home_icon_toast_emoji);
                return;
            }
            fragment.showProgress();
            // Loads the paper types for the current grade (0 if unset); the getTypeList observer
            // then opens the edit dialog.
            fragment.paperTabVM.queryTypes(AppSettings.getIntOrDefault("grade_id", 0));

        } else if (v.getId() == R.id.tv_delete) {

            if (fragment.editSet.size() == 0) {
                ToastUtils.show(fragment.requireContext(), "请选择要删除的试卷");
                return;
            }

            // Deleting needs confirmation; DeleteConfirmListener sends the request, and the
            // getDeleteResult observer removes the rows.
            CommonDialog confirmDialog = new CommonDialog(fragment.requireContext(), "删除", "是否删除所选试卷？", "取消", "确定");
            confirmDialog.setListener(new DeleteConfirmListener(fragment));
            confirmDialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the page resumes, so changes made elsewhere show up.
        onRefresh();

        mTitleBar.getMenu2TV().setText(AppSettings.getStringOrDefault("subject_name", ""));
    }

    // Rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates as it is;
        // the RuntimeException return type is never produced and only lets callers write throw
        // rethrow(...).
        throw (T) thrown;
    }
}
