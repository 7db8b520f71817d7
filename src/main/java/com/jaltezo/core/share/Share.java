/*
 * Builds a chooser dialog for sharing a text message. The constructor looks up installed
 * activities that accept a plain-text ACTION_SEND and keeps those whose package name starts with
 * one of the share_services prefixes. It appends the email options from EmailShare and shows the
 * resulting list in an AlertDialog through ShareAdapter. share() then shows the dialog, or a toast
 * when nothing matched. The lookup runs once per instance, so apps installed later need a new
 * Share.
 */
package com.jaltezo.core.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.jaltezo.core.R;
import com.jaltezo.core.share.email.EmailShare;

import java.util.ArrayList;
import java.util.List;

public class Share {

    /**
     * Static and reassigned by every constructor, so all instances see the array read by the
     * latest one; prepareShareApps reads it, so it must be set first.
     */
    private static String[] shareApps;
    private ArrayList<SocialNetwork> mAvalilableServices = new ArrayList<SocialNetwork>();
    private Activity mContext;
    private String mMessage;
    private AlertDialog.Builder builder;
    private AlertDialog alertDialog;
    private ShareAdapter mAdapter;

    public Share(Activity context, String msg) {
        mContext = context;
        mMessage = msg;

        shareApps = mContext.getResources().getStringArray(R.array.share_services);
        // Must fill mAvalilableServices before the adapter is built, because the adapter is handed
        // that same list to display.
        prepareShareApps();

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.share,
                (ViewGroup) mContext.findViewById(R.id.share_layout));
        ListView listView = (ListView) layout.findViewById(R.id.share_list);

        Button btn = (Button) layout.findViewById(R.id.share_cancel_btn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // alertDialog is assigned later in the constructor, but a click can only arrive
                // after share() has shown the dialog.
                alertDialog.dismiss();
            }
        });

        mAdapter = new ShareAdapter(mContext, R.layout.share_item, R.id.share_service,
                mAvalilableServices);
        listView.setAdapter(mAdapter);
        // A cache color hint of 0 is transparent, so the list does not paint a solid background
        // behind its rows while scrolling.
        listView.setCacheColorHint(0);

        builder = new AlertDialog.Builder(mContext);
        builder.setView(layout);
        builder.setInverseBackgroundForced(true);
        alertDialog = builder.create();
    }

    public void share() {
        if (mAvalilableServices.size() > 0) {
            alertDialog.show();
        } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.sorryShare),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The outer loop runs over prefixes, so results are grouped by prefix order: every match for
     * the first share_services entry comes before any match for the second. A package matching two
     * prefixes, such as "com.a.b.app" with prefixes "com.a" and "com.a.b", is added twice.
     */
    private void prepareShareApps() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        PackageManager packageManager = mContext.getPackageManager();

        List<ResolveInfo> resolvedInfoList = packageManager.queryIntentActivities(shareIntent,
                PackageManager.MATCH_DEFAULT_ONLY);

        ApplicationInfo applicationInfo = null;
        String message;
        for (int i = 0; i < shareApps.length; i++) {
            for (ResolveInfo resolveInfo : resolvedInfoList) {

                String packageName = resolveInfo.activityInfo.packageName;

                try {
                    applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                final String applicationName = (applicationInfo != null) ? (String) packageManager
                        .getApplicationLabel(applicationInfo) : "(unknown)";
                Drawable mImg = packageManager.getApplicationIcon(applicationInfo);

                if (packageName != null && packageName.startsWith(shareApps[i])) {
                    message = mMessage;

                    // Copies the template for each match, so each entry targets only its own
                    // package and carries its own text extra.
                    Intent shareIntentFinal = new Intent(shareIntent);
                    shareIntentFinal.setPackage(packageName);

                    shareIntentFinal.putExtra(Intent.EXTRA_TEXT, message);
                    mAvalilableServices.add(new SocialNetwork(shareIntentFinal, mImg,
                            applicationName, message));
                }
            }
        }

        // Email options always come after the matched apps.
        mAvalilableServices.addAll(new EmailShare(mContext, mMessage).getEmailServices());
    }

}
