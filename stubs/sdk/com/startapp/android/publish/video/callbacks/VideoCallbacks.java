/*
 * Stand-in for the StartApp SDK's video callbacks interface
 * (com.startapp.android.publish.video.callbacks.VideoCallbacks): the listeners a video player is
 * given and the video's address.
 */
package com.startapp.android.publish.video.callbacks;

public interface VideoCallbacks {
    interface ErrorListener {
    }

    interface CompletionListener {
    }

    interface ProgressListener {
    }

    interface ReadyListener {
    }

    interface StateListener {
    }

    void setErrorListener(ErrorListener listener);

    void setCompletionListener(CompletionListener listener);

    void setProgressListener(ProgressListener listener);

    void setReadyListener(ReadyListener listener);

    void setStateListener(StateListener listener);

    void setVideoUrl(String videoUrl);
}
