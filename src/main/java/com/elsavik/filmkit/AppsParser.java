/*
 * Downloads one page of film apps as JSON, turns each entry into a FilmApp, saves it through
 * FilmFactory and returns the list. The constructor builds the request URL, and readCacheInfo
 * fetches the body and caches it. parse then checks the status, count and base_url before reading
 * "data" as either an array or a single object. Relative image URLs are resolved against base_url,
 * and each image's file name is taken from the last path segment.
 */
package com.elsavik.filmkit;

import android.net.Uri;
import android.util.Log;

import com.elsavik.filmkit.model.FilmApp;
import com.elsavik.filmkit.model.FilmFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppsParser extends AbstractInfoParser implements
        FilmKitConstants {
    
    private FilmFactory mFactory;
    
    public AppsParser(ProgressSeeker progress, FilmFactory filmfactory,
            String accesskey, String deviceid, int type, int subtype, int page, int pagesize, 
            File targetfolder,
            String cacheFilename) {
        // Uses the constructor that sets no source, then assigns mUrl, so readCacheInfo always
        // downloads and rewrites targetfolder/cacheFilename.
        super(progress, targetfolder, cacheFilename);
        StringBuffer url = new StringBuffer("https://api.example/api/filmapps");
        // Values are appended unencoded as path segments. For example, key abc, type 1, subtype 0,
        // page 2 and pagesize 20 give /key/abc/type/1/subtype/0/page/2/pagesize/20/deviceid/
        // followed by the device id.
        url.append("/key/").append(accesskey);
        url.append("/type/").append(type);
        url.append("/subtype/").append(subtype);
        url.append("/page/").append(page);
        url.append("/pagesize/").append(pagesize);
        url.append("/deviceid/").append(deviceid);
        mUrl = url.toString();
        mFactory = filmfactory;
    }

    /**
     * Returns null when nothing was read, when the status is not "Success" (case-insensitive), when
     * "status" is missing, or on any failure; the apps parsed before a failure are already saved.
     */
    public ArrayList<FilmApp> parse() {
        Log.d(LOG_TAG, "Attempting to parse cache");
        ArrayList<FilmApp> apps = null;
        try {
            String cacheFileData = readCacheInfo();
            if (cacheFileData != null) {
                // mProgress is called here without a null check, so callers of parse must pass a
                // non-null progress sink.
                mProgress.sendProgressMessage("Got app data");
                JSONObject jsonobj = new JSONObject(cacheFileData);
                String statusstr = jsonobj.getString("status");
                if (statusstr != null
                        && statusstr.equalsIgnoreCase(STATUS_SUCCESS)) {
                    apps = new ArrayList<FilmApp>();
                    Log.i(LOG_TAG, "Got film JSON ok");
                    // Once the status is a success, count and base_url are both required, and a
                    // missing one throws, so the method returns null. A count of zero or less
                    // yields an empty list, not null.
                    int count = jsonobj.getInt("count");
                    String baseUrl = jsonobj.getString("base_url");
                    if(count > 0) {
                        // "data" may be an array of apps or a single app object. In an array, an
                        // item missing a required key stops the loop and the parse fails.
                        JSONArray appitems = jsonobj.optJSONArray("data");
                        if(appitems != null) {
                            Log.d(LOG_TAG, "Found " + appitems.length() + " apps to process");
                            // Array items send no per-item progress message, unlike the
                            // single-object path through processApp.
                            for(int i=0;i<appitems.length();i++) {
                                JSONObject appitem = appitems.getJSONObject(i);
                                FilmApp fa = new FilmApp();
                                // Every key read here is required, so a missing one throws. getInt
                                // also accepts a numeric string such as "12".
                                fa.setId(appitem.getInt("id"));
                                fa.setFilmId(appitem.getInt("film_id"));
                                fa.setTitle(appitem.getString("title"));
                                fa.setSummary(appitem.getString("summary"));
                                fa.setDescription(appitem.getString("description"));
                                fa.setAppType(appitem.getInt("app_type"));
                                fa.setSubType(appitem.getInt("app_subtype"));
                                fa.setBundleId(appitem.getString("bundle_id"));
                                fa.setWebsiteUrl(appitem.getString("website_url"));
                                fa.setReleaseDate(appitem.getString("release_date"));
                                Uri imageUri = processUrl(baseUrl, appitem, fa, "icon_image");
                                if(imageUri != null) {
                                    // The last path segment is kept as the file name, so a URL
                                    // ending in /media/icon.png gives icon.png. The full string is
                                    // kept as the download URL.
                                    fa.setIcon(imageUri.getLastPathSegment());
                                    fa.setIconURL(imageUri.toString());
                                }
                                imageUri = processUrl(baseUrl, appitem, fa, "thumbnail_image");
                                if(imageUri != null) {
                                    fa.setThumbnail(imageUri.getLastPathSegment());
                                    fa.setThumbnailURL(imageUri.toString());
                                }
                                imageUri = processUrl(baseUrl, appitem, fa, "banner_image");
                                if(imageUri != null) {
                                    fa.setBanner(imageUri.getLastPathSegment());
                                    fa.setBannerURL(imageUri.toString());
                                }
                                apps.add(fa);
                                mFactory.saveFilmApp(fa);
                            }
                        } else {
                            JSONObject appitem = jsonobj.optJSONObject("data");
                            if(appitem != null) {
                                // A single object is added to the list, saved and reported as
                                // progress.
                                processApp(apps, baseUrl, appitem);
                            }
                        }
                    } else {
                        Log.i(LOG_TAG, "No apps in cache");
                    }
                } else {
                    // getString("message") throws when the key is missing. The catch still returns
                    // null, so the outcome is the same and only the log line differs.
                    Log.e(LOG_TAG, "Failed to get cache JSON with message: " + jsonobj.getString("message"));
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to get cache JSON from server", e);
            apps = null;
        }
        return apps;
    }
    
    /**
     * Maps the same fields as the array loop, then sends a progress message with the app's title
     * when mProgress is set. A missing key throws before the app is added or saved.
     */
    private void processApp(List<FilmApp> apps, String baseUrl,
            JSONObject appitem) throws JSONException {
        FilmApp fa = new FilmApp();
        fa.setId(appitem.getInt("id"));
        fa.setFilmId(appitem.getInt("film_id"));
        fa.setTitle(appitem.getString("title"));
        fa.setSummary(appitem.getString("summary"));
        fa.setDescription(appitem.getString("description"));
        fa.setAppType(appitem.getInt("app_type"));
        fa.setSubType(appitem.getInt("app_subtype"));
        fa.setBundleId(appitem.getString("bundle_id"));
        fa.setWebsiteUrl(appitem.getString("website_url"));
        fa.setReleaseDate(appitem.getString("release_date"));
        Uri imageUri = processUrl(baseUrl, appitem, "icon_image");
        if(imageUri != null) {
            fa.setIcon(imageUri.getLastPathSegment());
            fa.setIconURL(imageUri.toString());
        }
        imageUri = processUrl(baseUrl, appitem, "thumbnail_image");
        if(imageUri != null) {
            fa.setThumbnail(imageUri.getLastPathSegment());
            fa.setThumbnailURL(imageUri.toString());
        }
        imageUri = processUrl(baseUrl, appitem, "banner_image");
        if(imageUri != null) {
            fa.setBanner(imageUri.getLastPathSegment());
            fa.setBannerURL(imageUri.toString());
        }
        apps.add(fa);
        mFactory.saveFilmApp(fa);
        if(mProgress != null) {
            mProgress.sendProgressMessage("Processed " + fa.getTitle());
        }
    }
    
    /**
     * Resolves image URLs exactly as the inherited three-argument processUrl does: a null Uri when
     * the key is absent, otherwise "url" made absolute against baseUrl.
     */
    private Uri processUrl(String baseUrl, JSONObject appitem, FilmApp fa,
            String jsonKey) throws JSONException {
        Uri uri = null;
        JSONObject imageitem = appitem.optJSONObject(jsonKey);
        if (imageitem != null) {
            String url = imageitem.getString("url");
            if(!url.startsWith("http")) {
                url = baseUrl + url;
            }
            uri = Uri.parse(url);
        }
        return uri;
    }

}
