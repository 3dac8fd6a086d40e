/*
 * Reads a UUID string from private preferences, creates and commits a random one when none is
 * stored, and parses it once per instance.
 */
package com.elsavik.filmkit;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Gives this install one random UUID. It is made on first use and kept in SharedPreferences, so
 * every later call, in this run or after a restart, returns the same one.
 */
public class DeviceUuidFactory {

	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";

	private final UUID mUuid;

	public DeviceUuidFactory(Context context) {
		// Locking on the class makes the read and the write one step across instances in this
		// process, so two first calls can't each store a different UUID.
		synchronized (DeviceUuidFactory.class) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
			String id = prefs.getString(PREFS_DEVICE_ID, null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				// commit writes before returning, so the stored id exists once the constructor
				// ends.
				prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
			}
			mUuid = UUID.fromString(id);
		}
	}

	public UUID getDeviceUuid() {
		return mUuid;
	}
}
