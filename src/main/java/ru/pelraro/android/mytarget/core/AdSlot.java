/*
 * Holds the request state for one ad slot: its numeric id, optional custom parameters, the ids
 * already used, a fixed one-day cache timeout, and a finished flag that can only be set, never
 * cleared.
 */
package ru.pelraro.android.mytarget.core;

import java.util.ArrayList;

import ru.pelraro.android.mytarget.ads.CustomParams;

public final class AdSlot {
	private boolean finished;
	private int slotId = 0;
	private CustomParams customParams;
	
	private ArrayList<String> usedIds = new ArrayList<String>();

	// 24 часа в миллисекундах
	private long cacheTimeout = 86400000L; 
	
	public AdSlot(int slotId) {
		this.slotId = slotId;
	}

	public int getSlotId() {
		return slotId;
	}

	public void setCustomParams(CustomParams customParams) { 
		this.customParams = customParams;
	}
	
	/**
	 * Records an id at most once; a repeat leaves the list unchanged and returns false, found by a
	 * linear contains scan.
	 */
	public boolean addId(String id) {
		if (usedIds.contains(id)) {
			return false;
		}
		usedIds.add(id);
		return true;
	}

	public ArrayList<String> getUsedIds() {
		return usedIds;
	}

	public CustomParams getCustomParams() {
		return customParams;
	}

	public long getCacheTimeout() {
		return cacheTimeout;
	}

	public boolean isFinished() {
		return finished;
	}

	public void markFinished() {
		finished = true;
	}
}
