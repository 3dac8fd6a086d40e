/*
 * Turns a film links JSON reply into FilmLink objects. The first constructor assembles the request
 * URL from the access key, device id, film id, locale country and optional link type. The second
 * constructor passes a local file instead. parse reads the data through readCacheInfo, checks the
 * status, then maps each entry of the data array onto a FilmLink.
 */
package com.elsavik.filmkit;

import android.net.Uri;
import android.util.Log;

import com.elsavik.filmkit.model.FilmLink;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilmLinksParser extends AbstractInfoParser implements FilmKitConstants{

	public FilmLinksParser(ProgressSeeker progress, String accesskey, String deviceid,
			int filmid, String linkType, File targetfolder, String cacheFilename) {
		super(progress, targetfolder, cacheFilename);
		
		StringBuffer url = new StringBuffer(FILM_LINKS_GET);

		// For key k, device d, film 42 and country GB, this gives FILM_LINKS_GET followed by
		// key/k/deviceid/d/id/42/country/GB.
		url.append("key/").append(accesskey);
		url.append("/deviceid/").append(deviceid);
		url.append("/id/").append(filmid);
		url.append("/country/").append(Locale.getDefault().getCountry());
		if(linkType != null)
			url.append("/linktype/").append(linkType);

		mUrl = url.toString();
	}
	
	public FilmLinksParser(ProgressSeeker progress, int filmId, File file,
			File targetfolder, String cacheFilename) {
		super(progress, file, targetfolder, cacheFilename);
	}

	public ArrayList<FilmLink> parse() {
		ArrayList<FilmLink> partnerlinks = null;
		Log.d(LOG_TAG, "Attempting to parse cache");
		try {
			String cacheFileData = readCacheInfo();
			// When readCacheInfo returns no data, parse returns null, the same result as a parse
			// failure.
			if (cacheFileData != null) {
				JSONObject jsonobj = new JSONObject(cacheFileData);
				// check we got a JSON ok result
				String statusstr = jsonobj.getString(MESSAGE_STATUS);
				// Any status other than success, compared case-insensitively, logs the message
				// field and returns null. A missing status field throws and also ends in null.
				if (statusstr != null && statusstr.equalsIgnoreCase(STATUS_SUCCESS)) {
					partnerlinks = new ArrayList<FilmLink>();
					
					Log.i(LOG_TAG, "Got cache file JSON ok");

					int count = jsonobj.getInt("count");
					String baseUrl = jsonobj.getString("base_url");
					// count only decides whether the data array is read, and the loop follows the
					// array's length. A count of 0 yields an empty list rather than null.
					if (count > 0) {
						JSONArray links = jsonobj.getJSONArray("data");
						Log.i(LOG_TAG, "Found "+links.length()+ " files in cache");
						JSONObject link;
						for (int i = 0; i < links.length(); i++) {
							link = links.getJSONObject(i);
							if(link != null){
								
								FilmLink info = new FilmLink();
								// A missing field throws and ends the loop, and null is returned.
								int id = link.getInt("id");
								String url = link.getString("link_url");
								String text = link.getString("link_text");
								String link_type = link.getString("link_type");
								String link_type_filter = link.getString("link_type_filter");
								String link_subtype = link.getString("link_subtype");
								int version = link.getInt("version");
								
								info.setId(id);
								info.setText(text);
								info.setTargetUrl(url);
								info.setLinkType(link_type);
								info.setLinkTypeFilter(link_type_filter);
								info.setLinkSubType(link_subtype);
								info.setVersion(version);
								
								// When processUrl yields a URI, its last path segment becomes the
								// link's file name and the full URI becomes its image URL.
								Uri imageUri = processUrl(baseUrl, link, FilmLinksHelper.MESSAGE_IMAGE);
								if(imageUri != null){
									info.setFilename(imageUri.getLastPathSegment());
									info.setImageUrl(imageUri.toString());
								}
								
								partnerlinks.add(info);
							}
						}
					}else{
						Log.i(LOG_TAG, "No film links found");
					}
				}else{
					Log.e(LOG_TAG, "Failed to get cache JSON with message: "+jsonobj.optString("message"));
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Failed to get cache JSON from server", e);
			// Any JSON error discards the links gathered so far, so callers get either the whole
			// list or null.
			partnerlinks = null;
		}

		return partnerlinks;
	}
}
