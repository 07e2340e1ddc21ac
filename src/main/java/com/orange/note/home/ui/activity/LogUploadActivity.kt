/*
 * Uploads the app's logs when the user taps a button and shows the progress and outcome in a
 * status line. A tap shows loading, sets the status and asks FileViewModel to load the file. The
 * fileResult observer, registered in onCreate, hides loading and shows either the error or
 * success. On success it also deletes the returned file.
 */
package com.orange.note.home.ui.activity

import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.viewmodel.FileViewModel

/**
 * Sends the app's log files to the server on request (the same zip and upload as the timed
 * LogUploader run).
 */
@Route(path = "/home/upload_log")
class LogUploadActivity : BaseTitleActivity() {

    private val viewModel: FileViewModel by viewModels()

    override fun getTitleText(): String = "上传日志"

    override fun getLayoutId2(): Int = R.layout.home_activity_log_upload

    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_upload).setOnClickListener {
            showLoading()
            findViewById<TextView>(R.id.tv_status).text = "日志上传中..."
            viewModel.loadFile()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.fileResult.observe(this) { result ->
            hideLoading()
            val status = findViewById<TextView>(R.id.tv_status)
            if (result.error != null) {
                // An error without a message shows only the prefix 上传失败：.
                status.text = "上传失败：${result.error?.message ?: ""}"
                ToastUtils.showMessage(this, result.error?.message)
                return@observe
            }
            // The archive is only needed for the upload.
            result.data?.delete()
            // Success is reported even when data is null; in that case nothing is deleted.
            status.text = "日志已上传"
            ToastUtils.showMessage(this, "上传成功")
        }
    }
}
