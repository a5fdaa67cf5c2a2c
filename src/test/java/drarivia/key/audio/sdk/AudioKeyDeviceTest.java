/*
 * Checks the audio device's side effects around a key exchange. These are the music volume it
 * raises and restores, exchanges under several manufacturer and brand pairs, the setP/getP
 * parameter store, and when showToast shows anything. Each exchange test starts the device, runs
 * one retry-count command through KeyDeviceWrapper and stops the device. The other tests set the
 * static appContext and debugEnabled directly and leave debugEnabled false when they end.
 */
package drarivia.key.audio.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import com.ft.key.audio.JKeyInt;
import com.ft.key.audio.KeyDeviceWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/**
 * The audio device around an exchange: media volume, vendor builds, parameters and debug toasts.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioKeyDeviceTest {
	Application app = RuntimeEnvironment.getApplication();
	AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

	int retries() {
		return KeyDeviceWrapper.native_GetPINCanRetries(new JKeyInt(), new JKeyInt());
	}

	@Test
	public void theMediaVolumeIsRaisedForAnExchangeAndRestoredAtStop() {
		// Volume 3 is below the maximum, so both the raise and the later restore can be seen.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		AudioKeyDevice.start(app);
		KeyDeviceWrapper.native_ModuelStart();
		assertEquals(0, retries());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		AudioKeyDevice.stop();
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void vendorFixesDoNotBreakTheExchange() {
		// Each pair is set as the manufacturer and brand before start, so whatever start does for
		// that build runs before the exchange.
		String[][] builds = {{"Xiaomi", "Xiaomi"}, {"HTC", "htc"}, {"HUAWEI", "Huawei"}, {"YuLong", "Coolpad"}};
		for (String[] build : builds) {
			ShadowBuild.setManufacturer(build[0]);
			ShadowBuild.setBrand(build[1]);
			AudioKeyDevice.start(app);
			assertEquals(0, retries());
			AudioKeyDevice.stop();
		}
	}

	@Test
	public void setPThenGetPGivesTheValuesBack() {
		AudioKeyDevice.appContext = app;
		AudioKeyDevice.setP("gain", new int[] {3, 5, 7});
		int[] p = new int[4];
		AudioKeyDevice.getP("gain", p);
		// getP fills only as many slots as were stored, so the fourth slot stays 0.
		assertArrayEquals(new int[] {3, 5, 7, 0}, p);
	}

	@Test
	public void showToastOnlyWhileDebugging() {
		AudioKeyDevice.appContext = app;
		AudioKeyDevice.debugEnabled = false;
		AudioKeyDevice.showToast("quiet");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());

		AudioKeyDevice.debugEnabled = true;
		// With debugging on but no context, no toast appears and the call does not throw.
		AudioKeyDevice.appContext = null;
		AudioKeyDevice.showToast("no context");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());

		AudioKeyDevice.appContext = app;
		AudioKeyDevice.showToast("hello");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		AudioKeyDevice.debugEnabled = false;
	}
}
