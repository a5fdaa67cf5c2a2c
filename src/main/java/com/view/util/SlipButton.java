/*
 * A slide-to-toggle view drawn from three images loaded at construction from files in the app's
 * private ftlib directory, each turned into a nine-patch drawable by NinePatchUtil and rasterized
 * to a bitmap. onTouch, registered as the view's own touch listener, tracks the finger in currentX
 * and sets dragging and checked. Every handled event ends with invalidate, and onDraw then picks a
 * background by the half that currentX lies in and places the thumb. The three stream fields are
 * static and public, so every instance reuses and overwrites them.
 */
package com.view.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 拖拽
 * 
 */
public class SlipButton extends View implements OnTouchListener{

	private Context context;
	private boolean dragging = false;
	private Bitmap bgLeftBitmap, bgRightBitmap, thumbBitmap;
	private Rect leftRect, rightRect;
	/**
	 * Becomes true when the finger is released in the right half; onDraw then pins the thumb to
	 * rightRect.
	 */
	private boolean checked = false;
	private boolean hasListener = false;
	private OnSlipChangeListener listener;
	/**
	 * currentX follows the finger while dragging. On release it is rewritten to a thumb-based
	 * value that onDraw uses to choose the background.
	 */
	private float downX, currentX;
	private boolean animating;
	
	public static InputStream leftStream = null;
	public static InputStream rightStream = null;
	public static InputStream thumbStream = null;

	public SlipButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlipButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// If a file can't be opened, its stream stays as before and decoding throws. The outer
		// catch fails the construction, since the view can't draw without its bitmaps.
		try {
			try {
				leftStream = new FileInputStream(new File(
						context.getDir("ftlib", Context.MODE_PRIVATE)
								.getAbsolutePath()
								+ File.separator
								+ "switchbtn_bg_left.9.png"));
				rightStream = new FileInputStream(new File(
						context.getDir("ftlib", Context.MODE_PRIVATE)
								.getAbsolutePath()
								+ File.separator
								+ "switchbtn_bg_right.9.png"));
				thumbStream = new FileInputStream(new File(
						context.getDir("ftlib", Context.MODE_PRIVATE)
								.getAbsolutePath()
								+ File.separator
								+ "switchbtn_bg_cicle.9.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			
			bgLeftBitmap = NinePatchUtil.drawableToBitmap(NinePatchUtil
					.createNinePatchDrawable(this.context, leftStream));
			bgRightBitmap = NinePatchUtil.drawableToBitmap(NinePatchUtil
					.createNinePatchDrawable(this.context, rightStream));
			thumbBitmap = NinePatchUtil.drawableToBitmap(NinePatchUtil
					.createNinePatchDrawable(this.context, thumbStream));
			
			// Thumb-sized slots at the left edge and at the right edge of the right background;
			// onDraw reads only their left x.
			leftRect = new Rect(0, 0, thumbBitmap.getWidth(), thumbBitmap
					.getHeight());
			// Example: a right background 100 wide and a thumb 40 wide give a slot from 60 to 100.
			rightRect = new Rect(bgRightBitmap.getWidth()
					- thumbBitmap.getWidth(), 0, bgRightBitmap.getWidth(),
					thumbBitmap.getHeight());
			this.setOnTouchListener(this);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			// A failing close skips the streams after it. A stream still null was never opened, nor
			// were the ones after it, since the files open in order.
			try {
				leftStream.close();
				rightStream.close();
				thumbStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float x = 0;
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		
		// Below half the left image's width the right image is drawn, otherwise the left one.
		if (currentX < bgLeftBitmap.getWidth()/2) {
			//右边
			canvas.drawBitmap(bgRightBitmap, matrix, paint);
		} else {
			//左边
			canvas.drawBitmap(bgLeftBitmap, matrix, paint);
		}

		// While dragging, the thumb is centred on the finger. Example: width 100, thumb 40 and
		// currentX 70 give x 50.
		if (dragging) {
			if (currentX >= bgLeftBitmap.getWidth()) {
				// Past the right edge x becomes the width minus half a thumb, which the clamp
				// below lowers to the width minus a full thumb: 80 becomes 60.
				x = bgLeftBitmap.getWidth() - thumbBitmap.getWidth() / 2;
			} else if (currentX < 0) {
				x = 0;
			} else {
				x = currentX - thumbBitmap.getWidth() / 2;
			}
		} else {
			if (checked) {
				x = rightRect.left;
				// Drawn over the background chosen above, so a checked switch at rest always shows
				// the left image.
				canvas.drawBitmap(bgLeftBitmap, matrix, paint);
			} else {
				x = leftRect.left;
			}
		}
		if (animating) {
			canvas.drawBitmap(bgLeftBitmap, matrix, paint);
			x = rightRect.left;
			animating = !animating;
		}
		// 限定滑动区域
		if (x < 0) {
			x = 0;
		} else if (x > bgLeftBitmap.getWidth() - thumbBitmap.getWidth()) {
			x = bgLeftBitmap.getWidth() - thumbBitmap.getWidth();
		}

		canvas.drawBitmap(thumbBitmap, x, 0, paint);
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press beyond the left image's width or height is not taken; returning false leaves
			// the event to the view's own handling.
			if (event.getX() > bgLeftBitmap.getWidth()
					|| event.getY() > bgLeftBitmap.getHeight()) {
				return false;
			} else {
				dragging = true;
				downX = event.getX();
				currentX = downX;
			}
			break;// 按下
		case MotionEvent.ACTION_OUTSIDE:
			break;
		case MotionEvent.ACTION_MOVE:
			// Only currentX moves here; checked stays as it is until release.
			currentX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			dragging = false;
			boolean lastChecked = checked;

			// Release in the right half sets checked and puts currentX at the width minus half a
			// thumb, so width 100 and thumb 40 give 80, which keeps onDraw on the left image.
			// Otherwise currentX shifts left by half a thumb, so a release at 30 gives 10.
			if (event.getX() >= bgLeftBitmap.getWidth() / 2) {
				currentX = bgLeftBitmap.getWidth()
						- thumbBitmap.getWidth() / 2;
				checked = true;
			} else {
				currentX = currentX - thumbBitmap.getWidth() / 2;
				checked = false;
			}
			if (hasListener && (lastChecked != checked)) {
				// OnSlipChangeListener declares no callback to notify
			}
			break;// 松开
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			boolean lastChecked1 = checked;

			// Cancel decides from the last tracked currentX rather than from the event's x.
			if (currentX >= bgLeftBitmap.getWidth() / 2) {
				currentX = bgLeftBitmap.getWidth()
						- thumbBitmap.getWidth() / 2;
				checked = true;
			} else {
				currentX = currentX - thumbBitmap.getWidth() / 2;
				checked = false;
			}
			if (hasListener && (lastChecked1 != checked)) {
				// OnSlipChangeListener declares no callback to notify
			}
			break;// 事件被拦截
		default:
			break;
		}
		// Every action repaints and is consumed, so later events of the gesture keep arriving
		// here.
		invalidate();
		return true;
	}
}
