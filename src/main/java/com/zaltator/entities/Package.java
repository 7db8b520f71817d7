/*
 * Manages one named zip package on disk. It fetches the package over HTTP or from a bundled raw
 * resource into the file "<name>.zip", then unpacks that file into the extracted directory.
 * setRemoteUrl must be called before downloadArchive, because it sets both the URL and the
 * preferences key that holds the last ETag. downloadArchive and getArchiveFromRaw write the same
 * archive file, and extract reads it, so one of them has to succeed first. The three operations
 * log errors and return false instead of throwing IOException; the constructor throws instead.
 */
package com.zaltator.entities;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

import com.zaltator.R;
import com.zaltator.Utils;
import com.zaltator.managers.Logger;
import com.zaltator.managers.MixpanelManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Package {
    private static final int BUFFER_SIZE = 4096;

    private String mName;
    private String mRemoteUrl;
    private File mLocalArchiveFile;
    private File mLocalArchiveDirectory;
    private File mLocalExtractedDirectory;
    /**
     * Holds the per-package preferences key, built in setRemoteUrl; it is null until that call.
     */
    private String PREF_KEY_ETAG;

    /**
     * Creates both directories when they are missing and throws IOException if either cannot be
     * made. For example, the name "infra" gives the archive path "<archiveDir>/infra.zip".
     */
    public Package(String mName, File mLocalArchiveDirectory, File mLocalExtractedDirectory) throws IOException {

        this.mName = mName;
        this.mLocalArchiveDirectory = mLocalArchiveDirectory;
        this.mLocalArchiveFile = new File(mLocalArchiveDirectory, String.format("%s.zip", this.mName));

        if (!this.mLocalArchiveDirectory.isDirectory() && !this.mLocalArchiveDirectory.mkdirs()) {
            Logger.e("Package", "failed to create the archive folder", null, this.mLocalArchiveDirectory.getAbsolutePath());
            throw new IOException("cannot create zaltator archive directory");
        }

        this.mLocalExtractedDirectory = mLocalExtractedDirectory;

        if (!this.mLocalExtractedDirectory.isDirectory() && !this.mLocalExtractedDirectory.mkdirs()) {
            Logger.e("Package", "failed to create the destination folder", null, this.mLocalExtractedDirectory.getAbsolutePath());
            throw new IOException("cannot create zaltator destination directory");
        }

    }

    /**
     * Returns true only after a 200 response has been fully copied to the archive file and its
     * ETag stored. Any other status code, or an IOException, returns false.
     */
    public boolean downloadArchive(Context context) {
        boolean success = false;

        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            Logger.v("Package", String.format("downloading '%s' package...", mName));
            MixpanelManager.getInstance(context).sendModuleState(MixpanelManager.ModuleName.PackageDownloader, MixpanelManager.ModuleState.Start);

            Logger.v("Package", "downloading package from url: " + mRemoteUrl);

            SharedPreferences preferences = Utils.getZaltatorPreferences(context);
            // Reads the ETag saved by the last successful download, or null on the first run, and
            // sends it back in the request's ETag header.
            String currentEtag = preferences.getString(PREF_KEY_ETAG, null);

            URL url = new URL(mRemoteUrl);

            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestMethod("GET");
            httpConnection.setRequestProperty("User-Agent", "Android");
            httpConnection.setRequestProperty("ETag", currentEtag);

            int responseCode = httpConnection.getResponseCode();

            String etag;
            if (responseCode == HttpURLConnection.HTTP_OK) {
                etag = httpConnection.getHeaderField("ETag");
                if (etag == null) {
                    Logger.v("Package", "ETag is null");
                } else {
                    // Surrounding quotes are stripped, so the header value "\"abc\"" is stored as
                    // abc.
                    etag = etag.replace("\"", "");
                }

                Logger.v("Package", "header: " + httpConnection.getHeaderFields());

                inputStream = httpConnection.getInputStream();
                outputStream = new FileOutputStream(mLocalArchiveFile);

                int bytesRead;
                byte[] buffer = new byte[BUFFER_SIZE];
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }

                Logger.v("Package", "download is completed");

                httpConnection.disconnect();

                // A null ETag is passed through too, and SharedPreferences treats putString with
                // null like a remove, so the key is cleared.
                storeMetadataToPrefs(context, etag);

                success = true;
                MixpanelManager.getInstance(context).sendModuleState(MixpanelManager.ModuleName.PackageDownloader, MixpanelManager.ModuleState.Success);
            } else {
                Logger.e("Package", "bad response code: " + responseCode, null);
                httpConnection.disconnect();
            }

        } catch (IOException e) {
            Logger.e("Package", "error while downloading package", e);
        } finally {
            Logger.v("Package", "downloadArchive is finalizing");

            // Each stream is closed in its own try, so a failure closing the HTTP input does not
            // stop the file output from being closed.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Logger.e("Package", "error while closing httpInputStream", e);
            }

            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                Logger.e("Package", "error while closing fileOutputStream", e);
            }
        }

        return success;
    }

    /**
     * Only the ETag is written to preferences. apply saves it asynchronously.
     */
    private void storeMetadataToPrefs(Context context, String etag) {
        SharedPreferences preferences = Utils.getZaltatorPreferences(context);

        Time time = new Time(Time.getCurrentTimezone());
        time.setToNow();

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_KEY_ETAG, etag);
        editor.apply();
    }

    /**
     * Returns false on any exception, including an entry that escapes the destination. Entries
     * written before the failure stay on disk.
     */
    public boolean extract() {
        Exception error = null;

        try {
            Logger.v("Package", String.format("extracting '%s' package...", mName));

            ZipInputStream zipIn = new ZipInputStream(new FileInputStream(mLocalArchiveFile));
            try {
                String destRoot = mLocalExtractedDirectory.getCanonicalPath();
                ZipEntry entry;
                String name;
                while ((entry = zipIn.getNextEntry()) != null) {
                    name = entry.getName();
                    File destLocation = new File(mLocalExtractedDirectory, name);

                    // reject entries that would be written outside the destination directory
                    String destPath = destLocation.getCanonicalPath();
                    // For destination root /data/x, an entry named ../y resolves to /data/y and is
                    // rejected. Appending the separator also rejects a sibling such as /data/xy,
                    // which a plain prefix test would accept.
                    if (!destPath.equals(destRoot) && !destPath.startsWith(destRoot + File.separator)) {
                        throw new IOException("zip entry is outside of the destination directory");
                    }

                    if (entry.isDirectory()) {
                        if (!destLocation.isDirectory() && !destLocation.mkdirs()) {
                            throw new IOException("failed to create directory");
                        }

                        continue;
                    }

                    // The parent is created for each file because an archive may list a file
                    // without a separate entry for its directory.
                    File parentDir = destLocation.getParentFile();
                    if (parentDir != null && !parentDir.isDirectory() && !parentDir.mkdirs()) {
                        throw new IOException("failed to create directory");
                    }

                    byte[] buffer = new byte[BUFFER_SIZE];
                    // Passing false truncates any existing file, so extracting again overwrites
                    // earlier contents.
                    FileOutputStream fout = new FileOutputStream(destLocation, false);
                    try {
                        BufferedOutputStream bufout = new BufferedOutputStream(fout, buffer.length);

                        try {
                            int size;
                            while ((size = zipIn.read(buffer, 0, buffer.length)) != -1) {
                                bufout.write(buffer, 0, size);
                            }
                        } finally {
                            bufout.flush();
                            bufout.close();
                        }
                    } finally {
                        fout.flush();
                        fout.close();
                    }

                    zipIn.closeEntry();
                }
            } finally {
                zipIn.close();
            }
        } catch (Exception e) {
            error = e;
        }

        if (error != null) {
            Logger.e("Package", "Unzip failed", error);

            return false;
        } else {
            Logger.v("Package", "extracted successfully");

            return true;
        }
    }

    /**
     * Copies the bundled raw resource into the same archive file that downloadArchive writes, so
     * extract can run on either source.
     */
    public boolean getArchiveFromRaw(Context context) {
        boolean success = true;

        try {
            Logger.i("Package", String.format("copying '%s' package from resources...", mName));

            InputStream input = context.getApplicationContext().getResources().openRawResource(R.raw.zaltator_infra);
            OutputStream outputStream = new FileOutputStream(mLocalArchiveFile);

            int length;
            byte[] buffer = new byte[BUFFER_SIZE];
            while ((length = input.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            input.close();
            outputStream.close();

            Logger.v("Package", "package was copied");
        } catch (Exception e) {
            Logger.e("Package", "error while copy package from resources: ", e);
            success = false;
        }

        return success;
    }

    public void setRemoteUrl(Context context, String url) {
        mRemoteUrl = url;

        // Each package name gets its own key, for example "infra" gives pack_infra_etag, so
        // separate packages keep separate ETags.
        PREF_KEY_ETAG = String.format("pack_%s_etag", mName);
    }
}
