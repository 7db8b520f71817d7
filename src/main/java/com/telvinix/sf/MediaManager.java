/*
 * Static helpers that build prepared MediaPlayer objects for music and run one shared full-screen
 * video view through a small state machine guarded by sLock. createVideo sets PREPARING on the
 * calling thread and posts the view setup to MainActivity; the prepared, error and completion
 * listeners then move the state to PLAYING or STOPPED and wake any waiters. The query methods
 * block in waitForVideo while the state is PREPARING, handling game-thread events between waits.
 * onPause and onResume save and restore the playback position, and releaseVideoPlayer tears the
 * view down and always leaves the state STOPPED.
 */
package com.telvinix.sf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MediaManager {
    /**
     * Values stored in sVideoState; STOPPED is both the initial state and the state after any
     * release.
     */
    public static final int VIDEO_STATE_STOPPED = 1;
    public static final int VIDEO_STATE_PREPARING = 2;
    public static final int VIDEO_STATE_PLAYING = 3;
    public static final int VIDEO_STATE_PAUSED = 4;

    /**
     * Guards sVideoState, sSeekPos and sVideoView, and is the monitor that waitForVideo waits on
     * and that the listeners notify.
     */
    private static Object sLock = new Object();

    public static int sVideoState = VIDEO_STATE_STOPPED;

    /**
     * Playback position in milliseconds, saved by onPause and passed to seekTo by onResume; reset
     * to 0 on release.
     */
    private static int sSeekPos;
    private static StretchedVideoView sVideoView;

    /**
     * Returns a prepared player for a packaged asset, falling back to the same relative path under
     * the external files directory; any failure releases the player and returns null.
     */
    public static MediaPlayer createMusic(final String filePath) {
        MediaPlayer mp = new MediaPlayer();
        AssetFileDescriptor afd = null;
        MainActivity activity = MainActivity.self();
        try {
            try {
                // openFd throws when the asset is missing or cannot be opened as a descriptor,
                // which selects the external-file branch.
                afd = activity.getAssets().openFd(filePath);
            } catch (IOException e) {
                afd = null;
            }
            if (afd != null) {
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            }
            else {
                File obbdir = activity.getExternalFilesDir();
                // With no external directory no data source is set, so prepare throws and the
                // method returns null.
                if (obbdir != null) {
                    File obbfile = new File(obbdir,filePath);
                    mp.setDataSource(obbfile.getAbsolutePath());
                }
            }
            mp.prepare();
        } catch (Exception e) {
            Log.e("sf", e.getMessage());
            if (mp != null) {
                mp.reset();
                mp.release();
            }
            mp = null;
        }
        return mp;
    }

    /**
     * Plays a byte range of game.pack: offset and length pick where the sound starts in the file
     * and how many bytes it spans. Failures return null.
     */
    public static MediaPlayer createMusicfromGamePack(final int offset, final int length) {
        MediaPlayer mp = new MediaPlayer();
        FileInputStream f = null;

        try {
            File obbdir = MainActivity.self().getExternalFilesDir();
            File obbfile = new File(obbdir,"game.pack");
            f = new FileInputStream(obbfile);
            mp.setDataSource(f.getFD(), offset, length);
            f.close();
            mp.prepare();
        } catch (Exception e) {
            Log.e("sf", e.getMessage());
            if (mp != null) {
                mp.reset();
                mp.release();
            }
            mp = null;
        }
        return mp;
    }

    /**
     * The resource lookups run on the calling thread and are captured as finals; only the view
     * work is posted, so the method returns while the state is still PREPARING.
     */
    public static void createVideo(final String filePath, final int offset, final int diskSize) {
        synchronized(sLock) {
            sVideoState = VIDEO_STATE_PREPARING;
            final String videoPath = StretchedVideoView.getResourcesFileName(filePath);
            final int videoOffset = StretchedVideoView.getResourcesOffset(filePath);
            final String gamepackPath = StretchedVideoView.getResourcesFileName("game.pack");
            final int gamepackOffset = StretchedVideoView.getResourcesOffset("game.pack");
            MainActivity.post(new Runnable() {
                public void run() {
                    synchronized(sLock) {
                        // onPause or an error can set STOPPED before this posted work runs; in
                        // that case no view is built or started.
                        if (sVideoState != VIDEO_STATE_STOPPED) {
                            if (sVideoView != null)
                                sVideoView.stopPlayback();
                            // An existing view is reused after its playback stops; the game.pack
                            // path and offset are set only when a new view is created.
                            if (sVideoView == null) {
                                sVideoView = new StretchedVideoView(MainActivity.self());
                                sVideoView.setGamePackObbPath(gamepackPath);
                                sVideoView.setGamePackObbOffset(gamepackOffset);
                            }
                            MainActivity.self().addVideoView(sVideoView);
                            // Listeners are installed again on every call, so a reused view always
                            // reports to fresh listener objects.
                            sVideoView.setOnPreparedListener(new VideoViewOnPrepared());
                            sVideoView.setOnCompletionListener(new VideoViewOnCompletion());
                            sVideoView.setOnErrorListener(new VideoViewOnPreparedError());
                            sVideoView.setVideoPath(filePath, offset, diskSize, videoPath, videoOffset);
                            sVideoView.start();
                        }
                    }
                }
            });
        }
    }

    /**
     * Release happens later on the activity's thread, so the state can still be non-STOPPED just
     * after this returns.
     */
    public static void destroyVideo() {
        MainActivity.post(new Runnable() {
            public void run() {
                releaseVideoPlayer();
            }
        });
    }

    /**
     * Blocks while the video prepares, then returns the view's duration, or 0 when no view exists
     * (for example after an error released it).
     */
    public static int getVideoDuration() {
        synchronized(sLock) {
            waitForVideo();
            if (sVideoView != null) {
                return sVideoView.getDuration();
            } else return 0;
        }
    }

    public static int getVideoTime() {
        synchronized(sLock) {
            waitForVideo();
            if (sVideoView != null)
                return sVideoView.getCurrentPosition();
            else return 0;
        }
    }

    /**
     * After waitForVideo the state is no longer PREPARING, so this answers for a finished
     * preparation rather than a pending one.
     */
    public static boolean isVideoPlaying() {
        synchronized(sLock) {
            waitForVideo();
            return (sVideoState == VIDEO_STATE_PLAYING);
        }
    }

    public static void onPause() {
        synchronized(sLock) {
            if (sVideoView != null) {
                // A playing video only records its position here; onResume later seeks back to it
                // and restarts playback.
                if (sVideoState == VIDEO_STATE_PLAYING) {
                    sVideoState = VIDEO_STATE_PAUSED;
                    sSeekPos = sVideoView.getCurrentPosition();
                }
                else if (sVideoState == VIDEO_STATE_PREPARING) {
                    // Preparing is cancelled rather than deferred: STOPPED wakes any thread in
                    // waitForVideo and makes a late onPrepared leave the state alone.
                    sVideoState = VIDEO_STATE_STOPPED;
                    sVideoView.pause();
                    sLock.notifyAll();
                }
            }
        }
    }

    public static void onResume() {
        synchronized(sLock) {
            if (sVideoView != null)
                if (sVideoState == VIDEO_STATE_PAUSED) {
                    sVideoState = VIDEO_STATE_PLAYING;
                    sVideoView.seekTo(sSeekPos);
                    sVideoView.start();
                }
        }
    }

    /**
     * Wakes a thread blocked in waitForVideo so it goes round its loop and handles queued
     * game-thread events while preparation continues.
     */
    static void pumpEventsIfPreparing() {
        synchronized(sLock) {
            if (sVideoState == VIDEO_STATE_PREPARING)
                sLock.notifyAll();
        }
    }

    private static void releaseVideoPlayer() {
        synchronized(sLock) {
            // Runs when either the state or the view is still live, so a PREPARING state with no
            // view is still reset to STOPPED.
            if (sVideoState != VIDEO_STATE_STOPPED || sVideoView != null) {
                if (sVideoView != null) {
                    MainActivity.self().removeVideoView(sVideoView);
                    sVideoView.stopPlayback();
                    sSeekPos = 0;
                    sVideoView = null;
                }
                sVideoState = VIDEO_STATE_STOPPED;
            }
        }
    }

    public static void setGlobalVideoVolume(float volume) {
        StretchedVideoView.setGlobalVolume(volume);
    }

    /**
     * Callers hold sLock; wait() releases it so the listeners on other threads can change the
     * state and notify. Events are handled before each wait so the game thread keeps processing
     * input while it blocks.
     */
    private static void waitForVideo() {
        while (sVideoState == VIDEO_STATE_PREPARING) {
            try {
                MainActivity.gameThread.handleEvents();
                sLock.wait();
            } catch(InterruptedException e) {
                // Restores the interrupt flag and keeps looping; the wait only ends once the state
                // leaves PREPARING.
                Thread.currentThread().interrupt();
            }
        }
    }

    private static final class VideoViewOnCompletion implements MediaPlayer.OnCompletionListener {
        public void onCompletion(MediaPlayer mp) {
            // Finishing a video releases the whole view, so the next createVideo builds a new one.
            releaseVideoPlayer();
        }
    }

    private static final class VideoViewOnPreparedError implements MediaPlayer.OnErrorListener {
        /**
         * Only an error during preparation changes the state; returning false reports the error as
         * not handled.
         */
        public boolean onError(MediaPlayer mp, int what, int extra) {
            synchronized(sLock){
                if (sVideoState == VIDEO_STATE_PREPARING) {
                    sVideoState = VIDEO_STATE_STOPPED;
                    sLock.notifyAll();
                }
            }
            return false;
        }
    }

    private static final class VideoViewOnPrepared implements MediaPlayer.OnPreparedListener {
        public void onPrepared(MediaPlayer mp) {
            synchronized(sLock) {
                // A state already set to STOPPED by onPause or an error is left as it is, so a
                // cancelled video is not marked as playing.
                if (sVideoState == VIDEO_STATE_PREPARING) {
                    sVideoState = VIDEO_STATE_PLAYING;
                    sLock.notifyAll();
                }
            }
        }
    }
}
