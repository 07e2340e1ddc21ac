package com.orange.note.home.http.model

/**
 * UUID对应的mapping信息
 */
data class MappingContentModel(
    val mappingContent: String?,
    val busiType: Int,
    val uuid: String
)
