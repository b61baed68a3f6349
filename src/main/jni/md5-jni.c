/*
 * libmd5-jni: the app's secrets for Utility, TripleDes and ConnectionPostEvent.
 * The values are passed in by the build (-Dmd5.data=... and so on), empty unless given.
 */
#include <jni.h>

#define STR2(x) #x
#define STR(x) STR2(x)

JNIEXPORT jstring JNICALL Java_com_bellero_maker_tool_Utility_md5DataFromJNI(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, STR(MD5_DATA));
}

JNIEXPORT jstring JNICALL Java_com_bellero_maker_tool_TripleDes_PasswordFromJNI(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, STR(TRADE_PASSWORD));
}

JNIEXPORT jstring JNICALL Java_com_bellero_maker_tool_TripleDes_PublishkeyFromJNI(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, STR(TRADE_PUBLISHKEY));
}

JNIEXPORT jstring JNICALL Java_com_bellero_maker_connection_event_ConnectionPostEvent_PasswordFromJNI(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, STR(POST_PASSWORD));
}
