/*
 * Builds the POST fields for the fancinema endpoint: the cinema id and an optional delete flag.
 */
package com.elsavik.filmkit;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class FavCinemaHelper extends AbstractPostHelper {
	static private final String LOG_TAG = FavCinemaHelper.class.getSimpleName();
	
	private int mCinemaId;
	private boolean mDelete;

	public FavCinemaHelper() {
		super(FavCinemaHelper.class.getSimpleName());
	}

	protected void setupExtras(Bundle extras) {
		mCinemaId = extras.getInt(EXTRA_CINEMA_ID, 0);
		mDelete = extras.getBoolean(EXTRA_DELETE);
	}

	@Override
	protected String getURL() {
		return "https://filmapi.service.example/api/fancinema";
	}

	@Override
	protected Map<String, String> getPostParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cinemaid",String.valueOf(mCinemaId));
		// The delete field is sent only when true, as the string true; false is expressed by its
		// absence, and a missing extra counts as false.
		if (mDelete)
			params.put("delete",String.valueOf(mDelete));
		return params;
	}
}
