/*
 * Turns off the AudioManager parameter dirac_enabled and later writes back the exact string read
 * before. Call disableDirac first, since it stores the manager and the saved reply. restoreDirac
 * writes that reply back only if disableDirac really changed the setting, and it clears the flag,
 * so a second restore does nothing.
 */
package proguard.ftsafe.effects;

import android.media.AudioManager;

public final class DiracParamGuard {

    private static AudioManager audioManager = null;
    private static String savedParams = null;
    private static boolean diracChanged = false;

    public static void disableDirac(AudioManager manager) {
        audioManager = manager;
        diracChanged = false;
        savedParams = audioManager.getParameters("dirac_enabled");
        // A null reply leaves the flag false, so nothing is changed or restored.
        if ((savedParams != null) && !savedParams.equals("dirac_enabled=0")) {
            diracChanged = true;
            audioManager.setParameters("dirac_enabled=0");
        }
    }

    public static void restoreDirac() {
        if ((audioManager != null) && diracChanged) {
            audioManager.setParameters(savedParams);
            diracChanged = false;
        }
    }
}
