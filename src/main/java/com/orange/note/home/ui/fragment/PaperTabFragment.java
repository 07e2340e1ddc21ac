/*
 * Shows the list of generated papers in one non-paginated load, with an edit mode for selecting,
 * changing or deleting papers, and a filter dialog started from onBack. Every network action goes
 * through PaperViewModel: a click shows progress and starts a request, and an observer registered
 * in onCreate dismisses progress, shows any error as a toast, and otherwise applies the result.
 * editSet holds the selected paper ids and links these steps. The modify flow reads its single id
 * when the types load, when the dialog saves and when the result arrives. The delete observer
 * removes every id the set holds, and revertEditMode clears the set only after a result is
 * applied.
 */
package com.orange.note.home.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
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
import com.orange.note.common.util.DensityUtils;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.common.widget.CommonSelectInputDialog;
import com.orange.note.common.widget.ConfirmDialog;
import com.orange.note.home.R;
import com.orange.note.home.http.model.PaperQueryModel;
import com.orange.note.home.viewmodel.PaperViewModel;
import com.orange.note.home.widget.FilterDialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import n.g_2;

/**
 * 试卷Tab
 */
@Route(path = "/home/paper_fragment_tab")
public class PaperTabFragment extends BaseListFragment<PaperQueryModel.PaperQueryItemModel, BaseViewHolder>
    implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * Whether the checkboxes and the bottom action bar are shown; onMenuClick sets it and
     * revertEditMode resets it.
     */
    private boolean editMode = false;
    private TextView selectAllView;
    /**
     * One set of checked paper ids, shared by the adapter's convert, the click handlers and the
     * ViewModel observers; it is cleared whenever edit mode starts or ends.
     */
    final Set<Integer> editSet = new HashSet<>();
    private ViewGroup bottomLayout;
    /**
     * Current filter selections, sent with every query in loadData and with loadFilter; the filter
     * observer replaces the map's contents but never the map itself.
     */
    private final Map<String, String> filterMap = new HashMap<>();

    PaperViewModel paperTabVM;

    @Override
    public String getBarTitle() {
        return "精准组卷";
    }

    @Override
    public String getRightTitle() {
        return "编辑";
    }

    @Override
    public String getBackTitle() {
        return "生成时间";
    }

    @Override
    public int getLayout() {
        return R.layout.home_fragment_paper_tab;
    }

    @Override
    protected void initContentView(View contentView) {
        super.initContentView(contentView);
        mBackIcon.setVisibility(View.GONE);
        Drawable drawable = ContextCompat.getDrawable(requireContext(), R.drawable.home_icon_dowm_arrow2);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size; without bounds the arrow would have zero size.
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        mBackTitle.setCompoundDrawablePadding(DensityUtils.dp2px(requireContext(), 5.0F));
        mBackTitle.setCompoundDrawables(null, null, drawable, null);

        bottomLayout = contentView.findViewById(R.id.ll_bottom);
        contentView.findViewById(R.id.tv_modify).setOnClickListener(this);
        contentView.findViewById(R.id.tv_delete).setOnClickListener(this);
        selectAllView = contentView.findViewById(R.id.tv_select_all);
        selectAllView.setOnClickListener(this);

        // A full-width (-1 is MATCH_PARENT) spacer footer, dp_8 tall, leaves a gap below the last
        // paper.
        Space spaceView = new Space(requireContext());
        int height = getResources().getDimensionPixelSize(R.dimen.dp_8);
        spaceView.setLayoutParams(new ViewGroup.LayoutParams(-1, height));
        mAdapter.addFooterView(spaceView);
        mAdapter.setOnItemClickListener(this);

    }

    @NonNull
    @Override
    protected BaseQuickAdapter<PaperQueryModel.PaperQueryItemModel, BaseViewHolder> getAdapter() {
        return new BaseQuickAdapter<PaperQueryModel.PaperQueryItemModel, BaseViewHolder>(R.layout.home_view_paper_tab_item) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, PaperQueryModel.PaperQueryItemModel item) {
                ImageView checkBoxView = helper.getView(R.id.checkbox);
                // Rows are recycled, so both checkbox images are set explicitly and the checkbox
                // is hidden outside edit mode.
                if (editMode) {
                    checkBoxView.setVisibility(View.VISIBLE);
                    if (editSet.contains(item.id)) {
                        checkBoxView.setImageResource(R.drawable.home_icon_select_all);
                    } else {
                        checkBoxView.setImageResource(R.drawable.home_icon_select_none);
                    }
                } else {
                    checkBoxView.setVisibility(View.GONE);
                }
                helper.setText(R.id.paper_name, item.name);
                helper.setText(R.id.image_count, "编号：" + item.sort);
                helper.setText(R.id.tv_time, item.createTime);
                helper.setText(R.id.tv_count, "共" + item.questionCount + "题");
                helper.setText(R.id.tv_subject, item.subjectName);
            }
        };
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
    public int getEmptyViewId() {
        return R.id.empty_view;
    }

    @Override
    public int getSwipeRefreshLayoutId() {
        return R.id.swipeRefreshLayout;
    }

    @Override
    protected boolean hasLoadMore() {
        return false;
    }

    @Override
    protected g_2<List<PaperQueryModel.PaperQueryItemModel>> loadData(int pageNo, int pageSize) {
        // The page arguments are unused: hasLoadMore is false, so the whole list comes from one
        // query built from stored settings and the current filterMap, with a missing grade falling
        // back to 0.
        return paperTabVM.queryPapers(AppSettings.getString("schoolYearId"), AppSettings.getInt("subject_id"), 2,
            AppSettings.getInt("grade_id", 0), filterMap);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        paperTabVM = ViewModelProviders.of(this).get(PaperViewModel.class);
        // Observers use this fragment as lifecycle owner, and each one first dismisses the
        // progress shown when its request started.
        paperTabVM.getFilterLiveData().observe(this, result -> {
            dismissProgress();
            if (result.getError() != null) {
                ToastUtils.show(requireContext(), result.getError().getMessage());
                return;
            }
            // The loaded filter options reach FilterDialog as a JSON string.
            FilterDialog previewDialog = new FilterDialog(requireContext(), JSON.toJSONString(result.getData()));
            previewDialog.setOnFilterListener(data -> {
                @SuppressWarnings("unchecked")
                Map<String, String> filterData = (Map<String, String>) data;
                // Clearing first drops filters the user removed, and the map stays the same object
                // loadData reads, so onRefresh queries with the new filters.
                filterMap.clear();
                filterMap.putAll(filterData);
                this.onRefresh();
                return null;
            });
            previewDialog.show();
        });

        paperTabVM.getModifyLiveData().observe(this, result -> {
            dismissProgress();
            if (result.getError() != null) {
                ToastUtils.show(requireContext(), result.getError().getMessage());
                return;
            }
            // Finds the paper being modified through the single id still in editSet;
            // revertEditMode runs only afterwards, so the id is still present here.
            PaperQueryModel.PaperQueryItemModel tempItem = null;
            for (PaperQueryModel.PaperQueryItemModel item: mAdapter.getData()) {
                if (Objects.equals(item.id, editSet.iterator().next())) {
                    tempItem = item;
                }
            }
            if (tempItem == null) {
                return;
            }
            // Only the name and type are copied from the server result; the row's other fields
            // keep their values.
            PaperQueryModel.PaperQueryItemModel item = Objects.requireNonNull(result.getData());
            tempItem.name = item.name;
            tempItem.paperTypeId = item.paperTypeId;

            // Adapter positions include header views, so the header count is added to the data
            // index; for example, with one header, the paper at index 2 sits at position 3.
            mAdapter.notifyItemChanged(mAdapter.getData().indexOf(tempItem) + mAdapter.getHeaderLayoutCount());
            revertEditMode();
        });

        paperTabVM.getDeleteLiveData().observe(this, result -> {
            dismissProgress();
            if (result.getError() != null) {
                ToastUtils.show(requireContext(), result.getError().getMessage());
                return;
            }
            // Removes the deleted papers from the adapter's data in place. The list is redrawn by
            // notifyDataSetChanged inside revertEditMode, which must come after this loop because
            // it empties editSet.
            Iterator<PaperQueryModel.PaperQueryItemModel> iterator = mAdapter.getData().iterator();
            while (iterator.hasNext()) {
                PaperQueryModel.PaperQueryItemModel item = iterator.next();
                if (editSet.contains(item.id)) {
                    iterator.remove();
                }
            }
            revertEditMode();
        });

        paperTabVM.getPaperTypeLiveData().observe(this, result -> {
            dismissProgress();
            if (result.getError() != null) {
                ToastUtils.show(requireContext(), result.getError().getMessage());
                return;
            }
            // The loaded paper types go straight into the modify dialog.
            showInputSelectDialog(result.getData());
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Queries the list again each time the fragment resumes, using the current filters.
        this.onRefresh();
    }

    @Override
    public void onBack() {
        showProgress();
        // Loads the filter options with the current filterMap; the filter observer then opens the
        // dialog.
        paperTabVM.loadFilter(filterMap);
    }

    @Override
    public void onMenuClick() {
        if (!editMode) {
            setBarRightButton("退出编辑");
            mRightView.setTextColor(Color.parseColor("#FF7B75"));
            bottomLayout.setVisibility(View.VISIBLE);
            // Entering edit mode starts from an empty selection and redraws every row so the
            // checkboxes appear.
            editSet.clear();
            editMode = true;
            mAdapter.notifyDataSetChanged();
        } else {
            revertEditMode();
        }
    }

    /**
     * Restores the normal state after leaving edit mode or after a change or delete succeeds: it
     * empties the selection, resets the select-all tag and icon, and redraws the rows without
     * checkboxes.
     */
    private void revertEditMode() {
        setBarRightButton("编辑");
        mRightView.setTextColor(Color.parseColor("#333333"));
        bottomLayout.setVisibility(View.GONE);
        editSet.clear();
        // The tag holds the select-all state that onClick and onItemClick read.
        selectAllView.setTag(Boolean.FALSE);
        Drawable drawable = ContextCompat.getDrawable(requireContext(), R.drawable.home_icon_select_none);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        selectAllView.setCompoundDrawables(drawable, null, null, null);
        editMode = false;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        PaperQueryModel.PaperQueryItemModel item = mAdapter.getItem(position);
        if (item == null) {
            return;
        }
        if (editMode) {
            // Only the tapped row's checkbox image is swapped, so no adapter refresh is needed.
            ImageView imageView = view.findViewById(R.id.checkbox);
            if (editSet.contains(item.id)) {
                imageView.setImageResource(R.drawable.home_icon_select_none);
                editSet.remove(item.id);
                // Unchecking any row means not all rows are selected, so a set select-all flag is
                // cleared.
                Boolean isAll = (Boolean) selectAllView.getTag();
                if (isAll != null && isAll) {
                    Drawable drawable = ContextCompat.getDrawable(requireContext(), R.drawable.home_icon_select_none);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    selectAllView.setCompoundDrawables(drawable, null, null, null);
                    selectAllView.setTag(Boolean.FALSE);
                }
            } else {
                imageView.setImageResource(R.drawable.home_icon_select_all);
                editSet.add(item.id);
                // Select-all turns on once every paper is checked; for example, with 3 papers,
                // checking the third makes the set size 3 and shows the select-all icon.
                if (editSet.size() == mAdapter.getData().size()) {
                    Drawable drawable = ContextCompat.getDrawable(requireContext(), R.drawable.home_icon_select_all);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    selectAllView.setCompoundDrawables(drawable, null, null, null);
                    selectAllView.setTag(Boolean.TRUE);
                }
            }
        } else {
            // Outside edit mode, a tap opens the detail screen and passes the paper id as
            // coursewareId.
            ARouter.getInstance().build("/home/courseware_detail")
                .withInt("coursewareId", item.id).navigation();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_select_all) {
            Boolean isSelectAll = (Boolean) selectAllView.getTag();
            // A missing tag counts as not selected, so the first tap selects all.
            isSelectAll = (isSelectAll == null) ? Boolean.FALSE : isSelectAll;
            isSelectAll = !isSelectAll;
            selectAllView.setTag(isSelectAll);
            if (isSelectAll) {
                Drawable drawable = ContextCompat.getDrawable(requireContext(), R.drawable.home_icon_select_all);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                selectAllView.setCompoundDrawables(drawable, null, null, null);
                // Adds every loaded paper id; ids already checked are ignored by the set.
                for (PaperQueryModel.PaperQueryItemModel item: mAdapter.getData()) {
                    editSet.add(item.id);
                }
                mAdapter.notifyDataSetChanged();
            } else {
                Drawable drawable = ContextCompat.getDrawable(requireContext(), R.drawable.home_icon_select_none);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                selectAllView.setCompoundDrawables(drawable, null, null, null);
                editSet.clear();
                mAdapter.notifyDataSetChanged();
            }
        } else if (v.getId() == R.id.tv_modify) {
            // A change needs exactly one selected paper, because the dialog and the result handler
            // each read a single id from editSet.
            if (editSet.size() == 0) {
                ToastUtils.show(requireContext(), "请选择要修改的试卷");
                return;
            }
            if (editSet.size() > 1) {
                ToastUtils.showWithIcon(requireContext(), "当前无法支持多套试卷同时修改", R.drawable.home_icon_toast_emoji);
                return;
            }
            showProgress();
            // Paper types are loaded first; their observer opens the modify dialog.
            paperTabVM.loadPaperTypes(AppSettings.getInt("grade_id", 0));
        } else if (v.getId() == R.id.tv_delete) {
            if (editSet.size() == 0) {
                ToastUtils.show(requireContext(), "请选择要删除的试卷");
                return;
            }
            ConfirmDialog dialog = new ConfirmDialog(requireContext(), "删除", "是否删除所选试卷？", "取消", "确定");
            dialog.setListener(new ConfirmDialog.Listener() {
                @Override
                public void onConfirm() {
                    showProgress();
                    // The live editSet is passed, and the delete observer later removes the papers
                    // whose ids it still holds.
                    paperTabVM.deletePapers(editSet);
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();
        }
    }

    private void showInputSelectDialog(List<Pair<String, String>> subjectList) {
        // Takes the single selected id, which was checked before the types were loaded.
        Integer editId = editSet.iterator().next();
        PaperQueryModel.PaperQueryItemModel tempItem = null;
        for (PaperQueryModel.PaperQueryItemModel item: mAdapter.getData()) {
            if (Objects.equals(editId, item.id)) {
                tempItem = item;
            }
        }
        if (tempItem == null) {
            return;
        }
        // The dialog is filled in with the paper's current type id and name.
        CommonSelectInputDialog dialog = new CommonSelectInputDialog(requireContext(),"修改试卷"
            , subjectList, String.valueOf(tempItem.paperTypeId), tempItem.name, "试卷名称"
            , "试卷类型", "取消", "保存");
        dialog.setOnInputListener(new CommonSelectInputDialog.InputListener() {
            @Override
            public boolean onConfirm(@Nullable String selectValue, @Nullable String inputValue) {
                // Both fields are required; an empty one shows a toast and returns false without
                // sending a request.
                if (TextUtils.isEmpty(inputValue)) {
                    ToastUtils.show(requireContext(), "请输入试卷名称");
                    return false;
                }
                if (TextUtils.isEmpty(selectValue)) {
                    ToastUtils.show(requireContext(), "请选择试卷类型");
                    return false;
                }
                showProgress();
                // Sends the captured editId; the modify observer then updates the matching row.
                paperTabVM.modifyPaper(editId, Objects.requireNonNull(inputValue), Objects.requireNonNull(selectValue));
                return true;
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }
}
