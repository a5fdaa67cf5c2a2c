/*
 * Shows msg on the main thread through AudioKeyDevice's shared Toast, creating it on first use and
 * clearing it after any failure so the next call rebuilds it.
 */
package drarivia.key.audio.sdk;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
  private final String msg;

  ToastRunnable(String msg) {
    this.msg = msg;
  }

  @Override
  public final void run() {
    try {
      if (AudioKeyDevice.toast == null) AudioKeyDevice.toast = Toast.makeText(AudioKeyDevice.appContext, "", Toast.LENGTH_SHORT);
      AudioKeyDevice.toast.setText(msg);
      AudioKeyDevice.toast.show();
    } catch (Exception e) {
      e.printStackTrace();
      AudioKeyDevice.toast = null;
    }
  }
}
