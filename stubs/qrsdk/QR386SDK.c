/*
 * Stand-in for the native USB printer library QR386SDK, which is not to be had here: one
 * attached printer, named below, that is always ready. Built by the pom with gcc into
 * libQR386SDK.so for com.qr.printer.QRSDK.
 */
#include <string.h>
#include <jni.h>

#define ATTACHED_PRINTER "QR-386"

JNIEXPORT jint JNICALL Java_com_qr_printer_QRSDK_PrinterInit(JNIEnv *env, jclass cls)
{
    return 0;
}

/* One status code, 0 (ready), for the attached printer; none when no check is asked for. */
JNIEXPORT jintArray JNICALL Java_com_qr_printer_QRSDK_CheckValidPrinter(JNIEnv *env, jclass cls, jint nTimes)
{
    jint ready = 0;
    jintArray codes = (*env)->NewIntArray(env, nTimes > 0 ? 1 : 0);
    if (codes != NULL && nTimes > 0) {
        (*env)->SetIntArrayRegion(env, codes, 0, 1, &ready);
    }
    return codes;
}

JNIEXPORT jboolean JNICALL Java_com_qr_printer_QRSDK_CheckPrinter(JNIEnv *env, jclass cls, jstring lpPrinterName)
{
    const char *name;
    jboolean found;
    if (lpPrinterName == NULL) {
        return JNI_FALSE;
    }
    name = (*env)->GetStringUTFChars(env, lpPrinterName, NULL);
    found = strcmp(name, ATTACHED_PRINTER) == 0 ? JNI_TRUE : JNI_FALSE;
    (*env)->ReleaseStringUTFChars(env, lpPrinterName, name);
    return found;
}
