/*
 * Runs AcademicService requests for one student's scores and correction state, and publishes each
 * outcome as a Result2 in a public LiveData: a success for an emitted item, a failure for an
 * error. Some methods pass a request-building lambda to RequestExtensionsKt.subscribeToLiveData.
 * saveScore, saveState and loadCorrectAcademic subscribe by hand and register the subscription
 * with addSubscription. Several LiveData are shared. The alias fields point at existing objects,
 * and detailResult receives the results of both loadDetail and setStudentCorrectFlag, so an
 * observer of it sees both kinds of value.
 */
package com.orange.note.home.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.common.arch.BaseViewModel;
import com.orange.note.common.arch.RequestExtensionsKt;
import com.orange.note.common.arch.Result2;
import com.orange.note.home.http.model.StudentAcademicModel;
import com.orange.note.home.http.model.StudentCorrectAcademicModel;
import com.orange.note.home.api2.AcademicService;

import java.math.BigDecimal;

import rx.Subscriber;

public class AcademicPresenter extends BaseViewModel {
    /**
     * Filled only by loadCorrectAcademic. submitAcademic posts to correctAcademicResult instead.
     */
    public MutableLiveData<Result2<StudentCorrectAcademicModel>> submitAcademicResult = new MutableLiveData<>();
    public MutableLiveData<Result2<StudentAcademicModel>> academicResult = new MutableLiveData<>();
    /**
     * Fed by saveState, and through it by correctQuestion.
     */
    public MutableLiveData<Result2<Object>> stateResult = new MutableLiveData<>();
    public MutableLiveData<Result2<Object>> detailResult = new MutableLiveData<>();
    /**
     * Fed by saveScore. correctAcademicResult below is fed by submitAcademic, and through it by
     * finishCorrect.
     */
    public MutableLiveData<Result2<Object>> scoreResult = new MutableLiveData<>();
    public MutableLiveData<Result2<Object>> correctAcademicResult = new MutableLiveData<>();
    /** The student detail screen's names for the results of finishCorrect, correctQuestion and saveScore. */
    public MutableLiveData<Result2<Object>> submitScoreResult = correctAcademicResult;
    /**
     * Each alias assigns the same LiveData object, not a new one, so a post to stateResult also
     * reaches observers of answerSavedResult. Field initializers run in declaration order, so each
     * alias must stay below the field it reads; above it, the alias would be null.
     */
    public MutableLiveData<Result2<Object>> answerSavedResult = stateResult;
    public MutableLiveData<Result2<Object>> deductionSavedResult = scoreResult;

    /** The student's detail (StudentAcademicModel) for the student detail screen, posted to detailResult. */
    public void loadDetail(int classId, int coursewareId, String studentId) {
        // cast(Object.class) widens the typed StudentAcademicModel stream so it fits
        // detailResult's Result2<Object>. The request is the same one loadAcademic makes.
        RequestExtensionsKt.subscribeToLiveData(this, detailResult, () -> (
                new AcademicService().getStudentAcademicScore(classId, coursewareId, studentId).cast(Object.class)
        ));
    }

    /** Finishes the student's correction, as submitAcademic does. */
    public void finishCorrect(int classId, String studentId, int coursewareId) {
        // coursewareId fills submitAcademic's taskBookId, so it reaches changeCorrectLevel as the
        // third argument.
        submitAcademic(classId, studentId, coursewareId);
    }

    /** Marks one scoring unit right (2) or wrong (1), as saveState does. */
    public void correctQuestion(int classId, int coursewareId, String studentId, int questionNo, int state, int subNo, int scoreUnitNo) {
        // Arguments go by position: coursewareId lands in saveState's taskClassId, questionNo in
        // taskBookId, state in illegible, subNo in coursewareGroupSort and scoreUnitNo in
        // parentSort.
        saveState(classId, coursewareId, studentId, questionNo, state, subNo, scoreUnitNo);
    }

    /**
     * Calls changeCorrectLevel and posts to correctAcademicResult, not to submitAcademicResult.
     */
    public void submitAcademic(int classId, String studentId, int taskBookId) {
        RequestExtensionsKt.subscribeToLiveData(this, correctAcademicResult, () -> (
                new AcademicService().changeCorrectLevel(classId, studentId, taskBookId)
        ));
    }

    public void saveScore(int classId,
                          String studentId,
                          int coursewareGroupSort,
                          int parentSort,
                          int subSort,
                          BigDecimal score,
                          int taskBookId) {
        // score goes out as the exact BigDecimal given, with no rounding here. Both callbacks use
        // postValue, so they may run off the main thread. If several values are posted before the
        // main thread dispatches, observers see only the last.
        addSubscription(
                new AcademicService().updateStudentScore(classId, studentId, coursewareGroupSort, parentSort,
                        subSort, score, taskBookId)
                        .subscribe(new Subscriber<Object>() {
                            @Override
                            public void onError(Throwable e) {
                                scoreResult.postValue(Result2.failure(e));
                            }

                            @Override
                            public void onNext(Object result) {
                                scoreResult.postValue(Result2.success(result));
                            }

                            // Completion posts nothing, so a request that completes without
                            // emitting leaves scoreResult unchanged.
                            @Override
                            public void onCompleted() {

                            }
                        })
        );
    }

    public void saveState(int classId,
                          int taskClassId,
                          String studentId,
                          int taskBookId,
                          int illegible,
                          int coursewareGroupSort,
                          int parentSort) {
        // illegible, coursewareGroupSort and parentSort go to setProblemScoreState unchanged. The
        // outcome is also visible as answerSavedResult.
        addSubscription(
                new AcademicService().setProblemScoreState(classId, taskClassId, studentId, taskBookId,
                        illegible, coursewareGroupSort, parentSort)
                        .subscribe(new Subscriber<Object>() {
                            @Override
                            public void onError(Throwable e) {
                                stateResult.postValue(Result2.failure(e));
                            }

                            @Override
                            public void onNext(Object result) {
                                stateResult.postValue(Result2.success(result));
                            }

                            @Override
                            public void onCompleted() {

                            }
                        })
        );
    }

    /**
     * The result goes to detailResult.
     */
    public void setStudentCorrectFlag(int classId, int tabSort, String studentId) {
        RequestExtensionsKt.subscribeToLiveData(this, detailResult, () -> (
                new AcademicService().setStudentCorrectFlag(classId, tabSort, studentId)
        ));
    }

    public void loadAcademic(int classId, int taskBookId, String studentId) {
        // Same request as loadDetail, but the typed StudentAcademicModel goes to academicResult,
        // so the two LiveData never share values.
        RequestExtensionsKt.subscribeToLiveData(this, academicResult, () -> (
                new AcademicService().getStudentAcademicScore(classId, taskBookId, studentId)
        ));

    }

    public void loadCorrectAcademic(int classId, int taskBookId, String studentId) {
        addSubscription(
                new AcademicService().getStudentCorrectAcademic(classId, taskBookId, studentId)
                        .subscribe(new Subscriber<StudentCorrectAcademicModel>() {
                            @Override
                            public void onNext(StudentCorrectAcademicModel correctAcademicModel) {
                                submitAcademicResult.postValue(Result2.success(correctAcademicModel));
                            }

                            @Override
                            public void onError(Throwable e) {
                                submitAcademicResult.postValue(Result2.failure(e));
                            }

                            @Override
                            public void onCompleted() {

                            }
                        })
        );
    }

}
