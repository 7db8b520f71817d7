package host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvinix.sf.GameView;
import com.telvinix.sf.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.RobolectricInternals;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import engine.EngineRecord;
import standin.SdkRecord;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part for the start and the tests: places a game.xml the way the code reads
 * it, runs the launcher activity, gives the game view a surface, and tells what the screen shows.
 */
public final class GameHost {
	private ActivityController<com.telvinix.MountainCrime.MainActivity> mController;
	private boolean mSurfaced;
	private boolean mEnded;
	private ActivityController<? extends Activity> mStarted;
	private int mStartedRequest;

	/** A game.xml beside a .loadmain marker in the external files dir makes the app read it. */
	public static void place(String gameXml) throws IOException {
		File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		dir.mkdirs();
		Files.write(new File(dir, "game.xml").toPath(), gameXml.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, ".loadmain").toPath(), new byte[0]);
	}

	/**
	 * Installs the app with the given assets (name, text) beside or in place of the built ones,
	 * as a build with them would be: a copy of the package holding them, which the app's package
	 * reads from then on.
	 */
	public static void install(Map<String, String> assets) throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		File apk = new File(app.getCacheDir(), "installed.apk");
		try (ZipFile built = new ZipFile(app.getPackageResourcePath());
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
			for (ZipEntry entry : Collections.list(built.entries())) {
				if (!entry.getName().startsWith("assets/") || !assets.containsKey(entry.getName().substring(7))) {
					ZipEntry copy = new ZipEntry(entry);
					copy.setCompressedSize(-1);
					out.putNextEntry(copy);
					try (InputStream in = built.getInputStream(entry)) {
						in.transferTo(out);
					}
				}
			}
			for (Map.Entry<String, String> asset : assets.entrySet()) {
				out.putNextEntry(new ZipEntry("assets/" + asset.getKey()));
				out.write(asset.getValue().getBytes(StandardCharsets.UTF_8));
			}
		}
		ReflectionHelpers.setField(ReflectionHelpers.getField(app.getBaseContext(), "mPackageInfo"),
				"mResDir", apk.getPath());
	}

	/**
	 * The app ends its process when its activity is destroyed, so that no static state survives
	 * into the next launch; Robolectric keeps the classes loaded. For a launch in a new process,
	 * this runs the static initializers of the given classes again, in the order given.
	 */
	public static void newProcess(Class<?>... classes) throws ReflectiveOperationException {
		for (Class<?> loaded : classes) {
			RobolectricInternals.performStaticInitialization(loaded);
		}
	}

	/**
	 * Create, start, resume, on a device with 1 GB of free storage (Robolectric's has none); an
	 * exit of the process on the way comes out as SecurityException.
	 */
	public com.telvinix.MountainCrime.MainActivity launch() {
		EngineRecord.clear();
		SdkRecord.clear();
		ShadowStatFs.registerStats("/", 1 << 18, 1 << 18, 1 << 18);
		System.setProperty(ExitGuard.TRAP, "true");
		mController = Robolectric.buildActivity(com.telvinix.MountainCrime.MainActivity.class);
		try {
			mController.setup();
		} catch (SecurityException processEnded) {
			mEnded = true;
			throw processEnded;
		}
		return mController.get();
	}

	public ActivityController<com.telvinix.MountainCrime.MainActivity> controller() {
		return mController;
	}

	public GameView gameView() {
		View content = mController.get().getView();
		return content == null ? null : (GameView) ((ViewGroup) content).getChildAt(0);
	}

	public void surface(int width, int height) {
		GameView view = gameView();
		mSurfaced = true;
		view.surfaceCreated(view.getHolder());
		view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, width, height);
	}

	/**
	 * Runs the activity that the app starts for a result, as the system would (create, start,
	 * resume), waiting up to the given time for the app to start one; null if it starts none.
	 */
	public Activity openStarted(long waitMillis) throws ClassNotFoundException {
		ShadowActivity launcher = shadowOf(mController.get());
		if (!await(() -> launcher.peekNextStartedActivityForResult() != null, waitMillis)) {
			return null;
		}
		ShadowActivity.IntentForResult started = launcher.getNextStartedActivityForResult();
		mStartedRequest = started.requestCode;
		mStarted = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
				.asSubclass(Activity.class), started.intent).setup();
		return mStarted.get();
	}

	/**
	 * Waits up to the given time for the started activity to finish, then hands its result to
	 * the app, as the system would; false if it did not finish. An exit of the process that the
	 * result leads to comes out as SecurityException.
	 */
	public boolean awaitResult(long waitMillis) {
		Activity started = mStarted.get();
		if (!await(started::isFinishing, waitMillis)) {
			return false;
		}
		mStarted.pause().stop().destroy();
		try {
			shadowOf(mController.get()).callOnActivityResult(mStartedRequest,
					shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
		} catch (SecurityException processEnded) {
			mEnded = true;
			throw processEnded;
		}
		return true;
	}

	/**
	 * Waits up to 5 s for the engine to get a line; false if it never does. The waits here are
	 * real: SystemClock.sleep would only move the app's clock on, by seconds a call.
	 */
	public static boolean await(String line) {
		return await(() -> EngineRecord.lines().contains(line));
	}

	/** Waits up to 5 s, running the main looper, for the condition to hold; false if it never does. */
	public static boolean await(BooleanSupplier condition) {
		return await(condition, 5000);
	}

	/** Waits up to the given time, running the main looper, for the condition to hold; false if it never does. */
	public static boolean await(BooleanSupplier condition, long waitMillis) {
		long end = System.currentTimeMillis() + waitMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() >= end) {
				return false;
			}
			ShadowLooper.idleMainLooper();
			LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(10));
		}
		return true;
	}

	/**
	 * Makes a call on the game thread, as the engine does, and gives back its result. The main
	 * looper keeps running meanwhile, for calls that wait on the UI thread. Needs a surface.
	 */
	public static <T> T onGameThread(Callable<T> call) {
		FutureTask<T> task = new FutureTask<T>(call);
		MainActivity.gameThread.post(task);
		long end = System.currentTimeMillis() + 5000;
		while (!task.isDone()) {
			if (System.currentTimeMillis() > end) {
				task.cancel(true);
				throw new AssertionError("the game thread never ran the call");
			}
			ShadowLooper.idleMainLooper();
			LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(5));
		}
		try {
			return task.get();
		} catch (ExecutionException failed) {
			if (failed.getCause() instanceof RuntimeException) {
				throw (RuntimeException) failed.getCause();
			}
			throw new AssertionError(failed.getCause());
		} catch (InterruptedException interrupted) {
			throw new AssertionError(interrupted);
		}
	}

	/** Makes a call without a result on the game thread, as the engine does. Needs a surface. */
	public static void onGameThread(Runnable call) {
		onGameThread(() -> {
			call.run();
			return null;
		});
	}

	/** Makes a step and runs the UI work it leads to; true if the app ended its process. */
	public boolean ends(Runnable step) {
		try {
			step.run();
			ShadowLooper.idleMainLooper();
		} catch (SecurityException processEnded) {
			mEnded = true;
		}
		return mEnded;
	}

	/**
	 * Ends the game loop and the activity; the process end that onDestroy asks for is trapped. A
	 * game thread still waiting for its first surface gets one, so that it can end.
	 */
	public void shutdown() {
		if (MainActivity.gameThread != null) {
			if (!mSurfaced) {
				surface(1, 1);
			}
			MainActivity.gameThread.requestExit();
			MainActivity.gameThread = null;
		}
		try {
			if (mController != null && !mEnded) {
				mController.pause().stop().destroy();
			}
		} catch (SecurityException processEnded) {
		} finally {
			System.clearProperty(ExitGuard.TRAP);
		}
	}

	public String report() {
		StringBuilder out = new StringBuilder("== screen\n");
		Activity activity = mController.get();
		tree(activity.getWindow().getDecorView(), "", out);
		out.append("== dialogs\n");
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				out.append(dialog.getClass().getSimpleName());
				if (dialog instanceof AlertDialog) {
					out.append(" \"").append(shadowOf((AlertDialog) dialog).getTitle()).append("\" \"")
							.append(shadowOf((AlertDialog) dialog).getMessage()).append('"');
				}
				out.append('\n');
			}
		}
		out.append("== toasts: ").append(ShadowToast.shownToastCount());
		if (ShadowToast.shownToastCount() > 0) {
			out.append(", latest \"").append(ShadowToast.getTextOfLatestToast()).append('"');
		}
		out.append("\n== started activity: ")
				.append(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity())
				.append("\n== engine record\n");
		lines(EngineRecord.lines(), out);
		out.append("== stand-in SDK record\n");
		lines(SdkRecord.lines(), out);
		return out.toString();
	}

	private static void tree(View view, String indent, StringBuilder out) {
		out.append(indent).append(view.getClass().getName());
		if (view.getId() > 0) {
			out.append(" #").append(Integer.toHexString(view.getId()));
		}
		out.append(' ').append(view.getWidth()).append('x').append(view.getHeight());
		if (view.getVisibility() != View.VISIBLE) {
			out.append(view.getVisibility() == View.GONE ? " gone" : " invisible");
		}
		if (view instanceof TextView) {
			out.append(" \"").append(((TextView) view).getText()).append('"');
		}
		out.append('\n');
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				tree(group.getChildAt(i), indent + "  ", out);
			}
		}
	}

	/** Runs of the same line are told once, with their count. */
	private static void lines(List<String> lines, StringBuilder out) {
		for (int i = 0; i < lines.size();) {
			int j = i;
			while (j < lines.size() && lines.get(j).equals(lines.get(i))) {
				j++;
			}
			out.append(lines.get(i)).append(j - i > 1 ? " (x" + (j - i) + ")" : "").append('\n');
			i = j;
		}
	}
}
