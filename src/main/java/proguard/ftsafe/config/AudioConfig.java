/*
 * Builds one process-wide Properties table from up to three sources, then copies selected entries
 * into static settings of the audio player classes. Call loadConfig before applyConfig, because
 * applyConfig does nothing while config is null. The native device library supplies defaults and
 * the key. A decrypted file on external storage replaces those defaults. Its text is cached in
 * private SharedPreferences, so a later run can still load it when the file is gone.
 */
package proguard.ftsafe.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;

import drarivia.key.audio.sdk.AudioKeyDevice;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import proguard.ftsafe.audio.BufferedTrackPlayer;
import proguard.ftsafe.audio.PlayerController;
import proguard.ftsafe.audio.StaticTrackPlayer;
import proguard.ftsafe.audio.StreamTrackPlayer;

public class AudioConfig {

	/**
	 * Both methods share this field. It stays null until some source yields at least one property.
	 */
	public static Properties config = null;

	public static void loadConfig(Context context) {

		if (context != null) {
			// Once any source has set config, later calls do nothing. A call only retries while
			// every earlier source has come up empty.
			if (config == null) {
				String confName = "FTAudioKey.config";

				Properties dProps = new Properties();
				// the native library fills in default properties and the decryption key
				byte[] des = new byte[16];
				AudioKeyDevice.native_method_2(dProps, des);
				if (dProps.size() > 0) {
					config = dProps;
				}

				try {
					File file = new File(Environment.getExternalStorageDirectory(), confName);
					FileInputStream fin = new FileInputStream(file);
					byte[] buf = new byte[1024];
					// A single read into 1024 bytes, so longer files are cut off. An empty file
					// gives -1, which makes decrypt return null; the stream constructor then
					// throws, and control drops into the SharedPreferences fallback.
					int count = fin.read(buf);
					fin.close();

					byte[] clearBuf = DesDecryptor.decrypt(des, buf, count);
					ByteArrayInputStream ain = new ByteArrayInputStream(clearBuf);
					Properties props = new Properties();
					props.load(ain);
					ain.close();

					if (props.size() > 0) {
						config = props;
					}

					SharedPreferences sp = context.getSharedPreferences(confName, Context.MODE_PRIVATE);
					Editor editor = sp.edit();
					// The cleartext is cached even when it parsed to no properties.
					editor.putString(confName, new String(clearBuf));
					editor.commit();

					// Returning here skips the fallback. Any exception above, such as a missing
					// file, reaches the catch and then the fallback.
					return;
				} catch (Exception e) {
				}

				// 从SharedPreferences中尝试读配置
				try {
					SharedPreferences spr = context.getSharedPreferences(confName, Context.MODE_PRIVATE);
					String clearStr = spr.getString(confName, null);
					// Nothing is cached yet, so config keeps the native defaults or stays null.
					if (clearStr == null) {
						return;
					}
					byte[] clearBuf = clearStr.getBytes();
					ByteArrayInputStream bain = new ByteArrayInputStream(clearBuf);
					Properties p = new Properties();
					p.load(bain);
					bain.close();

					if (p.size() > 0) {
						config = p;
					}
				} catch (Exception e1) {
				}
			}
		}
	}

	/**
	 * Maps codes in config onto static player settings. A missing key or an unlisted value leaves
	 * that setting as it was.
	 */
	public static void applyConfig() {
		if (config == null) {
			return;
		}

		String property1 = config.getProperty("conf1");
		String property2 = config.getProperty("conf2");
		String property3 = config.getProperty("conf3");
		String property4 = config.getProperty("conf4");

		if (property1 != null) {
			if ("1".equals(property1)) {
				PlayerController.playerType = 1;
			} else if ("2".equals(property1)) {
				PlayerController.playerType = 2;
			} else if ("3".equals(property1)) {
				PlayerController.playerType = 3;
			} else if ("4".equals(property1)) {
				PlayerController.playerType = 4;
			} else if ("5".equals(property1)) {
				PlayerController.playerType = 5;
			}
		}

		// One code sets the same sample rate, in Hz, on all three player classes; for example,
		// conf2=2 sets each to 22050.
		if (property2 != null) {
			if ("1".equals(property2)) {
				StaticTrackPlayer.sampleRate = 44100;
				BufferedTrackPlayer.sampleRate = 44100;
				StreamTrackPlayer.sampleRate = 44100;
			} else if ("2".equals(property2)) {
				StaticTrackPlayer.sampleRate = 22050;
				BufferedTrackPlayer.sampleRate = 22050;
				StreamTrackPlayer.sampleRate = 22050;
			} else if ("3".equals(property2)) {
				StaticTrackPlayer.sampleRate = 16000;
				BufferedTrackPlayer.sampleRate = 16000;
				StreamTrackPlayer.sampleRate = 16000;
			}
		}

		if (property3 != null) {
			if ("1".equals(property3)) {
				PlayerController.padInput = false;
			} else if ("2".equals(property3)) {
				PlayerController.padInput = true;
			}
		}

		if (property4 != null) {
			// Value 1 is accepted but changes nothing; only 2 calls the native method.
			if ("1".equals(property4)) {
			} else if ("2".equals(property4)) {
				AudioKeyDevice.native_method_3();
			}
		}
	}

}
