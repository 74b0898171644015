/*
 * Stand-in for the native library behind com.jd.im.seller.audio.Speex
 * (System.loadLibrary("speex"); "stlport_shared" is an empty library built from empty.c).
 * Every call is handed on to Debian's libspeex (libspeex.so.1, narrowband mode). This library is
 * built as libspeex.so with its own soname and links the system one by its full soname, so the two
 * never clash.
 *
 * open(compression)  quality = compression; opens encoder and decoder (counted, like the Java side
 *                    that opens once for recording and once for playback)
 * encode(pcm, size, out)  encodes the whole frames in size samples, returns the bytes written
 * decode(in, size, pcm)   decodes one frame of size bytes, returns the samples written
 * getEncodeFrameSize()    samples per frame
 * creatSpeexHeader(rate, channels, length, header)  writes the 80-byte SpeexHeader; its
 *                    reserved1 holds the bytes per encoded frame and reserved2 the duration in
 *                    seconds of length bytes of encoded frames (the app reads both back).
 * close()
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <speex/speex.h>
#include <speex/speex_header.h>

static int open_count = 0;
static void *enc_state, *dec_state;
static SpeexBits ebits, dbits;
static int enc_frame_size, dec_frame_size, frame_bytes;

JNIEXPORT jint JNICALL Java_com_jd_im_seller_audio_Speex_open(JNIEnv *env, jobject obj, jint compression)
{
    if (open_count++ > 0)
        return 0;
    int quality = compression;
    speex_bits_init(&ebits);
    speex_bits_init(&dbits);
    enc_state = speex_encoder_init(&speex_nb_mode);
    dec_state = speex_decoder_init(&speex_nb_mode);
    speex_encoder_ctl(enc_state, SPEEX_SET_QUALITY, &quality);
    speex_encoder_ctl(enc_state, SPEEX_GET_FRAME_SIZE, &enc_frame_size);
    speex_decoder_ctl(dec_state, SPEEX_GET_FRAME_SIZE, &dec_frame_size);
    int bitrate = 0;
    speex_encoder_ctl(enc_state, SPEEX_GET_BITRATE, &bitrate);
    frame_bytes = (bitrate * enc_frame_size / 8000 + 7) / 8;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_jd_im_seller_audio_Speex_getEncodeFrameSize(JNIEnv *env, jobject obj)
{
    return open_count > 0 ? enc_frame_size : 0;
}

JNIEXPORT jint JNICALL Java_com_jd_im_seller_audio_Speex_encode(JNIEnv *env, jobject obj, jshortArray lin, jint size, jbyteArray encoded)
{
    if (open_count <= 0 || lin == NULL || encoded == NULL)
        return 0;
    jsize in_len = (*env)->GetArrayLength(env, lin), out_len = (*env)->GetArrayLength(env, encoded);
    if (size > in_len)
        size = in_len;
    jshort *pcm = (*env)->GetShortArrayElements(env, lin, NULL);
    char *out = malloc(out_len > 0 ? out_len : 1);
    int total = 0;
    for (int off = 0; off + enc_frame_size <= size; off += enc_frame_size) {
        speex_bits_reset(&ebits);
        speex_encode_int(enc_state, pcm + off, &ebits);
        int n = speex_bits_write(&ebits, out + total, out_len - total);
        if (n <= 0)
            break;
        frame_bytes = n;
        total += n;
    }
    (*env)->ReleaseShortArrayElements(env, lin, pcm, JNI_ABORT);
    (*env)->SetByteArrayRegion(env, encoded, 0, total, (jbyte *) out);
    free(out);
    return total;
}

JNIEXPORT jint JNICALL Java_com_jd_im_seller_audio_Speex_decode(JNIEnv *env, jobject obj, jbyteArray encoded, jint size, jshortArray lin)
{
    if (open_count <= 0 || encoded == NULL || lin == NULL)
        return 0;
    jsize in_len = (*env)->GetArrayLength(env, encoded), out_len = (*env)->GetArrayLength(env, lin);
    if (size > in_len)
        size = in_len;
    if (out_len < dec_frame_size)
        return 0;
    jbyte *in = (*env)->GetByteArrayElements(env, encoded, NULL);
    jshort *pcm = (*env)->GetShortArrayElements(env, lin, NULL);
    speex_bits_read_from(&dbits, (char *) in, size);
    int rc = speex_decode_int(dec_state, &dbits, pcm);
    (*env)->ReleaseByteArrayElements(env, encoded, in, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, lin, pcm, 0);
    return rc == 0 ? dec_frame_size : 0;
}

JNIEXPORT void JNICALL Java_com_jd_im_seller_audio_Speex_creatSpeexHeader(JNIEnv *env, jobject obj, jint rate, jint channels, jint length, jbyteArray header)
{
    if (header == NULL)
        return;
    SpeexHeader h;
    speex_init_header(&h, rate, channels, &speex_nb_mode);
    if (open_count > 0) {
        speex_encoder_ctl(enc_state, SPEEX_GET_BITRATE, &h.bitrate);
        h.frame_size = enc_frame_size;
    }
    h.reserved1 = frame_bytes;
    h.reserved2 = (frame_bytes > 0 && rate > 0) ? (int) ((long long) length / frame_bytes * h.frame_size / rate) : 0;
    int size = 0;
    char *packet = speex_header_to_packet(&h, &size);
    jsize len = (*env)->GetArrayLength(env, header);
    (*env)->SetByteArrayRegion(env, header, 0, size < len ? size : len, (jbyte *) packet);
    speex_header_free(packet);
}

JNIEXPORT void JNICALL Java_com_jd_im_seller_audio_Speex_close(JNIEnv *env, jobject obj)
{
    if (open_count <= 0 || --open_count > 0)
        return;
    speex_bits_destroy(&ebits);
    speex_bits_destroy(&dbits);
    speex_encoder_destroy(enc_state);
    speex_decoder_destroy(dec_state);
}
