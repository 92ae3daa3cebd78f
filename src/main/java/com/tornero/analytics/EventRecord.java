/*
 * Holds one analytics event (key, count, sum, timestamp and optional string segmentation) and
 * converts it to and from a JSONObject under fixed field names. fromJson is the only path that
 * checks a record: it returns null unless a non-empty key was read without a JSON error. equals
 * and hashCode use only key, timestamp and segmentation, so count and sum play no part in
 * equality.
 */
package com.tornero.analytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class EventRecord {

	public String key;
	public Map<String, String> segmentation;
	public int count;
	public double sum;
	/**
	 * Stored as an int and written and read as a JSON int.
	 */
	public int timestamp;

	private static final String KEY_FIELD = "key";

	private static final String TIMESTAMP_FIELD = "timestamp";

	private static final String COUNT_FIELD = "count";

	private static final String SUM_FIELD = "sum";

	private static final String SEGMENTATION_FIELD = "segmentation";

	JSONObject toJson() {

		JSONObject jsonEvent = new JSONObject();

		try {

			jsonEvent.put(KEY_FIELD, key);

			jsonEvent.put(COUNT_FIELD, count);

			jsonEvent.put(TIMESTAMP_FIELD, timestamp);

			if (segmentation != null) {

                // Only non-null segmentation is written; a record without it has no segmentation
                // field at all.
                jsonEvent.put(SEGMENTATION_FIELD, new JSONObject(segmentation));
			}

			// org.json rejects NaN and infinite doubles with a JSONException; the catch below then
			// returns the object holding the fields already put, without sum.
			jsonEvent.put(SUM_FIELD, sum);


		} catch (JSONException jsonException) {
			jsonException.printStackTrace();
		}

		return jsonEvent;


    }

        static EventRecord fromJson(JSONObject jsonEvent) {

            boolean isValid = true;

            EventRecord event = new EventRecord();

            try {

                //Устанавливаем ключ события
                if (!jsonEvent.isNull(KEY_FIELD)) {
                    event.key = jsonEvent.getString(KEY_FIELD);
                } else {
                    isValid = false;
                }

                //Устанавливаем кол-во событий
                event.count = jsonEvent.optInt(COUNT_FIELD);

                //Устанавливаем сумму
                event.sum = jsonEvent.optDouble(SUM_FIELD, 0);

                //Устанавливаем метку времени
                event.timestamp = jsonEvent.optInt(TIMESTAMP_FIELD);

                //Устанавливаем список параметров
                if (!jsonEvent.isNull(SEGMENTATION_FIELD)) {
                    JSONObject jsonSegmentation = jsonEvent.getJSONObject(SEGMENTATION_FIELD);
                    Map<String, String> segmentation = new HashMap<>(jsonSegmentation.length());
                    Iterator<String> keysItr = jsonSegmentation.keys();
                    while (keysItr.hasNext()) {
                        String key = keysItr.next();
                        // Entries whose value is JSON null are dropped, so the map can hold fewer
                        // entries than the JSON object.
                        if (!jsonSegmentation.isNull(key)) {
                            segmentation.put(key, jsonSegmentation.getString(key));
                        }
                    }
                    event.segmentation = segmentation;
                }

            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
                isValid = false;
            }

            // Example: {"key":""} passes the isNull test but fails the length check, so the result
            // is null.
            if (isValid && event != null && event.key != null && event.key.length() > 0) {
                return event;
            }

            return null;
        }

        /**
         * Records that differ only in count or sum compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (o != null && o instanceof EventRecord) {

                EventRecord event = (EventRecord) o;

                return (
                        (key == null ? event.key == null : key.equals(event.key)) &&
                                (timestamp == event.timestamp) &&
                                (segmentation == null ? event.segmentation == null : segmentation.equals(event.segmentation))
                );
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Uses the same three fields as equals, so equal records hash alike. A null key or
            // segmentation and a zero timestamp each count as 1, so an empty record hashes to
            // 1^1^1 = 1.
            return ((key != null ? key.hashCode() : 1)
                    ^ (segmentation != null ? segmentation.hashCode() : 1)
                    ^ (timestamp != 0 ? timestamp : 1));
        }
    }
