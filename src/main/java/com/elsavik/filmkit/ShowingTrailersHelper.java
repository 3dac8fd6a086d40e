/*
 * Runs one fetch of the showing-trailers list. setupExtras takes the access key and the reply
 * Messenger from the extras. doHelperAction gets the FilmFactory and then calls
 * getShowingTrailers. That method builds a ShowingTrailersParser with a cache folder under the
 * app's external files directory and a per-device id, then reports either the list or
 * ERROR_CODE_DATA_FAILED.
 */
package com.elsavik.filmkit;

import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;

import com.elsavik.filmkit.model.FilmFactory;
import com.elsavik.filmkit.model.ShowingTrailer;

import java.io.File;
import java.util.ArrayList;

public class ShowingTrailersHelper extends AbstractHelper {

	private static final String LOG_TAG = ShowingTrailersHelper.class
			.getSimpleName();

	public static final String CACHE_PATH = "showtrailers";
	private static final String CACHE_FILE = "showtrailers.json";

	private FilmFactory mFilmFactory = null;
	private String mAccessKey = null;
	private int mPage = 0;
	private int mPagesize = 0;
	private int mDistance = 0;

	public ShowingTrailersHelper() {
		super(ShowingTrailersHelper.class.getSimpleName());
	}

	@Override
	protected void doHelperAction() {
		// The factory must be set before the fetch, since the parser saves each trailer through
		// it.
		mFilmFactory = FilmFactory.getFactory(this);
		getShowingTrailers();
	}

	@Override
	protected void setupExtras(Bundle extras) {
		Log.d(LOG_TAG, "Getting showing trailers list");
		mAccessKey = extras.getString(EXTRA_FILM_ACCESS_KEY);
		mMessenger = (Messenger) extras
				.get(EXTRA_MESSENGER);
	}

	private void getShowingTrailers() {
		File basepath = new File(getExternalFilesDir(null), CACHE_PATH);
		sendProgressMessage("Getting list");
		DeviceUuidFactory uuid = new DeviceUuidFactory(getBaseContext());
		String deviceid = uuid.getDeviceUuid().toString();
		ShowingTrailersParser parser = new ShowingTrailersParser(this,
				mFilmFactory, mAccessKey, deviceid, basepath, CACHE_FILE);
		ArrayList<ShowingTrailer> results = parser.parse();
		sendProgressMessage("Finished");
		// A null result covers every parser failure and also a reply whose count is zero, so both
		// report as a data error.
		if (results != null) {
			sendMessage(MESSAGE_FINISHED_OK, MESSAGE_SHOWING_TRAILERS, results);
		} else {
			sendErrorMessage(MESSAGE_FINISHED_ERROR, ERROR_CODE_DATA_FAILED);
		}
	}

}
