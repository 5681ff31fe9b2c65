package com.valriza.event;

/**
 * Hands server events to their listeners.
 */
public class EventHandler {

	public interface EventListener {
		void onEventSuccess(EventEntry entry);
	}
}
