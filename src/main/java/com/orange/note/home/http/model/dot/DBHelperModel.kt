/*
 * Describes one database request: type names INSERT, DELETE or UPDATE, with a stroke to insert or
 * uuid lists to delete or update.
 */
package com.orange.note.home.http.model.dot

class DBHelperModel(var type: DBHelperType? = null, var insertParams: StrokeModel? = null, var deleteParams: DeleteParams? = null, var updateParams: UpdateParams? = null) {
    enum class DBHelperType {
        INSERT, DELETE, UPDATE
    }

    class DeleteParams {
        var uuid: List<String>? = null
    }

    class UpdateParams {
        var uuid: List<String>? = null
        var state: Int? = null
    }
}
