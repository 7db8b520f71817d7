/*
 * Checks and, when needed, downloads an Android app's main data archive and an optional patch
 * archive, then hands their paths to native code. init reads options and download links from a DOM
 * node and picks one of three modes: expansion files when no main link is set, a game pack bundled
 * in assets, or direct links saved under the app files dir. initiateDownloadProcedure may first
 * wait for a storage permission round trip, then creates the downloader. checkResourcesCorrect
 * compares version numbers in assets with those inside the archives on disk. It then either
 * reports success through ResourceManagerCallback or starts ResourceDownloaderActivity, whose
 * result returns through handleActivityResult. All state is static, so init must run once before
 * any other call.
 */
package com.telvinix.resourcesmanager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.telvinix.TelvinixException;
import com.telvinix.WaitActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is used for managing downloading resources process.
 * 
 */
public final class ResourcesManager {
    /* Main file and patch file paths. Availible after resources are downloaded successfully.
       Used in native code */
    private static native void setResourcesPaths(String mainPath, String patchPath);
    
    /**
     * onRequestPermissionsResult acts only on this request code, and only while init has not
     * finished.
     */
    private final static int REQUEST_EXTERNAL_STORAGE_PERMISSION = 1;
    
    /**
     * Request code for the downloader activity; handleActivityResult ignores results that carry
     * any other code.
     */
    private static final int REQUEST_CODE = 0x204C;
    
    private static final String FIRST_START_FILE = ".firststart";
    /**
     * Marker file in sFilesDir. When it exists, init sets sDownloadIsNotNeeded, so the version
     * checks are skipped and success is reported without any download.
     */
    private static final String FORCE_START = ".loadmain";
    /**
     * Marker file in sFilesDir. Its presence makes checkResourcesCorrect turn on test mode:
     * expansion names are built from the version code and fetched from the test URL.
     */
    private static final String TEST_DOWNLOAD_FILE = ".testdownload";
    
    /**
     * The number in this asset file is the expected main version. The same file name is read
     * inside the main archive with Utils.getZipFileValue, and the two values are compared.
     */
    private static final String VERSION_FILE = "version.txt";
    /**
     * Patch counterpart of VERSION_FILE, compared against the file of the same name inside the
     * patch archive.
     */
    private static final String VERSION_PATCH_FILE = "version.patch.txt";
    /**
     * If this file is in assets, init turns expansion mode off, gives an empty main file name and
     * marks the download as not needed.
     */
    private static final String GAME_PACK = "game.pack";
    
    // attributes
    private static final String STOP_ON_ERROR = "stop_on_error";
    /**
     * Attribute names looked up on the root node in init. stop_on_error and exit_request are
     * parsed with Boolean.parseBoolean. check_wifi and clean must spell an enum constant exactly.
     * default names the fallback child section.
     */
    private static final String EXIT_REQUEST = "exit_request";
    private static final String CHECK_WIFI = "check_wifi";
    private static final String CLEAN_MODE = "clean";
    private static final String DEFAULT = "default";
    /**
     * Name of a string resource read in init, then passed to ApkExpansionFiles.start and
     * ApkExpansionFiles.checkLicense.
     */
    private static final String PUBLIC_KEY = "public_key";
    private final static int PUBLIC_KEY_LENGTH = 392;
    
    /**
     * All runs tmp/old cleanup and stale-archive deletion in both directories. Obb does the
     * stale-archive deletion only in expansion mode and skips the tmp/old cleanup. None deletes
     * nothing in this class.
     */
    public static enum CleanMode {
        All,
        Obb,
        None,
    } 
   
    /**
     * Set by init; used to read assets and package info, start activities, post to the UI thread
     * and resolve string resources.
     */
    private static Activity sActivity;
    /**
     * The external files dir, or the internal one when external storage returns null. It holds
     * link-mode archives, marker files and the version .old copies.
     */
    private static String sFilesDir;
    /**
     * Assigned in initiateDownloadProcedure: the expansion dir in expansion mode, otherwise the
     * same path as sFilesDir. It stays null while a permission request is pending.
     */
    private static String sDownloadFilesDir;
    /**
     * Base for test downloads; getTestDownloadUrl lets a string resource replace it. File names
     * are appended directly, so the trailing slash matters.
     */
    private final static String TEST_DOWNLOAD_URL = "http://downloads.example/jenkins-win/app_data/";
    // string resource that overrides TEST_DOWNLOAD_URL
    private final static String TEST_DOWNLOAD_URL_RESOURCE = "test_download_url";
    // main file
    private static String sDownloadLink;
    
    // patch file
    private static String sDownloadPatchLink;
    
    /**
     * Set by checkResourcesCorrect to whether the patch is missing or has the wrong version.
     * getFilesList uses it to decide whether to fetch the patch.
     */
    private static boolean sDownloadPatch = false;
    /**
     * Set by checkResourcesCorrect to whether the main archive is missing or has the wrong
     * version; getFilesList reads it.
     */
    private static boolean sDownloadMain = false;
    /**
     * Only forwarded as the stopOnError extra to ResourceDownloaderActivity.
     */
    private static boolean sStopOnError = false;
    // exit request confirmation
    private static boolean sExitRequest = false;
    /**
     * Result of the assets lookup for GAME_PACK in init. When true it forces expansion mode off
     * and download not needed.
     */
    private static boolean sGamePackInAssets = false;
    /**
     * True when init found a non-empty patch link. Link-mode patch path and patch checks depend on
     * it.
     */
    private static boolean sPatchExists = false;
    /**
     * Set once free space has been found sufficient, so tryStart skips that check when
     * startDownload re-enters it.
     */
    private static boolean sMemoryChecked = false;
    /**
     * True when init found no main link and no game pack in assets.
     */
    private static boolean sExpansionFiles = false;
    /**
     * Turned on by the TEST_DOWNLOAD_FILE marker and never turned off here. It switches expansion
     * names and the file list to test mode.
     */
    private static boolean sTestDownload = false;
    private static String sPublicKey;
    
    /**
     * Both callbacks are registered by the downloader side through the setters. startDownload,
     * stopDownload and the start in downloadStarted do nothing until both are non-null.
     */
    private static ActivityCallback sActivityCallback = null;
    private static DownloadStateCallback sDownloadStateCallback = null;
    
    /**
     * Forwarded as the checkWiFi extra; init keeps Never when check_wifi holds no exact constant
     * name.
     */
    private static AskDownload sCheckWiFi = AskDownload.Never;
    /**
     * init falls back to All when the clean attribute is present but holds no exact constant name.
     */
    private static CleanMode sCleanMode = CleanMode.All;
    
    /**
     * Set only at the end of initiateDownloadProcedure, so it stays false while storage permission
     * is awaited. The name and path getters return empty strings until it is set.
     */
    private static boolean sIsInited = false;
    
    private static ResourceManagerCallback sCallback;
    
    /**
     * True when FORCE_START exists or the game pack is in assets. checkResourcesCorrect and
     * checkDownloadedResources then succeed without comparing versions.
     */
    private static boolean sDownloadIsNotNeeded = false;
    
    /**
     * Created in initiateDownloadProcedure with sDownloadFilesDir; getSize, start and stop all go
     * through it.
     */
    private static ResourcesDownloader sResourcesDownloader = null;
    /**
     * Bytes still to download. It is -1 until checkSize runs, and tryStart compares it with free
     * space.
     */
    private static double sDownloadSize = -1.0;
    private static ArrayList<String> sFilesToDownload = new ArrayList<String>();
    
    /**
     * Set callback function which will be called when resources are downloaded or failed to download.
     * Also callback will be called if resources already was downloaded.
     * All callback functions will be called from main thread.
     */
    public static abstract class ResourceManagerCallback {
        /**
         * Default is a no-op. It receives the downloader activity each time downloadStarted is
         * called.
         */
        public void downloadStarted(Activity activity) {}
        /**
         * Called from resourcesDownloaded only after the versions match and the native paths have
         * been set.
         */
        public abstract void downloadSucessfull();
        /**
         * Called when asset version files are missing, when the downloader reports failure, or
         * when a storage permission is denied.
         */
        public abstract void downloadFailed();
    };
    
    public static enum AskDownload {
        Always,
        Never,
        Only3G,
    }
    
    /**
     * Filter files that will be deleted in Obb directory.
     */
    private static Utils.DeleteFilter mExpansionFilesRule = new Utils.DeleteFilter() {
        // Matches every name that is not hidden and does not end in .xml or .txt. For example,
        // main.5.pkg.obb matches, while .loadmain and game.xml do not.
        public boolean check(String name) {
            return !name.startsWith(".") && !name.endsWith(".xml") 
                    && !name.endsWith(".txt");
        }
    };
    
    /**
     * Filter files that will be deleted in local resources directory
     */
    private static Utils.DeleteFilter mNonExpansionFilesRule = new Utils.DeleteFilter() {
        public boolean check(String name) {
            // Adds .tmp and .zip to the exclusions, so partial downloads and link-mode archives in
            // sFilesDir never match. version.txt.old still matches.
            return !name.startsWith(".") && !name.endsWith(".xml") && !name.endsWith(".txt")
                    && !name.endsWith(".tmp") && !name.endsWith(".zip");
        }
    };
    
    /**
     * Filter files that will be deleted in local resources directory
     */
    private static Utils.DeleteFilter mTmpFilesRule = new Utils.DeleteFilter() {
        public boolean check(String name) {
            // The suffixes carry no dot, so main.zip.tmp and version.txt.old both match.
            return name.endsWith("tmp") || name.endsWith("old");
        }
    };
    
    /**
     * Filter files that will be deleted in Obb directory.
     */
    private static Utils.DeleteFilter mDeleteOldExpansionFiles = new Utils.DeleteFilter() {
        // Any name not starting with main or patch matches. A main or patch name matches only when
        // it does not begin with the current file name; with a null current name, that prefix
        // never matches. For example, with current main main.7.pkg.obb, main.6.pkg.obb matches and
        // main.7.pkg.obb.tmp does not.
        public boolean check(String name) {    
            String mainFile = "";
            String patchFile = "";
            
            // In test mode the names are generated from the version code; otherwise
            // ApkExpansionFiles supplies them by index, 0 for main and 1 for patch.
            if (sTestDownload) {
                mainFile = getMainExpansionFileName();
            } else {
            	mainFile = ApkExpansionFiles.getExpansionFileName(0);
            }
            
            if (sTestDownload) {
            	patchFile = getPatchExpansionFileName();
            } else {
            	patchFile = ApkExpansionFiles.getExpansionFileName(1);
            }

            boolean mainFilesAreNotSame = false;
            boolean patchFilesAreNotSame = false;
            
            if (name.startsWith("main") || name.startsWith("patch")) {
                if (mainFile != null && name.startsWith("main")) {
                    mainFilesAreNotSame = !name.startsWith(mainFile);
                } else {
                    mainFilesAreNotSame = false;
                }
                
                if (patchFile != null && name.startsWith("patch")) {
                    patchFilesAreNotSame = !name.startsWith(patchFile);
                } else {
                    patchFilesAreNotSame = false;
                }
                
                return mainFilesAreNotSame || patchFilesAreNotSame;
            } else {
                return true;
            }
        }
    };
    
    /**
     * Filter files that will be deleted in download directory.
     */
    private static Utils.DeleteFilter mDeleteOldOtherVersions = new Utils.DeleteFilter() {
        // Same prefix comparison as mDeleteOldExpansionFiles, but the current names come from
        // getMainFileName and getPatchFileName, and other names return false. For example, with
        // link .../main.12.zip, main.11.zip matches and main.12.zip.tmp does not.
        public boolean check(String name) {    
            String mainFile = "";
            String patchFile = "";
            
             mainFile = getMainFileName();          
             patchFile = getPatchFileName();

            boolean mainFilesAreNotSame = false;
            boolean patchFilesAreNotSame = false;
            
            if (name.startsWith("main") || name.startsWith("patch")) {
                if (mainFile != null && name.startsWith("main")) {
                    mainFilesAreNotSame = !name.startsWith(mainFile);
                } else {
                    mainFilesAreNotSame = false;
                }
                
                if (patchFile != null && name.startsWith("patch")) {
                    patchFilesAreNotSame = !name.startsWith(patchFile);
                } else {
                    patchFilesAreNotSame = false;
                }
                
                return mainFilesAreNotSame || patchFilesAreNotSame;
            } else {
                return false;
            }
        }
    };
    
    /**
     * Test mode builds main.<versionCode>.<package>.zip, and a failed package lookup leaves the
     * version part empty. Otherwise it asks ApkExpansionFiles for index 0. If that is null, it
     * scans the expansion dir for main.*.obb or main.*.zip and keeps the last entry File.list
     * returns. It returns an empty string when nothing is found.
     */
    private static String getMainExpansionFileName() {
        String mainFileName = null;
        
        String dataDir = ApkExpansionFiles.getExpansionFilesDir();
        
        if (sTestDownload) {
        	String versionCode = "";
        	
        	try {
        	    versionCode = String.valueOf(sActivity.getPackageManager().getPackageInfo(sActivity.getPackageName(), 0).versionCode);
        	} catch (PackageManager.NameNotFoundException e) {
        		e.printStackTrace();
        	}
        	
            mainFileName = "main." + versionCode + "." + sActivity.getPackageName() + ".zip";
        } else {
            mainFileName = ApkExpansionFiles.getExpansionFileName(0);
            
            if (mainFileName == null) {
                File dir = new File(dataDir);
                String[] list = dir.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.startsWith("main.")
                                && (filename.endsWith(".obb") || filename.endsWith(".zip"));
                    }
                });

                if (list != null) {
                    for (String name : list) {
                        mainFileName = name;
                    }
                }
            }
            
            if (mainFileName == null) {
                mainFileName = "";
            }
        }
        
        return mainFileName;
    }
    
    /**
     * Goes through getMainFileName, which in expansion mode calls back into
     * getMainExpansionFileName. It concatenates the directory and name with no separator and
     * returns an empty path for an empty name.
     */
    private static String getMainExpansionFilePath() {
        String mainFileName = getMainFileName();
        String dataDir = ApkExpansionFiles.getExpansionFilesDir();
        
        String mainFilePath = mainFileName == null || mainFileName.length() == 0 ? "" : dataDir + mainFileName;
        
        return mainFilePath;
    }
    
    /**
     * Returns an empty string before init completes or in game-pack mode. Link mode takes the name
     * from sDownloadLink.
     */
    private static String getMainFileName() {        
        String mainFileName = null;
        
        if (!sIsInited) {
            Utils.logError("You should init ResourceManager...");
            mainFileName = "";
        } else {
            if (sExpansionFiles) {
                mainFileName = getMainExpansionFileName();
            } else if (sGamePackInAssets) {
                mainFileName = "";
            } else {
                mainFileName = Utils.extractFileNameFromLink(sDownloadLink);
            }
        }
        
        return mainFileName;
    }
    
    /**
     * Game-pack mode gives an empty path, so new File(path).exists() is false for it. Link mode
     * places the link's file name in sFilesDir.
     */
    private static String getMainFilePath() {
        String mainFilePath = null;
        
        if (!sIsInited) {
            Utils.logError("You should init ResourceManager...");
            mainFilePath = "";
        } else {
            if (sExpansionFiles) {
                mainFilePath = getMainExpansionFilePath();
            } else if (sGamePackInAssets) {
                mainFilePath = "";
            } else {
               mainFilePath = getResourceFilePath(sDownloadLink);
            }	
        }
        
        return mainFilePath;
    }
    
    /**
     * Patch counterpart of getMainExpansionFileName, using index 1 and the patch. prefix.
     */
    private static String getPatchExpansionFileName() {
        String patchFileName = null;
        
        String dataDir = ApkExpansionFiles.getExpansionFilesDir();
        
        if (sTestDownload) {
        	String versionCode = "";
        	
        	try {
        	    versionCode = String.valueOf(sActivity.getPackageManager().getPackageInfo(sActivity.getPackageName(), 0).versionCode);
        	} catch (PackageManager.NameNotFoundException e) {
        		e.printStackTrace();
        	}
        	
            patchFileName = "patch." + versionCode + "." + sActivity.getPackageName() + ".zip";
        } else {
            patchFileName = ApkExpansionFiles.getExpansionFileName(1);
            
            if (patchFileName == null) {
                File dir = new File(dataDir);
                String[] list = dir.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.startsWith("patch.")
                                && (filename.endsWith(".obb") || filename.endsWith(".zip"));
                    }
                });
                
                if (list != null) {
                    for (String name : list) {
                        patchFileName = name;
                    }
                }
            }
            
            if (patchFileName == null) {
                patchFileName = "";
            }
        }
        
        return patchFileName;
    }
    
    /**
     * Patch counterpart of getMainExpansionFilePath, built on getPatchFileName.
     */
    private static String getPatchExpansionFilePath() {
        String patchFileName = getPatchFileName();
        String dataDir = ApkExpansionFiles.getExpansionFilesDir();
        
        String patchFilePath = patchFileName == null || patchFileName.length() == 0 ? "" : dataDir + patchFileName;
        
        return patchFilePath;
    }
    
    /**
     * Link mode derives the name from sDownloadPatchLink, which is an empty string when game.xml
     * has no patch record.
     */
    private static String getPatchFileName() {
        String patchFileName = null; 
        
        if (!sIsInited) {
            Utils.logError("You should init ResourceManager...");
            patchFileName = "";
        } else {
            if (sExpansionFiles) {
                patchFileName = getPatchExpansionFileName();
            } else if (sGamePackInAssets) {
                patchFileName = "";
            } else {
                patchFileName = Utils.extractFileNameFromLink(sDownloadPatchLink);
            }
        }
        
        return patchFileName;
    }
    
    /**
     * Unlike getMainFilePath, link mode checks sPatchExists, so with no patch link the path is
     * empty and patch checks treat the patch as not expected.
     */
    private static String getPatchFilePath() {
        String patchFilePath = null; 
        
        if (!sIsInited) {
            Utils.logError("You should init ResourceManager...");
            patchFilePath = "";
        } else {
            if (sExpansionFiles) {
                patchFilePath = getPatchExpansionFilePath();
            } else if (sPatchExists) {
                patchFilePath = getResourceFilePath(sDownloadPatchLink);
            } else {
                patchFilePath = "";
            }
        }
        
        return patchFilePath;
    }
    
    /**
     * Joins sFilesDir and the name Utils.extractFileNameFromLink returns, with a slash between
     * them.
     */
    private static String getResourceFilePath(String url) {
        String fileName = Utils.extractFileNameFromLink(url);
        String filePath = sFilesDir + "/" + fileName;
        
        return filePath;
    }
    
    // check resources, don't delete anything
    private static boolean checkDownloadedResources() {
        if (sDownloadIsNotNeeded) return true;
        
        boolean resourcesOk = true; 
        
        // Compares the asset version with the version file inside the main archive; any mismatch
        // fails the check.
        if (Utils.getAssetsFileValue(VERSION_FILE, sActivity) != Utils.getZipFileValue(getMainFilePath(), VERSION_FILE)) {
            resourcesOk = false;
        } else {
            // patch, if present, must contain correct version
            String patchFilePath = getPatchFilePath();
            // A patch is checked only when its path is non-empty and the file exists, so an absent
            // patch file does not fail this check.
            if (patchFilePath != null && patchFilePath.length() > 0 && new File(getPatchFilePath()).exists()
                    && Utils.getAssetsFileValue(VERSION_PATCH_FILE, sActivity) != Utils.getZipFileValue(getPatchFilePath(), VERSION_PATCH_FILE)) {
                resourcesOk = false;
            }
        }
        return resourcesOk;
    }

    /**
     * Stores the remaining byte count and logs it in whole MiB; for example, 157286400 bytes logs
     * 150. It returns false when getSize gave -1 or nothing remains.
     */
    private static boolean checkSize()
    {
    	sDownloadSize = getSize();

    	Utils.logError(Integer.valueOf((int) (sDownloadSize/1024/1024)).toString());

    	return (sDownloadSize > 0);
    }

    /**
     * The patch passes if its inner version equals patchVersion, or if no patch is expected. In
     * expansion mode a patch is not expected when its path is empty; in link mode, when there is
     * no patch link. A missing file that is expected fails.
     */
    private static boolean checkPatchCorrect(long patchVersion){ 
		boolean patchOk = true;				
		boolean patchExists = new File(getPatchFilePath()).exists();
		if(patchExists){
			patchOk = (Utils.getZipFileValue(getPatchFilePath(), VERSION_PATCH_FILE) == patchVersion)
					|| (sExpansionFiles ? getPatchFilePath().equals("") : !sPatchExists);
		} else {
			patchOk = sExpansionFiles ? getPatchFilePath().equals("") : !sPatchExists;
		}
		return patchOk;
    }
    
    /**
     * In expansion mode with checks required, this does nothing. The ApkExpansionFiles callback
     * registered in initiateDownloadProcedure calls checkResourcesCorrect once its response
     * arrives.
     */
    public static void checkResources() {
        if (sExpansionFiles && !sDownloadIsNotNeeded) {
            // need to wait for check response
        } else {
            checkResourcesCorrect();
        }
    }
    
    /**
     * Central decision. It deletes stale files and reads the asset versions, then either reports
     * success or launches the downloader activity. It runs again on expansion responses,
     * onNewIntent and failed rechecks in resourcesDownloaded.
     */
    private static void checkResourcesCorrect() {
        // Closes the WaitActivity that initiateDownloadProcedure shows while the expansion
        // response is pending.
        if (sExpansionFiles && !sDownloadIsNotNeeded) {
            // we are waiting, close wait activity
            WaitActivity.close();
        }
        
        if (sDownloadIsNotNeeded) {
            resourcesDownloaded();
            return;
        } else {
            // Halts any running download before files are deleted and versions are re-evaluated
            // below.
            stopDownload();
        }
        
        if (new File(sFilesDir, TEST_DOWNLOAD_FILE).exists()) {
        	sTestDownload = true;
        }
        
        // Stale archives are removed before the existence and version checks, so those checks see
        // only current file names.
        deleteExistingResources();
          
        long assetsVersionValue = Utils.getAssetsFileValue(VERSION_FILE, sActivity);
        // A value of -1 marks a missing or empty asset version file, and the flow ends with
        // failure.
        if (assetsVersionValue == -1) {
            Utils.logError("File " + VERSION_FILE + " is empty or does not exists in assets");
            resourcesDownloadFailed();
            return;
        }
        
        long assetsPatchVersionValue = -1;
        
        // A game without a patch version file continues with -1. That only becomes fatal when
        // game.xml declared a patch link.
        try {
        	assetsPatchVersionValue = Utils.getAssetsFileValue(VERSION_PATCH_FILE, sActivity);
        } catch (NullPointerException e) {}
        
        if (assetsPatchVersionValue == -1 && sPatchExists) {
            Utils.logError("File " + VERSION_PATCH_FILE + " is empty or does not exists in assets but game.xml contains record about patch file");
            resourcesDownloadFailed();
            return;
        }     
        
        //after updates there maybe tmp & old files!
        if(new File(sFilesDir, VERSION_FILE + ".old").exists() && !Utils.checkFileValue(new File(sFilesDir, VERSION_FILE + ".old"), assetsVersionValue)){            
			// The .old copy records the version a previous download targeted. If it differs from
			// the assets, the app version changed, so tmp and old files are removed rather than
			// resumed.
			if (sCleanMode == CleanMode.All) {
	            Utils.deleteFileOnFileSystem(sFilesDir, mTmpFilesRule);
	        }        	
		}   
        
        // The patch variant also requires the main archive to exist before it clears tmp and old
        // files.
        if(new File(sFilesDir, VERSION_PATCH_FILE + ".old").exists() && !Utils.checkFileValue(new File(sFilesDir, VERSION_PATCH_FILE + ".old"), assetsPatchVersionValue)  
        	&& (new File(getMainFilePath()).exists())){
			if (sCleanMode == CleanMode.All) {
	            Utils.deleteFileOnFileSystem(sFilesDir, mTmpFilesRule);
	        }        	
		}   
        
        // The main archive is valid only if the file exists and its inner version equals the asset
        // value.
        boolean mainOk = new File(getMainFilePath()).exists() && 
                Utils.getZipFileValue(getMainFilePath(), VERSION_FILE) == assetsVersionValue;
        
        sDownloadMain = !mainOk;
        
                
        boolean patchOk = checkPatchCorrect(assetsPatchVersionValue);		
        
        sDownloadPatch = !patchOk;              
                   
        // Both valid: in expansion mode, older expansion versions are removed by file name before
        // success is reported.
        if ( mainOk && patchOk ) {
            if (sExpansionFiles) {
                ApkExpansionFiles.deleteOldVersion(Utils.extractFileNameFromLink(getMainFilePath()));
                ApkExpansionFiles.deleteOldVersion(Utils.extractFileNameFromLink(getPatchFilePath()));
            }
            
            // cool, all resources downloaded!
            resourcesDownloaded();
        } else if (sExpansionFiles && sTestDownload && getSize() == 0) {
        	if (checkDownloadedResources()) {
        		resourcesDownloaded();
        	} else {
        		resourcesDownloadFailed();
        	}
        } else {
            // Copies the asset version file to sFilesDir and renames it to .old if no .old copy
            // exists yet. This records the targeted version for the comparison above on a later
            // run.
            if (sDownloadMain) {
                try {
                    Utils.unpackAssetsFile(VERSION_FILE, sActivity, new File(sFilesDir));
                    File file = new File(sFilesDir, VERSION_FILE);
                    File oldFile = new File(sFilesDir, VERSION_FILE + ".old");
                    if (!oldFile.exists()) {                        
                        file.renameTo(oldFile);
                    }
                    
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
            if (sDownloadPatch) {
                try {
                    Utils.unpackAssetsFile(VERSION_PATCH_FILE, sActivity, new File(sFilesDir));
                    File file = new File(sFilesDir, VERSION_PATCH_FILE);
                    File oldFile = new File(sFilesDir, VERSION_PATCH_FILE + ".old");
                    if (!oldFile.exists()) {                        
                        file.renameTo(oldFile);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
            // The downloader activity gets the Wi-Fi, stop-on-error and exit-confirmation options.
            // Its result comes back through handleActivityResult with REQUEST_CODE.
            Intent loadResources = new Intent(sActivity, ResourceDownloaderActivity.class);
            loadResources.putExtra("checkWiFi", sCheckWiFi);
            loadResources.putExtra("stopOnError", sStopOnError);
            loadResources.putExtra("exitQuery", sExitRequest);
            loadResources.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            sActivity.startActivityForResult(loadResources, REQUEST_CODE);
            
            // Stays enabled while a download is pending; resourcesDownloaded and
            // resourcesDownloadFailed disable it.
            NetworkWatcher.enable(sActivity);
            
            // next actions can be taken when activity will be returned with result
            return;
        }
    }
    
    /**
     * Re-verifies the versions first; if that fails, it goes back through checkResourcesCorrect,
     * which can relaunch the downloader.
     */
    private static void resourcesDownloaded() {
        if (!checkDownloadedResources()) {
            checkResourcesCorrect();
            return;
        }
        // Only CleanMode.All clears leftover tmp and old files after success.
        if (sCleanMode == CleanMode.All) {
            Utils.deleteFileOnFileSystem(sFilesDir, mTmpFilesRule);
        }
        // Native paths are set before downloadSucessfull, so they are in place when the app
        // callback runs.
        setResourcesPaths(getMainFilePath(), getPatchFilePath());        
        NetworkWatcher.disable(sActivity);
        sCallback.downloadSucessfull();
    }
    
    private static void resourcesDownloadFailed() {
        NetworkWatcher.disable(sActivity);
        stopDownload();
        sCallback.downloadFailed();
    }
    
    /**
     * CleanMode.All sweeps both directories, using the filters for the current mode. Obb does the
     * same sweep only in expansion mode. In link mode both directories are sFilesDir, so that
     * directory is swept twice with different filters.
     */
    static void deleteExistingResources() {        
        if (sCleanMode == CleanMode.All) {
            Utils.deleteFileOnFileSystem(sDownloadFilesDir, sExpansionFiles ? mDeleteOldExpansionFiles : mDeleteOldOtherVersions);
            Utils.deleteFileOnFileSystem(sFilesDir, sExpansionFiles ? mExpansionFilesRule : mNonExpansionFilesRule);
        }else if (sCleanMode == CleanMode.Obb  && sExpansionFiles) {
            Utils.deleteFileOnFileSystem(sDownloadFilesDir, mDeleteOldExpansionFiles);
            Utils.deleteFileOnFileSystem(sFilesDir, mExpansionFilesRule);
        }
    }
    
    /**
     * Handle activity results.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes other than 1 and 2 are ignored, so neither callback fires for them.
        if (requestCode == REQUEST_CODE) {
            // 2 - downloaded, 1 - failed
            if (resultCode == 2) {
                resourcesDownloaded();
            } else if (resultCode == 1) {
                resourcesDownloadFailed();
            }
        }
    }
    
    /**
     * Call this function on start of your application
     * @param activity Activity that launch resources manager
     * @param root default download section node
     * @param tag current download node
     * @param callback callback to call on process end
     */
    public static void init(Activity activity, Node root, String tag, ResourceManagerCallback  callback) throws TelvinixException {
        // A second call throws only after setup has finished; during a pending permission request
        // sIsInited is still false.
        if (sIsInited) {
            throw new TelvinixException();
        }
        
        sActivity = activity;
        sCallback = callback;
    
        // get options
        // public key
        sPublicKey = com.telvinix.Utils.getStringResource(sActivity, PUBLIC_KEY);
        
        String filesDirS = null;
        // getExternalFilesDir returns null when external storage is unavailable, so internal
        // storage is used instead.
        File externalFilesDir = sActivity.getExternalFilesDir(null);
        if (externalFilesDir == null) {
            // use internal storage
            filesDirS = sActivity.getFilesDir().getPath();
        } else {
            // use external storage
            filesDirS = externalFilesDir.getPath();
        }
        sFilesDir = filesDirS;
        
        // stop on error attribute
        NamedNodeMap defaultAttributes = root.getAttributes();
        Node defaultStopOnError = defaultAttributes.getNamedItem(STOP_ON_ERROR);
        if (defaultStopOnError != null) {
            sStopOnError = Boolean.parseBoolean(defaultStopOnError.getNodeValue());
        }
        
        // exit request confirmation attribute
        Node defaultExitRequest = defaultAttributes.getNamedItem(EXIT_REQUEST);
        if (defaultExitRequest != null) {
            sExitRequest = Boolean.parseBoolean(defaultExitRequest.getNodeValue());
        }
        
        // check Wi-Fi connection attribute
        Node checkWiFi = defaultAttributes.getNamedItem(CHECK_WIFI);
        // Resets to Never before parsing, so an unknown or null value leaves Never rather than an
        // earlier value.
        if (checkWiFi != null) {
            sCheckWiFi = AskDownload.Never;
            String value = checkWiFi.getNodeValue();
            try {
                sCheckWiFi = AskDownload.valueOf(value);
            } catch (IllegalArgumentException e) {
            } catch (NullPointerException e) {}
        }
        
        // clean resources
        Node clean = defaultAttributes.getNamedItem(CLEAN_MODE);
        // Resets to All before parsing, so an unknown or null value leaves All.
        if (clean != null) {
            sCleanMode = CleanMode.All;
            String value = clean.getNodeValue();
            try {
                sCleanMode = CleanMode.valueOf(value);
            } catch (IllegalArgumentException e) {
            } catch (NullPointerException e) {}
        }
        
        // default download link
        String defaultName = "Phone";
        // Name of the child section used when the tag section is absent; it is Phone when the
        // attribute is missing.
        Node defaultDownloadLink = defaultAttributes.getNamedItem(DEFAULT);
        if (defaultDownloadLink != null) {
            defaultName = defaultDownloadLink.getNodeValue();
        }
        
        sDownloadLink = "";
        sDownloadPatchLink = "";
           
        // Links are read only for a non-empty tag and a root with children; otherwise they stay
        // empty and expansion mode follows. For example, a child named by the tag or default must
        // contain a main element with a link attribute and may contain a patch element. It throws
        // if neither section exists or main is absent.
        if (tag != null && tag.length() > 0 && root.getChildNodes().getLength() > 0) {
            Node downloadSection = getChildNodeByName(root, tag);
            if (downloadSection == null) {
                // use default link
                downloadSection = getChildNodeByName(root, defaultName);
                if (downloadSection == null) {
                    throw new TelvinixException();
                }
            }
            
            Node mainSection = getChildNodeByName(downloadSection, "main");
            Node patchSection = getChildNodeByName(downloadSection, "patch");
            
            if (mainSection == null) {
                throw new TelvinixException();
            }
            
            NamedNodeMap mainAttributes = mainSection.getAttributes();
            Node mainLinkNode = mainAttributes.getNamedItem("link");
            if (mainLinkNode != null) {
                sDownloadLink = mainLinkNode.getNodeValue();
            }
            
            if (patchSection != null) {
                NamedNodeMap patchAttributes = patchSection.getAttributes();
                Node patchLinkNode = patchAttributes.getNamedItem("link");
                if (patchLinkNode != null) {
                    sDownloadPatchLink = patchLinkNode.getNodeValue();
                }
            }
        }
        
        sGamePackInAssets = Utils.isFileInAssets(sActivity, GAME_PACK);
        // An empty main link selects expansion mode unless the game pack is bundled in assets.
        sExpansionFiles = sDownloadLink == null || sDownloadLink.length() <= 0;
        if(sGamePackInAssets){
        	sExpansionFiles = false;
        }
        
        sPatchExists = sDownloadPatchLink != null && sDownloadPatchLink.length() > 0;
        
        sDownloadIsNotNeeded = new File(sFilesDir, FORCE_START).exists() || sGamePackInAssets;
        
        // Any exception from setup propagates to the caller of init.
        initiateDownloadProcedure();
    }

    /**
     * On API 23 and above in expansion mode, missing read or write storage permission triggers a
     * request and returns. onRequestPermissionsResult re-enters here once every permission is
     * granted.
     */
    private static void initiateDownloadProcedure() throws TelvinixException {
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M && sExpansionFiles && (ActivityCompat.checkSelfPermission(sActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(sActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(sActivity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE_PERMISSION);
        } else {
            sDownloadFilesDir = sExpansionFiles ? ApkExpansionFiles.getExpansionFilesDir(sActivity) : sFilesDir;
            
            if (sExpansionFiles) {
                if (!sDownloadIsNotNeeded) {
                    // Success and error both post checkResourcesCorrect to the UI thread, so a
                    // failed expansion lookup still proceeds to the local version comparison.
                    ApkExpansionFiles.setCallback(new ApkExpansionFilesCallback() {
                        @Override
                        public void onError(int reason) {
                            sActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    checkResourcesCorrect();
                                }
                            });
                        }
                    
                        @Override
                        public void onSuccess() {
                            sActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    checkResourcesCorrect();
                                }
                            });
                        }
                    });
                }                
                
                // Runs in expansion mode whether or not a download is needed; only the callback
                // above is skipped.
                ApkExpansionFiles.start(sActivity.getApplicationContext(), sPublicKey);
            }
            
            sResourcesDownloader = new ResourcesDownloader(sDownloadFilesDir);
            // Set after the downloader exists, so getters and setDownloadStateCallback that depend
            // on it work from here on.
            sIsInited = true;
            
            // The wait screen stays up until the ApkExpansionFiles callback reaches
            // checkResourcesCorrect, which closes it.
            if (sExpansionFiles && !sDownloadIsNotNeeded) {
                Intent waitActivity = new Intent(sActivity, WaitActivity.class);
                waitActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sActivity.startActivity(waitActivity);
            }
        }
    }

    // return child node with chosen name
    private static Node getChildNodeByName(Node root, String name) {
        // Returns the first direct child whose node name equals name, or null if there is none.
        // Only direct children are searched.
        Node child;
        NodeList childNodes = root.getChildNodes();
        
        for (int i = 0; i < childNodes.getLength(); ++i) {
            child = childNodes.item(i);
            
            if (child.getNodeName().equals(name)) {
                return child;
            }
        }
        
        return null;
    }

    /**
     * Call this function from activity onNewIntent method
     */
    public static void onNewIntent() {
        // Reruns the full check, including deletion of stale files and the version comparison.
        checkResourcesCorrect();
    }
    
    /**
     * Call this function when activity result on permissions
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) throws TelvinixException {
        // Any denied entry reports failure. An empty grantResults array has no denial, so
        // initiateDownloadProcedure runs again and re-requests the still missing permissions.
        if (requestCode == REQUEST_EXTERNAL_STORAGE_PERMISSION
                && !sIsInited) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    sCallback.downloadFailed();
                    return;
                }
            }
            initiateDownloadProcedure();
        }
    }
    
    /*                    DOWNLOADING INTERFACE                     */
    
    
    static void downloadStarted(ResourceDownloaderActivity activity) {
        // Notifies the app with the downloader activity. The download starts here only if both
        // downloader callbacks are already registered.
        sCallback.downloadStarted(activity);
        
        if (sDownloadStateCallback != null && sActivityCallback != null) {
            startDownload();
        }
    }
    
    /**
     * Caches remote sizes by URL. Only sizes of at least 1024 are stored, because smaller ones
     * make getSize return -1 first.
     */
    private static HashMap<String, Integer> fileSizesMap = new HashMap<String, Integer>();

    private static String getTestDownloadUrl() {
        return com.telvinix.Utils.getStringResource(sActivity, TEST_DOWNLOAD_URL_RESOURCE, TEST_DOWNLOAD_URL);
    }

    /**
     * Builds URL and temp-name pairs for the test server, appending file names to the base URL. A
     * file whose HEAD request does not return 200 is logged and left out.
     */
    private static ArrayList<String> getTestFileList() {
        ArrayList<String> list = new ArrayList<String>();
        
        if (sDownloadMain) {
            String mainFileName = getMainFileName();
            String url = getTestDownloadUrl() + mainFileName;
            
            if (existsFileOnServer(url)) {
                list.add(url);
                list.add(mainFileName + ".tmp");    
            } else {
                Log.e("TelvinixResourcesManager", "Main file is not found on test server");
            }
        }
        
        if (sDownloadPatch) {
            String patchFileName = getPatchFileName();
            String url = getTestDownloadUrl() + patchFileName;
            
            if (existsFileOnServer(url)) {
                list.add(url);
                list.add(patchFileName + ".tmp");
            } else {
                Log.e("TelvinixResourcesManager", "Patch file is not found on test server");
            }
        }
        
        return list;
    }
    
    /**
     * Returns a flat list that alternates URL and local temp name, for example [link,
     * main.3.zip.tmp, patchLink, patch.3.zip.tmp]. In expansion mode main is added only when the
     * expansion count is non-zero, and the patch only when the count is exactly 2.
     */
    static ArrayList<String> getFilesList() {
        ArrayList<String> filesList;
        if (sTestDownload) {
            filesList = getTestFileList();
        } else {
            filesList = new ArrayList<String>();
                        
            if (sExpansionFiles) {
                if (sDownloadMain) {
                    if (ApkExpansionFiles.getExpansionFilesCount() != 0) {
                        filesList.add(ApkExpansionFiles.getExpansionURL(0));
                        filesList.add(ApkExpansionFiles.getExpansionFileName(0) + ".tmp");
                    }
                    
                }
                if (sDownloadPatch) {
                    if (ApkExpansionFiles.getExpansionFilesCount() == 2) {
                        filesList.add(ApkExpansionFiles.getExpansionURL(1));
                        filesList.add(ApkExpansionFiles.getExpansionFileName(1) + ".tmp");
                    }
                }
            } else {
                if (sDownloadMain) {
                    filesList.add(sDownloadLink);
                    filesList.add(Utils.extractFileNameFromLink(sDownloadLink) + ".tmp");
                }
                if (sDownloadPatch) {
                    filesList.add(sDownloadPatchLink);
                    filesList.add(Utils.extractFileNameFromLink(sDownloadPatchLink) + ".tmp");
                }
            }
        }
        
        return filesList;
    }
    
    /**
     * Adds up the sizes of the URL entries at even indices, then subtracts bytes already in the
     * .tmp files. For example, a 100 MiB main with a 40 MiB partial gives 60 MiB. Any size under
     * 1024 makes it return -1.
     */
    private static double getSize() {
        double size = 0;
        ArrayList<String> filesList = getFilesList();
        
        for (int i = 0; i < filesList.size(); i += 2) {
        	if (fileSizesMap.containsKey(filesList.get(i)) && fileSizesMap.get(filesList.get(i)) >= 1024) {
        		size += fileSizesMap.get(filesList.get(i));
        	} else {
	            int fileSize = sResourcesDownloader.getFileSize(filesList.get(i));
	            
	            if (fileSize < 1024) return -1;
	            
	            size += fileSize;
	            
	            fileSizesMap.put(filesList.get(i), fileSize);
        	}
        }
        
        // File.length gives 0 for a missing file, so absent partial downloads subtract nothing.
        size -= new File(getMainFilePath() + ".tmp").length();
        size -= new File(getPatchFilePath() + ".tmp").length();

        return size;
    }
    
    /**
     * Closes any alert first. In non-test expansion mode a license check must succeed before
     * tryStart runs; otherwise tryStart runs at once.
     */
    static void startDownload() {
        if (sDownloadStateCallback != null && sActivityCallback != null) {
            sActivityCallback.closeAlert();
            
            if (sExpansionFiles && !sTestDownload) {
                ApkExpansionFiles.checkLicense(sActivity, sPublicKey, new ApkExpansionFilesCallback() {
                    public void onError(int reason) {
                        error();
                    }
            
                    public void onSuccess() {
                        tryStart();
                    }
                });
            } else {
                tryStart();
            }
        }
    }

    /**
     * Reports the error on a new thread rather than the caller's thread.
     */
    private static void error() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sDownloadStateCallback.onError();
            }
        }).start();
    }

    /**
     * Runs over several calls. First it checks free space, then sets sMemoryChecked and re-enters
     * through startDownload. Next the activity callback checks Wi-Fi, and once that is done the
     * downloader starts. For example, 300 MiB needed with 120 MiB free formats the message with
     * 120, 300 and 180.
     */
    private static void tryStart() {
        if(checkSize()){
            if (!sMemoryChecked) {
                double memory = Utils.getAvailableMemory(sDownloadFilesDir);
                if (memory < sDownloadSize) {
                    int availableMemory = (int)(memory / (1024 * 1024));
                    int memoryLimit = (int)(sDownloadSize / (1024 * 1024));

                    String message = String.format(com.telvinix.Utils.getStringResource(sActivity, "no_free_memory_message"), availableMemory, memoryLimit, memoryLimit - availableMemory);

                    sDownloadStateCallback.onError(message);
                } else {
                    sMemoryChecked = true;
                    startDownload();
                }
            } else if (!sActivityCallback.isWiFiChecked()) {
                sActivityCallback.checkWiFi(sDownloadSize);	
            } else {
                sResourcesDownloader.start();
            }
        }else{
        	error();
        }
    }
    
    /**
     * Does nothing until both downloader callbacks are registered.
     */
    static void stopDownload() {
        if (sDownloadStateCallback != null && sActivityCallback != null) {
            sResourcesDownloader.stop();
        }
    }
    
    /**
     * sResourcesDownloader must already exist, which requires initiateDownloadProcedure to have
     * completed.
     */
    static void setDownloadStateCallback(DownloadStateCallback callback) {
        sDownloadStateCallback = callback;
        sResourcesDownloader.setCallback(callback);
    }
    
    static void setActivityCallback(ActivityCallback callback) {
        sActivityCallback = callback;
    }
    
    /**
     * Issues a HEAD request on a worker thread while the caller waits on join. It returns true
     * only for status 200, so redirects and exceptions give false. setFollowRedirects is a static
     * setting for every HttpURLConnection in the process.
     */
    private static boolean existsFileOnServer(final String URLName) {
        final AtomicBoolean result = new AtomicBoolean(false);
        
        Thread r = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection.setFollowRedirects(false);
                    HttpURLConnection con =  (HttpURLConnection) new URL(URLName).openConnection();
                    con.setRequestMethod("HEAD");
                    result.set((con.getResponseCode() == HttpURLConnection.HTTP_OK));
                } catch (Exception e) {
                   e.printStackTrace();
                }
            }
        });
        r.start();

        try {
            r.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        return result.get();  
    }
    
    /**
     * Requested together in initiateDownloadProcedure; all of them must be granted before setup
     * continues.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    
}
