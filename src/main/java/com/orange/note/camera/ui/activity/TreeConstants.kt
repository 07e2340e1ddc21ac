/*
 * Declares ten consecutive private integer codes, 32 through 41, and a private string key, all
 * compile-time constants scoped to this object.
 */
package com.orange.note.camera.ui.activity

object TreeConstants {
    private const val CODE_FIRST = 32
    private const val CODE_SECOND = 33
    private const val CODE_THIRD = 34
    private const val CODE_FOURTH = 35
    private const val CODE_FIFTH = 36
    private const val CODE_SIXTH = 37
    private const val CODE_SEVENTH = 38
    private const val CODE_EIGHTH = 39
    private const val CODE_NINTH = 40
    private const val CODE_TENTH = 41
    private const val TREE_KEY = "knowledgeTree"
}
