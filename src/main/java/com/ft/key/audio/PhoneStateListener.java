package com.ft.key.audio;

/**
 * <p>类名: PhoneStateListener</p>
 * <p>功能: 来电状态事件监听器</p>
 */
public interface PhoneStateListener {
	/**
	 * onCallStarted fires on ringing; onCallEnded fires on the next idle after it.
	 */
	public abstract void onCallStarted();
	public abstract void onCallEnded();
}
