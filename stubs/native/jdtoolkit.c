/*
 * Stand-in for the native library behind com.jd.im.seller.utils.JDToolkit
 * (System.loadLibrary("encypt"); the other names it loads, "stlport_shared" and "jdcode", are
 * empty libraries built from empty.c).
 *
 * encryptTea / decryptTea: TEA (32 rounds, big-endian words) over 8-byte blocks, PKCS#7 padding,
 *   key = "tea.key" (32 hex digits) of the settings file. decryptTea throws
 *   IllegalArgumentException for data that is no such cipher text.
 * zlibUncompress: zlib inflate (zlib1g).
 * getKey / getJosAppKey / getJosAppSecreatKey: "aes.key", "jos.app.key", "jos.app.secret" of the
 *   settings file, which the server stand-ins read too.
 * The settings file is <stubs.dir>/settings.properties (system property stubs.dir, default "stubs").
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <zlib.h>

static void throw_java(JNIEnv *env, const char *cls, const char *msg)
{
    jclass c = (*env)->FindClass(env, cls);
    if (c != NULL)
        (*env)->ThrowNew(env, c, msg);
}

/* Reads the value of key from the settings file into out; returns 0 when found. */
static int setting(JNIEnv *env, const char *key, char *out, size_t outlen)
{
    char path[4096] = "stubs";
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring name = (*env)->NewStringUTF(env, "stubs.dir");
    jstring dir = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, name);
    if (dir != NULL) {
        const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
        snprintf(path, sizeof path, "%s", d);
        (*env)->ReleaseStringUTFChars(env, dir, d);
    }
    strncat(path, "/settings.properties", sizeof path - strlen(path) - 1);

    FILE *f = fopen(path, "r");
    if (f == NULL)
        return -1;
    char line[1024];
    int found = -1;
    size_t klen = strlen(key);
    while (found != 0 && fgets(line, sizeof line, f) != NULL) {
        char *p = line;
        while (*p == ' ' || *p == '\t')
            p++;
        if (strncmp(p, key, klen) != 0)
            continue;
        p += klen;
        while (*p == ' ' || *p == '\t')
            p++;
        if (*p != '=' && *p != ':')
            continue;
        p++;
        while (*p == ' ' || *p == '\t')
            p++;
        size_t n = strcspn(p, "\r\n");
        while (n > 0 && (p[n - 1] == ' ' || p[n - 1] == '\t'))
            n--;
        if (n >= outlen)
            n = outlen - 1;
        memcpy(out, p, n);
        out[n] = 0;
        found = 0;
    }
    fclose(f);
    return found;
}

static jstring setting_string(JNIEnv *env, const char *key)
{
    char value[512];
    if (setting(env, key, value, sizeof value) != 0) {
        fprintf(stderr, "stubs: no %s in settings.properties\n", key);
        return NULL;
    }
    return (*env)->NewStringUTF(env, value);
}

static int tea_key(JNIEnv *env, uint32_t k[4])
{
    char hex[128];
    if (setting(env, "tea.key", hex, sizeof hex) != 0 || strlen(hex) != 32) {
        throw_java(env, "java/lang/IllegalStateException", "stubs: tea.key (32 hex digits) missing in settings.properties");
        return -1;
    }
    for (int i = 0; i < 4; i++) {
        char part[9];
        memcpy(part, hex + 8 * i, 8);
        part[8] = 0;
        k[i] = (uint32_t) strtoul(part, NULL, 16);
    }
    return 0;
}

static uint32_t get32(const unsigned char *p)
{
    return ((uint32_t) p[0] << 24) | ((uint32_t) p[1] << 16) | ((uint32_t) p[2] << 8) | p[3];
}

static void put32(unsigned char *p, uint32_t v)
{
    p[0] = v >> 24; p[1] = v >> 16; p[2] = v >> 8; p[3] = v;
}

static void tea_block(unsigned char *b, const uint32_t k[4], int decrypt)
{
    uint32_t v0 = get32(b), v1 = get32(b + 4), delta = 0x9E3779B9u, sum = decrypt ? 0xC6EF3720u : 0;
    for (int i = 0; i < 32; i++) {
        if (!decrypt) {
            sum += delta;
            v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >> 5) + k[1]);
            v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >> 5) + k[3]);
        } else {
            v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >> 5) + k[3]);
            v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >> 5) + k[1]);
            sum -= delta;
        }
    }
    put32(b, v0);
    put32(b + 4, v1);
}

JNIEXPORT jbyteArray JNICALL Java_com_jd_im_seller_utils_JDToolkit_encryptTea(JNIEnv *env, jclass cls, jbyteArray data)
{
    uint32_t k[4];
    if (data == NULL || tea_key(env, k) != 0)
        return NULL;
    jsize n = (*env)->GetArrayLength(env, data);
    jsize pad = 8 - n % 8, total = n + pad;
    unsigned char *buf = malloc(total);
    (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) buf);
    memset(buf + n, pad, pad);
    for (jsize i = 0; i < total; i += 8)
        tea_block(buf + i, k, 0);
    jbyteArray out = (*env)->NewByteArray(env, total);
    (*env)->SetByteArrayRegion(env, out, 0, total, (jbyte *) buf);
    free(buf);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_jd_im_seller_utils_JDToolkit_decryptTea(JNIEnv *env, jclass cls, jbyteArray data)
{
    uint32_t k[4];
    if (data == NULL || tea_key(env, k) != 0)
        return NULL;
    jsize n = (*env)->GetArrayLength(env, data);
    if (n == 0 || n % 8 != 0) {
        throw_java(env, "java/lang/IllegalArgumentException", "not TEA cipher text (length)");
        return NULL;
    }
    unsigned char *buf = malloc(n);
    (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) buf);
    for (jsize i = 0; i < n; i += 8)
        tea_block(buf + i, k, 1);
    int pad = buf[n - 1], ok = pad >= 1 && pad <= 8;
    for (int i = 1; ok && i <= pad; i++)
        ok = buf[n - i] == pad;
    jbyteArray out = NULL;
    if (ok) {
        out = (*env)->NewByteArray(env, n - pad);
        (*env)->SetByteArrayRegion(env, out, 0, n - pad, (jbyte *) buf);
    } else {
        throw_java(env, "java/lang/IllegalArgumentException", "not TEA cipher text (padding)");
    }
    free(buf);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_jd_im_seller_utils_JDToolkit_zlibUncompress(JNIEnv *env, jclass cls, jbyteArray data)
{
    if (data == NULL)
        return NULL;
    jsize n = (*env)->GetArrayLength(env, data);
    unsigned char *in = malloc(n > 0 ? n : 1);
    (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) in);
    size_t cap = 4 * (size_t) n + 64, len = 0;
    unsigned char *out = malloc(cap);
    z_stream zs;
    memset(&zs, 0, sizeof zs);
    int rc = inflateInit(&zs);
    zs.next_in = in;
    zs.avail_in = n;
    while (rc == Z_OK) {
        if (len == cap) {
            cap *= 2;
            out = realloc(out, cap);
        }
        zs.next_out = out + len;
        zs.avail_out = cap - len;
        rc = inflate(&zs, Z_NO_FLUSH);
        len = cap - zs.avail_out;
        if (rc == Z_BUF_ERROR && zs.avail_out == 0)
            rc = Z_OK;                     /* output full: grow and go on */
        else if (rc == Z_OK && zs.avail_in == 0 && zs.avail_out > 0)
            rc = Z_DATA_ERROR;             /* input ended before the stream did */
    }
    inflateEnd(&zs);
    jbyteArray result = NULL;
    if (rc == Z_STREAM_END) {
        result = (*env)->NewByteArray(env, len);
        (*env)->SetByteArrayRegion(env, result, 0, len, (jbyte *) out);
    } else {
        throw_java(env, "java/lang/IllegalArgumentException", "not zlib data");
    }
    free(in);
    free(out);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_jd_im_seller_utils_JDToolkit_getKey(JNIEnv *env, jclass cls)
{
    return setting_string(env, "aes.key");
}

JNIEXPORT jstring JNICALL Java_com_jd_im_seller_utils_JDToolkit_getJosAppKey(JNIEnv *env, jclass cls)
{
    return setting_string(env, "jos.app.key");
}

JNIEXPORT jstring JNICALL Java_com_jd_im_seller_utils_JDToolkit_getJosAppSecreatKey(JNIEnv *env, jclass cls)
{
    return setting_string(env, "jos.app.secret");
}
