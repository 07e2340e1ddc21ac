/*
 * Shows the user's papers as a paged list through BaseListActivity, which calls loadPage and feeds
 * the rows to the adapter. A row tap or its watch button opens the paper detail screen with the
 * paper's id, position and name. The delete button asks for confirmation, then calls deletePaper
 * with the row position, and paperListResult brings back the position to remove. An RxBus
 * subscription renames a row when an intent with action "MODIFY_PAPER_NAME_SUCCESS" arrives.
 */
package com.orange.note.problem.ui.activity;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orange.note.common.RxBus;
import com.orange.note.common.arch.Result2;
import com.orange.note.common.base.BaseListActivity;
import com.orange.note.common.util.DialogUtils;
import com.orange.note.upgrade.util.ToastUtils;
import com.orange.note.problem.R;
import com.orange.note.problem.http.model.MyPaperModel;
import com.orange.note.problem.vm.MyPaperVM;

import rx.Observable;
import rx.Subscriber;

import java.util.List;

@Route(path = "/problem/my_paper")
public class MyPaperActivity extends BaseListActivity<MyPaperModel.PaperModel, BaseViewHolder> implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    private MyPaperVM viewModel;

    @Override
    public int getRecyclerViewId() {
        return R.id.recyclerView;
    }

    @Override
    public int getEmptyViewId() {
        return R.id.empty_view;
    }

    @Override
    public int getRefreshLayoutId() {
        return R.id.swipeRefreshLayout;
    }

    @NonNull
    @Override
    protected BaseQuickAdapter<MyPaperModel.PaperModel, BaseViewHolder> createAdapter() {
        return new BaseQuickAdapter<MyPaperModel.PaperModel, BaseViewHolder>(R.layout.problem_my_paper_item) {
            @Override
            protected void convert(BaseViewHolder helper, MyPaperModel.PaperModel item) {
                bindPaperItem(helper, item);
            }

            // Binds the name and problem count, and registers the watch and delete views so their
            // taps reach onItemChildClick.
            protected void bindPaperItem(BaseViewHolder helper, MyPaperModel.PaperModel item) {
                ((TextView) helper.getView(R.id.tv_name)).setText(item.paperName);
                ((TextView) helper.getView(R.id.tv_invite_text)).setText(getString(R.string.problem_num, item.problemCount));
                helper.addOnClickListener(R.id.watch);
                helper.addOnClickListener(R.id.delete);
            }
        };
    }

    @NonNull
    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected Observable<List<MyPaperModel.PaperModel>> loadPage(int pageIndex, int pageSize) {
        // Paging is passed straight through to the view model; pageIndex and pageSize come from
        // BaseListActivity.
        return viewModel.queryPapers(pageIndex, pageSize);
    }

    @Override
    public int getLayoutId() {
        return R.layout.problem_activity_my_paper;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.problem_my_paper);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(MyPaperVM.class);
        // Only delete results are handled by this observer.
        viewModel.paperListResult.observe(this, new Observer<Result2<Pair<Object, Integer>>>() {
            @Override
            public void onChanged(@Nullable Result2<Pair<Object, Integer>> objectPairResource) {
                handleDeleteResult(objectPairResource);
            }
            public void handleDeleteResult(@Nullable Result2<Pair<Object, Integer>> objectPairResource){
                hideLoading();
                // A null result only hides the loading indicator.
                if(objectPairResource != null){
                    Throwable err = objectPairResource.getError();
                    if(err != null ){
                        ToastUtils.showShortToast(MyPaperActivity.this, err.getMessage());
                    }else{
                        // The code treats second as the adapter position to drop.
                        int pos = objectPairResource.getData().second ;
                        adapter.getData().remove(pos);
                        adapter.notifyItemRemoved(pos);
                        // Rebinds the row that moved into the removed row's place.
                        adapter.notifyItemChanged(pos);
                        ToastUtils.showShortToast(MyPaperActivity.this,"删除成功");
                    }
                }
            }
        });
        // The listener is registered before the first load, so renames posted during the load are
        // not missed.
        registerIntentListener();
        // Starts the first page load.
        onRefresh();
    }

    private void registerIntentListener(){
        addSubscription(RxBus.getInstance().toObservable(Intent.class).subscribe(new Subscriber<Intent>() {

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Intent intent) {
                handleIntent(intent);
            }
            public void handleIntent(Intent intent){
                if("MODIFY_PAPER_NAME_SUCCESS".equals(intent.getAction())){
                    // The position defaults to -1 when the extra is missing, and the row is only
                    // renamed when the position is valid and the adapter holds an item there.
                    int pos = intent.getIntExtra("position",-1);
                    String name = intent.getStringExtra("paperName");
                    MyPaperModel.PaperModel model = adapter.getItem(pos);
                    if(pos != -1 && model != null){
                        model.paperName = name;
                        adapter.notifyItemChanged(pos);
                    }
                }
            }
            @Override
            public void onCompleted() {

            }
        }));
    }

    @Override
    protected void initViews() {
        super.initViews();
        // super.initViews runs first, so recyclerView and adapter exist before they are used here.
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter.setOnItemChildClickListener(this);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
        final MyPaperModel.PaperModel paper = (MyPaperModel.PaperModel) adapter.getItem(position);
        // A position with no item is ignored.
        if (paper == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.delete) {
            DialogUtils.createTwoButtonDialog(this, "试卷删除后不可恢复，确认保存？", getString(R.string.problem_delete), getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The loading indicator stays until paperListResult reports the
                            // delete.
                            showLoading();
                            viewModel.deletePaper(paper.paperId,position);
                        }
                    }, null, true);
        } else if (id == R.id.watch) {
            // Watch opens the same detail screen as a row tap, with the same extras.
            ARouter.getInstance()
                    .build("/problem/paper_detail")
                    .withInt("paperId",paper.paperId)
                    .withInt("position",position)
                    .withString("paperName",paper.paperName)
                    .navigation();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Tapping a row goes to the detail screen; position lets a later rename find this row.
        MyPaperModel.PaperModel paper = (MyPaperModel.PaperModel) adapter.getItem(position);
        if (paper == null) {
            return;
        }
        ARouter.getInstance()
                .build("/problem/paper_detail")
                .withInt("paperId",paper.paperId)
                .withInt("position",position)
                .withString("paperName",paper.paperName)
                .navigation();

    }

}
