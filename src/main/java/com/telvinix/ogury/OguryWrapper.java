/*
 * Starts the Presage ad SDK on the game activity and provides a blocking check for an
 * interstitial. showInterstitial sends an ad request, then holds the caller for up to about 1.5
 * seconds while it waits for the SDK to report found or not found through a shared monitor. It
 * returns whatever answer it has by that point.
 */
package com.telvinix.ogury;

import com.telvinix.GameActivity;
import com.telvinix.TelvinixException;
import com.telvinix.diag.Log;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.tools.TelvinixWrapper;

import io.presage.Presage;
import io.presage.utils.IADHandler;

import java.util.concurrent.atomic.AtomicBoolean;

import org.w3c.dom.Node;

public class OguryWrapper extends TelvinixWrapper{
	private static final String TAG = "TelvinixOguryWrapper";

	public OguryWrapper(GameActivity context, TelvinixTools telvinixTools) {
		super(context, telvinixTools);
	}

	@Override
	public void init(Node node) throws TelvinixException {
		Presage.getInstance().setContext(getContext());
		Presage.getInstance().start();
		Log.i(TAG, "Ogury inited");		
	}

	@Override
	public void load() throws TelvinixException {
		
	}
	
	public boolean showInterstitial(){
		// The SDK callback threads share these atomics and the mutex. adFound stays false if no
		// answer arrives before the timeout.
		final AtomicBoolean adFound = new AtomicBoolean(false);
		final AtomicBoolean answered = new AtomicBoolean(false);
		final Object mutex = new Object();
		Thread blockingWait = new Thread(new Runnable() {
			
			@Override
			public void run() {
				synchronized (mutex) {
					try {
						// The callback can fire before this thread takes the monitor. In that case
						// answered is already true, so the thread skips the wait and no notify is
						// missed.
						if (!answered.get()) {
							mutex.wait(1500);
						}
					} catch (InterruptedException e) {
					}
				}	
			}
		});
		
		Presage.getInstance().adToServe("interstitial", new IADHandler() {
			
			@Override
			public void onAdClosed() {
				Log.i(TAG, "Ad closed");		
			}
			
			@Override
			public void onAdFound() {
				Log.i(TAG, "Ad found");
				synchronized (mutex) {
					adFound.set(true);
					answered.set(true);
					mutex.notifyAll();			
				}
			}
			
			@Override
			public void onAdNotFound() {
				Log.i(TAG, "Ad not found");
				synchronized (mutex) {
					adFound.set(false);
					answered.set(true);
					mutex.notifyAll();			
				}			
			}
		});
		blockingWait.start();
		try {
			// The caller blocks for at most 1500 ms. An answer that arrives after this point is
			// not reflected, so the method returns false.
			blockingWait.join(1500);
		} catch (InterruptedException e) {
		}
		return adFound.get();
	}
		
}
