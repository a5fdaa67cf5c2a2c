package com.ft.key.audio;

import android.content.Context;

import com.boc.device.key.BOCCallback;
import com.boc.device.key.BockeyAlgorithm;
import com.boc.device.key.KeyCertInfo;
import com.boc.device.key.KeyInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * README's example: an app's part under Robolectric. Run with mvn -q test -Dtest=AudioKeyExample
 */
@RunWith(RobolectricTestRunner.class)
public class AudioKeyExample {
	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AudioKeyManager manager = AudioKeyManager.getInstance2(context);

		System.out.println("checkSerialNumber: " + manager.checkSerialNumber(""));
		KeyInfo info = manager.readKeyInfo();
		System.out.println("readKeyInfo: SN " + info.getKeySN() + ", battery " + info.getBatteryStatus()
				+ ", PIN status " + info.getPinStatus() + ", PIN must change " + info.isPinNeedModify());
		KeyCertInfo cert = manager.readCertificate("");
		System.out.println("readCertificate: publisher " + cert.getPublisher() + ", owner " + cert.getOwner()
				+ ", " + cert.getStartDate() + " - " + cert.getExpiredDate());
		System.out.println("getPinRetryCount: " + manager.getPinRetryCount());
		int ret = manager.signData("pay 100.00 to 6217000010001234", "12345678", "", "order-1",
				BockeyAlgorithm.BOCRSA, BockeyAlgorithm.BOCSHA256, new BOCCallback() {
			public void keyDidSignSuccess(String signedData, String alias) {
				System.out.println("signed " + alias + ": " + signedData);
			}
			public void keySignDidCancel(String alias) {
				System.out.println("sign cancelled " + alias);
			}
			public void keyDidSignFailWithError(int errorCode, String alias) {
				System.out.println("sign failed " + alias + ": " + errorCode);
			}
			public void keyModifyPinDidCancel(String cpin) {
			}
			public void keyDidModifyPINFailWithError(int errorCode, String cpin) {
			}
			public void keyDidModifyPINSuccess(String cpin) {
			}
		});
		System.out.println("signData: " + ret);
	}
}
