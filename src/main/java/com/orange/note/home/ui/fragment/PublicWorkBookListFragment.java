/*
 * Shows a workbook's chapter and lesson tree as nested RecyclerViews, each row with correction and
 * revision progress, and lets the user tick nodes to export. loadData fetches the tree through the
 * shared HomeWorkbookPresenter and records which nodes start expanded. It also records an index
 * path to the last corrected chapter, which setDataCompleted scrolls to once. bindNode binds every
 * row at every depth; node rows recurse into themselves, while a leaf row's children use a simpler
 * layout. The click listeners and onClick change showSubListId, selectedSet and zhangJieSet and
 * then rebind the rows. Export mode is switched on and off by the presenter's flagResult, and the
 * exported file comes back through exportResult.
 */
package com.orange.note.home.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orange.note.common.AppSettings;
import com.orange.note.common.arch.Result2;
import com.orange.note.common.base.BaseListFragment;
import com.orange.note.common.util.CollectionUtils;
import com.orange.note.common.util.FileShareUtils;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.home.R;
import com.orange.note.home.http.model.PublicWorkBookListModel.ProgressVO;
import com.orange.note.home.http.model.PublicWorkBookListModel.SubNodeListBean;
import com.orange.note.home.viewmodel.HomeWorkbookPresenter;
import com.orange.note.home.widget.GroupDividerDecoration;
import com.orange.note.home.widget.ListDividerDecoration;
import com.orange.note.singleclick.SingleClickManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.Observable;

/**
 * 公用题库列表
 */
@Route(path = "/home/public_work_book_list")
public class PublicWorkBookListFragment extends BaseListFragment<SubNodeListBean, BaseViewHolder> implements View.OnClickListener {
    /**
     * Routing argument; it is sent to loadNodeTree, and onward to the detail route and to
     * exportPaper.
     */
    @Autowired(name = "classId")
    int classId;
    @Autowired(name = "subjectId")
    String subjectId;
    @Autowired(name = "workbookId")
    int workbookId;

    /**
     * Ids of the expanded nodes. bindNode shows a node's child list only when its id is in this
     * set, and the switch and chapter listeners toggle membership.
     */
    final Set<String> showSubListId = new HashSet<>();
    /**
     * Index path to the last corrected chapter. Entries are added innermost first, and the
     * top-level index is added last, which is the order setDataCompleted reads them backwards
     * from.
     */
    private final List<Integer> showSubListPosition = new ArrayList<>();
    /**
     * Progress entries, matched to rows by id. Null until a load returns a non-empty tree.
     */
    public List<ProgressVO> correctProgressList;

    /**
     * Message from the server that is toasted when a lesson has no corrected students. A fixed
     * text is used when it is empty.
     */
    String noCorrectToast = "";

    private HomeWorkbookPresenter publicWorkBookVM;

    private ViewGroup bottomLayout;
    TextView confirmButton;
    TextView all_select;


    /**
     * Set from flagResult. It decides whether rows show checkboxes and whether row clicks select
     * or navigate.
     */
    boolean isExportMode;
    /**
     * Ids of every ticked node, both chapters and lessons; this whole set is sent to exportPaper.
     */
    Set<String> selectedSet = new HashSet<>();
    /**
     * Ticked ids that are not leaves, so selectedSet.size() minus zhangJieSet.size() gives the
     * ticked lesson count. For example, a chapter plus its 3 lessons gives 4 - 1 = 3.
     */
    Set<String> zhangJieSet = new HashSet<>();
    boolean allSelect = false;

    @Override
    public int getSwipeRefreshLayoutId() {
        return R.id.swipeRefreshLayout;
    }

    @Override
    public int getRecyclerViewId() {
        return R.id.recyclerView;
    }

    @Override
    public int getLayout() {
        return R.layout.home_fragment_public_work_book_list;
    }

    @Override
    @NonNull
    protected RecyclerView.LayoutManager getLayoutManager() {
        // A single vertical list. Nested lists get their own LinearLayoutManager in bindNode.
        return new LinearLayoutManager(requireContext());
    }

    @Override
    protected void initContentView(View contentView) {
        // The bottom bar, the confirm button and the select-all control are held in fields because
        // observers and click handlers update them later.
        super.initContentView(contentView);
        bottomLayout = contentView.findViewById(R.id.ll_bottom);
        recyclerView.addItemDecoration(new ListDividerDecoration(this.requireContext(), RecyclerView.VERTICAL));

        confirmButton = contentView.findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(this);
        all_select = contentView.findViewById(R.id.all_select);
        all_select.setOnClickListener(this);
    }

    @Override
    public String getBarTitle() {
        // No title is needed because showTitleBar turns the title bar off.
        return null;
    }

    @Override
    public boolean showTitleBar() {
        return false;
    }

    @Override
    public int getEmptyViewId() {
        return R.id.empty_view;
    }

    /**
     * Makes the scroll to the last corrected chapter happen only once per fragment instance, even
     * though setDataCompleted can run again on refresh.
     */
    private boolean isFirstResume = true;


    /**
     * Walks the subtree depth first and adds every node's id to set; non-leaf ids are also added
     * to zhangJieSet. Adding an id twice has no effect because both are sets. A null node stops
     * the walk.
     */
    final void addAllSubId(SubNodeListBean data, Set<String> set) {
        if (data == null) {
            return;
        }
        set.add(data.id);
        if (!data.leaf) {
            //非课时
            zhangJieSet.add(data.id);
        }
        if (!CollectionUtils.isCollectionEmpty(data.subNodeList)) {
            for (SubNodeListBean item : data.subNodeList) {
                addAllSubId(item, set);
            }
        }
    }

    /**
     * The reverse of addAllSubId: it removes the node and all its descendants from set and from
     * zhangJieSet.
     */
    final void deleteAllSubId(SubNodeListBean item, Set<String> set) {
        if (item == null) {
            return;
        }
        set.remove(item.id);
        zhangJieSet.remove(item.id);
        if (!CollectionUtils.isCollectionEmpty(item.subNodeList)) {
            for (SubNodeListBean data : item.subNodeList) {
                deleteAllSubId(data, set);
            }
        }
    }

    @Override
    protected void setDataCompleted() {
        super.setDataCompleted();
        // The scroll runs only when loadData found a path, and only the first time.
        if (showSubListPosition.isEmpty() || !isFirstResume) {
            return;
        }
        isFirstResume = false;
        // The idle handler runs once the main looper has no pending messages, so the new rows have
        // usually been laid out by then and getChildAt can find them.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

            @Override
            public boolean queueIdle() {
                // If a child at some index is not laid out, getChildAt returns null and the walk
                // throws; the catch then abandons the rest of the scroll.
                try {
                    RecyclerView animateRecyclerView = recyclerView;
                    for (int i = showSubListPosition.size() - 1; i >= 0; i--) {
                        int position = showSubListPosition.get(i);
                        if (i == showSubListPosition.size() - 1) {
                            // The last entry is the top-level index, so the outer list jumps there
                            // first. Each earlier entry is an index inside the nested list found
                            // at the previous step. The outer list is then scrolled by the summed
                            // heights of that nested list's children 0..position. Example: entries
                            // [0, 1, 2] give smoothScrollToPosition(2), then a scroll by the
                            // heights of nested children 0 and 1, then by nested child 0.
                            recyclerView.smoothScrollToPosition(position);
                        } else {
                            // Moves down past nested rows 0..position inside the list reached so
                            // far, so the target row ends up near the top.
                            int slideHeight = 0;
                            for (int j = 0; j <= position; j++) {
                                slideHeight += animateRecyclerView.getChildAt(j).getHeight();
                            }
                            final int finalTop = slideHeight;
                            // The scroll is posted so that it comes after the smooth scroll that
                            // has already started.
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerView.scrollBy(0, finalTop);
                                }
                            });
                        }
                        // Steps into the nested list of the row at this index so the next, deeper
                        // entry is measured there.
                        animateRecyclerView = animateRecyclerView.getChildAt(position).findViewById(R.id.recyclerView);
                    }
                } catch (Exception e) {
                    //ignore
                }

                // Returning false removes the idle handler, so the scroll runs once.
                return false;
            }
        });
    }

    @Override
    @NonNull
    protected BaseQuickAdapter<SubNodeListBean, BaseViewHolder> getAdapter() {
        // Top-level rows use the same binder as nested non-leaf rows, so every depth looks and
        // behaves alike.
        return new BaseQuickAdapter<SubNodeListBean, BaseViewHolder>(R.layout.home_view_public_work_book_item) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, SubNodeListBean item) {
                bindNode(helper, item, this);
            }
        };
    }

    @Override
    protected boolean hasLoadMore() {
        // The whole tree arrives in one request, so there is no paging and loadData ignores page
        // and pageSize.
        return false;
    }

    @Override
    protected Observable<List<SubNodeListBean>> loadData(int page, int pageSize) {
        return publicWorkBookVM.loadNodeTree(classId, subjectId, workbookId)
                .map(publicWorkBookListModel -> {
                    // An empty tree ends the work here, leaving the progress list, the toast text
                    // and the expanded ids as they were.
                    if (CollectionUtils.isCollectionEmpty(publicWorkBookListModel.nodeList)) {
                        return new ArrayList<>();
                    }
                    correctProgressList = publicWorkBookListModel.correctProgressList;
                    noCorrectToast = publicWorkBookListModel.noCorrectToast;
                    if (publicWorkBookListModel.latestCorrectId != null) {
                        showSubListId.add(publicWorkBookListModel.latestCorrectId);
                    }
                    // 把上次批改的试卷原来的章节打开
                    if (workbookId == AppSettings.getIntOrDefault("last_correct_workbook_id", 0)) {
                        for (SubNodeListBean subNodeListBean : publicWorkBookListModel.nodeList) {
                            // findSubListId expands and records the path below this node. Its
                            // index is then added here, last, and the first match ends the search.
                            if (findSubListId(subNodeListBean, AppSettings.getString("last_correct_chapter_id"))) {
                                showSubListId.add(subNodeListBean.id);
                                showSubListPosition.add(publicWorkBookListModel.nodeList.indexOf(subNodeListBean));
                                break;
                            }
                        }
                    }
                    // 无数据则展开第一章
                    if (showSubListId.isEmpty() && publicWorkBookListModel.nodeList != null && publicWorkBookListModel.nodeList.size() > 0) {
                        showSubListId.add(publicWorkBookListModel.nodeList.get(0).id);
                    }
                    return publicWorkBookListModel.nodeList;
                });

    }

    /**
     * Depth-first search for chapterId. On the way back out of the match, each level adds the
     * child it went through to showSubListId and that child's index to showSubListPosition, so the
     * path is recorded innermost first. An empty chapterId matches nothing.
     */
    private boolean findSubListId(SubNodeListBean item, String chapterId) {
        if (item == null || TextUtils.isEmpty(chapterId)) {
            return false;
        }
        if (chapterId.equals(item.id)) {
            showSubListId.add(item.id);
            return true;
        }
        if (!CollectionUtils.isCollectionEmpty(item.subNodeList)) {
            for (SubNodeListBean subNodeListBean : item.subNodeList) {
                if (findSubListId(subNodeListBean, chapterId)) {
                    showSubListId.add(subNodeListBean.id);
                    showSubListPosition.add(item.subNodeList.indexOf(subNodeListBean));
                    return true;
                }
            }
        }
        return false;
    }


    private void bindNode(BaseViewHolder helper, SubNodeListBean item, BaseQuickAdapter<SubNodeListBean, BaseViewHolder> adapter) {
        TextView nameView = helper.getView(R.id.tv_name);
        nameView.setText(item.name);
        ImageView switchView = helper.getView(R.id.iv_sub_switch);
        // Every bind makes new listeners that capture this item and the adapter that owns the row.
        // A toggle therefore refreshes the list the row lives in.
        switchView.setOnClickListener(new SubListSwitchClickListener(this, item, adapter));
        ImageView checkbox = helper.getView(R.id.checkbox);
        // Both checkboxes show the ticked image only when this exact id is in selectedSet.
        if (isExportMode) {
            checkbox.setVisibility(View.VISIBLE);
            if (selectedSet.contains(item.id)) {
                checkbox.setImageResource(R.drawable.cg_choose);
            } else {
                checkbox.setImageResource(R.drawable.cg_choose_grey);
            }
        } else {
            checkbox.setVisibility(View.GONE);
        }

        TextView nameSubView = helper.getView(R.id.tv_name_sub);
        nameSubView.setText(item.name);
        ImageView finishView = helper.getView(R.id.iv_correct_finish);
        TextView correctCount = helper.getView(R.id.tv_already_correct_count);
        TextView reviseCount = helper.getView(R.id.tv_already_revise_count);
        // Recycled views can carry another row's progress, so the placeholders are reset before
        // any lookup.
        finishView.setVisibility(View.GONE);
        correctCount.setText("已批改学生：-");
        reviseCount.setText("已订正学生：-");
        reviseCount.setVisibility(View.VISIBLE);

        ImageView checkbox2 = helper.getView(R.id.checkbox2);
        if (isExportMode) {
            checkbox2.setVisibility(View.VISIBLE);
            if (selectedSet.contains(item.id)) {
                checkbox2.setImageResource(R.drawable.cg_choose);
            } else {
                checkbox2.setImageResource(R.drawable.cg_choose_grey);
            }
        } else {
            checkbox2.setVisibility(View.GONE);
        }

        ConstraintLayout subView = helper.getView(R.id.view_item_sub);
        RelativeLayout view1 = helper.getView(R.id.rl_view_1);
        view1.setOnClickListener(new ChapterClickListener(this, item, adapter));
        // Rows with children show the chapter header (view1); rows without children show the
        // lesson view with progress. Both views are set on every bind.
        if (item.subNodeList != null && item.subNodeList.size() > 0) {
            subView.setVisibility(View.GONE);
            view1.setVisibility(View.VISIBLE);
        } else {
            subView.setVisibility(View.VISIBLE);
            view1.setVisibility(View.GONE);
            // Linear lookup by id. With total 0 the placeholders stay. Otherwise, for example,
            // value 5 and total 5 show the finish icon and the text "5/5" in the format string;
            // revision counts appear only when canRevise is set.
            if (correctProgressList != null && correctProgressList.size() > 0) {
                for (int i = 0; i < correctProgressList.size(); i++) {
                    if (correctProgressList.get(i).id.equals(item.id)) {
                        if (correctProgressList.get(i).total == 0) {
                            finishView.setVisibility(View.GONE);
                        } else {
                            if (correctProgressList.get(i).value == correctProgressList.get(i).total) {
                                finishView.setVisibility(View.VISIBLE);
                            } else {
                                finishView.setVisibility(View.GONE);
                            }
                            correctCount.setText(String.format(getString(R.string.home_already_correct_count_format),
                                    correctProgressList.get(i).value, correctProgressList.get(i).total));
                            if (correctProgressList.get(i).canRevise) {
                                reviseCount.setVisibility(View.VISIBLE);
                                reviseCount.setText(String.format(getString(R.string.home_already_revise_count_format),
                                        correctProgressList.get(i).reviseValue, correctProgressList.get(i).total));
                            } else {
                                reviseCount.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
        // The listener is attached whether or not the lesson view is visible, but it only gets
        // clicks when the lesson view is shown.
        subView.setOnClickListener(new LessonClickListener(this, item, adapter));
        RecyclerView subRecycleView = helper.getView(R.id.recyclerView);
        // Each bind makes a new layout manager and adapter for the nested list, so its contents
        // always follow the item being bound now.
        subRecycleView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // A leaf node's children use the sub-item layout, and their clicks are handled by the item
        // click listener below. A non-leaf node's children are bound recursively through bindNode.
        if (item.leaf) {
            BaseQuickAdapter<SubNodeListBean, BaseViewHolder> subAdapter = new BaseQuickAdapter<SubNodeListBean, BaseViewHolder>(
                    R.layout.home_public_work_book_item_sub_item, item.subNodeList) {
                @Override
                protected void convert(@NonNull BaseViewHolder helper, SubNodeListBean item) {
                    TextView nameView = helper.getView(R.id.tv_name);
                    nameView.setText(item.name);
                    ImageView finishView = helper.getView(R.id.iv_correct_finish);
                    TextView reviseCount = helper.getView(R.id.tv_already_revise_count);
                    TextView correctCount = helper.getView(R.id.tv_already_correct_count);
                    ImageView checkbox2 = helper.getView(R.id.checkbox2);
                    if (isExportMode) {
                        checkbox2.setVisibility(View.VISIBLE);
                        if (selectedSet.contains(item.id)) {
                            checkbox2.setImageResource(R.drawable.cg_choose);
                        } else {
                            checkbox2.setImageResource(R.drawable.cg_choose_grey);
                        }
                    } else {
                        checkbox2.setVisibility(View.GONE);
                    }
                    finishView.setVisibility(View.GONE);
                    correctCount.setText("已批改学生：-");
                    reviseCount.setText("已订正学生：-");
                    reviseCount.setVisibility(View.VISIBLE);
                    if (correctProgressList != null && correctProgressList.size() > 0) {
                        for (int i = 0; i < correctProgressList.size(); i++) {
                            if (correctProgressList.get(i).id.equals(item.id)) {
                                if (correctProgressList.get(i).total == 0) {
                                    finishView.setVisibility(View.GONE);
                                } else {
                                    if (correctProgressList.get(i).value == correctProgressList.get(i).total) {
                                        finishView.setVisibility(View.VISIBLE);
                                    } else {
                                        finishView.setVisibility(View.GONE);
                                    }
                                    correctCount.setText(String.format(getString(R.string.home_already_correct_count_format),
                                            correctProgressList.get(i).value, correctProgressList.get(i).total));
                                    if (correctProgressList.get(i).canRevise) {
                                        reviseCount.setVisibility(View.VISIBLE);
                                        reviseCount.setText(String.format(getString(R.string.home_already_revise_count_format),
                                                correctProgressList.get(i).reviseValue, correctProgressList.get(i).total));
                                    } else {
                                        reviseCount.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                }
            };
            // Handles clicks on the children of a leaf node. In export mode it toggles the tick
            // and updates the checkbox image directly, without notifying the adapter; otherwise it
            // opens the child's detail, as LessonClickListener does.
            subAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    SubNodeListBean item = (SubNodeListBean) adapter.getItem(position);
                    if (isExportMode) {
                        ImageView checkbox2 = view.findViewById(R.id.checkbox2);
                        if (selectedSet.contains(item.id)) {
                            checkbox2.setImageResource(R.drawable.cg_choose_grey);
                            selectedSet.remove(item.id);
                            zhangJieSet.remove(item.id);
                            // Unticking anything also turns select-all off, the same steps as
                            // clearAllSelect.
                            allSelect = false;
                            all_select.setTextColor(Color.parseColor("#999999"));
                            Drawable drawable = ContextCompat.getDrawable(requireContext(), R.drawable.cg_choose_grey);
                            drawable.setBounds(0, 0,
                                    drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            all_select.setCompoundDrawables(drawable, null, null, null);
                            confirmButton.setText(getString(R.string.home_export_keshi_text_format, selectedSet.size() - zhangJieSet.size()));
                        } else {
                            checkbox2.setImageResource(R.drawable.cg_choose);
                            selectedSet.add(item.id);
                            if (!item.leaf) {
                                zhangJieSet.add(item.id);
                            }
                            confirmButton.setText(getString(R.string.home_export_keshi_text_format, selectedSet.size() - zhangJieSet.size()));
                        }
                    } else {
                        // The total comes from the last progress entry whose id matches. The
                        // detail page opens only when at least one student is counted.
                        int total = 0;
                        if (correctProgressList != null && correctProgressList.size() > 0) {
                            for (int i = 0; i < correctProgressList.size(); i++) {
                                if (correctProgressList.get(i).id.equals(item.id)) {
                                    total = correctProgressList.get(i).total;
                                }
                            }
                            if (total > 0) {
                                ARouter.getInstance().build("/home/work_book_detail")
                                        .withInt("classId", classId)
                                        .withString("chapterId", item.id)
                                        .withString("coursewareId", item.coursewareId)
                                        .navigation();
                            } else {
                                if (TextUtils.isEmpty(noCorrectToast)) {
                                    ToastUtils.showMessage(requireContext(), "章节批改学生为空默认文本");
                                } else {
                                    ToastUtils.showMessage(requireContext(), noCorrectToast);
                                }
                            }
                        } else {
                            if (TextUtils.isEmpty(noCorrectToast)) {
                                ToastUtils.showMessage(requireContext(), "章节批改学生为空默认文本");
                            } else {
                                ToastUtils.showMessage(requireContext(), noCorrectToast);
                            }
                        }
                    }
                }
            });
            subRecycleView.setAdapter(subAdapter);
        } else {
            // Non-leaf children are full nodes again, so they recurse with their own adapter as
            // the one to refresh.
            BaseQuickAdapter<SubNodeListBean, BaseViewHolder> subAdapter = new BaseQuickAdapter<SubNodeListBean, BaseViewHolder>(
                    R.layout.home_view_public_work_book_item, item.subNodeList) {
                @Override
                protected void convert(@NonNull BaseViewHolder helper, SubNodeListBean item) {
                    bindNode(helper, item, this);
                }
            };
            subRecycleView.setAdapter(subAdapter);
        }
        GroupDividerDecoration dividerDecoration = new GroupDividerDecoration(requireContext());
        // Recycled nested lists keep their decorations, so the divider is added only once per
        // list.
        if (subRecycleView.getItemDecorationCount() == 0) {
            subRecycleView.addItemDecoration(dividerDecoration);
        }
        // Expansion is read from showSubListId on every bind, which is why toggling only needs a
        // notifyDataSetChanged.
        if (showSubListId.contains(item.id)) {
            switchView.setImageResource(R.drawable.home_icon_public_book_sub_hide);
            subRecycleView.setVisibility(View.VISIBLE);
        } else {
            switchView.setImageResource(R.drawable.home_icon_public_book_sub_show);
            subRecycleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the parent fragment, so this list shares export mode and results with it.
        // The activity host (PublicWorkBookListActivity) has no parent fragment: the activity scope is shared then.
        publicWorkBookVM = (getParentFragment() != null ? ViewModelProviders.of(getParentFragment()) : ViewModelProviders.of(requireActivity())).get(HomeWorkbookPresenter.class);
        // Export mode changes come from the presenter. Turning export mode on shows the bar and
        // the current lesson count. Turning it off hides the bar, resets select-all and empties
        // both selection sets.
        publicWorkBookVM.flagResult.observe(this, new Observer<Result2<Boolean>>() {
            @Override
            public void onChanged(Result2<Boolean> booleanResult2) {
                isExportMode = booleanResult2.getData();
                if (isExportMode) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    confirmButton.setText(getString(R.string.home_export_keshi_text_format, selectedSet.size() - zhangJieSet.size()));
                    // Rebinding all rows shows or hides every checkbox at every depth.
                    mAdapter.notifyDataSetChanged();
                } else {
                    bottomLayout.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                    allSelect = false;
                    clearAllSelect();
                    selectedSet.clear();
                    zhangJieSet.clear();
                }
            }
        });
        publicWorkBookVM.exportResult.observe(this, new Observer<Result2<String>>() {
            @Override
            public void onChanged(Result2<String> stringResult2) {
                // Results that arrive while the fragment is hidden are dropped, and the progress
                // from onClick stays shown in that case.
                if (!isVisible()) {
                    return;
                }
                dismissProgress();
                if (stringResult2 == null) {
                    return;
                }
                Throwable error = stringResult2.getError();
                if (error != null) {
                    ToastUtils.showMessage(requireActivity(), error.getMessage());
                } else {
                    // The parent, when present, must be a PublicWorkBookFragment, and it is told
                    // to leave export mode before the file is shared. The result data is the value
                    // passed to shareFile.
                    if (getParentFragment() != null) {
                        ((PublicWorkBookFragment) getParentFragment()).revertExportMode();
                    }
                    FileShareUtils.shareFile(requireActivity(), stringResult2.getData());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        try {
            // The click is packaged with an AspectJ join point and handed to
            // SingleClickManager.aroundClick through a click wrapper. Any Throwable from that path
            // is rethrown unchecked.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
            SingleClickManager.aspectOf().aroundClick(new PublicWorkBookListFragmentClickWrapper(new Object[]{this, view, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Static description of onClick for the join point, filled in by the static initializer before
     * any click can happen.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("PublicWorkBookListFragment.java", PublicWorkBookListFragment.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.orange.note.home.ui.fragment.PublicWorkBookListFragment", "android.view.View", "v", "", "void"), 613);
    }

    /**
     * Handles clicks on the select-all control and the confirm button.
     */
    static final void onClick_aroundBody0(PublicWorkBookListFragment publicWorkBookListFragment, View view, JoinPoint joinPoint) {
        if (view.getId() == R.id.all_select) {
            // Select-all flips the flag. Turning it on adds every node of every top-level item
            // through addAllSubId; turning it off empties both sets. Either way the count and all
            // rows are refreshed.
            publicWorkBookListFragment.allSelect = !publicWorkBookListFragment.allSelect;
            if (publicWorkBookListFragment.allSelect) {
                publicWorkBookListFragment.all_select.setTextColor(ContextCompat.getColor(publicWorkBookListFragment.requireContext(), R.color.theme_color));
                Drawable drawable = ContextCompat.getDrawable(publicWorkBookListFragment.requireContext(), R.drawable.cg_choose);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                publicWorkBookListFragment.all_select.setCompoundDrawables(drawable, null, null, null);
                for (SubNodeListBean item : publicWorkBookListFragment.mAdapter.getData()) {
                    publicWorkBookListFragment.addAllSubId(item, publicWorkBookListFragment.selectedSet);
                }
            } else {
                publicWorkBookListFragment.all_select.setTextColor(Color.parseColor("#999999"));
                Drawable drawable = ContextCompat.getDrawable(publicWorkBookListFragment.requireContext(), R.drawable.cg_choose_grey);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                publicWorkBookListFragment.all_select.setCompoundDrawables(drawable, null, null, null);
                publicWorkBookListFragment.selectedSet.clear();
                publicWorkBookListFragment.zhangJieSet.clear();
            }
            publicWorkBookListFragment.confirmButton.setText(publicWorkBookListFragment.getString(R.string.home_export_keshi_text_format,
                    publicWorkBookListFragment.selectedSet.size() - publicWorkBookListFragment.zhangJieSet.size()));
            publicWorkBookListFragment.mAdapter.notifyDataSetChanged();
        } else if (view.getId() == R.id.tv_confirm) {
            // Exporting with nothing ticked only shows a toast. Otherwise a progress indicator is
            // shown and exportPaper gets the class and every ticked id, chapters included; the
            // answer arrives through exportResult.
            if (publicWorkBookListFragment.selectedSet.isEmpty()) {
                ToastUtils.showMessage(publicWorkBookListFragment.requireContext(), "请选择要导出的课时");
                return;
            }
            publicWorkBookListFragment.showProgress();
            publicWorkBookListFragment.publicWorkBookVM.exportPaper(publicWorkBookListFragment.classId, publicWorkBookListFragment.selectedSet);
        }
    }

    // Rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of type erasure the cast does nothing, so the original throwable is thrown as it
        // is. The RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    /**
     * Shows or hides a node's child list (the arrow on a row). The row is rebound from showSubListId.
     */
    static class SubListSwitchClickListener implements View.OnClickListener {
        /**
         * The fragment whose expanded set is changed, the node being toggled, and the adapter to
         * refresh.
         */
        final PublicWorkBookListFragment fragment;
        final SubNodeListBean item;
        final BaseQuickAdapter<SubNodeListBean, BaseViewHolder> adapter;

        SubListSwitchClickListener(PublicWorkBookListFragment fragment, SubNodeListBean item, BaseQuickAdapter<SubNodeListBean, BaseViewHolder> adapter) {
            this.fragment = fragment;
            this.item = item;
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            try {
                JoinPoint joinPoint = Factory.makeJP(ajc$tjp_switch, this, this, v);
                SingleClickManager.aspectOf().aroundClick(new PublicWorkBookListFooterClickWrapper(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }

        /**
         * Set.remove returns false when the id was absent, and the id is then added. So a
         * collapsed node opens and an open one closes.
         */
        static final void onClick_aroundBody0(SubListSwitchClickListener listener, View v, JoinPoint joinPoint) {
            if (!listener.fragment.showSubListId.remove(listener.item.id)) {
                listener.fragment.showSubListId.add(listener.item.id);
            }
            // Only the adapter that owns this row is notified; rows at other levels keep their
            // current bind.
            listener.adapter.notifyDataSetChanged();
        }
    }

    /**
     * A chapter row (a node with children): in export mode it ticks or unticks the chapter with
     * everything under it; otherwise it opens or closes the chapter like the arrow.
     */
    static class ChapterClickListener implements View.OnClickListener {
        final PublicWorkBookListFragment fragment;
        final SubNodeListBean item;
        final BaseQuickAdapter<SubNodeListBean, BaseViewHolder> adapter;

        ChapterClickListener(PublicWorkBookListFragment fragment, SubNodeListBean item, BaseQuickAdapter<SubNodeListBean, BaseViewHolder> adapter) {
            this.fragment = fragment;
            this.item = item;
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            try {
                JoinPoint joinPoint = Factory.makeJP(ajc$tjp_chapter, this, this, v);
                SingleClickManager.aspectOf().aroundClick(new PublicWorkBookListHeaderClickWrapper(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }

        /**
         * Outside export mode a chapter click behaves exactly like the switch arrow.
         */
        static final void onClick_aroundBody0(ChapterClickListener listener, View v, JoinPoint joinPoint) {
            PublicWorkBookListFragment fragment = listener.fragment;
            if (!fragment.isExportMode) {
                SubListSwitchClickListener.onClick_aroundBody0(new SubListSwitchClickListener(fragment, listener.item, listener.adapter), v, joinPoint);
                return;
            }
            // The chapter's own id decides the direction. Unticking removes the whole subtree and
            // turns select-all off; ticking adds the whole subtree.
            if (fragment.selectedSet.contains(listener.item.id)) {
                fragment.deleteAllSubId(listener.item, fragment.selectedSet);
                fragment.clearAllSelect();
            } else {
                fragment.addAllSubId(listener.item, fragment.selectedSet);
            }
            fragment.confirmButton.setText(fragment.getString(R.string.home_export_keshi_text_format, fragment.selectedSet.size() - fragment.zhangJieSet.size()));
            // The top-level adapter is notified because each rebind builds the nested adapters
            // again, which repaints every nested checkbox under the chapter.
            fragment.mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A lesson row (a node without children): in export mode it ticks or unticks the lesson;
     * otherwise it opens the lesson's report when students have been corrected.
     */
    static class LessonClickListener implements View.OnClickListener {
        final PublicWorkBookListFragment fragment;
        final SubNodeListBean item;
        final BaseQuickAdapter<SubNodeListBean, BaseViewHolder> adapter;

        LessonClickListener(PublicWorkBookListFragment fragment, SubNodeListBean item, BaseQuickAdapter<SubNodeListBean, BaseViewHolder> adapter) {
            this.fragment = fragment;
            this.item = item;
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            try {
                JoinPoint joinPoint = Factory.makeJP(ajc$tjp_lesson, this, this, v);
                SingleClickManager.aspectOf().aroundClick(new PublicWorkBookListItemClickWrapper(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }

        /**
         * Export mode toggles only this node. If it is not a leaf, it is also counted in
         * zhangJieSet so it is left out of the lesson count.
         */
        static final void onClick_aroundBody0(LessonClickListener listener, View v, JoinPoint joinPoint) {
            PublicWorkBookListFragment fragment = listener.fragment;
            SubNodeListBean item = listener.item;
            if (fragment.isExportMode) {
                if (fragment.selectedSet.remove(item.id)) {
                    fragment.zhangJieSet.remove(item.id);
                    fragment.clearAllSelect();
                } else {
                    fragment.selectedSet.add(item.id);
                    if (!item.leaf) {
                        fragment.zhangJieSet.add(item.id);
                    }
                }
                fragment.confirmButton.setText(fragment.getString(R.string.home_export_keshi_text_format, fragment.selectedSet.size() - fragment.zhangJieSet.size()));
                listener.adapter.notifyDataSetChanged();
                return;
            }
            // The total comes from the last matching progress entry. A missing entry or a zero
            // total shows the no-correction toast instead of opening the detail.
            int total = 0;
            if (fragment.correctProgressList != null) {
                for (ProgressVO progress : fragment.correctProgressList) {
                    if (progress.id.equals(item.id)) {
                        total = progress.total;
                    }
                }
            }
            if (total > 0) {
                ARouter.getInstance().build("/home/work_book_detail")
                        .withInt("classId", fragment.classId)
                        .withString("chapterId", item.id)
                        .withString("coursewareId", item.coursewareId)
                        .navigation();
            } else {
                ToastUtils.showMessage(fragment.requireContext(), TextUtils.isEmpty(fragment.noCorrectToast) ? "章节批改学生为空默认文本" : fragment.noCorrectToast);
            }
        }
    }

    /** Any untick also turns select-all off and greys its control. */
    final void clearAllSelect() {
        // Selection sets are not touched here; callers clear or trim them themselves.
        allSelect = false;
        all_select.setTextColor(Color.parseColor("#999999"));
        Drawable drawable = ContextCompat.getDrawable(requireContext(), R.drawable.cg_choose_grey);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        all_select.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Static join point parts for the three listener classes. The static initializer below sets
     * them in the order the source gives, after the first one.
     */
    private static JoinPoint.StaticPart ajc$tjp_switch;
    private static JoinPoint.StaticPart ajc$tjp_chapter;
    private static JoinPoint.StaticPart ajc$tjp_lesson;

    static {
        // Each part describes the listener's onClick(View) signature, which is used when its
        // clicks build a join point.
        Factory factory = new Factory("PublicWorkBookListFragment.java", PublicWorkBookListFragment.class);
        ajc$tjp_switch = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.orange.note.home.ui.fragment.PublicWorkBookListFragment$SubListSwitchClickListener", "android.view.View", "v", "", "void"), 0);
        ajc$tjp_chapter = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.orange.note.home.ui.fragment.PublicWorkBookListFragment$ChapterClickListener", "android.view.View", "v", "", "void"), 0);
        ajc$tjp_lesson = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.orange.note.home.ui.fragment.PublicWorkBookListFragment$LessonClickListener", "android.view.View", "v", "", "void"), 0);
    }
}
