package com.telvinix;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

/**
 * Opens the store page for a package by starting an activity from the background thread of an
 * AsyncTask.
 */
public class GoogleMarketAppDetails extends AsyncTask<Void, Void, Void> {

	private String m_PackageName;
	private Context m_Context;
	
	public GoogleMarketAppDetails(Context context, String packageName) {
		m_PackageName = packageName;
		m_Context = context;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		String urlStr = "market://details?id=" + m_PackageName;
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(urlStr));
		// NO_HISTORY keeps the store page off the back stack, and SINGLE_TOP reuses it if it is
		// already on top.
		i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_FROM_BACKGROUND);
		
		try {
			m_Context.startActivity(i);
		} catch (ActivityNotFoundException e) {
			// No installed app can open the store page.
		}
		return null;
	}
}
