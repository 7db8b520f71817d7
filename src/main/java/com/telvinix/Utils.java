/*
 * Static helpers for reading a single number from a file or from the app's own package archive,
 * copying files, unpacking zip archives into a directory, reading manifest metadata and resources
 * by name, loading images from assets or the file system, and reading device identifiers. Many
 * readers signal failure with a sentinel instead of an exception: -1 for numbers, 0 for ids and
 * manifest numbers, null for documents, streams and images, and an empty string for text.
 * unpackSingleFile and unpackZip pass each output path through entryFile, which rejects names that
 * resolve outside the target directory.
 */
package com.telvinix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import com.telvinix.diag.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class Utils {
	private static final String TAG = "TelvinixUtils";

	/**
	 * Returns true only when the file exists and its first whitespace-separated token parses as a
	 * long equal to value. A missing file, non-numeric content or an I/O error all give false.
	 */
	public static boolean checkFileValue(File file, long value) {
		boolean result = false;
		if (file.exists()) {
			try {
				FileInputStream is = new FileInputStream(file);
				try {
					Scanner scanner = new Scanner(is);

					if (scanner.hasNextLong()) {
						result = (value == scanner.nextLong());
					}
					scanner.close();
				} finally {
					is.close();
				}
			} catch (IOException e) {
			}
		}
		return result;
	}

	/**
	 * Does nothing when the source is missing or is a directory. Opening the target with
	 * FileOutputStream truncates it, and transferFrom then copies the whole source size from
	 * offset 0.
	 */
	public static void copyFile(String source, String target) throws IOException {
		File sourceFile = new File(source);
		File targetFile = new File(target);

		if (sourceFile.exists() && !sourceFile.isDirectory()) {
			if (!targetFile.exists()) {
				targetFile.createNewFile();
			}
			FileChannel inputChannel = null;
			FileChannel outputChannel = null;
			try {
				inputChannel = new FileInputStream(sourceFile).getChannel();
				outputChannel = new FileOutputStream(targetFile).getChannel();
				outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
			} finally {
				if (inputChannel != null) {
					inputChannel.close();
				}
				if (outputChannel != null) {
					outputChannel.close();
				}
			}
		}
	}

	public static String getAndroidId(Context context) {
		String result = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (result == null) {
			result = "";
		}
		return result;
	}

	/**
	 * Any asset or parse failure is printed and gives null, so callers must check the result.
	 */
	public static Document getAssetXmlFile(final String filename, final Context context) {
		Document doc = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputStream in = context.getAssets().open(filename);
			doc = builder.parse(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Reads the entry straight from the installed package archive, where assets sit under
	 * "assets/". Returns -1 when the entry is absent, not numeric or unreadable, so a stored -1
	 * looks the same as a failure.
	 */
	public static long getAssetsFileValue(final String filename, Activity activity) {
		long value = -1;
		try {
			ZipFile zip = new ZipFile(activity.getPackageResourcePath());
			try {
				ZipEntry e = zip.getEntry("assets/" + filename);
				if (e == null) {
					return value;
				}
				Scanner scanner = new Scanner(zip.getInputStream(e));
				if (scanner.hasNextLong()) {
					value = scanner.nextLong();
				}
				scanner.close();
			} finally {
				zip.close();
			}
		} catch (IOException e) {
		}
		return value;
	}

	/**
	 * Returns 0, which names no resource, when the name is unknown or the lookup fails.
	 */
	public static int getDrawable(Context context, String name) {
		try {
			return getResourceId(context, "drawable", name);
		} catch (RuntimeException e) {
			Log.e(TAG, "Can't get drawable resource!", e);
		}
		return 0;
	}

	public static File getExternalFilesDir(Context context) {
		File result;
		// From API level 8 this uses the app-specific external directory, falling back to internal
		// storage when that call yields null. Earlier versions build the same layout by hand under
		// the external storage root and create it if needed.
		if (Build.VERSION.SDK_INT >= 8) {
			result = context.getExternalFilesDir(null);
			if (result == null) {
				result = context.getFilesDir();
			}
		} else {
			String packageName = context.getPackageName();
			File externalPath = Environment.getExternalStorageDirectory();
			result = new File(externalPath.getAbsolutePath() + "/Android/data/" + packageName
					+ "/files");
			if (!result.exists()) {
				result.mkdirs();
			}
		}
		return result;
	}

	/**
	 * Uses the same parsing rule as checkFileValue but returns the number itself. A missing file,
	 * non-numeric content or an I/O error gives -1.
	 */
	public static long getFileValue(File file) {
		long value = -1;
		if (file.exists()) {
			try {
				FileInputStream is = new FileInputStream(file);
				try {
					Scanner scanner = new Scanner(is);

					if (scanner.hasNextLong()) {
						value = scanner.nextLong();
					}
					scanner.close();
				} finally {
					is.close();
				}
			} catch (IOException e) {
			}
		}
		return value;
	}

	/**
	 * Lists the zip's file entries under "assets/" with that prefix removed, e.g.
	 * "assets/img/a.png" becomes "img/a.png". Directory entries and entries outside the prefix are
	 * dropped.
	 */
	public static List<String> getFiles(String filePath) throws IOException {
		String prefix = new String("assets/");
		ZipFile zip = new ZipFile(filePath);
		Enumeration<? extends ZipEntry> zipEntries = zip.entries();
		List<ZipEntry> list = new ArrayList<>();
		while (zipEntries.hasMoreElements()) {
			ZipEntry zipEntry = (ZipEntry) zipEntries.nextElement();
			if (!zipEntry.isDirectory()) {
				list.add(zipEntry);
			}
		}

		List<String> files = new ArrayList<>();
		for (ZipEntry zipEntry : list) {
			if (zipEntry.getName().startsWith(prefix)) {
				String name = zipEntry.getName().substring(prefix.length());
				files.add(name);
			}
		}
		zip.close();

		return files;
	}

	/**
	 * Returns absolute paths; when recursive is set, each directory is followed directly by its
	 * contents. A missing path or a plain file gives an empty list.
	 */
	public static List<String> getFilesInDirectory(String directoryPath, boolean recursive) {
		List<String> files = new ArrayList<>();
		File directory = new File(directoryPath);

		if (directory.exists() && directory.isDirectory()) {
			for (File file : directory.listFiles()) {
				files.add(file.getAbsolutePath());
				if (file.isDirectory() && recursive) {
					files.addAll(getFilesInDirectory(file.getAbsolutePath(), true));
				}
			}
		}

		return files;
	}

	/**
	 * Returns null when neither an asset nor a file of that name opens, or when the data is not a
	 * decodable image.
	 */
	public static Bitmap getImageBitmap(final String fileName, final Context context) {
		Bitmap result = null;

		try {
			InputStream imageStream = getImageInputStream(fileName, context);

			if (imageStream != null) {
				result = BitmapFactory.decodeStream(imageStream);
				imageStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Decodes the image and re-encodes it, so the returned bytes are PNG whatever the source
	 * format. The quality argument has no effect for PNG.
	 */
	public static byte[] getImageData(final String fileName, final Context context) {
		byte[] result = null;

		try {
			InputStream imageStream = getImageInputStream(fileName, context);

			if (imageStream != null) {
				Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
				imageStream.close();
				if (bitmap != null) {
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
					result = output.toByteArray();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Tries the app's assets first and only then treats the name as a file system path. Returns
	 * null when both fail; the caller must close the stream it gets.
	 */
	public static InputStream getImageInputStream(final String fileName, final Context context) {
		InputStream stream = null;
		try {
			stream = context.getAssets().open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			if (stream == null) {
				stream = new FileInputStream(fileName);
			}
		} catch (IOException e) {
			e.printStackTrace();
			stream = null;
		}

		return stream;
	}

	/**
	 * A key missing from an existing metadata bundle returns 0 with no warning. The warning is
	 * logged only when the package has no metadata or its info can't be read.
	 */
	public static int getManifestIntegerValue(Context context, String name) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			if (metaData != null) {
				return metaData.getInt(name);
			}
		} catch (NameNotFoundException e) {
		}

		Log.w(TAG, "key " + name + " not found in the AndroidManifest.xml");
		return 0;
	}

	public static long getManifestLongValue(Context context, String name) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			if (metaData != null) {
				return metaData.getLong(name);
			}
		} catch (NameNotFoundException e) {
		}

		Log.w(TAG, "key " + name + " not found in the AndroidManifest.xml");
		return 0;
	}

	/**
	 * Unlike the numeric getters, a missing key or bundle gives null.
	 */
	public static String getManifestStringValue(Context context, String name) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			if (metaData != null) {
				return metaData.getString(name);
			}
		} catch (NameNotFoundException e) {
		}

		Log.w(TAG, "key " + name + " not found in the AndroidManifest.xml");
		return null;
	}

	/**
	 * getIdentifier returns 0 when no resource matches the name and type.
	 */
	public static int getResourceId(Context context, String type, String name) {
		try {
			return context.getResources().getIdentifier(name, type, context.getPackageName());
		} catch (RuntimeException e) {
			Log.e(TAG, "Can't get resource!", e);
		}
		return 0;
	}

	public static String getSerial() {
		String result = Build.SERIAL;
		if (result == null) {
			result = "";
		}
		return result;
	}

	/**
	 * For an unknown name the id is 0, getString then throws a not-found runtime exception, and
	 * the empty string is returned.
	 */
	public static String getStringResource(Context context, String name) {
		try {
			return context.getString(getResourceId(context, "string", name));
		} catch (RuntimeException e) {
			Log.e(TAG, "Can't get string resource!", e);
		}
		return "";
	}

	/**
	 * The string resource, or the fallback where the app has none or it is empty.
	 */
	public static String getStringResource(Context context, String name, String fallback) {
		String value = getStringResource(context, name);
		return value.length() != 0 ? value : fallback;
	}

	/**
	 * Returns true for any size class other than small, normal and large, which covers extra-large
	 * and undefined layouts.
	 */
	public static boolean isHdDevice(Context context) {
		int layoutSize = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
		return (layoutSize != Configuration.SCREENLAYOUT_SIZE_LARGE)
				&& (layoutSize != Configuration.SCREENLAYOUT_SIZE_NORMAL)
				&& (layoutSize != Configuration.SCREENLAYOUT_SIZE_SMALL);
	}

	/**
	 * The node must be an Element. getElementsByTagName also matches nested descendants, a
	 * repeated name keeps its last value, and a missing attribute reads as an empty string.
	 */
	public static Map<String, String> parametersFromXmlNode(Node node) {
		Map<String, String> result;
		result = new HashMap<>();
		Element element = (Element) node;
		NodeList nodes = element.getElementsByTagName("parameter");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element param = (Element) nodes.item(i);
			result.put(param.getAttribute("name"), param.getAttribute("value"));
		}
		return result;
	}

	/**
	 * Removes only direct children of parent, matching ignored files by absolute path. File.delete
	 * fails without error on a non-empty directory, so such directories stay.
	 */
	public static void removeAllFiles(File parent, File[] ignore) {
		File[] files = parent.listFiles();
		for (int i = 0; i < files.length; i++) {
			boolean ignoreCurrent = false;
			for (int j = 0; j < ignore.length; j++) {
				if (ignore[j].getAbsolutePath().equals(files[i].getAbsolutePath())) {
					ignoreCurrent = true;
					break;
				}
			}

			if (!ignoreCurrent) {
				files[i].delete();
			}
		}
	}

	public static void showLink(final Activity activity, final String link) {
		// The view intent is started on the UI thread, so this may be called from any thread.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent myIntent = new Intent(Intent.ACTION_VIEW);
				myIntent.setData(Uri.parse(link));
				activity.startActivity(myIntent);
			}
		});
	}

	@SuppressLint("DefaultLocale")
	public static String toLower(String s) {
		return s.toLowerCase();
	}

	@SuppressLint("DefaultLocale")
	public static String toUpper(String s) {
		return s.toUpperCase();
	}

	/**
	 * Copies the named asset from the package archive to export/filename. Any subdirectories in
	 * the name must already exist under export. A missing entry closes the archive and throws an
	 * IOException.
	 */
	public static void unpackAssetsFile(String filename, Activity activity, File export)
			throws IOException {
		ZipFile zip = new ZipFile(activity.getPackageResourcePath());
		ZipEntry e = zip.getEntry("assets/" + filename);
		if (e == null) {
			zip.close();
			throw new IOException("apk not contains file '" + filename + "'");
		} else {
			InputStream is = zip.getInputStream(e);
			try {
				FileOutputStream output = new FileOutputStream(new File(export, filename));
				try {
					byte[] buf = new byte[4096];
					int r;
					while ((r = is.read(buf)) != -1) {
						output.write(buf, 0, r);
					}
				} finally {
					output.close();
				}
			} finally {
				is.close();
			}
		}
		zip.close();
	}

	/**
	 * Both paths are made canonical, so ".." parts and links are resolved before the check. The
	 * target must equal the base or start with the base plus a separator. With base "/data/x", the
	 * name "../y" resolves to "/data/y" and throws, and the separator stops "/data/xy" from
	 * passing as inside "/data/x".
	 */
	private static File entryFile(String path, String name) throws IOException {
		String basePath = new File(path + '/').getCanonicalPath();
		File target = new File(path + '/' + name);
		String targetPath = target.getCanonicalPath();
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix)) {
			throw new IOException("zip entry '" + name + "' is outside of '" + path + "'");
		}
		return target;
	}

	/**
	 * Matches entry names ignoring case but writes each match under its own stored name below
	 * path. If several entries match, each is written in archive order.
	 */
	public static void unpackSingleFile(String zip, String path, String fileName)
			throws IOException {
		ZipFile zipFile = new ZipFile(zip);
		Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
		while (zipEntries.hasMoreElements()) {
			ZipEntry zipEntry = (ZipEntry) zipEntries.nextElement();
			if (zipEntry.getName().equalsIgnoreCase(fileName)) {
				InputStream in = zipFile.getInputStream(zipEntry);

				OutputStream out = new FileOutputStream(entryFile(path, zipEntry.getName()));
				byte[] buf = new byte[4096];
				int r = -1;
				while ((r = in.read(buf)) >= 0) {
					out.write(buf, 0, r);
				}

				in.close();
				out.close();
			}
		}
		zipFile.close();

	}

	/**
	 * Unpacks entries whose names start with prefix, or every entry when prefix is empty. A first
	 * pass creates directory entries under their full names; a second pass writes files with the
	 * prefix removed.
	 */
	public static void unpackZip(String zip, String prefix, String path, boolean deleteSource)
			throws IOException {
		ZipFile zipFile = new ZipFile(zip);
		Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
		List<ZipEntry> files = new ArrayList<>();
		while (zipEntries.hasMoreElements()) {
			ZipEntry zipEntry = (ZipEntry) zipEntries.nextElement();
			if (zipEntry.getName().startsWith(prefix) || ((prefix.length() == 0))) {
				if (zipEntry.isDirectory()) {
					entryFile(path, zipEntry.getName()).mkdir();
				} else {
					files.add(zipEntry);
				}
			}
		}

		for (ZipEntry zipEntry : files) {
			String outputFile = zipEntry.getName().substring(prefix.length());
			// Creates each parent directory before writing the file. With prefix "data/", the
			// entry "data/a/b/c.txt" becomes "a/b/c.txt"; the loop finds slashes at 1 and 3 and
			// makes "a" and then "a/b". Searching from pos + 1 and testing > 0 skips a slash at
			// index 0.
			int pos = 0;
			while (outputFile.indexOf('/', pos + 1) > 0) {
				pos = outputFile.indexOf('/', pos + 1);
				entryFile(path, outputFile.substring(0, pos)).mkdir();
			}

			File target = entryFile(path, outputFile);
			InputStream in = zipFile.getInputStream(zipEntry);
			OutputStream out = new FileOutputStream(target);

			byte[] buf = new byte[1024];
			int rd = -1;
			while ((rd = in.read(buf)) >= 0) {
				out.write(buf, 0, rd);
			}
			in.close();
			out.close();
		}
		zipFile.close();
		if (deleteSource) {
			new File(zip).delete();
		}
	}

}
