package drarivia.key.audio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device report written when AudioKeyDevice loads (its own class: the class loads once a
 * process, into the first test's external storage).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioKeyDeviceReportTest {
	@Test
	public void theDeviceReportIsWrittenOnceAtClassLoad() throws Exception {
		File report = new File(Environment.getExternalStorageDirectory(), "FT_AkeySDK_2015.08.26.txt");
		AudioKeyDevice.debugEnabled = false;
		String text = new String(Files.readAllBytes(report.toPath()));
		assertTrue(text, text.startsWith("BRAND:" + Build.BRAND + "\r\nMANUF:" + Build.MANUFACTURER + "\r\n"));
		assertTrue(text, text.contains("Android:" + Build.VERSION.SDK_INT + ","));
		assertEquals(text.indexOf("SDK_VERSION:2015.08.26\r\n"), text.lastIndexOf("SDK_VERSION"));
	}
}
