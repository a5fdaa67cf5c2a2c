/*
 * Runs each public key-manager call once on the Robolectric application and prints every result,
 * then builds both kinds of switch control and saves a picture of them. The manager comes from
 * getInstance2. It is asked in turn for a serial check, key info, the certificate, the retry count
 * and a signature. The signature's outcome arrives through the anonymous callback, while signData
 * also returns a code. The control images must be copied into the library directory before any
 * control is constructed, because construction reads them and throws when one is missing.
 */
package com.ft.key.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.boc.device.key.BOCCallback;
import com.boc.device.key.BockeyAlgorithm;
import com.boc.device.key.KeyCertInfo;
import com.boc.device.key.KeyInfo;

import com.view.util.SlipButton;
import com.view.util.SlipButtonTest;
import com.view.util.SwitchButton;

import java.io.FileOutputStream;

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

		// In the tests an empty serial gives 0, just as the key's own serial does.
		System.out.println("checkSerialNumber: " + manager.checkSerialNumber(""));
		KeyInfo info = manager.readKeyInfo();
		System.out.println("readKeyInfo: SN " + info.getKeySN() + ", battery " + info.getBatteryStatus()
				+ ", PIN status " + info.getPinStatus() + ", PIN must change " + info.isPinNeedModify());
		// An empty name reads the key's own certificate; the tests get the key's owner back for
		// it.
		KeyCertInfo cert = manager.readCertificate("");
		System.out.println("readCertificate: publisher " + cert.getPublisher() + ", owner " + cert.getOwner()
				+ ", " + cert.getStartDate() + " - " + cert.getExpiredDate());
		System.out.println("getPinRetryCount: " + manager.getPinRetryCount());
		// With the key's PIN and an empty certificate name, this signs with RSA over SHA-256. In
		// the tests the callback has already fired when signData returns its code.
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
			// The PIN-change methods are left empty because this run never changes the PIN.
			public void keyModifyPinDidCancel(String cpin) {
			}
			public void keyDidModifyPINFailWithError(int errorCode, String cpin) {
			}
			public void keyDidModifyPINSuccess(String cpin) {
			}
		});
		System.out.println("signData: " + ret);

		// the switch controls: the app copies the images shipped in the jar's ftlib folder into its ftlib dir
		SlipButtonTest.copyArt(context);
		LinearLayout row = new LinearLayout(context);
		row.setPadding(10, 10, 10, 10);
		row.setBackgroundColor(Color.WHITE);
		// Every control starts in its default state; the touches and the click below change only
		// slipOn and switchOff.
		SlipButton slipOff = new SlipButton(context, null, 0), slipOn = new SlipButton(context, null, 0);
		SwitchButton switchOn = new SwitchButton(context, null, 0), switchOff = new SwitchButton(context, null, 0);
		// Each control gets a fixed 80x40 slot with a 10-pixel gap on its right, the size the
		// tests draw at.
		for (View control : new View[] {slipOff, slipOn, switchOn, switchOff}) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(80, 40);
			params.rightMargin = 10;
			row.addView(control, params);
		}
		// A press at x=10 and a release at x=70 with no move between them; the printed label names
		// this control as on.
		SlipButtonTest.touch(slipOn, MotionEvent.ACTION_DOWN, 10);
		SlipButtonTest.touch(slipOn, MotionEvent.ACTION_UP, 70);
		// performClick toggles the switch without needing a window, which a tap would need. A
		// SwitchButton starts checked, so this leaves switchOff unchecked.
		switchOff.performClick();
		// UNSPECIFIED lets the row size itself to its children: 4×(80+10)+2×10 = 380 wide and
		// 40+2×10 = 60 high.
		row.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
		// Must come after layout, because getWidth and getHeight are 0 until layout runs.
		Bitmap shot = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(shot));
		// The path is relative to the working directory, so the file lands in the build's target
		// folder when run from the project root.
		FileOutputStream out = new FileOutputStream("target/controls.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("controls (SlipButton off, on; SwitchButton checked, unchecked): target/controls.png");
	}
}
