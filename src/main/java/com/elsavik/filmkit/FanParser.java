/*
 * Reads the fan list for this device and country and marks each listed film as a favourite in the
 * film factory. The URL carries the access key, the device id and the country of the default
 * locale. Nothing is returned, and any failure is only logged.
 */
package com.elsavik.filmkit;

import android.util.Log;

import com.elsavik.filmkit.model.Film;
import com.elsavik.filmkit.model.FilmFactory;

import java.io.File;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FanParser extends AbstractInfoParser implements FilmKitConstants {
	private FilmFactory mFactory;
	
	public FanParser(ProgressSeeker progress, FilmFactory filmfactory, String deviceId, String accesskey, File targetfolder, String cacheFilename) {
		super(progress, targetfolder, cacheFilename);
		mUrl = "https://filmapi.service.example/api/fans/key/" + accesskey + "/deviceid/" + deviceId + "/country/" + Locale.getDefault().getCountry();
		mFactory = filmfactory;
	}
	
	public void parse() {
		try {
			String cacheFileData = readCacheInfo();
			if (cacheFileData != null) {
		    	JSONObject jsonobj = new JSONObject(cacheFileData);
			    String statusstr = jsonobj.getString("status");
			    if (statusstr != null && statusstr.equalsIgnoreCase(STATUS_SUCCESS)) {
			    	int count = jsonobj.getInt("count");
			    	if (count > 0) {
			    		JSONArray fanitems = jsonobj.getJSONArray("data");
			        	Log.i(LOG_TAG, "Found " + fanitems.length() + " fanned films in cache");
						// A failure on one item stops the remaining items, but films already saved
						// stay marked.
						for (int i = 0; i < fanitems.length(); i++) {
							JSONObject fanitem = fanitems.getJSONObject(i);
							if (fanitem != null) {
								int filmid = fanitem.getInt("film_id");
								// Only films the factory already returns are updated; an id with
								// no stored film is skipped.
								Film f = mFactory.getFilm(filmid, false);
								if (f != null) {
									f.setFavourite(true);
									mFactory.saveFilm(f, false);
								}
							}
						}
					}
			    }
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Failed to get fan JSON from server", e);
		}
	}
	
}
