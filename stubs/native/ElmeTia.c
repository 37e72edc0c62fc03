/*
 * Stand-in for the game's native library libElmeTia (the cocos2d-x game side). It implements
 * GameJNI's native methods and prints every call it receives through Java's System.out, so a run
 * shows what reached the game.
 */
#include <jni.h>
#include <stdio.h>

static void print(JNIEnv *env, const char *func, jstring json) {
    const char *text = json ? (*env)->GetStringUTFChars(env, json, NULL) : "null";
    char line[8192];
    snprintf(line, sizeof line, "[game] %s %s", func, text);
    if (json) (*env)->ReleaseStringUTFChars(env, json, text);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_dorletor_agent_GameJNI_callFunc(JNIEnv *env, jclass cls, jstring func, jstring json) {
    const char *name = (*env)->GetStringUTFChars(env, func, NULL);
    print(env, name, json);
    (*env)->ReleaseStringUTFChars(env, func, name);
}

JNIEXPORT void JNICALL Java_com_dorletor_agent_GameJNI_setSoundOff(JNIEnv *env, jclass cls, jstring off) {
    print(env, "setSoundOff", off);
}
