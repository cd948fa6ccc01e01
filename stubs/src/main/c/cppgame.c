/*
 * Stand-in for the C++ game's part of the SDK's C++ bridge: the two natives that
 * com.obterex.sdk.cpp.ObterexSdkWrapper declares. Each prints what it gets and hands it to
 * com.obterex.stubs.CppGame.record, which keeps it, so a run can show it.
 */
#include <jni.h>
#include <stdio.h>

static jlong receive(JNIEnv *env, const char *name, jstring s) {
    const char *c = s == NULL ? NULL : (*env)->GetStringUTFChars(env, s, NULL);
    printf("[C++ game] %s(%s)\n", name, c == NULL ? "null" : c);
    fflush(stdout);
    if (c != NULL) {
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    jclass game = (*env)->FindClass(env, "com/obterex/stubs/CppGame");
    if (game == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    jmethodID record = (*env)->GetStaticMethodID(env, game, "record", "(Ljava/lang/String;Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, game, record, (*env)->NewStringUTF(env, name), s);
    return 1;
}

JNIEXPORT jlong JNICALL
Java_com_obterex_sdk_cpp_ObterexSdkWrapper_onInstallSuccess(JNIEnv *env, jclass cls, jstring s) {
    return receive(env, "onInstallSuccess", s);
}

JNIEXPORT jlong JNICALL
Java_com_obterex_sdk_cpp_ObterexSdkWrapper_onInstallError(JNIEnv *env, jclass cls, jstring s) {
    return receive(env, "onInstallError", s);
}
