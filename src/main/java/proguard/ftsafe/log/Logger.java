/*
 * Forwards debug messages to Android's Log.d under the given tag.
 */
package proguard.ftsafe.log;

import android.util.Log;

/**
 * 简单的日志输出工具
 */
public final class Logger {

  public static boolean enabled = true;

  public static void debug(String tag, String message) {
    Log.d(tag, message);
  }

}
