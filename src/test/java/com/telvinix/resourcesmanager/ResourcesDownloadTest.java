/*
 * Launches the game through the host with a game.xml whose <download> node names the resource
 * archives, and serves those archives from a temporary directory over the local server. It checks
 * what the launcher does: the download screen, retries, skipping the download when the files are
 * current, and the resource paths the engine receives before its first draw. Each test begins and
 * ends in a new process, so the resources manager and its helpers start over, and the server and
 * host are stopped after each test. archive places the files, install writes the settings that
 * point at them, and the assertions read the engine record.
 */
package com.telvinix.resourcesmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.telvinix.WaitActivity;
import com.telvinix.sf.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import engine.EngineRecord;
import host.GameHost;
import server.ResourcesEndpoints;
import server.StandInServer;

/**
 * The resource download as the launcher runs it from the <download> settings of the app's own
 * assets/game.xml: the files from the stand-in server, the download screen, the version check
 * and the paths handed to the engine before the game starts.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesDownloadTest {
	private final GameHost host = new GameHost();
	/**
	 * Its request log lets tests prove that nothing was downloaded; it is stopped in tearDown.
	 */
	private StandInServer server;
	/**
	 * Directory the server serves under /files/; archive writes here what may be downloaded.
	 */
	private File served;
	/**
	 * The app's external files directory, where downloads end up and where the expected paths
	 * point.
	 */
	private File files;

	@Before
	public void setUp() throws Exception {
		newProcess();
		server = new StandInServer(0);
		served = Files.createTempDirectory("served").toFile();
		ResourcesEndpoints.register(server, "/files/", served);
		files = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
	}

	/** Also after each test, so that the next launch may init the manager again. */
	@After
	public void tearDown() throws Exception {
		host.shutdown();
		server.stop();
		newProcess();
	}

	private static void newProcess() throws Exception {
		GameHost.newProcess(ResourcesManager.class, ResourceDownloaderActivity.class, NetworkWatcher.class,
				ApkExpansionFiles.class);
	}

	/** Writes a resource archive into dir: its version file, then 2 KB that the size check wants. */
	private static byte[] archive(File dir, String name, String versionFile) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(versionFile));
			// The version file holds 1, matching the version.patch.txt asset that install writes.
			zip.write("1\n".getBytes(StandardCharsets.UTF_8));
			ZipEntry data = new ZipEntry("data");
			// 2048 zero bytes are stored uncompressed, so the archive keeps a size the size check
			// accepts.
			byte[] stored = new byte[2048];
			CRC32 crc = new CRC32();
			crc.update(stored);
			// A STORED entry needs its size and CRC set before putNextEntry, or ZipOutputStream
			// throws a ZipException.
			data.setMethod(ZipEntry.STORED);
			data.setSize(stored.length);
			data.setCrc(crc.getValue());
			zip.putNextEntry(data);
			zip.write(stored);
		}
		Files.write(new File(dir, name).toPath(), bytes.toByteArray());
		// The same bytes go to disk and back to the caller, who can compare them with the download
		// or cut them short.
		return bytes.toByteArray();
	}

	/** Installs the app with these <download> attributes and links to the stand-in server. */
	private void install(String attributes, String... names) throws Exception {
		StringBuilder links = new StringBuilder();
		for (String name : names) {
			// For "main" this gives an element main whose link is the server's /files/main.zip.
			links.append('<').append(name).append(" link=\"").append(server.url()).append("/files/")
					.append(name).append(".zip\"/>");
		}
		Map<String, String> assets = new HashMap<String, String>();
		// With no names, no <Phone> is written, leaving no links to download.
		assets.put("game.xml", "<settings><download " + attributes + ">"
				+ (names.length > 0 ? "<Phone>" + links + "</Phone>" : "") + "</download></settings>");
		assets.put("version.patch.txt", "1");
		GameHost.install(assets);
	}

	private AlertDialog awaitRetry() {
		AlertDialog retry = awaitDialog();
		// Matches the dialog by the app's retry_downloading string, so any other dialog fails the
		// test.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.retry_downloading),
				shadowOf(retry).getMessage().toString());
		return retry;
	}

	private AlertDialog awaitDialog() {
		// Waits up to 5000 ms for an AlertDialog that is showing, not one that is merely created.
		assertTrue("no dialog showed", GameHost.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 5000));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void assertGameStartsWith(String mainPath, String patchPath) {
		// The engine must get both paths in one call; an empty second path means there is no
		// patch.
		assertTrue(EngineRecord.lines().contains("setResourcesPaths " + mainPath + " " + patchPath));
		host.surface(800, 480);
		// A surface is needed before the game draws; appDraw marks that it started.
		assertTrue(GameHost.await("appDraw"));
	}

	private void assertNotStarted() {
		assertFalse(EngineRecord.lines().toString().contains("setResourcesPaths"));
		// gameThread stays null when the game was never started.
		assertNull(MainActivity.gameThread);
	}

	@Test
	public void mainAndPatchAreDownloadedBeforeTheGameStarts() throws Exception {
		archive(served, "main.zip", "version.txt");
		archive(served, "patch.zip", "version.patch.txt");
		install("check_wifi=\"Never\"", "main", "patch");
		host.launch();
		// With both archives missing locally, the launcher opens the download screen first.
		assertTrue(host.openStarted(5000) instanceof ResourceDownloaderActivity);
		assertTrue(host.awaitResult(10000));
		assertGameStartsWith(files + "/main.zip", files + "/patch.zip");
	}

	@Test
	public void aPartialDownloadIsResumed() throws Exception {
		byte[] main = archive(served, "main.zip", "version.txt");
		// The first 1500 bytes lie in main.zip.tmp, as an interrupted download would leave them.
		Files.write(new File(files, "main.zip.tmp").toPath(), Arrays.copyOf(main, 1500));
		install("", "main");
		host.launch();
		host.openStarted(5000);
		assertTrue(host.awaitResult(10000));
		// The finished file must match the served archive byte for byte, so the resumed part was
		// joined to the kept one.
		assertArrayEquals(main, Files.readAllBytes(new File(files, "main.zip").toPath()));
		assertGameStartsWith(files + "/main.zip", "");
	}

	@Test
	public void filesAtTheAppsVersionAreNotDownloadedAgain() throws Exception {
		// An archive already in the files directory at the app's version is used as it is.
		archive(files, "main.zip", "version.txt");
		install("", "main");
		host.launch();
		assertGameStartsWith(files + "/main.zip", "");
		// The empty request log proves nothing was fetched.
		assertEquals(Arrays.asList(), server.requests());
	}

	@Test
	public void aServerErrorOffersARetryThatDownloads() throws Exception {
		// Nothing is served yet, so the request fails and stop_on_error shows the retry dialog.
		install("stop_on_error=\"true\"", "main");
		host.launch();
		host.openStarted(5000);
		AlertDialog retry = awaitRetry();
		assertNotStarted();

		// The archive is served only now, so the retry is what downloads it.
		archive(served, "main.zip", "version.txt");
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.awaitResult(10000));
		assertGameStartsWith(files + "/main.zip", "");
	}

	@Test
	public void noFreeSpaceStopsWithAnErrorAndEndsTheProcess() throws Exception {
		archive(served, "main.zip", "version.txt");
		install("stop_on_error=\"true\"", "main");
		host.launch();
		// 100 blocks with none free or available, so the check reads 0 MB free.
		ShadowStatFs.registerStats(files, 100, 0, 0);
		host.openStarted(5000);
		AlertDialog error = awaitDialog();
		assertTrue(shadowOf(error).getMessage().toString().startsWith("Not enough free space: 0 MB free"));
		// Cancelling the error dialog ends the process.
		error.cancel();
		try {
			host.awaitResult(5000);
			fail("the process went on after the download failed");
		} catch (SecurityException processEnded) {
			// The exit comes back here as a SecurityException whose message names the call,
			// System.exit(0).
			assertEquals("System.exit(0)", processEnded.getMessage());
		}
		assertNotStarted();
	}

	@Test
	public void expansionFilesAreRefusedByTheLicenceCheck() throws Exception {
		// No names means no links, so the launcher turns to the expansion files.
		install("stop_on_error=\"true\"");
		// The storage permissions are granted so the launcher goes on to the licence check rather
		// than asking for them.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		host.launch();
		assertTrue(host.openStarted(5000) instanceof ResourceDownloaderActivity);
		awaitRetry();
		assertNotStarted();
		// The licence check refuses before any download, so the server saw no request.
		assertEquals(Arrays.asList(), server.requests());
		// The check answered before the wait screen was created, which then closes at once.
		Activity wait = host.openStarted(5000);
		assertTrue(wait instanceof WaitActivity && wait.isFinishing());
	}

	@Test
	public void deniedStoragePermissionEndsTheProcess() throws Exception {
		install("");
		MainActivity activity = host.launch();
		// The launch asked for storage permissions; the answer reuses that request's code and
		// permissions.
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		// Denying both permissions is what must end the process.
		assertTrue(host.ends(() -> activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED })));
		assertNotStarted();
	}

	@Test
	public void testDownloadOfFilesMissingFromTheTestServerEndsTheProcess() throws Exception {
		install("");
		// An empty .testdownload marker makes the launch try a test download; none of the files is
		// on the server, so the process ends.
		Files.write(new File(files, ".testdownload").toPath(), new byte[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertTrue(host.ends(host::launch));
		assertNotStarted();
	}
}
