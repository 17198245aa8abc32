/*
 * Stand-in for the C++ Hydra engine (not the engine itself): every native method of the Android
 * layer is implemented here and only logs one line "Class.method(args)" through
 * android.util.Log.i with the tag HydraEngine, so a run shows what reached the engine.
 */
#ifndef HYDRA_ENGINE_H
#define HYDRA_ENGINE_H

#include <jni.h>

/* Logs the printf-style line through android.util.Log.i("HydraEngine", line). */
void hydra_log(JNIEnv *env, const char *fmt, ...);

/* String.valueOf(o) as UTF-8, in one of a few per-thread buffers that the next calls reuse. */
const char *hydra_str(JNIEnv *env, jobject o);

/* System.getProperty(name, "") as a new String. */
jstring hydra_property(JNIEnv *env, const char *name);

#define S(o) hydra_str(env, (jobject) (o))
#define B(b) ((b) ? "true" : "false")

/* Java_<J>_<M>, with J expanded first, so that J may itself be a macro */
#define HYDRA_PASTE(J, M) Java_##J##_##M
#define HYDRA_NAME(J, M) HYDRA_PASTE(J, M)

/* A native of class C (JNI-mangled Java name J) named M with no arguments, returning void. */
#define HYDRA_NATIVE0(J, C, M) \
	JNIEXPORT void JNICALL HYDRA_NAME(J, M)(JNIEnv *env, jobject self) { hydra_log(env, C "." #M "()"); }

/* A native with one object argument, shown with String.valueOf. */
#define HYDRA_NATIVE_OBJ(J, C, M) \
	JNIEXPORT void JNICALL HYDRA_NAME(J, M)(JNIEnv *env, jobject self, jobject a) { hydra_log(env, C "." #M "(%s)", S(a)); }

/* A native with one int argument. */
#define HYDRA_NATIVE_INT(J, C, M) \
	JNIEXPORT void JNICALL HYDRA_NAME(J, M)(JNIEnv *env, jobject self, jint a) { hydra_log(env, C "." #M "(%d)", a); }

#endif
