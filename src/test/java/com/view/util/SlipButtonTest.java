/*
 * Drives SlipButton with touch events and reads its state by drawing it to a bitmap and sampling
 * colours at fixed points. The static helpers are shared with the switch tests and the example.
 * copyArt must run before any switch is constructed; draw lays a view out at 80x40 and renders it;
 * touch and drag send events at y=20. When off, the switch shows a white thumb on the left and a
 * grey track on the right. When on, the left is green and the thumb is on the right.
 */
package com.view.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import proguard.ftsafe.util.LibDirs;

@RunWith(RobolectricTestRunner.class)
public class SlipButtonTest {
	/**
	 * Opaque ARGB colours expected at the sampled points of a drawn switch.
	 */
	static final int GREEN = 0xFF43A047, GREY = 0xFF757575, WHITE = 0xFFFFFFFF;
	/**
	 * Images a switch loads from the library directory when it is constructed; if one is missing,
	 * construction throws.
	 */
	static final String[] ART = {"switchbtn_bg_left.9.png", "switchbtn_bg_right.9.png", "switchbtn_bg_cicle.9.png",
			"switchbtn_mask.png", "switchbtn_slider.png", "switchbtn_bg.png", "switchbtn_frame.png"};

	/** Copies the images shipped in the jar's ftlib folder into the app's ftlib dir, as an app does. */
	public static void copyArt(Context context) throws Exception {
		for (String name : ART) {
			InputStream in = SlipButtonTest.class.getResourceAsStream("/ftlib/" + name);
			// REPLACE_EXISTING lets each test copy over the files an earlier test left. If an
			// image is absent from the jar, getResourceAsStream returns null and the copy throws.
			Files.copy(in, new File(LibDirs.getLibDirPath(context), name).toPath(), StandardCopyOption.REPLACE_EXISTING);
			in.close();
		}
	}

	/** Lays the view out at its measured size and draws it. */
	public static Bitmap draw(View view) {
		// Exact specs fix the size at 80x40 for every draw, so the pixel coordinates the tests
		// sample stay meaningful.
		view.measure(View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		return shot;
	}

	public static void touch(View view, int action, float x) {
		// y is fixed at 20, the vertical middle of the 40-high view.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 20, 0));
	}

	public static void drag(View view, float from, float to) {
		touch(view, MotionEvent.ACTION_DOWN, from);
		touch(view, MotionEvent.ACTION_MOVE, to);
		touch(view, MotionEvent.ACTION_UP, to);
	}

	Application app = RuntimeEnvironment.getApplication();
	SlipButton button;

	@Before
	public void setUp() throws Exception {
		copyArt(app);
		button = new SlipButton(app, null, 0);
	}


	@Test
	public void dragsPastHalfTurnItOnAndReleasesBeforeHalfTurnItOff() {
		// off: grey track, thumb on the left
		Bitmap off = draw(button);
		assertEquals(WHITE, off.getPixel(20, 20));
		assertEquals(GREY, off.getPixel(60, 20));

		// Moving from 10 to 40 reaches the middle of the 80-wide track, so the release leaves it
		// on.
		drag(button, 10, 40);
		Bitmap on = draw(button);
		assertEquals(GREEN, on.getPixel(10, 20));
		assertEquals(WHITE, on.getPixel(60, 20));

		// The release at 39 is just left of the middle at 40, so it turns back off.
		drag(button, 70, 39);
		assertEquals(GREY, draw(button).getPixel(60, 20));
	}

	@Test
	public void whileDraggingTheThumbFollowsTheFinger() {
		touch(button, MotionEvent.ACTION_DOWN, 10);
		touch(button, MotionEvent.ACTION_MOVE, 35);
		Bitmap shot = draw(button);
		assertEquals(GREY, shot.getPixel(5, 20));
		// Mid-drag, before any release, the thumb is drawn under the finger at 35 with grey on
		// both sides.
		assertEquals(WHITE, shot.getPixel(35, 20));
		assertEquals(GREY, shot.getPixel(70, 20));
		// a press outside the track starts no drag
		SlipButton other = new SlipButton(app, null, 0);
		// A press at x=90, beyond the 80-pixel track, starts no drag, so the thumb stays on the
		// left.
		other.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 90, 20, 0));
		assertEquals(WHITE, draw(other).getPixel(20, 20));
	}

	@Test
	public void missingArtFailsConstructionOfEitherSwitch() {
		// Deleting just one needed image is enough to make each constructor throw
		// IllegalStateException. setUp copies the art again before the next test.
		new File(LibDirs.getLibDirPath(app), "switchbtn_bg_cicle.9.png").delete();
		new File(LibDirs.getLibDirPath(app), "switchbtn_frame.png").delete();
		assertThrows(IllegalStateException.class, () -> new SlipButton(app, null, 0));
		assertThrows(IllegalStateException.class, () -> new SwitchButton(app, null, 0));
	}
}
