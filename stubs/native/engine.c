/*
 * Stand-in for the C++ Hydra engine: the logging that every native here uses, and the natives
 * of HydraGame, HydraSocial, Google Play services, push notifications and the controllers.
 */
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#include "hydra_engine.h"

void hydra_log(JNIEnv *env, const char *fmt, ...)
{
	char line[2048];
	va_list args;
	va_start(args, fmt);
	vsnprintf(line, sizeof(line), fmt, args);
	va_end(args);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "HydraEngine");
	jstring msg = (*env)->NewStringUTF(env, line);
	(*env)->CallStaticIntMethod(env, log, i, tag, msg);
	(*env)->DeleteLocalRef(env, msg);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

const char *hydra_str(JNIEnv *env, jobject o)
{
	static __thread char buffers[8][512];
	static __thread int next;
	char *out = buffers[next];
	next = (next + 1) % 8;

	jclass string = (*env)->FindClass(env, "java/lang/String");
	jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
	jstring s = (jstring) (*env)->CallStaticObjectMethod(env, string, valueOf, o);
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(out, sizeof(buffers[0]), "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	(*env)->DeleteLocalRef(env, s);
	(*env)->DeleteLocalRef(env, string);
	return out;
}

jstring hydra_property(JNIEnv *env, const char *name)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	return (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name), (*env)->NewStringUTF(env, ""));
}

/* HydraGame */
#define GAME com_dradavex_hydra_HydraGame
HYDRA_NATIVE0(GAME, "HydraGame", init)
HYDRA_NATIVE0(GAME, "HydraGame", sendMsgMusicFinished)
HYDRA_NATIVE_INT(GAME, "HydraGame", sendMsgKeyDown)
HYDRA_NATIVE_INT(GAME, "HydraGame", sendMsgKeyUp)
HYDRA_NATIVE_INT(GAME, "HydraGame", sendMsgSoundFinished)

JNIEXPORT void JNICALL Java_com_dradavex_hydra_HydraGame_sendMsgPopupTextResult(JNIEnv *env, jobject self, jboolean response)
{
	hydra_log(env, "HydraGame.sendMsgPopupTextResult(%s)", B(response));
}

JNIEXPORT void JNICALL Java_com_dradavex_hydra_HydraGame_sendMsgKeyboardEntryResult(JNIEnv *env, jobject self, jstring text, jboolean cancelled)
{
	hydra_log(env, "HydraGame.sendMsgKeyboardEntryResult(%s,%s)", S(text), B(cancelled));
}

/* HydraSocial */
#define SOCIAL com_dradavex_hydra_HydraSocial
HYDRA_NATIVE0(SOCIAL, "HydraSocial", init)
HYDRA_NATIVE0(SOCIAL, "HydraSocial", kill)
HYDRA_NATIVE0(SOCIAL, "HydraSocial", onFacebookDidLogout)
HYDRA_NATIVE0(SOCIAL, "HydraSocial", onFacebookDidNotLogin)
HYDRA_NATIVE_OBJ(SOCIAL, "HydraSocial", onFacebookDidLogin)
HYDRA_NATIVE_OBJ(SOCIAL, "HydraSocial", onFacebookError)
HYDRA_NATIVE_OBJ(SOCIAL, "HydraSocial", onFacebookPostComplete)

JNIEXPORT void JNICALL Java_com_dradavex_hydra_HydraSocial_onFacebookReadyToAuth(JNIEnv *env, jobject self, jstring uid, jstring token, jstring appId)
{
	hydra_log(env, "HydraSocial.onFacebookReadyToAuth(%s,%s,%s)", S(uid), S(token), S(appId));
}

JNIEXPORT void JNICALL Java_com_dradavex_hydra_HydraSocial_onFacebookFriendsReadyToSync(JNIEnv *env, jobject self, jstring uid, jstring friends)
{
	hydra_log(env, "HydraSocial.onFacebookFriendsReadyToSync(%s,%s)", S(uid), S(friends));
}

/* HydraSocialGooglePlayServices: static natives, so the second argument is the class. */
#define GPS com_dradavex_hydra_HydraSocialGooglePlayServices
HYDRA_NATIVE0(GPS, "HydraSocialGooglePlayServices", onGooglePlayDidLogin)
HYDRA_NATIVE0(GPS, "HydraSocialGooglePlayServices", onGooglePlayDidLogout)
HYDRA_NATIVE0(GPS, "HydraSocialGooglePlayServices", onGooglePlayRefresh)
HYDRA_NATIVE_OBJ(GPS, "HydraSocialGooglePlayServices", onGooglePlayAchievement)

/* HydraSocialGooglePushNotifications: the game server's address and the game's id. */
JNIEXPORT jstring JNICALL Java_com_dradavex_hydra_HydraSocialGooglePushNotifications_getAuthURL(JNIEnv *env, jobject self)
{
	hydra_log(env, "HydraSocialGooglePushNotifications.getAuthURL()");
	return hydra_property(env, "hydra.authUrl");
}

JNIEXPORT jstring JNICALL Java_com_dradavex_hydra_HydraSocialGooglePushNotifications_getGameID(JNIEnv *env, jobject self)
{
	hydra_log(env, "HydraSocialGooglePushNotifications.getGameID()");
	return hydra_property(env, "hydra.gameId");
}

/* HydraControllerListener */
#define PAD com_dradavex_hydra_controllers_HydraControllerListener
HYDRA_NATIVE_OBJ(PAD, "HydraControllerListener", controllerName)
HYDRA_NATIVE_INT(PAD, "HydraControllerListener", keyDown)
HYDRA_NATIVE_INT(PAD, "HydraControllerListener", keyUp)
HYDRA_NATIVE_INT(PAD, "HydraControllerListener", controllerType)

JNIEXPORT void JNICALL Java_com_dradavex_hydra_controllers_HydraControllerListener_axisValue(JNIEnv *env, jobject self,
		jfloat x, jfloat y, jfloat rx, jfloat ry, jfloat lt, jfloat rt)
{
	hydra_log(env, "HydraControllerListener.axisValue(%g,%g,%g,%g,%g,%g)", x, y, rx, ry, lt, rt);
}
