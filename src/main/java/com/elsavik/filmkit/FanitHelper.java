/*
 * Posts a single film id to the fanit endpoint; setupExtras stores the id and getPostParams sends
 * it as the filmid field, or as 0 when the extra is missing.
 */
package com.elsavik.filmkit;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class FanitHelper extends AbstractPostHelper {
	
	static private final String LOG_TAG = FanitHelper.class.getSimpleName();
	
	private int mFilmId;

	public FanitHelper() {
		super(FanitHelper.class.getSimpleName());
	}

	protected void setupExtras(Bundle extras) {
		mFilmId = extras.getInt(EXTRA_FILM_ID, 0);
	}

	@Override
	protected String getURL() {
		return "https://filmapi.service.example/api/fanit";
	}

	@Override
	protected Map<String, String> getPostParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("filmid",String.valueOf(mFilmId));
		return params;
	}
}
