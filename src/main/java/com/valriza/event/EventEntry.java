package com.valriza.event;

import java.util.Map;

/**
 * An event from the SDK's server: its id and its values.
 */
public class EventEntry {

	private final String eventId;
	private final Map<String, Object> events;

	public EventEntry(String eventId, Map<String, Object> events) {
		this.eventId = eventId;
		this.events = events;
	}

	public String getEventId() {
		return eventId;
	}

	public Map<String, Object> getEvents() {
		return events;
	}

	@Override
	public String toString() {
		return eventId + " " + events;
	}
}
