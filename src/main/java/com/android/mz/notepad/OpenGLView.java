/*
 * A GL surface whose touch handler converts the touch position to fractions of the view size. It
 * then passes them, with 1.0, to the renderer's setColor on the GL thread.
 */
package com.android.mz.notepad;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class OpenGLView extends GLSurfaceView {

	ClearRenderer mRenderer;

	public OpenGLView(Context context) {

		super(context);

		mRenderer = new ClearRenderer();

		setRenderer(mRenderer);

	}

	public OpenGLView(Context context, AttributeSet attrs) {

		super(context, attrs);

		mRenderer = new ClearRenderer();

		setRenderer(mRenderer);

	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {

		// Example: a touch at (540, 960) on a 1080x1920 view gives x 0.5 and y 0.5.
		final float x = event.getX() / getWidth(), y = event.getY() / getHeight();
		// queueEvent runs the call on the renderer thread, so the renderer is not touched from the
		// UI thread.
		queueEvent(new Runnable() {

			public void run() {

				mRenderer.setColor(x,

				y, 1.0f);

			}

		});

		return true;

	}

}
