/* Stand-in for the game's native engine libxgame.so (the engine itself is not in the project).
 * It implements the engine's JNI methods, reports each call with its arguments on stderr, and
 * answers with the values the Java side needs. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* The JNIInterface the engine got from GLThread.nativeInit: the engine's way back into Java. */
static jobject g_jni_interface = NULL;

/* Each call goes to stubs.engine.EngineLog, which prints it on stderr and keeps it for tests to read
 * (native stdout would corrupt Surefire's channel with the forked test JVM). */
static __attribute__((format(printf, 2, 3))) void report(JNIEnv *env, const char *format, ...)
{
	char line[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "stubs/engine/EngineLog");
	jmethodID mid = (*env)->GetStaticMethodID(env, log, "report", "(Ljava/lang/String;)V");
	jstring text = (*env)->NewStringUTF(env, line);
	(*env)->CallStaticVoidMethod(env, log, mid, text);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, log);
}

/* A Java string as a C string (modified UTF-8), "(null)" for null; release with release_chars. */
static const char *get_chars(JNIEnv *env, jstring s)
{
	return s == NULL ? "(null)" : (*env)->GetStringUTFChars(env, s, NULL);
}

static void release_chars(JNIEnv *env, jstring s, const char *chars)
{
	if (s != NULL)
		(*env)->ReleaseStringUTFChars(env, s, chars);
}

static void report_notify(JNIEnv *env, const char *name, const char *label, jstring message, jint callbackCode, jint sdkType)
{
	const char *chars = get_chars(env, message);
	report(env, "%s %s=%s callbackCode=%d sdkType=%d", name, label, chars, (int)callbackCode, (int)sdkType);
	release_chars(env, message, chars);
}

/* "/" + folder + suffix, e.g. ("mrj_Wdj", "/Res/") -> "/mrj_Wdj/Res/"; reports the call name. */
static jstring folder_path(JNIEnv *env, const char *name, jstring folder, const char *suffix)
{
	const char *chars = get_chars(env, folder);
	size_t size = 1 + strlen(chars) + strlen(suffix) + 1;
	char *path = malloc(size);
	snprintf(path, size, "/%s%s", chars, suffix);
	report(env, "%s folder=%s -> %s", name, chars, path);
	release_chars(env, folder, chars);
	jstring result = (*env)->NewStringUTF(env, path);
	free(path);
	return result;
}

/* Calls a String getter of obj and appends "label=value" to out. */
static void append_getter(JNIEnv *env, jobject obj, const char *getter, const char *label, char *out, size_t size)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	jmethodID mid = (*env)->GetMethodID(env, cls, getter, "()Ljava/lang/String;");
	jstring value = (jstring)(*env)->CallObjectMethod(env, obj, mid);
	const char *chars = get_chars(env, value);
	size_t len = strlen(out);
	snprintf(out + len, size - len, "%s%s=%s", len > 0 ? " " : "", label, chars);
	release_chars(env, value, chars);
	(*env)->DeleteLocalRef(env, value);
	(*env)->DeleteLocalRef(env, cls);
}

/* ---- com.zx.lib.ZxSDKHelper ---- */

JNIEXPORT jint JNICALL Java_com_zx_lib_ZxSDKHelper_nativeSDKType(JNIEnv *env, jclass cls)
{
	report(env, "nativeSDKType -> 9");
	return 9; /* ZxSDKConstDefines.SDK_WDJ */
}

JNIEXPORT void JNICALL Java_com_zx_lib_ZxSDKHelper_nativeonInitSDKNotify(JNIEnv *env, jclass cls, jstring message, jint callbackCode, jint sdkType)
{
	report_notify(env, "nativeonInitSDKNotify", "message", message, callbackCode, sdkType);
}

JNIEXPORT void JNICALL Java_com_zx_lib_ZxSDKHelper_nativeonChargeNotify(JNIEnv *env, jclass cls, jstring order, jint callbackCode, jint sdkType)
{
	report_notify(env, "nativeonChargeNotify", "order", order, callbackCode, sdkType);
}

JNIEXPORT void JNICALL Java_com_zx_lib_ZxSDKHelper_nativeonSDKLoginoutNotify(JNIEnv *env, jclass cls, jstring message, jint callbackCode, jint sdkType)
{
	report_notify(env, "nativeonSDKLoginoutNotify", "message", message, callbackCode, sdkType);
}

JNIEXPORT void JNICALL Java_com_zx_lib_ZxSDKHelper_nativeonSDKOpenLogin(JNIEnv *env, jclass cls)
{
	report(env, "nativeonSDKOpenLogin");
}

JNIEXPORT void JNICALL Java_com_zx_lib_ZxSDKHelper_nativeonLoginSuccess(JNIEnv *env, jclass cls, jobject userInfo)
{
	char text[1024] = "";
	if (userInfo != NULL) {
		append_getter(env, userInfo, "getUserID", "userID", text, sizeof(text));
		append_getter(env, userInfo, "getUserToken", "token", text, sizeof(text));
		append_getter(env, userInfo, "getUserSecretToken", "secretToken", text, sizeof(text));
		append_getter(env, userInfo, "getUserName", "userName", text, sizeof(text));
		append_getter(env, userInfo, "getNickName", "nickName", text, sizeof(text));
	} else {
		strcpy(text, "userInfo=(null)");
	}
	report(env, "nativeonLoginSuccess %s", text);
}

JNIEXPORT void JNICALL Java_com_zx_lib_ZxSDKHelper_nativeonLoginFailedNotify(JNIEnv *env, jclass cls, jstring message, jint callbackCode, jint sdkType)
{
	report_notify(env, "nativeonLoginFailedNotify", "message", message, callbackCode, sdkType);
}

JNIEXPORT void JNICALL Java_com_zx_lib_ZxSDKHelper_nativeonSdkQuitApp(JNIEnv *env, jclass cls)
{
	report(env, "nativeonSdkQuitApp");
}

/* ---- com.zx.lib.GLThread ---- */

JNIEXPORT void JNICALL Java_com_zx_lib_GLThread_nativeInit(JNIEnv *env, jclass cls, jobject jniInterface)
{
	if (g_jni_interface != NULL)
		(*env)->DeleteGlobalRef(env, g_jni_interface);
	g_jni_interface = (*env)->NewGlobalRef(env, jniInterface);
	report(env, "nativeInit jniInterface=%s", jniInterface != NULL ? "set" : "(null)");
}

JNIEXPORT void JNICALL Java_com_zx_lib_GLThread_nativeOnTouchDown(JNIEnv *env, jclass cls, jint x, jint y, jint id)
{
	report(env, "nativeOnTouchDown x=%d y=%d id=%d", (int)x, (int)y, (int)id);
}

JNIEXPORT void JNICALL Java_com_zx_lib_GLThread_nativeOnTouchUp(JNIEnv *env, jclass cls, jint x, jint y, jint id)
{
	report(env, "nativeOnTouchUp x=%d y=%d id=%d", (int)x, (int)y, (int)id);
}

JNIEXPORT void JNICALL Java_com_zx_lib_GLThread_nativeOnTouchMove(JNIEnv *env, jclass cls, jint x, jint y, jint id)
{
	report(env, "nativeOnTouchMove x=%d y=%d id=%d", (int)x, (int)y, (int)id);
}

JNIEXPORT void JNICALL Java_com_zx_lib_GLThread_nativeOnPause(JNIEnv *env, jclass cls)
{
	report(env, "nativeOnPause");
}

JNIEXPORT void JNICALL Java_com_zx_lib_GLThread_nativeOnResume(JNIEnv *env, jclass cls)
{
	report(env, "nativeOnResume");
}

JNIEXPORT void JNICALL Java_com_zx_lib_GLThread_nativeOnKeysDown(JNIEnv *env, jclass cls, jint keyCode)
{
	report(env, "nativeOnKeysDown keyCode=%d", (int)keyCode);
}

JNIEXPORT void JNICALL Java_com_zx_lib_GLThread_nativeOnKeysUp(JNIEnv *env, jclass cls, jint keyCode)
{
	report(env, "nativeOnKeysUp keyCode=%d", (int)keyCode);
}

JNIEXPORT jint JNICALL Java_com_zx_lib_GLThread_nativeGameVersion(JNIEnv *env, jclass cls)
{
	report(env, "nativeGameVersion -> 1");
	return 1;
}

JNIEXPORT jstring JNICALL Java_com_zx_lib_GLThread_nativeFileRootExt(JNIEnv *env, jclass cls, jstring folder)
{
	return folder_path(env, "nativeFileRootExt", folder, "/Res/");
}

JNIEXPORT jstring JNICALL Java_com_zx_lib_GLThread_nativeFileAppRootExt(JNIEnv *env, jclass cls, jstring folder)
{
	return folder_path(env, "nativeFileAppRootExt", folder, "/");
}

/* ---- com.zx.lib.ZxHelper, SmsReceiver, ZxVideoCallback ---- */

JNIEXPORT void JNICALL Java_com_zx_lib_ZxHelper_nativeSetEditTextDialogResult(JNIEnv *env, jclass cls, jstring text)
{
	const char *chars = get_chars(env, text);
	report(env, "nativeSetEditTextDialogResult text=%s", chars);
	release_chars(env, text, chars);
}

JNIEXPORT void JNICALL Java_com_zx_lib_SmsReceiver_nativeOnSmsSendResult(JNIEnv *env, jclass cls, jint resultCode)
{
	report(env, "nativeOnSmsSendResult resultCode=%d", (int)resultCode);
}
