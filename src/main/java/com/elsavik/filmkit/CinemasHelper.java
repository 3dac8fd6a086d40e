/*
 * Looks up cinemas near a given position and sends back either the list or an error code as a
 * message. setupExtras copies the access key, reply messenger, search distance, page, page size
 * and coordinates from the Bundle. doHelperAction gets the film factory, which the parser needs to
 * save cinemas, and then runs findCinemas. Progress messages go out in the order Finding cinemas,
 * Location found, Finished.
 */
package com.elsavik.filmkit;

import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;

import com.elsavik.filmkit.model.Cinema;
import com.elsavik.filmkit.model.FilmFactory;

import java.io.File;
import java.util.ArrayList;

public class CinemasHelper extends AbstractHelper {
	static private final String LOG_TAG = CinemasHelper.class.getSimpleName();
	static public final String CACHE_PATH = "cinemas";
	static private final String CACHE_FILE = "cinemas.json";
	
	private String mAccessKey;
	private double mLongitude;
	private double mLatitude;
	private int mDistance;
	private int mPage;
	private int mPagesize;
	private FilmFactory mFilmFactory;

	public CinemasHelper() {
		super(CinemasHelper.class.getSimpleName());
	}

	protected void doHelperAction() {
		mFilmFactory = FilmFactory.getFactory(this);
		findCinemas();
	}

	protected void setupExtras(Bundle extras) {
		Log.d(LOG_TAG, "Getting cinemas list");
		mAccessKey = extras.getString(EXTRA_FILM_ACCESS_KEY);
		mMessenger = (Messenger)extras.get(EXTRA_MESSENGER);
		mDistance = extras.getInt(EXTRA_DISTANCE);
		mPage = extras.getInt(EXTRA_PAGE);
		mPagesize = extras.getInt(EXTRA_PAGESIZE);
		// getDouble gives 0.0 for an absent coordinate, so missing extras search around latitude
		// 0, longitude 0.
		mLongitude = extras.getDouble(EXTRA_LONGITUDE);
		mLatitude = extras.getDouble(EXTRA_LATITUDE);
	}
	
	private void findCinemas() {
		sendProgressMessage("Finding cinemas");
		ArrayList<Cinema> results = getCinemasNearLocation(mLongitude, mLatitude);
		sendProgressMessage("Finished");
		if (results != null)
			sendMessage(MESSAGE_FINISHED_OK, MESSAGE_CINEMAS, results);
		else
			sendErrorMessage(MESSAGE_FINISHED_ERROR, ERROR_CODE_DATA_FAILED);
	}
	
	private ArrayList<Cinema> getCinemasNearLocation(double longitude, double latitude) {
		sendProgressMessage("Location found");
        File basepath = new File(getExternalFilesDir(null), CACHE_PATH);
		DeviceUuidFactory uuid = new DeviceUuidFactory(getBaseContext());
		String deviceid = uuid.getDeviceUuid().toString();
        // This method takes longitude first but the parser takes latitude first, so the two values
        // swap places here to match.
        CinemasParser parser = new CinemasParser(this, mFilmFactory, mAccessKey, deviceid, 
        														latitude, longitude, mDistance, mPage, mPagesize, 
        														basepath, CACHE_FILE);
        return parser.parse(); 
	}
}
