/*
 * Shows the tag groups of one problem as a list of rows, each row holding selectable tags. On
 * creation it subscribes to three results of ProblemTagVM; initData starts the tag query, and
 * applyAllTagResult caches the returned AllTagModel and fills the adapter, starting with the
 * purpose row. Tapping "more" on a row reaches onClickMoreTag, which either opens a picker screen
 * or asks for a new album or custom tag name and sends it to the view model. A picker's selection
 * comes back through onActivityResult, and each path changes a group in the cached tree, then
 * refreshes the list. getResult reads the current selections into a Bundle and returns null when a
 * required row has nothing chosen.
 */
package com.orange.note.problem.ui.fragment;

import android.app.Activity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.orange.note.common.arch.Resource;
import com.orange.note.common.base.BaseFragment;
import com.orange.note.common.util.DialogUtils;
import com.orange.note.common.util.JsonUtils;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.problem.ProblemResources;
import com.orange.note.problem.converter.TagConverter;
import com.orange.note.problem.bo.TagItemBO;
import com.orange.note.problem.http.model.AllTagModel;
import com.orange.note.problem.http.model.KnowledgeModel;
import com.orange.note.problem.http.model.NewTagModel;
import com.orange.note.problem.ui.adapter.ProblemTagListAdapter;
import com.orange.note.problem.vm.ProblemTagVM;
import com.orange.note.tagview.BaseTagAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class ProblemTagFragment extends BaseFragment implements ProblemTagListAdapter.OnMoreTagClickListener {

    private ProblemTagVM problemTagVM;
    /**
     * Request codes for the picker screens. onActivityResult matches on them to decide which tag
     * group the returned selection replaces.
     */
    private final int REQ_SELECT_GRADE = 61469;
    private final int REQ_SELECT_KNOWLEDGE = 61470;
    private final int REQ_SELECT_STUDENT = 61482;
    private int REQ_SELECT_QUESTION_TYPE = 61483;
    private ProblemTagListAdapter mAdapter;
    /**
     * Tag tree from the last successful query. onActivityResult, the add handlers and
     * onClickMoreTag read it and change its groups in place. It is null until that first result
     * arrives.
     */
    private AllTagModel allTagModel;

    /**
     * Filled from the fragment arguments by ProblemTagFragment$$ARouter$$Autowired. An empty or
     * null problemId switches several branches below to their other behaviour.
     */
    @Autowired(name = "problemId")
    String problemId;
    @Autowired(name = "canEdit")
    boolean canEdit = true;

    /**
     * Knowledge entries passed in by the caller and handed to the adapter together with the tag
     * tree. onPostBundle clears it.
     */
    @Autowired(name = "knowledgeModelList")
    ArrayList<KnowledgeModel> knowledgeModelList;

    private RecyclerView rvTag;


    @Override
    public int getLayoutId() {
        return ProblemResources.layout.problem_vp_item_tags;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Observers are tied to this fragment's lifecycle, so results are delivered only while it
        // is active. Each handler first dismisses any progress indicator.
        problemTagVM = ViewModelProviders.of(this).get(ProblemTagVM.class);
        problemTagVM.tagsResult.observe(this, new Observer<Resource<AllTagModel>>() {
            @Override
            public void onChanged(@Nullable Resource<AllTagModel> allTagModelResource) {
                applyAllTagResult(allTagModelResource);
            }
        });
        problemTagVM.addResult.observe(this, new Observer<Resource<AllTagModel>>() {
            @Override
            public void onChanged(@Nullable Resource<AllTagModel> resource) {
                applyAddResult(resource);
            }
        });
        problemTagVM.addUserTagResult.observe(this, new Observer<Resource<AllTagModel>>() {
            @Override
            public void onChanged(@Nullable Resource<AllTagModel> resource) {
                applyAddUserTagResult(resource);
            }
        });
    }

    @Override
    protected void initView(View view) {
        rvTag = view.findViewById(ProblemResources.id.rv_tag);
        rvTag.addItemDecoration(new DividerItemDecoration(requireContext(), LinearLayoutManager.VERTICAL));
        rvTag.setLayoutManager(new LinearLayoutManager(requireContext()));
        mAdapter = new ProblemTagListAdapter();
        mAdapter.setEditable(canEdit);
        mAdapter.bindToRecyclerView(rvTag);
        // Registering the fragment as the more-tag listener routes each row's "more" tap to
        // onClickMoreTag.
        mAdapter.setMoreTagListener(this);
    }

    @Override
    protected void initData() {
        problemTagVM.queryProblemTags(problemId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch does the same three steps: convert the picker's "resultTag" list of
        // TagItemBO into ChildrenTagModel items, find the matching group in allTagModel, and
        // replace that group's children before refreshing the list. A result other than RESULT_OK
        // matches no branch and leaves the tags unchanged.
        if (requestCode == REQ_SELECT_GRADE && resultCode == Activity.RESULT_OK) {
            ArrayList<TagItemBO> tagItemBOS = data.getParcelableArrayListExtra("resultTag");
            List<NewTagModel.ChildrenTagModel> childrenTagModels = new ArrayList<>();
            TagConverter tagConverter = new TagConverter();
            for (TagItemBO tagItemBO : tagItemBOS) {
                childrenTagModels.add(tagConverter.convert(tagItemBO));
            }

            // If the tree has no grade-level group, the picked tags are discarded without a
            // message.
            NewTagModel gradeLevelTag = problemTagVM.findGradeLevelTag(allTagModel);
            if (gradeLevelTag != null) {
                gradeLevelTag.childrenTags = childrenTagModels;
                mAdapter.notifyDataSetChanged();
            }

        } else if (requestCode == REQ_SELECT_KNOWLEDGE && resultCode == Activity.RESULT_OK) {
            ArrayList<TagItemBO> tagItemBOS = data.getParcelableArrayListExtra("resultTag");
            List<NewTagModel.ChildrenTagModel> childrenTagModels = new ArrayList<>();
            TagConverter tagConverter = new TagConverter();
            for (TagItemBO tagItemBO : tagItemBOS) {
                childrenTagModels.add(tagConverter.convert(tagItemBO));
            }

            NewTagModel knowledgeTag;
            // With a problem id, the knowledge group is looked up with "1". Without one,
            // mAdapter.purposeCode is passed instead, so the lookup follows whatever purpose is
            // currently chosen in the list.
            if (!TextUtils.isEmpty(problemId)) {
                knowledgeTag = problemTagVM.findKnowledgeTag(allTagModel, "1");
            } else {
                knowledgeTag = problemTagVM.findKnowledgeTag(allTagModel, mAdapter.purposeCode);
            }
            if (knowledgeTag != null) {
                knowledgeTag.childrenTags = childrenTagModels;
                mAdapter.notifyDataSetChanged();
            }

        } else if (requestCode == REQ_SELECT_STUDENT && resultCode == Activity.RESULT_OK) {
            ArrayList<TagItemBO> tagItemBOS = data.getParcelableArrayListExtra("resultTag");
            List<NewTagModel.ChildrenTagModel> childrenTagModels = new ArrayList<>();
            TagConverter tagConverter = new TagConverter();
            for (TagItemBO tagItemBO : tagItemBOS) {
                childrenTagModels.add(tagConverter.convert(tagItemBO));
            }

            // Student picks replace the children of the class-all-student group, the same group
            // whose gradeChildrenTags onClickMoreTag sent to the picker.
            NewTagModel studentTag = problemTagVM.findClassAllStudentTag(allTagModel);
            if (studentTag != null) {
                studentTag.childrenTags = childrenTagModels;
                mAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQ_SELECT_QUESTION_TYPE && resultCode == Activity.RESULT_OK) {
            ArrayList<TagItemBO> tagItemBOS = data.getParcelableArrayListExtra("resultTag");
            List<NewTagModel.ChildrenTagModel> childrenTagModels = new ArrayList<>();
            TagConverter tagConverter = new TagConverter();
            for (TagItemBO tagItemBO : tagItemBOS) {
                childrenTagModels.add(tagConverter.convert(tagItemBO));
            }

            NewTagModel questionTypeTag = problemTagVM.findQuestionTypeTag(allTagModel);
            if (questionTypeTag != null) {
                questionTypeTag.childrenTags = childrenTagModels;
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPostBundle(@NonNull Bundle arguments) {
        // Scrolls the list back to the top and drops the caller's knowledge list, so a later
        // applyAllTagResult passes null to bindKnowledgeTags.
        rvTag.scrollToPosition(0);
        knowledgeModelList = null;
    }

    private void applyAllTagResult(@Nullable Resource<AllTagModel> allTagModelResource) {
        dismissProgress();
        // A null resource is ignored. An error only shows its message and keeps the previous tree
        // and rows.
        if (allTagModelResource != null) {
            final Throwable e = allTagModelResource.getError();
            if (e != null) {
                ToastUtils.show(requireContext(), e.getMessage());
            } else {
                allTagModel = allTagModelResource.getData();
                // Order matters here: knowledge tags are bound and the purpose row is built from
                // the new tree before the adapter's data is reset to just that row.
                mAdapter.bindKnowledgeTags(allTagModel, knowledgeModelList);
                NewTagModel purposeTags = problemTagVM.buildPurposeTag(allTagModel, problemId);
                mAdapter.getData().clear();
                mAdapter.getData().add(purposeTags);

                // Without a problem id, the list holds the purpose row alone. With one, the
                // adapter also receives the whole tree through loadAllTags.
                if (!TextUtils.isEmpty(problemId)) {
                    mAdapter.loadAllTags(allTagModel);
                }

                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void applyAddResult(@Nullable Resource<AllTagModel> allTagModelResource) {
        dismissProgress();
        if (allTagModelResource != null) {
            final Throwable e = allTagModelResource.getError();
            if (e != null) {
                ToastUtils.show(requireContext(), e.getMessage());
            } else {
                // The reply is a whole tag tree, but only its album group is used: its children
                // replace those of the album group in the cached tree. Nothing changes when either
                // tree lacks an album group.
                final AllTagModel allTagModel = allTagModelResource.getData();
                final NewTagModel newTagModel = problemTagVM.findAlbumTag(allTagModel);
                final NewTagModel albumTag = problemTagVM.findAlbumTag(this.allTagModel);

                if (albumTag != null && newTagModel != null) {
                    albumTag.childrenTags = newTagModel.childrenTags;
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void applyAddUserTagResult(@Nullable Resource<AllTagModel> allTagModelResource) {
        dismissProgress();
        if (allTagModelResource != null) {
            final Throwable e = allTagModelResource.getError();
            if (e != null) {
                ToastUtils.show(requireContext(), e.getMessage());
            } else {
                // Same merge as applyAddResult, but applied to the user-defined group.
                final AllTagModel allTagModel = allTagModelResource.getData();
                final NewTagModel newTagModel = problemTagVM.findUserDefinedTag(allTagModel);
                final NewTagModel userDefinedTag = problemTagVM.findUserDefinedTag(this.allTagModel);

                if (userDefinedTag != null && newTagModel != null) {
                    userDefinedTag.childrenTags = newTagModel.childrenTags;
                    mAdapter.notifyDataSetChanged();
                }

            }
        }
    }

    @Override
    @Nullable
    public Bundle getResult() {
        // Row 0 is the purpose row placed first by applyAllTagResult, so its selection goes under
        // "purpose". Every later row goes into the tags map, keyed by its tagCode.
        Bundle result = new Bundle();
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < mAdapter.getData().size(); i++) {
            NewTagModel newTagModel = mAdapter.getItem(i);
            if (newTagModel != null) {
                // Rows whose tagCode has no entry in tagAdapters are skipped, so they are neither
                // validated nor submitted.
                BaseTagAdapter<NewTagModel.ChildrenTagModel> tagAdapter = mAdapter.tagAdapters.get(newTagModel.tagCode);
                if (tagAdapter != null) {
                    String code = tagAdapter.getSelectedIds();
                    // The first required row with an empty selection stops the walk: a toast names
                    // that row and null is returned, so callers must treat null as not ready. A
                    // required purpose row is checked the same way before it is stored.
                    if (newTagModel.isRequired() && TextUtils.isEmpty(code)) {
                        ToastUtils.show(requireContext(), "请选择" + newTagModel.tagName);
                        return null;
                    } else if (i == 0) {
                        result.putString("purpose", code);
                    } else {
                        String tagCode = newTagModel.tagCode;
                        // all knowledge tag levels are submitted under a single key
                        if (tagCode.startsWith("problemKnowledge")) {
                            tagCode = "problemKnowledge";
                        }
                        // Because map.put replaces, when rows "problemKnowledge1" and
                        // "problemKnowledge2" both have adapters, only the later row's ids are
                        // kept under "problemKnowledge".
                        map.put(tagCode, code);
                    }
                }
            }
        }

        // HashMap is Serializable, so the cast holds for the map built above.
        result.putSerializable("tags", (Serializable) map);

        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mAdapter is assigned only in initView, so the guard covers a fragment destroyed before
        // its view was set up.
        if (mAdapter != null) {
            mAdapter.clearTagAdapters();
        }
    }

    @Override
    public void onClickMoreTag(BaseQuickAdapter adapter, String tagCode) {
        if ("problemGradeLevel".equals(tagCode)) {
            ARouter.getInstance().build("/problem/select_grade_tag")
                    .withString("gradeJson", JsonUtils.toJson(allTagModel.grades))
                    .navigation(requireActivity(), REQ_SELECT_GRADE);
        } else if ("problemKnowledge1".equals(tagCode) || "problemKnowledge2".equals(tagCode)) {
            if (adapter != null) {
                // Both knowledge levels open the same picker with the tapped row's current
                // selection. The cast expects the row's adapter to be a BaseTagAdapter, and a null
                // adapter opens nothing.
                String selectedIds = ((BaseTagAdapter) adapter).getSelectedIds();
                ARouter.getInstance().build("/problem/select_knowledge_tag")
                        .withString("selectedString", selectedIds)
                        .withString("knowledgeJson", JsonUtils.toJson(allTagModel.knowledges))
                        .navigation(requireActivity(), REQ_SELECT_KNOWLEDGE);
            }

        } else if ("problemClassAllStudent".equals(tagCode)) {
            NewTagModel newTagModel = problemTagVM.findClassAllStudentTag(allTagModel);
            ARouter.getInstance().build("/problem/select_student_tag")
                    .withString("studentJson", JsonUtils.toJson(newTagModel.gradeChildrenTags))
                    .navigation(requireActivity(), REQ_SELECT_STUDENT);
        } else if ("problemAlbum".equals(tagCode)) {
            // The name typed into this dialog's EditText is checked on confirm. Empty input only
            // shows a toast and sends nothing; otherwise progress is shown and the view model is
            // asked to add the name under tagCode.
            final EditText editText = new EditText(requireContext());
            DialogUtils.createViewDialog(requireContext(), editText, "请输入专辑名称",
                    getString(ProblemResources.string.common_ok),
                    getString(ProblemResources.string.common_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final CharSequence text = editText.getText();
                            final String albumName = text.toString();
                            if (TextUtils.isEmpty(albumName)) {
                                ToastUtils.show(requireContext(), "专辑名称不能为空");
                            } else {
                                showProgress();
                                problemTagVM.addProblemTags(tagCode, albumName);
                            }
                        }
                    }, null, true).show();


        } else if ("problemTagUserDefined".equals(tagCode)) {
            // Same dialog flow as the album branch, but the new name is sent with
            // addProblemTagsToClass.
            final EditText editText = new EditText(requireContext());
            DialogUtils.createViewDialog(requireContext(), editText, "请输入自定义标签名称",
                    getString(ProblemResources.string.common_ok),
                    getString(ProblemResources.string.common_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final CharSequence text = editText.getText();
                            final String tagName = text.toString();
                            if (TextUtils.isEmpty(tagName)) {
                                ToastUtils.show(requireContext(), "自定义标签名称不能为空");
                            } else {
                                showProgress();
                                problemTagVM.addProblemTagsToClass(tagCode, tagName);
                            }
                        }
                    }, null, true).show();
        } else if ("problemQuestionType".equals(tagCode)) {
            // As in the student branch, the picker's options come from the group's
            // gradeChildrenTags. onActivityResult later writes the chosen tags to that group's
            // childrenTags.
            NewTagModel newTagModel = problemTagVM.findQuestionTypeTag(allTagModel);
            ARouter.getInstance().build("/problem/select_question_type_tag")
                    .withString("questionTypeJson", JsonUtils.toJson(newTagModel.gradeChildrenTags))
                    .navigation(requireActivity(), REQ_SELECT_QUESTION_TYPE);
        }
    }
}
