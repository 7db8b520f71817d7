/*
 * Builds, once at construction, a list of share targets for every activity that accepts a send
 * intent of type message/rfc822, the email MIME type. One prepared intent carries a subject taken
 * from a string resource and the share text. The constructor passes it to the package manager's
 * query. For each match the intent is pinned to that package, copied, and wrapped with the app's
 * icon and label in a SocialNetwork. getEmailServices returns that list, which is empty when
 * nothing matched.
 */
package com.jaltezo.core.share.email;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.jaltezo.core.R;
import com.jaltezo.core.share.SocialNetwork;

import java.util.ArrayList;
import java.util.List;

public class EmailShare{
	private ArrayList<SocialNetwork> mShareEmail = new ArrayList<SocialNetwork>();
	private Context mContext;
	private String mShareText;
	
	public EmailShare(Context context, String shareText) {
		mContext = context;
		mShareText = shareText;
		initEmailServices();
	}
	
	private void initEmailServices() {
	    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	    emailIntent.setType("message/rfc822");
	    
	    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.shareTheme));
	    emailIntent.putExtra(Intent.EXTRA_TEXT, mShareText);
	    
	    PackageManager pm = mContext.getPackageManager();
	    List<ResolveInfo> activityList = pm.queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
	    ApplicationInfo info = null;
	    for (final ResolveInfo app : activityList) {
	        String packageName = app.activityInfo.packageName;
	        // setPackage changes the one shared intent on every pass, so the copy made below is
	        // what keeps each entry bound to its own package.
	        emailIntent.setPackage(packageName);
	        try {
				info = pm.getApplicationInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
	        Drawable icon = pm.getApplicationIcon(info);
	        // The label falls back to "(unknown)" whenever info is null.
	        String name = (String) (info != null ? pm.getApplicationLabel(info) : "(unknown)");
	        mShareEmail.add(new SocialNetwork(new Intent(emailIntent), icon, name, mShareText));
	    }
	}
	
	/**
	 * Returns the internal list itself, so changes made by a caller show up in later calls.
	 */
	public ArrayList<SocialNetwork> getEmailServices() {
		return mShareEmail;
	}
	
}
