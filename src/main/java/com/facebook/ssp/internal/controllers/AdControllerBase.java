/*
 * Abstract base for ad controllers: subclasses implement the start, stop, pause, resume and skip
 * commands, and the base holds the playback state the getters expose plus the listener that
 * receives ad events. The three float timing fields start at -2, and the getters return that value
 * until a subclass assigns a real one.
 */
package com.facebook.ssp.internal.controllers;

public abstract class AdControllerBase {
  // state
  public float adDuration = -2;
  public float adRemainingTime = -2;
  public float adSkippableRemainingTime = -2;
  protected boolean adExpanded;
  protected boolean adLinear;
  protected boolean adSkippable = false;

  // event handler
  public VPAIDAdControllerListener listener;

  // methods
  public void setListener(VPAIDAdControllerListener eventHandler) {
    // Replaces any previous listener; InstreamAdController checks this field for null before each
    // forward.
    this.listener = eventHandler;
  }

  public abstract void startAd();

  public abstract void stopAd();

  public abstract void pauseAd();

  public abstract void resumeAd();

  public abstract void skipAd();

  public float getAdDuration(){ return adDuration; }

  public float getAdRemainingTime(){ return adRemainingTime; }

  public float getAdSkippableRemainingTime(){ return adSkippableRemainingTime; }

  public boolean isAdExpanded(){ return adExpanded; }

  public boolean isAdLinear(){ return adLinear; }

  public boolean isAdSkippable(){ return adSkippable; }

}
