/*
 * Stand-in for the C++ Hydra engine: the natives of com.dradavex.hydrastore.HydraStore. A purchase
 * to validate is logged with its product id, which the engine reads through Purchase.getSku().
 */
#include "hydra_engine.h"

HYDRA_NATIVE_OBJ(com_dradavex_hydrastore_HydraStore, "HydraStore", onPurchaseCancelled)

JNIEXPORT void JNICALL Java_com_dradavex_hydrastore_HydraStore_onValidatePurchase(JNIEnv *env, jobject self, jobject purchase)
{
	jclass cls = (*env)->GetObjectClass(env, purchase);
	jmethodID getSku = (*env)->GetMethodID(env, cls, "getSku", "()Ljava/lang/String;");
	jobject sku = (*env)->CallObjectMethod(env, purchase, getSku);
	hydra_log(env, "HydraStore.onValidatePurchase(%s)", S(sku));
	(*env)->DeleteLocalRef(env, sku);
	(*env)->DeleteLocalRef(env, cls);
}
