/*
 * Reaches the effect class android.media.audiofx.DiracSound by reflection, switches its music
 * setting to 0, and later writes 1. enable creates one effect instance and keeps it across calls.
 * disable acts only when enable read a nonzero value and switched it.
 */
package proguard.ftsafe.effects;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public final class DiracSoundEffect {

    private static boolean changed = false;
    private static boolean supported = true;

    private static Object diracSound;
    private static Method setMusicMethod;
    private static Method getMusicMethod;

    public static void enable() {
        // After any reflection failure, supported stays false for the life of the process, and
        // both methods become no-ops.
        if (!supported) {
            return;
        }
        changed = false;

        try {
            Class diracClass = Class.forName("android.media.audiofx.DiracSound");

            Constructor constructor = diracClass.getDeclaredConstructor(int.class, int.class);
            // The instance is built once with two zero arguments; later enable calls reuse it.
            if (diracSound == null) diracSound = constructor.newInstance(
                new Object[]{Integer.valueOf(0), Integer.valueOf(0)});
            setMusicMethod = diracClass.getDeclaredMethod("setMusic", int.class);
            getMusicMethod = diracClass.getDeclaredMethod("getMusic");

            supported = true;
            int music = ((Integer) getMusicMethod.invoke(diracSound)).intValue();
            if (music != 0) {
                setMusicMethod.invoke(diracSound, Integer.valueOf(0));
                changed = true;
            }
        } catch (Exception e) {
            supported = false;
        }
    }

    public static void disable() {
        if (supported && changed) {
            try {
                setMusicMethod.invoke(diracSound, Integer.valueOf(1));
            } catch (Exception e) {
            }
            // The flag is cleared even when the invoke failed, so each enable leads to at most one
            // restore attempt.
            changed = false;
        }
    }
}
