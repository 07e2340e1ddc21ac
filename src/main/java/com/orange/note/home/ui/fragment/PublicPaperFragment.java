/*
 * A paged list of papers, reached at route /home/public_paper; BaseListFragment drives paging
 * through loadData at 20 items per page. Edit mode is entered by a long press or by a (2, true)
 * pair from the activity-scoped PaperViewModel2. In edit mode, editSet holds the selected ids and
 * a bottom bar offers select all, modify and delete. Clicks on the search, filter and bottom-bar
 * views pass through SingleClickManager into onClick_aroundBody0. Filter, modify and delete
 * requests go to paperTabVM, and the LiveData observers registered in onCreate dismiss the
 * progress indicator, show any error and update the list. applyFilter replaces the filter map and
 * reloads.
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

import androidx.annotation.DrawableRes;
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

import kotlin.Unit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.Observable;

@Route(path = "/home/public_paper")
public class PublicPaperFragment extends BaseListFragment<PaperQueryModel.PaperQueryItemModel, BaseViewHolder> implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * Static join point built once in the static initializer and handed to the single-click aspect
     * on every click.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    /**
     * Identifies this page in the pairs exchanged through resourceVM; pairs carrying any other
     * first value are ignored.
     */
    private final int FRAGMENT_POSITION = 2;
    /**
     * When true, rows show checkboxes and item clicks toggle selection instead of navigating.
     */
    private boolean editMode = false;
    /**
     * Ids of the selected papers, package-private so the delete confirm listener can read it.
     * Modify needs exactly one entry, and delete sends every entry.
     */
    final Set<Integer> editSet = new HashSet<>();

    private ViewGroup bottomLayout;
    private TextView selectAllView;
    private EditText searchText;
    private HomeViewModel2 homeVM;
    private PaperViewModel2 resourceVM;
    /**
     * Scoped to this fragment, unlike the two activity-scoped view models, and package-private for
     * the delete confirm listener.
     */
    PaperViewModel paperTabVM;
    /**
     * Filter values sent with every page query; applyFilter replaces them all at once.
     */
    private final Map<String, String> filterMap = new HashMap<>();

    static {
        ajc$preClinit();
    }

    // Static join point describing onClick for the single-click aspect
    private static void ajc$preClinit() {
        Factory factory = new Factory("PublicPaperFragment.java", PublicPaperFragment.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.orange.note.home.ui.fragment.PublicPaperFragment", "android.view.View", "v", "", "void"), 292);
    }

    @Override
    public int getLayout() {
        return R.layout.home_fragment_paper_tab;
    }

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
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(requireContext());
    }

    @NonNull
    @Override
    protected BaseQuickAdapter<PaperQueryModel.PaperQueryItemModel, BaseViewHolder> getAdapter() {
        // The checkbox state is read from editMode and editSet at bind time, so any change to
        // either needs a notify call before it shows.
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
                // For example, sort 3 and questionCount 12 render as "编号：3" and "共12题".
                helper.setText(R.id.image_count, "编号：" + item.sort);
                helper.setText(R.id.tv_time, item.createTime);
                helper.setText(R.id.tv_count, "共" + item.questionCount + "题");
                helper.setText(R.id.tv_subject, item.subjectName);
            }
        };
    }

    @Override
    public int getSwipeRefreshLayoutId() {
        return R.id.swipeRefreshLayout;
    }

    @Override
    public int getRecyclerViewId() {
        return R.id.rv_list;
    }

    @Override
    protected Observable<List<PaperQueryModel.PaperQueryItemModel>> loadData(int pageNo, int pageSize) {
        // The search box text is read at load time, so refreshing is all the search button needs
        // to do; the grade id defaults to 0 when none is stored.
        return paperTabVM.queryPapers(AppSettings.getString("schoolYearId"), AppSettings.getInt("subject_id"), 1, AppSettings.getIntOrDefault("grade_id", 0), searchText.getText().toString(), pageNo, pageSize, filterMap);
    }

    @Override
    public int getEmptyViewId() {
        return R.id.empty_view;
    }

    @Override
    protected void initContentView(View parentView) {
        super.initContentView(parentView);
        // The base title bar is hidden, yet onResume still writes the subject name into its menu
        // text.
        mTitleBar.setVisibility(View.GONE);
        bottomLayout = parentView.findViewById(R.id.ll_bottom);
        View modifyView = parentView.findViewById(R.id.tv_modify);
        View deleteView = parentView.findViewById(R.id.tv_delete);
        modifyView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        parentView.findViewById(R.id.ll_filter).setOnClickListener(this);
        selectAllView = parentView.findViewById(R.id.tv_select_all);
        selectAllView.setOnClickListener(this);
        // An 8dp Space footer leaves a gap below the last row.
        Space space = new Space(requireContext());
        space.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dp_8)));
        mAdapter.addFooterView(space);

        mAdapter.setOnItemClickListener(this);
        searchText = parentView.findViewById(R.id.et_search);
        View searchView = parentView.findViewById(R.id.tv_search);
        searchView.setOnClickListener(this);
        // A long press enters edit mode with an empty selection and select-all off, then publishes
        // (2, true) through resourceVM; a long press while already editing returns false, leaving
        // the event unconsumed.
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
                mAdapter.notifyDataSetChanged();
                // The Boolean tag records the select-all state, and onClick and onItemClick both
                // read it.
                selectAllView.setTag(false);
                Drawable drawable = ContextCompat.getDrawable(requireContext(), R.drawable.home_icon_select_none);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                selectAllView.setCompoundDrawables(drawable, null, null, null);
                resourceVM.updateItemPair(FRAGMENT_POSITION, true);

                return true;
            }
        });
    }

    // Clicks pass through the single-click aspect, which runs onClick_aroundBody0
    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
            SingleClickManager singleClickManager = SingleClickManager.aspectOf();
            Object[] args = {this, v, joinPoint};
            // The wrapper carries the fragment, the view and the join point so the aspect can run
            // onClick_aroundBody0 when it lets the click through.
            singleClickManager.aroundClick(new PublicPaperClickWrapper(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // rethrow lets any Throwable leave onClick without wrapping it or declaring it.
            throw rethrow(throwable);
        }
    }

    /**
     * A static body that takes the fragment explicitly and dispatches on the clicked view's id.
     */
    static final void onClick_aroundBody0(PublicPaperFragment fragment, View v, JoinPoint joinPoint) {
        if (v.getId() == R.id.tv_search) {
            fragment.onRefresh();
        } else if (v.getId() == R.id.ll_filter) {
            // The filter options come back through the getFilterResult observer, which opens the
            // filter dialog.
            fragment.showProgress();
            fragment.paperTabVM.queryPaperFilter(fragment.filterMap);
        } else if (v.getId() == R.id.tv_select_all) {
            Boolean tag = (Boolean) fragment.selectAllView.getTag();
            // A missing tag counts as false, and the state is then flipped; for example, false
            // becomes true, which selects every item.
            Boolean selectAll = !(tag == null ? Boolean.FALSE : tag);
            fragment.selectAllView.setTag(selectAll);
            if (selectAll) {
                Drawable drawable = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.home_icon_select_all);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                fragment.selectAllView.setCompoundDrawables(drawable, null, null, null);
                // Only items already loaded into the adapter are added, so unloaded pages stay
                // unselected.
                for (PaperQueryModel.PaperQueryItemModel itemModel : fragment.mAdapter.getData()) {
                    fragment.editSet.add(itemModel.id);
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
            // Modify needs exactly one selection: with zero it prompts the user, and with more
            // than one it shows a toast with an icon.
            if (fragment.editSet.size() == 0) {
                ToastUtils.showMessage(fragment.requireContext(), "请选择要修改的试卷");
                return;
            }
            if (fragment.editSet.size() > 1) {
                ToastUtils.showMessageWithIcon(fragment.requireContext(), "当前无法支持多套试卷同时修改", R.drawable.home_icon_toast_emoji);

                return;
            }
            fragment.showProgress();
            // Fetches the paper types for the grade; the getTypeList observer then opens the
            // modify dialog.
            fragment.paperTabVM.queryTypes(AppSettings.getIntOrDefault("grade_id", 0));

        } else if (v.getId() == R.id.tv_delete) {
            if (fragment.editSet.size() == 0) {
                ToastUtils.showMessage(fragment.requireContext(), "请选择要删除的试卷");
                return;
            }
            CommonDialog dialog = new CommonDialog(fragment.requireContext(), "删除", "是否删除所选试卷？", "取消", "确定");
            // PublicPaperDeleteConfirmListener starts the deletion only when the user confirms.
            dialog.setListener(new PublicPaperDeleteConfirmListener(fragment));
            dialog.show();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // homeVM and resourceVM are taken from the activity and so are shared with its other
        // fragments, while paperTabVM belongs to this fragment alone.
        homeVM = ViewModelProviders.of(requireActivity()).get(HomeViewModel2.class);
        paperTabVM = ViewModelProviders.of(this).get(PaperViewModel.class);
        resourceVM = ViewModelProviders.of(requireActivity()).get(PaperViewModel2.class);
        // Only pairs whose first value is 2 apply here: true starts edit mode with an empty
        // selection and select-all off, and false leaves edit mode.
        resourceVM.getPagePair().observe(this, pair -> {
            if (pair.getFirst() == FRAGMENT_POSITION) {
                editMode = pair.getSecond();
                if (editMode) {
                    // 编辑模式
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
        // Every new home info value reloads the list.
        homeVM.homeInfoData.observe(this, info -> {
            onRefresh();
        });

        paperTabVM.getFilterResult().observe(this, result -> {
            dismissProgress();
            if (result.getError() != null) {
                ToastUtils.showMessage(requireContext(), result.getError().getMessage());
            } else {
                // The filter data is serialized to JSON for the dialog, and its callback wraps
                // this fragment.
                PaperTabFilterDialog dialog = new PaperTabFilterDialog(requireContext(), JSON.toJSONString(result.getData()));
                dialog.setCallback(new PublicPaperDataObserver(this));
                dialog.show();
            }
        });

        // After an update, the code finds the loaded item whose id matches the selected one,
        // copies in the new name and type, redraws that row, leaves edit mode, publishes (2,
        // false) and reloads.
        paperTabVM.getItemResult().observe(this, result -> {
            dismissProgress();
            if (result.getError() != null) {
                ToastUtils.showMessage(requireContext(), result.getError().getMessage());
            } else {
                PaperQueryModel.PaperQueryItemModel tempItem = null;
                for (PaperQueryModel.PaperQueryItemModel itemModel : mAdapter.getData()) {
                    // Relies on editSet still holding the id chosen when modify was tapped.
                    if (Objects.equals(itemModel.id, editSet.iterator().next())) {
                        tempItem = itemModel;
                    }
                }
                if (tempItem == null) {
                    return;
                }
                tempItem.name = result.getData().name;
                tempItem.paperTypeId = result.getData().paperTypeId;
                // The adapter position is the data index plus the header count; for example, index
                // 4 with one header gives 5.
                mAdapter.notifyItemChanged(mAdapter.getData().indexOf(tempItem) + mAdapter.getHeaderLayoutCount());
                revertEditMode();
                resourceVM.updateItemPair(FRAGMENT_POSITION, false);
                onRefresh();
            }
        });

        paperTabVM.getDeleteResult().observe(this, result -> {
            dismissProgress();
            if (result.getError() != null) {
                ToastUtils.showMessage(requireContext(), result.getError().getMessage());
            } else {
                // Removal goes through the iterator so the list can be changed while it is walked.
                // It must run before revertEditMode, because that method clears editSet and then
                // redraws.
                Iterator<PaperQueryModel.PaperQueryItemModel> iterator = mAdapter.getData().iterator();
                while (iterator.hasNext()) {
                    PaperQueryModel.PaperQueryItemModel itemModel = iterator.next();
                    if (editSet.contains(itemModel.id)) {
                        iterator.remove();
                    }
                }

                revertEditMode();
                resourceVM.updateItemPair(FRAGMENT_POSITION, false);
            }
        });

        paperTabVM.getTypeList().observe(this, result -> {
            dismissProgress();
            if (result.getError() != null) {
                ToastUtils.showMessage(requireContext(), result.getError().getMessage());
            } else {
                // 试卷修改
                showInputSelectDialog(result.getData());
            }
        });
    }

    /**
     * Hides the bar, clears the selection and redraws without checkboxes. It does not reset the
     * select-all tag or publish a pair; entering edit mode resets the tag, and callers publish
     * when needed.
     */
    private void revertEditMode() {
        bottomLayout.setVisibility(View.GONE);
        editSet.clear();
        editMode = false;
        mAdapter.notifyDataSetChanged();
    }

    private void showInputSelectDialog(List<Pair<String, String>> typeList) {
        // The id is captured once here and used later by onSave, whatever the selection holds by
        // then.
        Integer paperId = editSet.iterator().next();
        PaperQueryModel.PaperQueryItemModel tempItem = null;
        for (PaperQueryModel.PaperQueryItemModel itemModel : mAdapter.getData()) {
            if (Objects.equals(paperId, itemModel.id)) {
                tempItem = itemModel;
            }
        }
        if (tempItem == null) {
            return;
        }
        // The dialog is prefilled with the item's current type id, as a string, and its current
        // name.
        PaperModifyDialog dialog = new PaperModifyDialog(requireContext(), typeList, String.valueOf(tempItem.paperTypeId), tempItem.name, 1);
        dialog.setCallback(new PaperModifyDialog.SaveListener() {
            @Override
            public boolean onSave(@Nullable String tag, @Nullable String name, @Nullable Integer scope) {
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showMessage(requireContext(), "请输入试卷名称");
                    return false;
                }
                if (TextUtils.isEmpty(tag)) {
                    ToastUtils.showMessage(requireContext(), "请选择试卷类型");
                    return false;
                }
                if (scope == null) {
                    ToastUtils.showMessage(requireContext(), "请选择试卷查看权限");
                    return false;
                }
                showProgress();
                paperTabVM.updatePaper(paperId, name, tag, scope);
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
        PaperQueryModel.PaperQueryItemModel item = mAdapter.getItem(position);
        // getItem yields null for a position outside the data, and such taps are ignored.
        if (item == null) {
            return;
        }
        // 编辑模式
        if (editMode) {
            // The tapped row's checkbox is changed directly rather than rebound through the
            // adapter.
            ImageView checkbox = view.findViewById(R.id.checkbox);

            if (editSet.contains(item.id)) {
                @DrawableRes int resId = R.drawable.home_icon_select_none;
                checkbox.setImageResource(resId);
                editSet.remove(item.id);
                Boolean selectAll = (Boolean) selectAllView.getTag();
                // Deselecting any item turns select-all off when it was on.
                if (selectAll != null && selectAll) {
                    Drawable drawable = ContextCompat.getDrawable(requireContext(), resId);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    selectAllView.setCompoundDrawables(drawable, null, null, null);
                    selectAllView.setTag(false);
                }
            } else {
                @DrawableRes int resId = R.drawable.home_icon_select_all;
                checkbox.setImageResource(resId);
                editSet.add(item.id);
                // Select-all turns on once the selection covers every loaded item; for example,
                // with 20 loaded and 19 selected, tapping the 20th brings the size to 20.
                if (editSet.size() == mAdapter.getData().size()) {
                    Drawable drawable = ContextCompat.getDrawable(requireContext(), resId);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    selectAllView.setCompoundDrawables(drawable, null, null, null);
                    selectAllView.setTag(true);
                }
            }
        } else {
            // 跳转课件详情
            ARouter.getInstance().build("/home/courseware_detail").withInt("coursewareId", item.id).navigation();
        }
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list on every resume and shows the stored subject name, or an empty string
        // when none is stored.
        onRefresh();
        mTitleBar.getMenu2TV().setText(AppSettings.getStringOrDefault("subject_name", ""));
    }


    public Unit applyFilter(Object data) {
        // The cast is unchecked: an argument that is not a Map throws ClassCastException, and
        // entries are not type-checked. The method returns null in place of a Unit value.
        Map<String, String> map = (Map<String, String>) data;
        filterMap.clear();
        filterMap.putAll(map);
        onRefresh();
        return null;
    }

    /**
     * The generic cast throws the original Throwable unchanged; the RuntimeException return type
     * lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
