/*
 * Process-wide holder of one screen wake lock, built lazily from the first Context given to
 * getInstance. The lock is created only when the app's manifest requests WAKE_LOCK; otherwise
 * acquire and release do nothing. The held flag makes acquire and release idempotent, so repeated
 * start() or stop() calls from AudioKeyDevice neither stack acquisitions nor release a lock that
 * isn't held.
 */
package drarivia.key.audio.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;

/**
 * 电源锁维护器
 */
public final class WakeLockHolder {

  public static synchronized WakeLockHolder getInstance(Context ctx) {
    // Later calls ignore ctx; the instance keeps whatever the first call supplied.
    if (instance == null) instance = new WakeLockHolder(ctx);
    return instance;
  }

  /**
   * 检查当前应用是否申请了某项权限
   *
   * @param ctx    应用上下文
   * @param perGrp 权限项
   * @return 应用是否包含某项权限, true=包含, false=不包含
   */
  private static boolean hasPermission(Context ctx, String perGrp) {
    if (ctx == null || perGrp == null) return false;
    PackageManager pm = ctx.getPackageManager();
    PackageInfo pi;
    try {
      // This checks only that the manifest declares the permission.
      pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      return false;
    }
    if (pi.requestedPermissions == null || pi.requestedPermissions.length <= 0) return false;
    // Names are compared exactly, so only the full permission string matches.
    for (String p : pi.requestedPermissions)
      if (perGrp.equals(p)) return true;
    return false;
  }

  private static WakeLockHolder instance = null;

  private PowerManager.WakeLock wakeLock;
  private boolean held;

  private WakeLockHolder(Context ctx) {
    if (hasPermission(ctx, Manifest.permission.WAKE_LOCK)) {
      PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
      // 屏幕保持高亮, 获取时点亮屏幕, 释放后延时熄屏
      wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
          | PowerManager.ON_AFTER_RELEASE, "");
    } else {
      System.out.println("need permission WAKE_LOCK.");
    }
  }

  public synchronized void acquire() {
    if (wakeLock != null && !held) {
      wakeLock.acquire();
      held = true;
    }
  }

  public synchronized void release() {
    if (wakeLock != null && held) {
      wakeLock.release();
      held = false;
    }
  }
}
