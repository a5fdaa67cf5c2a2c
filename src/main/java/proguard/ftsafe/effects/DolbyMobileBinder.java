/*
 * Binds to a system Dolby service found by reflection, so its effect is off while bound and
 * switched back on at unbind. bind loads the interface and stub classes and their methods, then
 * starts an asynchronous bind. The connection callback stores the proxy in service and records in
 * effectWasOn whether it turned the effect off. unbind re-enables the effect only in that case,
 * then releases the binding. Both methods are synchronized and guarded by bound, so a repeated
 * bind or unbind is a no-op.
 */
package proguard.ftsafe.effects;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.lang.reflect.Method;

public final class DolbyMobileBinder {

    /**
     * These package-private fields are written by the connection callback.
     */
    static Object service;
    static Method asInterfaceMethod;
    static Method getEffectOnMethod;
    static Method setEffectOnMethod;
    static boolean effectWasOn = false;

    private static Context context;
    private static boolean bound = false;
    private static Class interfaceClass;
    private static Class stubClass;
    private static ServiceConnection connection = new DolbyMobileConnection();

    public static synchronized void bind(Context mContext) {
        if (mContext == null) {
            return;
        }

        if (bound) {
            return;
        }

        context = mContext;

        try {
            interfaceClass = Class.forName("android.media.dolby.IDolbyMobileSystemInterface");
            stubClass = Class.forName("android.media.dolby.IDolbyMobileSystemInterface$Stub");
            asInterfaceMethod = stubClass.getDeclaredMethod("asInterface", IBinder.class);
            setEffectOnMethod = interfaceClass.getDeclaredMethod("setEffectOn", boolean.class);
            getEffectOnMethod = interfaceClass.getDeclaredMethod("getEffectOn");

            context.bindService(new Intent("android.media.dolby.IDolbyMobileSystemInterface"), connection, Context.BIND_AUTO_CREATE);
            // bound becomes true as soon as bindService is called, before any connection arrives.
            // unbind can therefore run while service is still null, and then it only unbinds.
            bound = true;
        } catch (Exception e) {
            bound = false;
        }
    }

    public static synchronized void unbind() {
        if (!bound) {
            return;
        }

        try {
            if (effectWasOn && (service != null)) {
                setEffectOnMethod.invoke(service, true);
            }
            context.unbindService(connection);
        } catch (Exception e) {
        }

        bound = false;
        effectWasOn = false;
    }
}
