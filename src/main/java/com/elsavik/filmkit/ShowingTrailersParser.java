/*
 * Fetches the showing-trailers list through the inherited readCacheInfo and builds ShowingTrailer
 * objects holding only an id and a title, saving each through the FilmFactory as it is read. The
 * constructor stores the request URL in mUrl. parse returns the list for a successful reply with a
 * positive count and null otherwise.
 */
package com.elsavik.filmkit;

import android.util.Log;

import com.elsavik.filmkit.model.FilmFactory;
import com.elsavik.filmkit.model.ShowingTrailer;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowingTrailersParser extends AbstractInfoParser implements
		FilmKitConstants {

	private FilmFactory mFactory = null;

	public ShowingTrailersParser(ProgressSeeker progress,
			FilmFactory filmfactory, String accesskey, String deviceid,
			File targetfolder, String cacheFilename) {
		super(progress, targetfolder, cacheFilename);
		// The endpoint is followed by /key/<accesskey>/deviceid/<deviceid>, appended unencoded.
		StringBuffer url = new StringBuffer("https://api.filmservice.example/api/showingtrailers");
		url.append("/key/").append(accesskey);
		url.append("/deviceid/").append(deviceid);
		mUrl = url.toString();
		mFactory = filmfactory;
	}

	public ArrayList<ShowingTrailer> parse() {
		ArrayList<ShowingTrailer> retvals = null;
		try {
			String cacheFileData = readCacheInfo();
			if (cacheFileData != null) {
				JSONObject jsonobj = new JSONObject(cacheFileData);
				String statusstr = jsonobj.getString("status");
				if (statusstr != null && statusstr.equalsIgnoreCase(STATUS_SUCCESS)) {
					int count = jsonobj.getInt("count");
					// With a count of zero or less nothing is saved or cleared, and null is
					// returned, as it is for a failed status.
					if (count > 0) {
						JSONArray trailers = jsonobj.getJSONArray("data");
						Log.i(LOG_TAG, "Found " + trailers.length()
								+ " showing trailers via API");
						retvals = new ArrayList<ShowingTrailer>();
						// Stored trailers are not cleared first, so each one is saved on top of
						// what is already there. A JSON error partway returns null.
						for (int i = 0; i < trailers.length(); i++) {
							JSONObject ft = trailers.getJSONObject(i);
							if (ft != null) {
								ShowingTrailer st = new ShowingTrailer();
								// Both id and title are required; a missing one makes getInt or
								// getString throw.
								int id = ft.getInt("id");
								String title = ft.getString("title");
								st.setId(id);
								st.setTitle(title);
								mFactory.saveShowingTrailer(st);
								retvals.add(st);
							}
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
