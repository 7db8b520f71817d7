package host;

import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.ResourcesEndpoints;
import server.StandInServer;

/**
 * Hosts the start inside a Robolectric sandbox: the stand-in server on its fixed port (serving
 * under /files/ the given folder, else the files beside a given game.xml), the launcher activity
 * through create, start and resume, the activity it starts for a result (the download screen)
 * until that finishes, a surface of the display's size, then what the screen shows and the
 * records.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {
	/**
	 * System properties carry Start's arguments because JUnit creates StartRun itself.
	 */
	static final String GAME_XML = "start.gamexml";
	static final String FILES = "start.files";

	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer(StandInServer.START_PORT);
		String given = System.getProperty(GAME_XML);
		// The files folder defaults to the given game.xml's folder. With neither set, nothing is
		// served under /files/.
		String files = System.getProperty(FILES, given == null ? null : new File(given).getParent());
		// Registered before the launch, so the app's first requests can find the files.
		if (files != null) {
			ResourcesEndpoints.register(server, "/files/", new File(files));
		}
		if (given != null) {
			File file = new File(given);
			GameHost.place(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		}
		GameHost host = new GameHost();
		try {
			host.launch();
			// Waits up to 60 s only when the launcher started an activity. A timeout is reported,
			// not fatal.
			if (host.openStarted(0) != null && !host.awaitResult(60000)) {
				System.out.println("== the started activity did not finish in 60 s");
			}
			if (host.gameView() != null) {
				DisplayMetrics display = RuntimeEnvironment.getApplication().getResources()
						.getDisplayMetrics();
				host.surface(display.widthPixels, display.heightPixels);
				GameHost.await("appDraw");
			}
		} catch (SecurityException processEnded) {
			System.out.println("== the process ended: " + processEnded.getMessage());
		} catch (RuntimeException crash) {
			System.out.println("== the app crashed: " + crash);
		}
		System.out.print(host.report());
		host.shutdown();
		server.stop();
	}
}
