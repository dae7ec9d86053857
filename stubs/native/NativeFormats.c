/*
 * Stand-in for the native format library NativeFormats-fly (libNativeFormats-fly.so). The real
 * library reads formats such as rtf and MS documents; this one answers that it has no plugins,
 * and its plugin calls read nothing.
 */
#include <jni.h>

JNIEXPORT jobjectArray JNICALL
Java_org_geometerplus_fbreader_formats_PluginCollection_nativePlugins(JNIEnv *env, jobject thiz) {
	jclass cls = (*env)->FindClass(env, "org/geometerplus/fbreader/formats/NativeFormatPlugin");
	if (cls == NULL) {
		return NULL;
	}
	return (*env)->NewObjectArray(env, 0, cls, NULL);
}

JNIEXPORT void JNICALL
Java_org_geometerplus_fbreader_formats_PluginCollection_free(JNIEnv *env, jobject thiz) {
}

JNIEXPORT jint JNICALL
Java_org_geometerplus_fbreader_formats_NativeFormatPlugin_readMetaInfoNative(JNIEnv *env, jobject thiz, jobject book) {
	return 1;
}

JNIEXPORT jint JNICALL
Java_org_geometerplus_fbreader_formats_NativeFormatPlugin_readModelNative(JNIEnv *env, jobject thiz, jobject model) {
	return 1;
}

JNIEXPORT void JNICALL
Java_org_geometerplus_fbreader_formats_NativeFormatPlugin_readCoverInternal(JNIEnv *env, jobject thiz, jobject file, jobjectArray box) {
}
