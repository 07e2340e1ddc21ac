/*
 * Loads task and chapter-workbook statistics for classes and students, student tags and problem
 * lists, and compare data. It also writes correction and revise levels and downloads a chapter
 * file. Each public method starts one request on TaskStatisticsService or ChapterWorkBookService;
 * downloadFile chains two. The outcome goes into a public LiveData as a Result2, either through
 * subscribeToLiveData or through a hand-written Subscriber registered with addSubscription.
 * totalClassStats is filled by two loaders, levelResult is the same object as reviseResult, and
 * the three Pair results put a caller-given student name next to a fetched list.
 */
package com.orange.note.home.viewmodel;

import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.common.arch.BaseViewModel;
import com.orange.note.common.arch.RequestExtensionsKt;
import com.orange.note.common.arch.Result2;
import com.orange.note.common.util.CollectionUtils;
import com.orange.note.common.util.FileUtils;
import com.orange.note.home.http.model.AcademicScreenStudentModel;
import com.orange.note.home.http.model.ClassCompareDetailVOListModel;
import com.orange.note.home.http.model.CompareDimensionModel;
import com.orange.note.home.http.model.ProblemStudentListModel;
import com.orange.note.home.http.model.ProblemStudentModel;
import com.orange.note.home.http.model.PublicWorkBookStudentStatisticsModel;
import com.orange.note.home.http.model.StudentModel;
import com.orange.note.home.http.model.StudentProblemListModel;
import com.orange.note.home.http.model.StudentProblemModel;
import com.orange.note.home.http.model.StudentWorkStudentStatisticsModel;
import com.orange.note.home.http.model.TotalClassStatisticsModel;
import com.orange.note.home.http.model.UrlModel;
import com.orange.note.home.api2.ChapterWorkBookService;
import com.orange.note.home.api2.FileDownloadService;
import com.orange.note.home.api2.TaskStatisticsService;
import com.orange.note.tagview.Tag;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class StatisticsPresenter extends BaseViewModel {

    /**
     * Both loadTotalStatistics and loadChapterStatistics post here, so the value is whichever
     * response arrived last. postValue keeps only the newest of the values posted before the main
     * thread dispatches them.
     */
    public MutableLiveData<Result2<TotalClassStatisticsModel>> totalClassStats = new MutableLiveData<>();
    public MutableLiveData<Result2<StudentWorkStudentStatisticsModel>> studentWorkStats = new MutableLiveData<>();
    public MutableLiveData<Result2<PublicWorkBookStudentStatisticsModel>> publicWorkbookStats = new MutableLiveData<>();

    public MutableLiveData<Result2<List<Tag>>> studentTags = new MutableLiveData<>();
    public MutableLiveData<Result2<Object>> problemResult = new MutableLiveData<>();

    public MutableLiveData<Result2<File>> fileResult = new MutableLiveData<>();

    /**
     * Takes submitCorrectLevel's result; problemResult above takes submitProblemState's.
     */
    public MutableLiveData<Result2<Object>> chapterResult = new MutableLiveData<>();

    /**
     * In each Pair, the first value is the studentName the caller passed in, not response data.
     * The second is the fetched list, posted as received.
     */
    public MutableLiveData<Result2<Pair<String, List<StudentProblemModel>>>> studentProblemPairs = new MutableLiveData<>();
    public MutableLiveData<Result2<Pair<String, List<ProblemStudentModel>>>> problemStudentPairs = new MutableLiveData<>();
    /**
     * Same Pair shape as problemStudentPairs, but filled only by loadKnowledgeStudents, so the two
     * lists never mix.
     */
    public MutableLiveData<Result2<Pair<String, List<ProblemStudentModel>>>> knowledgePairs = new MutableLiveData<>();

    /**
     * Filled by submitReviseStatus, and through it by updateWorkBookLevel. It must stay declared
     * above levelResult, whose initializer reads it; declared below, it would leave levelResult
     * null.
     */
    public MutableLiveData<Result2<Object>> reviseResult = new MutableLiveData<>();
    /** The student detail screen's name for reviseResult. */
    public MutableLiveData<Result2<Object>> levelResult = reviseResult;

    /**
     * Filled by loadCompareDimensions; classCompareDetail below is filled by loadCompareDetail.
     */
    public MutableLiveData<Result2<List<CompareDimensionModel>>> compareDimensions = new MutableLiveData<>();
    public MutableLiveData<Result2<ClassCompareDetailVOListModel>> classCompareDetail = new MutableLiveData<>();

    // Returns the decoded last path segment of the url, reduced to a plain file name.
    private static String fileNameOf(String url) throws UnsupportedEncodingException {
        // The text after the last '/' is URL-decoded as UTF-8, so "report%20v2.xlsx" becomes
        // "report v2.xlsx" and "a+b.pdf" becomes "a b.pdf".
        String name = URLDecoder.decode(url.substring(url.lastIndexOf("/") + 1), "UTF-8");
        // Separators produced by decoding are cut away, keeping only the text after the last '/'
        // or backslash, so "dir%2Fx.pdf" ends as "x.pdf".
        name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        // Refusing "." and ".." keeps the name from pointing at the download folder or its parent.
        // downloadFile's subscriber receives the exception as a failure.
        if (".".equals(name) || "..".equals(name)) {
            throw new IllegalArgumentException("Invalid file name in url: " + url);
        }
        return name;
    }

    // Maps the screened students to tags carrying each student's id and name.
    public void loadStudentTags(int taskId, int classId) {
        // Tags keep the order of studentList, one per student.
        addSubscription(
                new TaskStatisticsService().getTaskAcademicScreen(taskId, classId)
                        .map(new Func1<AcademicScreenStudentModel, List<Tag>>() {
                            @Override
                            public List<Tag> call(AcademicScreenStudentModel academicScreenStudentModel) {
                                List<StudentModel> studentList = academicScreenStudentModel.studentList;
                                List<Tag> tags = new ArrayList<>();
                                // An empty studentList still succeeds and posts an empty tag list,
                                // not a failure.
                                if (CollectionUtils.isCollectionEmpty(studentList)) {
                                    return tags;
                                }
                                for (StudentModel studentModel : studentList) {
                                    Tag tag = new Tag();
                                    // String.valueOf turns the student id into the tag's text id,
                                    // so 42 becomes "42". The name is copied as it is.
                                    tag.id = String.valueOf(studentModel.studentId);
                                    tag.name = studentModel.studentName;
                                    tags.add(tag);
                                }
                                return tags;
                            }
                        })
                        .subscribe(new Subscriber<List<Tag>>() {
                            @Override
                            public void onNext(List<Tag> tags) {
                                studentTags.postValue(Result2.success(tags));
                            }

                            @Override
                            public void onError(Throwable e) {
                                studentTags.postValue(Result2.failure(e));
                            }

                            @Override
                            public void onCompleted() {

                            }
                        })
        );
    }

    public void submitCorrectLevel(int classId, int courseWareId, String bookId, int level) {
        // bookId is a String, while classId, courseWareId and level are ints. All four reach
        // setCorrectLevel unchanged.
        RequestExtensionsKt.subscribeToLiveData(this, chapterResult, () -> (
                new ChapterWorkBookService().setCorrectLevel(classId, courseWareId, bookId, level)
        ));
    }

    public void updateWorkBookLevel(int classId, int studentId, int coursewareId, int level) {
        // Reorders its arguments: classId becomes taskClassId, coursewareId moves to second place,
        // studentId to third, and level becomes correctLevel. The result therefore reaches
        // reviseResult, and so levelResult.
        submitReviseStatus(classId, coursewareId, studentId, level);
    }

    public void submitReviseStatus(int taskClassId, int courseWareId, int studentId, int correctLevel) {

        RequestExtensionsKt.subscribeToLiveData(this, reviseResult, () -> (
                new ChapterWorkBookService().setReviseStatus(taskClassId, courseWareId, studentId, correctLevel)
        ));

    }


    public void loadProblemStudents(int classId, String bookId, int parentSort,
                                    int studentId, final String studentName, final int qualBand) {
        // studentName is not sent. It is captured for the Pair, while parentSort, studentId and
        // qualBand go to getChapterProblemList.
        addSubscription(
                new ChapterWorkBookService().getChapterProblemList(classId, bookId, parentSort, studentId, qualBand)
                        .subscribe(new Subscriber<ProblemStudentListModel>() {
                            @Override
                            public void onNext(ProblemStudentListModel problemStudentList) {
                                // A null studentList is put into the Pair as it is.
                                problemStudentPairs.postValue(Result2.success(Pair.create(studentName, problemStudentList.studentList)));
                            }

                            @Override
                            public void onError(Throwable e) {
                                problemStudentPairs.postValue(Result2.failure(e));
                            }

                            @Override
                            public void onCompleted() {

                            }
                        })
        );
    }

    public void loadStudentProblems(int classId, int studentId, String bookId, final String studentName) {
        // Same pattern as loadProblemStudents, but the Pair holds problemList, a list of
        // StudentProblemModel, and goes to studentProblemPairs.
        addSubscription(
                new ChapterWorkBookService().getStudentChapterProblems(classId, studentId, bookId)
                        .subscribe(new Subscriber<StudentProblemListModel>() {
                            @Override
                            public void onNext(StudentProblemListModel studentProblemList) {
                                studentProblemPairs.postValue(Result2.success(Pair.create(studentName, studentProblemList.problemList)));
                            }

                            @Override
                            public void onError(Throwable e) {
                                studentProblemPairs.postValue(Result2.failure(e));
                            }

                            @Override
                            public void onCompleted() {

                            }
                        })
        );
    }

    public void loadKnowledgeStudents(int studentId, String bookId, String knowledgeId, final String studentName) {
        // Uses the same ProblemStudentListModel as loadProblemStudents but posts to
        // knowledgePairs. No class id is part of this request, only studentId, bookId and
        // knowledgeId.
        addSubscription(
                new ChapterWorkBookService().getChapterKnowledgeProblems(studentId, bookId, knowledgeId)
                        .subscribe(new Subscriber<ProblemStudentListModel>() {
                            @Override
                            public void onNext(ProblemStudentListModel problemStudentList) {
                                knowledgePairs.postValue(Result2.success(Pair.create(studentName, problemStudentList.studentList)));
                            }

                            @Override
                            public void onError(Throwable e) {
                                knowledgePairs.postValue(Result2.failure(e));
                            }

                            @Override
                            public void onCompleted() {

                            }
                        })
        );
    }

    // Fetches the file url, then downloads it into a local file named after the url's last segment.
    public void downloadFile(int studentId, int classId) {
        // The url request runs first, then the download. observeOn hands the UrlModel to the io
        // scheduler, so the flatMap and the download start off the main thread.
        addSubscription(
                new ChapterWorkBookService().getChapterUrl(studentId, classId)
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<UrlModel, Observable<File>>() {
                            @Override
                            public Observable<File> call(final UrlModel url) {
                                // url.url both fetches the file and, through fileNameOf, names it,
                                // so two urls with the same last segment map to the same local
                                // name.
                                return new FileDownloadService().downloadFile(url.url)
                                        .map(new Func1<ResponseBody, File>() {
                                            @Override
                                            public File call(ResponseBody responseBody) {
                                                try {
                                                    File file = FileUtils.recreateFile(fileNameOf(url.url));

                                                    // Unlike exportPaper, this emits the File object
                                                    // that saveStreamToFile returns, so fileResult
                                                    // carries whatever that helper hands back.
                                                    return FileUtils.saveStreamToFile(responseBody.byteStream(), file.getAbsolutePath());
                                                } catch (UnsupportedEncodingException e) {

                                                }
                                                return null;
                                            }
                                        });
                            }
                        })
                        .subscribe(new Subscriber<File>() {
                            @Override
                            public void onNext(File file) {
                                fileResult.postValue(Result2.success(file));
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Failures of the url request, the download or fileNameOf all
                                // arrive here as a single failure.
                                fileResult.postValue(Result2.failure(e));
                            }

                            @Override
                            public void onCompleted() {

                            }
                        })
        );
    }

    public void loadStudentChapter(String bookId, int classId, int studentId) {
        // bookId, classId and studentId go to getChapterStudentStatistics unchanged, and the
        // result lands in publicWorkbookStats.
        RequestExtensionsKt.subscribeToLiveData(this, publicWorkbookStats, () -> (
                new ChapterWorkBookService().getChapterStudentStatistics(bookId, classId, studentId)
        ));
    }

    public void loadTotalStatistics(int taskId, int classId) {
        addSubscription(
                new TaskStatisticsService().getTaskClassStatistics(taskId, classId)
                        .subscribe(new Subscriber<TotalClassStatisticsModel>() {
                            @Override
                            public void onNext(TotalClassStatisticsModel statisticsModel) {
                                totalClassStats.postValue(Result2.success(statisticsModel));
                            }

                            @Override
                            public void onError(Throwable e) {
                                totalClassStats.postValue(Result2.failure(e));
                            }

                            @Override
                            public void onCompleted() {

                            }
                        })
        );
    }

    public void loadStudentWorkStats(int taskId, int studentId, int classId) {
        addSubscription(
                new TaskStatisticsService().getTaskStudentStatistics(taskId, studentId, classId)
                        .subscribe(new Subscriber<StudentWorkStudentStatisticsModel>() {
                            @Override
                            public void onNext(StudentWorkStudentStatisticsModel statisticsModel) {
                                studentWorkStats.postValue(Result2.success(statisticsModel));
                            }

                            @Override
                            public void onError(Throwable e) {
                                studentWorkStats.postValue(Result2.failure(e));
                            }

                            @Override
                            public void onCompleted() {

                            }
                        })
        );
    }

    public void loadChapterStatistics(String bookId, int taskClassId) {
        // Posts into totalClassStats, the same LiveData loadTotalStatistics uses, so an observer
        // cannot tell from the value which of the two requests produced it.
        addSubscription(
                new ChapterWorkBookService().getChapterClassStatistics(bookId, taskClassId)
                        .subscribe(new Subscriber<TotalClassStatisticsModel>() {
                            @Override
                            public void onNext(TotalClassStatisticsModel statisticsModel) {
                                totalClassStats.postValue(Result2.success(statisticsModel));
                            }

                            @Override
                            public void onError(Throwable e) {
                                totalClassStats.postValue(Result2.failure(e));
                            }

                            @Override
                            public void onCompleted() {

                            }
                        })
        );
    }

    public void submitProblemState(int classId, int taskClassId, int taskBookId, int studentId,
                                   int coursewareGroupSort, int isIllegible, int content) {
        // All seven values, isIllegible and content included, are sent unchanged.
        RequestExtensionsKt.subscribeToLiveData(this, problemResult, () -> (
                new ChapterWorkBookService().setChapterProblemState(classId, taskClassId, taskBookId, studentId,
                        coursewareGroupSort, isIllegible, content)
        ));
    }

    public void loadCompareDetail(int classId, int taskId, String bookId, int branch) {
        // branch is passed through with classId, taskId and bookId, and each response replaces
        // classCompareDetail's value.
        addSubscription(
                new ChapterWorkBookService().getChapterCompareDetails(classId, taskId, bookId, branch)
                        .subscribe(new Subscriber<ClassCompareDetailVOListModel>() {
                            @Override
                            public void onNext(ClassCompareDetailVOListModel t) {
                                classCompareDetail.postValue(Result2.success(t));
                            }

                            @Override
                            public void onError(Throwable e) {
                                classCompareDetail.postValue(Result2.failure(e));
                            }

                            @Override
                            public void onCompleted() {

                            }
                        })
        );
    }

    public void loadCompareDimensions(String bookId) {
        // The dimension list is posted as received, empty or not.
        addSubscription(
                new ChapterWorkBookService().getChapterCompareDimensions(bookId)
                        .subscribe(new Subscriber<List<CompareDimensionModel>>() {
                            @Override
                            public void onNext(List<CompareDimensionModel> t) {
                                compareDimensions.postValue(Result2.success(t));
                            }

                            @Override
                            public void onError(Throwable e) {
                                compareDimensions.postValue(Result2.failure(e));
                            }

                            // Completion posts nothing, so a stream that ends without an item
                            // leaves compareDimensions unchanged.
                            @Override
                            public void onCompleted() {

                            }
                        })
        );
    }


}
