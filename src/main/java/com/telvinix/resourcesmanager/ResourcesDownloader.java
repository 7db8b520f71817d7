/*
 * Downloads the files named by ResourcesManager.getFilesList one at a time into a destination
 * directory. The list alternates a link and a file name, and each pair is handed to a
 * DownloadThread that writes to that name under the directory. An internal callback handles each
 * finished file by renaming it, dropping the pair and starting the next, and forwards the other
 * events to the callback given to setCallback, which must be set before start. getFileSize
 * separately asks a server for a file's length with an HTTP HEAD request.
 */
package com.telvinix.resourcesmanager;

import com.telvinix.TelvinixException;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

class ResourcesDownloader {

    /**
     * Set once by the constructor, which rejects a null or empty path with TelvinixException.
     */
    private File mDownloadFilesDir = null;
    private DownloadStateCallback mCallback;
    private ArrayList<String> mFilesList;
    private DownloadThread mDownloadThread = null;
    private boolean mStarted = false;

    /**
     * Handed to every DownloadThread; it advances the queue itself and passes progress, start and
     * error events straight through to mCallback.
     */
    private DownloadStateCallback mDownloadState = new DownloadStateCallback() {

        @Override
        public void downloadComplete() {
            // The finished file is named by the current pair: index 1 holds its name and index 0
            // its link.
            File file = new File(mDownloadFilesDir.getPath() + "/" + mFilesList.get(1));
            String fileName = file.getPath();

            try {
                // The last four characters are cut from the downloaded name to form the final one,
                // for example "data.zip.tmp" becomes "data.zip".
                File destFile = new File(fileName.substring(0, fileName.length() - 4));
                file.renameTo(destFile);
                // Two removals drop the finished link and name, so the next pair moves to indexes
                // 0 and 1; an empty list means every file is done.
                mFilesList.remove(0);
                mFilesList.remove(0);
                if (mFilesList.size() == 0) {
                    mCallback.checkingComplete();
                } else {
                    startDownloadThread(mFilesList.get(0), mDownloadFilesDir,
                            mDownloadFilesDir.getPath() + "/" + mFilesList.get(1));
                }
            } catch (Exception e) {
                // If the rename or the bookkeeping throws, the partial file is deleted and the
                // same pair is downloaded again; a failure there is reported through
                // onError(String).
                try {
                    File brokenFile = new File(fileName);
                    brokenFile.delete();
                    startDownloadThread(mFilesList.get(0), mDownloadFilesDir,
                            mDownloadFilesDir.getPath() + "/" + mFilesList.get(1));
                } catch (Exception e1) {
                    String errMsg = e1.getMessage();
                    mCallback.onError(errMsg);
                }
            }
        }

        @Override
        public void checkingComplete() {
            mCallback.checkingComplete();
        }

        @Override
        public void startDownload(long size) {
            mCallback.startDownload(size);
        }

        @Override
        public void downloadProgress(long current, long total) {
            mCallback.downloadProgress(current, total);
        }

        @Override
        public void onError(String message) {
            mCallback.onError(message);
        }

        @Override
        public void onError() {
            mCallback.onError();
        }
    };

    ResourcesDownloader(String destDir) throws TelvinixException {
        if (null != destDir && !destDir.isEmpty()) {
            mDownloadFilesDir = new File(destDir);
        } else {
            throw new TelvinixException();
        }
    }

    /**
     * Runs FileSizeCallable on a one-thread executor and blocks until it finishes, so the caller
     * waits up to the connection timeouts. Interruption or a failed task leaves the result at 0,
     * and the executor is shut down before returning.
     */
    int getFileSize(String link) {
        ExecutorService execService = Executors.newFixedThreadPool(1);

        FileSizeCallable fileSizeCallable = new FileSizeCallable();
        fileSizeCallable.setLink(link);
        Future<Integer> fileSizeFuture = execService.submit(fileSizeCallable);

        Integer fileSizeFutureValue = 0;
        try {
            fileSizeFutureValue = fileSizeFuture.get();
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        }

        execService.shutdown();
        return fileSizeFutureValue.intValue();
    }

    void setCallback(DownloadStateCallback callback) {
        mCallback = callback;
    }

    /**
     * Loads the file list when mStarted is false; a null or empty list, or an exception from
     * getFilesList, is reported through onError() without a message. Otherwise the first pair
     * starts downloading.
     */
    void start() {
        if (!mStarted) {
            try {
                mFilesList = ResourcesManager.getFilesList();

                if (null == mFilesList || mFilesList.size() == 0) {
                    throw new Exception("Can't check license");
                }
            } catch (Exception e) {
                mCallback.onError();
                return;
            }
        }

        startDownloadThread(mFilesList.get(0), mDownloadFilesDir,
                mDownloadFilesDir.getPath() + "/" + mFilesList.get(1));
    }

    void stop() {
        stopDownloadThread();
    }

    /**
     * Any running thread is stopped first so only one download is active; if the DownloadThread
     * constructor throws TelvinixException nothing starts and no callback is made.
     */
    private void startDownloadThread(String link, File destFilesDir, String filePath) {
        stopDownloadThread();
        try {
            mDownloadThread = new DownloadThread(link, destFilesDir, filePath, mDownloadState);
        } catch (TelvinixException se) {
            return;
        }
        mDownloadThread.start();
    }

    private void stopDownloadThread() {
        if (mDownloadThread != null) {
            mDownloadThread.stop();
        }
    }

    /**
     * HEAD request that reads the Content-Length header; 0 comes back for an empty link or an
     * IOException, and HttpURLConnection gives -1 when the server sends no length.
     */
    private class FileSizeCallable implements Callable<Integer> {
        private static final int CONNECT_TIMEOUT = 600;

        private String mLink = null;

        void setLink(String link) {
            mLink = link;
        }

        @Override
        public Integer call() throws Exception {
            Integer fileSize = 0;

            if (null != mLink && !mLink.isEmpty()) {
                try {
                    URL url = new URL(mLink);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setReadTimeout(CONNECT_TIMEOUT);
                    connection.setConnectTimeout(CONNECT_TIMEOUT);
                    connection.setRequestMethod("HEAD");
                    fileSize = connection.getContentLength();
                } catch (IOException e) {
                }
            }

            return fileSize;
        }
    }
}
