/*
 * Handles the binding started by DolbyMobileBinder. It wraps the binder as the service proxy and,
 * if the effect reads as on, switches it off and sets effectWasOn so unbind can turn it back on.
 * Any exception leaves effectWasOn false.
 */
package proguard.ftsafe.effects;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class DolbyMobileConnection
    implements ServiceConnection {

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        try {
            DolbyMobileBinder.service = DolbyMobileBinder.asInterfaceMethod.invoke(null, binder);
            DolbyMobileBinder.effectWasOn = false;

            if ((boolean) DolbyMobileBinder.getEffectOnMethod.invoke(DolbyMobileBinder.service)) {
                DolbyMobileBinder.effectWasOn = true;
                DolbyMobileBinder.setEffectOnMethod.invoke(DolbyMobileBinder.service, false);
            }
        } catch (Exception e) {
        }

    }

    public final void onServiceDisconnected(ComponentName name) {
        // With service cleared, a later unbind skips re-enabling the effect.
        DolbyMobileBinder.service = null;
    }
}
