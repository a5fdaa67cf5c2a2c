/*
 * Swaps one AudioManager global effect value for another and puts it back, through reflected
 * getGlobalEffect and setGlobalEffect methods. Call muteGlobalEffect first: it stores the manager
 * and sets effectChanged only when it finds the expected value. restoreGlobalEffect writes the old
 * value back once, then clears the flag.
 */
package proguard.ftsafe.effects;

import android.media.AudioManager;

import java.lang.reflect.Method;

public final class GlobalEffectGuard {

    private static AudioManager audioManager = null;

    private static Method getEffectMethod;
    private static Method setEffectMethod;
    private static boolean effectChanged = false;
    private static boolean reflectionSupported = true;

    public static void muteGlobalEffect(AudioManager manager) {
        audioManager = manager;
        effectChanged = false;

        try {
            getEffectMethod = AudioManager.class.getMethod("getGlobalEffect");
            setEffectMethod = AudioManager.class.getMethod("setGlobalEffect", int.class, String.class);
            reflectionSupported = true;
        } catch (Exception e) {
            reflectionSupported = false;
        }

        // switch global effect 800 to 900, restored later
        try {
            // If the lookup failed on the first call, getEffectMethod is null and this throws. The
            // catch then leaves effectChanged false.
            int i = ((Integer) getEffectMethod.invoke(audioManager)).intValue();
            if (800 != i) {
                return;
            }
            // The flag is set before the write, so restore is still attempted if the write throws.
            effectChanged = true;
            setEffectMethod.invoke(audioManager, 900, "com.android.settings");
        } catch (Exception e) {
        }
    }

    public static void restoreGlobalEffect() {
        if (reflectionSupported && effectChanged) {
            try {
                setEffectMethod.invoke(audioManager, 800, "com.android.settings");
            } catch (Exception e) {
            }
            effectChanged = false;
        }
    }
}
