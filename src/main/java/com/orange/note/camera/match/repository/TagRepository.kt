/*
 * Thin suspend wrappers that create a TagService proxy on each call and return its raw
 * NetResponse. The caller checks the response and handles any thrown exception itself.
 */
package com.orange.note.camera.match.repository

import com.orange.note.camera.api.TagService
import com.orange.note.net.ServiceFactory

/**
 * 标签保存/删除。
 */
class TagRepository {

    suspend fun deleteTag(params: Map<String, String>) =
            ServiceFactory.create(TagService::class.java).deleteTag(params)

    suspend fun saveTag(params: Map<String, String>) =
            ServiceFactory.create(TagService::class.java).saveTag(params)
}
