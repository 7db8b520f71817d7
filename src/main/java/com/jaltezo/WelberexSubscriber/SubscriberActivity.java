/*
 * Opens a subscription screen from any activity. subscribe() parks the game name in a static field
 * and launches this activity; onCreate() then builds a centred wrap-content container, hands it to
 * a Subscriber with that name, and listens for it to hide so the activity can finish. subscribe()
 * must run before onCreate() reads the name.
 */
package com.jaltezo.WelberexSubscriber;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;

public class SubscriberActivity extends Activity implements Subscriber.SubscriberListener {
	
	/**
	 * Static so the value set in subscribe() survives into the new activity instance, which
	 * receives no extras.
	 */
	private static String _game_name;
	
	public static void subscribe(Activity activ, String game_name){
    	_game_name = game_name;
    	
    	Intent intent = new Intent(activ, SubscriberActivity.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	activ.startActivity(intent);
	}
	
	@Override
	public void OnSubscriberHide(){
		finish();
	}
	
	@Override
	public void OnSubscriberShow(){	
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	LinearLayout lay = new LinearLayout(this);
    	lay.setGravity(Gravity.CENTER);
    	
    	LinearLayout container = new LinearLayout(this);
    	
    	lay.addView(container, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
    	
    	Subscriber subscr = new Subscriber(_game_name, this, container);
    	subscr.setSubscriberListener(this);
    	
    	setContentView(lay);
    	// Content is set before showView() so the container is attached to the window when
    	// Subscriber fills it.
    	subscr.showView();
    }
}
