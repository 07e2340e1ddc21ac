/*
 * Serves workbook screens: loads the chapter tree, textbooks, exam statistics and class-comparison
 * data into LiveData, exports or fetches papers as downloaded local files, and turns a class
 * roster into tags. Request methods either pass a supplier to
 * RequestExtensionsKt.subscribeToLiveData or subscribe themselves through addSubscription.
 * Downloads share one pattern: fetch a model with a url, switch to the io scheduler, download, and
 * save under the name fileNameFromUrl derives. exportWorkbook and exportPaperByIds both report
 * into the shared exportResult, so its observer cannot tell which call produced a result.
 */
package com.orange.note.home.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.common.arch.BaseViewModel;
import com.orange.note.common.arch.RequestExtensionsKt;
import com.orange.note.common.arch.Result2;
import com.orange.note.common.arch.StickinessFixLiveData;
import com.orange.note.common.util.CollectionUtils;
import com.orange.note.common.util.FileUtils;
import com.orange.note.home.api2.AcademicService;
import com.orange.note.home.api2.FileDownloadService;
import com.orange.note.home.api2.WorkbookApi;
import com.orange.note.home.http.model.ClassCompareDetailVOListModel;
import com.orange.note.home.http.model.CompareDimensionModel;
import com.orange.note.home.http.model.ExamClassAcademicModel;
import com.orange.note.home.http.model.ExportPaperModel;
import com.orange.note.home.http.model.StudentModel;
import com.orange.note.home.http.model.TextBookModel;
import com.orange.note.home.http.model.TotalStudentModel;
import com.orange.note.home.http.model.WorkbookTreeModel;
import com.orange.note.tagview.Tag;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WorkbookViewModel extends BaseViewModel {

    /**
     * Each of these fields is written by exactly one load method; exportResult, declared further
     * down, is the only field two methods write.
     */
    public MutableLiveData<Result2<List<Tag>>> studentTags = new MutableLiveData<>();
    public MutableLiveData<Result2<File>> exportedFile = new MutableLiveData<>();
    public MutableLiveData<Result2<ExamClassAcademicModel>> examAcademic = new MutableLiveData<>();
    public MutableLiveData<Result2<List<CompareDimensionModel>>> compareDimensions = new MutableLiveData<>();
    public MutableLiveData<Result2<ClassCompareDetailVOListModel>> classCompareDetail = new MutableLiveData<>();

    public MutableLiveData<Result2<WorkbookTreeModel>> workbookTree = new MutableLiveData<>();
    public MutableLiveData<Result2<List<TextBookModel>>> textBooks = new MutableLiveData<>();
    /**
     * Builds the tree request without subscribing and attaches a doOnNext that marks chapters
     * expanded when coursewareId is given, mutating the tree in place before any subscriber sees
     * it. Any exception in that step, such as from a null chapter list, is printed and swallowed,
     * so the tree is still emitted, unmarked or partly marked.
     */
    private Observable<WorkbookTreeModel> buildWorkbookTreeObservable(String workbookId, Integer type, String schoolYearId, String grade,
                                                              String classId, String subjectId, Integer coursewareId) {
        Observable<WorkbookTreeModel> observable = new WorkbookApi().getWorkbookTree(workbookId, type,
                schoolYearId, grade, classId, subjectId);
        return observable.doOnNext(new Action1<WorkbookTreeModel>() {
            @Override
            public void call(WorkbookTreeModel workbookTreeModel) {
                try {
                    // A null coursewareId means nothing to reveal; the tree passes through as
                    // loaded.
                    if (coursewareId == null) {
                        return;
                    }
                    // Every root is searched, so a courseware found under several roots expands
                    // each path, while within one root only the first match counts.
                    for (int i = 0; i < workbookTreeModel.getChapterList().size(); i++) {
                        WorkbookTreeModel.Chapter rootChapter = workbookTreeModel.getChapterList().get(i);
                        markChapterExpanded(rootChapter, coursewareId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same derivation as in ExamClassViewModel: the decoded last path segment reduced to
     * File.getName(), with '.' and '..' rejected.
     */
    private static String fileNameFromUrl(String url) throws UnsupportedEncodingException {
        String name = new File(URLDecoder.decode(url.substring(url.lastIndexOf("/") + 1), "UTF-8")).getName();
        if (".".equals(name) || "..".equals(name)) {
            throw new IllegalArgumentException("Invalid file name: " + name);
        }
        return name;
    }

    /**
     * Depth-first search: a child with a non-null childList is a branch searched recursively, and
     * a child with a null childList is a leaf whose data coursewareId is compared. On the first
     * match the call sets its own chapter expanded and returns true, so every ancestor on the way
     * back is expanded too and later siblings are not searched. For root R containing branch A
     * containing leaf L with id 7, searching 7 expands A and then R, not L. A null or empty
     * childList returns false.
     */
    private boolean markChapterExpanded(WorkbookTreeModel.Chapter chapter, Integer coursewareId) {
        if (chapter.getChildList() == null) {
            return false;
        }
        for (WorkbookTreeModel.Chapter child : chapter.getChildList()) {
            if (child.getChildList() != null) {
                boolean exist = markChapterExpanded(child, coursewareId);
                if (exist) {
                    chapter.setExpanded(true);
                    return true;
                }
            } else {
                // A leaf with null getData() throws here, and the catch in
                // buildWorkbookTreeObservable then ends all marking.
                if (Objects.equals(coursewareId, child.getData().getCoursewareId())) {
                    chapter.setExpanded(true);
                    return true;
                }
            }
        }
        return false;
    }

    // 导出试卷并下载，返回本地文件路径
    public void exportWorkbook(int classId, String schoolYearId, List<Integer> deleteSet) {
        // Each ExportPaperModel emitted by exportPapers starts its own download through flatMap,
        // so several papers post several paths to exportResult, possibly out of request order. The
        // path is posted as a String: the value from saveStreamToFile is discarded and
        // file.getAbsolutePath() is returned.
        addSubscription(new WorkbookApi().exportPapers(classId, schoolYearId, deleteSet)
                .observeOn(Schedulers.io())
                .flatMap(new Func1<ExportPaperModel, Observable<String>>() {
                    @Override
                    public Observable<String> call(final ExportPaperModel paper) {
                        return new FileDownloadService().downloadFile(paper.url).map(new Func1<ResponseBody, String>() {
                            @Override
                            public String call(ResponseBody responseBody) {
                                try {
                                    File file = FileUtils.recreateFile(fileNameFromUrl(paper.url));
                                    FileUtils.saveStreamToFile(responseBody.byteStream(), file.getAbsolutePath());
                                    return file.getAbsolutePath();
                                } catch (Exception e) {
                                    // Any failure while saving is printed and passed to onError.
                                    e.printStackTrace();
                                    throw new RuntimeException(e);
                                }
                            }
                        });
                    }
                }).subscribe(new Subscriber<String>() {
                    @Override
                    public void onNext(String file) {
                        exportResult.postValue(Result2.success(file));
                    }

                    @Override
                    public void onError(Throwable e) {
                        exportResult.postValue(Result2.failure(e));
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }

    public void exportPaperByIds(int classId, List<Integer> deleteSet) {
        // Same flow as exportWorkbook, driven by exportChapterPapers with only classId and
        // deleteSet; an IllegalArgumentException from fileNameFromUrl is not caught here and
        // reaches onError.
        addSubscription(new WorkbookApi().exportChapterPapers(classId, deleteSet)
                .observeOn(Schedulers.io())
                .flatMap(new Func1<ExportPaperModel, Observable<String>>() {
                    @Override
                    public Observable<String> call(final ExportPaperModel paper) {
                        return new FileDownloadService().downloadFile(paper.url).map(new Func1<ResponseBody, String>() {
                            @Override
                            public String call(ResponseBody responseBody) {
                                try {
                                    File file = FileUtils.recreateFile(fileNameFromUrl(paper.url));
                                    FileUtils.saveStreamToFile(responseBody.byteStream(), file.getAbsolutePath());
                                    return file.getAbsolutePath();
                                } catch (UnsupportedEncodingException e) {
                                    return null;
                                }
                            }
                        });
                    }
                }).subscribe(new Subscriber<String>() {
                    @Override
                    public void onNext(String file) {
                        exportResult.postValue(Result2.success(file));
                    }

                    @Override
                    public void onError(Throwable e) {
                        exportResult.postValue(Result2.failure(e));
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }


    public void loadChapterFile(int classId, String chapterId) {
        // chapterId must be decimal integer text, since Integer.parseInt runs before getChapterUrl
        // is called; the File returned by saveStreamToFile is what reaches exportedFile.
        RequestExtensionsKt.subscribeToLiveData(this, exportedFile, () -> new WorkbookApi().getChapterUrl(classId, Integer.parseInt(chapterId)).observeOn(Schedulers.io()).flatMap(model -> {
            String url = model.url;
            return new FileDownloadService().downloadFile(url).map(resp -> {
                try {
                    File file = FileUtils.recreateFile(fileNameFromUrl(url));
                    return FileUtils.saveStreamToFile(resp.byteStream(), file.getAbsolutePath());
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
            });
        }));
    }

    /**
     * Declared after the methods that use it, but field initialisers run during construction, so
     * it is set before any method can be called.
     */
    public MutableLiveData<Result2<String>> exportResult = new StickinessFixLiveData<>();

    public void loadStudentTags(int classId) {
        // Each student becomes one Tag in roster order, with id set to studentId as decimal text
        // (42 becomes "42") and name copied; an entry whose studentId is -1 is flagged isAllTag. A
        // null or empty studentList yields an empty list, posted as success, not failure.
        addSubscription(new AcademicService().getTotalStudents(classId).map(new Func1<TotalStudentModel, List<Tag>>() {
            @Override
            public List<Tag> call(TotalStudentModel totalStudentModel) {
                List<StudentModel> studentModels = totalStudentModel.studentList;
                List<Tag> tags = new ArrayList<>();
                if (!CollectionUtils.isCollectionEmpty(studentModels)) {
                    for (StudentModel student : studentModels) {
                        Tag tag = new Tag();
                        tag.id = String.valueOf(student.studentId);
                        tag.name = student.studentName;
                        tag.isAllTag = student.studentId == -1;
                        tags.add(tag);
                    }
                }
                return tags;
            }
        }).subscribe(new Subscriber<List<Tag>>() {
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
        }));
    }

    public void loadTextBooks(Integer schoolYearId, Integer grade, Integer subjectId) {
        // The arguments go straight to getTextBooks; null Integer values are passed on unchanged.
        RequestExtensionsKt.subscribeToLiveData(this, textBooks, () -> new WorkbookApi().getTextBooks(schoolYearId, grade, subjectId));
    }

    /**
     * Unlike the ExamClassViewModel variant, this request is keyed by chapterId as well as
     * coursewareId, both given as strings.
     */
    public void loadExamAcademic(int classId, String coursewareId, String chapterId) {
        RequestExtensionsKt.subscribeToLiveData(this, examAcademic, () -> new WorkbookApi().getExamClassAcademic(classId, coursewareId, chapterId));
    }

    /**
     * The supplier defers buildWorkbookTreeObservable until subscribeToLiveData invokes it; give
     * coursewareId to have the path to that courseware expanded, or null to leave every chapter as
     * loaded.
     */
    public void loadWorkbookTree(String workbookId, Integer type, String schoolYearId, String grade,
                                 String classId, String subjectId, Integer coursewareId) {
        RequestExtensionsKt.subscribeToLiveData(this, workbookTree, () -> buildWorkbookTreeObservable(workbookId, type, schoolYearId, grade, classId, subjectId, coursewareId));
    }

    public void loadClassCompareDetail(String dimension, String chapterId) {
        RequestExtensionsKt.subscribeToLiveData(this, classCompareDetail, () -> new WorkbookApi().getClassCompareDetail(dimension, chapterId));
    }

    /**
     * As in ExamClassViewModel, every entry whose value equals classComparisonType is flagged
     * current before the list is posted, and non-matching entries are left as received.
     */
    public void loadCompareDimensions(String chapterId, String classComparisonType) {
        RequestExtensionsKt.subscribeToLiveData(this, compareDimensions, () -> new WorkbookApi().getCompareDimensions(chapterId)
                .doOnNext(list -> {
                    if (!CollectionUtils.isCollectionEmpty(list)) {
                        for (CompareDimensionModel bean : list) {
                            if (Objects.equals(bean.value, classComparisonType)) {
                                bean.current = true;
                            }
                        }
                    }
                }));
    }
}
