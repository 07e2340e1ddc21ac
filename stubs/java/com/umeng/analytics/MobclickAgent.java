/* Stand-in for the Umeng analytics SDK (not served by any registry): a plain stand-in that keeps the events the
 * app reports in memory (recent ones first out) and sends nothing. */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    /** One reported event: id, its label or attributes, and the counted value (0 when none). */
    public static final class Event {
        public final String id;
        public final Map<String, String> attributes;
        public final int value;

        Event(String id, Map<String, String> attributes, int value) {
            this.id = id;
            this.attributes = attributes;
            this.value = value;
        }
    }

    private static final List<Event> events = Collections.synchronizedList(new ArrayList<>());

    public static void onEvent(Context context, String eventId) {
        record(eventId, new HashMap<>(), 0);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Map<String, String> map = new HashMap<>();
        map.put("label", label);
        record(eventId, map, 0);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        record(eventId, map == null ? new HashMap<>() : new HashMap<>(map), 0);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        record(eventId, map == null ? new HashMap<>() : new HashMap<>(map), value);
    }

    private static void record(String id, Map<String, String> attributes, int value) {
        events.add(new Event(id, attributes, value));
        if (events.size() > 200) events.remove(0);
    }

    /** The events reported so far in this process, oldest first. */
    public static List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
