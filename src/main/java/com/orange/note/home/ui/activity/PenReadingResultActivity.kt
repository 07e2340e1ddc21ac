/*
 * Hosts the pen reading fragment and keeps the stored home info current. onCreate observes
 * homeInfoData, requests home info for the saved subject, school year and class, and then listens
 * for subject-change events to request it again. Each result is written to HomeInfoPrefs.
 */
package com.orange.note.home.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.common.AppSettings
import com.orange.note.common.RxBus
import com.orange.note.common.arch.Result2
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.home.HomeInfoPrefs
import com.orange.note.home.R
import com.orange.note.home.http.model.HomeInfoModel
import com.orange.note.home.viewmodel.HomeViewModel2
import rx.Subscriber

@Route(path = "/home/pen_reading_result")
class PenReadingResultActivity : BaseTitleActivity() {

    private val viewModel: HomeViewModel2 by viewModels()

    /**
     * Any failure, including a null result, is caught and printed, so the prefs keep their
     * previous value.
     */
    private fun handleHomeInfo(result: Result2<HomeInfoModel>?) {
        try {
            HomeInfoPrefs.saveHomeInfo(result!!.data)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun getTitleText(): String {
        return "笔阅结果"
    }

    private fun subscribeSubjectChange() {
        addSubscription2(
            RxBus.getInstance().observeEvent(Intent::class.java)
                .subscribe(object : Subscriber<Intent>() {
                    override fun onNext(intent: Intent?) {
                        // Only Intents with the action CHANGE_SUBJECT trigger a reload, and the
                        // reload uses the subject and school year but not the class.
                        if (intent?.action == "CHANGE_SUBJECT") {
                            viewModel.loadHomeInfoBySubject(
                                AppSettings.getString("subject_id"),
                                AppSettings.getString("schoolYearId")
                            )
                        }
                    }

                    // Errors and completion are ignored, so after an error the stream ends and no
                    // further reloads happen.
                    override fun onError(e: Throwable) {
                    }

                    override fun onCompleted() {
                    }
                })
        )
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // The fragment is built by ARouter from its route, cast to Fragment, and placed in
        // R.id.frame.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.frame,
                ARouter.getInstance().build("/home/pen_reading_home").navigation() as Fragment
            )
            .commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observer is registered before loadHomeInfo so that the first result is handled.
        viewModel.homeInfoData.observe(this, Observer {
            handleHomeInfo(it)
        })
        viewModel.loadHomeInfo(
            AppSettings.getString("subject_id"),
            AppSettings.getString("schoolYearId"),
            AppSettings.getString("class_id")
        )
        subscribeSubjectChange()
    }

    override fun getLayoutId2(): Int {
        return R.layout.home_activity_pen_reading_result
    }
}
