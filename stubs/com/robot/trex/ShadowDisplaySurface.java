// Stand-in for the phone's display surface, for Robolectric only. Robolectric's own SurfaceView
// shadow hands out a holder whose lockCanvas() returns null; on a phone the surface gives a
// canvas while the view is shown. This holder gives a Canvas over a Bitmap of the view's
// size then, and null as a phone does before the surface is created or after it is destroyed.
// Registered in src/test/resources/robolectric.properties.
package com.robot.trex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowDisplaySurface extends ShadowSurfaceView {

	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas() {
			if (!realView.isShown())
				return null;
			return new Canvas(Bitmap.createBitmap(Math.max(1, realView.getWidth()),
					Math.max(1, realView.getHeight()), Bitmap.Config.ARGB_8888));
		}
	};

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}
}
