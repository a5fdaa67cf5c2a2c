/*
 * Returns the absolute path of the app-private "ftlib" directory, which Context.getDir creates if
 * it is absent.
 */
package proguard.ftsafe.util;

import android.content.Context;

import java.text.SimpleDateFormat;

public final class LibDirs {

	private static SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
	
	private static SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年M月d日");

	public static String getLibDirPath(Context context) {
		return context.getDir("ftlib", Context.MODE_PRIVATE).getAbsolutePath();
	}

}
