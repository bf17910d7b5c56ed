/*
 * Stand-in for the native game (libgame.so), which is not part of this project.
 * It registers nothing of its own: it only implements the three natives that
 * com.weltador.slg01.pen.MainGame declares and prints what the game received
 * through Java's System.out, so the test output shows it.
 */
#include <jni.h>
#include <stdio.h>

static void print(JNIEnv *env, const char *what, jint type, jstring s)
{
    char line[64];
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
        (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jclass ps = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, ps, "println", "(Ljava/lang/String;)V");
    jmethodID concat = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/String"),
        "concat", "(Ljava/lang/String;)Ljava/lang/String;");
    if (type >= 0)
        snprintf(line, sizeof line, "game %s(%d): ", what, (int) type);
    else
        snprintf(line, sizeof line, "game %s: ", what);
    jstring msg = (*env)->NewStringUTF(env, line);
    msg = (*env)->CallObjectMethod(env, msg, concat,
        s != NULL ? s : (*env)->NewStringUTF(env, "null"));
    (*env)->CallVoidMethod(env, out, println, msg);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    return JNI_VERSION_1_6;
}

JNIEXPORT jstring JNICALL Java_com_weltador_slg01_pen_MainGame_J2CGetStringByType(
    JNIEnv *env, jclass cls, jint type, jstring s)
{
    print(env, "J2CGetStringByType", type, s);
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_com_weltador_slg01_pen_MainGame_J2CLoginBack(
    JNIEnv *env, jclass cls, jstring uid)
{
    print(env, "J2CLoginBack", -1, uid);
}

JNIEXPORT void JNICALL Java_com_weltador_slg01_pen_MainGame_J2CPayBack(
    JNIEnv *env, jclass cls, jstring data)
{
    print(env, "J2CPayBack", -1, data);
}
