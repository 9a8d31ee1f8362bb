/*
 * Stand-in for the Windows native library behind com.pelririo.ExternalObject's three native
 * methods. It is the plainest JNI library that lets a call to them return: it owns no memory,
 * frees nothing and hands back an empty string.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_pelririo_ExternalObject_toExternalHeap(JNIEnv *env, jobject self, jstring x)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_pelririo_ExternalObject_free(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_pelririo_ExternalObject_valueAsStringPrim(JNIEnv *env, jobject self)
{
	jclass cls = (*env)->GetObjectClass(env, self);
	jfieldID field = (*env)->GetFieldID(env, cls, "valueAsStringx", "Ljava/lang/String;");
	(*env)->SetObjectField(env, self, field, (*env)->NewStringUTF(env, ""));
}
