/*
 * Stand-in for the maker's native library audiopass_api and for the audio key in the jack.
 * Neither can be had here. This one JNI library plays both parts:
 *  - the driver (KeyDeviceWrapper natives) builds a command packet, exchanges it with the key
 *    through AudioKeyDevice.send and reads the answer back into the Java out-parameters;
 *  - the modem and the key (AudioKeyDevice natives): under Robolectric AudioTrack plays nowhere and
 *    AudioRecord hears silence, so packets pass as plain bytes: native_method_1, called while the
 *    recorder listens, answers the last command sent, or reports no wave yet.
 * The key's state lives while the process lives; its starting values are the constants below.
 * Packets: command [op][payload], played as 8-bit stereo frames (each byte on both channels);
 * answer [status][payload], where variable fields carry a 2-byte length.
 * Nothing is printed (stdout is surefire's channel).
 */
#include <jni.h>
#include <string.h>
#include <stdio.h>

#define KEY_SERIAL      "FT01201508260001"
#define KEY_PIN         "12345678"
#define KEY_MAX_RETRIES 6
#define KEY_BATTERY     80
#define CERT_PUBLISHER  "CN=FT Stand-in CA,O=FT,C=CN"
#define CERT_OWNER      "CN=Stand-in Owner,O=FT,C=CN"
#define CERT_START      "20150826"
#define CERT_END        "20250826"
#define CERT_BYTES      "STAND-IN CERTIFICATE " CERT_OWNER
#define KEY_SECRET      "ft-stand-in-key!"
/* 3DES key of FTAudioKey.config, handed out by native_method_2 */
static const char CONFIG_KEY[16] = "FTAudioKeyConfig";

#define NO_WAVE_YET 0x20020104
#define ERR_COMM    13

/* the key */
static char pin[9] = KEY_PIN;
static int left_retries = KEY_MAX_RETRIES, pin_must_change = 1, orientation = 0;
static int interrupting = 0, verified = 0, modem_mode = 1;
/* the modem: the command waiting for its answer */
static unsigned char pending[4200];
static int pending_len = 0;
/* the driver's session */
static jobject device = NULL;

static int put_field(unsigned char *out, int n, const void *data, int len) {
  out[n] = (unsigned char)(len >> 8);
  out[n + 1] = (unsigned char)len;
  memcpy(out + n + 2, data, len);
  return n + 2 + len;
}

static int check_pin(const unsigned char *given, int len) {
  if (left_retries == 0) return 11;
  if (len == 8 && memcmp(given, pin, 8) == 0) {
    left_retries = KEY_MAX_RETRIES;
    verified = 1;
    return 0;
  }
  left_retries--;
  return left_retries == 0 ? 11 : 5;
}

/* keyed FNV-1a over the key's secret, the sign and hash types and the data */
static void sign(const unsigned char *in, int len, char *hex) {
  unsigned long long h = 1469598103934665603ULL;
  const char *secret = KEY_SECRET;
  for (int i = 0; i < len + 16; i++) {
    h ^= i < 16 ? (unsigned char)secret[i] : in[i - 16];
    h *= 1099511628211ULL;
  }
  sprintf(hex, "%016llX", h);
}

/* the key: one command in, its answer out */
static int key_answer(const unsigned char *cmd, int len, unsigned char *ans) {
  int n = 1;
  ans[0] = 0;
  switch (cmd[0]) {
    case 'S':
      memcpy(ans + 1, KEY_SERIAL, 16);
      return 17;
    case 'C':
      if (cmd[1] && (len - 2 != (int)strlen(CERT_OWNER) || memcmp(cmd + 2, CERT_OWNER, len - 2) != 0)) {
        ans[0] = 16;
        return 1;
      }
      n = put_field(ans, n, CERT_BYTES, strlen(CERT_BYTES));
      n = put_field(ans, n, CERT_PUBLISHER, strlen(CERT_PUBLISHER));
      n = put_field(ans, n, CERT_OWNER, strlen(CERT_OWNER));
      n = put_field(ans, n, CERT_START, 8);
      return put_field(ans, n, CERT_END, 8);
    case 'R':
      ans[1] = left_retries;
      ans[2] = KEY_MAX_RETRIES;
      return 3;
    case 'V':
      ans[0] = check_pin(cmd + 1, len - 1);
      ans[1] = left_retries;
      return 2;
    case 'G':
      if (interrupting) ans[0] = 12;
      else if (!verified) ans[0] = 5;
      else {
        sign(cmd + 1, len - 1, (char *)ans + 1);
        return 17;
      }
      return 1;
    case 'P':
      ans[0] = check_pin(cmd + 2, cmd[1]);
      if (ans[0] == 0) {
        memcpy(pin, cmd + 2 + cmd[1], 8);
        pin_must_change = 0;
      }
      ans[1] = left_retries;
      return 2;
    case 'I':
      ans[1] = left_retries == 0;
      ans[2] = KEY_BATTERY;
      ans[3] = pin_must_change;
      memcpy(ans + 4, KEY_SERIAL, 16);
      return 20;
  }
  ans[0] = 1;
  return 1;
}

/* the driver: sends a command through AudioKeyDevice.send; 13 when the exchange fails */
static int exchange(JNIEnv *env, const unsigned char *cmd, int len, unsigned char *ans, int *ans_len) {
  jclass cls = (*env)->FindClass(env, "drarivia/key/audio/sdk/AudioKeyDevice");
  jmethodID send = (*env)->GetStaticMethodID(env, cls, "send", "([BI[B[III)I");
  jbyteArray packet = (*env)->NewByteArray(env, 2 * len);
  jbyteArray answer = (*env)->NewByteArray(env, 4200);
  jintArray answer_len = (*env)->NewIntArray(env, 1);
  jint cap = 4200;
  jbyte frames[8400]; /* 8-bit stereo frames: each byte on both channels */
  for (int i = 0; i < 2 * len; i++) frames[i] = cmd[i / 2];
  (*env)->SetByteArrayRegion(env, packet, 0, 2 * len, frames);
  (*env)->SetIntArrayRegion(env, answer_len, 0, 1, &cap);
  memcpy(pending, cmd, len);
  pending_len = len;
  jint ret = (*env)->CallStaticIntMethod(env, cls, send, packet, 2 * len, answer, answer_len, 2000, 1000);
  pending_len = 0;
  if ((*env)->ExceptionCheck(env) || ret != 0) return ERR_COMM;
  (*env)->GetIntArrayRegion(env, answer_len, 0, 1, &cap);
  (*env)->GetByteArrayRegion(env, answer, 0, cap, (jbyte *)ans);
  *ans_len = cap;
  return 0;
}

static void set_int(JNIEnv *env, jobject holder, int value) {
  jclass cls = (*env)->GetObjectClass(env, holder);
  (*env)->SetIntField(env, holder, (*env)->GetFieldID(env, cls, "value", "I"), value);
}

/* copies an answer field into a Java buffer and its length holder; returns the next offset */
static int get_field(JNIEnv *env, const unsigned char *ans, int n, jbyteArray buf, jobject len_holder) {
  int len = ans[n] << 8 | ans[n + 1];
  int cap = (*env)->GetArrayLength(env, buf);
  int written = len < cap ? len : cap;
  (*env)->SetByteArrayRegion(env, buf, 0, written, (const jbyte *)ans + n + 2);
  set_int(env, len_holder, written);
  return n + 2 + len;
}

/* ---- AudioKeyDevice: the modem ---- */

JNIEXPORT jint JNICALL Java_drarivia_key_audio_sdk_AudioKeyDevice_native_1method_11(
    JNIEnv *env, jclass cls, jbyteArray heard, jint heard_len, jint timeout, jbyteArray recv, jintArray recv_len) {
  unsigned char ans[4200];
  if (pending_len == 0) return NO_WAVE_YET;
  jint n = key_answer(pending, pending_len, ans);
  pending_len = 0;
  (*env)->SetByteArrayRegion(env, recv, 0, n, (const jbyte *)ans);
  (*env)->SetIntArrayRegion(env, recv_len, 0, 1, &n);
  return 0;
}

JNIEXPORT jint JNICALL Java_drarivia_key_audio_sdk_AudioKeyDevice_native_1method_12(
    JNIEnv *env, jclass cls, jobject param, jbyteArray capability) {
  (*env)->SetByteArrayRegion(env, capability, 0, 16, (const jbyte *)CONFIG_KEY);
  return 0;
}

JNIEXPORT void JNICALL Java_drarivia_key_audio_sdk_AudioKeyDevice_native_1method_13(JNIEnv *env, jclass cls) {
  modem_mode = 2;
}

JNIEXPORT jint JNICALL Java_drarivia_key_audio_sdk_AudioKeyDevice_native_1method_14(JNIEnv *env, jclass cls) {
  return 0; /* the key is in the jack */
}

/* ---- KeyDeviceWrapper: the driver ---- */

JNIEXPORT void JNICALL Java_com_ft_key_audio_KeyDeviceWrapper_init(JNIEnv *env, jclass cls, jobject dev) {
  device = (*env)->NewGlobalRef(env, dev);
}

JNIEXPORT void JNICALL Java_com_ft_key_audio_KeyDeviceWrapper_cleanup(JNIEnv *env, jclass cls) {
  if (device != NULL) (*env)->DeleteGlobalRef(env, device);
  device = NULL;
}

JNIEXPORT void JNICALL Java_com_ft_key_audio_KeyDeviceWrapper_native_1ModuelStart(JNIEnv *env, jclass cls) {
}

JNIEXPORT jint JNICALL Java_com_ft_key_audio_KeyDeviceWrapper_native_1GetDeviceSerialNum(
    JNIEnv *env, jclass cls, jbyteArray serial, jint cap, jobject written, jobject status) {
  unsigned char ans[4200];
  int n, ret = exchange(env, (const unsigned char *)"S", 1, ans, &n);
  if (ret != 0 || ans[0] != 0) return ret ? ret : ans[0];
  (*env)->SetByteArrayRegion(env, serial, 0, 16, (const jbyte *)ans + 1);
  set_int(env, written, 16);
  set_int(env, status, 0);
  return 0;
}

JNIEXPORT jint JNICALL Java_com_ft_key_audio_KeyDeviceWrapper_native_1GetCert(
    JNIEnv *env, jclass cls, jbyteArray cert, jobject cert_len, jstring path, jbyteArray raw, jint raw_len,
    jbyteArray type, jint type_len, jboolean need, jbyteArray medium, jobject medium_len, jbyteArray owner,
    jobject owner_len, jbyteArray start, jobject start_len, jbyteArray end, jobject end_len) {
  unsigned char cmd[4200], ans[4200];
  int n;
  cmd[0] = 'C';
  cmd[1] = need ? 1 : 0;
  if (raw_len > 4096) raw_len = 4096;
  (*env)->GetByteArrayRegion(env, raw, 0, raw_len, (jbyte *)cmd + 2);
  int ret = exchange(env, cmd, raw_len + 2, ans, &n);
  if (ret != 0 || ans[0] != 0) return ret ? ret : ans[0];
  n = get_field(env, ans, 1, cert, cert_len);
  n = get_field(env, ans, n, medium, medium_len);
  n = get_field(env, ans, n, owner, owner_len);
  n = get_field(env, ans, n, start, start_len);
  get_field(env, ans, n, end, end_len);
  return 0;
}

JNIEXPORT jint JNICALL Java_com_ft_key_audio_KeyDeviceWrapper_native_1GetPINCanRetries(
    JNIEnv *env, jclass cls, jobject left, jobject max) {
  unsigned char ans[4200];
  int n, ret = exchange(env, (const unsigned char *)"R", 1, ans, &n);
  if (ret != 0 || ans[0] != 0) return ret ? ret : ans[0];
  set_int(env, left, ans[1]);
  set_int(env, max, ans[2]);
  return 0;
}

JNIEXPORT jint JNICALL Java_com_ft_key_audio_KeyDeviceWrapper_native_1VerifyPIN(
    JNIEnv *env, jclass cls, jbyteArray user_pin, jint len, jobject left) {
  unsigned char cmd[64], ans[4200];
  int n;
  if (len > 32) len = 32;
  cmd[0] = 'V';
  (*env)->GetByteArrayRegion(env, user_pin, 0, len, (jbyte *)cmd + 1);
  int ret = exchange(env, cmd, len + 1, ans, &n);
  if (ret != 0) return ret;
  set_int(env, left, ans[1]);
  return ans[0];
}

JNIEXPORT jint JNICALL Java_com_ft_key_audio_KeyDeviceWrapper_native_1Sign(
    JNIEnv *env, jclass cls, jbyteArray plain, jint len, jint key_type, jint hash_alg, jbyteArray signature,
    jobject signature_len, jstring path) {
  unsigned char cmd[4200], ans[4200];
  int n;
  if (len > 4096) len = 4096;
  cmd[0] = 'G';
  cmd[1] = (unsigned char)key_type;
  cmd[2] = (unsigned char)hash_alg;
  (*env)->GetByteArrayRegion(env, plain, 0, len, (jbyte *)cmd + 3);
  int ret = exchange(env, cmd, len + 3, ans, &n);
  if (ret != 0 || ans[0] != 0) return ret ? ret : ans[0];
  (*env)->SetByteArrayRegion(env, signature, 0, n - 1, (const jbyte *)ans + 1);
  set_int(env, signature_len, n - 1);
  return 0;
}

JNIEXPORT jint JNICALL Java_com_ft_key_audio_KeyDeviceWrapper_native_1ChangePIN(
    JNIEnv *env, jclass cls, jbyteArray old_pin, jint old_len, jbyteArray new_pin, jint new_len, jobject left) {
  unsigned char cmd[80], ans[4200];
  int n;
  if (old_len > 32) old_len = 32;
  if (new_len != 8) return 17;
  cmd[0] = 'P';
  cmd[1] = (unsigned char)old_len;
  (*env)->GetByteArrayRegion(env, old_pin, 0, old_len, (jbyte *)cmd + 2);
  (*env)->GetByteArrayRegion(env, new_pin, 0, 8, (jbyte *)cmd + 2 + old_len);
  int ret = exchange(env, cmd, old_len + 10, ans, &n);
  if (ret != 0) return ret;
  set_int(env, left, ans[1]);
  return ans[0];
}

JNIEXPORT jint JNICALL Java_com_ft_key_audio_KeyDeviceWrapper_native_1KeyInfo(
    JNIEnv *env, jclass cls, jobject pin_status, jobject battery, jobject must_change, jbyteArray serial, jint len) {
  unsigned char ans[4200];
  int n, ret = exchange(env, (const unsigned char *)"I", 1, ans, &n);
  if (ret != 0 || ans[0] != 0) return ret ? ret : ans[0];
  set_int(env, pin_status, ans[1]);
  set_int(env, battery, ans[2]);
  jclass holder = (*env)->GetObjectClass(env, must_change);
  (*env)->SetBooleanField(env, must_change, (*env)->GetFieldID(env, holder, "isNeed", "Z"), ans[3]);
  (*env)->SetByteArrayRegion(env, serial, 0, 16, (const jbyte *)ans + 4);
  return 0;
}

JNIEXPORT jint JNICALL Java_com_ft_key_audio_KeyDeviceWrapper_native_1ReverseKeyScreen(JNIEnv *env, jclass cls) {
  orientation = !orientation;
  return 0;
}

JNIEXPORT jint JNICALL Java_com_ft_key_audio_KeyDeviceWrapper_native_1OnAudioKeyDisconnect(JNIEnv *env, jclass cls) {
  verified = 0;
  return 0;
}

JNIEXPORT jint JNICALL Java_com_ft_key_audio_KeyDeviceWrapper_native_1InComing_1InterruptSign(JNIEnv *env, jclass cls) {
  interrupting = 1;
  return 0;
}

JNIEXPORT jint JNICALL Java_com_ft_key_audio_KeyDeviceWrapper_native_1UP_1InterruptSign(JNIEnv *env, jclass cls) {
  interrupting = 0;
  return 0;
}
