/*
 * Fetches the ids of the films showing at one cinema and reports them back as a message.
 * setupExtras stores the access key, reply messenger, cinema id and day count. doHelperAction then
 * gets the film factory and runs findFilmIds, which builds a CinemaFilmsParser with the device id
 * and a cache location under the app's external files folder.
 */
package com.elsavik.filmkit;

import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;

import com.elsavik.filmkit.model.FilmFactory;

import java.io.File;
import java.util.ArrayList;

public class CinemaFilmsHelper extends AbstractHelper {
	static private final String LOG_TAG = CinemasHelper.class.getSimpleName();
	static public final String CACHE_PATH = "cinemafilms";
	static private final String CACHE_FILE = "cinemafilms.json";
	
	private String mAccessKey;
	private FilmFactory mFilmFactory;
	private int mCinemaId;
	private int mNumDays;

	public CinemaFilmsHelper() {
		super(CinemaFilmsHelper.class.getSimpleName());
	}

	protected void doHelperAction() {
		mFilmFactory = FilmFactory.getFactory(this);
		findFilmIds();
	}
	
	private ArrayList<Integer> findFilmIds() {
		File basepath = new File(getExternalFilesDir(null), CACHE_PATH);
		DeviceUuidFactory uuid = new DeviceUuidFactory(getBaseContext());
		String deviceid = uuid.getDeviceUuid().toString();
		CinemaFilmsParser parser = new CinemaFilmsParser(this, mFilmFactory, mAccessKey, deviceid, mCinemaId, mNumDays, basepath, CACHE_FILE);
		ArrayList<Integer> filmids = parser.parse();
		// The progress message goes out before the result in both cases; a null list from the
		// parser becomes a data-failed error message, not an empty id list.
		sendProgressMessage("Finished");
		if (filmids != null)
			sendMessageIds(MESSAGE_FINISHED_OK, MESSAGE_FILM_IDS, filmids);
		else
			sendErrorMessage(MESSAGE_FINISHED_ERROR, ERROR_CODE_DATA_FAILED);
		return filmids;
	}

	protected void setupExtras(Bundle extras) {
		Log.d(LOG_TAG, "Getting films at cinema list");
		mAccessKey = extras.getString(EXTRA_FILM_ACCESS_KEY);
		mMessenger = (Messenger)extras.get(EXTRA_MESSENGER);
		mCinemaId = extras.getInt(EXTRA_CINEMA_ID);
		mNumDays = extras.getInt(EXTRA_NUM_DAYS);
	}
}
