package com.view.util;

import static com.view.util.SlipButtonTest.drag;
import static com.view.util.SlipButtonTest.draw;
import static com.view.util.SlipButtonTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwitchButtonTest {
	SwitchButton button;

	@Before
	public void setUp() throws Exception {
		SlipButtonTest.copyArt(RuntimeEnvironment.getApplication());
		button = new SwitchButton(RuntimeEnvironment.getApplication(), null, 0);
		// attached to a window, so that a tap's click runs
		Robolectric.setupActivity(Activity.class).setContentView(button);
	}

	@Test
	public void bothSwitchesCanBeDeclaredInALayout() throws Exception {
		// the inflater builds a layout's views through their (Context, AttributeSet) constructor
		LayoutInflater inflater = LayoutInflater.from(button.getContext());
		AttributeSet attrs = Robolectric.buildAttributeSet().build();
		assertTrue(inflater.createView("com.view.util.SwitchButton", null, attrs) instanceof SwitchButton);
		assertTrue(inflater.createView("com.view.util.SlipButton", null, attrs) instanceof SlipButton);
	}


	@Test
	public void aTapTogglesItAndTheStatesLookDifferent() {
		Bitmap on = draw(button);
		assertEquals(80, button.getMeasuredWidth());
		assertEquals(40, button.getMeasuredHeight());
		touch(button, MotionEvent.ACTION_DOWN, 40);
		touch(button, MotionEvent.ACTION_UP, 40);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(button.checked);
		Bitmap off = draw(button);
		// the slider moves from the left half to the right half
		assertNotEquals(on.getPixel(60, 20), off.getPixel(60, 20));
		assertNotEquals(on.getPixel(20, 20), off.getPixel(20, 20));
	}

	@Test
	public void dragsPastHalfTheRangeToggleAndShorterOnesSnapBack() {
		// through the parent, which hands the rest of a gesture on only if the view took its press
		shadowOf(Looper.getMainLooper()).idle();
		View parent = (View) button.getParent();
		drag(parent, 10, 29);
		assertTrue(button.checked);
		drag(parent, 10, 31);
		assertFalse(button.checked);
		// toward the state it is in: nothing
		drag(parent, 40, 70);
		assertFalse(button.checked);
		drag(parent, 60, 30);
		assertTrue(button.checked);
	}
}
