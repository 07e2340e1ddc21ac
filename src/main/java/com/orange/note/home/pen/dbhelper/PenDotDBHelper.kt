/*
 * Keeps pen strokes in a local stroke table and periodically re-sends stored rows with state 1.
 * addStroke, removeStrokes and updateStrokeState only wrap their arguments in a DBHelperModel and
 * push it into an unbounded channel. One coroutine started in init drains that channel, so
 * inserts, deletes and state updates run one after another on the IO dispatcher, in the order they
 * were sent. migrateOfflineData moves rows from the two older tables into the stroke table and
 * turns every state-0 row into state 1. It then starts a loop that, every 15 seconds, reloads the
 * current teacher's state-1 rows and queues them on DbStrokeQueueManager.
 */
package com.orange.note.home.pen.dbhelper

import com.alibaba.fastjson.JSON
import com.orange.note.common.AppSettings
import com.orange.note.common.BaseApp
import com.orange.note.common.action.PenManager
import com.orange.note.common.db.entity.DotStrokeData
import com.orange.note.common.db.entity.DotStrokeDataDao
import com.orange.note.common.event.HomePageOnlineDotTipEvent
import com.orange.note.common.util.CollectionUtils
import com.orange.note.home.http.model.dot.DBHelperModel
import com.orange.note.home.http.model.dot.StrokeModel
import com.orange.note.home.stroke.queue.DbStrokeQueueManager
import com.orange.note.pen.BasePenDriver.PenType
import com.orange.note.pen.internal.BBBDotModel
import com.elvishew.xlog.XLog
import java.util.ArrayList
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

object PenDotDBHelper {


    /**
     * The three DAOs are fetched once, when the object is first touched, so BaseApp's daoSession
     * must already exist at that point.
     */
    private val dotStrokeDataDao = BaseApp.getInstance().daoSession.dotStrokeDataDao

    private val offlineDotDataDao = BaseApp.getInstance().daoSession.offlineDotDataDao

    private val onlineDotDataDao = BaseApp.getInstance().daoSession.onlineDotDataDao

    private val scope = CoroutineScope(Dispatchers.IO)

    // 批量发送标志位
    private var batchSending = false

    // 创建可发送多个元素的Channel
    private val dbChannel: Channel<DBHelperModel> =
        Channel(Channel.UNLIMITED)

    /**
     * There is exactly one consumer, so a delete or update sent after an insert for the same uuid
     * runs only after that insert has finished.
     */
    init {
        // 依次处理Channel中的数据库操作
        scope.launch {
            // The channel is never closed, so this loop stays alive for the whole process and
            // waits whenever the channel is empty.
            dbChannel.consumeEach { msg ->
                when (msg.type) {
                    DBHelperModel.DBHelperType.INSERT -> {
                        // A message whose params are null is skipped without any error.
                        msg.insertParams?.let { saveStroke(it) }
                    }
                    DBHelperModel.DBHelperType.DELETE -> {
                        msg.deleteParams?.uuid?.let { deleteRecords(it) }
                    }
                    DBHelperModel.DBHelperType.UPDATE -> {
                        msg.updateParams?.let {
                            // A null uuid list becomes an empty list, and updateStateByUuid then
                            // returns early, the same as when state is null.
                            updateStateByUuid(
                                it.uuid ?: emptyList(),
                                it.state
                            )
                        }
                    }
                    else -> {}
                }
            }
        }

    }


    /**
     * Loads the rows whose uuid is in the list and deletes them in one transaction; uuids that
     * match nothing are ignored, and failures are only logged.
     */
    private fun deleteRecords(uuids: List<String>) {
        try {

            val list = dotStrokeDataDao.queryBuilder()
                .where(DotStrokeDataDao.Properties.Uuid.`in`(uuids))
                .list()

            if (!CollectionUtils.isCollectionEmpty(list)) {
                dotStrokeDataDao.deleteInTx(list)
            }

        } catch (e: Exception) {
            XLog.tag("PenDotDBHelper").e("", e)
        }
    }

    private fun saveStroke(strokeModel: StrokeModel) {
        try {
            // Without a stored teacher_id the stroke is dropped without saving it.
            val uid = AppSettings.getInt("teacher_id") ?: return
            val dotStrokeData = DotStrokeData()
            // New rows start at state 0; migrateOfflineData later flips state-0 rows to 1, and
            // those are the ones the upload loop picks up.
            dotStrokeData.state = 0
            dotStrokeData.userId = uid
            val map = mapOf(
                Pair("trackType", strokeModel.strokeType),
                Pair("dotList", strokeModel.dotList)
            )
            // The keys trackType and dotList are the ones uploadErrorStrokes reads back when it
            // rebuilds a StrokeModel.
            dotStrokeData.data = JSON.toJSONString(map)
            // The pen type comes from the first dot only; an empty dotList or an unknown type
            // throws, the catch below logs it, and no row is written.
            dotStrokeData.penType = when (strokeModel.dotList[0].penType) {
                PenType.AF -> PenType.AF.code
                PenType.BBB -> PenType.BBB.code
                PenType.TQL -> PenType.TQL.code
                else -> throw IllegalArgumentException("unknown pen type")
            }
            dotStrokeData.uuid = strokeModel.uuid
            // With no current pen the stored MAC is an empty string rather than null.
            dotStrokeData.penMac = if (PenManager.getInstance().currentPen != null) PenManager.getInstance().currentPen?.connectedDevice else ""
            dotStrokeData.offlineState = if (strokeModel.isOffline) 1 else 0
            dotStrokeDataDao.insert(dotStrokeData)
        } catch (e: Exception) {
            XLog.tag("PenDotDBHelper").e("", e)
        }
    }

    // 查询数据的函数
    private fun queryStrokesByState(state: Int): List<DotStrokeData> {
        // Reads in pages of 100 rows ordered by Id until a page comes back empty; with 250
        // matching rows it queries offsets 0, 100, 200 and 300, and the last query ends the loop.
        val allStrokes = mutableListOf<DotStrokeData>()
        var offset = 0
        val limit = 100

        while (true) {
            // 查询当前批次的数据
            val strokesBatch = dotStrokeDataDao.queryBuilder()
                .where(
                    DotStrokeDataDao.Properties.UserId.eq(
                        AppSettings.getInt("teacher_id")
                    )
                )
                .where(DotStrokeDataDao.Properties.State.eq(state))
                .orderAsc(DotStrokeDataDao.Properties.Id)
                .offset(offset) // 从当前偏移量开始
                .limit(limit) // 限制为100条记录
                .list()

            // 将当前批次的数据添加到结果列表中
            allStrokes.addAll(strokesBatch)

            // 如果当前批次没有返回数据，表示已经查询完所有数据
            if (strokesBatch.isEmpty()) {
                break
            }

            // 更新偏移量，准备查询下一批
            offset += limit
        }

        return allStrokes
    }

    // 查询并分批上报
    private fun uploadErrorStrokes() {
        try {
            XLog.tag("PenDotDBHelper").d("sendErrorStroke  批量上报")
            // Returns early when no teacher_id is stored, because queryStrokesByState filters on
            // that same id.
            AppSettings.getInt("teacher_id") ?: return

            // 批量上传
            val state = 1
            val list = queryStrokesByState(state)
            if (CollectionUtils.isCollectionEmpty(list)) {
                // When nothing is pending, listeners get HomePageOnlineDotTipEvent(false).
                EventBus.getDefault().post(HomePageOnlineDotTipEvent(false))
                return
            }

            XLog.tag("PenDotDBHelper").d("sendErrorStroke 批量上报 list.size =${list.size}")

            // Every row is turned back into a StrokeModel marked isFromDB; if any row's JSON fails
            // to parse, the rows after it are not enqueued and flush is not called.
            for (data in list) {
                // 将 dbData 转换为 StrokeModel
                val dotList = JSON.parseObject(data.data).getJSONArray("dotList").toJavaList(
                    BBBDotModel::class.java
                )
                val strokeType = JSON.parseObject(data.data).getIntValue("trackType")
                val strokeModel = StrokeModel()
                strokeModel.dotList = dotList
                strokeModel.uuid = data.uuid
                strokeModel.strokeType = strokeType
                strokeModel.isOffline = data.offlineState == 1
                strokeModel.isFromDB = true
                strokeModel.penMac = data.penMac

                DbStrokeQueueManager.enqueue(strokeModel)
            }

            // flush runs once, after every row has been enqueued.
            DbStrokeQueueManager.flush()

        } catch (e: Exception) {
            XLog.tag("PenDotDBHelper").e("sendStrokeBatch", e)
        }
    }

    // 启动定时任务
    private fun startPeriodicSend() {
        // Launches in a new scope, not the channel's scope; each call to startPeriodicSend starts
        // another endless loop, and all of these loops share batchSending.
        CoroutineScope(Dispatchers.IO).launch {
            while (true) {
                // A round is skipped while batchSending is set, so each loop waits 15 seconds
                // before it checks again.
                if (!batchSending) {
                    batchSending = true
                    uploadErrorStrokes()
                    batchSending = false
                }
                // Waits 15000 ms between rounds, counted from the end of the previous upload.
                delay(15 * 1000)
            }
        }
    }

    private fun updateStateByUuid(uuids: List<String>, state: Int?) {
        try {
            // An empty uuid list or a null state leaves the table unchanged.
            if (CollectionUtils.isCollectionEmpty(uuids) || state == null) {
                return
            }
            val list = dotStrokeDataDao.queryBuilder()
                .where(DotStrokeDataDao.Properties.Uuid.`in`(uuids))
                .list()
            if (!CollectionUtils.isCollectionEmpty(list)) {
                // Every matching row gets the same state and is written back in one transaction.
                list.forEach { it.state = state }
                dotStrokeDataDao.updateInTx(list)
            }
        } catch (e: Exception) {
            XLog.tag("PenDotDBHelper").e("", e)
        }
    }


    /**
     * Must run before periodic sending starts; startPeriodicSend is reached only if every
     * migration step succeeds, and an exception stops the remaining steps.
     */
    fun migrateOfflineData() {
        try {
            // 将旧数据表中的离线数据导入新表中
            val offlineDataList = offlineDotDataDao.loadAll()
            if (!CollectionUtils.isCollectionEmpty(offlineDataList)) {
                val newStrokeOfflineDataList = ArrayList<DotStrokeData>(offlineDataList.size)

                for (data in offlineDataList) {
                    val temp = DotStrokeData()
                    temp.state = 1
                    temp.userId = data.userId
                    temp.data = data.data
                    temp.penType = data.penType
                    // Old offline rows get a fresh random uuid and no penMac, while online rows
                    // below keep their own uuid and MAC.
                    temp.uuid = UUID.randomUUID().toString()
                    temp.offlineState = 1

                    newStrokeOfflineDataList.add(temp)
                }
                //插入新数据表
                dotStrokeDataDao.insertInTx(newStrokeOfflineDataList)

                //删除旧数据
                offlineDotDataDao.deleteAll()
            }

            //导入在线数据
            val onlineDataList = onlineDotDataDao.loadAll()
            if (!CollectionUtils.isCollectionEmpty(onlineDataList)) {
                val newStrokeDataList = ArrayList<DotStrokeData>(onlineDataList.size)

                for (data in onlineDataList) {
                    val temp = DotStrokeData()
                    temp.state = 1
                    temp.userId = data.userId
                    temp.data = data.data
                    temp.penType = data.penType
                    temp.uuid = data.uuid
                    temp.penMac = data.penMac
                    temp.offlineState = 0

                    newStrokeDataList.add(temp)
                }
                //插入新数据表
                dotStrokeDataDao.insertInTx(newStrokeDataList)

                //删除旧数据
                onlineDotDataDao.deleteAll()
            }

            //把已经存在state = 0 改为1
            val list = dotStrokeDataDao.queryBuilder()
                .where(DotStrokeDataDao.Properties.State.eq(0))
                .list()

            if (!CollectionUtils.isCollectionEmpty(list)) {
                for (stroke in list) {
                    stroke.state = 1
                }
                dotStrokeDataDao.updateInTx(list)
            }

            startPeriodicSend()
        } catch (t: Exception) {
            XLog.tag("PenDotDBHelper").e("modifyData", t)
        }
    }


    /**
     * 保存Stroke
     */
    fun addStroke(stroke: StrokeModel) {
        // Returns at once; the row is written later by the consumer in init.
        val dbHelperModel = DBHelperModel().apply {
            type = DBHelperModel.DBHelperType.INSERT
            insertParams = stroke
        }
        // trySend on an UNLIMITED channel does not suspend, and its result is ignored.
        dbChannel.trySend(dbHelperModel) // 向Channel发送数据
    }


    /**
     * 删除Stroke
     */
    fun removeStrokes(vararg uuid: String) {
        // 创建DBHelperModel实例
        val dbHelperModel: DBHelperModel = DBHelperModel().apply {
            type = DBHelperModel.DBHelperType.DELETE
            deleteParams =
                DBHelperModel.DeleteParams().apply { this.uuid = uuid.toList() }
        }
        dbChannel.trySend(dbHelperModel) // 向Channel发送数据
    }

    /**
     * 更新Stroke状态
     */
    fun updateStrokeState(state: Int, vararg uuid: String) {
        // 创建DBHelperModel实例
        val dbHelperModel: DBHelperModel = DBHelperModel().apply {
            type = DBHelperModel.DBHelperType.UPDATE
            updateParams =
                DBHelperModel.UpdateParams()
                    .apply {
                        // An empty uuid list here makes updateStateByUuid return without touching
                        // the table.
                        this.uuid = uuid.toList()
                        this.state = state
                    }
        }
        dbChannel.trySend(dbHelperModel) // 向Channel发送数据
    }

}
