package com.ft.key.audio;

import android.content.Context;

public class AudioDevice {
	public static Context mContext;
	
	/**
	 * Ignores path and always returns the app's private files directory; mContext must be set
	 * first (openDevice does this) or this throws a NullPointerException.
	 */
	public static String getDir(String path) {
		return mContext.getFilesDir().getAbsolutePath();
	}
}
