package com.orange.note.problem.vm;

import android.arch.lifecycle.p;

import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Resource;
import com.orange.note.problem.http.request.ModifyPaperRequest;
import com.orange.note.problem.http.model.ModifyPaperModel;

import d.n;

/**
 * Loading and saving report to separate holders, so a failed save never replaces the loaded
 * settings.
 */
public class ModifyPaperVM extends BaseVM {
    public p<Resource<ModifyPaperModel>> paperSettingResult = new p<>();
    public p<Resource<Object>> saveResult = new p<>();

    public void queryPaperSetting(String paperId) {
        addSubscription(new ModifyPaperRequest().queryPaperSetting(paperId,"com.orange.note.teacher.query.paper.setting")
                .b(new n<ModifyPaperModel>() {

                    @Override
                    public void v_() { }

                    @Override
                    public void a(Throwable throwable) {
                        paperSettingResult.setValue(Resource.error(throwable));
                    }

                    @Override
                    public void d_(ModifyPaperModel modifyPaperModel) {
                        onSuccess(modifyPaperModel);
                    }

                    public void onSuccess(ModifyPaperModel modifyPaperModel) {
                        paperSettingResult.setValue(Resource.success(modifyPaperModel));
                    }
                })
        );
    }

    /**
     * paperTags and paperRemark are sent as given. No JSON is built or checked here, unlike the
     * save methods that wrap their body in a JSONObject.
     */
    public void savePaperInfo(String paperId, String paperTags, String paperRemark) {
        addSubscription(new ModifyPaperRequest().savePaperInfo(paperId, paperTags, paperRemark, "com.orange.note.teacher.warehouse.save.paperinfo")
                .b(new n<Object>() {

                    @Override
                    public void v_() {
                    }

                    @Override
                    public void a(Throwable throwable) {
                        saveResult.setValue(Resource.error(throwable));
                    }

                    @Override
                    public void d_(Object o) {
                        saveResult.setValue(Resource.success(o));
                    }
                })
        );
    }
}
