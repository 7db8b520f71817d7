/*
 * Shows the rating prompt with the texts and link passed as intent extras, plus the app icon in
 * the title when it can be loaded. Each button reports through the static sRateMyApp, which
 * RateMyApp.rateMyApp sets before starting this activity, so the activity expects that reference
 * to be non-null. The no thanks and rate it buttons mark the app as rated; remind me later only
 * closes the prompt.
 */
package com.telvinix.ratemyapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.telvinix.wrappers.R;

public final class RateMyAppActivity extends Activity {
	
	static RateMyApp sRateMyApp;
	
	static void setRateMyApp(RateMyApp rateMyApp){
		sRateMyApp = rateMyApp;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Drawable d = null;
        try {
        	d = getPackageManager().getApplicationIcon(getPackageName());
        }catch(PackageManager.NameNotFoundException e){
        }
        
        
        // Window features must be requested before setContentView, while the drawable can only be
        // set afterwards, so the icon check is split around that call.
        if(d != null)
        	requestWindowFeature(Window.FEATURE_LEFT_ICON);
        
        setContentView(R.layout.rate_my_app);
        
        Bundle extras = getIntent().getExtras();
        
        if(d != null)
            getWindow().setFeatureDrawable(Window.FEATURE_LEFT_ICON, d);
        
        TextView view = (TextView) findViewById(R.id.rate_text);
        view.setText(extras.getString("text"));
        
        view = (TextView) findViewById(R.id.rate_my_app_header);
        view.setText(extras.getString("header"));
        
        Button cancelButton = (Button) findViewById(R.id.button_no_thanks);
        cancelButton.setText(extras.getString("cancelText"));
        cancelButton.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				sRateMyApp.onNoThanks();
				sRateMyApp.setRated();
				finish();
			}
		});
        
        final String rateLink = extras.getString("rateLink");
        final boolean isTstore = extras.getBoolean("isTstore");
        Button rateButton = (Button) findViewById(R.id.button_rate_it);
        rateButton.setText(extras.getString("rateText"));
        rateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sRateMyApp.onRateIt();
				
				Intent marketIntent = new Intent();
				// The store-specific path targets an explicit component and passes the product id
				// as the byte payload PRODUCT_VIEW/<id>/0, e.g. PRODUCT_VIEW/123/0 for id 123.
				if(isTstore){
					marketIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					marketIntent.setClassName( "com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040" );
					marketIntent.setAction("COLLAB_ACTION");
					marketIntent.putExtra("com.skt.skaf.COL.URI", ("PRODUCT_VIEW" + "/" + rateLink + "/0").getBytes());
					marketIntent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040" );
				}
				else{
					marketIntent.setAction(Intent.ACTION_VIEW);
			        marketIntent.setData(Uri.parse(rateLink));
				}
		        try{
		        	startActivity(marketIntent);
		        }catch(Throwable e){}
		        finish();
		        sRateMyApp.setRated();
			}
		});
        
        Button remindMeButton = (Button) findViewById(R.id.button_remind_me_later);
        remindMeButton.setText(extras.getString("remindText"));
        remindMeButton.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Not marking the app rated keeps isRated false, so the next rateMyApp call shows
				// the prompt again.
				sRateMyApp.onRemindMeLater();
				finish();
			}
		});
    }
}
