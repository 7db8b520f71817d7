/*
 * Tests how MediaManager, called on the game thread, builds music players from a file or from a
 * byte range of game.pack, and how it plays a game.pack video over the game view. setUp launches
 * the activity, gives the game view a 1280x720 surface and writes game.pack. Each test registers
 * its sources with Robolectric's MediaPlayer shadow, which decides whether preparing succeeds and
 * what duration a player reports. The video tests fire the VideoView listeners themselves, and
 * tearDown removes any video before the host shuts down.
 */
package com.telvinix.sf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import host.GameHost;

/**
 * Music and video as the engine asks for them on the game thread. Robolectric's MediaPlayer takes
 * the data sources registered here and its VideoView keeps the listeners, which the test calls in
 * the platform's place.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaManagerTest {
	private final GameHost host = new GameHost();
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		activity = host.launch();
		// GameHost.onGameThread needs a surface, so every call below depends on this step.
		host.surface(1280, 720);
		// Byte layout: "HEAD" at 0-3, "tune" at 4-7, "!" at 8 and "clip" at 9-12; the tests read
		// the ranges (4, 4) and (9, 4).
		Files.write(new File(activity.getExternalFilesDir(), "game.pack").toPath(),
				"HEADtune!clip".getBytes(StandardCharsets.US_ASCII));
	}

	@After
	public void tearDown() {
		// Removes a video left by a failed test; idling runs the UI work this leaves on the main
		// looper before the activity is destroyed.
		MediaManager.destroyVideo();
		ShadowLooper.idleMainLooper();
		host.shutdown();
	}

	/**
	 * MediaInfo takes a duration and a preparation delay; a delay of 0 lets prepare finish at
	 * once.
	 */
	private static void register(String source, int duration) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new MediaInfo(duration, 0));
	}

	@Test
	public void musicComesFromAFileOrASliceOfGamePack() throws Exception {
		String file = new File(activity.getExternalFilesDir(), "theme.ogg").getAbsolutePath();
		register(file, 3000);
		String missing = new File(activity.getExternalFilesDir(), "none.ogg").getAbsolutePath();
		// Setting this source throws, and createMusic must answer with null, as the last assertion
		// checks.
		ShadowMediaPlayer.addException(DataSource.toDataSource(missing),
				new FileNotFoundException(missing));
		// The platform reads the slice that the descriptor and offset give.
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			// The buffer is fixed at four bytes, so only four-byte slices map to a registered
			// name; with offset 4 this reads "tune".
			ByteBuffer slice = ByteBuffer.allocate(4);
			try {
				new FileInputStream(fd).getChannel().read(slice, offset);
			} catch (IOException e) {
				throw new AssertionError(e);
			}
			return new String(slice.array(), StandardCharsets.US_ASCII);
		});
		// Its duration of 2000 differs from the file's 3000, so the duration check below shows
		// which source the pack player got.
		register("tune", 2000);

		// createMusic is given a bare name, but the data source checked is the absolute path in
		// the external files dir.
		MediaPlayer fromFile = GameHost.onGameThread(() -> MediaManager.createMusic("theme.ogg"));
		MediaPlayer fromPack = GameHost.onGameThread(() -> MediaManager.createMusicfromGamePack(4, 4));
		assertEquals(DataSource.toDataSource(file), shadowOf(fromFile).getDataSource());
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(fromFile).getState());
		assertEquals(2000, fromPack.getDuration());
		// A file that cannot be set as a source yields null rather than an exception on the game
		// thread.
		assertNull(GameHost.onGameThread(() -> MediaManager.createMusic("none.ogg")));
	}

	/**
	 * Idling adds the view on the UI thread; the frame then holds the game view at 0 and the video
	 * at 1.
	 */
	private StretchedVideoView createVideo(int offset, int size) {
		GameHost.onGameThread(() -> MediaManager.createVideo("intro.mp4", offset, size));
		ShadowLooper.idleMainLooper();
		ViewGroup frame = (ViewGroup) activity.getView();
		assertEquals(2, frame.getChildCount());
		assertEquals(View.INVISIBLE, host.gameView().getVisibility());
		return (StretchedVideoView) frame.getChildAt(1);
	}

	/**
	 * Once the video is destroyed, the frame has only the game view again, and that view is
	 * visible.
	 */
	private void assertVideoGone() {
		GameHost.onGameThread(MediaManager::destroyVideo);
		ShadowLooper.idleMainLooper();
		assertEquals(1, ((ViewGroup) activity.getView()).getChildCount());
		assertEquals(View.VISIBLE, host.gameView().getVisibility());
	}

	@Test
	public void videoFromGamePackPlaysOverTheGameAndAgainAfterAPause() throws Exception {
		// Offset 9 and size 4 select "clip"; the VideoView is given a path whose file holds
		// exactly those bytes.
		StretchedVideoView video = createVideo(9, 4);
		ShadowVideoView platform = shadowOf(video);
		byte[] played = Files.readAllBytes(new File(platform.getVideoPath()).toPath());
		assertEquals("clip", new String(played, StandardCharsets.US_ASCII));
		platform.setDuration(5000);
		// The test plays the platform: it sets the duration, then reports the video prepared,
		// after which it counts as playing.
		platform.getOnPreparedListener().onPrepared(new MediaPlayer());
		assertTrue(GameHost.onGameThread(MediaManager::isVideoPlaying));
		assertEquals(5000, (int) GameHost.onGameThread(MediaManager::getVideoDuration));

		// After a pause and resume the shadow's START state shows the video was started again.
		host.controller().pause();
		host.controller().resume();
		assertTrue(GameHost.onGameThread(MediaManager::isVideoPlaying));
		assertEquals(ShadowVideoView.START, platform.getCurrentVideoState());
		assertVideoGone();
	}

	@Test
	public void aVideoThatFailsToLoadStopsAndGoes() {
		// A zero-length range is never prepared; the error callback alone must stop the video.
		shadowOf(createVideo(0, 0)).getOnErrorListener().onError(new MediaPlayer(),
				MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertFalse(GameHost.onGameThread(MediaManager::isVideoPlaying));
		assertVideoGone();
	}

	@Test
	public void aVideoPausedWhilePreparingGoesAndCanBeCreatedAgain() {
		// The activity pauses before the prepared callback ever arrives, so after resume nothing
		// plays.
		createVideo(9, 4);
		host.controller().pause();
		host.controller().resume();
		assertFalse(GameHost.onGameThread(MediaManager::isVideoPlaying));
		assertVideoGone();
		// A second video with the same range must again give two children, so the first leaves
		// nothing behind.
		createVideo(9, 4);
	}
}
