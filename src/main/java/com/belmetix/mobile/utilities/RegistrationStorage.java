package com.belmetix.mobile.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * The user's registration data, kept in private preferences under the given name so that it
 * survives restarts. Values put are written by commit.
 */
public class RegistrationStorage {

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	public RegistrationStorage(Context context, String name) {
		this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		// One editor is kept so that puts gather until commit. Before that, get does not see them.
		this.editor = prefs.edit();
	}

	public void put(String key, String value) {
		editor.putString(key, value);
	}

	public void commit() {
		// Writes at once, on the calling thread.
		editor.commit();
	}

	/**
	 * Null when nothing is stored under the key.
	 */
	public String get(String key) {
		return prefs.getString(key, null);
	}

	public void clear() {
		// Uses a fresh editor, so puts still pending in the kept editor survive the clear and land
		// on its next commit.
		prefs.edit().clear().commit();
	}

	public Set<String> keys() {
		// Only keys that have been committed.
		return prefs.getAll().keySet();
	}
}
