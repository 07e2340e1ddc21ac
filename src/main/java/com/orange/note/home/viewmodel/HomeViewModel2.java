/*
 * Holds the home screen's data. Each public load method fires one HomeApi request and posts the
 * outcome, as a Result2 success or failure, into a matching LiveData that observers read. Most
 * requests are registered through addSubscription, while the offline-sync poll keeps its own
 * Subscription field so it can be replaced or stopped on its own. The poll checks the local count
 * of unsynced dots every second and, when none are left, asks the server for offline progress.
 * recordMainAdsId keeps a short comma-separated history of ad ids in AppSettings, and onCleared
 * stops the poll.
 */
package com.orange.note.home.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.common.AppSettings;
import com.orange.note.common.BaseApp;
import com.orange.note.common.arch.BaseViewModel;
import com.orange.note.common.arch.RequestExtensionsKt;
import com.orange.note.common.arch.Result2;
import com.orange.note.common.db.entity.OfflineDotDataDao;
import com.orange.note.common.util.CollectionUtils;
import com.orange.note.home.api2.HomeApi;
import com.orange.note.home.http.model.ClassSubjectModel;
import com.orange.note.home.http.model.HomeClassInfoModel;
import com.orange.note.home.http.model.HomeInfoModel;
import com.orange.note.home.http.model.MainAdsContentModel;
import com.orange.note.home.http.model.OfflineProgressModel;
import com.orange.note.home.http.model.SchoolYearModel;
import com.orange.note.home.http.model.SubjectModel;
import com.orange.note.home.http.model.TeacherOperateModel;
import com.orange.note.home.http.model.TotalClassModel;
import com.orange.note.home.http.model.TotalSubjectModel;
import com.orange.note.tagview.Tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HomeViewModel2 extends BaseViewModel {
    /**
     * Each LiveData is written with postValue, which can be called from any thread; observers
     * receive a Result2 holding either the response or the Throwable.
     */
    public MutableLiveData<Result2<TotalClassModel>> totalClassData = new MutableLiveData<>();
    public MutableLiveData<Result2<List<Tag>>> tags = new MutableLiveData<>();
    public MutableLiveData<Result2<TotalSubjectModel>> totalSubjectData = new MutableLiveData<>();
    public MutableLiveData<Result2<SchoolYearModel>> schoolYearData = new MutableLiveData<>();
    public MutableLiveData<Result2<ClassSubjectModel>> classSubjectData = new MutableLiveData<>();
    public MutableLiveData<Result2<List<TeacherOperateModel>>> teacherOperateData = new MutableLiveData<>();
    public MutableLiveData<Result2<OfflineProgressModel>> offlineProgressData = new MutableLiveData<>();
    public MutableLiveData<Result2<Long>> unsyncedCountData = new MutableLiveData<>();
    /**
     * Only the offline-sync poll is stored here; cancelSubscription and startOfflineSync both rely
     * on it being null when no poll is running.
     */
    private Subscription subscription;
    /**
     * Looked up once when the view model is built and queried on every poll tick.
     */
    private OfflineDotDataDao offlineDotDataDao = BaseApp.getInstance().getDaoSession().getOfflineDotDataDao();
    public MutableLiveData<Result2<HomeInfoModel>> homeInfoData = new MutableLiveData<>();
    public MutableLiveData<Result2<HomeClassInfoModel>> homeClassInfoData = new MutableLiveData<>();
    public MutableLiveData<Result2<MainAdsContentModel>> mainAdsData = new MutableLiveData<>();
    public MutableLiveData<Result2<List<Integer>>> typeIdsData = new MutableLiveData<>();
    public MutableLiveData<Result2<Boolean>> examResultData = new MutableLiveData<>();
    int retryCount = 0;

    /**
     * Called by the poll tick once no unsynced dots remain, so it may issue a request every
     * second; each result lands in offlineProgressData.
     */
    private void loadOfflineProgress() {
        addSubscription(new HomeApi().getOfflineProgress()
                .subscribe(new Subscriber<OfflineProgressModel>() {
                    @Override
                    public void onNext(OfflineProgressModel result) {
                        offlineProgressData.postValue(Result2.success(result));
                    }

                    @Override
                    public void onError(Throwable e) {
                        offlineProgressData.postValue(Result2.failure(e));
                    }

                    @Override
                    public void onCompleted() {
                    }
                })
        );
    }

    /**
     * Appends the ad id to the comma-separated HOME_ADIDS setting, keeping at most five distinct
     * ids and dropping the oldest first. For example, stored "a,b,c,d,e," splits into five entries
     * because split drops the trailing empty piece, so adding "f" removes "a" and writes
     * "b,c,d,e,f,". An id already in the list leaves the setting untouched, and a null mainAds
     * does nothing.
     */
    public void recordMainAdsId(MainAdsContentModel homeModel) {
        if (null != homeModel.mainAds) {
            String adsIds = AppSettings.getString("HOME_ADIDS");
            StringBuilder records = new StringBuilder();
            // With no history yet, the single id is stored with a trailing comma, matching the
            // format the else branch writes.
            if (TextUtils.isEmpty(adsIds)) {
                records.append(homeModel.mainAds.adsId).append(",");
                AppSettings.putString("HOME_ADIDS", records.toString());
            } else {
                List<String> recordsList = new ArrayList<>(Arrays.asList(adsIds.split(",")));
                if (!recordsList.contains(homeModel.mainAds.adsId)) {
                    // keep at most the five most recent ad ids
                    if (recordsList.size() >= 5) {
                        // Removing index 0 drops the oldest id, since new ids are always appended
                        // at the end.
                        recordsList.remove(0);
                    }
                    recordsList.add(homeModel.mainAds.adsId);
                    for (String record : recordsList) {
                        records.append(record).append(",");
                    }
                    AppSettings.putString("HOME_ADIDS", records.toString());
                }
            }
        }
    }

    public void loadTypeIds(){
        // Unlike the other loaders, this method does not subscribe here; it hands the target
        // LiveData and a lambda that creates the request to a shared helper.
        RequestExtensionsKt.subscribeToLiveData(this, this.typeIdsData, () -> new HomeApi().getCheckModes());
    }

    public void loadSchoolYears() {
        addSubscription(new HomeApi().getSchoolYears()
                .subscribe(new Subscriber<SchoolYearModel>() {
                    @Override
                    public void onNext(SchoolYearModel result) {
                        schoolYearData.postValue(Result2.success(result));
                    }

                    @Override
                    public void onError(Throwable e) {
                        schoolYearData.postValue(Result2.failure(e));
                    }

                    @Override
                    public void onCompleted() {
                    }
                })
        );
    }

    public void loadMainAds(String adsIds, boolean firstRequest) {
        addSubscription(new HomeApi().getMainAds(adsIds, firstRequest)
                .subscribe(new Subscriber<MainAdsContentModel>() {
                    @Override
                    public void onNext(MainAdsContentModel result) {
                        mainAdsData.postValue(Result2.success(result));
                    }

                    @Override
                    public void onError(Throwable e) {
                        mainAdsData.postValue(Result2.failure(e));
                    }

                    @Override
                    public void onCompleted() {
                    }
                })
        );
    }

    /**
     * loadTotalClasses and loadClassSubjects take the school year as a parameter, whereas loadTags
     * and loadTotalSubjects read it from the schoolYearId setting.
     */
    public void loadTotalClasses(String schoolYearId) {
        addSubscription(new HomeApi().getTotalClass(schoolYearId)
                .subscribe(new Subscriber<TotalClassModel>() {
                    @Override
                    public void onNext(TotalClassModel result) {
                        totalClassData.postValue(Result2.success(result));
                    }

                    @Override
                    public void onError(Throwable e) {
                        totalClassData.postValue(Result2.failure(e));
                    }

                    @Override
                    public void onCompleted() {
                    }
                })
        );
    }

    public void loadClassSubjects(String schoolYearId) {
        addSubscription(new HomeApi().getClassSubject(schoolYearId)
                .subscribe(new Subscriber<ClassSubjectModel>() {
                    @Override
                    public void onNext(ClassSubjectModel result) {
                        classSubjectData.postValue(Result2.success(result));
                    }

                    @Override
                    public void onError(Throwable e) {
                        classSubjectData.postValue(Result2.failure(e));
                    }

                    @Override
                    public void onCompleted() {
                    }
                })
        );
    }

    public void loadHomeClassInfo(String classId, String coursewareId, String coursewareType) {
        // Package types 1 to 4 are always sent together; the caller cannot narrow them.
        List<Integer> packageTypes = new ArrayList<>();
        packageTypes.add(1);
        packageTypes.add(2);
        packageTypes.add(3);
        packageTypes.add(4);
        addSubscription(new HomeApi().getHomeClassInfo(classId, coursewareId, coursewareType, packageTypes)
                .subscribe(new Subscriber<HomeClassInfoModel>() {
                    @Override
                    public void onNext(HomeClassInfoModel result) {
                        // The broadcast type is saved to settings before the LiveData is posted,
                        // so an observer reacting to the result can already read it.
                        AppSettings.putString("broadcast_type", result.getBroadcastType());
                        homeClassInfoData.postValue(Result2.success(result));
                    }

                    @Override
                    public void onError(Throwable e) {
                        homeClassInfoData.postValue(Result2.failure(e));
                    }

                    @Override
                    public void onCompleted() {
                    }
                })
        );
    }

    /**
     * loadDefaultHomeInfo and loadHomeInfoBySubject are shorthands that pass null for the filters
     * they leave out.
     */
    public void loadDefaultHomeInfo() {
        loadHomeInfo(null, null, null);
    }

    public void loadHomeInfoBySubject(String subjectId, String schoolYearId) {
        loadHomeInfo(subjectId, schoolYearId, null);
    }

    /**
     * Any of the three filters may be null; the values are passed to the API as given, and the
     * result goes to homeInfoData.
     */
    public void loadHomeInfo(String subjectId, String schoolYearId, String classId) {
        addSubscription(new HomeApi().getHomeInfo(subjectId, schoolYearId, classId)
                .subscribe(new Subscriber<HomeInfoModel>() {
                    @Override
                    public void onNext(HomeInfoModel result) {
                        homeInfoData.postValue(Result2.success(result));
                    }

                    @Override
                    public void onError(Throwable e) {
                        homeInfoData.postValue(Result2.failure(e));
                    }

                    @Override
                    public void onCompleted() {
                    }
                })
        );
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Stops the offline poll when the view model is destroyed, so it no longer posts into
        // LiveData nobody observes.
        cancelSubscription();
    }

    public void loadExamResult(String examId) {
        // A failed check posts the Throwable, so observers must tell a false result apart from a
        // failure.
        addSubscription(new HomeApi().checkExam(examId)
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean result) {
                        examResultData.postValue(Result2.success(result));
                    }

                    @Override
                    public void onError(Throwable e1) {
                        examResultData.postValue(Result2.failure(e1));
                    }

                    @Override
                    public void onCompleted() {
                    }
                })
        );
    }

    public void loadTags() {
        // Needs the schoolYearId setting saved beforehand; the summary is converted into tags
        // before it reaches the LiveData.
        addSubscription(new HomeApi().getTotalSubjectSummary(AppSettings.getString("schoolYearId"))
                .map(new Func1<TotalSubjectModel, List<Tag>>() {
                    @Override
                    public List<Tag> call(TotalSubjectModel data) {
                        List<SubjectModel> subjects = data.subjectList;
                        // This local list shadows the tags field only inside the mapping function;
                        // the subscriber below still posts to the field.
                        List<Tag> tags = new ArrayList<>();
                        // An empty subject list produces an empty tag list rather than an error.
                        if (!CollectionUtils.isCollectionEmpty(subjects)) {
                            for (SubjectModel subject : subjects) {
                                Tag tag = new Tag();
                                tag.id = String.valueOf(subject.id);
                                tag.name = subject.name;
                                // A subject id of -1 is the only case that sets isAllTag; for
                                // example, ids -1, 3 and 7 give one all-tag followed by two
                                // ordinary tags.
                                tag.isAllTag = subject.id == -1;
                                tags.add(tag);
                            }
                        }
                        return tags;
                    }
                })
                .subscribe(new Subscriber<List<Tag>>() {
                    @Override
                    public void onNext(List<Tag> result) {
                        tags.postValue(Result2.success(result));
                    }

                    @Override
                    public void onError(Throwable e) {
                        tags.postValue(Result2.failure(e));
                    }

                    @Override
                    public void onCompleted() {
                    }
                })
        );
    }

    public void loadTotalSubjects() {
        // Reads the same schoolYearId setting as loadTags but posts the raw model without mapping
        // it.
        addSubscription(new HomeApi().getTotalSubjectList(AppSettings.getString("schoolYearId"))
                .subscribe(new Subscriber<TotalSubjectModel>() {
                    @Override
                    public void onNext(TotalSubjectModel result) {
                        totalSubjectData.postValue(Result2.success(result));
                    }

                    @Override
                    public void onError(Throwable e) {
                        totalSubjectData.postValue(Result2.failure(e));
                    }

                    @Override
                    public void onCompleted() {
                    }
                })
        );
    }

    public void loadTeacherOperates() {
        addSubscription(new HomeApi().getTeacherOperates()
                .subscribe(new Subscriber<List<TeacherOperateModel>>() {
                    @Override
                    public void onNext(List<TeacherOperateModel> result) {
                        teacherOperateData.postValue(Result2.success(result));
                    }

                    @Override
                    public void onError(Throwable e) {
                        teacherOperateData.postValue(Result2.failure(e));
                    }

                    @Override
                    public void onCompleted() {
                    }
                })
        );
    }

    public void cancelSubscription() {
        // Can be called when no poll is running; the field is cleared either way, so
        // startOfflineSync then sees no active poll.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = null;
    }

    int pageCount = 0;

    public void startOfflineSync() {
        // Any running poll is cancelled first, so at most one interval timer posts into
        // unsyncedCountData at a time.
        if (subscription != null) {
            cancelSubscription();
        }
        // polls every second: reports unsynced dots if any, otherwise loads the offline progress
        subscription = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onNext(Long v) {
                        Integer userId = AppSettings.getInt("teacher_id");
                        // A missing teacher id ends the poll for good; startOfflineSync must be
                        // called again to resume it.
                        if (userId == null) {
                            unsubscribe();
                            return;
                        }
                        // Counts the local dot rows stored for this teacher; while any row
                        // remains, sync is still pending, so progress is requested only once the
                        // count reaches 0.
                        long unSyncedDotCount = offlineDotDataDao.queryBuilder().where(
                                OfflineDotDataDao.Properties.UserId.eq(userId)).count();
                        if (unSyncedDotCount > 0) {
                            // postValue is needed because interval ticks arrive off the main
                            // thread.
                            unsyncedCountData.postValue(Result2.success(unSyncedDotCount));
                        } else {
                            loadOfflineProgress();
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }

                    // Errors are swallowed, so if a tick throws, the poll ends without anything
                    // being posted.
                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }
}
