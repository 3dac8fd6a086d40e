package com.elsavik.filmkit;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This IntentService helper is responsible for registering a Push registration ID with the API
 * or retrieving the details of a film based on a particular push notification.
 *
 * @see android.app.IntentService
 */
public class NotificationHelper extends AbstractPostHelper implements FilmKitConstants {
  /** The push notification registration ID. */
  private String mRegistrationId;
  /** The bundle ID for the application. */
  private String mBundleId;
  /** The ID of a particular film associated with the push notification. */
  private int mItemId;

  /**
   * Creates a new instance of this class. An empty constructor is necessary due to the use of an IntentService.
   */
  public NotificationHelper() {
    /* This works similar to an 'Activity', and thus needs a name for its work thread */
    super(NotificationHelper.class.getSimpleName());
  }

  /**
   * Extracts the extras needed for the request.
   */
  @Override
  protected void setupExtras(Bundle extras) {
    mRegistrationId = extras.getString(EXTRA_REGISTRATION_ID);
    mBundleId = extras.getString(EXTRA_BUNDLE_ID);
    // Defaults to 0 when absent, which selects push registration rather than fetching a film.
    mItemId = extras.getInt(EXTRA_ITEM_ID, 0);
  }

  /** Gets the URL to use for the current request. */
  @Override
  protected String getURL() {
    // Must agree with getPostParams: a positive item ID fetches a film, anything else registers.
    return mItemId > 0 ? "https://api.example/push/fetch" : "https://api.example/push/register";
  }

  /**
   * Gets the parameters to include as part of the post request. These will differ based on whether we are registering
   * the push registration ID with the API or fetching the details of a particular film.
   */
  @Override
  protected Map<String, String> getPostParams() {
    HashMap<String, String> params = new HashMap<String, String>();
    // Registration sends the device's push ID with bundle and locale; a fetch sends only the item
    // ID.
    if (mItemId == 0) {
      params.put("regid", mRegistrationId);
      params.put("bundleid", mBundleId);
      // Taken from the device default locale, e.g. "GB" and "en". Either value can be an empty
      // string.
      params.put("region", Locale.getDefault().getCountry());
      params.put("lang", Locale.getDefault().getLanguage());
    } else {
      params.put("itemid", String.valueOf(mItemId));
    }
    return params;
  }
}
