/*
 * Keeps a local database copy of box records for the current teacher and unit in step with the
 * server, and records which config version that copy matches. syncBoxConfig fetches the config and
 * expands its range strings into a set of statistic ids. It then reads the local ids page by page,
 * deletes the ids only held locally, and fetches and inserts the missing ones. Last, it saves the
 * version and time in a DotBoxVersionData row and calls the registered listeners. syncBoxConfig
 * and updateTime launch on one shared IO scope, and each has its own atomic flag so that only one
 * run of each is active at a time.
 */
package com.orange.note.common.action

import android.text.TextUtils
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.orange.note.common.AppSettings
import com.orange.note.common.BaseApp
import com.orange.note.common.repository.ApiRepository
import com.orange.note.common.db.entity.DotBoxData
import com.orange.note.common.db.entity.DotBoxVersionData
import com.orange.note.common.db.entity.DotBoxVersionDataDao
import com.orange.note.common.util.CollectionUtils
import com.elvishew.xlog.XLog
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object BoxConfigManager {

    /**
     * SupervisorJob keeps a failed coroutine from cancelling the scope, so later syncs can still
     * launch.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * The DAOs are taken from the app's session when this object is first touched, so BaseApp must
     * already be set up by then.
     */
    private val dotBoxDataDao = BaseApp.getInstance().daoSession.dotBoxDataDao

    private val dotBoxVersionDataDao = BaseApp.getInstance().daoSession.dotBoxVersionDataDao

    /**
     * CopyOnWriteArrayList allows listeners to be added or removed while a sync iterates them on
     * an IO thread.
     */
    private val listeners = CopyOnWriteArrayList<() -> Unit>()

    /**
     * Set when a sync is launched and cleared in that sync's finally block; readers can check it
     * to see whether a sync is running.
     */
    var syncing = AtomicBoolean(false)
    /**
     * Guards updateTime and stays set through the update plus its 5 s delay.
     */
    private var updatingTime = AtomicBoolean(false)

    fun addListener(listener: () -> Unit) {
        listeners.add(listener)
    }

    fun removeListener(listener: () -> Unit) {
        listeners.remove(listener)
    }

    /**
     * Returns the stored version row for the current teacher and unit. Without a teacher_id, or
     * with no matching row, it returns a new, unsaved entity.
     */
    fun loadVersionData(): DotBoxVersionData {
        val teacherId =
            AppSettings.getInt("teacher_id") ?: return DotBoxVersionData()
        val unitBusinessId = AppSettings.getInt("unit_id")
        return dotBoxVersionDataDao.queryBuilder()
            .where(
                DotBoxVersionDataDao.Properties.TeacherId.eq(teacherId),
                DotBoxVersionDataDao.Properties.UnitId.eq(unitBusinessId)
            ).list().firstOrNull() ?: DotBoxVersionData()
    }

    /**
     * An empty set returns before any request is made.
     */
    suspend fun fetchBoxData(ids: Set<Long>) {
        if (CollectionUtils.isCollectionEmpty(ids)) {
            return
        }
        withContext(Dispatchers.IO) {
            // Requests run one after another, 200 ids at a time: 450 ids give chunks of 200, 200
            // and 50. A null or error response skips only that chunk.
            ids.asSequence().chunked(200).forEach { chunk ->
                XLog.tag("BoxConfigManager").d("接口轮训获取 ids")
                val response = ApiRepository().fetchCoordinateList(chunk)
                if (response != null && response.errCode == 0) {
                    // Each JSON object becomes one DotBoxData. fastjson's getIntValue and
                    // getBooleanValue give 0 and false for missing fields, and the coordinate list
                    // is kept as a JSON string.
                    val dataList = (response.content as List<JSONObject>?)?.map { jsonObject ->
                        val pageId = jsonObject.getIntValue("pageId")
                        val paperType = jsonObject.getIntValue("paperType")
                        val statisticId = jsonObject.getIntValue("statisticId")
                        val boxCoordinateItemList =
                            jsonObject.getJSONArray("boxCoordinateItemList").toJSONString()
                        DotBoxData().apply {
                            this.pageId = pageId
                            this.paperType = paperType
                            this.boxCoordinateItemList = boxCoordinateItemList
                            this.statisticId = statisticId
                            // Rows are stamped with the current teacher and unit, which are the
                            // keys that loadLocalIds and deleteBoxData filter on.
                            this.unitId = AppSettings.getInt("unit_id")
                            this.teacherId = AppSettings.getInt("teacher_id")
                            this.createdAt = System.currentTimeMillis()
                            this.coursewareCopyId = jsonObject.getIntValue("coursewareCopyId")
                            this.correctMode = jsonObject.getIntValue("correctMode")
                            this.rightWrongMode = jsonObject.getBooleanValue("rightWrongMode")
                            this.contentType = jsonObject.getIntValue("contentType")
                            this.startx = jsonObject.getIntValue("startx")
                            this.starty = jsonObject.getIntValue("starty")
                            this.width = jsonObject.getIntValue("width")
                            this.height = jsonObject.getIntValue("height")
                        }
                    }
                    // insertInTx writes the whole chunk in a single transaction.
                    dotBoxDataDao.insertInTx(dataList)
                }
            }
        }
    }

    /**
     * Deletes only the current teacher's and unit's rows, using 0 when a setting is unset. Ids are
     * joined into the IN list, so {5, 9} becomes IN (5,9), while teacher and unit are passed as
     * bound arguments.
     */
    suspend fun deleteBoxData(ids: Set<Long>) {
        if (CollectionUtils.isCollectionEmpty(ids)) {
            return
        }
        withContext(Dispatchers.IO) {
            val teacherId = AppSettings.getIntOrDefault("teacher_id", 0)
            val unitId = AppSettings.getIntOrDefault("unit_id", 0)
            dotBoxDataDao.database.execSQL("DELETE FROM DOT_BOX_DATA WHERE TEACHER_ID = ? AND UNIT_ID = ? AND STATISTIC_ID IN (${ids.joinToString(",")})", arrayOf<Any>(teacherId, unitId))
        }
    }


    /**
     * For local {1,2,3} and remote {2,3,4}, this gives delete {1} and add {4}. The two results
     * never share an id.
     */
    private fun computeIdDiff(localIds: Set<Long>, remoteIds: Set<Long>): Pair<Set<Long>, Set<Long>> {
        // 1. 需要删除的 = 本地有、服务端没有
        val idsToDelete = localIds - remoteIds

        // 2. 需要新增的 = 服务端有、本地没有
        val idsToAdd = remoteIds - localIds

        return Pair(idsToDelete, idsToAdd)
    }

    /**
     * Reads the ids in pages of 1000. A short page ends the loop: 2500 rows take three queries
     * (1000, 1000, 500), and exactly 2000 rows take a third query that returns 0.
     */
    private fun loadLocalIds(): Set<Long> {
        XLog.tag("BoxConfigManager").d("获取本地ids 开始 time = ${System.currentTimeMillis()}")
        val ids = mutableSetOf<Long>()
        var hasData = true
        val limit = 1000
        var offset = 0
        val teacherId = AppSettings.getIntOrDefault("teacher_id", 0)
        val unitId = AppSettings.getIntOrDefault("unit_id", 0)
        while (hasData) {
            val query =
                "SELECT STATISTIC_ID FROM DOT_BOX_DATA WHERE TEACHER_ID = $teacherId AND UNIT_ID = $unitId LIMIT $limit OFFSET $offset"
            val cursor = dotBoxDataDao.database.rawQuery(query, null)
            val idList = mutableListOf<Long>()
            while (cursor.moveToNext()) {
                idList.add(cursor.getLong(0))
            }
            cursor.close()

            // 判断是否继续查询
            hasData = idList.size == limit
            offset += limit
            ids.addAll(idList)
        }

        XLog.tag("BoxConfigManager").d("获取本地ids 结束 results = ${ids.size}")
        XLog.tag("BoxConfigManager").d("获取本地ids 结束 time = ${System.currentTimeMillis()}")
        return ids
    }

    /**
     * Binary search over inclusive ranges, which must be sorted by start and must not overlap. An
     * empty list sets right to -1 and returns false.
     */
    private fun containsInRanges(remoteId: Long, ranges: List<Pair<Long, Long>>): Boolean {
        var left = 0
        var right = ranges.size - 1
        while (left <= right) {
            // Written this way so that left + right cannot overflow.
            val mid = left + (right - left) / 2
            val (start, end) = ranges[mid]
            when {
                remoteId in start..end -> return true
                remoteId < start -> right = mid - 1
                else -> left = mid + 1
            }
        }
        return false
    }

    /**
     * Each element must be a String, either "start-end" or a single number. "3-5" adds 3, 4 and 5;
     * "7" adds 7; a start above the end adds nothing. Every number in a range is added one by one,
     * so the set grows with the range width.
     */
    private fun parseRanges(ranges: JSONArray): Set<Long> {
        val remoteRanges = mutableSetOf<Long>()
        for (rangeStr in ranges) {
            rangeStr as String
            if (rangeStr.contains("-")) {
                val (start, end) = rangeStr.split("-").map { it.toLong() }
                for (num in start..end) {
                    remoteRanges.add(num)
                }
            } else {
                remoteRanges.add(rangeStr.toLong())
            }
        }
        return remoteRanges
    }

    /**
     * If a sync is already running, the call returns at once and its isNeedDelete is dropped.
     */
    @Synchronized
    fun syncBoxConfig(isNeedDelete :  Boolean = false) {
        if (syncing.compareAndSet(false, true)) {
            scope.launch {
                try {
                    val tokenOfLogin = AppSettings.getString("LOGIN_TOKEN")
                    // With no login token the coroutine ends, and the finally block still clears
                    // syncing.
                    if (TextUtils.isEmpty(tokenOfLogin)) {
                        return@launch
                    }
                    XLog.tag("BoxConfigManager").d("开启获取铺码信息 isNeedDelete = $isNeedDelete")
                    // This wipes all box and version rows, not only the current teacher's, so
                    // every remote id is then fetched again.
                    if (isNeedDelete) {
                        // 清理本地数据
                        dotBoxDataDao.deleteAll()
                        dotBoxVersionDataDao.deleteAll()
                    }
                    val response = ApiRepository().fetchConfig()
                    // On a null or error response nothing else changes, and the listeners are not
                    // called.
                    if (response != null && response.errCode == 0) {
                        val result = response.content as JSONObject

                        val ranges = result.getJSONArray("ranges")
                        val version = result.getString("boxConfigVersion")
                        // 服务端记录
                        val remoteIds = parseRanges(ranges)

                        // 本地记录
                        val localIds = loadLocalIds()
                        XLog.tag("BoxConfigManager").d("localIds = ${localIds.size}")
                        // 差集处理过程
                        val (idsToDelete, idsToAdd) = computeIdDiff(localIds, remoteIds)

                        XLog.tag("BoxConfigManager").d("idsToDelete = ${idsToDelete.size}")
                        XLog.tag("BoxConfigManager").d("idsToAdd = ${idsToAdd.size}")
                        // 删除本地已经不存在的数据
                        deleteBoxData(idsToDelete)
                        // 新增本地缺少的数据
                        fetchBoxData(idsToAdd)

                        // Reusing the existing row keeps its key, so insertOrReplace overwrites
                        // that row instead of adding a second one.
                        val dotBoxVersionData = loadVersionData()
                        dotBoxVersionData.version = version
                        dotBoxVersionData.time = System.currentTimeMillis()

                        dotBoxVersionData.unitId = AppSettings.getInt("unit_id")
                        dotBoxVersionData.teacherId = AppSettings.getInt("teacher_id")

                        dotBoxVersionDataDao.insertOrReplace(dotBoxVersionData)

                        XLog.tag("BoxConfigManager").d("获取铺码信息 结束 time = ${System.currentTimeMillis()}")
                        XLog.tag("BoxConfigManager").d("获取铺码信息 结束 version = $version")

                        // Listeners run on the IO thread, and only after a successful config
                        // response.
                        listeners.forEach { it() }

                    }
                } catch (e: Exception) {
                    // Any failure in the steps above is logged here. Rows already deleted or
                    // inserted stay as they are.
                    XLog.tag("BoxConfigManager").e("获取失败", e)
                } finally {
                    syncing.set(false)
                }
            }

        }
    }

    /**
     * Stamps the current time on the stored version row. Because the flag stays set for 5 s after
     * the update, calls made in that window do nothing.
     */
    fun updateTime() {
        try {
            if (updatingTime.compareAndSet(false, true)) {
                scope.launch {
                    try {
                        val tokenOfLogin = AppSettings.getString("LOGIN_TOKEN")
                        if (TextUtils.isEmpty(tokenOfLogin)) {
                            return@launch
                        }
                        val dotBoxVersionData = loadVersionData()
                        dotBoxVersionData.time = System.currentTimeMillis()
                        dotBoxVersionDataDao.update(dotBoxVersionData)

                        // 更新后等待5s
                        delay(5000)
                    } finally {
                        updatingTime.set(false)
                    }
                }
            }
        } catch (e : Exception) {
            // This catch only covers starting the coroutine; errors inside it are not caught here,
            // though its finally block still clears the flag.
            XLog.tag("BoxConfigManager").e("updateTime 失败", e)
            updatingTime.set(false)
        }

    }


}
