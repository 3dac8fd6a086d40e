/*
 * Builds a times-API URL for one film, either near a latitude and longitude or at one cinema, and
 * parses the JSON returned by the inherited readCacheInfo into FilmTimes objects. Call one of the
 * two setLookup methods before parse(), because parse() builds the URL from the fields they set.
 */
package com.elsavik.filmkit;

import android.util.Log;

import com.elsavik.filmkit.model.FilmTimes;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses film times data read through the cache info and returns it as an {@link ArrayList}.
 * 
 */
public class FilmTimesParser extends AbstractInfoParser implements FilmKitConstants {

	private boolean mByLocation;
	private int mFilmId;
	private int mCinemaId;
	private double mLongitude;
	private double mLatitude;
	private int mDistance;
	
	private int mOffsetDays;
	
	private String mDeviceId;
	
	private String mAccessKey;
		
	public FilmTimesParser(ProgressSeeker progress, String accesskey, String deviceid, File targetfolder,
			String cacheFilename) {
		super(progress, targetfolder, cacheFilename);
		
		mDeviceId = deviceid;
		mAccessKey = accesskey;
	}
	
	/**
	 * Segments are appended in a fixed order, for example film 12 at cinema 7:
	 * /key/K/filmid/12/cinemaid/7/deviceid/D/token/T. The token always hashes the film and cinema
	 * ids, even in location mode.
	 */
	private void setUrl() {
		StringBuffer url = new StringBuffer("https://api.moviesource.example/api/times");
		
		url.append("/key/").append(mAccessKey);
		
		url.append("/filmid/").append(mFilmId);
		if (mByLocation) {
			url.append("/latitude/").append(mLatitude);
			url.append("/longitude/").append(mLongitude);
			url.append("/distance/").append(mDistance);
		} else {
			url.append("/cinemaid/").append(mCinemaId);
		}
		
		if (mOffsetDays > 0) {
			url.append("/offsetdays/").append(mOffsetDays);
		}
		
		url.append("/deviceid/").append(mDeviceId);
		
		String filmId = String.valueOf(mFilmId);
		String cinemaId = String.valueOf(mCinemaId);
		
		String[] params = { filmId, cinemaId };
		
		String token = TokenUtils.generateToken(params);
		url.append("/token/").append(token);
		
		mUrl = url.toString();
	}
	
	/**
	 * Leaves mCinemaId and mOffsetDays as they were, so a fresh parser sends no offsetdays segment
	 * and tokens cinema 0.
	 */
	public void setLookupByLocation(int filmId, double latitude, double longitude, int distance) {
		mByLocation = true;
		mFilmId = filmId;
		mLatitude = latitude;
		mLongitude = longitude;
		mDistance = distance;
	}
	
	public void setLookupByFilmAndCinema(int filmId, int cinemaId, int offset) {
		mByLocation = false;
		mFilmId = filmId;
		mCinemaId = cinemaId;
		mOffsetDays = offset;
	}
	
	/**
	 * Returns null if the status is not success or any step throws, and an empty list if the
	 * status is success but count is zero or less.
	 */
	public ArrayList<FilmTimes> parse() {
		ArrayList<FilmTimes> retvals = null;
	
		try {
			setUrl();
			String cacheFileData = readCacheInfo();
			if (cacheFileData != null) {
				JSONObject jsonobj = new JSONObject(cacheFileData);
				
				String statusstr = jsonobj.getString("status");
				
				if (statusstr != null && statusstr.equalsIgnoreCase(STATUS_SUCCESS)) {
					int count = jsonobj.getInt("count");
					String date = jsonobj.getString("date");
					
					retvals = new ArrayList<FilmTimes>();
					if (count > 0) {
						JSONArray times = jsonobj.getJSONArray("data");
						Log.i(LOG_TAG, "Found " + times.length() + " times via API");
						
						// Loops over the array's own length; count only decides whether the array
						// is read.
						for (int i=0;i<times.length();i++) {
							JSONObject timelist = times.getJSONObject(i);
							
							FilmTimes ft = new FilmTimes();
							// Ids come from the lookup fields rather than the JSON, and the date
							// is shared by every entry.
							ft.setFilmId(mFilmId);
							ft.setCinemaId(mCinemaId);
							ft.setTitle(timelist.getString("title"));
							ft.setDate(date);		
							
							JSONArray showtimes = timelist.getJSONArray("showtimes");
							String[] theshowtimes = new String[showtimes.length()];
							
							for (int j=0;j<showtimes.length();j++) {
								theshowtimes[j] = showtimes.getString(j);
							}
							ft.setTimes(theshowtimes);
							
							retvals.add(ft);
						}
					}
				}				
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Failed to get fan JSON from server", e);
			retvals = null;
		} 
		
		return retvals;
	}
}
