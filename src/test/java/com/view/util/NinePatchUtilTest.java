/*
 * Builds a PNG with nine-patch border markers in memory and checks that NinePatchUtil turns it
 * into a NinePatchDrawable. The drawable drops the border, takes its padding from the bottom and
 * right markers and stretches only the marked columns. create draws a 12x12 bitmap, encodes it as
 * PNG bytes and passes them as a stream, so the markers exist only as pixels in the decoded image.
 */
package com.view.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NinePatchUtilTest {
	Application app = RuntimeEnvironment.getApplication();

	/** A 12x12 PNG: 10x10 content, blue left of x=3, red from there, marked on its border. */
	Drawable create() {
		Bitmap png = Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888);
		for (int x = 1; x <= 10; x++) {
			for (int y = 1; y <= 10; y++) {
				png.setPixel(x, y, x <= 3 ? Color.BLUE : Color.RED);
			}
		}
		// Markers sit in row 0, column 0, row 11 and column 11. A marker at bordered index i
		// covers content index i-1, so pixels 4..7 mark content columns 3..6.
		for (int i = 1; i <= 10; i++) {
			if (i >= 4 && i <= 7) png.setPixel(i, 0, Color.BLACK);   // stretch x 3..6
			if (i >= 3 && i <= 8) png.setPixel(0, i, Color.BLACK);   // stretch y 2..7
			if (i >= 3 && i <= 7) png.setPixel(i, 11, Color.BLACK);  // content x 2..6
			if (i >= 2 && i <= 8) png.setPixel(11, i, Color.BLACK);  // content y 1..7
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		png.compress(Bitmap.CompressFormat.PNG, 100, out);
		return NinePatchUtil.createNinePatchDrawable(app, new ByteArrayInputStream(out.toByteArray()));
	}

	@Test
	public void aMarkedPngBecomesANinePatchWithoutItsBorder() {
		Drawable d = create();
		assertTrue(d instanceof NinePatchDrawable);
		Bitmap pixels = NinePatchUtil.drawableToBitmap(d);
		assertEquals(10, pixels.getWidth());
		assertEquals(10, pixels.getHeight());
		assertEquals(Color.BLUE, pixels.getPixel(0, 0));
		assertEquals(Color.RED, pixels.getPixel(9, 9));
	}

	@Test
	public void paddingComesFromTheBottomAndRightMarkers() {
		Rect padding = new Rect();
		assertTrue(create().getPadding(padding));
		// The bottom markers span content x 2..6 in a 10-wide image, giving left 2 and right
		// 10-7=3. The right markers span y 1..7, giving top 1 and bottom 10-8=2.
		assertEquals(new Rect(2, 1, 3, 2), padding);
	}

	@Test
	public void onlyTheMarkedDivsStretch() {
		Drawable d = create();
		Bitmap wide = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, 20, 10);
		d.draw(new Canvas(wide));
		// At width 20 all 10 extra pixels go to the stretch columns 3..6, so columns 0..2 stay
		// blue and column 3 is the first red one.
		assertEquals(Color.BLUE, wide.getPixel(2, 5));
		assertEquals(Color.RED, wide.getPixel(3, 5));
	}
}
