/*
 * Lists each student's score and wrong count for one homework chapter of a class, under four
 * header titles taken from head. Tapping the second header flips the score order, sorts
 * scoreRankVOList by scoreSort and redraws the list; tapping a row opens that student's statistics
 * page; tapping a row's button asks for confirmation, then asks ExamRankViewModel to flip that
 * student's missed-exam flag. The result observer registered in onCreate copies the returned
 * values into the matching row. Header clicks pass through the SingleClickManager aspect before
 * reaching onClick_aroundBody0.
 */
package com.orange.note.home.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orange.note.common.base.BaseFragment;
import com.orange.note.common.util.CollectionUtils;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.common.widget.CommonDialog;
import com.orange.note.home.R;
import com.orange.note.home.http.model.ExamClassAcademicModel;
import com.orange.note.home.viewmodel.ExamRankViewModel;
import com.orange.note.home.widget.ListDividerDecoration;
import com.orange.note.singleclick.SingleClickManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Report of Homework Paper
 */
@Route(path = "/home/work_book_score_report")
public class WorkBookScoreReportFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Filled once by ajc$preClinit when the class loads; onClick reuses it to build a fresh join
     * point for every click.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    /**
     * Sent to the view model when the missed-exam flag changes, and sent as a string when a row
     * opens the student page.
     */
    @Autowired(name = "chapterId")
    int chapterId;
    @Autowired(name = "classId")
    int classId;
    @Autowired(name = "coursewareId")
    int coursewareId;
    @Autowired(name = "name")
    String name;
    /**
     * Header texts; when non-empty, initView reads entries 0 to 3, so it must hold at least four,
     * or get throws IndexOutOfBoundsException.
     */
    @Autowired(name = "head")
    ArrayList<String> head;
    /**
     * Rows to show; onClick sorts it in place, and a null or empty list shows the empty view.
     */
    @Autowired(name = "scoreRankVOList")
    ArrayList<ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean> scoreRankVOList;

    private BaseQuickAdapter<ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean, BaseViewHolder> mAdapter;
    /**
     * Starts true and is flipped before each sort, so the first header tap sorts ascending.
     */
    private boolean scoreOrderDesc = true;
    /**
     * Assigned only when head has entries, the same case that wires the ll_title2 click, so
     * onClick never reaches it unset.
     */
    private TextView title2View;
    /**
     * Created in onCreate; the confirm callback of the mark dialog calls it.
     */
    private ExamRankViewModel missStatusVM;

    static {
        ajc$preClinit();
    }

    // Join point metadata for the woven onClick
    private static void ajc$preClinit() {
        // Records the source file name and declaring class that the join point metadata reports.
        Factory factory = new Factory("WorkBookScoreReportFragment.java", WorkBookScoreReportFragment.class);
        // Describes onClick(View v) as a method-execution join point so the aspect sees each click
        // as a call to that method.
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.orange.note.home.ui.fragment.WorkBookScoreReportFragment",
                        "android.view.View", "v", "", "void"), 180);
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_fragment_work_book_score_report;
    }

    @Override
    protected void initView(View rootView) {
        // Without header texts the titles stay empty and ll_title2 gets no listener, so sorting
        // cannot be triggered.
        if(!CollectionUtils.isCollectionEmpty(head)){
            TextView title1 = rootView.findViewById(R.id.title_1);
            title1.setText(head.get(0));
            title2View = rootView.findViewById(R.id.title_2);
            title2View.setText(head.get(1));
            rootView.findViewById(R.id.ll_title2).setOnClickListener(this);
            TextView title3 = rootView.findViewById(R.id.title_3);
            title3.setText(head.get(2));
            TextView title4 = rootView.findViewById(R.id.title_4);
            title4.setText(head.get(3));
        }

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.addItemDecoration(new ListDividerDecoration(requireContext(), RecyclerView.VERTICAL, 0,1));

        // Each row is bound in convert from one entry of scoreRankVOList.
        mAdapter = new BaseQuickAdapter<ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean, BaseViewHolder>(R.layout.home_view_work_book_score_report_item, scoreRankVOList) {

            @Override
            protected void convert(@NonNull BaseViewHolder helper, final ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean item) {
                TextView studentName = helper.getView(R.id.tv_student_name);
                studentName.setText(item.name);
                TextView score = helper.getView(R.id.tv_score);
                score.setText(item.score);
                // A colour is applied only when one is sent; Color.parseColor throws
                // IllegalArgumentException on a string it cannot parse.
                if(!TextUtils.isEmpty(item.scoreColor)){
                    score.setTextColor(Color.parseColor(item.scoreColor));
                }
                TextView rank = helper.getView(R.id.tv_rank);
                rank.setText(item.wrongCount);
                if(!TextUtils.isEmpty(item.wrongCountColor)){
                    rank.setTextColor(Color.parseColor(item.wrongCountColor));
                }

                //设置标记为缺考的按钮
                TextView tv_caozuo = helper.getView(R.id.tv_caozuo);
                // Registers the button for item-child clicks, which reach the listener set at
                // setOnItemChildClickListener rather than the row click.
                helper.addOnClickListener(R.id.tv_caozuo);
                boolean missExam = item.missExam;
                // A marked student shows a filled orange button reading "cancel mark" in white; an
                // unmarked one shows an outlined button reading "mark absent" in the theme colour.
                if(missExam){
                    tv_caozuo.setText("取消标记");
                    tv_caozuo.setTextColor(Color.WHITE);
                    tv_caozuo.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.home_bg_orange_solid_button_radius_12));
                }else {
                    tv_caozuo.setText("标记缺考");
                    tv_caozuo.setTextColor(ContextCompat.getColor(requireContext(),R.color.theme_color));
                    tv_caozuo.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.home_bg_orange_button_radius_12));
                }
            }
        };

        // A row tap opens the student statistics page; chapterId goes as a string while the other
        // ids go as ints.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean item = mAdapter.getItem(position);
            // Skips a position that no longer maps to a row.
            if(item == null)return;


            ARouter.getInstance().build("/home/public_work_book_student_statistics")
                    .withInt("classId",classId)
                    .withString("chapterId",String.valueOf(chapterId))
                    .withInt("coursewareId",coursewareId)
                    .withInt("studentId",item.studentId)
                    .navigation();
        });
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean item = mAdapter.getItem(position);
            if(item == null)return;

            int id = view.getId();
            // Only the mark button is handled; other child views do nothing.
            if(id == R.id.tv_caozuo){
                boolean missExam = item.missExam;
                // Title and message follow the row's current flag: cancelling when marked, marking
                // when not.
                CommonDialog dialog = new CommonDialog(requireContext(),(missExam?"取消标记":"标记缺考"), missExam ? "确定要取消标记该学生缺考状态吗？":"确定要将该学生标记为缺考状态吗 ？","取消","确定");
                dialog.setListener(new CommonDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // The current flag is read at confirm time and inverted. The student id goes
                        // along so the result observer can find the row to update.
                        missStatusVM.fetchWorkRank(chapterId,item.studentId,classId,!item.missExam,item.studentId);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
            }
        });

        recyclerView.setAdapter(mAdapter);

        // Checked once after the adapter is attached; nothing here hides the empty view again.
        if(CollectionUtils.isCollectionEmpty(scoreRankVOList)){
            View emptyView = rootView.findViewById(R.id.empty_view);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    // Click handling proper, entered through the single-click aspect
    static final void onClick_aroundBody0(WorkBookScoreReportFragment fragment, View v, JoinPoint joinPoint) {
        // Only the second header column triggers a sort; other views are ignored.
        if(v.getId() == R.id.ll_title2){
            fragment.scoreOrderDesc = !fragment.scoreOrderDesc;
            // Float.compare sorts ascending, and Integer.compare(0, compare) flips its sign for
            // descending. For scoreSort 80 and 95, compare is -1; descending turns it into 1, so
            // 95 comes first.
            Comparator<ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean> comparator = (o1, o2) -> {
                int compare = Float.compare(o1.scoreSort, o2.scoreSort);
                return fragment.scoreOrderDesc?Integer.compare(0,compare):compare;
            };

            //升、降序排列列表
            Collections.sort(fragment.scoreRankVOList, comparator);
            // The whole order may change, so every row is redrawn, not one item.
            fragment.mAdapter.notifyDataSetChanged();

            //更新上方的升、降序图标
            Drawable drawable;
            // Descending shows home_icon_sort_no, ascending shows home_icon_sort_no_asc.
            if(fragment.scoreOrderDesc){
                drawable = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.home_icon_sort_no);
            }else {
                drawable = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.home_icon_sort_no_asc);
            }
            // setCompoundDrawables draws by the drawable's own bounds, so without them the icon
            // would not appear.
            if(drawable != null)
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
            // A null drawable leaves the header with no right-hand icon.
            fragment.title2View.setCompoundDrawables(null,null,drawable,null);
        }
    }

    @Override
    public void onClick(View v) {
        // Routed through the single-click aspect, which proceeds into onClick_aroundBody0
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
            SingleClickManager singleClickManager = SingleClickManager.aspectOf();
            // Order must match the casts in WorkBookScoreReportClickWrapper.run: fragment, view,
            // then join point.
            Object[] args = {this, v, joinPoint};
            singleClickManager.aroundSingleClick(new WorkBookScoreReportClickWrapper(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // onClick cannot declare checked exceptions, so whatever the aspect throws is rethrown
            // unchanged; the throw keyword only satisfies the compiler, since sneakyThrow never
            // returns.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment and created here, so it exists before any confirm callback can
        // call it.
        missStatusVM = ViewModelProviders.of(this).get(ExamRankViewModel.class);
        missStatusVM.getWorkRankResult().observe(this,result -> {
            // The progress indicator is dismissed on both success and error.
            dismissProgress();
            // On error the row stays unchanged and the message is shown as a toast.
            if(result.getError() != null){
                ToastUtils.showMessage(requireContext(),result.getError().getMessage());
                return;
            }
            // first is the updated row and second is its student id.
            ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean changedItem = result.getData().getFirst();
            // The row is found by student id, not by a saved position, because a header tap may
            // re-sort the list while the request is pending; a row tapped at position 2 could be
            // at position 7 when the reply arrives.
            int position = ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean.indexOfStudent(
                    mAdapter.getData(), result.getData().getSecond());
            // A negative index means the student is no longer in the list, so nothing is updated.
            ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean oldItem = position < 0 ? null : mAdapter.getItem(position);
            if(oldItem != null){
                // Fields are copied into the existing row object, keeping its name and studentId;
                // only that row is redrawn, and the list is not re-sorted, so a changed scoreSort
                // takes effect at the next header tap.
                oldItem.score = changedItem.score;
                oldItem.classRankColor = changedItem.classRankColor;
                oldItem.scoreSort = changedItem.scoreSort;
                oldItem.gradeRank = changedItem.gradeRank;
                oldItem.gradeRankColor = changedItem.gradeRankColor;
                oldItem.scoreColor = changedItem.scoreColor;
                oldItem.correctStatus = changedItem.correctStatus;
                oldItem.missExam = changedItem.missExam;
                oldItem.classRank = changedItem.classRank;
                oldItem.wrongCount = changedItem.wrongCount;
                mAdapter.notifyItemChanged(position);
            }
        });
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at run time, so the original throwable, checked or not,
        // propagates as is.
        throw (T) thrown;
    }
}
