/*
 * Adjusts or restores the device's audio effects depending on the manufacturer or brand reported
 * by Build, running at most one branch per device. AudioKeyDevice.start() calls applyVendorFixes
 * and stop() calls revertVendorFixes. Each revert branch undoes the helpers called by the matching
 * apply branch. Any exception from these helpers is swallowed, so a failing fix never stops the
 * device from starting or stopping.
 */
package drarivia.key.audio.sdk;

import android.content.Context;
import android.media.AudioManager;

import proguard.ftsafe.effects.DiracParamGuard;
import proguard.ftsafe.effects.DiracPropGuard;
import proguard.ftsafe.effects.DiracSoundEffect;
import proguard.ftsafe.effects.DolbyMobileBinder;
import proguard.ftsafe.effects.DsServiceBinder;
import proguard.ftsafe.effects.DtsModeGuard;
import proguard.ftsafe.effects.GlobalEffectGuard;

/**
 * 针对不同厂商的音效设置调整与恢复.
 */
public final class VendorAudioFix {

  public static boolean applied = false;

  /**
   * 应用厂商特征修复.
   *
   * @param app 应用上下文
   */
  public static void applyVendorFixes(Context app) {
    if (applied) return;
    AudioManager mgr = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    try {
      // Branches are tried in order and only the first match runs. The second test uses
      // case-sensitive contains on MANUFACTURER, the first and third use case-insensitive
      // equality, and the last checks BRAND instead.
      if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
        DsServiceBinder.bind(app);
        DiracPropGuard.disableDirac(mgr);
        DiracSoundEffect.enable();
        DiracParamGuard.disableDirac(mgr);
      } else if (android.os.Build.MANUFACTURER.contains("HTC")) {
        GlobalEffectGuard.muteGlobalEffect(mgr);
      } else if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
        DolbyMobileBinder.bind(app);
        DtsModeGuard.disableDts(app);
      } else if (android.os.Build.BRAND.equalsIgnoreCase("Coolpad")) {
        DsServiceBinder.bind(app);
      }
    } catch (Exception e) {
      // do nothing
    }
  }

  /**
   * 撤销厂商特征修复时的设置
   */
  public static void revertVendorFixes() {
    if (applied) return;
    try {
      if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
        DsServiceBinder.unbind();
        DiracPropGuard.restoreDirac();
        DiracSoundEffect.disable();
        DiracParamGuard.restoreDirac();
      } else if (android.os.Build.MANUFACTURER.contains("HTC")) {
        GlobalEffectGuard.restoreGlobalEffect();
      } else if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
        DolbyMobileBinder.unbind();
        DtsModeGuard.restoreDts();
      } else if (android.os.Build.BRAND.equalsIgnoreCase("Coolpad")) {
        DsServiceBinder.unbind();
      }
    } catch (Exception e) {
      // do nothing
    }
  }

}
