package com.orange.note.home.http.model

/**
 * Recursive label and value node, with optional extra and userInfo maps, forming a tree through
 * children.
 */
class StudyAnalysisModel {
    var label: String? = null
    var value: String?= null

    var extra: Map<String,Any>?= null
    var userInfo :Map<String,String>? = null

    var children: List<StudyAnalysisModel>? = null
}
