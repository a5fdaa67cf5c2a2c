/*
 * Receives headset plug broadcasts and calls every registered HeadsetPlugListener when the state
 * extra is 0, meaning unplugged. A state of 1 is only logged, and a broadcast without the extra is
 * ignored. Listeners are kept in registration order without duplicates.
 */
package com.ft.key.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import proguard.ftsafe.log.Logger;

/**
 * 
 * <p>类名: HeadsetBroadcastRecv</p>
 * <p>功能: 耳机插拔广播接收器</p>
 */
public class HeadsetBroadcastRecv extends BroadcastReceiver {
	private List<HeadsetPlugListener> listeners = new ArrayList<HeadsetPlugListener>();
	
	/** 
	 * (non-Javadoc) 
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent) 
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug("AudioKeyApi", "BroadcastReceiver.onReceive() - enter");

		// getIntExtra defaults to 0, so this check keeps a broadcast without a state extra from
		// counting as an unplug.
		if (intent.hasExtra("state")) {
			int state = intent.getIntExtra("state", 0);
			if (state == 0) {
				// 耳机拔出
				Logger.debug("AudioKeyApi", "BroadcastReceiver.onReceive() - key out");
				for (HeadsetPlugListener listener : listeners) {
					listener.onHeadsetPlug();
				}
			} else if (state == 1) {
				// 耳机插入
				// Listeners hear nothing on insertion.
				Logger.debug("AudioKeyApi", "BroadcastReceiver.onReceive() - key in");
			}
		}
	}
	
	public final void addHeadsetPlugListener(HeadsetPlugListener listener) {
		if (listener == null) {
			return;
		}
		
		// contains compares with equals, so registering the same listener twice keeps a single
		// entry.
		if (!listeners.contains(listener)) {
			Logger.debug("AudioKeyApi", "addHeadsetPlugListener()");
			listeners.add(listener);
		}
	}
}
