/*
 * Checks that the encrypted config file on external storage chooses the audio player type, the
 * sample rate and input padding when the device starts. It also checks that a saved copy is used
 * when the file is missing or cannot be decrypted. writeConfig encrypts properties text with 3DES
 * in CBC mode. command runs one serial-number exchange between init and release. Each load clears
 * the static AudioConfig.config first, so the next start reads the file again.
 */
package proguard.ftsafe.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.ft.key.audio.JKeyInt;
import com.ft.key.audio.KeyDeviceWrapper;

import drarivia.key.audio.sdk.AudioKeyDevice;

import java.io.File;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import proguard.ftsafe.audio.BufferedTrackPlayer;
import proguard.ftsafe.audio.PlayerController;
import proguard.ftsafe.audio.StaticTrackPlayer;
import proguard.ftsafe.audio.StreamTrackPlayer;

/**
 * FTAudioKey.config on external storage, 3DES under the native stand-in's key, read at start.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioConfigTest {
	Application app = RuntimeEnvironment.getApplication();
	File file = new File(Environment.getExternalStorageDirectory(), "FTAudioKey.config");

	@Before
	public void setUp() {
		// Clearing the cached config makes the next load read the file.
		AudioConfig.config = null;
	}

	void writeConfig(String clear) throws Exception {
		Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		// The cipher settings must match what the loader decrypts with; PKCS5 padding accepts any
		// text length.
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("FTAudioKeyConfig".getBytes(), "DESede"), new IvParameterSpec(new byte[8]));
		FileOutputStream out = new FileOutputStream(file);
		out.write(c.doFinal(clear.getBytes()));
		out.close();
	}

	/** Starts the device as KeyDeviceWrapper.init does and reads the serial through it. */
	int command() {
		KeyDeviceWrapper.init(app);
		try {
			return KeyDeviceWrapper.native_GetDeviceSerialNum(new byte[17], 17, new JKeyInt(), new JKeyInt());
		} finally {
			KeyDeviceWrapper.release();
			AudioKeyDevice.stop();
		}
	}

	@Test
	public void theConfigFilePicksThePlayerAndEachPlayerWorks() throws Exception {
		// Runs types 5 down to 1. conf3 is type%2+1, which gives 2 for odd types and 1 for even
		// ones. For example, type 5 writes conf3=2 and expects padInput true.
		for (int type = 5; type >= 1; type--) {
			writeConfig("conf1=" + type + "\nconf3=" + (type % 2 + 1) + "\n");
			AudioConfig.config = null;
			assertEquals(0, command());
			assertEquals(type, PlayerController.playerType);
			assertEquals(type % 2 == 1, PlayerController.padInput);
		}
	}

	@Test
	public void sampleRateAndPadding() throws Exception {
		// Each case is {conf2, expected rate, conf3}. conf2 2 gives 22050, 3 gives 16000, and both
		// 1 and an unknown 9 give 44100. Only conf3=2 turns padding on.
		String[][] cases = {{"2", "22050", "1"}, {"3", "16000", "2"}, {"1", "44100", "1"}, {"9", "44100", "9"}};
		for (String[] c : cases) {
			writeConfig("conf2=" + c[0] + "\nconf3=" + c[2] + "\n");
			// Reset first, so that a case expecting padding off cannot inherit true from an
			// earlier case.
			PlayerController.padInput = false;
			AudioConfig.config = null;
			assertEquals(0, command());
			int rate = Integer.parseInt(c[1]);
			assertEquals(rate, StaticTrackPlayer.sampleRate);
			assertEquals(rate, BufferedTrackPlayer.sampleRate);
			assertEquals(rate, StreamTrackPlayer.sampleRate);
			assertEquals("2".equals(c[2]), PlayerController.padInput);
		}
	}

	@Test
	public void theSavedCopyServesWhenTheFileIsGoneOrUnreadable() throws Exception {
		command();
		// With no file and no saved copy yet, the start leaves config null.
		assertNull(AudioConfig.config);

		writeConfig("conf1=3\n");
		// Loading the valid file also keeps a copy, which the next load uses once the file is
		// deleted.
		AudioConfig.loadConfig(app);
		assertTrue(file.delete());
		AudioConfig.config = null;
		AudioConfig.loadConfig(app);
		assertEquals("3", AudioConfig.config.getProperty("conf1"));

		// Plain text cannot be decrypted, so the load falls back to the saved copy. conf1 stays 3,
		// and conf2 is absent because it was never saved.
		FileOutputStream out = new FileOutputStream(file);
		out.write("conf1=2\n".getBytes());
		out.close();
		AudioConfig.config = null;
		AudioConfig.loadConfig(app);
		assertEquals("3", AudioConfig.config.getProperty("conf1"));
		assertFalse(AudioConfig.config.containsKey("conf2"));
	}
}
