/*
 * Drives in-stream ad playback across a pod of ad slots. load() asks the AdLoader for an ad,
 * handleAdResponse builds an adapter for it, and the adapter's callbacks, routed through
 * createAdListener, fire tracking events and pass events on to the outer listener. When a slot
 * ends by stop, skip, error or no fill, completeSlot records it in the AdPod, and advancePod
 * either requests the next slot or reports the pod finished and returns to IDLE. The State field
 * moves through IDLE, LOADING, LOADED and PLAYING; several callbacks act only in PLAYING, and
 * entering IDLE clears the adapter, trackers and volume observer. Failure and no-fill handling is
 * posted to a Handler instead of running in the caller's stack.
 */
package com.facebook.ssp.internal.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import com.facebook.ads.AdParameters;
import com.facebook.ssp.internal.AdError;
import com.facebook.ssp.internal.AdLogType;
import com.facebook.ssp.internal.adapters.AdapterFactory;
import com.facebook.ssp.internal.adapters.InstreamAdAdapter;
import com.facebook.ssp.internal.dev.Debug;
import com.facebook.ssp.internal.dto.Ad;
import com.facebook.ssp.internal.dto.AdClickInfo;
import com.facebook.ssp.internal.dto.AdPlacementDefinition;
import com.facebook.ssp.internal.dto.AdPodSlotInfo;
import com.facebook.ssp.internal.dto.AdRequest2;
import com.facebook.ssp.internal.dto.AdapterConfiguration;
import com.facebook.ssp.internal.dto.Source;
import com.facebook.ssp.internal.dto.TrackingEvent;
import com.facebook.ssp.internal.inventory.AdPod;
import com.facebook.ssp.internal.logging.AdLogger;
import com.facebook.ssp.internal.server.AdLoadResult;
import com.facebook.ssp.internal.server.AdLoader;
import com.facebook.ssp.internal.server.AdPlacementType;
import com.facebook.ssp.internal.server.ServerResponse;
import com.facebook.ssp.internal.tracking.TrackerDispatcher;
import com.facebook.ssp.internal.util.StringUtils;

public class InstreamAdController extends AdControllerBase {

  private InstreamAdAdapter adapter;
  private AdLoader adLoader;
  private AdParameters adParameters;
  private AdPod adPod;

  private AudioManager audioManager;

  private AdRequest2 adContext;

  private TrackerDispatcher adTracker;
  private TrackerDispatcher placementTracker;
  private AdapterConfiguration adapterConfiguration;
  private Ad currentAd;
  private View view;
  private boolean adStarted;
  /**
   * Starts at IDLE; only setState changes it, and several adapter callbacks act only while it is
   * PLAYING.
   */
  private State state = State.IDLE;
  /**
   * Non-null only while registered with the content resolver, so registerVolumeObserver registers
   * at most once until IDLE clears it.
   */
  private VolumeObserver volumeObserver;
  /**
   * Created in the constructor, so it uses the Looper of the thread that builds the controller;
   * handleNoFill and reportError run their work through it.
   */
  private Handler handler = new Handler();

  private enum State {
    IDLE,
    LOADING,
    LOADED,
    PLAYING
  }

  /**
   * Builds the request context and a fresh, uninitialized AdPod; nothing is requested until load()
   * is called.
   */
  public InstreamAdController(String placementID, AdPlacementType adType, View adView, AdParameters adParameters) {
    adContext = new AdRequest2(placementID, adType, adView, adParameters);
    this.view = adView;
    adLoader = new AdLoader();
    this.adParameters = adParameters;

    // Used only by checkVolumeChange to read the music stream volume for mute and unmute tracking.
    audioManager = (AudioManager)adContext.context.getSystemService(Context.AUDIO_SERVICE);
    adPod = new AdPod(adType, adParameters);
  }

  /**
   * Reports a load error. Logs the error and treats the current slot as failed.
   */
  private void handleError(AdError adError) {
    AdLogger.log(adError, adContext, currentAd);
    handleFailure();
  }

  /** Methods to manage and observe the state of the InstreamAdController **/

  private synchronized void setState(State newState) {

    // nothing to do if the state is unchanged
    if (newState != state) {
      Debug.i("Controller State Entering: " +newState.toString());
      // IDLE falls through into the LOADING branch, so both drop the adapter and adTracker; IDLE
      // also unregisters the volume observer, detaches the loader listener and resets adStarted,
      // so the next pod's first start reaches the listener again. LOADED and PLAYING only log when
      // entered from an unexpected state, and the change still happens.
      switch (newState) {
        case IDLE:
          unregisterVolumeObserver();
          adLoader.setListener(null);
          adStarted = false;
          // falls through: IDLE also clears the trackers and adapter
        case LOADING:
          adTracker = null;
          adapter = null;
          break;
        case LOADED:
          if (state != State.LOADING) {
            Debug.e("Controller State LOADED from "+state);
          }
          break;
        case PLAYING:
          if (state != State.LOADED) {
            Debug.e("Controller State PLAYING from "+state);
          }
      }

      // Assigned after the switch so the LOADED and PLAYING checks compare against the previous
      // state.
      state = newState;
    }
  }

  /** Methods for handling the network response **/

  /**
   * Handles an AdLoadResult: sets up the adapter for the returned ad or reports why there is none.
   */
  private void handleAdResponse(AdLoadResult load) {

    // Marks LOADED before inspecting the result, so on the error paths the state stays LOADED
    // until handleFailure or reportError moves it on.
    setState(State.LOADED);

    AdPlacementDefinition apd = load.placementResponse.getPlacementDefinition();
    placementTracker = new TrackerDispatcher(adContext.context, load.placementResponse.trackers);
    placementTracker.fire(TrackingEvent.PLACEMENT);

    // An uninitialized pod means this is the pod's first response; its placement definition sets
    // the pod type, slot count and duration only once.
    boolean newPod = !adPod.isInitialized();
    if(newPod) {
      adPod.initialize(apd.podType, apd.podSlots, apd.podDuration);
    }

    adapterConfiguration = new AdapterConfiguration(apd, null, adParameters);
    currentAd = load.getAd();

    // Success needs both a non-error status and an ad; either one missing takes the no-fill
    // branch.
    if (load.getStatus() != ServerResponse.Status.ERROR && currentAd != null) {

      adContext.serverData = load.serverData;
      adTracker = new TrackerDispatcher(adContext.context, currentAd.trackers);
      adapter = (InstreamAdAdapter)AdapterFactory.create(currentAd.adapterName, currentAd.adapterType);

      if (adapter == null) {
        String message = "Adapter missing, adapter: " + currentAd.adapterName + ", type:" + currentAd.adapterType;
        AdLogger.log(AdLogType.ADAPTER_MISSING.getAdLogEvent(message), adContext, currentAd);
        // The slot is recorded in the pod before handleFailure decides whether to retry it or move
        // on.
        completeSlot();
        handleFailure();
      } else {
        adapter.setListener(createAdListener());
        // Already LOADED from the top of this method, so this call changes nothing.
        setState(State.LOADED);

        // For a pod's first slot the outer listener gets onAdLoaded and playback waits for
        // startAd(); later slots call initAd right away so the pod keeps playing without the
        // caller.
        if (newPod) {
          if(listener != null) {
            listener.onAdLoaded();
          }
        } else {
          adapter.initAd(adContext.context, currentAd.creative, adapterConfiguration, adContext.slotPosition, adContext.slotsLeft);

        }
      }
    } else {

      // Every non-success response is first logged as NO_FILL, and then the error code picks the
      // follow-up.
      AdLogger.log(AdLogType.NO_FILL.getAdLogEvent(load.errorMessage), adContext, currentAd);
      completeSlot();

      int code = load.errorCode;
      String message = load.errorMessage;

      // A no-fill code marks the slot as no-fill; an invalid placement or too-frequent loading
      // stops the whole pod through reportError; any other code goes through handleFailure to
      // retry or skip the slot.
      if (code == AdLogType.NO_FILL.getErrorCode()) {
        handleNoFill(true);
      } else if (code == AdLogType.INVALID_PLACEMENT_ID.getErrorCode()) {
        reportError(AdLogType.INVALID_PLACEMENT_ID.getAdLogEvent(message));

      } else if (code == AdLogType.LOAD_TOO_FREQUENTLY.getErrorCode()) {
        reportError(AdLogType.LOAD_TOO_FREQUENTLY.getAdLogEvent(message));

      } else {
        handleFailure();
      }
    }
  }

  /**
   * With an initialized pod: a slot whose ad was already impressed moves to the next slot;
   * otherwise successful=true marks no fill and false asks the pod to retry the slot, and
   * advancePod then loads again or finishes. If no pod was set up, because the first request
   * failed, the listener gets a NO_FILL error.
   */
  private void handleNoFill(final boolean successful) {
    handler.post(new Runnable() {

      @Override
      public void run() {
        if (adPod.isInitialized()) {
          if (currentAd != null && currentAd.isImpressed()) {
            // the slot played partially with an error, go to next
            Debug.v("The current pod slot played partially with an error, go to next slot");
            adPod.nextSlot();
          } else {
            if (!successful) {
              Debug.v("The current pod slot failed, retry or go to next pod slot");
              adPod.retrySlot();
            } else {
              adPod.markNoFill();
            }
          }

          InstreamAdController.this.advancePod();
        } else {
          if (listener != null) {
            listener.onAdError(AdLogType.NO_FILL.getAdLogEvent(""));
          }
        }
      }
    });
  }

  /**
   * Reports a critical error that is not a no-fill to the listener and stops the pod.
   */
  private void reportError(final AdError adError) {
    // Posted like handleNoFill; after telling the listener, the pod is dropped and IDLE clears the
    // adapter, trackers and volume observer.
    handler.post(new Runnable() {

      @Override
      public void run() {
        if (listener != null) {
          listener.onAdError(adError);
        }

        adPod = null;
        setState(State.IDLE);
      }
    });
  }

  /**
   * Treats the current pod slot as failed and moves on in the pod.
   */
  private void handleFailure() {
    // Passes false so handleNoFill retries or moves past the slot instead of marking it as no
    // fill.
    handleNoFill(false);
  }

  /**
   * Copies the pod's progress into adContext before the next request so it describes the new slot.
   * Example: position 3 with slot offset 1 gives slotPosition 2 and slotIndex 2; with 5 total
   * slots slotsLeft is 4, while a pod that is not slot based sends 0.
   */
  private void updatePodState() {
    Debug.v("update the environment data with the latest information from pod");
    adContext.slotPosition = adPod.getPosition() - adPod.getSlotOffset();
    adContext.slotIndex = adPod.getPosition()-1;
    adContext.slotDuration = adPod.getSlotDuration();
    if (adPod.isSlotBased()) {
      adContext.slotsLeft = adPod.getTotalSlots() - adPod.getSlotOffset();
    } else {
      adContext.slotsLeft = 0;
    }
    adContext.setDuration(adPod.getRemainingDuration());
    AdPodSlotInfo info = adPod.slotInfo;
    adContext.setPlayedDuration(info.getPlayedDuration());
    adContext.setMissedDuration(info.getMissedDuration());
    adContext.setEventOffset(info.getEventOffset());
  }

  /**
   * Cleans up after the current pod slot has ended.
   */
  private void completeSlot() {

    // remove the current click element
    if (adParameters.getClickElement() != null) {
      // The external click element is disarmed so a tap after the slot ends does not trigger the
      // previous ad's click-through.
      View view = adParameters.getClickElement();
      view.setClickable(false);
      view.setOnClickListener(null);
    }

    if(adapter != null) {
      // Only the adapter's own teardown; the adapter field stays set until the next LOADING or
      // IDLE, and the played-duration step below still reads adapter.adDuration.
      adapter.onDestroy();
    }

    logPodState();
    Debug.v("Pod Slot: current pod slot has completed");

    // Every ad that reaches this point is added to the slot info, but only impressed ads count as
    // played and add their played duration, which the ad computes from the adapter's reported
    // duration.
    if (currentAd != null) {
      currentAd.markCompleted();
      adPod.slotInfo.addAd(currentAd);

      if (currentAd.isImpressed()) {
        adPod.countPlayedAd();
        adPod.addPlayedDuration(currentAd.getPlayedDuration(adapter.adDuration));
      }
    }
  }



  /**
   * Debug output only; tolerates a null pod because reportError and advancePod clear it.
   */
  private void logPodState() {
    if (adPod != null) {
      if (adPod.isSlotBased()) {
        Debug.v("Pod: slot based");
      }
      if(adPod.isDurationBased()) {
        Debug.v("Pod: duration based");
      }

      Debug.v("Pod Slot: current position: " +adPod.getPosition() +", total slots: " +adPod.getTotalSlots() +
          " played duration: " +adPod.getPlayedDuration() +
          " remaining duration: " +adPod.getRemainingDuration());
    }
  }

  /**
   * Instantiates and returns a VPAIDAdControllerListener.
   */

  private VPAIDAdControllerListener createAdListener() {
    // Adapter events pass through this listener: most fire the matching tracking event on the
    // current adTracker and then forward to the outer listener when one is set.
    return new VPAIDAdControllerListener() {

      @Override
      public void onAdClickThruWithURL(String url, boolean playerHandles) {

        // only handle clickthroughs while an ad is playing
        if(state == State.PLAYING) {
          AdLogger.log(AdLogType.AD_CLICH_THRU.getAdLogEvent(""), adContext, currentAd);
          adTracker.fire(TrackingEvent.CLICKTHRU);

          boolean urlDefined = !StringUtils.isEmpty(url);
          Debug.d("Clickthrough event with playerHandles=" +playerHandles +" and url " +(urlDefined ?
              "defined" : "not defined"));

          boolean handledByPlayer = false;

          // Three outcomes: playerHandles=false means the adapter opened the URL itself; if the
          // app handles clicks the URL is left to the outer listener; otherwise the controller
          // opens it with an ACTION_VIEW intent. The listener gets the URL and true only in the
          // second case, otherwise an empty string and false.
          if (!playerHandles) {
            Debug.v("Adapter handles click, ignoring click url.");
          } else if(adParameters.isAppHandlesClick()) {
            // player should open the click url
            handledByPlayer = true;
            Debug.v("player handles click.");
          } else {

            if (urlDefined) {
              Debug.d("Intent url=" + url);
              Intent intent = new Intent(Intent.ACTION_VIEW);
              // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context
              // that is not an Activity.
              if (adContext.context instanceof Activity == false) {
                Debug.d("Context is not instance of Activity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              }
              Uri uri = Uri.parse(url);
              intent.setData(uri);
              adContext.context.startActivity(intent);
            }
          }

          if (listener != null) {
            listener.onAdClickThruWithURL(urlDefined && handledByPlayer ? url : "",
                urlDefined && handledByPlayer);
          }
        }

      }

      @Override
      public void onAdDurationChange() {
        if (listener != null) {
          listener.onAdDurationChange();
        }
      }

      @Override
      public void onAdError(AdError adError) {
        AdLogger.log(adError, adContext, currentAd);
        // The error tracker carries the adapter's error code and fires before the slot is
        // completed and the pod moves on.
        adTracker.fireTrackers(TrackingEvent.ERROR, adError.getCode());
        completeSlot();
        handleFailure();
      }

      @Override
      public void onAdImpression() {

        // The impression is what moves the controller to PLAYING; pause, resume, skip, quartile,
        // complete and click events before it are ignored.
        setState(State.PLAYING);

        adTracker.fire(TrackingEvent.IMPRESSION);

        // Registering also checks the volume at once, so a mute or unmute since the last recorded
        // volume fires its tracker at impression time.
        registerVolumeObserver();

        AdLogger.log(AdLogType.AD_IMPRESSION.getAdLogEvent(""), adContext, currentAd);
        // Once impressed, completeSlot counts this ad as played and handleNoFill moves to the next
        // slot instead of retrying it.
        currentAd.markImpressed();

        // click targets
        if (adParameters.getClickElement() != null) {
          // The click element is wired only when the creative has a click URL, and its clicks go
          // through the same click-through path with playerHandles=true.
          final AdClickInfo adClickInfo = AdClickInfo.parse(currentAd.creative);
          boolean hasCTAURL= !StringUtils.isEmpty(adClickInfo.clickUrl);
          if (hasCTAURL) {
            View clickElement = adParameters.getClickElement();
            Debug.i("Found clickElement, setting click listener");
            clickElement.setClickable(true);
            clickElement.setEnabled(true);
            clickElement.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                Debug.i("User clicked on the external clickElement");
                onAdClickThruWithURL(adClickInfo.clickUrl, true);
              }
            });
          } else {
            Debug.v("Current ad has no click URL defined");
          }
        }

        if (listener != null) {
          listener.onAdImpression();
        }
      }

      @Override
      public void onAdLoaded() {
        // The adapter is started only when an outer listener is set; with none, the loaded ad does
        // not start.
        if(currentAd != null) {
          currentAd.markLoaded();
        }

        if (listener != null) {
          adapter.startAd();
        }
      }

      @Override
      public void onAdLog(AdError adError) {
        AdLogger.log(adError, adContext, currentAd);
      }

      @Override
      public void onAdPaused() {
        if(state == State.PLAYING) {
          adTracker.fire(TrackingEvent.PAUSE);
          if (listener != null) {
            listener.onAdPaused();
          }
        }
      }

      @Override
      public void onAdPlaying() {
        if(state == State.PLAYING) {
          adTracker.fire(TrackingEvent.RESUME);
          if (listener != null) {
            listener.onAdPlaying();
          }
        }
      }

      @Override
      public void onAdSkippableStateChange() {
        if (listener != null) {
          listener.onAdSkippableStateChange();
        }
      }

      @Override
      public void onAdSkipped() {
        if(state == State.PLAYING) {
          adTracker.fire(TrackingEvent.SKIP);
          if (listener != null) {
            listener.onAdSkipped();
          }
          // Skip and stop both finish the slot and step the pod to its next slot; advancePod then
          // loads it or ends the pod.
          completeSlot();
          if(adPod != null) {
            adPod.nextSlot();
          }
          advancePod();
        }
      }

      @Override
      public void onAdStarted() {
        AdLogger.log(AdLogType.AD_STARTED.getAdLogEvent(""), adContext, currentAd);
        // adStarted limits the outer onAdStarted to once per pod, until IDLE resets it.
        if (listener != null && !adStarted) {
          listener.onAdStarted();
        }

        adStarted = true;
      }

      @Override
      public void onAdStopped() {
        // Unlike skip, stop is not gated on PLAYING, so it also ends a slot that never reached an
        // impression.
        currentAd.markCompleted();
        completeSlot();

        if(adPod != null) {
          adPod.nextSlot();
        }

        advancePod();
      }

      @Override
      public void onAdUserAcceptInvitation() {
        adTracker.fire(TrackingEvent.ACCEPT);
        if (listener != null) {
          listener.onAdUserAcceptInvitation();
        }
      }

      @Override
      public void onAdUserClose() {
        adTracker.fire(TrackingEvent.CLOSE);
        if (listener != null) {
          listener.onAdUserClose();
        }
      }

      @Override
      public void onAdUserMinimize() {
        adTracker.fire(TrackingEvent.MINIMIZE);
        if (listener != null) {
          listener.onAdUserMinimize();
        }
      }

      @Override
      public void onAdVideoComplete() {
        if(state == State.PLAYING) {
          adTracker.fire(TrackingEvent.COMPLETE);
          if (listener != null) {
            listener.onAdVideoComplete();
          }
        }
      }

      @Override
      public void onAdVideoFirstQuartile() {
        if(state == State.PLAYING) {
          adTracker.fire(TrackingEvent.FIRST_QUARTILE);
          if (listener != null) {
            listener.onAdVideoFirstQuartile();
          }
        }
      }

      @Override
      public void onAdVideoMidpoint() {
        if(state == State.PLAYING) {
          adTracker.fire(TrackingEvent.MIDPOINT);
          if (listener != null) {
            listener.onAdVideoMidpoint();
          }
        }
      }

      @Override
      public void onAdVideoStart() {
        if (listener != null) {
          listener.onAdVideoStart();
        }
      }

      @Override
      public void onAdVideoThirdQuartile() {
        if(state == State.PLAYING) {
          adTracker.fire(TrackingEvent.THIRD_QUARTILE);
          if (listener != null) {
            listener.onAdVideoThirdQuartile();
          }
        }
      }

      @Override
      public void onAdViewPresented(View view) {
        if (listener != null) {
          listener.onAdViewPresented(view);
        }
      }
    };
  }

  private void registerVolumeObserver() {
    checkVolumeChange();
    if(volumeObserver == null) {
      // The observer watches all of the system settings URI including descendants through the
      // application context; checkVolumeChange filters out changes that leave the volume
      // unchanged.
      volumeObserver = new VolumeObserver(new Handler());
      adContext.context.getApplicationContext().getContentResolver().
          registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
    }
  }

  private void unregisterVolumeObserver() {
    if(volumeObserver != null) {
      adContext.context.getApplicationContext().getContentResolver().
          unregisterContentObserver(volumeObserver);
      volumeObserver = null;
    }
  }

  private void checkVolumeChange() {
    // Compares the music stream volume with the static AdRequest2.lastVolume, which all
    // controllers share. Example: 0 to 5 fires UNMUTE, 5 to 0 fires MUTE, and 5 to 3 fires nothing
    // but still stores 3.
    int newVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    int oldVolume = AdRequest2.lastVolume;
    if(oldVolume != newVolume) {
      Debug.d("Volume set to " + newVolume + " from " + oldVolume);
      if(oldVolume == 0 && newVolume != 0) {
        adTracker.fire(TrackingEvent.UNMUTE);
      } else if (oldVolume != 0 && newVolume == 0) {
        adTracker.fire(TrackingEvent.MUTE);
      }
      AdRequest2.lastVolume = newVolume;
    }
  }

  private class VolumeObserver extends ContentObserver {

    public VolumeObserver(Handler handler) {
      super(handler);
    }

    @Override
    public boolean deliverSelfNotifications() {
      return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
      super.onChange(selfChange);
      // Any change under system settings triggers a fresh volume read on the observer's handler.
      checkVolumeChange();
    }
  }

  /** Starts loading ads for the pod. **/
  public void load() {

    // listen to events fired by the ad loader
    adLoader.setListener(new AdLoader.AdLoaderListener() {
      @Override
      public void onError(AdError e) {
        handleError(e);
      }

      @Override
      public void onSourceReceived(Source source) {
        // Sources reported during a load accumulate in the current slot's info, which completeSlot
        // later extends with the ad.
        adPod.slotInfo.addSource(source);
      }

      @Override
      public void onLoadResult(AdLoadResult response) {
        handleAdResponse(response);
      }
    });

    // LOADING clears any adapter and tracker left from a previous ad before the request goes out.
    setState(State.LOADING);
    adLoader.load(view.getContext(), adParameters, adContext);
  }

  public void advancePod() {
    // A complete pod ends with onAdStopped if at least one ad played, or a NO_FILL error if none
    // did, then drops the pod and returns to IDLE.
    if(adPod.isComplete()) {
      if (listener != null) {
        if(adPod.getPlayedCount() > 0) {
          listener.onAdStopped();
        } else {
          listener.onAdError(AdLogType.NO_FILL.getAdLogEvent(""));
        }
      }
      adPod = null;
      setState(State.IDLE);
    } else {
      logPodState();
      // Enters LOADING first so the old adapter and tracker are gone, then refreshes the slot data
      // the request will carry.
      setState(State.LOADING);
      Debug.v("Pod Slot: current pod slot is initializing");
      updatePodState();
      adLoader.load(view.getContext(), adParameters, adContext);
    }
  }

  /** AdController overrides **/

  @Override
  public void pauseAd() {
    // Commands reach only the current adapter and are ignored between slots, when no adapter
    // exists.
    if(adapter != null) {
      adapter.pauseAd();
    }
  }

  @Override
  public void resumeAd() {
    if(adapter != null) {
      adapter.resumeAd();
    }
  }

  @Override
  public void skipAd() {
    if(adapter != null) {
      adapter.skipAd();
    }
  }

  @Override
  public void startAd() {
    if(adapter != null) {
      // Begins the adapter for a pod's first slot after onAdLoaded; the adapter's onAdLoaded
      // callback then calls adapter.startAd().
      adapter.initAd(adContext.context, currentAd.creative, adapterConfiguration, adContext.slotPosition, adContext.slotsLeft);
    } else {
      Debug.e("No adapter found ");
      // Without an adapter the slot is closed out, but the pod is not advanced.
      this.completeSlot();
    }
  }

  @Override
  public void stopAd() {
    if(adapter != null) {
      // Fires CLOSE before stopping the adapter; with no adapter the listener is told right away
      // that the ad stopped. Either way the controller then returns to IDLE.
      adTracker.fire(TrackingEvent.CLOSE);
      adapter.stopAd();
    } else {
      if(listener != null) {
        listener.onAdStopped();
      }
    }
    setState(State.IDLE);
  }
}
