/*
 * Keeps a local database cache of box layouts for pen-dot pages and matches a pen stroke to the
 * boxes it starts in. getBoxes first queries rows for the stroke's page and paper type under the
 * teacher and unit ids stored in AppSettings. On a miss it fetches from the server and appends the
 * rows; if nothing matches even then, it fetches again through a second endpoint and replaces all
 * rows for the returned pages in one transaction. Rows carry a creation time, so cleanExpired can
 * purge entries older than thirty days.
 */
package com.orange.note.home.pen.dbhelper

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.orange.note.common.AppSettings
import com.orange.note.common.BaseApp
import com.orange.note.common.db.entity.DotBoxData
import com.orange.note.common.db.entity.DotBoxDataDao
import com.orange.note.home.api2.MediaJsonRepository
import com.orange.note.home.http.model.dot.BoxModal
import com.orange.note.home.http.model.dot.StrokeModel
import com.orange.note.pen.internal.BBBDotModel
import com.elvishew.xlog.XLog

object DotBoxManager {

    /**
     * The DAO is resolved once, when the object is first used, so BaseApp must already be
     * initialised by then.
     */
    private val dotBoxDao: DotBoxDataDao = BaseApp.getInstance().daoSession.getDotBoxDataDao()

    fun clearAll() {
        dotBoxDao.deleteAll()
    }

    fun cleanExpired() {
        deleteExpired()
    }

    private fun deleteExpired() {
        val now = System.currentTimeMillis()
        // 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, which exceeds Int's maximum of
        // 2,147,483,647; the 30L literal keeps the whole product in Long.
        val maxAgeMillis = 30L * 24 * 60 * 60 * 1000
        val cutoff = now - maxAgeMillis
        val expiredBoxes = dotBoxDao.queryBuilder()
            .where(DotBoxDataDao.Properties.CreatedAt.lt(cutoff)).list()
        dotBoxDao.deleteInTx(expiredBoxes)
    }

    private fun queryBoxesFromDb(strokeModel: StrokeModel): List<BoxModal>? {
        val boxList: MutableList<DotBoxData> = dotBoxDao.queryBuilder().where(
            DotBoxDataDao.Properties.PageId.eq(strokeModel.getPageId()),
            DotBoxDataDao.Properties.PaperType.eq(strokeModel.getPaperType()),
            DotBoxDataDao.Properties.TeacherId.eq(AppSettings.getInt("teacher_id")),
            DotBoxDataDao.Properties.UnitId.eq(AppSettings.getInt("unit_id"))
        ).list()
        if (boxList.isEmpty()) {
            // null means no rows exist for this page, while an empty list means rows exist but
            // none contain the point; getBoxes relies on this distinction to choose which fetch to
            // run.
            return null
        }
        val result = mutableListOf<BoxModal>()
        // Only the first dot is used, so dotList must not be empty; its millimetre position is
        // converted to the pixel space of the stored boxes.
        val bbbStartX =
            mmToPx(strokeModel.dotList[0].bx)
        val bbbStartY =
            mmToPx(strokeModel.dotList[0].by)
        boxList.forEach {
            // The left and top edges are exclusive and the right and bottom edges inclusive. For
            // example, startx 100 with width 50 matches x from just above 100 up to 150.
            val containsX = it.startx.toFloat() < bbbStartX && it.startx + it.width >= bbbStartX
            val containsY = containsX && it.starty.toFloat() < bbbStartY && it.starty + it.height >= bbbStartY
            if (containsX && containsY) {
                // A row with an empty box list contributes nothing; otherwise each parsed entry is
                // given the row's mode fields, which are stored per row and not per entry.
                val caches =
                    if (TextUtils.isEmpty(it.boxCoordinateItemList)) mutableListOf()
                    else JSON.parseArray(it.boxCoordinateItemList, BoxModal::class.java)
                caches.forEach {cache ->
                    cache.correctMode = it.correctMode
                    cache.contentType = it.contentType
                    cache.rightWrongMode = it.rightWrongMode
                }
                result.addAll(caches)
            }
        }
        XLog.tag("BoxConfigManager").d("queryBoxFromDb result.size = ${result.size}")
        return result
    }

    /**
     * Stamps each returned record with the current teacher, unit and creation time, and inserts
     * the records beside any existing rows without deleting anything.
     */
    private suspend fun fetchBoxesFromServer(dotList: List<BBBDotModel>) {
        val params: MutableMap<String, Any> = mutableMapOf()
        params["dotList"] = dotList
        val netResponse = MediaJsonRepository().queryMediaList(params)
        if (netResponse != null && netResponse.errCode == 0) {
            netResponse.content?.map {
                val pageId =
                    it.getIntValue("pageId")
                val paperType =
                    it.getIntValue("paperType")
                val statisticId =
                    it.getIntValue("statisticId")
                val infos =
                    it.getJSONArray("boxCoordinateItemList")
                        .toJSONString()
                DotBoxData().apply {
                    this.pageId = pageId
                    this.paperType = paperType
                    this.boxCoordinateItemList = infos
                    this.statisticId = statisticId
                    this.unitId = AppSettings.getInt("unit_id")
                    this.teacherId = AppSettings.getInt("teacher_id")
                    this.createdAt = System.currentTimeMillis()
                    this.coursewareCopyId = it.getIntValue("coursewareCopyId")
                    this.correctMode = it.getIntValue("correctMode")
                    this.rightWrongMode = it.getBooleanValue("rightWrongMode")
                    this.contentType = it.getIntValue("contentType")
                    this.startx = it.getIntValue("startx")
                    this.starty = it.getIntValue("starty")
                    this.width = it.getIntValue("width")
                    this.height = it.getIntValue("height")
                }
            }.let {
                dotBoxDao.insertInTx(it)
            }
        }
    }

    /**
     * Unlike fetchBoxesFromServer, this collects each returned page id so that older rows for
     * those pages can be removed before the new rows are inserted.
     */
    private suspend fun fetchAndReplaceBoxes(dotList: List<BBBDotModel>) {
        val params: MutableMap<String, Any> = mutableMapOf()
        params["dotList"] = dotList
        val netResponse = MediaJsonRepository().queryMediaItems(params)
        if (netResponse != null && netResponse.errCode == 0) {
            val pageIds = mutableListOf<Int>()
            netResponse.content?.map {
                val pageId =
                    it.getIntValue("pageId")
                val paperType =
                    it.getIntValue("paperType")
                val statisticId =
                    it.getIntValue("statisticId")
                val infos =
                    it.getJSONArray("boxCoordinateItemList")
                        .toJSONString()
                pageIds.add(pageId)
                DotBoxData().apply {
                    this.pageId = pageId
                    this.paperType = paperType
                    this.boxCoordinateItemList = infos
                    this.statisticId = statisticId
                    this.unitId = AppSettings.getInt("unit_id")
                    this.teacherId = AppSettings.getInt("teacher_id")
                    this.createdAt = System.currentTimeMillis()
                    this.coursewareCopyId = it.getIntValue("coursewareCopyId")
                    this.correctMode = it.getIntValue("correctMode")
                    this.rightWrongMode = it.getBooleanValue("rightWrongMode")
                    this.contentType = it.getIntValue("contentType")
                    this.startx = it.getIntValue("startx")
                    this.starty = it.getIntValue("starty")
                    this.width = it.getIntValue("width")
                    this.height = it.getIntValue("height")
                }
            }.let {
                // Deletion and insertion share one transaction, so readers never see a page with
                // its old rows gone and the new ones missing.
                BaseApp.getInstance().daoSession.runInTx {
                    replacePageBoxes(pageIds, it)
                }
            }
        }
    }

    private fun replacePageBoxes(pageIds: List<Int>, boxes: List<DotBoxData>?) {
        // The delete filters only on page id, so it removes rows for those pages under every paper
        // type, teacher and unit.
        dotBoxDao.queryBuilder()
            .where(DotBoxDataDao.Properties.PageId.`in`(pageIds))
            .buildDelete().executeDeleteWithoutDetachingEntities()
        dotBoxDao.insertInTx(boxes)
    }

    // Looks up the local cache first, then fetches from the server and looks up again.
    suspend fun getBoxes(strokeModel: StrokeModel): List<BoxModal> {
        var boxList = queryBoxesFromDb(strokeModel)
        XLog.tag("BoxConfigManager")
            .d("第一次DB查询 boxList = ${boxList?.size}")
        // The server is asked first only when the page has no cached rows at all.
        if (boxList == null) {
            fetchBoxesFromServer(strokeModel.dotList)
            boxList = queryBoxesFromDb(strokeModel)
            XLog.tag("BoxConfigManager")
                .d("第二次DB查询 boxList = ${boxList?.size}")
        }
        // This second fetch also runs when the rows exist but none contain the stroke's start
        // point.
        if (boxList.isNullOrEmpty()) {
            fetchAndReplaceBoxes(strokeModel.dotList)
            boxList = queryBoxesFromDb(strokeModel)
            XLog.tag("BoxConfigManager")
                .d("第三次DB查询 boxList = ${boxList?.size}")
        }
        return boxList ?: mutableListOf()
    }

    // Switches the correct mode of all boxes of the courseware copy: 0 becomes 10, anything else 0.
    fun updateCorrectMode(coursewareCopyId: Int?): Int? {
        var correctMode: Int? = null
        val boxList = dotBoxDao.queryBuilder()
            .where(DotBoxDataDao.Properties.CoursewareCopyId.eq(coursewareCopyId)).list()
        if (boxList.isNotEmpty()) {
            // The first row's value decides the new mode for every row, so rows holding mixed
            // values all end up equal. The method returns null when no row matches the id.
            correctMode = boxList[0].correctMode
            correctMode = if (correctMode == 0) 10 else 0
            boxList.forEach {
                it.correctMode = correctMode
            }
            dotBoxDao.updateInTx(boxList)
        }
        return correctMode
    }

    // Millimetres to pixels at 600 dpi.
    private fun mmToPx(mm: Float): Float {
        // For example, 25.4 mm gives 600 px, and 1 mm gives about 23.62 px.
        return mm * 600 / 25.4f
    }

}
