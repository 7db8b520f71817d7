/*
 * Broadcast receiver that copies the app's internal saves folder out to a timestamped folder on a
 * SAVE action, or copies a given folder back into it on a RESTORE action. The folder comes from
 * the optional "path" extra, and copyFolder does the recursive copy.
 */
package com.telvinix.sf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveIntentsReceiver extends BroadcastReceiver {
    private static final String SAVE_ACTION    = "com.telvinix.SAVE";
    private static final String RESTORE_ACTION = "com.telvinix.RESTORE";

    /**
     * Copies a file, or a whole tree, into dest, creating missing folders and overwriting files of
     * the same name; files already in dest that the source lacks are kept.
     */
    private static void copyFolder(File src, File dest) throws IOException{

    	if (src.isDirectory()) {
    		if (! dest.exists()) dest.mkdirs();
    		String files[] = src.list();
    		for (String file : files) {
    			copyFolder(new File(src, file), new File(dest, file));
    		}
    	}
    	else {
    		InputStream in = new FileInputStream(src);
    		OutputStream out = new FileOutputStream(dest);

    		// Transfer bytes from in to out
    		byte[] buf = new byte[1024];
    		int len;
    		while ((len = in.read(buf)) > 0) {
    			out.write(buf, 0, len);
    		}
    		in.close();
    		out.close();
    	}
    }

	@Override
	public void onReceive(Context ctx, Intent intent) {
		String path = null;
		Bundle bundle = intent.getExtras();
		if (bundle != null) path = intent.getExtras().getString("path");
		File savePathDir = new File(ctx.getFilesDir().getAbsolutePath() + "/saves/");
		if (intent.getAction().equals(SAVE_ACTION)) {
			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddhhmmss");
			// With no path the external files root is used, so a save goes to
			// "<root>/<timestamp>/".
			if (path == null || path.length() == 0) {
				path = ctx.getExternalFilesDir(null).getAbsolutePath();
			}
			path += "/" + sdfDate.format(new Date()) + "/";
			if (savePathDir != null) {
				try {
					// IO errors are ignored; files copied before a failure stay where they were
					// written.
					copyFolder(savePathDir, new File(path));
				}
				catch (IOException e) {
				}
			}
		} else if (intent.getAction().equals(RESTORE_ACTION)) {
			// A restore needs an explicit path; without one the broadcast does nothing.
			if (path != null && path.length() != 0) {
				File srcPath = new File(path);
				try {
					copyFolder(srcPath, savePathDir);
				}
				catch (IOException e) {
				}
			}
		}
	}
}
