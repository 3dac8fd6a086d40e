/*
 * Fetches cinema records as JSON, turns each one into a Cinema, saves it through the film factory
 * and returns the list. One constructor builds a nearby-search URL from the position, distance and
 * paging. The other builds the favourite-cinemas URL for the device and marks every cinema it
 * parses as mine. The factory is read to keep the mine flag of a cinema already stored, and
 * written as each cinema is saved.
 */
package com.elsavik.filmkit;

import android.net.Uri;
import android.util.Log;

import com.elsavik.filmkit.model.Cinema;
import com.elsavik.filmkit.model.FilmFactory;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CinemasParser extends AbstractInfoParser implements FilmKitConstants {
	private FilmFactory mFactory;
	/**
	 * True only after the favourite-cinemas constructor; it then forces isMine on every parsed
	 * cinema.
	 */
	private boolean mMine = false;
	
	public CinemasParser(ProgressSeeker progress, FilmFactory filmfactory, String accesskey, String deviceid, 
							double latitude, double longitude, 
								int distance, int page, int pagesize, File targetfolder, String cacheFilename) {
		super(progress, targetfolder, cacheFilename);
		StringBuffer url = new StringBuffer("https://filmapi.service.example/api/cinemas");
		url.append("/key/").append(accesskey);
		url.append("/latitude/").append(latitude);
		url.append("/longitude/").append(longitude);
		url.append("/distance/").append(distance);
		url.append("/page/").append(page);
		url.append("/pagesize/").append(pagesize);
		url.append("/deviceid/").append(deviceid);
		mUrl = url.toString();
		mFactory = filmfactory;
	}

	public CinemasParser(ProgressSeeker progress, FilmFactory filmfactory, String accesskey, String deviceid, 
							File targetfolder, String cacheFilename) {
		super(progress, targetfolder, cacheFilename);
		StringBuffer url = new StringBuffer("https://filmapi.service.example/api/favcinemas");
		url.append("/key/").append(accesskey);
		url.append("/deviceid/").append(deviceid);
		mUrl = url.toString();
		mFactory = filmfactory;
		mMine = true;
	}
	
	public ArrayList<Cinema> parse() {
		ArrayList<Cinema> retvals = null;
		try {
			String cacheFileData = readCacheInfo();
			if (cacheFileData != null) {
				JSONObject jsonobj = new JSONObject(cacheFileData);
				String statusstr = jsonobj.getString("status");
				if (statusstr != null && statusstr.equalsIgnoreCase(STATUS_SUCCESS)) {
					int count = jsonobj.getInt("count");
					// Read before the count check, so a response without base_url drops into the
					// catch block and parse returns null.
					String baseUrl = jsonobj.getString("base_url");
					if (count > 0) {
						JSONArray cinemas = jsonobj.getJSONArray("data");
						Log.i(LOG_TAG, "Found " + cinemas.length() + " cinemas via API");
						retvals = new ArrayList<Cinema>();
						for (int i = 0; i < cinemas.length(); i++) {
							JSONObject cinema = cinemas.getJSONObject(i);
							if (cinema != null) {
								Cinema c = new Cinema();
								int id = cinema.getInt("id");
								// Copies the mine flag from any cinema already stored under this
								// id, so a nearby search keeps an existing favourite; for the
								// favourite list the flag is set true below anyway.
								Cinema prevcinema = mFactory.getCinema(id);
								if (prevcinema != null) {
									c.setIsMine(prevcinema.isMine());
								}
								c.setId(id);
								c.setCinemaName(cinema.getString("name"));
								c.setAddress(cinema.getString("address"));
								c.setCity(cinema.getString("city"));
								c.setPostcode(cinema.getString("postcode"));
								c.setLatitude(cinema.getDouble("latitude"));
								c.setLongitude(cinema.getDouble("longitude"));
								c.setExternalId(cinema.getString("external_id"));
								c.setWebsiteUrl(cinema.getString("website_url"));
								// optDouble yields NaN when distance is missing instead of
								// throwing; every other field read here is required.
								c.setDistance(cinema.optDouble("distance"));
								if (mMine)
									c.setIsMine(true);
								processImage(baseUrl, c, cinema);
								mFactory.saveCinema(c);
								retvals.add(c);
							}
						}
						// Cinemas are saved as they are parsed. An exception part-way through
						// keeps the ones already saved, but returns null.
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
	
	private void processImage(String baseUrl, Cinema c, JSONObject cinema) throws JSONException {
		JSONObject imageitem = cinema.optJSONObject("image");
		if (imageitem != null) {
			String url = imageitem.getString("url");
			// A url that does not start with http is treated as relative and prefixed with
			// base_url; for base_url B and url img/a.png the stored URL is B followed by
			// img/a.png, and the logo name is a.png.
			if (!url.startsWith("http"))
				url = baseUrl + url;
			Uri imageUri = Uri.parse(url);
			c.setLogo(imageUri.getLastPathSegment());
			c.setLogoURL(url);
		}
	}
}
