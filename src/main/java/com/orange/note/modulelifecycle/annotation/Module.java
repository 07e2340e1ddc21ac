package com.orange.note.modulelifecycle.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a module's BaseModule implementation; each module's generated
 * template.Module$$Lifecycle$$module_xxx lists the classes that carry it.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Module {
}
