/*
 * An on/off switch that responds to taps and drags, drawn from four PNG files in a library
 * directory. The constructor decodes them and derives slideRange, the extra width of the sliding
 * strip over the background. onTouchEvent turns horizontal drags into offset, clamped to plus or
 * minus slideRange. On release it snaps back, toggles checked, or lets the base class deliver a
 * click to onClick, which toggles. onDraw uses checked and offset to choose the window of the
 * strip images that is stretched over the background.
 */
package com.view.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import proguard.ftsafe.util.LibDirs;

/**
 * 点击
 * 
 */
public class SwitchButton extends View implements OnClickListener{
	private Bitmap slideLeftBitmap;
	private Bitmap slideRightBitmap;
	private Bitmap backgroundBitmap;
	private Bitmap frameBitmap;

	private float currentX = 0;
	private float downX = 0;

	/**
	 * Public and starting as true; a change made from outside shows at the next repaint.
	 */
	public boolean checked = true;

	private Rect bounds = null;
	private Rect slideRect = null;
	private Paint paint = null;
	/**
	 * The current drag distance in pixels, limited to plus or minus slideRange.
	 */
	private int offset = 0;
	private int slideRange;

	private OnSwitchChangeListener listener = null;
	/**
	 * Marks a move in the direction that can't toggle; a later release at offset 0 then consumes
	 * the event, so no click toggles the switch.
	 */
	private boolean dragged = false;

	/**
	 * Static, so every instance shares them; each constructor reopens and closes them in turn.
	 */
	private static InputStream sliderStream = null;
	private static InputStream frameStream = null;
	private static InputStream backgroundStream = null;
	private static InputStream maskStream = null;
	
	public SwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 图片位于ftlib目录: 滑块底色、滑块、背景、边框
		String dir = LibDirs.getLibDirPath(context) + File.separator;
		// Each stream is closed right after its decode, and any IOException makes construction
		// fail.
		try {
			maskStream = new FileInputStream(dir + "switchbtn_mask.png");
			slideLeftBitmap = BitmapFactory.decodeStream(maskStream);
			maskStream.close();
			sliderStream = new FileInputStream(dir + "switchbtn_slider.png");
			slideRightBitmap = BitmapFactory.decodeStream(sliderStream);
			sliderStream.close();
			backgroundStream = new FileInputStream(dir + "switchbtn_bg.png");
			backgroundBitmap = BitmapFactory.decodeStream(backgroundStream);
			backgroundStream.close();
			frameStream = new FileInputStream(dir + "switchbtn_frame.png");
			frameBitmap = BitmapFactory.decodeStream(frameStream);
			frameStream.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		bounds = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
		slideRect = new Rect();
		paint = new Paint();
		// 滑块图比背景宽出的部分即滑动范围
		slideRange = slideLeftBitmap.getWidth() - backgroundBitmap.getWidth();
		setOnClickListener(this);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs and always takes the background's size.
		setMeasuredDimension(backgroundBitmap.getWidth(),
				backgroundBitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// At rest while checked, or while dragging right (allowed only when checked), the window
		// ends at the strip's right edge and shifts left by offset. Example: strip 150, background
		// 100 and offset 20 give source 30 to 130.
		if (offset > 0 || (offset == 0 && checked)) {
			if (slideRect != null) {
				slideRect.set(slideRange - offset, 0, slideLeftBitmap
						.getWidth()
						- offset, backgroundBitmap.getHeight());
			}
		} else if (offset < 0 || (offset == 0 && !checked)) {
			if (slideRect != null) {
				slideRect.set(-offset, 0, backgroundBitmap.getWidth() - offset,
						backgroundBitmap.getHeight());
			}
		}

		// Draws into an offscreen layer the size of the background, which restoreToCount
		// composites onto the canvas.
		int saved = canvas.saveLayer(new RectF(bounds), null,
				Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
						| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
						| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
						| Canvas.CLIP_TO_LAYER_SAVE_FLAG);

		// Both strip images are cropped by the same slideRect and scaled into bounds; the
		// background and frame are then drawn unscaled on top, in that order.
		canvas.drawBitmap(slideLeftBitmap, slideRect, bounds, null);
		canvas.drawBitmap(slideRightBitmap, slideRect, bounds, null);
		canvas.drawBitmap(backgroundBitmap, 0, 0, null);

		canvas.drawBitmap(frameBitmap, 0, 0, paint);

		canvas.restoreToCount(saved);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			currentX = event.getX();
			// Positive for a rightward move from the press point.
			offset = (int) (currentX - downX);
			// A move in the direction that can't change the state is held at 0 and recorded in
			// dragged.
			if ((checked && offset < 0) || (!checked && offset > 0)) {
				dragged = true;
				offset = 0;
			}
			// Example: slideRange 50 and a move of 80 give offset 50.
			if (Math.abs(offset) > slideRange) {
				offset = offset > 0 ? slideRange : -slideRange;
			}
			invalidate();
			// Returning true here keeps MOVE events from the base class.
			return true;
		case MotionEvent.ACTION_UP:
			// Less than half the range snaps back and consumes the release, so no click follows.
			// Example: with range 50, an offset of 20 returns to 0.
			if (Math.abs(offset) > 0 && Math.abs(offset) < slideRange / 2) {
				offset = 0;
				invalidate();
				return true;
			} else if (Math.abs(offset) > slideRange / 2
					&& Math.abs(offset) <= slideRange) {
				offset = offset > 0 ? slideRange : -slideRange;
				checked = !checked;
				if (listener != null) {
					// OnSwitchChangeListener declares no callback to notify
				}
				invalidate();
				offset = 0;
				return true;
			} else if (offset == 0 && dragged) {
				offset = 0;
				dragged = false;
				return true;
			}
			// A plain tap, or an offset of exactly half such as 25 of 50, matches no branch; the
			// base class then handles the release, which for this clickable view can end in
			// onClick.
			return super.onTouchEvent(event);
		}
		invalidate();
		return super.onTouchEvent(event);
	}

	public void onClick(View v) {
		offset = checked ? slideRange : -slideRange;
		checked = !checked;
		if (listener != null) {
			// OnSwitchChangeListener declares no callback to notify
		}
		// invalidate only schedules a draw, and offset is reset before that draw runs, so onDraw
		// shows the new state at rest.
		invalidate();
		offset = 0;
	}
}
