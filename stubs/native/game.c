/*
 * Stand-in for the native game (its C++ library is not rebuilt here). It implements the native
 * methods of GameSdkShell and DeviceHelper; each logs, through android.util.Log with the tag
 * "NativeGame", its own name and every value it received.
 */
#include <jni.h>
#include <stdio.h>

static void logLine(JNIEnv *env, const char *line)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "NativeGame"),
			(*env)->NewStringUTF(env, line));
}

static const char *chars(JNIEnv *env, jstring s)
{
	return s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
}

static void release(JNIEnv *env, jstring s, const char *c)
{
	if (s) (*env)->ReleaseStringUTFChars(env, s, c);
}

static void logResult(JNIEnv *env, const char *name, jstring className, int ret, jstring msg)
{
	char line[4096];
	const char *c = chars(env, className), *m = chars(env, msg);
	snprintf(line, sizeof line, "%s className=%s ret=%d msg=%s", name, c, ret, m);
	release(env, className, c);
	release(env, msg, m);
	logLine(env, line);
}

/* GameSdkShell's login, logout, pay and share results share one shape. */
#define RESULT(method) \
	JNIEXPORT void JNICALL Java_org_cynovia_gamesdk_GameSdkShell_##method(JNIEnv *env, jclass cls, \
			jstring className, jint ret, jstring msg) \
	{ \
		logResult(env, #method, className, ret, msg); \
	}

RESULT(nativeOnLoginResult)
RESULT(nativeOnLogoutResult)
RESULT(nativeOnPayResult)
RESULT(nativeOnShareResult)

JNIEXPORT void JNICALL Java_org_cynovia_gamesdk_GameSdkShell_nativeOnGameResult(JNIEnv *env, jclass cls,
		jstring className, jstring event, jstring params)
{
	char line[4096];
	const char *c = chars(env, className), *e = chars(env, event), *p = chars(env, params);
	snprintf(line, sizeof line, "nativeOnGameResult className=%s event=%s params=%s", c, e, p);
	release(env, className, c);
	release(env, event, e);
	release(env, params, p);
	logLine(env, line);
}

JNIEXPORT void JNICALL Java_org_cynovia_gamesdk_DeviceHelper_nativeOnInputShow(JNIEnv *env, jclass cls,
		jint left, jint top, jint right, jint bottom)
{
	char line[128];
	snprintf(line, sizeof line, "nativeOnInputShow left=%d top=%d right=%d bottom=%d", left, top, right, bottom);
	logLine(env, line);
}

JNIEXPORT void JNICALL Java_org_cynovia_gamesdk_DeviceHelper_nativeOnInputHide(JNIEnv *env, jclass cls)
{
	logLine(env, "nativeOnInputHide");
}
