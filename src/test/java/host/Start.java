package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.io.File;

/**
 * The start: runs the launcher activity under Robolectric (see StartRun), with the shipped
 * settings or, given a path, with that game.xml; a second path names the folder served under
 * /files/. Not a test; the README names the command.
 */
public final class Start {
	/**
	 * An empty argument keeps the default, so a files folder can be given without a game.xml.
	 */
	public static void main(String[] args) {
		if (args.length > 0 && args[0].length() > 0) {
			System.setProperty(StartRun.GAME_XML, new File(args[0]).getAbsolutePath());
		}
		if (args.length > 1 && args[1].length() > 0) {
			System.setProperty(StartRun.FILES, new File(args[1]).getAbsolutePath());
		}
		// JUnitCore.run with no listener prints nothing, so failures are printed below.
		Result result = new JUnitCore().run(StartRun.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.clearProperty(ExitGuard.TRAP);
		// Exits 0 only when StartRun's test passed, else 1.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
