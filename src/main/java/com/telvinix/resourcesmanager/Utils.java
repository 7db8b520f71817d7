/*
 * Static helpers for the resources manager: reading a single number from a plain file, a zip entry
 * or an entry under assets/ in the app's own APK, copying files out of those archives, deleting
 * files and directory trees, choosing the storage directory, measuring free space, opening HTTP
 * connections and logging under one tag. The number readers share one rule: the first
 * whitespace-separated token is parsed as a long, and a missing file, unreadable file or
 * non-numeric token gives -1 or false rather than an exception. No helper keeps state between
 * calls.
 */
package com.telvinix.resourcesmanager;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.telvinix.diag.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class Utils {
    /**
     * Read timeout for openConnection in milliseconds; the connect timeout below is a tenth of it.
     */
    private static final int READ_TIMEOUT = 6000;
    private static final int CONNECT_TIMEOUT = 600;
    private static final String TAG = "TelvinixResourceManager";

    /**
     * Decides by bare file name which entries of a directory deleteFileOnFileSystem removes.
     */
    static abstract interface DeleteFilter {
        boolean check(String name);
    }

    private Utils() {
    };

    /**
     * True only when the file exists and its first token is a long equal to value; a file holding
     * "42" matches 42, while an empty or text-only file never matches.
     */
    static boolean checkFileValue(File file, long value) {
        boolean key = false;
        if (file.exists()) {
            try {
                FileInputStream input = new FileInputStream(file);
                try {
                    Scanner scanner = new Scanner(input);
                    if (scanner.hasNextLong()) {
                        key = value == scanner.nextLong();
                    }
                    scanner.close();
                } finally {
                    input.close();
                }
            } catch (IOException e) {
            }
        }
        return key;
    }

    /**
     * Deletes depth-first: children go before the directory, and the directory itself is deleted
     * only if it ends up empty, so a child that cannot be deleted keeps its parents in place.
     */
    static void delete(File f) {
        if (f.isDirectory()) {
            if (f.list().length == 0) {
                f.delete();
            } else {
                for (String file : f.list()) {
                    delete(new File(f, file));
                }
                if (f.list().length == 0) {
                    f.delete();
                }
            }
        } else {
            f.delete();
        }
    }

    /**
     * Applies rule to the names directly inside path; each accepted entry, file or directory, is
     * removed with delete, and nothing below the top level is filtered.
     */
    static void deleteFileOnFileSystem(String path, final DeleteFilter rule) {
        File myDir = new File(path);
        File[] files = myDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return rule.check(name);
            }
        });

        // listFiles returns null when the path is not a directory; then there is nothing to delete.
        if (files == null) {
            return;
        }
        for (File file : files) {
            delete(file);
        }
    }

    static String extractFileNameFromLink(String link) {
        if (null == link) {
            return "";
        }

        return link.substring(link.lastIndexOf("/") + 1);
    }

    /**
     * Reads the number from assets/fileName inside the installed APK by opening it as a zip; a
     * missing entry or an I/O error gives -1.
     */
    static long getAssetsFileValue(String fileName, Activity activity) {
        long version = -1;

        try {
            ZipFile zipFile = new ZipFile(activity.getPackageResourcePath());
            try {
                ZipEntry zipEntry = zipFile.getEntry("assets/" + fileName);
                if (zipEntry == null) {
                    return version;
                }
                Scanner scan = new Scanner(zipFile.getInputStream(zipEntry));
                if (scan.hasNextLong()) {
                    version = scan.nextLong();
                }
                scan.close();
            } finally {
                zipFile.close();
            }
        } catch (IOException exc) {
        }

        return version;
    }

    /**
     * Free bytes at path as free block count times block size, for example 1000 blocks of 4096
     * bytes give 4096000; the double product cannot overflow as an int product could on large
     * volumes.
     */
    static double getAvailableMemory(String path) {
        StatFs stat = new StatFs(path);
        double sdAvailSize = (double) stat.getFreeBlocks() * (double) stat.getBlockSize();
        return sdAvailSize;
    }

    /**
     * On API 8 and later the app's external files directory is used, falling back to internal
     * storage when external storage is unavailable; older versions build the
     * Android/data/<package>/files path by hand and create it.
     */
    static File getExternalFilesDir(Context context) {
        File assetsDir = null;
        if (Build.VERSION.SDK_INT >= 8) {
            assetsDir = context.getExternalFilesDir(null);
            if (assetsDir == null) {
                assetsDir = context.getFilesDir();
            }
        } else {
            String packageName = context.getPackageName();
            File externalPath = Environment.getExternalStorageDirectory();
            assetsDir = new File(externalPath.getAbsolutePath() + "/Android/data/" + packageName
                    + "/files");
            if (!assetsDir.exists()) {
                assetsDir.mkdirs();
            }
        }
        return assetsDir;
    }

    /**
     * Like checkFileValue but returns the number itself, or -1 when the file is missing,
     * unreadable or does not start with a long.
     */
    static long getFileValue(File file) {
        long value = -1;
        if (file.exists()) {
            try {
                FileInputStream input = new FileInputStream(file);
                try {
                    Scanner scanner = new Scanner(input);
                    if (scanner.hasNextLong()) {
                        value = scanner.nextLong();
                    }
                    scanner.close();
                } finally {
                    input.close();
                }
            } catch (IOException e) {
            }
        }
        return value;
    }

    /**
     * name is the full entry path inside the archive; any exception while opening or reading
     * yields -1.
     */
    static long getZipFileValue(String zipFileName, String name) {
        long value = -1;
        try {
            ZipFile zipFile = new ZipFile(zipFileName);
            try {
                ZipEntry zipEntry = zipFile.getEntry(name);
                Scanner scan = new Scanner(zipFile.getInputStream(zipEntry));
                if (scan.hasNextLong()) {
                    value = scan.nextLong();
                }
                scan.close();
            } finally {
                zipFile.close();
            }
        } catch (Exception exc) {
        }

        return value;
    }

    /**
     * Only checks that assets/fileName exists in the APK; an I/O error counts as absent.
     */
    static boolean isFileInAssets(Context context, String fileName) {
        ZipFile zipFile;
        boolean contains = false;
        try {
            zipFile = new ZipFile(context.getPackageResourcePath());
            ZipEntry zipEntry = zipFile.getEntry("assets/" + fileName);
            zipFile.close();
            contains = zipEntry != null;
        } catch (IOException exc) {
        }
        return contains;
    }

    static void logError(String message) {
        Log.e(TAG, message);
    }

    static void logError(String message, Throwable e) {
        Log.e(TAG, message, e);
    }

    static void logWarn(String message) {
        Log.w(TAG, message);
    }

    /**
     * Configures but does not connect; the connection is made when the caller first reads or asks
     * for the response.
     */
    static HttpURLConnection openConnection(String link) throws IOException {
        URL url = new URL(link);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        connection.setDoInput(true);
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        return connection;
    }

    /**
     * Deletes the direct children of path except those whose absolute path matches an entry in
     * exceptions; File.delete leaves non-empty subdirectories in place.
     */
    static void removeAllFiles(File path, File[] exceptions) {
        File[] files = path.listFiles();
        for (int i = 0; i < files.length; i++) {
            boolean isException = false;
            for (int j = 0; j < exceptions.length; j++) {
                if (exceptions[j].getAbsolutePath().equals(files[i].getAbsolutePath())) {
                    isException = true;
                    break;
                }
            }
            if (!isException)
                files[i].delete();
        }
    }

    /**
     * Copies assets/path from the APK to dst/path in 4 KB chunks; a missing entry raises
     * IOException, and the parent directory of dst/path must already exist for FileOutputStream to
     * open it.
     */
    static void unpackAssetsFile(String path, Activity activity, File dst) throws IOException {
        ZipFile zipFile = new ZipFile(activity.getPackageResourcePath());
        ZipEntry zipEntry = null;
        zipEntry = zipFile.getEntry("assets/" + path);
        if (zipEntry == null) {
            throw new IOException("apk not contains file '" + path + "'");
        }
        InputStream input;
        input = zipFile.getInputStream(zipEntry);
        try {
            FileOutputStream output = new FileOutputStream(new File(dst, path));
            try {
                byte[] buffer = new byte[4 * 1024];
                int length = 0;
                while ((length = input.read(buffer)) != -1) {
                    output.write(buffer, 0, length);
                }
            } finally {
                output.close();
            }
        } finally {
            input.close();
        }
        zipFile.close();
    }

    /**
     * Extracts entries whose name equals fileName ignoring case into unpackDirPath, keeping the
     * entry's own name; if none matches nothing is written and no error is raised.
     */
    static void unpackSingleFile(String zipFilePath, String unpackDirPath, String fileName)
            throws IOException {
        ZipFile zipFile = new ZipFile(zipFilePath);
        Enumeration<? extends ZipEntry> zipFileEntries = zipFile.entries();
        while (zipFileEntries.hasMoreElements()) {
            ZipEntry entry = zipFileEntries.nextElement();
            if (entry.getName().equalsIgnoreCase(fileName)) {
                InputStream is = zipFile.getInputStream(entry);
                OutputStream os = new FileOutputStream(unpackDirPath + "/" + entry.getName());
                int n;
                byte[] mybuffer = new byte[1024 * 4];
                while ((n = is.read(mybuffer)) >= 0) {
                    // Write data to file
                    os.write(mybuffer, 0, n);
                }

                is.close();
                os.close();
            }
        }
        zipFile.close();
    }
}
