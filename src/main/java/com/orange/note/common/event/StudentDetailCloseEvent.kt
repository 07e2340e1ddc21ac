package com.orange.note.common.event

/**
 * Posted on EventBus; carries no fields, receivers react to its type.
 */
class StudentDetailCloseEvent
