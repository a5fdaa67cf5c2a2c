/*
 * Calls each public AudioKeyManager method against the key behind the audio device, then checks
 * the returned codes, the callback lines and the key state that changes, such as PIN retries and
 * the current PIN. All tests share the manager from getInstance2. Recorder turns each callback
 * into one text line, so a test can assert exactly which outcome fired and with which tag. Tests
 * that change the key, such as the PIN change and the device session, restore it before they end.
 */
package com.ft.key.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.boc.device.key.BOCCallback;
import com.boc.device.key.BockeyAlgorithm;
import com.boc.device.key.KeyCertInfo;
import com.boc.device.key.KeyInfo;

import drarivia.key.audio.sdk.AudioKeyDevice;
import drarivia.key.audio.sdk.FtAudioKeyException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import proguard.ftsafe.audio.AudioRecorder;

/**
 * Every AudioKeyManager command, end to end through the audio device and the native stand-in.
 * The stand-in key starts with serial FT01201508260001, PIN 12345678 and 6 retries.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioKeyManagerTest {
	/**
	 * The key's own serial; checkSerialNumber accepts it and readKeyInfo reports it.
	 */
	static final String SN = "FT01201508260001";
	/**
	 * The key's starting PIN. Tests that change it set it back, so later tests can still sign with
	 * it.
	 */
	static final String PIN = "12345678";
	/**
	 * The subject of the key's certificate. Passing it, or an empty string, to readCertificate or
	 * signData selects that certificate.
	 */
	static final String OWNER = "CN=Stand-in Owner,O=FT,C=CN";

	/** Records each callback as one line. */
	static class Recorder implements BOCCallback {
		/**
		 * Cleared by sign before each call, so index 0 holds that call's outcome.
		 */
		final List<String> events = new ArrayList<String>();
		public void keyDidSignSuccess(String signedData, String alias) { events.add("signed " + alias + " " + signedData); }
		public void keySignDidCancel(String alias) { events.add("cancel " + alias); }
		public void keyDidSignFailWithError(int errorCode, String alias) { events.add("fail " + errorCode + " " + alias); }
		public void keyModifyPinDidCancel(String cpin) { events.add("pin cancel " + cpin); }
		public void keyDidModifyPINFailWithError(int errorCode, String cpin) { events.add("pin fail " + errorCode + " " + cpin); }
		public void keyDidModifyPINSuccess(String cpin) { events.add("pin changed " + cpin); }
	}

	AudioKeyManager manager;
	Recorder callback = new Recorder();

	@Before
	public void setUp() {
		manager = AudioKeyManager.getInstance2(RuntimeEnvironment.getApplication());
	}

	/**
	 * Requires a 0 return and exactly one callback, and returns that callback's line. A failure
	 * code or a second callback fails the calling test.
	 */
	String sign(String data, String pin, BockeyAlgorithm asym, BockeyAlgorithm hash) {
		callback.events.clear();
		int ret = manager.signData(data, pin, OWNER, "a1", asym, hash, callback);
		assertEquals(0, ret);
		assertEquals(1, callback.events.size());
		return callback.events.get(0);
	}

	@Test
	public void getInstance2GivesOneManagerWithTheLibraryLoaded() {
		// assertSame proves that a second call returns the same object and does not build a new
		// manager.
		assertSame(manager, AudioKeyManager.getInstance2(RuntimeEnvironment.getApplication()));
		assertTrue(AudioKeyManager.libLoaded);
	}

	@Test
	public void checkSerialNumber() {
		assertEquals(0, manager.checkSerialNumber(SN));
		// An empty serial is accepted like a match. A serial that differs only in its last digit
		// gives 15.
		assertEquals(0, manager.checkSerialNumber(""));
		assertEquals(15, manager.checkSerialNumber("FT01201508260002"));
	}

	@Test
	public void checkSerialNumberGives2WhenTheDeviceCannotOpen() {
		// With SAMPLE_RATES empty the recorder has no rate to open with, so the device cannot
		// start and the check returns 2. The finally block restores the array, so later tests are
		// unaffected.
		int[] rates = AudioRecorder.SAMPLE_RATES;
		AudioRecorder.SAMPLE_RATES = new int[0];
		try {
			assertEquals(2, manager.checkSerialNumber(SN));
		} finally {
			AudioRecorder.SAMPLE_RATES = rates;
		}
		// After the restore the same check succeeds again, so the failure left nothing stuck.
		assertEquals(0, manager.checkSerialNumber(SN));
	}

	@Test
	public void readCertificate() {
		KeyCertInfo cert = manager.readCertificate(OWNER);
		assertEquals("CN=FT Stand-in CA,O=FT,C=CN", cert.getPublisher());
		assertEquals(OWNER, cert.getOwner());
		assertEquals("20150826", cert.getStartDate());
		assertEquals("20250826", cert.getExpiredDate());
		assertEquals(OWNER, manager.readCertificate("").getOwner());
		// A name the key does not hold throws FtAudioKeyException with errorCode 16; no value is
		// returned.
		try {
			manager.readCertificate("CN=Someone Else");
			fail();
		} catch (FtAudioKeyException e) {
			assertEquals(16, e.errorCode);
		}
	}

	@Test
	public void getPinRetryCount() {
		assertEquals(6, manager.getPinRetryCount());
	}

	@Test
	public void signDataWithEachAlgorithmPair() {
		String rsaSha1 = sign("pay 1", PIN, BockeyAlgorithm.BOCRSA, BockeyAlgorithm.BOCSHAH1);
		String rsaSha256 = sign("pay 1", PIN, BockeyAlgorithm.BOCRSA, BockeyAlgorithm.BOCSHA256);
		String sm2Sm3 = sign("pay 1", PIN, BockeyAlgorithm.BOCSM2, BockeyAlgorithm.BOCSM3);
		// The signature arrives as 16 uppercase hex digits after the alias.
		assertTrue(rsaSha1, rsaSha1.matches("signed a1 [0-9A-F]{16}"));
		// each pair reaches the key as its own sign and hash type
		assertNotEquals(rsaSha1, rsaSha256);
		assertNotEquals(rsaSha256, sm2Sm3);
	}

	@Test
	public void signDataRefusesBadInputBeforeTheKeySigns() {
		// a PIN not 8 long: 5, and the key is not asked
		assertEquals(5, manager.signData("d", "1234567", OWNER, "a", BockeyAlgorithm.BOCRSA, BockeyAlgorithm.BOCSHAH1, callback));
		// The retries stay at 6, which proves the short PIN was refused before it reached the key.
		assertEquals(6, manager.getPinRetryCount());
		// algorithm pairs other than RSA+SHA1, RSA+SHA256, SM2+SM3: 4
		assertEquals(4, manager.signData("d", PIN, OWNER, "a", BockeyAlgorithm.BOCRSA, BockeyAlgorithm.BOCSM3, callback));
		assertEquals(4, manager.signData("d", PIN, OWNER, "a", BockeyAlgorithm.BOCSM2, BockeyAlgorithm.BOCSHA256, callback));
		// A pair of two hash algorithms also gives 4: the first algorithm must be asymmetric.
		assertEquals(4, manager.signData("d", PIN, OWNER, "a", BockeyAlgorithm.BOCSHAH1, BockeyAlgorithm.BOCSHAH1, callback));
		// the certificate read fails first on a wrong DN
		assertEquals(16, manager.signData("d", PIN, "CN=Other", "a", BockeyAlgorithm.BOCRSA, BockeyAlgorithm.BOCSHAH1, callback));
		assertTrue(callback.events.isEmpty());
	}

	@Test
	public void signDataWithAWrongPinSpendsARetry() {
		// A wrong PIN of the right length does reach the key: it returns 5, fires no callback and
		// uses one retry, so the count goes from 6 to 5.
		assertEquals(5, manager.signData("d", "87654321", OWNER, "a", BockeyAlgorithm.BOCRSA, BockeyAlgorithm.BOCSHAH1, callback));
		assertTrue(callback.events.isEmpty());
		assertEquals(5, manager.getPinRetryCount());
		sign("d", PIN, BockeyAlgorithm.BOCRSA, BockeyAlgorithm.BOCSHAH1);
		// A correct PIN restores the count to 6.
		assertEquals(6, manager.getPinRetryCount());
	}

	@Test
	public void changePin() {
		// Success shows as a 0 return and as a "pin changed" callback tagged with the cpin
		// argument.
		assertEquals(0, manager.changePin(PIN, "11223344", "c1", callback));
		assertEquals("pin changed c1", callback.events.get(0));
		assertFalse(manager.readKeyInfo().isPinNeedModify());
		assertTrue(sign("d", "11223344", BockeyAlgorithm.BOCRSA, BockeyAlgorithm.BOCSHAH1).startsWith("signed"));
		// The old PIN is now refused with 5.
		assertEquals(5, manager.signData("d", PIN, OWNER, "a", BockeyAlgorithm.BOCRSA, BockeyAlgorithm.BOCSHAH1, callback));

		callback.events.clear();
		// A wrong old PIN still returns 0; the failure appears only in the callback, as "pin fail
		// 5 c2". Callers must read the callback, not the return value.
		assertEquals(0, manager.changePin(PIN, "55667788", "c2", callback));
		assertEquals("pin fail 5 c2", callback.events.get(0));
		// Sets the original PIN back for later tests. The new line is at index 1 because events
		// was not cleared after the previous call.
		assertEquals(0, manager.changePin("11223344", PIN, "c3", callback));
		assertEquals("pin changed c3", callback.events.get(1));
		// The last successful PIN check has reset the retries to 6.
		assertEquals(6, manager.getPinRetryCount());
	}

	@Test
	public void changePinRefusesABadFormat() {
		// 17 covers a new PIN equal to the old one, a wrong length, an empty old PIN and a null
		// new PIN. None of them reaches the callback.
		assertEquals(17, manager.changePin(PIN, PIN, "c", callback));
		assertEquals(17, manager.changePin(PIN, "1234", "c", callback));
		assertEquals(17, manager.changePin("", "11223344", "c", callback));
		assertEquals(17, manager.changePin(PIN, null, "c", callback));
		assertTrue(callback.events.isEmpty());
	}

	@Test
	public void readKeyInfo() {
		KeyInfo info = manager.readKeyInfo();
		assertEquals(SN, info.getKeySN());
		assertEquals(80, info.getBatteryStatus());
		assertEquals(0, info.getPinStatus());
	}

	@Test
	public void reverseKeyScreen() {
		assertEquals(0, manager.reverseKeyScreen());
	}

	@Test
	public void keyDeviceWrapperInitBindsASessionAndReleaseEndsIt() {
		// init starts the audio device and binds a session, so the native call below works without
		// openDevice.
		KeyDeviceWrapper.init(RuntimeEnvironment.getApplication());
		try {
			assertTrue(KeyDeviceWrapper.isInit);
			// the session's audio device is started: a command crosses it without openDevice
			JKeyInt left = new JKeyInt(), max = new JKeyInt();
			assertEquals(0, KeyDeviceWrapper.native_GetPINCanRetries(left, max));
			// max is the out-parameter that receives the key's retry limit.
			assertEquals(6, max.value);
		} finally {
			// release ends the session and stop halts the device. Both run even if an assertion
			// fails, so other tests start clean.
			KeyDeviceWrapper.release();
			AudioKeyDevice.stop();
		}
		assertFalse(KeyDeviceWrapper.isInit);
		// once stopped, an exchange fails: 13
		assertEquals(13, KeyDeviceWrapper.native_GetPINCanRetries(new JKeyInt(), new JKeyInt()));
	}
}
