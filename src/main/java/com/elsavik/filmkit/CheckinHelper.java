/*
 * Builds the form fields for a check-in POST to a fixed URL. setupExtras copies the film, cinema,
 * date, time, type and optional coordinates from the start Bundle into fields. getPostParams reads
 * only those fields, so it must run after setupExtras to send real values.
 */
package com.elsavik.filmkit;

import android.os.Bundle;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CheckinHelper extends AbstractPostHelper {
	static private final String LOG_TAG = CheckinHelper.class.getSimpleName();
	
	/**
	 * Values meant for the check-in type extra; getPostParams sends the int as given, so 1 or 2 is
	 * posted as "1" or "2".
	 */
	static public final int TYPE_IMGOING = 1;
	static public final int TYPE_CHECKIN = 2;
	
	private int mFilmId;
	private int mCinemaId;
	private String mDate;
	private String mTime;
	private double mLatitude;
	private double mLongitude;
	/**
	 * Set only when both the latitude and the longitude extras are present; one of them alone
	 * leaves it false, and no coordinates are posted.
	 */
	private boolean mWithCoords = false;
	private int mType;

	public CheckinHelper() {
		super(CheckinHelper.class.getSimpleName());
	}

	protected void setupExtras(Bundle extras) {
		mFilmId = extras.getInt(EXTRA_FILM_ID, 0);
		mCinemaId = extras.getInt(EXTRA_CINEMA_ID, 0);
		mDate = extras.getString(EXTRA_GOING_DATE);
		mTime = extras.getString(EXTRA_GOING_TIME);
		if (extras.containsKey(EXTRA_LATITUDE) && extras.containsKey(EXTRA_LONGITUDE)) {
			mWithCoords = true;
			mLatitude = extras.getDouble(EXTRA_LATITUDE);
			mLongitude = extras.getDouble(EXTRA_LONGITUDE);
		}
		// getInt returns 0 when the extra is absent, so a missing type is posted as "0".
		mType = extras.getInt(EXTRA_CHECKIN_TYPE);
	}

	@Override
	protected String getURL() {
		return "https://filmapi.service.example/api/checkin";
	}

	@Override
	protected Map<String, String> getPostParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type",String.valueOf(mType));
		params.put("filmid",String.valueOf(mFilmId));
		params.put("cinemaid",String.valueOf(mCinemaId));
        // Converts the yyyyMMdd extra to yyyy-MM-dd by parsing and then reformatting; if parsing
        // fails, the goingdate key is left out of the map.
        try { params.put("goingdate", formatDate(mDate, "yyyyMMdd", "yyyy-MM-dd")); }
        catch (ParseException e) {
        	Log.e(LOG_TAG, "Failed to pass checkin date!", e);
        }
		// Sent exactly as received, with no reformatting.
		params.put("goingtime", mTime);
		if (mWithCoords) {
			params.put("latitude", String.valueOf(mLatitude));
			params.put("longitude", String.valueOf(mLongitude));
		}
		return params;
	}
	
    /**
     * Both the input and the output format use the device default locale.
     */
    private String formatDate(String datestr, String inputFormat, String outputFormat) throws ParseException {
        SimpleDateFormat insdf = new SimpleDateFormat(inputFormat, Locale.getDefault());
        Date date = insdf.parse(datestr);
        SimpleDateFormat outsdf = new SimpleDateFormat(outputFormat, Locale.getDefault());
        return outsdf.format(date);
    }

}
