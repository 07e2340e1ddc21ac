/*
 * Loads the home screen and single problems for the teacher, publishing each result as a success
 * or error Resource in its LiveData field. loadHome works in two steps: it reads the profile from
 * ProfileRepository, then builds the homepage request from the nickname and avatar that step
 * yields, together with the grade and subject arguments.
 */
package com.orange.note.home.vm;

import androidx.lifecycle.MutableLiveData;
import android.util.Pair;

import com.orange.note.common.BaseApp;
import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Resource;
import com.orange.note.common.data.ProfileRepository;
import com.orange.note.common.http.model.ProblemEntity;
import com.orange.note.home.http.api.HomeApi;
import com.orange.note.home.http.model.HomeModel;

import d.g_2;
import d.n;

public class HomeVM extends BaseVM {

    /**
     * 首页数据加载结果
     */
    public MutableLiveData<Resource<HomeModel>> homeResult = new MutableLiveData<>();

    /**
     * 加载题库数据结果
     */
    public MutableLiveData<Resource<ProblemEntity>> problemResult = new MutableLiveData<>();

    public void loadHome(String grade, String subject) {
        addSubscription(ProfileRepository.getInstance(BaseApp.get())
                .loadProfile()
                .n(new d.d.p<Pair<String, String>, g_2<HomeModel>>() {
                    @Override
                    public g_2<HomeModel> a(Pair<String, String> nickAvatar) {
                        String nick = nickAvatar.first;
                        String avatar = nickAvatar.second;
                        return new HomeApi().showHomepage(grade, subject, nick, avatar, "com.orange.note.teacher.show.homepage");
                    }
                })
                .b(new n<HomeModel>() {
                    @Override
                    public void d_(HomeModel homeModel) {
                        homeResult.setValue(Resource.success(homeModel));
                    }

                    @Override
                    public void a(Throwable e) {
                        homeResult.setValue(Resource.error(e));
                    }

                    @Override
                    public void v_() {

                    }
                }));
    }

    /**
     * problemId goes straight to queryProblem with no profile step, so each reply or Throwable
     * maps directly onto problemResult.
     */
    public void loadProblem(String problemId) {
        addSubscription(new HomeApi()
                .queryProblem(problemId, "com.orange.note.teacher.query.problemById")
                .b(new n<ProblemEntity>() {
                    @Override
                    public void d_(ProblemEntity data) {
                        problemResult.setValue(Resource.success(data));
                    }

                    @Override
                    public void a(Throwable e) {
                        problemResult.setValue(Resource.error(e));
                    }

                    @Override
                    public void v_() {

                    }
                }));
    }
}
