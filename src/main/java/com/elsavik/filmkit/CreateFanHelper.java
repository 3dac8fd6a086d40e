/*
 * Builds the POST fields for the createfan endpoint: a type string plus every entry of an optional
 * nested Bundle.
 */
package com.elsavik.filmkit;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CreateFanHelper extends AbstractPostHelper {

	private String mType;
	private Bundle mTypeParams;

	public CreateFanHelper() {
		super(CreateFanHelper.class.getSimpleName());
	}

	protected void setupExtras(Bundle extras) {
		mType = extras.getString(EXTRA_TYPE);
		mTypeParams = extras.getBundle(EXTRA_TYPE_PARAMS);
	}

	@Override
	protected String getURL() {
		return "https://filmapi.service.example/api/createfan";
	}

	@Override
	protected Map<String, String> getPostParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", mType);
		if (mTypeParams != null) {
			Set<String> keys = mTypeParams.keySet();
			for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
			    String key = iterator.next();
				// Entries are added after type, so a nested key named type replaces it; getString
				// yields null for a value that is not a String.
				params.put(key, mTypeParams.getString(key));
			}
			return params;
		}
		return params;
	}
}
