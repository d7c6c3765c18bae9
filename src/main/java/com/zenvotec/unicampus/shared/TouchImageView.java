/*
 * Keeps its own matrix and a running zoom level. The first touch copies the view's current image
 * matrix and switches to MATRIX scaling. After that, the scale detector scales the matrix around
 * the fingers' focus, and one-finger moves translate it, but only once zoomed in.
 */
package com.zenvotec.unicampus.shared;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with two fingers (between 1x and 4x) and pans with one.
 */
public class TouchImageView extends ImageView {

	private final Matrix m_matrix = new Matrix();
	private final ScaleGestureDetector m_scaleDetector;
	private float m_fScale = 1f;
	private float m_fLastX, m_fLastY;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the new total zoom to 1..4 and turns it back into a step factor. For
				// example, at 3.5x with a gesture factor of 1.5, the total 5.25 clamps to 4, so
				// the step is 4/3.5 ≈ 1.14 and m_fScale becomes 4.
				float fFactor = Math.max(1f, Math.min(4f, m_fScale * detector.getScaleFactor())) / m_fScale;
				m_fScale *= fFactor;
				m_matrix.postScale(fFactor, fFactor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(m_matrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Copying before switching keeps the picture where the layout's scale type had drawn it.
		if (getScaleType() != ScaleType.MATRIX) {
			m_matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		m_scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			m_fLastX = event.getX();
			m_fLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning is skipped during a pinch and at 1x. The last point is still updated, so the
			// next move starts from here instead of jumping.
			if (!m_scaleDetector.isInProgress() && m_fScale > 1f) {
				m_matrix.postTranslate(event.getX() - m_fLastX, event.getY() - m_fLastY);
				setImageMatrix(m_matrix);
			}
			m_fLastX = event.getX();
			m_fLastY = event.getY();
			break;
		default:
			break;
		}
		// Returning true keeps the gesture's later events coming to this view.
		return true;
	}
}
