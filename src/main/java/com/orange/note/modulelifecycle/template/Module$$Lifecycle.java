package com.orange.note.modulelifecycle.template;

/**
 * Implemented by each module's generated list of its BaseModule classes (static getModuleList()).
 */
public interface Module$$Lifecycle {
}
