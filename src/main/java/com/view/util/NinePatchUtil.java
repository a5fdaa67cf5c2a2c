/*
 * Turns a PNG stream whose one-pixel border carries nine-patch markers into a drawable at run
 * time, and rasterizes a drawable back into a bitmap. createNinePatchDrawable decodes the image
 * and scans the top and left marker rows into a chunk byte array. It then lets readPadding fill in
 * the padding from the bottom and right markers, crops the border, attaches the chunk to the
 * bitmap by reflection, sets its density and hands it to convert. convert reads the padding back
 * from the chunk and builds a NinePatchDrawable, or a plain BitmapDrawable when no chunk is
 * attached. Any failure is rethrown unchanged through sneakyThrow.
 */
package com.view.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

public final class NinePatchUtil {
	/**
	 * 生成NinePatchDrawable
	 * 
	 * @param context
	 * @param is
	 * @return
	 */
	public static Drawable createNinePatchDrawable(Context context,
			InputStream is) {
		try {
			// BitmapFactory returns null for an undecodable stream, so the next line then throws.
			// The image must be at least 3 by 3 pixels, since each marker array below is two
			// shorter than its side and its index 0 is read.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			final int width = bitmap.getWidth();
			final int height = bitmap.getHeight();
			int xDivCount = 0;
			int yDivCount = 0;

			// 32 byte chunk header, filled in after the divs are known
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The header is zero-filled, so any field not set later in this method or in
			// readPadding stays 0. Div positions are appended from byte 32 on.
			for (int i = 0; i < 32; i++) {
				out.write(0);
			}

			// x方向可拉伸区域(顶边)
			final int[] xPixels = new int[width - 2];
			// Reads the top row without its two corner pixels, so index i here is image column
			// i+1.
			bitmap.getPixels(xPixels, 0, width, 1, 0, width - 2, 1);
			boolean xStartsBlack = xPixels[0] == Color.BLACK;
			boolean xEndsBlack = xPixels[xPixels.length - 1] == Color.BLACK;
			// Starting from 0 makes a black first pixel count as a change at index 0. Example:
			// length 10 with black at 3 to 5 writes divs 3 and 6, giving xDivCount 2 and xRegions
			// 3.
			int lastColor = 0;
			for (int i = 0; i < xPixels.length; i++) {
				// Each change of pixel value writes a div at the index where the new run starts.
				if (lastColor != xPixels[i]) {
					xDivCount++;
					writeInt(out, i);
					lastColor = xPixels[i];
				}
			}
			// A run that reaches the last pixel has no later change, so its end is written as the
			// array length to close it.
			if (xEndsBlack) {
				xDivCount++;
				writeInt(out, xPixels.length);
			}
			// Divs split the row into divCount+1 regions, and a div at either edge leaves an empty
			// region there that is not counted. Example: black at 0 to 3 of 10 gives divs 0 and 4,
			// so regions are 3-1=2.
			int xRegions = xDivCount + 1;
			if (xStartsBlack) {
				xRegions--;
			}
			if (xEndsBlack) {
				xRegions--;
			}

			// y方向可拉伸区域(左边)
			final int[] yPixels = new int[height - 2];
			// Stride 1 with width 1 stores the left column, without its corners, as a contiguous
			// array, so index i is image row i+1.
			bitmap.getPixels(yPixels, 0, 1, 0, 1, 1, height - 2);
			boolean yStartsBlack = yPixels[0] == Color.BLACK;
			boolean yEndsBlack = yPixels[yPixels.length - 1] == Color.BLACK;
			lastColor = 0;
			for (int i = 0; i < yPixels.length; i++) {
				if (lastColor != yPixels[i]) {
					yDivCount++;
					writeInt(out, i);
					lastColor = yPixels[i];
				}
			}
			if (yEndsBlack) {
				yDivCount++;
				writeInt(out, yPixels.length);
			}
			int yRegions = yDivCount + 1;
			if (yStartsBlack) {
				yRegions--;
			}
			if (yEndsBlack) {
				yRegions--;
			}

			// Writes one int per region, all with the value 1; their count must match byte 3 set
			// below.
			for (int i = 0; i < xRegions * yRegions; i++) {
				writeInt(out, 1);
			}

			final byte[] chunk = out.toByteArray();
			// Header bytes: byte 0 is set to 1, bytes 1 and 2 hold the div counts and byte 3 the
			// region count, each count in a single byte.
			chunk[0] = 1;
			chunk[1] = (byte) xDivCount;
			chunk[2] = (byte) yDivCount;
			chunk[3] = (byte) (xRegions * yRegions);
			// Must run on the uncropped bitmap, since the padding markers are in its bottom row
			// and right column.
			readPadding(bitmap, chunk);

			Bitmap ninePatchBitmap;
			// If the platform rejects the chunk, the bitmap is handed on whole, border pixels
			// included.
			if (NinePatch.isNinePatchChunk(chunk)) {
				// 去掉四周的标记像素, 再把chunk写入Bitmap
				ninePatchBitmap = Bitmap.createBitmap(bitmap, 1, 1,
						bitmap.getWidth() - 2, bitmap.getHeight() - 2);
				// The source is recycled only after the cropped copy exists, since createBitmap
				// reads from it.
				bitmap.recycle();
				// The chunk goes into the private mNinePatchChunk field so that convert can read
				// it through getNinePatchChunk.
				Field field = ninePatchBitmap.getClass().getDeclaredField(
						"mNinePatchChunk");
				field.setAccessible(true);
				field.set(ninePatchBitmap, chunk);
			} else {
				ninePatchBitmap = bitmap;
			}

			// Setting the display's densityDpi marks the bitmap as native to that display, so it
			// is not rescaled when drawn there.
			setDensity(context, ninePatchBitmap);

			return convert(context, ninePatchBitmap);
		} catch (Throwable t) {
			// sneakyThrow rethrows the original Throwable, checked ones included, without
			// wrapping; the throw keyword only tells the compiler that the method ends here.
			throw sneakyThrow(t);
		}
	}

	/**
	 * 从Bitmap的底边与右边读取有效的绘制区域(padding)
	 * 
	 * @param src
	 * @param chunk
	 */
	private static void readPadding(Bitmap src, byte[] chunk) {
		// Writes into the chunk offsets 12, 16, 20 and 24, which convert reads as left, right, top
		// and bottom padding. A side with no black pixel keeps the 0 from the header.
		final int[] pixels = new int[src.getWidth() - 2];
		src.getPixels(pixels, 0, pixels.length, 1, src.getHeight() - 1,
				pixels.length, 1);
		for (int i = 0; i < pixels.length; i++) {
			if (pixels[i] == Color.BLACK) {// 有效绘制区
				// Left padding is the index of the first black pixel in the bottom row, counted
				// from just after the corner.
				writeIntToBytes(chunk, 12, i);
				break;
			}
		}
		for (int i = pixels.length - 1; i >= 0; i--) {
			if (pixels[i] == Color.BLACK) {
				// Distance from the last marker pixel to the edge. Example: length 10, last marker
				// at 6 gives 3.
				writeIntToBytes(chunk, 16, pixels.length - i - 1);
				break;
			}
		}
		// The right column, corners excluded, gives top and bottom padding in the same way that
		// the bottom row gives left and right.
		final int[] rightPixels = new int[src.getHeight() - 2];
		src.getPixels(rightPixels, 0, 1, src.getWidth() - 1, 1, 1,
				rightPixels.length);
		for (int i = 0; i < rightPixels.length; i++) {
			if (rightPixels[i] == Color.BLACK) {// 有效绘制区
				writeIntToBytes(chunk, 20, i);
				break;
			}

		}
		for (int i = rightPixels.length - 1; i >= 0; i--) {
			if (rightPixels[i] == Color.BLACK) {
				writeIntToBytes(chunk, 24, rightPixels.length - i - 1);
				return;
			}
		}
	}

	/**
	 * Little-endian, lowest byte first; each cast keeps only the low 8 bits.
	 */
	private static void writeIntToBytes(byte[] bytes, int position, int value) {
		bytes[position + 0] = (byte) (value >> 0);
		bytes[position + 1] = (byte) (value >> 8);
		bytes[position + 2] = (byte) (value >> 16);
		bytes[position + 3] = (byte) (value >> 24);
	}

	/**
	 * Appends the value to the stream in the same little-endian order as writeIntToBytes.
	 */
	private static void writeInt(OutputStream out, int value) throws IOException {
		out.write(value >> 0 & 0xff);
		out.write(value >> 8 & 0xff);
		out.write(value >> 16 & 0xff);
		out.write(value >> 24 & 0xff);
	}

	/**
	 * Each byte is sign-extended before the OR, so the result equals the written value for 0 to
	 * 127, where the higher bytes are 0 and the low byte has no sign bit.
	 */
	private static int readIntFromBytes(byte[] bytes, int position) {
		int b0 = bytes[position + 0];
		int b1 = bytes[position + 1];
		int b2 = bytes[position + 2];
		int b3 = bytes[position + 3];
		return b0 | b1 << 8 | b2 << 16 | b3 << 24;
	}

	private static void setDensity(Context context, Bitmap ninePatchBitmap) {

		final DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(metrics);

		ninePatchBitmap.setDensity(metrics.densityDpi);
	}

	private static Drawable convert(Context context, Bitmap ninePatchBitmap) {

		// The chunk is null when it was rejected in createNinePatchDrawable, and the bitmap then
		// becomes a plain, unstretchable drawable.
		if (ninePatchBitmap.getNinePatchChunk() == null) {

			return new BitmapDrawable(ninePatchBitmap);
		}

		final Rect paddingRect = new Rect();
		final byte[] buf = ninePatchBitmap.getNinePatchChunk();
		paddingRect.left = readIntFromBytes(buf, 12);
		paddingRect.right = readIntFromBytes(buf, 16);
		paddingRect.top = readIntFromBytes(buf, 20);
		paddingRect.bottom = readIntFromBytes(buf, 24);

		return new NinePatchDrawable(context.getResources(), ninePatchBitmap,
				ninePatchBitmap.getNinePatchChunk(), paddingRect, null);
	}

	/**
	 * 将Drawable转至Bitmap
	 * 
	 * @param drawable
	 * @return
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {

		// Anything not reported as OPAQUE gets an alpha channel; opaque drawables use the 16-bit
		// RGB_565.
		Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
				: Config.RGB_565;

		// Sized to the intrinsic size, so a nine-patch is drawn unstretched at its cropped size.
		// createBitmap rejects a size of 0 or less, such as the -1 reported by a drawable without
		// an intrinsic size.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), config);

		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);

		return bitmap;
	}

	// 不声明而抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		// The cast is unchecked and erased, so the original Throwable is thrown as is and the
		// RuntimeException return is never reached.
		throw (T) thrown;
	}
}
