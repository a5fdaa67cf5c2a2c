/*
 * Completes the bind started by DsServiceBinder by converting the binder into the service proxy.
 * It turns processing off and sets wasOn only when the query both succeeds and reports on, so a
 * failed query leaves the setting untouched. Any exception leaves wasOn false. On disconnect the
 * proxy is cleared, so unbind will not try to re-enable.
 */
package proguard.ftsafe.effects;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class DsServiceConnection
    implements ServiceConnection {

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        try {
            DsServiceBinder.service = DsServiceBinder.asInterfaceMethod.invoke(null, binder);
            DsServiceBinder.wasOn = false;

            // getDsOn returns 0 on success and writes the state into the array
            boolean[] dsOn = new boolean[1];
            if ((int) DsServiceBinder.getDsOnMethod.invoke(DsServiceBinder.service, dsOn) == 0
                    && dsOn[0]) {
                DsServiceBinder.wasOn = true;
                DsServiceBinder.setDsOnMethod.invoke(DsServiceBinder.service, false);
            }
        } catch (Exception e) {
        }

    }

    public final void onServiceDisconnected(ComponentName name) {
        DsServiceBinder.service = null;
    }
}
