package com.orange.note.problem.vm;

import android.arch.lifecycle.p;
import android.util.Pair;

import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Resource;
import com.orange.note.problem.http.request.MyPaperRequest;
import com.orange.note.problem.http.model.MyPaperModel;

import d.g_2;
import d.n;

import java.util.List;

public class MyPaperVM extends BaseVM {
    public p<Resource<Pair<Object, Integer>>> paperListResult = new p<>();

    /**
     * Unlike the other calls, nothing is passed to addSubscription here, so whoever takes the
     * result owns its lifetime. The reply is reduced to myPaperModel.papers.
     */
    public g_2<List<MyPaperModel.PaperModel>> queryPapers(int pageNum, int pageSize) {
        return new MyPaperRequest().queryPapers(pageNum, pageSize, "com.orange.note.teacher.warehouse.query.papers")
                .t(new d.d.p<MyPaperModel, List<MyPaperModel.PaperModel>>() {

                    @Override
                    public List<MyPaperModel.PaperModel> a(MyPaperModel myPaperModel) {
                        return myPaperModel.papers;
                    }
                });
    }

    /**
     * position is never sent to the server. It only rides back in the success pair so the caller
     * knows which row was deleted. An error carries no position.
     */
    public void deletePaper(Integer paperId, int position) {
        addSubscription(new MyPaperRequest().deletePaper(paperId, "com.orange.note.teacher.warehouse.delete.paper")
                .b(new n<Object>() {

                    @Override
                    public void v_(){
                    }

                    @Override
                    public void a(Throwable throwable) {
                        paperListResult.setValue(Resource.error(throwable));
                    }

                    @Override
                    public void d_(Object o) {
                        paperListResult.setValue(Resource.success(new Pair<>(o, position)));
                    }
                })
        );
    }
}
