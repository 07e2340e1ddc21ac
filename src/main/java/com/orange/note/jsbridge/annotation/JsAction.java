package com.orange.note.jsbridge.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names the page action a JsBridgeHandler answers (listed in the jsbridge.template maps). */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface JsAction {
	String value() default "";

	String name() default "";
}
