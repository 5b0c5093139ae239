/* scetestmodule: the native side of EtestActivity. scfunc descrambles a QA* quiz in place:
   every byte after the first line (up to buflen) is XOR-ed with 0x5A. */
#include <jni.h>

JNIEXPORT void JNICALL
Java_org_zalledex_qamemorize_EtestActivity_scfunc(JNIEnv *env, jobject thiz, jbyteArray buffer, jint buflen)
{
    jbyte *data = (*env)->GetByteArrayElements(env, buffer, NULL);
    jint i = 0;

    while (i < buflen && data[i] != 0x0a)
        i++;
    for (i++; i < buflen; i++)
        data[i] ^= 0x5a;
    (*env)->ReleaseByteArrayElements(env, buffer, data, 0);
}
