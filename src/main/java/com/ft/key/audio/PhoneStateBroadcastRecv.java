/*
 * Turns phone-state broadcasts into call start and end events for the registered listeners,
 * reading the current state from TelephonyManager rather than from the intent. Ringing marks a
 * call active and notifies onCallStarted; idle notifies onCallEnded only after a ring was seen.
 * Example: an outgoing call that goes idle, off-hook, idle produces no events, while ringing,
 * off-hook, idle produces one start and one end.
 */
package com.ft.key.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import proguard.ftsafe.log.Logger;

public class PhoneStateBroadcastRecv extends BroadcastReceiver {
	private List<PhoneStateListener> listeners = new ArrayList<PhoneStateListener>();
	/**
	 * True from a ringing broadcast until the next idle one, so each end event is sent once.
	 */
	private boolean callActive = false;

	/** 
	 * (non-Javadoc) 
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent) 
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		int state = tm.getCallState();
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			if (callActive) {
				for (PhoneStateListener listener : listeners) {
					listener.onCallEnded();
				}
				callActive = false;
			}
			break;
		
		case TelephonyManager.CALL_STATE_RINGING:
			// Each ringing broadcast notifies again, so repeated ringing broadcasts give repeated
			// onCallStarted calls.
			callActive = true;
			for (PhoneStateListener listener : listeners) {
				listener.onCallStarted();
			}
			break;
			
		case TelephonyManager.CALL_STATE_OFFHOOK:
			break;
		}
	}
	
	public final void addPhoneStateListener(PhoneStateListener listener) {
		if (listener == null) {
			return;
		}
		
		// contains compares with equals, so a listener added twice is kept once.
		if (!listeners.contains(listener)) {
			Logger.debug("AudioKeyApi", "addPhoneStateListener()");
			listeners.add(listener);
		}
	}
}
