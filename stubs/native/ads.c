/*
 * Stand-in for the C++ Hydra engine: the natives of com.dradavex.ads.BBBMediator, each logging
 * the outcome of a placement's ad.
 */
#include "hydra_engine.h"

JNIEXPORT void JNICALL Java_com_dradavex_ads_BBBMediator_onAdLoaded(JNIEnv *env, jclass cls, jstring placement, jstring network)
{
	hydra_log(env, "BBBMediator.onAdLoaded(%s,%s)", S(placement), S(network));
}

JNIEXPORT void JNICALL Java_com_dradavex_ads_BBBMediator_onAdLoadFailed(JNIEnv *env, jclass cls, jstring placement)
{
	hydra_log(env, "BBBMediator.onAdLoadFailed(%s)", S(placement));
}

JNIEXPORT void JNICALL Java_com_dradavex_ads_BBBMediator_onAdShown(JNIEnv *env, jclass cls, jstring placement, jstring network)
{
	hydra_log(env, "BBBMediator.onAdShown(%s,%s)", S(placement), S(network));
}

JNIEXPORT void JNICALL Java_com_dradavex_ads_BBBMediator_onAdDismissed(JNIEnv *env, jclass cls, jstring placement, jstring network)
{
	hydra_log(env, "BBBMediator.onAdDismissed(%s,%s)", S(placement), S(network));
}
