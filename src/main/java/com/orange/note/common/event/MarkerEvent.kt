/*
 * Holds no data; as a plain class, two separate instances are never equal.
 */
package com.orange.note.common.event

class MarkerEvent
