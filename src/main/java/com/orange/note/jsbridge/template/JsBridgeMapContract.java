package com.orange.note.jsbridge.template;

//JsMap类实现的标记接口
public interface JsBridgeMapContract {
}
