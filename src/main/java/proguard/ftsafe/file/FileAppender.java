/*
 * Appends the first length bytes of a buffer to a file, creating any missing parent directories
 * first, and exposes a device-specific directory path under external storage built from the device
 * manufacturer and model.
 */
package proguard.ftsafe.file;

import android.os.Build;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileAppender {

	public static String deviceDirPath = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath())).append("/0FT_").append(Build.MANUFACTURER).append("_").append(Build.MODEL).toString();

	public static void appendBytes(File file, byte[] data, int length) {
		file.getParentFile().mkdirs();

		BufferedOutputStream fos = null;
		try {
			// Opening in append mode keeps existing content; any failure is printed and swallowed,
			// so callers get no signal that the write did not happen.
			fos = new BufferedOutputStream(new FileOutputStream(file, true));
			fos.write(data, 0, length);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
