/*
 * Declares the native entry points the Java side calls into: per-frame drawing, pause, resume and
 * stop, render size changes, touch and scroll input, and hardware key presses, plus queries for
 * the build kind and the architecture name.
 */
package com.telvinix.sf;

public class CAndroidApplication {
	public static native void appDraw();

	public static native String getArchName();

	public static native boolean isDebugAssembly();

	public static native void onRenderRectChanged(int width, int height);

	public static native void onScroll(int numFingers, float x, float y, float x2, float y2);

	public static native void pause();

	public static native void resume();

	public static native void stop();

	public static native void onTouchBegin(int numFingers, float x, float y);

	public static native void onTouchEnd(int numFingers, float x, float y);

	public static native void onTouchMove(int numFingers, float x, float y);

	public static native void onKeyDown(int keyCode);

	public static native void onBackButton();

	public static native void onMenuButton();

	public static native void onSearchButton();
}
