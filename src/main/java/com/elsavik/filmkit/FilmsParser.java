package com.elsavik.filmkit;

import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;

import com.elsavik.filmkit.model.ExternalFilm;
import com.elsavik.filmkit.model.Film;
import com.elsavik.filmkit.model.FilmApp;
import com.elsavik.filmkit.model.FilmCastMember;
import com.elsavik.filmkit.model.FilmCrewMember;
import com.elsavik.filmkit.model.FilmImage;
import com.elsavik.filmkit.model.FilmSocialLink;
import com.elsavik.filmkit.model.FilmTrailer;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads and parses the film JSON provided by the Film API.
 */
public class FilmsParser extends AbstractInfoParser {

  /**
   * Create a new instance of the FilmsParser helper.
   * @param progress A ProgressSeeker interface used for sending progress messages.
   * @param url The URL of the API endpoint.
   * @param targetfolder The absolute path name of the folder in which the cache file should be stored.
   * @param cacheFilename The name of the cache file.
   */
  public FilmsParser(ProgressSeeker progress, String url, File targetfolder, String cacheFilename) {
    // Network variant: the JSON is fetched from the URL and kept in the cache file inside
    // targetfolder.
    super(progress, url, targetfolder, cacheFilename);
  }

  /**
   * Create a new instance of the FilmsParser helper.
   * @param progress A ProgressSeeker interface used for sending progress messages.
   * @param file The local filepath of the file to retrieve from the cache (for testing).
   * @param targetfolder The absolute path name of the folder in which the cache file should be stored.
   * @param cacheFilename The name of the cache file.
   */
  public FilmsParser(ProgressSeeker progress, File file, File targetfolder, String cacheFilename) {
    // File variant: reads JSON from a local file instead of the endpoint, for testing.
    super(progress, file, targetfolder, cacheFilename);
  }

  /**
   * Parses a SparseArray of Films from the JSON provided by the API endpoint.
   */
  public SparseArray<Film> parse() {
    Log.d(LOG_TAG, "Attempting to parse cache");
    // Stays null unless the status is "Success", so a caller can tell a failed or missing cache
    // (null) from a successful response with no films (empty array).
    SparseArray<Film> films = null;
    try {
      String cacheFileData = readCacheInfo();
      if (cacheFileData != null) {
        // Unlike the later progress calls, this one has no null check, so mProgress must be set
        // whenever cache data exists.
        mProgress.sendProgressMessage("Got film data");
        JSONObject jsonobj = new JSONObject(cacheFileData);
        // getString throws when "status" is missing; the catch below then returns null because
        // films has not been created yet.
        String statusstr = jsonobj.getString("status");
        if (statusstr != null && statusstr.equalsIgnoreCase(STATUS_SUCCESS)) {
          // Created before "count" and "base_url" are read. A failure from here on returns null,
          // not the films added before the exception.
          films = new SparseArray<Film>();
          Log.i(LOG_TAG, "Got film JSON ok");
          int count = jsonobj.getInt("count");
          String baseUrl = jsonobj.getString("base_url");
          // A count of zero skips "data" entirely and yields an empty array.
          if (count > 0) {
            // The data entry may be either an array of films or a single film object.
            JSONArray filmitems = jsonobj.optJSONArray("data");
            if (filmitems != null) {
              Log.i(LOG_TAG, "Found " + filmitems.length() + " films in cache");
              if (mProgress != null) {
                mProgress.sendProgressMessage("Found " + filmitems.length() + " film to process");
              }
              for (int i = 0; i < filmitems.length(); i++) {
                // A non-object entry throws and ends the loop, and the whole parse fails.
                JSONObject filmitem = filmitems.getJSONObject(i);
                if (filmitem != null) {
                  processFilm(films, baseUrl, filmitem);
                }
              }
            } else {
              // Fallback for a single film object in place of an array.
              JSONObject filmitem = jsonobj.optJSONObject("data");
              if (filmitem != null) {
                processFilm(films, baseUrl, filmitem);
              }
            }
          } else {
            Log.i(LOG_TAG, "No films in cache");
          }
        } else {
          // A missing "message" throws here, and the catch logs it as a server failure; films
          // stays null.
          Log.e(LOG_TAG, "Failed to get cache JSON with message: " + jsonobj.getString("message"));
        }
      }
    } catch (Exception e) {
      Log.e(LOG_TAG, "Failed to get cache JSON from server", e);
      films = null;
    }
    // Null when there is no cache data, the status is not "Success", or parsing fails.
    return films;
  }

  /**
   * Parses a Film object from JSON and then also parses images, social links, trailers, apps, people and external
   * film IDs.
   *
   * @param films The SparseArray object to store the films in.
   * @param baseUrl The base URL for the API endpoint.
   * @param filmitem The JSONObject reference for the JSON that contains the film data.
   * @throws org.json.JSONException
   */
  private void processFilm(SparseArray<Film> films, String baseUrl, JSONObject filmitem) throws JSONException {
    Film f = new Film();
    // Every getInt and getString below is required. One missing key throws out of processFilm and
    // stops the caller's loop over the remaining films.
    f.setId(filmitem.getInt("id"));
    f.setTitle(filmitem.getString("title"));
    f.setTagline(filmitem.getString("tag_line"));
    f.setSynopsis(filmitem.getString("synopsis"));
    f.setReleaseDate(filmitem.getString("initial_release_date"));
    f.setUKCert(filmitem.getString("uk_cert"));
    // Optional: optLong gives 0 when the key is absent, and the value is narrowed to int.
    f.setRunningTime((int)filmitem.optLong("running_time_mins"));
    f.setStatus(filmitem.getString("status"));
    f.setStatusFilter(filmitem.getString("status_filter"));
    f.setGenres(filmitem.getString("genres"));
    f.setCompanies(filmitem.getString("companies"));
    f.setDistributor(filmitem.getString("distributor"));
    f.setVersion(filmitem.getInt("version"));
    f.setFeatured(filmitem.getInt("featured"));
    f.setShareURL(filmitem.getString("share_url"));

    // Required like the fields above; a missing "fan_data" throws rather than reaching the null
    // check.
    JSONObject fand = filmitem.getJSONObject("fan_data");
    if (fand != null) {
      int fcount = fand.getInt("fan_count");
      f.setFans(fcount);
    }

    String fgcol = filmitem.getString("foreground_color");
    // An empty string leaves the colour unset instead of parsing.
    if (fgcol != null && !fgcol.equalsIgnoreCase("")) {
      try {
        // Because the Android parseInt only deals with signed integers we have
        // to wrap around byte boundaries to get back to the correct number.
        long temp = Long.parseLong(fgcol, 16);
        // The cast keeps the low 32 bits. For example, "FF336699" parses to the long 4281558681,
        // which becomes the ARGB int -13408615, while Integer.parseInt would overflow on it.
        // Digits beyond eight are dropped silently.
        int fgcolnum = (int)temp;
        f.setForegroundColor(fgcolnum);
      } catch (Exception e) {
        Log.e(LOG_TAG, "Found invalid foreground color number in API: " + fgcol, e);
      }
    }
    String bgcol = filmitem.getString("background_color");
    if (bgcol != null && !bgcol.equalsIgnoreCase("")) {
      try {
        // Because the Android parseInt only deals with signed integers we have
        // to wrap around byte boundaries to get back to the correct number.
        long temp = Long.parseLong(bgcol, 16);
        int bgcolnum = (int)temp;
        f.setBackgroundColor(bgcolnum);
      } catch (Exception e) {
        Log.e(LOG_TAG, "Found invalid background color number in API: " + bgcol, e);
      }
    }

    // Stored before the child sections are parsed, and each process* method catches its own
    // errors, so a film is kept even if its images, people or apps fail. A repeated id replaces
    // the earlier film.
    films.put(f.getId(), f);
    processImages(baseUrl, filmitem, f);
    processSocialLinks(filmitem, f);
    processTrailers(filmitem, f);
    processApps(baseUrl, filmitem, f);
    processPeople(filmitem, f);
    processExternalFilmIds(filmitem, f);
    if (mProgress != null) {
      mProgress.sendProgressMessage("Processed " + f.getTitle());
    }
  }

  /**
   * Parses a list of external film objects from the JSONObject reference of a film.
   * @param filmitem The reference to the JSON object.
   * @param f The Film object to add the external IDs to. As we'll be modifying this object, a reference is all we
   *          need without having to return anything.
   */
  private void processExternalFilmIds(JSONObject filmitem, Film f) {
    try {
      // A missing "external_ids" throws and is caught; hasTimes is then never set here.
      JSONArray extids = filmitem.getJSONArray("external_ids");
      if (extids != null) {
        if (extids.length() > 0) {
          // Films with external IDs are flagged as having times.
          f.setHasTimes(true);
        }
        for (int j = 0; j < extids.length(); j++) {
          JSONObject externalitem = extids.getJSONObject(j);
          if (externalitem != null) {
            ExternalFilm ef = new ExternalFilm();
            // A bad entry aborts the rest, but earlier external films stay attached.
            ef.setId(externalitem.getInt("id"));
            ef.setFilmId(f.getId());
            ef.setShowType(externalitem.getString("type"));
            f.addExternalFilm(ef);
          }
        }
      }
    } catch (Exception e) {
      Log.e(LOG_TAG, "External film data not found", e);
    }
  }

  /**
   * Parses all the people data from the JSONObject reference and then processes the Cast and Crew member details.
   * @param filmitem The reference to the JSON object.
   * @param f The Film object to add the people to. As we'll be modifying this object, a reference is all we need
   *          without having to return anything.
   */
  private void processPeople(JSONObject filmitem, Film f) {
    try {
      JSONObject people = filmitem.getJSONObject("people");
      if (people != null) {
        // If "cast" is missing, the exception skips the crew as well, because both share one try
        // block.
        JSONArray cast = people.getJSONArray("cast");
        if (cast != null) {
          Log.d(LOG_TAG, "Found " + cast.length() + " cast members to process");
          for (int i = 0; i < cast.length(); i++) {
            JSONObject pitem = cast.getJSONObject(i);
            FilmCastMember fp = new FilmCastMember();
            fp.setId(pitem.getInt("id"));
            fp.setFilmId(f.getId());
            fp.setPersonId(pitem.getInt("person_id"));
            fp.setName(pitem.getString("name"));
            fp.setCharacterName(pitem.getString("character_name"));
            fp.setOrder(pitem.getInt("cast_order"));
            f.addCastMember(fp);
          }
        }

        // Cast members already added are kept if crew parsing fails part-way.
        JSONArray crew = people.getJSONArray("crew");
        if (crew != null) {
          Log.d(LOG_TAG, "Found " + crew.length() + " crew members to process");
          for (int i = 0; i < crew.length(); i++) {
            JSONObject pitem = crew.getJSONObject(i);
            FilmCrewMember fp = new FilmCrewMember();
            fp.setId(pitem.getInt("id"));
            fp.setFilmId(f.getId());
            fp.setPersonId(pitem.getInt("person_id"));
            fp.setName(pitem.getString("name"));
            fp.setDepartment(pitem.getString("department"));
            fp.setJob(pitem.getString("job"));
            fp.setOrder(pitem.getInt("crew_order"));
            f.addCrewMember(fp);
          }
        }
      }
    } catch (Exception e) {
      Log.e(LOG_TAG, "People data not found", e);
    }
  }

  /**
   * Parses all the app data from the JSONObject reference and processes any icon images.
   * @param baseUrl The base URL for the API endpoint.
   * @param filmitem The reference to the JSON object.
   * @param f The Film object to add the apps to. As we'll be modifying this object, a reference is all we need
   *          without having to return anything.
   */
  private void processApps(String baseUrl, JSONObject filmitem, Film f) {
    try {
      JSONArray apps = filmitem.getJSONArray("apps");
      if (apps != null) {
        Log.d(LOG_TAG, "Found " + apps.length() + " apps to process");
        for (int i = 0; i < apps.length(); i++) {
          // One malformed app, or one image object without "url", ends the loop. Apps added before
          // it stay on the film.
          JSONObject appitem = apps.getJSONObject(i);
          FilmApp fa = new FilmApp();
          fa.setId(appitem.getInt("id"));
          fa.setFilmId(f.getId());
          fa.setTitle(appitem.getString("title"));
          fa.setSummary(appitem.getString("summary"));
          fa.setDescription(appitem.getString("description"));
          fa.setAppType(appitem.getInt("app_type"));
          fa.setSubType(appitem.getInt("app_subtype"));
          fa.setBundleId(appitem.getString("bundle_id"));
          fa.setWebsiteUrl(appitem.getString("website_url"));
          fa.setReleaseDate(appitem.getString("release_date"));
          // Each image is optional: processUrl returns null when its key is absent, leaving those
          // fields unset.
          Uri imageUri = processUrl(baseUrl, appitem, fa, "icon_image");
          if (imageUri != null) {
            // The last path segment serves as the local file name, and the full URL is kept for
            // downloading.
            fa.setIcon(imageUri.getLastPathSegment());
            fa.setIconURL(imageUri.toString());
          }
          imageUri = processUrl(baseUrl, appitem, fa, "thumbnail_image");
          if (imageUri != null) {
            fa.setThumbnail(imageUri.getLastPathSegment());
            fa.setThumbnailURL(imageUri.toString());
          }
          imageUri = processUrl(baseUrl, appitem, fa, "banner_image");
          if (imageUri != null) {
            fa.setBanner(imageUri.getLastPathSegment());
            fa.setBannerURL(imageUri.toString());
          }
          f.addApp(fa);
        }
      }
    } catch (Exception e) {
      Log.e(LOG_TAG, "Apps data not found", e);
    }
  }

  /**
   * Processes and returns the complete URL to the image of an app.
   * @param baseUrl The base URL for the API endpoint.
   * @param appitem The reference to the JSON object.
   * @param fa The FilmApp object that we are parsing.
   * @param jsonKey The key of the JSON object that contains the URL of the image.
   * @return The complete URL to the image.
   * @throws org.json.JSONException
   */
  private Uri processUrl(String baseUrl, JSONObject appitem, FilmApp fa, String jsonKey) throws JSONException {
    Uri uri = null;
    // optJSONObject makes the image key optional. A present image object must still contain "url",
    // or getString throws to the caller.
    JSONObject imageitem = appitem.optJSONObject(jsonKey);
    if (imageitem != null) {
      String url = imageitem.getString("url");
      // startsWith("http") also covers https. Relative paths get baseUrl prepended with no
      // separator added, so baseUrl must already end with whatever the paths expect.
      if (!url.startsWith("http")) {
        url = baseUrl + url;
      }
      uri = Uri.parse(url);
    }
    return uri;
  }

  /**
   * Parses all the trailer data from the JSONObject reference and any related details.
   * @param filmitem The reference to the JSON object.
   * @param f The Film object to add the trailer data to. As we'll be modifying this object, a reference is all we
   *          need without having to return anything.
   */
  private void processTrailers(JSONObject filmitem, Film f) {
    try {
      JSONArray trailers = filmitem.getJSONArray("trailers");
      if (trailers != null) {
        Log.d(LOG_TAG, "Found " + trailers.length() + " trailers to process");
        for (int i = 0; i < trailers.length(); i++) {
          JSONObject traileritem = trailers.getJSONObject(i);
          FilmTrailer ft = new FilmTrailer();
          ft.setId(traileritem.getInt("id"));
          ft.setFilmId(f.getId());
          ft.setTitle(traileritem.getString("title"));
          ft.setYouTubeId(traileritem.getString("youtube_id"));
          ft.setYouTubeURL(traileritem.getString("youtube_url"));
          // Optional: optInt gives 0 when "locale_id" is absent.
          ft.setLocaleId(traileritem.optInt("locale_id"));
          ft.setThumbURL(traileritem.getString("thumbnail_url"));
          ft.setReleaseDate(traileritem.getString("release_date"));
          f.addTrailer(ft);
        }
      }
    } catch (Exception e) {
      Log.e(LOG_TAG, "Trailer data not found", e);
    }
  }

  /**
   * Parses all the social link data from the JSONObject reference and adds it to the Film.
   * @param filmitem The reference to the JSON object.
   * @param f The Film object to add the social links to. As we'll be modifying this object, a reference is all we
   *          need without having to return anything.
   */
  private void processSocialLinks(JSONObject filmitem, Film f) {
    try {
      JSONArray links = filmitem.getJSONArray("social_links");
      if (links != null) {
        Log.d(LOG_TAG, "Found " + links.length() + " links to process");
        for (int i = 0; i < links.length(); i++) {
          JSONObject linkitem = links.getJSONObject(i);
          FilmSocialLink fsl = new FilmSocialLink();
          fsl.setId(linkitem.getInt("id"));
          fsl.setFilmId(f.getId());
          fsl.setName(linkitem.getString("name"));
          fsl.setType(linkitem.getString("type"));
          fsl.setAccount(linkitem.getString("account"));
          f.addSocialLink(fsl);
        }
      }
    } catch (Exception e) {
      Log.e(LOG_TAG, "Social links not found", e);
    }
  }

  /**
   * Parses all the image data from the JSONObject reference and adds it to the Film.
   * Images gathered are regular poster and backdrop images as well as production stills.
   * @param baseUrl The base URL for the API endpoint.
   * @param filmitem The reference to the JSON object.
   * @param f The Film object to add the images to. As we'll be modifying this object, a reference is all we need
   *          without having to return anything.
   */
  private void processImages(String baseUrl, JSONObject filmitem, Film f) {
    try {
      // A missing "international_images" throws past the production stills as well, since both
      // share this try block.
      JSONArray images = filmitem.getJSONArray("international_images");
      if (images != null) {
        for (int j = 0; j < images.length(); j++) {
          JSONObject imageitem = images.getJSONObject(j);
          if (imageitem != null) {
            String imageType = imageitem.getString("image_type");
            String url = imageitem.getString("url");
            // Same relative URL handling as processUrl.
            if (!url.startsWith("http")) {
              url = baseUrl + url;
            }
            Uri imageUri = Uri.parse(url);
            // Case-sensitive match. Other image types are ignored, and a later poster or backdrop
            // overwrites an earlier one.
            if (imageType.equals("poster")) {
              f.setPoster(imageUri.getLastPathSegment());
              f.setPosterURL(url);
            } else if (imageType.equals("backdrop")) {
              f.setBackdrop(imageUri.getLastPathSegment());
              f.setBackdropURL(url);
            }
          }
        }
      }
      // A failure part-way keeps the stills already added.
      JSONArray pstills = filmitem.getJSONArray("production_stills");
      if (pstills != null) {
        for (int j = 0; j < pstills.length(); j++) {
          JSONObject imageitem = pstills.getJSONObject(j);
          if (imageitem != null) {
            int imageId = imageitem.getInt("id");
            String url = imageitem.getString("url");
            if (!url.startsWith("http")) {
              url = baseUrl + url;
            }
            String thumbnail_url = imageitem.getString("thumbnail_url");
            // Thumbnails are resolved against baseUrl independently of the main URL.
            if (!thumbnail_url.startsWith("http")) {
              thumbnail_url = baseUrl + thumbnail_url;
            }
            Uri imageUri = Uri.parse(url);
            Uri thumbUri = Uri.parse(thumbnail_url);
            FilmImage fi = new FilmImage();
            fi.setId(imageId);
            fi.setFilmId(f.getId());
            fi.setFilename(imageUri.getLastPathSegment());
            fi.setThumbnail(thumbUri.getLastPathSegment());
            fi.setThumbnailURL(thumbnail_url);
            fi.setURL(url);
            f.addImage(fi);
          }
        }
      }
    } catch (Exception e) {
      Log.e(LOG_TAG, "Images not found", e);
    }
  }
}
