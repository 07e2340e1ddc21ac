/*
 * Class with no members, usable only as a type or marker.
 */
package com.orange.note.camera.tab;

public class EmptyTab {
}
