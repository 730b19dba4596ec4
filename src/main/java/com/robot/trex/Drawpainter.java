/*
 * Draws the two control knob bitmaps onto a transparent surface layered above the rest of the
 * window. The constructor keeps the holder, canvas and paint in static fields and loads both
 * bitmaps, so the static drawKnob can be called from another class once an instance exists. Each
 * drawKnob call clears the whole surface and redraws both knobs, and a knob whose x is passed as 0
 * is drawn again at its last remembered position.
 */
package com.robot.trex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class Drawpainter extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "drawpainter";

	static Paint mPaint = null;
	static SurfaceHolder mSurfaceHolder = null;
	static Canvas mCanvas = null;
	static Bitmap lKnobBitmap;
	static Bitmap rKnobBitmap;
	/**
	 * Last drawn position of each knob, reused whenever drawKnob receives 0 as that knob's x.
	 */
	static int oldLeftX, oldLeftY, oldRightX, oldRightY;

	public Drawpainter(Context context, AttributeSet attrs) {

		super(context, attrs);

		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
		mCanvas = new Canvas();
		mPaint = new Paint();
		// Bitmaps are loaded, and the surface made translucent and placed on top, only on a device
		// and not in a layout editor preview.
		if (isInEditMode() == false) {
			setZOrderOnTop(true);
			mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);

			lKnobBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.leftknob);
			rKnobBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.rightknob);
		}
	}

	/**
	 * Passing 0 for x1 or x2 redraws that knob where it was last drawn and ignores the matching y;
	 * for example drawKnob(0, 50, 300, 80) leaves the left knob in place and moves the right knob
	 * to (300, 80).
	 */
	public static void drawKnob(int x1, int y1, int x2, int y2) {
		synchronized (mSurfaceHolder) {
			Log.d("TREX", "draw");
			mCanvas = mSurfaceHolder.lockCanvas();
			// There is no canvas before the surface is created or after it is destroyed.
			if (mCanvas == null)
				return;
			// Clearing to transparent first erases the previous frame, so only the two knobs show
			// over the views beneath.
			mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			if (x1 != 0) {
				oldLeftX = x1;
				oldLeftY = y1;
				mCanvas.drawBitmap(lKnobBitmap, x1, y1, mPaint);
			} else {
				mCanvas.drawBitmap(lKnobBitmap, oldLeftX, oldLeftY, mPaint);
			}
			if (x2 != 0) {
				oldRightX = x2;
				oldRightY = y2;
				mCanvas.drawBitmap(rKnobBitmap, x2, y2, mPaint);
			} else {
				mCanvas.drawBitmap(rKnobBitmap, oldRightX, oldRightY, mPaint);
			}
		}
		mSurfaceHolder.unlockCanvasAndPost(mCanvas);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.i(TAG, "surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(TAG, "surfaceCreat");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "surfaceDestory");
	}

}
