/*
 * Reads one paper's settings and saves its name and tags, exposing the results as Result2 on
 * paperSettingResult and saveResult. Each call builds a fresh ModifyPaperRequest and registers its
 * Subscription with addSubscription. A failure goes to the same field as the success of that call.
 */
package com.orange.note.problem.vm;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Result2;
import com.orange.note.problem.http.request.ModifyPaperRequest;
import com.orange.note.problem.http.model.ModifyPaperModel;

import rx.Subscriber;

public class ModifyPaperVM extends BaseVM {
    /**
     * Written only by queryPaperSetting.
     */
    public MutableLiveData<Result2<ModifyPaperModel>> paperSettingResult = new MutableLiveData<>();
    /**
     * Holds whatever object the save call emits, without examining it, or the save call's error.
     */
    public MutableLiveData<Result2<Object>> saveResult = new MutableLiveData<>();

    /**
     * paperId is passed through with no check for null or empty.
     */
    public void queryPaperSetting(String paperId) {
        addSubscription(new ModifyPaperRequest().queryPaperSetting(paperId,"com.orange.note.teacher.query.paper.setting")
                .subscribe(new Subscriber<ModifyPaperModel>() {

                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable throwable) {
                        paperSettingResult.setValue(Result2.failure(throwable));
                    }

                    @Override
                    public void onNext(ModifyPaperModel modifyPaperModel) {
                        onSuccess(modifyPaperModel);
                    }

                    // Plain helper called from onNext; it overrides nothing in Subscriber.
                    public void onSuccess(ModifyPaperModel modifyPaperModel) {
                        paperSettingResult.setValue(Result2.success(modifyPaperModel));
                    }
                })
        );
    }

    /**
     * paperName and paperTags are sent as given. No JSON is built or checked here, unlike the
     * save methods that wrap their body in a JSONObject.
     */
    public void savePaperInfo(String paperId, String paperName, String paperTags) {
        addSubscription(new ModifyPaperRequest().savePaperInfo(paperId, paperName, paperTags, "com.orange.note.teacher.warehouse.save.paperinfo")
                .subscribe(new Subscriber<Object>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        saveResult.setValue(Result2.failure(throwable));
                    }

                    @Override
                    public void onNext(Object o) {
                        // The emitted object is wrapped as it is; any reply counts as success.
                        saveResult.setValue(Result2.success(o));
                    }
                })
        );
    }
}
