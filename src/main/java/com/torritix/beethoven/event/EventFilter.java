/*
 * Keeps, for each pair of event type and publisher account, the latest publish time seen, and
 * drops events older than it. A single shared instance holds this map, so the history carries
 * across calls, and entries are only added or updated.
 */
package com.torritix.beethoven.event;

import com.netease.nimlib.sdk.event.model.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventFilter {
	public static EventFilter getInstance() {
		return Instance.instance;
	}

	public List<Event> filterOlderEvent(List<Event> events) {
		// Null or empty input returns null rather than an empty list.
		if (events == null || events.isEmpty()) {
			return null;
		}

		List<Event> retEvents = new ArrayList<Event>();

		for (Event event : events) {
			KeyModel key = new KeyModel(event.getEventType(),
					event.getPublisherAccount());
			long eventTime = event.getPublishTime();
			if (timeFilter.containsKey(key)) {
				long lastEventTime = timeFilter.get(key);
				// An equal time passes: with a stored 100, an event at 100 is kept and one at 99
				// is dropped, even later in the same list.
				if (eventTime < lastEventTime) {
					continue;
				}
			}

			timeFilter.put(key, eventTime);
			retEvents.add(event);
		}

		return retEvents;
	}

	private EventFilter() {
		timeFilter = new HashMap<KeyModel, Long>();
	}

	private Map<KeyModel, Long> timeFilter;

	private static class Instance {
		private static EventFilter instance = new EventFilter();
	}

	private static class KeyModel {
		public KeyModel(int eventType, String id) {
			this.eventType = eventType;
			this.id = id;
		}

		@Override
		public int hashCode() {
			// A null id hashes to the event type alone, matching equals, where null ids equal only
			// null ids.
			return id == null ? eventType : eventType + id.hashCode() * 32;
		}

		@Override
		public boolean equals(Object other) {
			if (other == null || !(other instanceof KeyModel)) {
				return false;
			}

			KeyModel otherKey = (KeyModel) other;
			boolean isEqual = (eventType == otherKey.eventType);
			do {
				if (!isEqual) {
					break;
				}

				if (id != null) {
					isEqual = id.equals(otherKey.id);
				} else if (otherKey.id != null) {
					isEqual = false;
				}
			} while (false);

			return isEqual;
		}

		/**
		 * The constructor always overwrites this default.
		 */
		private String id = "";
		private int eventType;
	}
}
