/*
 * Holds the EGL display, config, context and window surface of one OpenGL ES 2 renderer.
 * chooseDepth comes before start, which initialises the display and creates the context;
 * createBackBufferSurface then binds a window surface to that context for drawing and swap.
 * destroySurface releases only the surface so it can be made again, and finish drops the context
 * and the display.
 */
package com.telvinix.sf;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

/**
 * EGL glue for the game thread: one OpenGL ES 2 context, and a window surface on the game view
 * that is made current for the native renderer.
 */
public class EglHelper {
	private static final String LOG_TAG = "EglHelper";
	/**
	 * Without a chooseDepth call, start asks for 32-bit colour with alpha.
	 */
	private int mDepth = 32;
	private EGLDisplay mDisplay = EGL14.EGL_NO_DISPLAY;
	private EGLConfig mConfig;
	private EGLContext mContext = EGL14.EGL_NO_CONTEXT;
	private EGLSurface mSurface = EGL14.EGL_NO_SURFACE;

	/**
	 * Remembers the colour depth that start() asks EGL for and returns it, so the caller can give
	 * the surface holder the matching pixel format.
	 */
	public int chooseDepth(DisplayMetrics metrics, int requestedDepth) {
		mDepth = requestedDepth;
		return mDepth;
	}

	public void start() {
		mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		// The major and minor versions land in the same array, at indexes 0 and 1.
		if (!EGL14.eglInitialize(mDisplay, version, 0, version, 1)) {
			throw new RuntimeException("eglInitialize failed: " + EGL14.eglGetError());
		}
		// Depth 16 asks for 5/6/5 red, green and blue with no alpha; 24 asks for 8/8/8 with no
		// alpha; 32 adds 8 bits of alpha. Each case gets a 16-bit depth buffer.
		int bits = mDepth == 16 ? 5 : 8;
		int[] attribs = { EGL14.EGL_RED_SIZE, bits, EGL14.EGL_GREEN_SIZE, mDepth == 16 ? 6 : 8,
				EGL14.EGL_BLUE_SIZE, bits, EGL14.EGL_ALPHA_SIZE, mDepth == 32 ? 8 : 0,
				EGL14.EGL_DEPTH_SIZE, 16, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL14.EGL_NONE };
		EGLConfig[] configs = new EGLConfig[1];
		int[] count = new int[1];
		// Only one config is taken, the first one EGL ranks; a count of 0 means none matched.
		if (!EGL14.eglChooseConfig(mDisplay, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
			throw new RuntimeException("no EGL config for depth " + mDepth);
		}
		mConfig = configs[0];
		int[] contextAttribs = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
		// No shared context is used, and the client version 2 matches the ES2 bit the config asked
		// for.
		mContext = EGL14.eglCreateContext(mDisplay, mConfig, EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
		if (mContext == null || mContext == EGL14.EGL_NO_CONTEXT) {
			throw new RuntimeException("eglCreateContext failed: " + EGL14.eglGetError());
		}
	}

	public void createBackBufferSurface(SurfaceHolder holder) {
		int[] attribs = { EGL14.EGL_NONE };
		mSurface = EGL14.eglCreateWindowSurface(mDisplay, mConfig, holder, attribs, 0);
		// A failed surface or make-current is only logged, whereas every failure in start throws.
		if (mSurface == null || mSurface == EGL14.EGL_NO_SURFACE
				|| !EGL14.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext)) {
			Log.e(LOG_TAG, "window surface not made current: " + EGL14.eglGetError());
		}
	}

	public void destroySurface() {
		if (mSurface != EGL14.EGL_NO_SURFACE) {
			// The surface is first released from being current, since EGL defers destroying a
			// surface that is still current.
			EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
					EGL14.EGL_NO_CONTEXT);
			EGL14.eglDestroySurface(mDisplay, mSurface);
			mSurface = EGL14.EGL_NO_SURFACE;
		}
	}

	public void finish() {
		if (mContext != EGL14.EGL_NO_CONTEXT) {
			// finish leaves mSurface alone, so destroySurface goes first.
			EGL14.eglDestroyContext(mDisplay, mContext);
			mContext = EGL14.EGL_NO_CONTEXT;
		}
		if (mDisplay != EGL14.EGL_NO_DISPLAY) {
			EGL14.eglTerminate(mDisplay);
			mDisplay = EGL14.EGL_NO_DISPLAY;
		}
	}

	public void swap() {
		EGL14.eglSwapBuffers(mDisplay, mSurface);
	}
}
