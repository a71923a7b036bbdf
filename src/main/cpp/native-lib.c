/* Native part of Utils: the server's endpoint paths and the link signatures of the "hd" and
 * "wms" methods. Plain C with JNI and libc only. */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const char *PATHS[] = {"", "api/data", "api/link?id=", "api/report?", "api/token?token=", "api/find"};

static const uint32_t K[64] = {
    0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
    0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
    0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
    0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
    0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
    0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
    0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
    0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391};
static const int R[64] = {7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22,
                          5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20,
                          4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23,
                          6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21};

/* RFC 1321 MD5 of len bytes of msg into out[16]. */
static void md5(const unsigned char *msg, size_t len, unsigned char out[16]) {
    uint32_t h[4] = {0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476};
    size_t total = ((len + 8) / 64 + 1) * 64;
    unsigned char *buf = calloc(total, 1);
    memcpy(buf, msg, len);
    buf[len] = 0x80;
    uint64_t bits = (uint64_t) len * 8;
    for (int i = 0; i < 8; i++) buf[total - 8 + i] = (unsigned char) (bits >> (8 * i));
    for (size_t off = 0; off < total; off += 64) {
        uint32_t w[16], a = h[0], b = h[1], c = h[2], d = h[3];
        for (int i = 0; i < 16; i++)
            w[i] = buf[off + i * 4] | buf[off + i * 4 + 1] << 8 | buf[off + i * 4 + 2] << 16 | (uint32_t) buf[off + i * 4 + 3] << 24;
        for (int i = 0; i < 64; i++) {
            uint32_t f;
            int g;
            if (i < 16) { f = (b & c) | (~b & d); g = i; }
            else if (i < 32) { f = (d & b) | (~d & c); g = (5 * i + 1) % 16; }
            else if (i < 48) { f = b ^ c ^ d; g = (3 * i + 5) % 16; }
            else { f = c ^ (b | ~d); g = (7 * i) % 16; }
            uint32_t t = d;
            d = c;
            c = b;
            uint32_t x = a + f + K[i] + w[g];
            b = b + ((x << R[i]) | (x >> (32 - R[i])));
            a = t;
        }
        h[0] += a; h[1] += b; h[2] += c; h[3] += d;
    }
    free(buf);
    for (int i = 0; i < 16; i++) out[i] = (unsigned char) (h[i / 4] >> (8 * (i % 4)));
}

static char *base64(const unsigned char *in, size_t len) {
    static const char T[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    char *out = malloc((len + 2) / 3 * 4 + 1), *p = out;
    for (size_t i = 0; i < len; i += 3) {
        uint32_t v = in[i] << 16 | (i + 1 < len ? in[i + 1] << 8 : 0) | (i + 2 < len ? in[i + 2] : 0);
        *p++ = T[v >> 18 & 63];
        *p++ = T[v >> 12 & 63];
        *p++ = i + 1 < len ? T[v >> 6 & 63] : '=';
        *p++ = i + 2 < len ? T[v & 63] : '=';
    }
    *p = 0;
    return out;
}

/* Form-style URL encoding, as java.net.URLEncoder does it. */
static char *urlencode(const char *s) {
    char *out = malloc(strlen(s) * 3 + 1), *p = out;
    for (; *s; s++) {
        unsigned char ch = (unsigned char) *s;
        if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || strchr("-_.*", ch)) *p++ = ch;
        else if (ch == ' ') *p++ = '+';
        else p += sprintf(p, "%%%02X", ch);
    }
    *p = 0;
    return out;
}

static char *concat(const char *a, const char *b, const char *c, const char *d) {
    char *out = malloc(strlen(a) + strlen(b) + strlen(c) + strlen(d) + 1);
    strcpy(out, a); strcat(out, b); strcat(out, c); strcat(out, d);
    return out;
}

typedef char *(*signer)(const char *link, const char *key, const char *ip, const char *minutes, const char *time);

static jstring sign(JNIEnv *env, signer fn, jstring link, jstring key, jstring ip, jstring minutes, jstring time) {
    jstring args[5] = {link, key, ip, minutes, time};
    const char *s[5];
    for (int i = 0; i < 5; i++) s[i] = (*env)->GetStringUTFChars(env, args[i], NULL);
    char *out = fn(s[0], s[1], s[2], s[3], s[4]);
    for (int i = 0; i < 5; i++) (*env)->ReleaseStringUTFChars(env, args[i], s[i]);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}

static const char *separator(const char *link) { return strchr(link, '?') ? "&" : "?"; }

/* "hd": hex MD5 of key, IP, time and minutes, sent with the time and minutes. */
static char *stm(const char *link, const char *key, const char *ip, const char *minutes, const char *time) {
    char *plain = concat(key, ip, time, minutes), hex[33];
    unsigned char digest[16];
    md5((const unsigned char *) plain, strlen(plain), digest);
    for (int i = 0; i < 16; i++) sprintf(hex + 2 * i, "%02x", digest[i]);
    char *t = urlencode(time), *out = malloc(strlen(link) + strlen(t) + strlen(minutes) + 80);
    sprintf(out, "%s%shash=%s&time=%s&valid=%s", link, separator(link), hex, t, minutes);
    free(plain); free(t);
    return out;
}

/* "wms": Wowza's wmsAuthSign, Base64 of server_time, hash_value and validminutes, where
 * hash_value is the Base64 MD5 of IP, key, time and minutes. */
static char *wms(const char *link, const char *key, const char *ip, const char *minutes, const char *time) {
    char *plain = concat(ip, key, time, minutes);
    unsigned char digest[16];
    md5((const unsigned char *) plain, strlen(plain), digest);
    char *hash = base64(digest, 16), *query = malloc(strlen(time) + strlen(hash) + strlen(minutes) + 48);
    sprintf(query, "server_time=%s&hash_value=%s&validminutes=%s", time, hash, minutes);
    char *signature = base64((const unsigned char *) query, strlen(query));
    char *out = concat(link, separator(link), "wmsAuthSign=", signature);
    free(plain); free(hash); free(query); free(signature);
    return out;
}

JNIEXPORT jstring JNICALL Java_com_callevex_tv_Utils_ss(JNIEnv *env, jclass cls, jobject context, jint key) {
    return (*env)->NewStringUTF(env, key >= 1 && key <= 5 ? PATHS[key] : "");
}

JNIEXPORT jstring JNICALL Java_com_callevex_tv_Utils_getStmAuth(JNIEnv *env, jclass cls, jstring link, jstring key, jstring ip, jstring minutes, jstring time) {
    return sign(env, stm, link, key, ip, minutes, time);
}

JNIEXPORT jstring JNICALL Java_com_callevex_tv_Utils_getWithWmsAuth(JNIEnv *env, jclass cls, jstring link, jstring key, jstring ip, jstring minutes, jstring time) {
    return sign(env, wms, link, key, ip, minutes, time);
}
