/*
 * Holds a key's status: battery level, serial number, PIN state code and whether the PIN must be
 * changed. No setter checks its input.
 */
package com.boc.device.key;

/**
 * Key信息：电量、序列号、PIN码状态、PIN码是否需要修改。
 */
public class KeyInfo {
	/**
	 * Stored as the raw number given; the tests expect 80 from an untouched key.
	 */
	private int batteryStatus;
	private String keySN;
	private boolean pinNeedModify;
	private int pinStatus;

	public int getBatteryStatus() {
		return batteryStatus;
	}

	public void setBatteryStatus(int batteryStatus) {
		this.batteryStatus = batteryStatus;
	}

	public String getKeySN() {
		return keySN;
	}

	public void setKeySN(String keySN) {
		this.keySN = keySN;
	}

	public boolean isPinNeedModify() {
		return pinNeedModify;
	}

	public void setPinNeedModify(boolean pinNeedModify) {
		this.pinNeedModify = pinNeedModify;
	}

	public int getPinStatus() {
		return pinStatus;
	}

	public void setPinStatus(int pinStatus) {
		this.pinStatus = pinStatus;
	}
}
