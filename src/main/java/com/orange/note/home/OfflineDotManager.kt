/*
 * Stores offline pen dots in the local database and uploads them in pages per user and pen type.
 * saveDots hands each stroke to a save thread, which serialises it to JSON with its track type,
 * inserts one OfflineDotData row and then asks for an upload. The upload thread reads the oldest
 * rows for the current teacher id and sends them. It deletes them only after the server accepts
 * them, repeating until none remain or a request fails. scheduleUpload starts a repeating
 * main-thread timer that triggers an upload every fifteen seconds unless the volatile isUploading
 * flag shows one in progress.
 */
package com.orange.note.home

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.alibaba.fastjson.JSON
import com.orange.note.common.BaseApp
import com.orange.note.common.AppSettings as GlobalSettings
import com.orange.note.common.db.entity.OfflineDotData
import com.orange.note.common.db.entity.OfflineDotDataDao
import com.orange.note.home.api2.DotUploadApi
import com.orange.note.pen.BasePenDriver
import com.orange.note.pen.internal.BaseDotModel
import com.elvishew.xlog.XLog

object OfflineDotManager {

    private const val MSG_SAVE = 0x00
    private const val MSG_UPLOAD = 0x01
    private const val MSG_SCHEDULE = 0x02
    /**
     * The maximum number of rows sent in one upload request.
     */
    private const val PAGE_SIZE = 100

    private val saveThread = HandlerThread("offline-pen-dot-save")
    private val uploadThread = HandlerThread("offline-pen-dot-upload")

    @Volatile
    private var isUploading = false

    private val dao = BaseApp.getInstance().daoSession.offlineDotDataDao

    private val scheduleHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_SCHEDULE -> {
                    // Re-posts itself after 15,000 ms, so one call to scheduleUpload keeps uploads
                    // running. A second call starts a second chain, because nothing removes
                    // earlier messages.
                    if (!isUploading) startUpload()
                    scheduleUpload(15_000)
                }
            }
        }
    }

    /**
     * Property initialisers and init blocks run in declaration order, so the thread is started
     * here before saveHandler asks for its looper.
     */
    init {
        saveThread.start()
    }

    private val saveHandler = object : Handler(saveThread.looper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_SAVE -> {
                    try {
                        @Suppress("UNCHECKED_CAST")
                        val pair = msg.obj as Pair<List<BaseDotModel>, Int>
                        val (dotList, trackType) = pair

                        // Without a stored teacher id nothing is saved, though the finally block
                        // still requests an upload.
                        val userId = GlobalSettings.getInt("teacher_id") ?: return
                        val offlineData = OfflineDotData()
                        offlineData.userId = userId
                        offlineData.data = JSON.toJSONString(
                            mapOf(
                                "trackType" to trackType,
                                "dotList" to dotList
                            )
                        )
                        // Reading the first dot means an empty list throws and is logged below
                        // without inserting a row. A pen type outside the three listed also skips
                        // the insert.
                        offlineData.penType =
                            when (dotList[0].penType) {
                                BasePenDriver.PenType.AF -> BasePenDriver.PenType.AF.code
                                BasePenDriver.PenType.BBB -> BasePenDriver.PenType.BBB.code
                                BasePenDriver.PenType.TQL -> BasePenDriver.PenType.TQL.code
                                else -> throw IllegalArgumentException("unknown pen type")
                            }
                        dao.insert(offlineData)
                    } catch (t: Throwable) {
                        XLog.tag("OfflinePenDot").e("", t)
                    } finally {
                        // Runs after success and failure alike, so every save request is followed
                        // by an upload request unless one is already flagged as running.
                        if (!isUploading) startUpload()
                    }
                }
            }
        }
    }

    /**
     * Started before uploadHandler is created, for the same declaration-order reason as the save
     * thread.
     */
    init {
        uploadThread.start()
    }

    private val uploadHandler = object : Handler(uploadThread.looper) {

        // Returns up to PAGE_SIZE rows for one user and pen type, lowest id first, so older rows
        // go out before newer ones.
        private fun queryDots(userId: Int, penType: BasePenDriver.PenType): List<OfflineDotData> {
            return dao.queryBuilder()
                .where(OfflineDotDataDao.Properties.UserId.eq(userId))
                .where(OfflineDotDataDao.Properties.PenType.eq(penType.code))
                .orderAsc(OfflineDotDataDao.Properties.Id)
                .limit(PAGE_SIZE)
                .list() ?: arrayListOf()
        }

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_UPLOAD -> {
                    try {
                        val loginState = GlobalSettings.getBoolean("IS_LOGIN")
                        if (loginState) {
                            val id = GlobalSettings.getInt("teacher_id")
                            if (id != null) {
                                // Each pen type is drained in turn; a failed response only moves
                                // the loop on to the next type.
                                for (penType in BasePenDriver.PenType.values()) {
                                    var dotList = queryDots(id, penType)
                                    while (dotList.isNotEmpty()) {
                                        // Checked before every page, so rows read for one teacher
                                        // are not sent after a logout or an account switch. Either
                                        // case throws and ends the whole pass.
                                        if (!GlobalSettings.getBoolean("IS_LOGIN")) {
                                            throw RuntimeException("user not login")
                                        } else {
                                            val userId =
                                                GlobalSettings.getInt("teacher_id")
                                            if (userId != id) {
                                                throw RuntimeException("teacher id not equal")
                                            }
                                        }
                                        isUploading = true
                                        //上传成功，就删除这些点
                                        val netResponse =
                                            DotUploadApi().uploadOfflineDots(dotList, penType)
                                        // On a non-zero errCode the rows stay and this pen type's
                                        // loop ends; a later pass sends them again.
                                        if (netResponse.errCode == 0) {
                                            // Deleting the sent page makes the next query return
                                            // the following rows. For example, 250 rows go out as
                                            // 100, 100 and 50, and then the empty query ends the
                                            // loop.
                                            dao.deleteInTx(dotList)
                                        } else {
                                            break
                                        }
                                        dotList = queryDots(id, penType)
                                    }
                                }
                            }
                        }
                    } catch (t: Throwable) {
                        XLog.tag("OfflinePenDot").e("", t)
                    } finally {
                        // Reset even after an exception, so a failed pass does not block later
                        // ones.
                        isUploading = false
                    }
                }
            }
        }
    }

    fun saveDots(dot: List<BaseDotModel>, trackType: Int) {
        val msg = Message.obtain().apply {
            what = MSG_SAVE
            obj = Pair(dot, trackType)
        }
        saveHandler.sendMessage(msg)
    }

    fun scheduleUpload(delay: Long = 0) {
        val msg = Message.obtain().apply {
            what = MSG_SCHEDULE
        }
        scheduleHandler.sendMessageDelayed(msg, delay)
    }

    /**
     * Posts straight to the upload thread without checking isUploading; passes queued this way run
     * one after another.
     */
    fun startUpload() {
        val msg = Message.obtain().apply {
            what = MSG_UPLOAD
        }
        uploadHandler.sendMessage(msg)
    }
}
