/*
 * Keeps one static Context, shared by every instance, that is used to start the audio key device;
 * getDir returns the app's files directory whatever path is passed.
 */
package com.ft.key.audio;

import android.content.Context;

import drarivia.key.audio.sdk.AudioKeyDevice;

public class AudioDevice {
	public static Context mContext;

	public AudioDevice(Context context) {
		mContext = context;
	}

	/**
	 * 启动音频设备
	 */
	public void openSession() {
		AudioKeyDevice.start(mContext);
	}
	
	public static String getDir(String path) {
		return mContext.getFilesDir().getAbsolutePath();
	}
}
