/*
 * Holds the score, total score, mode flags and label text for a media entry, with mediaType
 * defaulting to CORRECT rather than HAND.
 */
package com.orange.note.home.http.model.dot

class MediaModal() {
    var score: Float = 0f
    var totalScore: Float = 0f //已批改后总分值
    var contentType : Int? = null
    var rightWrongMode : Boolean? = null
    var correctMode: Int? =null
    var type :Int? = null
    var label :String? = null
    var broadcastType :String? = null
    var mediaType : MediaType = MediaType.CORRECT

    enum class MediaType {
        CORRECT, HAND
    }
}
