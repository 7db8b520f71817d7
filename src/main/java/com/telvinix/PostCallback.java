/*
 * Hands runnables to either the game thread or the main thread to run.
 */
package com.telvinix;

public interface PostCallback {
	void postToGameThread(Runnable runnable);
	void postToMainThread(Runnable runnable);
}
