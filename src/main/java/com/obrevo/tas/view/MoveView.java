/*
 * Keeps two matrices. baseMatrix is the fit-to-view transform captured on the first touch, and
 * matrix is the current one. Each touch event rebuilds matrix from savedMatrix, the matrix at the
 * start of the gesture, plus one drag or pinch step, then applies it. After every event the
 * listener learns whether the picture is at its base scale, within 1%. The touch handling works
 * only after setMoveViewOnTouchListener is called.
 */
package com.obrevo.tas.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView whose picture can be dragged and zoomed with two fingers. While the picture is at
 * its original scale it reports onFlipping(true), so a swipe may turn the page; while zoomed,
 * false.
 */
public class MoveView extends ImageView {

	public interface OnFlippingListener {
		void onFlipping(boolean isFlip);
	}

	private static final int NONE = 0, DRAG = 1, ZOOM = 2;

	private OnFlippingListener listener;
	/**
	 * Null until the first touch, since the fit-to-view matrix is taken from the laid-out view at
	 * that moment.
	 */
	private Matrix baseMatrix;							// 처음 크기
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;
	private int mode = NONE;

	public MoveView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public void setOnFlippingListener(OnFlippingListener listener) {
		this.listener = listener;
	}

	public void setMoveViewOnTouchListener() {
		setOnTouchListener(touchListener);
	}

	private OnTouchListener touchListener = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (baseMatrix == null) {
				// 첫 터치: 화면에 맞춘 크기를 원래 크기로 기억
				baseMatrix = new Matrix(getImageMatrix());
				// Switching to MATRIX with the captured matrix keeps the picture where FIT_CENTER
				// had drawn it.
				matrix.set(baseMatrix);
				setScaleType(ScaleType.MATRIX);
			}
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());
				mode = DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);
				// Below 10 pixels between the fingers the pinch is ignored, which also keeps the
				// scale divisor away from zero.
				if (oldDist > 10f) {
					savedMatrix.set(matrix);
					mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
					mode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// An unzoomed picture does not move under one finger, which leaves the swipe to
				// turn the page.
				if (mode == DRAG && isZoomed()) {
					matrix.set(savedMatrix);
					matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
				} else if (mode == ZOOM) {
					float newDist = spacing(event);
					if (newDist > 10f) {
						matrix.set(savedMatrix);
						// Scale is relative to the spread at the second finger's touch: 40 pixels
						// growing to 200 gives 5x, around the midpoint.
						float scale = newDist / oldDist;
						matrix.postScale(scale, scale, mid.x, mid.y);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
				// 원래 크기보다 작아지면 원래대로
				if (!isZoomed()) {
					matrix.set(baseMatrix);
				}
				break;
			}
			setImageMatrix(matrix);
			if (listener != null) {
				// Reported after every event, including mid-gesture, so a swipe is blocked as soon
				// as a pinch zooms in.
				listener.onFlipping(!isZoomed());
			}
			return true;
		}
	};

	private boolean isZoomed() {
		float[] base = new float[9], now = new float[9];
		baseMatrix.getValues(base);
		matrix.getValues(now);
		// Only the x scale is compared, with 1% slack: with base 0.5, 0.504 still counts as not
		// zoomed, since the threshold is 0.505.
		return now[Matrix.MSCALE_X] > base[Matrix.MSCALE_X] * 1.01f;
	}

	private float spacing(MotionEvent event) {
		// Reads pointers 0 and 1, so it is only called on events that carry two fingers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
