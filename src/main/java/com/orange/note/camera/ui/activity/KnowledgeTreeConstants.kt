/*
 * Holds a private key string and a public default chapter ID string.
 */
package com.orange.note.camera.ui.activity

object KnowledgeTreeConstants {

    private const val KNOWLEDGE_TREE_KEY = "knowledgeTree"

    const val DEFAULT_CHAPTER_ID = "-100"
}
