/*
 * Base class for every tool wrapper. It holds the activity and the owning TelvinixTools, and
 * offers helpers for the context, string resources and UI-thread work. Each lifecycle, result,
 * intent, back and purchase hook has an empty default that subclasses override and TelvinixTools
 * forwards to. Subclasses must implement load and init, which TelvinixTools.init calls in that
 * order.
 */
package com.telvinix.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telvinix.GameActivity;
import com.telvinix.TelvinixException;
import com.telvinix.Utils;
import com.telvinix.message.PurchaseMessage;

import org.w3c.dom.Node;

public abstract class TelvinixWrapper {

	private final GameActivity mGameActivity;
	private final TelvinixTools mMarketingTools;
	
	/**
	 * Leaves both fields null, so getContext, getStringResource, runOnUiThread and getInstance
	 * throw NullPointerException on such an object.
	 */
	public TelvinixWrapper()
	{
		mGameActivity = null;
		mMarketingTools = null;
	}
	
	public TelvinixWrapper(GameActivity gameActivity, TelvinixTools marketingTools)
	{
		mGameActivity = gameActivity;
		mMarketingTools = marketingTools;
	}
	
	abstract public void load() throws TelvinixException;
	
	abstract public  void init(Node rootNode) throws TelvinixException;
	
	protected Context getContext()
	{
		// Returns the application context, not the activity.
		return mGameActivity.getActivity().getApplicationContext();
	}
	
	protected GameActivity getGameActivity()
	{
		return mGameActivity;
	}
	
	public TelvinixWrapper getInstance()
	{
		// Looks up by the runtime class, so it finds this object only if it was registered by
		// TelvinixTools.init.
		return getTelvinixTools().getWrapperInstance(getClass());
	}
	
	protected TelvinixTools getTelvinixTools()
	{
		return mMarketingTools;
	}
	
	protected String getStringResource(String name)
	{
		return Utils.getStringResource(getGameActivity().getActivity(), name);
	}
	
	protected void runOnUiThread(Runnable runnable)
	{
		getGameActivity().getActivity().runOnUiThread(runnable);
	}
	
	public void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		
	}
	
	public boolean onBackPressed()
	{
		// The default of false lets TelvinixTools go on to ask the next wrapper.
		return false;
	}
	
	public void processMessage(PurchaseMessage message)
	{
		
	}
	
	public void onNewIntent(Intent intent)
	{
		
	}
	
	public void onCreate(Bundle bundle) 
	{
		
	}
	
	public void onDestroy()
	{
		
	}
	
	public void onGameStarted()
	{
		
	}
	
	public void onPause()
	{
		
	}
	
	public void onResume()
	{
		
	}
	
	public void onRestart()
	{
		
	}
	
	public void onSaveInstanceState(Bundle outState)
	{
		
	}
	
	public void onStart()
	{
		
	}
	
	public void onStop()
	{
		
	}
}
