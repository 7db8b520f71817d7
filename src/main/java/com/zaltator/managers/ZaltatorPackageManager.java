/*
 * Prepares the local web packages: an infra package from bundled raw data and a main package
 * downloaded from the configured PACKAGE_URL, both unpacked from an archives directory into a www
 * directory under the SDK folder. prepareAll runs these steps in order. Once both packages
 * extract, it copies configuration files into www/configurations, records a downloaded flag in
 * preferences and sends a local broadcast. getZaltatorAbsoluteUri resolves paths inside www only
 * after that flag is set.
 */
package com.zaltator.managers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.zaltator.Utils;
import com.zaltator.entities.Package;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

public class ZaltatorPackageManager {
    private static final String PREF_KEY_PACKAGE_DOWNLOADED = "package_downloaded";
    private static final String PACKAGES_DIRECTORY = "www";
    private static final String ARCHIVES_DIRECTORY = "archives";
    private static final String RELATIVE_CONFIG_DIRECTORY = "configurations";
    private static final String INFRA_PACKAGE_NAME = "infra_package";
    private static final String MAIN_PACKAGE_NAME = "main_package";

    private static ZaltatorPackageManager sInstance;

    private Context mAppContext;
    private Package mInfraPackage;
    private Package mZaltatorPackage;
    private File mPackagesDirectory;
    private File mArchivesDirectory;

    /**
     * Synchronized so only one instance owns the Package objects; the context from the first call
     * is the one kept.
     */
    public static synchronized ZaltatorPackageManager getInstance(Context appContext) throws IOException {
        if (sInstance == null) {
            sInstance = new ZaltatorPackageManager(appContext);
        }
        return sInstance;
    }

    private ZaltatorPackageManager(Context appContext) throws IOException {
        mAppContext = appContext.getApplicationContext();
        mPackagesDirectory = getZaltatorPackagesDirectory();
        mArchivesDirectory = new File(Utils.getZaltatorDir(mAppContext), ARCHIVES_DIRECTORY);
        mInfraPackage = new Package(INFRA_PACKAGE_NAME, mArchivesDirectory, mPackagesDirectory);
        mZaltatorPackage = new Package(MAIN_PACKAGE_NAME, mArchivesDirectory, mPackagesDirectory);

        Logger.v("ZaltatorPackageManager", "initialized");
    }

    private File getZaltatorPackagesDirectory() {
        return new File(Utils.getZaltatorDir(mAppContext), PACKAGES_DIRECTORY);
    }

    public static boolean isPackageDownloaded(Context appContext) {
        return Utils.getZaltatorPreferences(appContext).getBoolean(PREF_KEY_PACKAGE_DOWNLOADED, false);
    }

    private void markPackageDownloaded() {
        final SharedPreferences.Editor editor =  Utils.getZaltatorPreferences(mAppContext).edit();
        editor.putBoolean(PREF_KEY_PACKAGE_DOWNLOADED, true);
        // commit writes synchronously, so the flag is stored before the broadcast tells listeners
        // that packages are ready.
        editor.commit();
    }

    private void sendPackagesStatusChangedBroadcast() {
        Logger.v("ZaltatorPackageManager", "sending Packages status changed broadcast");
        final Intent intent = new Intent("com.zaltator.intent.ACTION.PACKAGE_STATUS");
        LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(intent);
    }

    /**
     * Returns null until prepareAll has completed once; the flag persists in preferences across
     * runs. Afterwards a relative path such as js/app.js is appended to the www directory's file
     * URI.
     */
    public Uri getZaltatorAbsoluteUri(Uri relativeUri) {
        if (isPackageDownloaded(mAppContext)) {
            return Uri.withAppendedPath(Uri.fromFile(mPackagesDirectory), relativeUri.toString());
        }
        // packages have not been downloaded yet
        return null;
    }

    public void prepareAll() {
        // Unzip still-unpacked packages
        Logger.i("ZaltatorPackageManager", "preparing infra package");
        mInfraPackage.getArchiveFromRaw(mAppContext);
        // Each failed step returns early without setting the downloaded flag, so
        // getZaltatorAbsoluteUri keeps returning null and a later prepareAll can try again.
        if (!mInfraPackage.extract()) {
            // if we failed to extract the infra package, there is no point in continuing.
            return;
        }

        String packageUrl;
        try {
            packageUrl = ConfigurationManager.getInstance().getConfig(mAppContext).getString(ConfigurationManager.Keys.PACKAGE_URL.toString());
            mZaltatorPackage.setRemoteUrl(mAppContext, packageUrl);

        } catch (JSONException | ConfigurationManager.ConfigNotFoundException e) {
            // A missing PACKAGE_URL reaches the caller as IllegalStateException, unlike the other
            // failures, which return without an error.
            throw new IllegalStateException("missing configuration for PACKAGE_URL", e);
        }

        Logger.i("ZaltatorPackageManager", "downloading main package");
        if (!mZaltatorPackage.downloadArchive(mAppContext)) {
            return;
        }

        Logger.i("ZaltatorPackageManager", "extracting main package");
        if (!mZaltatorPackage.extract()) {
            // abort if failed
            return;
        }

        boolean isConfigurationReady = true;
        // Create the configurations directory
        final File configDir = new File(getZaltatorPackagesDirectory(), RELATIVE_CONFIG_DIRECTORY);
        if (!configDir.isDirectory()) {
            if (!configDir.mkdirs()) {
                Logger.e("ZaltatorPackageManager", "failed to create the configs directory", null, configDir.getAbsolutePath());
                // A failed directory creation only skips the configuration copy; the package is
                // still marked downloaded below.
                isConfigurationReady = false;
            }
        }

        // copy the configuration files
        if (isConfigurationReady) {
            ConfigurationManager.getInstance().copyToDir(mAppContext, configDir);
        }

        // mark package download complete and send status changed broadcast
        markPackageDownloaded();
        // The broadcast goes through LocalBroadcastManager, so only receivers in this process
        // registered for com.zaltator.intent.ACTION.PACKAGE_STATUS see it.
        sendPackagesStatusChangedBroadcast();

        Logger.i("ZaltatorPackageManager", "all packages are ready for usage");
    }
}
