package com.elsavik.filmkit;

import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;

import com.elsavik.filmkit.model.FilmFactory;
import com.elsavik.filmkit.model.FilmPromotion;

import java.io.File;
import java.util.ArrayList;

/**
 * This IntentService helper is responsible for downloading a list of any promotions associated with the app
 * and cinema.
 *
 * @see android.app.IntentService
 */
public class PromotionsHelper extends AbstractHelper {
  /** The log tag for the class. */
  private static final String LOG_TAG = PromotionsHelper.class.getSimpleName();
  /** The access key for the API endpoint. */
  private String mAccessKey;
  /** The Film Factory passed to the PromotionsParser. */
  private FilmFactory mFilmFactory;

  /**
   * Creates a new instance of this class. An empty constructor is necessary due to the use of an
   * IntentService.
   */
  public PromotionsHelper() {
    /* This works similar to an 'Activity', and thus needs a name for its work thread */
    super(PromotionsHelper.class.getSimpleName());
  }

  /**
   * The IntentService handler method that initialises the FilmFactory and starts the process
   * of finding the promotions.
   */
  @Override
  protected void doHelperAction() {
    // Must be set before findPromotions, which passes it into the parser.
    mFilmFactory = FilmFactory.getFactory(this);

    findPromotions();
  }

  /**
   * Extracts the access key and messenger from the extras.
   */
  @Override
  protected void setupExtras(Bundle extras) {
    Log.d(LOG_TAG, "Getting promotions list");
    // Get any extra data passed in
    mAccessKey = extras.getString(EXTRA_FILM_ACCESS_KEY);
    // mMessenger is inherited; sendMessage and sendErrorMessage deliver results through it.
    mMessenger = (Messenger) extras.get(EXTRA_MESSENGER);
  }

  /**
   * Sends a Message containing the status of the parsing and the list of FilmPromotion objects found.
   */
  private void findPromotions() {
    sendProgressMessage("Finding promotions");

    // Prepare promotion file locations
    File basepath = new File(getExternalFilesDir(null), CACHE_PATH);
    // The device UUID is passed to the parser along with the access key.
    DeviceUuidFactory uuid = new DeviceUuidFactory(getBaseContext());
    String deviceid = uuid.getDeviceUuid().toString();

    PromotionsParser parser = new PromotionsParser(this, mFilmFactory, mAccessKey, deviceid,
            basepath, CACHE_FILE);
    // Sent before parse() runs, so the UI sees "Finished" ahead of the actual download and parse.
    sendProgressMessage("Finished finding promotions");

    ArrayList<FilmPromotion> promos = parser.parse();

    // A null result is reported as an error, never as an empty list; an empty list still goes out
    // as status 1.
    if (promos != null) {
      sendMessage(MESSAGE_FINISHED_OK, MESSAGE_PROMOTIONS, promos);
    } else {
      sendErrorMessage(MESSAGE_FINISHED_ERROR, ERROR_CODE_DATA_FAILED);
    }
  }

  /** The name of the file for caching promotions. */
  private static final String CACHE_FILE = "promotions.json";
  /** The path of the directory in which the promotions JSON file will be saved. */
  public static final String CACHE_PATH = "promotions";
}
