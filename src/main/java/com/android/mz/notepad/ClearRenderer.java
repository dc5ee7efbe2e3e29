/*
 * Fills each GL frame with one solid color. setColor stores the red, green and blue parts,
 * onDrawFrame clears the color and depth buffers to that color at full opacity, and the viewport
 * follows the surface size.
 */
package com.android.mz.notepad;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 用setColor的颜色清屏
 */
public class ClearRenderer implements GLSurfaceView.Renderer {
	/**
	 * These are plain fields read on every frame and all start at 0, so frames are black until
	 * setColor is called.
	 */
	private float mRed, mGreen, mBlue;

	public void setColor(float r, float g, float b) {
		mRed = r;
		mGreen = g;
		mBlue = b;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		gl.glViewport(0, 0, w, h);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glClearColor(mRed, mGreen, mBlue, 1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	}
}
