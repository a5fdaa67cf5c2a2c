/*
 * Static entry point for an audio-jack key. start() loads the native library once, applies vendor
 * audio fixes, takes a wake lock, loads configuration and builds a PlayerController that begins
 * recording; stop() undoes those steps. send() plays an outgoing packet and records the reply
 * through that controller, and refuses to work until start() has run. start and stop synchronize
 * on one lock object, while send() and showToast() synchronize on the class. getP and setP store
 * int arrays as comma-separated text in named preferences.
 */
package drarivia.key.audio.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.util.Properties;

import proguard.ftsafe.audio.PlayerController;
import proguard.ftsafe.config.AudioConfig;
import proguard.ftsafe.file.FileAppender;

/**
 * AudioKey 音频锁(音频设备) Java 封装类
 * 提供基于音频设备的发送接收操作方法
 */
public class AudioKeyDevice {

  public static Context appContext; // 应用上下文
  private static PlayerController session; // 音频收发流程管理
  private static int recordSwitch = 0; // 录音开关
  static Toast toast; // debug 提示消息

  /**
   * Stays true after stop(), so a later start() does not load the native library a second time.
   */
  private static boolean loaded = false;
  // 设备控制状态
  private static boolean started = false; // 是否启动中, start() 成功执行后设置为 true
  private static boolean active = false;
  // 设备控制锁
  private static Object lock = new Object();

  // Debug 调试状态, 为 true 时弹出提示消息, 默认为 false
  public static boolean debugEnabled = false;

  /**
   * 将设备与 SDK 版本信息写入外部存储
   */
  static {
    // Builds CRLF-separated lines of brand, maker, model, OS level and build ids, and writes them
    // only when the file is absent, so they are never appended twice.
    StringBuilder sb = new StringBuilder();
    sb.append("BRAND:").append(Build.BRAND).append("\r\n");
    sb.append("MANUF:").append(Build.MANUFACTURER).append("\r\n");
    sb.append("MODEL:").append(Build.MODEL).append("\r\n");
    sb.append("Android:").append(Build.VERSION.SDK_INT);
    sb.append(",").append(Build.VERSION.RELEASE).append("\r\n");
    sb.append("ID:").append(Build.ID).append("\r\n");
    sb.append("Incremental:").append(Build.VERSION.INCREMENTAL).append("\r\n");
    sb.append("------------------------------------------\r\n");
    sb.append("SDK_VERSION:2015.08.26\r\n");

    byte[] data = sb.toString().getBytes();
    File f = new File(Environment.getExternalStorageDirectory(), "FT_AkeySDK_2015.08.26.txt");
    if (!f.exists()) {
      FileAppender.appendBytes(f, data, data.length);
    }
  }

  /**
   * 启动设备, 已启动时直接返回.
   *
   * @param context 应用上下文
   */
  public static void start(Context context) {
    synchronized (lock) {
      if (started) return; // 避免重复启动
      if (!loaded) System.loadLibrary("audiopass_api"); // native_method_2 is called while loading the configuration
      loaded = true;
      appContext = context;
      // appContext is assigned before these steps because they receive it and showToast reads it.
      VendorAudioFix.applyVendorFixes(appContext);
      WakeLockHolder.getInstance(appContext).acquire();
      AudioConfig.loadConfig(appContext);
      session = new PlayerController(appContext);
      // prepare() starts recording at once, so the receiver is already running before the first
      // send().
      session.prepare();
      started = true;
    }
  }

  /**
   * 停止设备, 撤销厂商设置并释放电源锁与音频资源.
   */
  public static void stop() {
    synchronized (lock) {
      // started is cleared first, so a send() still running on the class monitor maps its failure
      // to the not-started code.
      started = false;
      VendorAudioFix.revertVendorFixes();
      WakeLockHolder.getInstance(appContext).release();
      if (session != null) session.finish();
    }
  }

  /**
   * 设置录音开关
   */
  public static void setRecordSwitch(int[] recordSwitch) {
    // Only the first element is kept, so the array needs at least one value.
    AudioKeyDevice.recordSwitch = recordSwitch[0];
  }

  /**
   * 向音频锁设备发送数据包, 并接收应答数据
   *
   * @param sndPkt    发送数据包, 可以传入 null 值
   * @param sendLen   要发送的数据包长度
   * @param recvPkt   接收应答包
   * @param recvLen   接收应答包长度
   * @param timeout   传给接收过程的超时参数
   * @param timeRange 传给接收过程的时间范围参数
   * @return 0=成功, 其他值为错误码
   */
  public static synchronized int send(byte[] sndPkt, int sendLen, byte[] recvPkt, int[] recvLen, int timeout, int timeRange) {
    // Returns before touching session, which stays null until the first start().
    if (!started) return 0x60030F00;
    int ret = 0;
    // 发送前准备播放
    if (sndPkt != null && sendLen > 0) {
      // Playback is prepared only when there is something to send; a receive-only call with a null
      // or empty packet goes straight to process().
      ret = session.startPlayback();
    }
    if (ret == 0) {
      // 通讯处理
      ret = session.process(sndPkt, sendLen, recvPkt, recvLen, timeout, timeRange);
      // 发送后停止播放
      if (sndPkt != null && sendLen > 0) {
        session.stopPlayback();
      }
    }
    // Only failures are checked against started, so an error caused by a concurrent stop() is
    // reported as the not-started code.
    if (ret == 0) {
      return 0;
    }
    // 通讯期间设备已停止
    if (!started) ret = 0x60030F00;
    return ret;
  }

  // 本地方法
  public static native int native_method_1(byte[] sndPkt, int sendLen, int timeout, byte[] recvPkt, int[] recvLen);
  public static native void native_method_3();
  public static native int native_method_2(Properties param, byte[] capability);
  public static native int native_method_4();

  // 获取某个参数属性
  public static void getP(String name, int[] p) {
    // Fills p in place from the text under key "p". Extra stored values are ignored and missing
    // ones leave entries unchanged; for example, a stored "3,7" sets p[0]=3 and p[1]=7. A
    // non-number stops parsing but keeps what was already set. An absent value yields one empty
    // piece that fails to parse, leaving p untouched.
    if (p == null) return;
    SharedPreferences sp = appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    String pv = sp.getString("p", "");
    String[] sp_array = pv.split(",");
    if (sp_array == null || sp_array.length <= 0) return;
    try {
      for (int i = 0; i < p.length; i++) {
        if (i >= sp_array.length) break;
        p[i] = Integer.parseInt(sp_array[i]);
      }
    } catch (Exception e) {
      return;
    }
  }

  // 设置某个参数属性
  public static void setP(String name, int[] p) {
    if (p == null) return;
    // p[0] is read unconditionally, so an empty array throws; {3,7,9} is stored as "3,7,9".
    StringBuffer sb = new StringBuffer("" + p[0]);
    for (int i = 1; i < p.length; i++)
      sb.append(',').append(p[i]);
    SharedPreferences sp = appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    SharedPreferences.Editor edt = sp.edit();
    edt.putString("p", sb.toString());
    edt.commit();
  }

  /**
   * 检测设备是否在位
   *
   * @return 设备是否在位, false=不在位, true=在位
   */
  public static boolean isDeviceReady() {
    return native_method_4() == 0;
  }

  /**
   * 调试状态下弹出提示消息
   *
   * @param msg 消息内容
   */
  public synchronized static void showToast(final String msg) {
    if (appContext != null && debugEnabled) {
      // Posting to the main looper lets this run from any thread.
      new Handler(appContext.getMainLooper()).post(new ToastRunnable(msg));
    }
  }



}
