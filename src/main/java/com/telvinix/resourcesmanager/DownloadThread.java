package com.telvinix.resourcesmanager;

import com.telvinix.TelvinixException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.zip.GZIPInputStream;

/**
 * Starts in another thread a simple http connection to download the given file with interruption handling.
 * 
 */
class DownloadThread {
	private Thread mThread = null;
	private volatile DownloadStateCallback mCallback;	
	private volatile String mLink;
	private volatile File mTargetFile;
	private long mContentLength;
	private long mDownloaded;
	
	/**
	 * Only constructor.
	 * @param link
	 * @param directory
	 * @param targetPath
	 * @param callback
	 * @throws TelvinixException
	 */
	DownloadThread(String link, File directory, String targetPath, DownloadStateCallback callback) throws TelvinixException {
		if (link == null || link.isEmpty() || directory == null || targetPath == null || targetPath.isEmpty() || callback == null)
			throw new TelvinixException();
		
		mLink = link;
		mCallback = callback;
		mTargetFile = new File(targetPath);
		
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				
				try {	
					connection = Utils.openConnection(mLink);
					// Asks for an uncompressed body so the reported length matches the bytes
					// written to disk and resume offsets stay valid.
					connection.setRequestProperty("Accept-Encoding", "identity");
					final int totalFileSize = connection.getContentLength();
					mCallback.startDownload(totalFileSize);
				
					if (mTargetFile.exists() && mTargetFile.length() > 0) {
						// The size of an existing partial file becomes the resume offset.
						setDownloaded(mTargetFile.length());
						if (getDownloadedLength() > 0) {
							setContentLength(connection.getContentLength());

							connection.disconnect();
							// A file already of full length is reported complete without a
							// download; a longer one is deleted and fetched again.
							if (mDownloaded != mContentLength){
								connection = Utils.openConnection(mLink);
								connection.setRequestProperty("Accept-Encoding", "identity");
								// Resumes from the first missing byte, e.g. 4000 of 10000 bytes
								// present sends "bytes=4000-".
								if (mDownloaded < mContentLength)
									connection.setRequestProperty("Range", "bytes=" + mDownloaded + "-");
								else {
									// The local file can't be resumed, start it over
									mTargetFile.delete();
									setDownloaded(0);
								}
							}
							else {
								mCallback.downloadComplete();
								return;
							}
						}
					} else {
						// Here mDownloaded is still 0, so this is just the reported length.
						setContentLength(connection.getContentLength() + mDownloaded);
					}
				
					InputStream inputStream = connection.getInputStream();
				
					String compressed = connection.getContentEncoding();
					if (compressed != null) {
						// Only gzip is decoded; any other encoding ends in onError.
						if (compressed.equals("gzip"))
							inputStream = new GZIPInputStream(inputStream);
						else
							throw new Exception("Undefined compression: " + compressed);
					}

					InputStream in = new BufferedInputStream(inputStream);
					boolean complete = copyInputStream(in);
					if (complete)
						mCallback.downloadComplete();
				} catch (Exception e) {
					// Every failure, including a non-gzip encoding and read timeouts, is reported
					// through this one call.
					mCallback.onError();
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		});
		mThread.setName("DownloadThread");
	}
	
	/**
	 * Read the input stream and writes its chunks to an output stream.
	 * Also notifies the loader about download progress.
	 * @param inputStream
	 * @return true if the whole stream was copied, false if the thread was interrupted
	 * @throws IOException
	 */
	private boolean copyInputStream(InputStream inputStream) throws IOException {
		// Opens in append mode so a resumed range continues the partial file; the deleted-file
		// case starts from an empty file.
		FileOutputStream os = new FileOutputStream(mTargetFile, true);
		try {
			byte skin[] = new byte[16 * 1024];
			int read;
			while ((read = inputStream.read(skin)) >= 0) {
				// Checked after each read, so a stop takes effect at the next chunk; the partial
				// file is kept for a later resume.
				if (Thread.interrupted())
					return false;
				
				// Progress counts bytes written, so the total includes any bytes kept from an
				// earlier run.
				setDownloaded(mDownloaded + read);
				os.write(skin, 0, read);
				mCallback.downloadProgress(mDownloaded, mContentLength);
			}
			return true;
		}
		catch (SocketTimeoutException e) {
			throw new IOException("Read timeout");
		}
		finally {
			os.close();
		}
	}
	
	/**
	 * returns current length of loaded in bytes
	 * @return downloaded current length of loaded in bytes
	 */
	private long getDownloadedLength() {
		return mDownloaded;
	}
	
	private void setContentLength(long value) {
		mContentLength = value;
	}
	
	private void setDownloaded(long value) {
		mDownloaded = value;
	}

	/**
	 * Allow downloading process to start.
	 */
	void start() {
		// A thread can start only once; calls after it has finished do nothing.
		if (mThread != null && mThread.getState() == Thread.State.NEW)
			mThread.start();
	}
	
	/**
	 * Waits briefly for the downloading thread, then interrupts it if it is still running.
	 */
	void stop() {
		if (mThread != null) {
			try {
				// Gives the download up to 200 ms to finish on its own before interrupting it.
				mThread.join(200);
			} catch (InterruptedException e) {
				// ignore
			}
			if (mThread.isAlive())
				mThread.interrupt();
		}
	}
}
