/*
 * Every public method builds an Rx chain, registers it through addSubscription, and ends by
 * setting one of the four LiveData fields to Resource.success or Resource.error. submitProblem and
 * updateProblem both start from uploadPictures, which emits the six picture URLs in a fixed slot
 * order. fields() then packs those URLs in pairs into form fields, and the problem is posted only
 * after every upload has finished. saveImage and matchProblem write the bitmap through save() on
 * an io thread. save() records each file in savedFiles, so clear() can delete them later, and the
 * list is locked on itself because the two sides run on different threads.
 */
package com.orange.note.problem.vm;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.camera.ServiceActions;
import com.orange.note.camera.api.CollectService;
import com.orange.note.camera.api.ImageMatchApi;
import com.orange.note.camera.http.model.ImageMatchModel;
import com.orange.note.common.BaseApp;
import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Resource;
import com.orange.note.common.cache.CacheManager;
import com.orange.note.common.http.model.ProblemEntity;
import com.orange.note.common.util.BitmapUtils;
import com.orange.note.common.util.JsonUtils;
import com.orange.note.common.util.StringUtils2;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.response.NetResponse;
import com.orange.note.net.transform.ResponseTransformer;
import com.orange.note.problem.http.model.UpdateProblemModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Saving a wrong problem (new or edited) with the pictures kept in CacheManager: local pictures are
 * uploaded first, then the problem is sent. Also keeps a shown picture as a local file for the crop
 * screen, and matches a problem picture against the question bank.
 */
public class SubmitVM extends BaseVM {

    /** The service of an edited problem (the tree names only the one of a new problem). */
    static final String UPDATE_PROBLEM = "com.orange.note.update.problemV2";

    /**
     * Set only by submitProblem; on success the pair is always true plus the purpose that was
     * passed in.
     */
    public MutableLiveData<Resource<Pair<Boolean, String>>> saveResult = new MutableLiveData<>();
    public MutableLiveData<Resource<UpdateProblemModel>> updateResult = new MutableLiveData<>();
    /**
     * Set by saveImage with the written file's path and the camera mode the caller gave.
     */
    public MutableLiveData<Resource<Pair<String, Integer>>> imageResult = new MutableLiveData<>();
    /**
     * A success may carry a null entity, which is how matchProblem reports that no question
     * matched.
     */
    public MutableLiveData<Resource<ProblemEntity>> problemResult = new MutableLiveData<>();

    /** Picture files this model wrote; clear() deletes them. */
    private final List<File> savedFiles = new ArrayList<>();

    /**
     * Both calls post to the same endpoint; the "service" form field picks the action, so they
     * differ only in that value and in the response type they parse.
     */
    interface Api {
        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<Object>> submit(@FieldMap Map<String, String> fields);

        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<UpdateProblemModel>> update(@FieldMap Map<String, String> fields);
    }

    /** A new problem; the result's second is its purpose (the success page offers the question bank for "1"). */
    public void submitProblem(String remark, HashMap tags, Integer matchQuestionId, String purpose) {
        // concatMap waits for the full six-URL list before posting, so a failed upload ends the
        // chain in the error branch and the problem is never sent.
        addSubscription(uploadPictures().concatMap(urls -> {
            Map<String, String> fields = fields(urls, remark, tags, purpose);
            // The field is left out entirely when no match was chosen, rather than being sent
            // empty.
            if (matchQuestionId != null) {
                fields.put("matchQuestionId", String.valueOf(matchQuestionId));
            }
            // The service name is added after fields() because fields() builds only the common
            // fields shared with updateProblem.
            fields.put("service", ServiceActions.SUBMIT_PROBLEM_V2);
            return ServiceFactory.create(Api.class).submit(fields)
                    .compose(new ResponseTransformer<NetResponse<Object>, Object>());
        }).subscribe(o -> saveResult.setValue(Resource.success(new Pair<>(true, purpose))),
                e -> saveResult.setValue(Resource.error(e))));
    }

    public void updateProblem(String problemId, String remark, HashMap tags, boolean isRepoQuestion, String purpose) {
        addSubscription(uploadPictures().concatMap(urls -> {
            Map<String, String> fields = fields(urls, remark, tags, purpose);
            // problemId is put as given; useQuestionRepo is sent as the string "true" or "false".
            fields.put("problemId", problemId);
            fields.put("useQuestionRepo", String.valueOf(isRepoQuestion));
            fields.put("service", UPDATE_PROBLEM);
            return ServiceFactory.create(Api.class).update(fields)
                    .compose(new ResponseTransformer<NetResponse<UpdateProblemModel>, UpdateProblemModel>());
        }).subscribe(model -> updateResult.setValue(Resource.success(model)),
                e -> updateResult.setValue(Resource.error(e))));
    }

    /** Keeps a shown picture as a local file; the result pairs its path with the camera mode. */
    public void saveImage(Bitmap bitmap, int mode) {
        // save() runs inside fromCallable on the io scheduler, so its IOException reaches
        // imageResult as an error. Observing on the main thread lets setValue be called from the
        // subscriber.
        addSubscription(Observable.fromCallable(() -> new Pair<>(save(bitmap).getPath(), mode))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(pair -> imageResult.setValue(Resource.success(pair)),
                        e -> imageResult.setValue(Resource.error(e))));
    }

    /** The bank question the picture shows, or null when none matched. */
    public void matchProblem(Bitmap bitmap) {
        // The picture goes to disk first, and that file is uploaded as the multipart part built by
        // filePart.
        addSubscription(Observable.fromCallable(() -> save(bitmap))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .concatMap(file -> ServiceFactory.create(ImageMatchApi.class).uploadImage(filePart(file))
                        .compose(new ResponseTransformer<NetResponse<ImageMatchModel>, ImageMatchModel>()))
                .map(model -> {
                    // A missing or empty match list is treated as a success with a null entity,
                    // not as an error.
                    if (model == null || model.problemMatchItemList == null || model.problemMatchItemList.isEmpty()) {
                        return (ProblemEntity) null;
                    }
                    // Only the first match is used, in the order the server listed them.
                    ImageMatchModel.ProblemMatchModel item = model.problemMatchItemList.get(0);
                    ProblemEntity entity = new ProblemEntity();
                    entity.questionId = item.questionId;
                    entity.question = item.question;
                    entity.answer = item.answer;
                    return entity;
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(entity -> problemResult.setValue(Resource.success(entity)),
                        e -> problemResult.setValue(Resource.error(e))));
    }

    /** Deletes the picture files this model wrote. */
    public void clear() {
        // The lock is needed because save() appends to this list from io threads.
        synchronized (savedFiles) {
            for (File file : savedFiles) {
                // The return value of delete is ignored, and the list is emptied anyway, so a file
                // that failed to delete is no longer tracked.
                file.delete();
            }
            savedFiles.clear();
        }
    }

    private File save(Bitmap bitmap) throws IOException {
        // System.nanoTime in the name gives each call its own file in the app cache dir.
        File file = new File(BaseApp.getInstance().getCacheDir(), "problem_" + System.nanoTime() + ".jpg");
        // A null bitmap or a failed JPEG write throws here, which becomes the error of the calling
        // chain.
        if (bitmap == null || !BitmapUtils.saveAsJpeg(bitmap, file.getPath())) {
            throw new IOException("图片保存失败");
        }
        synchronized (savedFiles) {
            savedFiles.add(file);
        }
        return file;
    }

    /**
     * The form field is named "file", carries the file's own name, and sends its bytes as
     * image/jpeg.
     */
    private static MultipartBody.Part filePart(File file) {
        return MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("image/jpeg"), file));
    }

    /**
     * The URLs of the cached pictures, in the order problem 1, 2, original 1, 2, answer 1, 2 ("" for
     * an empty slot); local files are uploaded.
     */
    private Observable<List<String>> uploadPictures() {
        CacheManager cache = CacheManager.getInstance();
        List<String> paths = new ArrayList<>();
        // The slot order is fixed, and fields() reads the URLs by these positions, so the order
        // must not change.
        for (Pair<Float, String> part : new Pair[]{cache.getProblemPartOne(), cache.getProblemPartTwo(),
                cache.getOriginalPartOne(), cache.getOriginalPartTwo(), cache.getRightPartOne(), cache.getRightPartTwo()}) {
            // A missing pair or empty path still takes its slot, as "", so the list always has six
            // entries.
            paths.add(part == null || TextUtils.isEmpty(part.second) ? "" : part.second);
        }
        // concatMap uploads one picture at a time and keeps slot order. Empty slots and paths that
        // are already http URLs pass through unchanged; each local path is uploaded and replaced
        // by the URL in the response. For example, ["", an http URL, "/x.jpg", "", "", ""] becomes
        // ["", that URL, the uploaded URL, "", "", ""]. toList emits once, after all six are done.
        return Observable.from(paths).concatMap(path -> TextUtils.isEmpty(path) || StringUtils2.isHttpUrl(path)
                ? Observable.just(path)
                : ServiceFactory.create(CollectService.class).uploadImage(filePart(new File(path)))
                        .compose(new ResponseTransformer<NetResponse<String>, String>())).toList();
    }

    /**
     * Indexes 0 to 5 follow uploadPictures' slot order. Tags are serialized to JSON, and a null
     * remark or purpose is sent as "".
     */
    private static Map<String, String> fields(List<String> urls, String remark, HashMap tags, String purpose) {
        Map<String, String> fields = new HashMap<>();
        fields.put("imgUrl", join(urls.get(0), urls.get(1)));
        fields.put("originalUrl", join(urls.get(2), urls.get(3)));
        fields.put("rightUrl", join(urls.get(4), urls.get(5)));
        fields.put("remark", remark == null ? "" : remark);
        fields.put("tags", JsonUtils.toJson(tags));
        fields.put("purpose", purpose == null ? "" : purpose);
        return fields;
    }

    /**
     * Empty halves are dropped: ("a", "") gives "a", ("", "b") gives "b", ("a", "b") gives "a,b",
     * and two empty halves give "".
     */
    private static String join(String first, String second) {
        return TextUtils.isEmpty(second) ? first : TextUtils.isEmpty(first) ? second : first + "," + second;
    }
}
