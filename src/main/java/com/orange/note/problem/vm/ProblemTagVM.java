/*
 * Loads and updates the tags attached to a problem and provides lookup helpers over the returned
 * AllTagModel. Tags arrive as groups in allTag.tags, each with its own tagCode and a tagsList of
 * entries. queryProblemTags rewrites knowledge entries so that their code includes the group code,
 * and findKnowledgeTag matches only that rewritten form, so it works only on models that passed
 * through queryProblemTags. The other finders scan groups coded "1" or "2" for a fixed entry code
 * and return the first match or null. Each network call posts Resource values on its own LiveData
 * field.
 */
package com.orange.note.problem.vm;

import androidx.lifecycle.MutableLiveData;
import android.text.TextUtils;

import com.orange.note.common.BaseApp;
import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Resource;
import com.orange.note.problem.ProblemResources;
import com.orange.note.problem.http.request.ProblemTagRequest;
import com.orange.note.problem.http.model.AllTagModel;
import com.orange.note.problem.http.model.NewTagModel;

import rx.Subscriber;
import rx.functions.Func1;

import java.util.ArrayList;
import java.util.List;

public class ProblemTagVM extends BaseVM {
    /**
     * Carries the tag model after the knowledge codes have been rewritten.
     */
    public MutableLiveData<Resource<AllTagModel>> tagsResult = new MutableLiveData<>();

    /**
     * Set only by addProblemTags.
     */
    public MutableLiveData<Resource<AllTagModel>> addResult = new MutableLiveData<>();

    /**
     * Set by addProblemTagsToClass, which calls the same request as addProblemTags but reports
     * here instead of on addResult.
     */
    public MutableLiveData<Resource<AllTagModel>> addUserTagResult = new MutableLiveData<>();

    public void queryProblemTags(String problemId) {
        addSubscription(new ProblemTagRequest().queryProblemTags(problemId, "com.orange.note.teacher.query.problem.tags")
                .map(new Func1<AllTagModel, AllTagModel>() {

                    @Override
                    public AllTagModel call(AllTagModel allTagModel) {
                        // Knowledge tags get their group's tag code appended so each group's one can be told apart
                        for (NewTagModel tagModel : allTagModel.tags) {
                            // For example, a group coded "5" holding an entry coded
                            // problemKnowledge turns that entry's code into problemKnowledge5;
                            // every other entry keeps its code.
                            for (NewTagModel model : tagModel.tagsList) {
                                if("problemKnowledge".equals(model.tagCode)){
                                    model.tagCode = model.tagCode + tagModel.tagCode;
                                }
                            }
                        }
                        return allTagModel;
                    }
                }).subscribe(new Subscriber<AllTagModel>() {

                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable throwable) {
                        tagsResult.setValue(Resource.error(throwable));
                    }

                    @Override
                    public void onNext(AllTagModel allTagModel) {
                        onSuccess(allTagModel);
                    }

                    public void onSuccess(AllTagModel allTagModel) {
                        tagsResult.setValue(Resource.success(allTagModel));
                    }
                })
        );
    }

    /**
     * jsonTags is sent as given; no JSON is built or checked here.
     */
    public void addProblemTags(String problemId, String jsonTags) {
        addSubscription(new ProblemTagRequest().addProblemTags(problemId, jsonTags, "com.orange.note.teacher.add.problem.tags")
                .subscribe(new Subscriber<AllTagModel>() {

                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable throwable) {
                        addResult.setValue(Resource.error(throwable));
                    }

                    @Override
                    public void onNext(AllTagModel allTagModel) {
                        onSuccess(allTagModel);
                    }

                    public void onSuccess(AllTagModel allTagModel) {
                        addResult.setValue(Resource.success(allTagModel));
                    }
                })
        );
    }

    /**
     * ids fills the same request parameter that addProblemTags fills with jsonTags.
     */
    public void addProblemTagsToClass(String problemId, String ids) {
        addSubscription(new ProblemTagRequest().addProblemTags(problemId, ids, "com.orange.note.teacher.add.problem.tags")
                .subscribe(new Subscriber<AllTagModel>() {

                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable throwable) {
                        addUserTagResult.setValue(Resource.error(throwable));
                    }

                    @Override
                    public void onNext(AllTagModel allTagModel) {
                        onSuccess(allTagModel);
                    }

                    public void onSuccess(AllTagModel allTagModel) {
                        addUserTagResult.setValue(Resource.success(allTagModel));
                    }
                })
        );
    }

    /**
     * Builds a new tag named from the problem_purpose string resource, with code problemPurpose,
     * required set to 1, and moreTag and multiple set to 0. Because moreTag is 0,
     * FilterVM.filterTags keeps it in every case. It gets one child per top-level group in
     * allTag.tags, copying that group's tagCode and tagValue, so three groups give three children.
     */
    public NewTagModel buildPurposeTag(AllTagModel allTag, String paperId) {
        List<NewTagModel> allTags = allTag.tags;
        NewTagModel purposeTag = new NewTagModel();
        purposeTag.tagName = BaseApp.get().getString(ProblemResources.string.problem_purpose);
        purposeTag.tagCode = "problemPurpose";
        purposeTag.required = 1;
        purposeTag.moreTag = 0;
        purposeTag.multiple = 0;

        List<NewTagModel.ChildrenTagModel> children = new ArrayList<>();
        for (NewTagModel tag : allTags) {
            NewTagModel.ChildrenTagModel newTag = new NewTagModel.ChildrenTagModel();
            newTag.tagCode = tag.tagCode;
            newTag.tagValue = tag.tagValue;
            // Children are pre-checked only when paperId is non-empty; with a null or empty
            // paperId, isChecked keeps the default of ChildrenTagModel.
            if (!TextUtils.isEmpty(paperId)) {
                newTag.isChecked = 1;
            }
            children.add(newTag);
        }
        purposeTag.childrenTags = children;
        return purposeTag;
    }

    /**
     * Scans every group coded "1" in order and returns the first entry coded problemAlbum, or null
     * when no such group or entry exists.
     */
    public NewTagModel findAlbumTag(AllTagModel allTag) {
        for (NewTagModel tag : allTag.tags) {
            if (!"1".equals(tag.tagCode)) {
                continue;
            }
            for (NewTagModel model : tag.tagsList) {
                if ("problemAlbum".equals(model.tagCode)) {
                    return model;
                }
            }
        }
        return null;
    }

    /**
     * Same scan over groups coded "1", looking for the entry coded problemTagUserDefined; returns
     * null if it is absent.
     */
    public NewTagModel findUserDefinedTag(AllTagModel allTag) {
        for (NewTagModel tag : allTag.tags) {
            if (!"1".equals(tag.tagCode)) {
                continue;
            }
            for (NewTagModel model : tag.tagsList) {
                if ("problemTagUserDefined".equals(model.tagCode)) {
                    return model;
                }
            }
        }
        return null;
    }

    /**
     * Same scan over groups coded "1", looking for the entry coded problemGradeLevel; returns null
     * if it is absent.
     */
    public NewTagModel findGradeLevelTag(AllTagModel allTag) {
        for (NewTagModel tag : allTag.tags) {
            if (!"1".equals(tag.tagCode)) {
                continue;
            }
            for (NewTagModel model : tag.tagsList) {
                if ("problemGradeLevel".equals(model.tagCode)) {
                    return model;
                }
            }
        }
        return null;
    }

    /**
     * templateCode selects the group and also suffixes the entry code, matching the form
     * queryProblemTags produces; for templateCode "5" it looks in group "5" for problemKnowledge5.
     * A null templateCode throws NullPointerException at the first equals call if allTag.tags has
     * any entries.
     */
    public NewTagModel findKnowledgeTag(AllTagModel allTag, String templateCode) {
        for (NewTagModel tag : allTag.tags) {
            if (!templateCode.equals(tag.tagCode)) {
                continue;
            }
            for (NewTagModel model : tag.tagsList) {
                if (("problemKnowledge" + templateCode).equals(model.tagCode)) {
                    return model;
                }
            }
        }
        return null;
    }

    /**
     * The only finder that searches groups coded "2" instead of "1".
     */
    public NewTagModel findClassAllStudentTag(AllTagModel allTag) {
        for (NewTagModel tag : allTag.tags) {
            if (!"2".equals(tag.tagCode)) {
                continue;
            }
            for (NewTagModel model : tag.tagsList) {
                if ("problemClassAllStudent".equals(model.tagCode)) {
                    return model;
                }
            }
        }
        return null;
    }

    /**
     * Same scan over groups coded "1", looking for the entry coded problemQuestionType; returns
     * null if it is absent.
     */
    public NewTagModel findQuestionTypeTag(AllTagModel allTag) {
        for (NewTagModel tag : allTag.tags) {
            if (!"1".equals(tag.tagCode)) {
                continue;
            }
            for (NewTagModel model : tag.tagsList) {
                if ("problemQuestionType".equals(model.tagCode)) {
                    return model;
                }
            }
        }
        return null;
    }
}
