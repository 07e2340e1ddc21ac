/*
 * Stores pen dot batches in a local database and uploads them to the server in the background.
 * Saves, deletes and state changes run in order on one save thread, and uploads run on a second
 * thread. A main-thread timer queues an upload every ten seconds once scheduleRetry is called.
 * Rows are saved with state 0, and only state-1 rows of the logged-in user are uploaded, so
 * resetStateByUuid or resetAllStates must run before a batch is sent. The volatile isSyncing flag,
 * written on the upload thread and read on the main thread, makes the timer skip queuing while an
 * upload loop runs.
 */
package com.orange.note.home

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.alibaba.fastjson.JSON
import com.orange.note.common.AppSettings
import com.orange.note.common.BaseApp
import com.orange.note.common.action.PenManager
import com.orange.note.common.db.entity.OnlineDotData
import com.orange.note.common.db.entity.OnlineDotDataDao
import com.orange.note.common.event.HomePageOnlineDotTipEvent
import com.orange.note.common.util.CollectionUtils
import com.orange.note.common.util.NetworkUtils
import com.orange.note.home.api2.DotUploadApi
import com.orange.note.pen.BasePenDriver.PenType
import com.orange.note.pen.internal.BaseDotModel
import com.elvishew.xlog.XLog
import org.greenrobot.eventbus.EventBus

object DotSyncManager {

    private const val MSG_SAVE = 0
    private const val MSG_DELETE = 10
    private const val MSG_UPDATE_STATE = 20
    private const val MSG_RESET_STATE = 30

    private const val MSG_UPLOAD = 1
    private const val MSG_RETRY = 2
    private val saveThread = HandlerThread("online-pen-dot-save")
    private val uploadThread = HandlerThread("online-pen-dot-upload")
    /**
     * Read when the object is first used, so BaseApp must already hold its instance by then.
     */
    private val dotDao = BaseApp.getInstance().daoSession.onlineDotDataDao

    @Volatile
    private var isSyncing: Boolean = false

    // 线程必须先启动，才能拿到 looper
    init {
        saveThread.start()
    }

    /**
     * Every database write goes through this one looper, so the writes run one at a time in the
     * order they were sent.
     */
    private val saveHandler = object : Handler(saveThread.looper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Removes all rows with the uuid in one transaction; a uuid with no rows is
                // skipped.
                MSG_DELETE -> {
                    try {
                        val uuid = msg.obj as String
                        var allOnlineDotData: MutableList<OnlineDotData>? = dotDao
                            .queryBuilder()
                            .where(OnlineDotDataDao.Properties.Uuid.eq(uuid))
                            .list()
                        if (!CollectionUtils.isCollectionEmpty(allOnlineDotData)) {
                            dotDao.deleteInTx(allOnlineDotData)
                        }
                    } catch (e: Exception) {
                        XLog.tag("PenDotNetErrorHandler").e("", e)
                    }
                }

                // Marks every row of the uuid as state 1, which makes it visible to
                // queryPendingDots.
                MSG_UPDATE_STATE -> {
                    try {
                        val uuid = msg.obj as String
                        var allOnlineDotData: MutableList<OnlineDotData>? = dotDao
                            .queryBuilder()
                            .where(OnlineDotDataDao.Properties.Uuid.eq(uuid))
                            .list()
                        if (!CollectionUtils.isCollectionEmpty(allOnlineDotData)) {
                            allOnlineDotData?.forEach {
                                it.state = 1
                            }
                            dotDao.updateInTx(allOnlineDotData)
                        }
                    } catch (e: Exception) {
                        XLog.tag("PenDotNetErrorHandler").e("", e)
                    }
                }

                // Promotes every state-0 row to state 1, whatever its user.
                MSG_RESET_STATE -> {
                    try {
                        var allOnlineDotData: MutableList<OnlineDotData>? = dotDao
                            .queryBuilder()
                            .where(OnlineDotDataDao.Properties.State.eq(0))
                            .list()
                        if (!CollectionUtils.isCollectionEmpty(allOnlineDotData)) {
                            allOnlineDotData?.forEach {
                                it.state = 1
                            }
                            dotDao.updateInTx(allOnlineDotData)
                        }
                    } catch (e: Exception) {
                        XLog.tag("PenDotNetErrorHandler").e("", e)
                    }
                }

                MSG_SAVE -> {
                    try {
                        //dotList,uuid,trackType
                        @Suppress("UNCHECKED_CAST")
                        val data = msg.obj as Triple<List<BaseDotModel>, String, Int>
                        val uuid = data.second
                        val dotList = data.first
                        val trackType = data.third
                        // With no stored teacher id the batch is dropped unsaved.
                        val userId: Int = AppSettings.getInt("teacher_id") ?: return
                        val onlineDotData = OnlineDotData()
                        onlineDotData.apply {
                            state = 0
                            this.userId = userId
                            // The stored payload is one JSON object with keys trackType and
                            // dotList, and it is sent to the server unchanged.
                            this.data = JSON.toJSONString(
                                mapOf("trackType" to trackType, "dotList" to dotList)
                            )
                            // The pen type comes from the first dot only. An empty list or an
                            // unknown type throws, the catch below logs it, and nothing is
                            // inserted.
                            penType = when (dotList[0].penType) {
                                PenType.TQL -> PenType.TQL.code
                                PenType.BBB -> PenType.BBB.code
                                PenType.AF -> PenType.AF.code
                                else -> throw IllegalArgumentException("unknown pen type")
                            }
                            this.uuid = uuid
                            // The MAC is the pen connected at save time, or an empty string when
                            // none is connected.
                            penMac = if (PenManager.getInstance().currentPen != null)
                                PenManager.getInstance().currentPen.connectedDevice
                            else
                                ""
                        }

                        dotDao.insert(onlineDotData)
                    } catch (e: Throwable) {
                        XLog.tag("PenDotNetErrorHandler").e("", e)
                    }
                }
            }
        }
    }

    /**
     * Runs only on the upload thread. Each pass uploads the single oldest pending row, then
     * queries again.
     */
    private fun uploadPendingDots() {
        if (!AppSettings.getBoolean("IS_LOGIN")) {
            return
        }
        val userId = AppSettings.getInt("teacher_id") ?: return
        var pendingDots: MutableList<OnlineDotData> = queryPendingDots(userId)
        if (pendingDots.isEmpty()) {
            // 没有待上传的点阵数据了
            EventBus.getDefault().post(HomePageOnlineDotTipEvent(false))
            return
        } else {
            //有点阵数据待上传了
            EventBus.getDefault().postSticky(HomePageOnlineDotTipEvent(true))
        }

        // 开始上传，先判断网络，没网就退出
        if (!NetworkUtils.isNetworkConnected(BaseApp.getInstance())) {
            XLog.tag("PenDotNetErrorHandler").d("network is not reachable")
            return
        }

        // Login and user are checked again on each round because the loop can run for long. A
        // throw here reaches uploadHandler, which logs it and clears isSyncing.
        do {
            // 判断是不是已登录
            if (!AppSettings.getBoolean("IS_LOGIN")) {
                throw RuntimeException("user not login")
            }
            // 判断用户ID是不是匹配
            val teacherId = AppSettings.getInt("teacher_id")
            if (teacherId != userId) {
                throw RuntimeException("teacher id not equal")
            }

            isSyncing = true
            // 逐条上传，返回这些错误码时删除本地记录
            for (onlineDotData in pendingDots) {
                // A blocking network call, made on the upload thread.
                val onlineDotDataUploadResult = DotUploadApi()
                    .uploadPenData(onlineDotData.data, onlineDotData.penType, onlineDotData.penMac)
                // These codes delete the row. Any other code keeps it, so it is sent again by the
                // next scheduled retry.
                if (onlineDotDataUploadResult.errCode == 0 || onlineDotDataUploadResult.errCode == 520
                    || onlineDotDataUploadResult.errCode == 500 || onlineDotDataUploadResult.errCode == 5606
                    || onlineDotDataUploadResult.errCode == 5607
                ) {
                    dotDao.deleteInTx(onlineDotData)
                } else {
                    // This leaves the whole method, so the rows behind a failing one also wait for
                    // a later run.
                    return
                }
            }

            // 读取一遍onlinedotdata表
            pendingDots = queryPendingDots(userId)
            if (pendingDots.isEmpty()) {
                // 没有待上传的点阵数据了
                EventBus.getDefault().post(HomePageOnlineDotTipEvent(false))
            }
        } while (pendingDots.isNotEmpty())
    }

    /**
     * Runs on the main looper. It only queues work; the upload itself happens on uploadThread.
     */
    private val retryHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_RETRY) {
                if (!isSyncing) {
                    startUpload()
                }
                // The handler reposts itself, so one scheduleRetry call keeps the ten-second chain
                // going. Each further call starts another chain, because no pending message is
                // removed.
                scheduleRetry(10 * 1000L)
            }
        }
    }

    /**
     * Returns at most one row, the one with the lowest id, or an empty list.
     */
    private fun queryPendingDots(userId: Int): MutableList<OnlineDotData> {
        return dotDao.queryBuilder()
            .where(OnlineDotDataDao.Properties.UserId.eq(userId))
            .where(OnlineDotDataDao.Properties.State.eq(1))
            .orderAsc(OnlineDotDataDao.Properties.Id)
            .limit(1)
            .list() ?: ArrayList()
    }

    /**
     * This block sits above uploadHandler because initializers run in declaration order, and a
     * HandlerThread that is not started returns a null looper.
     */
    init {
        uploadThread.start()
    }

    private val uploadHandler = object : Handler(uploadThread.looper) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_UPLOAD) {
                try {
                    uploadPendingDots()
                } catch (e: Throwable) {
                    XLog.tag("PenDotNetErrorHandler").e("", e)
                } finally {
                    // Cleared on every exit, including the early returns and the throws, so the
                    // timer can queue again.
                    isSyncing = false
                }
            }
        }
    }

    /**
     * 删除一组点阵数据
     */
    fun deleteByUuid(uuid: String) {
        val msg = Message.obtain()
        msg.what = MSG_DELETE
        msg.obj = uuid
        // Queued behind any earlier saveDots for the same uuid, so the delete also sees those rows
        // once they are inserted.
        saveHandler.sendMessage(msg)
    }

    /**
     * 把所有状态为 0 的点阵数据置为状态 1（可上传）
     */
    fun resetAllStates() {
        val msg = Message.obtain()
        msg.what = MSG_RESET_STATE
        saveHandler.sendMessage(msg)
    }

    /**
     * 点阵数据写入数据库
     */
    fun saveDots(dotList: List<BaseDotModel>, uuid: String, trackType: Int) {
        val message = Message.obtain()
        message.what = MSG_SAVE
        message.obj = Triple(dotList, uuid, trackType)
        // The list is not copied; the save thread reads it later, so the caller should not change
        // it afterwards.
        saveHandler.sendMessage(message)
    }

    /**
     * 调度上传重试
     */
    fun scheduleRetry(delayMillis: Long = 0) {
        val msg = Message.obtain()
        msg.what = MSG_RETRY
        // With the default delay of 0, the first upload is queued at once, and after that every
        // ten seconds.
        retryHandler.sendMessageDelayed(msg, delayMillis)
    }

    /**
     * 把某组点阵数据置为状态 1（可上传）
     */
    fun resetStateByUuid(uuid: String) {
        val msg = Message.obtain()
        msg.what = MSG_UPDATE_STATE
        msg.obj = uuid
        saveHandler.sendMessage(msg)
    }

    /**
     * 开始上传
     */
    fun startUpload() {
        val msg = Message.obtain()
        msg.what = MSG_UPLOAD
        // Extra calls made during an upload only wait in the queue and run one after another.
        uploadHandler.sendMessage(msg)
    }
}
