/*
 * Fetches the link list for one film. It makes sure the cache folders exist and parses any cached
 * links.json. It then has FilmLinksParser fetch the online list with the access key and device id,
 * and reports either that list or a data error through the helper messages.
 */
package com.elsavik.filmkit;

import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;

import com.elsavik.filmkit.model.FilmLink;

import java.io.File;
import java.util.ArrayList;

public class FilmLinksHelper extends AbstractHelper {
	private static final String LOG_TAG = FilmLinksHelper.class.getSimpleName();
	
	public static final String CACHE_PATH = "films";
	public static final String CACHE_PATH_TMP = "filmstmp";
	
	private static final String CACHE_FILE = "links.json";
	
	public static final String MESSAGE_STATUS = "status";
	public static final String MESSAGE_IMAGE = "image";
	public static final String MESSAGE_URL = "url";
	
	private int mFilmId;
	private String mAccessKey;
	private String mLinkType;
	
	public FilmLinksHelper() {
		super(FilmLinksHelper.class.getSimpleName());
	}
	
	@Override
	protected void doHelperAction() {
		
		Log.d(LOG_TAG, "FilmLinksHelper start "+mFilmId);
		
		File basepath = new File(getExternalFilesDir(null), CACHE_PATH);
		File tmppath = new File(getExternalFilesDir(null), CACHE_PATH_TMP);

		if (!basepath.exists())
			basepath.mkdirs();

		if (!tmppath.exists())
			tmppath.mkdirs();
		
		// The device id becomes a path segment of the request URL that FilmLinksParser builds.
		String deviceid = new DeviceUuidFactory(getBaseContext()).getDeviceUuid().toString();
		
		File cached = new File(basepath, CACHE_FILE);
		if(cached.exists()){
			new FilmLinksParser(this, mFilmId, cached, basepath, CACHE_FILE).parse();
		}
		ArrayList<FilmLink> results = new FilmLinksParser(this, mAccessKey, deviceid, mFilmId, mLinkType, basepath, CACHE_FILE).parse();
		
		sendProgressMessage("Finished");
		
		// The online parse decides the reply. An empty list still counts as success, and only null
		// is reported as an error.
		if (results != null) {
			sendMessage(MESSAGE_FINISHED_OK, MESSAGE_FILM_LINKS, results);
		} else {
			sendErrorMessage(MESSAGE_FINISHED_ERROR, ERROR_CODE_DATA_FAILED);
		}
	}

	@Override
	protected void setupExtras(Bundle extras) {
		// Each value falls back to 0 or null when absent. A null link type leaves the linktype
		// segment out of the URL.
		mFilmId = extras.getInt(EXTRA_FILM_ID);
		mAccessKey = extras.getString(EXTRA_FILM_ACCESS_KEY);
		mMessenger = (Messenger)extras.get(EXTRA_MESSENGER);
		mLinkType = extras.getString(EXTRA_FILM_LINK_TYPE);
	}

}
