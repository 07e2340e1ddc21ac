package com.orange.note.modulelifecycle;

/*package*/ class Type {
    /*package*/ static final int ON_APP_CREATE = 0;
    /*package*/ static final int ON_APP_START = 1;
    /*package*/ static final int ON_APP_STOP = 2;
}
