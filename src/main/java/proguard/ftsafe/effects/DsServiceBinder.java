/*
 * Binds by reflection to the system service android.dolby.IDs, so its processing is off while
 * bound and switched back on at unbind. bind resolves the stub and interface methods and starts an
 * asynchronous bind. The connection callback fills service and wasOn. unbind calls setDsOn(true)
 * only when wasOn is set and the proxy is still present, then unbinds. Synchronized methods and
 * the bound flag make a second bind or unbind a no-op.
 */
package proguard.ftsafe.effects;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.lang.reflect.Method;

public final class DsServiceBinder {

    static Object service;
    static Method asInterfaceMethod;
    static Method getDsOnMethod;
    static Method setDsOnMethod;
    static boolean wasOn = false;

    private static Context context;
    private static boolean bound = false;
    private static Class interfaceClass;
    private static Class stubClass;
    private static ServiceConnection connection = new DsServiceConnection();

    public static synchronized void bind(Context mContext) {
        if (mContext == null) {
            return;
        }

        if (bound) {
            return;
        }

        context = mContext;

        try {
            interfaceClass = Class.forName("android.dolby.IDs");
            stubClass = Class.forName("android.dolby.IDs$Stub");
            asInterfaceMethod = stubClass.getDeclaredMethod("asInterface", IBinder.class);
            setDsOnMethod = interfaceClass.getDeclaredMethod("setDsOn", boolean.class);
            // getDsOn takes a one-element boolean array as an out-parameter, which the connection
            // callback supplies.
            getDsOnMethod = interfaceClass.getDeclaredMethod("getDsOn", boolean[].class);

            context.bindService(new Intent("android.dolby.IDs"), connection, Context.BIND_AUTO_CREATE);
            // This is set before the callback runs, so unbind may find service null and only
            // release the binding.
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
            if (wasOn && (service != null)) {
                setDsOnMethod.invoke(service, true);
            }
            context.unbindService(connection);
        } catch (Exception e) {
        }

        bound = false;
        wasOn = false;
    }

}
