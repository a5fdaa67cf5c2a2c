/*
 * Forwards call-start and call-end events to AudioKeyManager's static methods, which raise the
 * matching native interrupts.
 */
package com.ft.key.audio;

final class ManagerPhoneStateListener implements PhoneStateListener {
	final AudioKeyManager manager;

	ManagerPhoneStateListener(AudioKeyManager manager) {
		this.manager = manager;
	}

	/* (non-Javadoc)
	 * @see com.ft.key.audio.PhoneStateListener#onCallStarted()
	 */
	@Override
	public final void onCallStarted() {
		// The shared flag is set first, then the native incoming-call interrupt is raised.
		AudioKeyManager.signInterrupted = true;
		AudioKeyManager.onIncomingCall();
	}

	/* (non-Javadoc)
	 * @see com.ft.key.audio.PhoneStateListener#onCallEnded()
	 */
	@Override
	public final void onCallEnded() {
		AudioKeyManager.onCallEnded();
	}
}
