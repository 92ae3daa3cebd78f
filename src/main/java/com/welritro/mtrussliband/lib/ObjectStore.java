package com.welritro.mtrussliband.lib;

import android.content.SharedPreferences;
import android.util.Base64;

/**
 * Named persistent store of PersistableValues, kept by their value (key) as class name and
 * serialized bytes in the SharedPreferences file of the same name.
 */
public class ObjectStore {
	private final SharedPreferences prefs;

	private ObjectStore(String name) {
		// ContextHolder must be set first (Bootstrap.init). Mode 0 is private to the app.
		prefs = ContextHolder.getInstance().getContext().getSharedPreferences(name, 0);
	}

	public static ObjectStore getInstance(String name) {
		// Every call makes a new wrapper. Wrappers of the same name share one preferences file.
		return new ObjectStore(name);
	}

	public static ObjectStore open(String name) {
		return new ObjectStore(name);
	}

	public void save(PersistableValue object) {
		// Stored as class name, colon, base64 bytes, under getValue(). commit writes before
		// returning.
		prefs.edit().putString(object.getValue(), object.getClassName() + ":"
				+ Base64.encodeToString(object.serialize(), Base64.NO_WRAP)).commit();
	}

	public void put(PersistableValue object) {
		save(object);
	}

	public Object load(String key) throws Exception {
		String entry = prefs.getString(key, null);
		if (entry == null)
			return null;
		int sep = entry.indexOf(':');
		// The class needs a public no-argument constructor. The name ends at the first colon, and
		// base64 never contains one.
		PersistableValue object = (PersistableValue) Class.forName(entry.substring(0, sep)).newInstance();
		object.deserialize(Base64.decode(entry.substring(sep + 1), Base64.NO_WRAP));
		// The value is set from the key, so it matches the entry the object came from.
		object.setValue(key);
		return object;
	}

	public Object get(String key) throws Exception {
		return load(key);
	}

	public void remove(String key) {
		prefs.edit().remove(key).commit();
	}
}
