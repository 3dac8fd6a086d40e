/*
 * Fetches one page of film apps for a client. setupExtras captures the access key, messenger,
 * type, subtype, page and page size. When the network is available, findApps runs an AppsParser
 * whose download is cached in the "apps" folder under the external files directory. The parsed
 * list goes back as MESSAGE_APPS, or as a data-failed error when parsing returns null.
 */
package com.elsavik.filmkit;

import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;

import com.elsavik.filmkit.model.FilmApp;
import com.elsavik.filmkit.model.FilmFactory;

import java.io.File;
import java.util.ArrayList;

/**
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class AppsHelper extends AbstractHelper {

    private static final String LOG_TAG = AppsHelper.class.getSimpleName();

    private static final String CACHE_FILE = "apps.json";

    public static final String CACHE_PATH = "apps";

    private FilmFactory mFilmFactory;
    private String mAccessKey;
    private int mType;
    private int mSubtype;
    private int mPage;
    private int mPagesize;
    
    public AppsHelper() {
        super(AppsHelper.class.getSimpleName());
    }
    
    @Override
    protected void doHelperAction() {
        // A factory is fetched for each request and handed to the parser, which saves every app
        // through it.
        mFilmFactory = FilmFactory.getFactory(this);
        findApps();
    }

    @Override
    protected void setupExtras(Bundle extras) {
        Log.d(LOG_TAG, "Getting cinemas list");
        mAccessKey = extras.getString(EXTRA_FILM_ACCESS_KEY);
        // Filling the inherited field is what lets the base class's progress, result and error
        // messages reach the client.
        mMessenger = (Messenger)extras.get(EXTRA_MESSENGER);
        // Bundle.getInt returns 0 for a missing key, so absent type, subtype, page or page size
        // are sent to the server as 0.
        mType = extras.getInt(EXTRA_TYPE);
        mSubtype = extras.getInt(EXTRA_SUBTYPE);
        mPage = extras.getInt(EXTRA_PAGE);
        mPagesize = extras.getInt(EXTRA_PAGESIZE);
    }

    private void findApps() {
        sendProgressMessage("Finding cinemas");
        File basepath = new File(getExternalFilesDir(null), CACHE_PATH);
        DeviceUuidFactory uuid = new DeviceUuidFactory(getBaseContext());
        String deviceid = uuid.getDeviceUuid().toString();
        AppsParser parser = new AppsParser(this, mFilmFactory, mAccessKey,
                deviceid, mType, mSubtype, mPage, mPagesize, basepath, CACHE_FILE);
        ArrayList<FilmApp> results = parser.parse();
        // "Finished" is sent before the outcome, whether parsing succeeded or not. An empty list
        // still counts as success.
        sendProgressMessage("Finished");
        if(results != null) {
            sendMessage(MESSAGE_FINISHED_OK, MESSAGE_APPS, results);
        } else {
            sendErrorMessage(MESSAGE_FINISHED_ERROR, ERROR_CODE_DATA_FAILED);
        }
    }

}
