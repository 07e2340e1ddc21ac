/*
 * Page-side object and function names from which onCallback builds its script.
 */
package com.orange.note.jsbridge;

class JsBridgeConstants {

	static final String JS_BRIDGE_NAME = "LeixunJSBridge";
	static final String CALLBACK_NAME = "callback";

}
