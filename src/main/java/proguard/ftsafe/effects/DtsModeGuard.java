/*
 * Reads and writes the system setting dts_mode through reflection on a vendor settings class. When
 * the setting equals 3, disableDts sets it to 0 and restoreDts later writes 3 back. Call
 * disableDts first, because it stores the context and the reflected methods that restoreDts uses.
 * Each disableDts call repeats the lookup, so supported can become true again after an earlier
 * failure.
 */
package proguard.ftsafe.effects;

import android.content.ContentResolver;
import android.content.Context;

import java.lang.reflect.Method;

public final class DtsModeGuard {

    private static Context context = null;
    private static boolean modeChanged = false;
    private static boolean supported = true;

    private static Class settingsClass;
    private static Method putIntMethod;
    private static Method getIntMethod;

    public static void disableDts(Context context) {
        DtsModeGuard.context = context;
        modeChanged = false;

        try {
            settingsClass = Class.forName("com.huawei.android.provider.SettingsEx$Systemex");
            putIntMethod = settingsClass.getDeclaredMethod("putInt", ContentResolver.class, String.class, int.class);
            getIntMethod = settingsClass.getDeclaredMethod("getInt", ContentResolver.class, String.class, int.class);

            // A missing setting reads as the default 0, so it is left alone.
            int dts = ((Integer) getIntMethod.invoke(null, context.getContentResolver(), "dts_mode", Integer.valueOf(0)))
                    .intValue();
            if (dts == 3) {
                modeChanged = true;
                putIntMethod.invoke(null, context.getContentResolver(), "dts_mode", Integer.valueOf(0));
            }

            supported = true;
        } catch (Exception e) {
            // Clearing modeChanged here keeps restoreDts from writing after a failure partway
            // through.
            supported = false;
            modeChanged = false;
        }
    }

    public static void restoreDts() {
        if (supported && modeChanged) {
            try {
                putIntMethod.invoke(null, context.getContentResolver(), "dts_mode", Integer.valueOf(3));
            } catch (Exception e) {
            }
            // The flag is cleared even when the write failed, so one disable leads to at most one
            // restore attempt.
            modeChanged = false;
        }
    }
}
