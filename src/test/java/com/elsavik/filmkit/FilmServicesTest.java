/*
 * Runs each film service against the FilmApiStub server and checks both the replies it sends and
 * what it stores. Most tests call run and then read the first MESSAGE_FINISHED_OK Bundle. The post
 * tests read back the fields the server echoes under received, and the parser tests point a parser
 * at a local file instead of its URL. The location test alone starts its service through a start
 * command and then waits, because the answer arrives after the service is destroyed, when a
 * location update comes in.
 */
package com.elsavik.filmkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.elsavik.filmkit.model.Cinema;
import com.elsavik.filmkit.model.FilmApp;
import com.elsavik.filmkit.model.FilmLink;
import com.elsavik.filmkit.model.FilmPromotion;
import com.elsavik.filmkit.model.FilmTimes;
import com.elsavik.filmkit.model.ShowingTrailer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class FilmServicesTest extends FilmServiceBase {

    /**
     * Both wall-clock and elapsed-realtime times are set to now, so the location has no age by
     * either clock.
     */
    private static Location place(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** What the stand-in received from the post that the last reply answers. */
    private JSONObject posted() throws Exception {
        // The post services put the server's reply body in MESSAGE_STATUS_MSG, and the server
        // echoes the posted fields back under received.
        return new JSONObject(reply(MESSAGE_FINISHED_OK).getString(MESSAGE_STATUS_MSG)).getJSONObject("received");
    }

    private <T extends Parcelable> List<T> results(String key) {
        // Reads the Parcelables under the given key of the first OK reply. The element type is not
        // checked, so T must match what the service put there.
        return reply(MESSAGE_FINISHED_OK).getParcelableArrayList(key);
    }

    /** Has the parser read this JSON from a file, as its file form does, in place of its URL. */
    private <T extends AbstractInfoParser> T reading(T parser, String json) throws Exception {
        File file = new File(mContext.getCacheDir(), "reply.json");
        Files.write(file.toPath(), json.getBytes());
        // Clearing the URL and setting the private mFile by reflection makes parse read the
        // written file instead of fetching.
        parser.mUrl = null;
        Field source = AbstractInfoParser.class.getDeclaredField("mFile");
        source.setAccessible(true);
        source.set(parser, file);
        return parser;
    }

    /** A post to a path that the server does not have. */
    public static class LostPostHelper extends AbstractPostHelper {
        public LostPostHelper() {
            super("LostPostHelper");
        }

        @Override
        protected void setupExtras(Bundle extras) {
        }

        @Override
        protected Map<String, String> getPostParams() {
            return null;
        }

        @Override
        protected String getURL() {
            return "https://api.example/api/lost";
        }
    }

    @Test
    public void cinemasNearAPlaceComeNearestFirstWithTheirDistance() {
        // A cinema marked as the user's is stored before the run, to check that storing the
        // server's cinemas keeps that flag.
        Cinema mine = new Cinema();
        mine.setId(302);
        mine.setIsMine(true);
        store().saveCinema(mine);
        run(CinemasHelper.class, intent(CinemasHelper.class).putExtra(EXTRA_LATITUDE, 51.5074)
                .putExtra(EXTRA_LONGITUDE, -0.1278).putExtra(EXTRA_DISTANCE, 300));
        List<Cinema> cinemas = results(MESSAGE_CINEMAS);
        // Two cinemas come back, nearest first. The first lies at the search point itself, and the
        // second is about 262 away, within the 5 allowed.
        assertEquals(2, cinemas.size());
        assertEquals("Central Screen", cinemas.get(0).getCinemaName());
        assertEquals(0.0, cinemas.get(0).getDistance(), 0.01);
        assertEquals(262, cinemas.get(1).getDistance(), 5);
        assertEquals("London", store().getCinema(301).getCity());
        assertTrue(store().getCinema(302).isMine());
        // Round-trips the stored cinema through a Parcel. The data position is reset to 0 before
        // reading, or CREATOR would start reading after what was written.
        Parcel parcel = Parcel.obtain();
        store().getCinema(302).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Cinema copy = Cinema.CREATOR.createFromParcel(parcel);
        assertEquals(302, copy.getId());
        assertTrue(copy.isMine());

        // With no latitude or longitude in the intent, the service answers ERROR_CODE_DATA_FAILED.
        run(CinemasHelper.class, intent(CinemasHelper.class).putExtra(EXTRA_DISTANCE, 10));
        assertEquals(ERROR_CODE_DATA_FAILED, reply(MESSAGE_FINISHED_ERROR).getInt(MESSAGE_ERROR_CODE));
    }

    @Test
    public void filmsAtACinemaAreTheOnesWithTimesThere() {
        run(CinemaFilmsHelper.class, intent(CinemaFilmsHelper.class).putExtra(EXTRA_CINEMA_ID, 301));
        // The ids are copied and sorted, so the order of the reply's list does not matter to the
        // check.
        List<Integer> ids = new ArrayList<>(reply(MESSAGE_FINISHED_OK).getIntegerArrayList(MESSAGE_FILM_IDS));
        ids.sort(null);
        assertEquals(Arrays.asList(101, 102), ids);
    }

    @Test
    public void timesAtACinema() {
        run(FilmTimesHelper.class, intent(FilmTimesHelper.class).putExtra(EXTRA_FILM_ID, 101).putExtra(EXTRA_CINEMA_ID, 301));
        List<FilmTimes> times = results(MESSAGE_TIMES);
        assertEquals(1, times.size());
        assertEquals(101, times.get(0).getFilmId());
        assertEquals(301, times.get(0).getCinemaId());
        assertEquals("Central Screen", times.get(0).getTitle());
        // The times are for today, formatted with Locale.US so the digits don't depend on the
        // device locale.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), times.get(0).getDate());
        assertEquals(Arrays.asList("12:30", "15:45", "20:10"), Arrays.asList(times.get(0).getTimes()));
    }

    @Test
    public void timesNearTheDeviceFollowItsLocationOnce() {
        // Grants both location permissions and enables the network provider before the service
        // starts, so it can register for updates.
        shadowOf((Application) mContext).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        // Run as Android runs it, the service is gone when the first fix comes.
        ServiceController<FilmTimesHelper> service = Robolectric.buildService(FilmTimesHelper.class,
                intent(FilmTimesHelper.class).putExtra(EXTRA_FILM_ID, 101).putExtra(EXTRA_DISTANCE, 10)).create().startCommand(0, 1);
        // With no location known yet, the service first answers ERROR_CODE_LOCATION_UNKNOWN, and
        // the test then waits until it has registered for network updates.
        assertEquals(ERROR_CODE_LOCATION_UNKNOWN, waitFor(MESSAGE_FINISHED_ERROR).getInt(MESSAGE_ERROR_CODE));
        waitUntil(() -> !shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
        // The service is destroyed before the location arrives, yet a reply still comes, with the
        // times at the cinema nearest that location.
        service.destroy();
        shadowOf(lm).simulateLocation(place(53.4808, -2.2426));
        waitFor(MESSAGE_FINISHED_OK);
        assertEquals("Mill Picturehouse", this.<FilmTimes>results(MESSAGE_TIMES).get(0).getTitle());
        // Once it has answered, its location request is removed, so later updates bring no further
        // replies.
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());

        // A location known before the next run lets the service answer within run, with the cinema
        // near this point.
        shadowOf(lm).simulateLocation(place(51.5074, -0.1278));
        run(FilmTimesHelper.class, intent(FilmTimesHelper.class).putExtra(EXTRA_FILM_ID, 101).putExtra(EXTRA_DISTANCE, 10));
        List<FilmTimes> times = results(MESSAGE_TIMES);
        assertEquals(1, times.size());
        assertEquals("Central Screen", times.get(0).getTitle());
    }

    @Test
    public void appsByTypeAndSubtypeAreSentAndStored() throws Exception {
        // Type and subtype together select only the live wallpaper app, and the store then lists
        // it by the same type and subtype.
        run(AppsHelper.class, intent(AppsHelper.class).putExtra(EXTRA_TYPE, FilmApp.TYPE_GOOGLE_PLAY)
                .putExtra(EXTRA_SUBTYPE, FilmApp.SUBTYPE_LIVE_WALLPAPER));
        List<FilmApp> apps = results(MESSAGE_APPS);
        assertEquals(1, apps.size());
        assertEquals("Rain Wallpaper", apps.get(0).getTitle());
        assertEquals("https://api.example/img/app201.png", apps.get(0).getIconURL());
        assertEquals(201, store().getAppsByType(1, 1).get(0).getId());

        // Without a subtype, every app of the type comes back, two here.
        run(AppsHelper.class, intent(AppsHelper.class).putExtra(EXTRA_TYPE, FilmApp.TYPE_GOOGLE_PLAY));
        assertEquals(2, results(MESSAGE_APPS).size());

        // One app may come as the data object itself rather than in an array.
        reading(new AppsParser(message -> { }, store(), KEY, deviceId(), 1, 0, 1, 0, mContext.getCacheDir(), "apps.json"),
                "{\"status\":\"Success\",\"count\":1,\"base_url\":\"\",\"data\":{\"id\":299,\"film_id\":101,\"title\":\"T\","
                + "\"summary\":\"\",\"description\":\"\",\"app_type\":1,\"app_subtype\":2,\"bundle_id\":\"b\",\"website_url\":\"\","
                + "\"release_date\":\"\"}}").parse();
        // app_subtype 2, read from the single data object, is stored as SUBTYPE_GAME.
        assertEquals(FilmApp.SUBTYPE_GAME, store().getApp(299).getSubType());
    }

    @Test
    public void promotionsAreStoredAndOnlyCurrentOnesListed() throws Exception {
        run(PromotionsHelper.class, intent(PromotionsHelper.class));
        List<FilmPromotion> promotions = results(MESSAGE_PROMOTIONS);
        // Both promotions come back and are stored, but getFilmPromotions lists only 401, the one
        // current now.
        assertEquals(2, promotions.size());
        assertEquals("promo401.png", promotions.get(0).getBanner());
        List<FilmPromotion> current = store().getFilmPromotions();
        assertEquals(1, current.size());
        assertEquals(401, current.get(0).getId());

        // A reply with a promotion missing a field is no reply, and the stored ones stay.
        assertNull(reading(new PromotionsParser(message -> { }, store(), KEY, deviceId(), mContext.getCacheDir(), "promotions.json"),
                "{\"status\":\"Success\",\"count\":1,\"base_url\":\"\",\"data\":[{\"id\":402}]}").parse());
        assertEquals(1, store().getFilmPromotions().size());
    }

    @Test
    public void showingTrailersAreListed() {
        run(ShowingTrailersHelper.class, intent(ShowingTrailersHelper.class));
        // The list keeps the order the test relies on, with the second trailer's title checked.
        List<ShowingTrailer> trailers = results(MESSAGE_SHOWING_TRAILERS);
        assertEquals(2, trailers.size());
        assertEquals("Dawn Patrol: Trailer", trailers.get(1).getTitle());
    }

    @Test
    public void filmLinksOfATypeReplaceTheCachedOnes() throws Exception {
        // A cached links file holding an old booking link, id 699, is written into
        // FilmLinksHelper's cache folder before the run.
        File cache = new File(mContext.getExternalFilesDir(null), FilmLinksHelper.CACHE_PATH);
        cache.mkdirs();
        Files.write(new File(cache, "links.json").toPath(), ("{\"status\":\"Success\",\"count\":1,\"base_url\":\"\",\"data\":"
                + "[{\"id\":699,\"link_url\":\"u\",\"link_text\":\"Old\",\"link_type\":\"4\",\"link_type_filter\":\"booktickets\","
                + "\"link_subtype\":\"\",\"version\":1}]}").getBytes());
        run(FilmLinksHelper.class, intent(FilmLinksHelper.class).putExtra(EXTRA_FILM_ID, 101)
                .putExtra(EXTRA_FILM_LINK_TYPE, FilmLink.FILTER_LINK_TYPE_BOOK));
        List<FilmLink> links = results(MESSAGE_FILM_LINKS);
        assertEquals(1, links.size());
        assertEquals("Book now", links.get(0).getText());
        assertEquals("link602.png", links.get(0).getFilename());
        assertEquals("https://api.example/img/link602.png", links.get(0).getImageUrl());
        // After links of one type are fetched, the cache file no longer holds the old link.
        assertFalse(new String(Files.readAllBytes(new File(cache, "links.json").toPath())).contains("699"));

        // Without a link type, all of the film's links come back, two here.
        run(FilmLinksHelper.class, intent(FilmLinksHelper.class).putExtra(EXTRA_FILM_ID, 101));
        assertEquals(2, results(MESSAGE_FILM_LINKS).size());
    }

    @Test
    public void createFanPostsItsTypeAndParameters() throws Exception {
        Bundle params = new Bundle();
        params.putString("email", "fan@example.com");
        // Each entry of the EXTRA_TYPE_PARAMS Bundle is posted as a field of its own, next to
        // type, deviceid and key.
        run(CreateFanHelper.class, intent(CreateFanHelper.class).putExtra(EXTRA_TYPE, "email").putExtra(EXTRA_TYPE_PARAMS, params));
        JSONObject posted = posted();
        assertEquals("email", posted.getString("type"));
        assertEquals("fan@example.com", posted.getString("email"));
        assertEquals(deviceId(), posted.getString("deviceid"));
        assertEquals(KEY, posted.getString("key"));
    }

    @Test
    public void checkinPostsTheDateAsIsoAndCoordinatesOnlyInPairs() throws Exception {
        run(CheckinHelper.class, intent(CheckinHelper.class).putExtra(EXTRA_CHECKIN_TYPE, CheckinHelper.TYPE_CHECKIN)
                .putExtra(EXTRA_FILM_ID, 101).putExtra(EXTRA_CINEMA_ID, 301).putExtra(EXTRA_GOING_DATE, "20261216")
                .putExtra(EXTRA_GOING_TIME, "19:30").putExtra(EXTRA_LATITUDE, 51.5));
        JSONObject posted = posted();
        // TYPE_CHECKIN is posted as type "2", a yyyyMMdd date is posted in yyyy-MM-dd form, and a
        // latitude without a longitude leaves both out.
        assertEquals("2", posted.getString("type"));
        assertEquals("2026-12-16", posted.getString("goingdate"));
        assertEquals("19:30", posted.getString("goingtime"));
        assertFalse(posted.has("latitude"));

        // A date in any other form is left out rather than sent, while a full pair of coordinates
        // is sent as given.
        run(CheckinHelper.class, intent(CheckinHelper.class).putExtra(EXTRA_GOING_DATE, "16/12/2026")
                .putExtra(EXTRA_LATITUDE, 51.5).putExtra(EXTRA_LONGITUDE, -0.12));
        posted = posted();
        assertEquals("51.5", posted.getString("latitude"));
        assertEquals("-0.12", posted.getString("longitude"));
        assertFalse(posted.has("goingdate"));
    }

    @Test
    public void feedbackPostsEachTrailerRating() throws Exception {
        ArrayList<ShowingTrailer> ratings = new ArrayList<>();
        for (int id : new int[] { 501, 502 }) {
            ShowingTrailer trailer = new ShowingTrailer();
            trailer.setId(id);
            // RATING_YES is posted as 1 and RATING_NO as -1, each under trailerratings[id].
            trailer.setRating(id == 501 ? ShowingTrailer.RATING_YES : ShowingTrailer.RATING_NO);
            ratings.add(trailer);
        }
        run(FeedbackHelper.class, intent(FeedbackHelper.class).putExtra(EXTRA_FILM_ID, 101).putExtra(EXTRA_FILM_RATING, 4)
                .putExtra(EXTRA_ACCOUNT_EMAIL, "fan@example.com").putParcelableArrayListExtra(EXTRA_TRAILER_RATINGS, ratings));
        JSONObject posted = posted();
        assertEquals("4", posted.getString("rating"));
        assertEquals("fan@example.com", posted.getString("accountemail"));
        assertEquals("1", posted.getString("trailerratings[501]"));
        assertEquals("-1", posted.getString("trailerratings[502]"));
    }

    @Test
    public void notificationsRegisterOrFetchAFilm() throws Exception {
        run(NotificationHelper.class, intent(NotificationHelper.class).putExtra(EXTRA_REGISTRATION_ID, "reg-1")
                .putExtra(EXTRA_BUNDLE_ID, "com.valroto.planetoftheapeslivewallpaper"));
        // Registration posts the registration id and the device's language.
        JSONObject posted = posted();
        assertEquals("reg-1", posted.getString("regid"));
        assertEquals(Locale.getDefault().getLanguage(), posted.getString("lang"));

        // With an item id, the service fetches that film: the reply body holds its data, and the
        // post carried itemid.
        run(NotificationHelper.class, intent(NotificationHelper.class).putExtra(EXTRA_ITEM_ID, 102));
        JSONObject reply = new JSONObject(reply(MESSAGE_FINISHED_OK).getString(MESSAGE_STATUS_MSG));
        assertEquals("Dawn Patrol", reply.getJSONObject("data").getString("title"));
        assertEquals("102", posted().getString("itemid"));
    }

    @Test
    public void servicesReportNoNetworkRefusedKeysAndFailedPosts() {
        // A refused key and an unknown path both end as ERROR_CODE_DATA_FAILED.
        run(ShowingTrailersHelper.class, intent(ShowingTrailersHelper.class).putExtra(EXTRA_FILM_ACCESS_KEY, "wrong-key"));
        assertEquals(ERROR_CODE_DATA_FAILED, reply(MESSAGE_FINISHED_ERROR).getInt(MESSAGE_ERROR_CODE));
        run(LostPostHelper.class, intent(LostPostHelper.class));
        assertEquals(ERROR_CODE_DATA_FAILED, reply(MESSAGE_FINISHED_ERROR).getInt(MESSAGE_ERROR_CODE));

        // Once offline, three different services, two fetching and one posting, all answer
        // ERROR_CODE_NO_NETWORK.
        noNetwork();
        run(ShowingTrailersHelper.class, intent(ShowingTrailersHelper.class));
        assertEquals(ERROR_CODE_NO_NETWORK, reply(MESSAGE_FINISHED_ERROR).getInt(MESSAGE_ERROR_CODE));
        run(FanitHelper.class, intent(FanitHelper.class).putExtra(EXTRA_FILM_ID, 101));
        assertEquals(ERROR_CODE_NO_NETWORK, reply(MESSAGE_FINISHED_ERROR).getInt(MESSAGE_ERROR_CODE));
        run(FilmTimesHelper.class, intent(FilmTimesHelper.class).putExtra(EXTRA_CINEMA_ID, 301));
        assertEquals(ERROR_CODE_NO_NETWORK, reply(MESSAGE_FINISHED_ERROR).getInt(MESSAGE_ERROR_CODE));
    }
}
