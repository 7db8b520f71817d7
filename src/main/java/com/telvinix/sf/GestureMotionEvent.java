/*
 * Holds one queued input item for the game thread: either a single copied touch of type Common, or
 * a gesture such as a scroll or fling carrying two events and two float arguments.
 */
package com.telvinix.sf;

import android.view.MotionEvent;

public class GestureMotionEvent {

	public enum MotionEventType {
		Common, Scroll, Fling
	};

	private MotionEvent m_FirstEvent = null;
	private MotionEvent m_SecondEvent = null;

	private MotionEventType eventType;
	private float m_Arg1 = 0f;
	private float m_Arg2 = 0f;

	/**
	 * The second event stays null and both arguments stay zero, so readers of Common items should
	 * use only the first event.
	 */
	public GestureMotionEvent(MotionEvent ev) {
		this.m_FirstEvent = ev;
		this.eventType = MotionEventType.Common;
	}

	public GestureMotionEvent(MotionEventType eventType, MotionEvent ev1, MotionEvent ev2, float arg1, float arg2) {
		this.m_FirstEvent = ev1;
		this.m_SecondEvent = ev2;
		this.eventType = eventType;
		this.m_Arg1 = arg1;
		this.m_Arg2 = arg2;
	}

	public float GetArg1() {
		return m_Arg1;
	}
	
	public float GetArg2() {
		return m_Arg2;
	}

	public MotionEvent GetFirstEvent() {
		return m_FirstEvent;
	}

	public MotionEvent GetSecondEvent() {
		return m_SecondEvent;
	}

	public MotionEventType getEventType() {
		return eventType;
	}

	public void setEventType(MotionEventType eventType) {
		this.eventType = eventType;
	}
}
