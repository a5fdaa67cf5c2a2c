package com.ft.key.audio;

/**
 * <p>类名: HeadsetPlugListener</p>
 * <p>功能: 耳机插拔事件监听器</p>
 */
public interface HeadsetPlugListener {
	/**
	 * Fired by HeadsetBroadcastRecv only on unplug (state 0).
	 */
	public abstract void onHeadsetPlug();
}
