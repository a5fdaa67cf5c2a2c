/*
 * Checks that the call-state receiver AudioKeyManager registers makes signing fail while a call is
 * ringing and keeps it failing until the phone is idle again. call sets the shadow telephony
 * state, broadcasts PHONE_STATE and drains the main looper, so the receiver has run before the
 * next sign. Signing in these tests reports through the callback before signData returns, so sign
 * can read event 0 at once.
 */
package com.ft.key.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.boc.device.key.BockeyAlgorithm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Incoming calls through the receiver AudioKeyManager registers (its own class: one manager per
 * process, registered on the first test's application).
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStateBroadcastRecvTest {
	Application app = RuntimeEnvironment.getApplication();
	AudioKeyManagerTest.Recorder callback = new AudioKeyManagerTest.Recorder();

	/**
	 * Without idling the main looper, the broadcast would still be queued when signing starts.
	 */
	void call(int state) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	String sign(AudioKeyManager manager) {
		callback.events.clear();
		manager.signData("d", "12345678", "", "a", BockeyAlgorithm.BOCRSA, BockeyAlgorithm.BOCSHAH1, callback);
		return callback.events.get(0);
	}

	@Test
	public void ringingInterruptsSigningUntilTheCallEnds() {
		AudioKeyManager manager = AudioKeyManager.getInstance2(app);
		call(TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals("signed a", sign(manager).substring(0, 8));

		call(TelephonyManager.CALL_STATE_RINGING);
		// While a call rings, signing fails with 12 and the callback carries the alias.
		assertEquals("fail 12 a", sign(manager));
		// answering the call does not end the interruption
		call(TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals("fail 12 a", sign(manager));

		call(TelephonyManager.CALL_STATE_IDLE);
		// Only the idle state clears the interruption.
		assertEquals("signed a", sign(manager).substring(0, 8));
	}
}
