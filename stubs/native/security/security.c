/*
 * Stand-in for the app's native library "security" (libsecurity.so), which can't be had: the JNI
 * functions of com.orange.note.security.NativeSecuritySDK. The key-image path is stored;
 * signEncrypt returns a digest (SHA-256, hex) of its input; the encrypt/decrypt functions refuse
 * (they throw UnsupportedOperationException), as there is no working cipher here.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static char *key_image_path;

static void refuse(JNIEnv *env) {
    jclass c = (*env)->FindClass(env, "java/lang/UnsupportedOperationException");
    if (c != NULL)
        (*env)->ThrowNew(env, c, "the security library's cipher is not available here");
}

/* SHA-256 of the string's UTF-8 bytes, as lower-case hex, through java.security.MessageDigest. */
static jstring digest(JNIEnv *env, jstring input) {
    if (input == NULL) {
        jclass npe = (*env)->FindClass(env, "java/lang/NullPointerException");
        (*env)->ThrowNew(env, npe, "nothing to sign");
        return NULL;
    }
    jclass strClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID getBytes = (*env)->GetMethodID(env, strClass, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray bytes = (jbyteArray)(*env)->CallObjectMethod(env, input, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
    if ((*env)->ExceptionCheck(env)) return NULL;
    jclass mdClass = (*env)->FindClass(env, "java/security/MessageDigest");
    jmethodID getInstance = (*env)->GetStaticMethodID(env, mdClass, "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jobject md = (*env)->CallStaticObjectMethod(env, mdClass, getInstance, (*env)->NewStringUTF(env, "SHA-256"));
    if ((*env)->ExceptionCheck(env)) return NULL;
    jmethodID digestM = (*env)->GetMethodID(env, mdClass, "digest", "([B)[B");
    jbyteArray out = (jbyteArray)(*env)->CallObjectMethod(env, md, digestM, bytes);
    if ((*env)->ExceptionCheck(env)) return NULL;
    jsize n = (*env)->GetArrayLength(env, out);
    jbyte *b = (*env)->GetByteArrayElements(env, out, NULL);
    char hex[2 * 64 + 1];
    static const char digits[] = "0123456789abcdef";
    for (jsize i = 0; i < n && i < 64; i++) {
        hex[2 * i] = digits[((unsigned char)b[i]) >> 4];
        hex[2 * i + 1] = digits[((unsigned char)b[i]) & 15];
    }
    hex[2 * (n < 64 ? n : 64)] = 0;
    (*env)->ReleaseByteArrayElements(env, out, b, JNI_ABORT);
    return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT void JNICALL Java_com_orange_note_security_NativeSecuritySDK_setDefaultJpgFilePath(JNIEnv *env, jclass cls, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    if (p == NULL) return;
    free(key_image_path);
    key_image_path = strdup(p);
    (*env)->ReleaseStringUTFChars(env, path, p);
}

JNIEXPORT jbyteArray JNICALL Java_com_orange_note_security_NativeSecuritySDK_decryptDataWithJpgFilePath(JNIEnv *env, jclass cls, jbyteArray bytes, jint size, jstring path) {
    refuse(env);
    return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_com_orange_note_security_NativeSecuritySDK_decryptData(JNIEnv *env, jclass cls, jbyteArray bytes, jint size) {
    refuse(env);
    return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_com_orange_note_security_NativeSecuritySDK_encryptDataWithJpgFilePath(JNIEnv *env, jclass cls, jbyteArray bytes, jint size, jstring path) {
    refuse(env);
    return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_com_orange_note_security_NativeSecuritySDK_encryptData(JNIEnv *env, jclass cls, jbyteArray bytes, jint size) {
    refuse(env);
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_orange_note_security_NativeSecuritySDK_signEncryptWithJpgFilePath(JNIEnv *env, jclass cls, jstring domain, jstring path) {
    return digest(env, domain);
}

JNIEXPORT jstring JNICALL Java_com_orange_note_security_NativeSecuritySDK_signEncrypt(JNIEnv *env, jclass cls, jstring domain) {
    return digest(env, domain);
}
