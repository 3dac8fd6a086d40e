/*
 * Fetches the promotions list through the inherited readCacheInfo and turns it into FilmPromotion
 * objects that replace everything the FilmFactory holds. The constructor stores the request URL in
 * the inherited mUrl. parse checks the reply's status, has processImage resolve banner and icon
 * links against base_url, and saves the results. It returns the list only for a successful reply
 * with a positive count; any other outcome, including any exception, gives null.
 */
package com.elsavik.filmkit;

import android.net.Uri;
import android.util.Log;

import com.elsavik.filmkit.model.FilmFactory;
import com.elsavik.filmkit.model.FilmPromotion;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionsParser extends AbstractInfoParser implements
		FilmKitConstants {

	private FilmFactory mFactory = null;

	/**
	 * The URL is the endpoint followed by /key/<accesskey>/deviceid/<deviceid>, appended without
	 * encoding; a null value becomes the text null.
	 */
	public PromotionsParser(ProgressSeeker progress, FilmFactory filmfactory,
			String accesskey, String deviceid, File targetfolder,
			String cacheFilename) {
		super(progress, targetfolder, cacheFilename);
		StringBuffer url = new StringBuffer("https://api.filmservice.example/api/promotions");
		url.append("/key/").append(accesskey);
		url.append("/deviceid/").append(deviceid);
		mUrl = url.toString();
		mFactory = filmfactory;
	}

	public ArrayList<FilmPromotion> parse() {
		ArrayList<FilmPromotion> retvals = null;
		try {
			String cacheFileData = readCacheInfo();
			if (cacheFileData != null) {
				JSONObject jsonobj = new JSONObject(cacheFileData);
				String statusstr = jsonobj.getString("status");
				if (statusstr != null && statusstr.equalsIgnoreCase(STATUS_SUCCESS)) {
					int count = jsonobj.getInt("count");
					// base_url is required even when count is zero: if it is missing, getString
					// throws and the stored promotions are not cleared.
					String baseUrl = jsonobj.getString("base_url");
					if (count > 0) {
						JSONArray promos = jsonobj.getJSONArray("data");
						Log.i(LOG_TAG,
								"Found " + promos.length()
										+ " promotions via API");
						retvals = new ArrayList<FilmPromotion>();
						// Every promotion is read before the stored ones are replaced, so a JSON
						// error partway leaves them untouched and returns null.
						for (int i = 0; i < promos.length(); i++) {
							JSONObject promotion = promos.getJSONObject(i);
							if (promotion != null) {
								FilmPromotion fp = new FilmPromotion();
								int id = promotion.getInt("id");
								fp.setId(id);
								fp.setFilmId(promotion.getInt("film_id"));
								fp.setTitle(promotion.getString("title"));
								fp.setDescription(promotion
										.getString("description"));
								fp.setStartDate(promotion
										.getString("start_date"));
								fp.setEndDate(promotion.getString("end_date"));
								fp.setPromotionType(promotion
										.getInt("promotion_type"));
								// The target id is optional and optInt gives 0 when it is absent;
								// every other field here throws if missing.
								fp.setPromotionTargetId(promotion
										.optInt("promotion_target_id"));
								fp.setTargetUrl(promotion
										.getString("target_url"));
								fp.setCountry(promotion.getString("country"));
								fp.setVersion(promotion.getInt("version"));								
								processImage(baseUrl, fp, promotion);
								retvals.add(fp);
							}
						}
						mFactory.deleteAllPromos();
						for (FilmPromotion fp : retvals) {
							mFactory.saveFilmPromotion(fp);
						}
					} else {
						// A count of zero or less clears the stored promotions, yet retvals stays
						// null, so the caller sees the same result as a failure.
						mFactory.deleteAllPromos();
					}
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Failed to get fan JSON from server", e);
			retvals = null;
		}
		return retvals;
	}
	

	private void processImage(String baseUrl, FilmPromotion fp,
			JSONObject promotion) throws JSONException {
		JSONObject imageitem = promotion.optJSONObject("banner_image");
		if (imageitem != null) {
			String url = imageitem.getString("url");
			// Both images are optional, but a present one needs a url. A relative url is joined to
			// baseUrl with no slash added: base /media/ and url img/a.png give /media/img/a.png,
			// named a.png. A url starting with http, which includes https, is kept as is.
			if (!url.startsWith("http"))
				url = baseUrl + url;
			Uri imageUri = Uri.parse(url);
			fp.setBanner(imageUri.getLastPathSegment());
			fp.setBannerURL(url);
		}		
		JSONObject imageiconitem = promotion.optJSONObject("icon_image");
		if (imageiconitem != null) {
			String url = imageiconitem.getString("url");
			if (!url.startsWith("http"))
				url = baseUrl + url;
			Uri imageUri = Uri.parse(url);
			fp.setIcon(imageUri.getLastPathSegment());
			fp.setIconURL(url);
		}
	}	


}
