/*
 * Gives each film service test an application context, an API key and a Messenger whose handler
 * copies every reply into mReplies on the main looper. run builds an IntentService through
 * Robolectric, calls handleIntent on the test thread, then idles the main looper so that replies
 * sent during the call arrive. waitUntil polls for work that finishes on other threads. The
 * FilmApiStub server starts once per class, and the FilmFactory singleton is reset before each
 * test.
 */
package com.elsavik.filmkit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import com.elsavik.filmkit.model.FilmFactory;

import filmapi.FilmApiStub;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts film services as an app does, against the film API stand-in, and keeps their replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FilmServiceBase implements FilmKitConstants {

    protected static final String KEY = "demo-key";

    protected final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write, so the handler can add replies while a test iterates over them.
     */
    protected final List<Bundle> mReplies = new CopyOnWriteArrayList<>();
    /**
     * Each message's data is copied because Android recycles a Message after handling it.
     */
    protected final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper(),
            msg -> mReplies.add(new Bundle(msg.getData()))));

    @BeforeClass
    public static void startStandIn() throws Exception {
        FilmApiStub.start();
    }

    /** Each test has a new app, so the shared FilmFactory must open its new database. */
    @Before
    public void forgetTheFilmStore() throws Exception {
        // The singleton field is reached by reflection. The old factory is closed before the field
        // is cleared, so getFactory then opens a new one against the new app.
        Field instance = FilmFactory.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((FilmFactory) instance.get(null)).close();
        }
        instance.set(null, null);
    }

    protected FilmFactory store() {
        return FilmFactory.getFactory(mContext);
    }

    protected Intent intent(Class<?> service) {
        return new Intent(mContext, service).putExtra(EXTRA_FILM_ACCESS_KEY, KEY).putExtra(EXTRA_MESSENGER, mMessenger);
    }

    /** Runs the service on the intent as Android does, after forgetting earlier replies. */
    protected void run(Class<? extends IntentService> service, Intent intent) {
        // Clearing first means reply and progress see only this run's replies.
        mReplies.clear();
        Robolectric.buildIntentService(service, intent).create().handleIntent();
        // Replies posted to the main looper are handled only when it is idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 20 s for work on other threads, running what they post to the main thread. */
    protected void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            // Each round idles the main looper before sleeping, so replies posted from other
            // threads are in mReplies before done is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // On timeout the failure message carries the replies received so far.
        assertTrue("still waiting; replies: " + mReplies, done.getAsBoolean());
    }

    /** The first reply with this status, waiting for it as waitUntil does. */
    protected Bundle waitFor(int status) {
        waitUntil(() -> reply(status) != null);
        return reply(status);
    }

    protected Bundle reply(int status) {
        for (Bundle reply : mReplies) {
            // A missing MESSAGE_STATUS reads as 0, so a reply without one matches only status 0.
            if (reply.getInt(MESSAGE_STATUS) == status) {
                return reply;
            }
        }
        return null;
    }

    protected List<String> progress() {
        List<String> progress = new ArrayList<>();
        for (Bundle reply : mReplies) {
            if (reply.getInt(MESSAGE_STATUS) == MESSAGE_PROGRESS) {
                progress.add(reply.getString(MESSAGE_PROGRESS_STRING));
            }
        }
        return progress;
    }

    protected void noNetwork() {
        // Sets the active network info to null, which the services answer with
        // ERROR_CODE_NO_NETWORK.
        shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected String deviceId() {
        // The UUID DeviceUuidFactory stores on first use; the post tests expect the services to
        // send this same value as deviceid.
        return new DeviceUuidFactory(mContext).getDeviceUuid().toString();
    }
}
