/*
 * Draws the bitmap through a shader in place of ImageView's drawing. The bitmap is scaled by the
 * larger of the width and height ratios so it covers the view, centred by a translation, and
 * painted as a circle whose radius is half the shorter side.
 */
package com.zenvotec.vivekananda;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its bitmap cut to a circle (centred, filling it). The drawable stays the
 * BitmapDrawable that was set, and any other drawable shows as it is.
 */
public class CircleImageView extends ImageView {

	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix m_matrix = new Matrix();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// Non-bitmap drawables, and a view not yet measured, fall back to ImageView's own drawing.
		if (!(drawable instanceof BitmapDrawable) || getWidth() == 0 || getHeight() == 0) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		float fRadius = Math.min(getWidth(), getHeight()) / 2f;
		// Cover scaling, for example: a 200x100 bitmap in a 100x100 view takes max(0.5, 1) = 1, so
		// it stays 200 wide and is shifted by (100-200)/2 = -50 to centre it.
		float fScale = Math.max(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
		m_matrix.setScale(fScale, fScale);
		m_matrix.postTranslate((getWidth() - bitmap.getWidth() * fScale) / 2f, (getHeight() - bitmap.getHeight() * fScale) / 2f);
		// CLAMP repeats the edge pixels beyond the bitmap.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(m_matrix);
		m_paint.setShader(shader);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, fRadius, m_paint);
	}
}
