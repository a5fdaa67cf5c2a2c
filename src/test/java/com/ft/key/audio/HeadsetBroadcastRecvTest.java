package com.ft.key.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import drarivia.key.audio.sdk.AudioKeyDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Headset unplug through the receiver AudioKeyManager registers (its own class: one manager per
 * process, registered on the first test's application).
 */
@RunWith(RobolectricTestRunner.class)
public class HeadsetBroadcastRecvTest {
	Application app = RuntimeEnvironment.getApplication();

	void plug(Integer state) {
		Intent intent = new Intent("android.intent.action.HEADSET_PLUG");
		if (state != null) {
			intent.putExtra("state", state);
		}
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	int sign() {
		byte[] data = "d".getBytes();
		return KeyDeviceWrapper.native_Sign(data, data.length, 0, 0, new byte[4096], new JKeyInt(4096), null);
	}

	@Test
	public void unplugStopsTheDeviceAndEndsTheKeySession() {
		AudioKeyManager.getInstance2(app);
		AudioKeyDevice.start(app);
		byte[] pin = "12345678".getBytes();
		assertEquals(0, KeyDeviceWrapper.native_VerifyPIN(pin, pin.length, new JKeyInt()));

		// plugged in, or no state: nothing happens
		plug(1);
		plug(null);
		assertEquals(0, sign());

		plug(0);
		// the device is stopped: the exchange fails
		assertEquals(13, sign());
		// and the key's session ended: the PIN is needed again
		AudioKeyDevice.start(app);
		assertEquals(5, sign());
		AudioKeyDevice.stop();
	}
}
