/*
 * Holds one page of change entries with paging counters, where each entry records a changePoint
 * amount, time, detail and remark.
 */
package com.orange.note.home.http.model

data class IntegralListModel(
    val dataList: List<Data>,
    val extraInfo: Map<String, Any>,
    val hasNext: Boolean,
    val pageCount: Int,
    val pageNo: Int,
    val pageSize: Int,
    val total: Int
) {

    data class Data(
        val changePoint: Int,
        val createTime: String,
        val detail: String,
        val remark: String
    )
}
