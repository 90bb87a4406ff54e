package com.belmetix.mobile.utilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class ImageHelper {

	/**
	 * A copy of the bitmap whose corners are cut round to the given radius in pixels; the cut
	 * corners are transparent.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
		// ARGB_8888 lets the cut corners hold transparency, whatever the source's config.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// This rounded shape is only a mask. Its alpha matters, not its colour.
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// Keeps the picture only where the rounded rectangle was drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Source and destination are the same rectangle, so nothing is scaled.
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
