/*
 * Builds the cinema-films API URL from the key, device id, cinema id and day count, and turns the
 * returned JSON into film ids. The path segments are appended in a fixed order, so cinema 12 with
 * 7 days gives a URL ending in /cinemaid/12/numdays/7. The text is read through the inherited
 * readCacheInfo, with the cache folder and file name passed to the super constructor.
 */
package com.elsavik.filmkit;

import android.util.Log;

import com.elsavik.filmkit.model.FilmFactory;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CinemaFilmsParser extends AbstractInfoParser implements FilmKitConstants {
	
	public CinemaFilmsParser(ProgressSeeker progress, FilmFactory filmfactory, String accesskey, String deviceid, 
								int cinemaid, int numdays, File targetfolder, String cacheFilename) {
		super(progress, targetfolder, cacheFilename);
		StringBuffer url = new StringBuffer("https://filmapi.service.example/api/cinemafilms");
		url.append("/key/").append(accesskey);
		url.append("/deviceid/").append(deviceid);
		url.append("/cinemaid/").append(cinemaid);
		url.append("/numdays/").append(numdays);
		mUrl = url.toString();
	}
	
	/**
	 * Reads film_id from each value of the "data" object and ignores the object's keys. Returns
	 * null unless status is Success (any case) and count is above zero, and when anything throws.
	 */
	public ArrayList<Integer> parse() {
		ArrayList<Integer> retvals = null;
		try {
			// A null result from readCacheInfo skips all parsing, and parse returns null.
			String cacheFileData = readCacheInfo();
			if (cacheFileData != null) {
				JSONObject jsonobj = new JSONObject(cacheFileData);
				String statusstr = jsonobj.getString("status");
				if (statusstr != null && statusstr.equalsIgnoreCase(STATUS_SUCCESS)) {
					int count = jsonobj.getInt("count");
					if (count > 0) {
						JSONObject filmsatcinema = jsonobj.getJSONObject("data");
						// org.json gives null names for an empty object, so an empty data object
						// ends in the catch block and a null result.
						JSONArray names = filmsatcinema.names();
						Log.i(LOG_TAG, "Found " + filmsatcinema.length() + " film at cinema via API");
						retvals = new ArrayList<Integer>();
						for (int i = 0; i < names.length(); i++) {
							String name = names.getString(i);
							JSONObject film = filmsatcinema.getJSONObject(name);
							// getJSONObject throws rather than returning null, so a single value
							// that is not an object aborts the whole list.
							if (film != null) {
								int id = film.getInt("film_id");
								retvals.add(id);
							}
						}
						return retvals;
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
