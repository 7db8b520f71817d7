/*
 * Stores the five listeners and the video URL given to a VideoCallbacks implementation, and leaves
 * every other interface method to subclasses; each setter replaces the earlier value.
 */
package com.startapp.android.publish.video.callbacks;

/**
 * Partial {@link VideoCallbacks} implementation for holding the listeners and other data
 */
public abstract class BaseVideoCallbacks implements VideoCallbacks {

	/**
	 * These fields are protected so subclasses can call the listeners directly; each one stays
	 * null until its setter runs, so check it before calling.
	 */
	protected ErrorListener errorListener;
	protected CompletionListener completionListener;
	protected ProgressListener progressListener;
	protected ReadyListener readyListener;
	protected StateListener stateListener;
	protected String videoUrl;
	
	@Override
	public void setErrorListener(ErrorListener listener) {
		this.errorListener = listener;		
	}	
	
	@Override
	public void setCompletionListener(CompletionListener listener) {
		this.completionListener = listener;		
	}	

	@Override
	public void setProgressListener(ProgressListener listener) {
		this.progressListener = listener;		
	}	
	
	@Override
	public void setReadyListener(ReadyListener listener) {
		this.readyListener = listener;		
	}	

	@Override
	public void setStateListener(StateListener listener) {
		this.stateListener = listener;		
	}	

	@Override
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

}
