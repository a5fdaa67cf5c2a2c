/*
 * Turns an unplug event into AudioKeyManager calls: it stops the audio device first, then notifies
 * the native layer of the disconnect.
 */
package com.ft.key.audio;

final class ManagerHeadsetListener implements HeadsetPlugListener {
	final AudioKeyManager manager;
	
	ManagerHeadsetListener(AudioKeyManager manager) {
		this.manager = manager;
	}

	/* (non-Javadoc)
	 * @see com.ft.key.audio.HeadsetPlugListener#onHeadsetPlug()
	 */
	@Override
	public final void onHeadsetPlug() {
		AudioKeyManager.stopDevice();
		AudioKeyManager.onHeadsetUnplugged();
	}
}
