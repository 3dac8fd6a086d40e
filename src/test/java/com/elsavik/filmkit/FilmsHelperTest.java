/*
 * Drives the FilmsHelper sync service end to end and checks what lands in the FilmFactory store,
 * in the external files cache and in the replies sent back. Each test starts a service with an
 * intent whose extras pick the mode: a whole list, one film by id, no clean-up, or a wrong or
 * absent access key. It then reads store() and the cached files once the finishing reply has come.
 * Versions and favourites are seeded into the store first, so the sync's merge rules can be seen.
 * Runs of FanitHelper and FavCinemaHelper are followed by a sync, which proves their effect
 * arrives with the next download.
 */
package com.elsavik.filmkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.elsavik.filmkit.model.Film;
import com.elsavik.filmkit.model.FilmFactory;
import com.elsavik.filmkit.model.FilmImage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class FilmsHelperTest extends FilmServiceBase {

    /**
     * The cache directory under the app's external files dir. The sync writes its feed JSON here
     * (films.json, fans.json, fav_cinemas.json) along with every downloaded image.
     */
    private File films() {
        return new File(mContext.getExternalFilesDir(null), FilmsHelper.CACHE_PATH);
    }

    /**
     * Starts a list sync with default extras and blocks until the all-finished reply arrives, so
     * later store and file reads see the complete result.
     */
    private void sync() {
        run(FilmsHelper.class, intent(FilmsHelper.class));
        waitFor(MESSAGE_FINISHED_ALL);
    }

    /**
     * The version decides whether a later sync may replace this film, and the favourite flag is
     * what a replacement must carry over. The title "Stored <id>" lets a test tell a kept film
     * from a replaced one.
     */
    private static Film film(int id, int version, boolean favourite) {
        Film film = new Film();
        film.setId(id);
        film.setTitle("Stored " + id);
        film.setVersion(version);
        film.setFavourite(favourite);
        film.setStatusFilter(Film.STATUS_IN_CINEMAS);
        return film;
    }

    /**
     * Keeps the result's order, so tests can assert how each store query sorts.
     */
    private static List<Integer> ids(List<Film> films) {
        List<Integer> ids = new ArrayList<>();
        for (Film film : films) {
            ids.add(film.getId());
        }
        return ids;
    }

    @Test
    public void syncStoresFilmsWithRelativesPromotionsAndImages() {
        sync();
        FilmFactory store = store();
        assertEquals(3, store.getFilmCount());
        // Read with true, under which the film's trailers, apps, social links, cast, crew and
        // stills are all present; later reads pass false where only the film's own fields matter.
        Film film = store.getFilm(101, true);
        assertEquals("Rain Over The City", film.getTitle());
        assertEquals("poster101.png", film.getPoster());
        assertEquals(1, film.getTrailers().size());
        assertEquals(1, film.getApps().size());
        assertEquals(1, film.getSocialLinks().size());
        assertEquals(2, film.getCastMembers().size());
        assertEquals("Director", film.getCrewMembers().get(0).getJob());
        assertEquals("still101_thumb.png", film.getImages().get(0).getThumbnail());
        assertEquals(2, store.getExternalFilms(101).size());
        assertTrue(film.hasCinemaTimes());
        assertNotNull(store.getFilmPromotion(402));

        // Each of the three films brings a poster, a backdrop and an app image, nine files in all.
        // File.length() is 0 for a missing file, so one check covers both presence and content.
        for (String image : new String[] { "poster101.png", "backdrop101.png", "app201.png", "poster102.png",
                "backdrop102.png", "app202.png", "poster103.png", "backdrop103.png", "app203.png" }) {
            assertTrue(image, new File(films(), image).length() > 0);
        }
        // The denominator counts films whose images are fetched, not the nine files: when only one
        // film is replaced, the version test expects 0/1.
        List<String> progress = progress();
        assertTrue(progress.contains("Downloading images (0/3)"));
        assertTrue(progress.contains("Downloading images (3/3)"));
        // Replies may arrive in any order, so a set is compared: every film id must have an OK
        // reply.
        Set<Integer> done = new HashSet<>();
        for (Bundle reply : mReplies) {
            if (reply.getInt(MESSAGE_STATUS) == MESSAGE_FINISHED_OK) {
                done.add(reply.getInt(MESSAGE_FILM_ID));
            }
        }
        assertEquals(Set.of(101, 102, 103), done);
    }

    @Test
    public void downloadsThatFinishAtOnceStillReportEveryFilmThenTheEnd() {
        // Running AsyncTasks inline makes every image download finish before the service moves on.
        // The service must still send one status per film, in list order, and only then the final
        // one carrying film id 0.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        sync();
        List<String> statuses = new ArrayList<>();
        for (Bundle reply : mReplies) {
            if (reply.getInt(MESSAGE_STATUS) != MESSAGE_PROGRESS) {
                statuses.add(reply.getInt(MESSAGE_STATUS) + ":" + reply.getInt(MESSAGE_FILM_ID));
            }
        }
        assertEquals(List.of("1:101", "1:102", "1:103", "4:0"), statuses);
    }

    @Test
    public void onlyAHigherVersionReplacesAStoredFilmAndFavouritesCarryOver() {
        // Films 101 (version 3) and 103 (version 9) must survive the sync, so the list's versions
        // for them are no higher. Film 102 at version 0 and marked favourite must be replaced and
        // still come out a favourite.
        store().saveFilm(film(101, 3, false), false);
        store().saveFilm(film(103, 9, false), false);
        store().saveFilm(film(102, 0, true), false);
        sync();
        assertEquals("Stored 101", store().getFilm(101, false).getTitle());
        assertEquals("Stored 103", store().getFilm(103, false).getTitle());
        Film replaced = store().getFilm(102, false);
        assertEquals("Dawn Patrol", replaced.getTitle());
        assertTrue(replaced.isFavourite());
        // Only 102 was replaced, so only one film's images are fetched.
        assertTrue(progress().contains("Downloading images (0/1)"));
    }

    @Test
    public void cleanUpRemovesFilmsGoneFromTheListButKeepsFavourites() throws IOException {
        // Film 901 is stored with a poster and a still plus its thumbnail, and matching one-byte
        // files are written, so clean-up has both rows and files to remove. Film 902 is also
        // absent from the list but is a favourite.
        Film gone = film(901, 1, false);
        gone.setPoster("poster901.png");
        FilmImage still = new FilmImage();
        still.setId(991);
        still.setFilename("still901.png");
        still.setThumbnail("thumb901.png");
        gone.addImage(still);
        store().saveFilm(gone, true);
        store().saveFilm(film(902, 1, true), false);
        films().mkdirs();
        for (String name : new String[] { "poster901.png", "still901.png", "thumb901.png" }) {
            Files.write(new File(films(), name).toPath(), new byte[] { 1 });
        }

        // With EXTRA_CLEAN_DATA false the sync leaves 901 in place, showing that clean-up alone is
        // what removes it later.
        run(FilmsHelper.class, intent(FilmsHelper.class).putExtra(EXTRA_CLEAN_DATA, false));
        waitFor(MESSAGE_FINISHED_ALL);
        assertNotNull(store().getFilm(901, false));

        // A default sync cleans: 901's row goes, and so does every cache file with 901 in its
        // name. Favourite 902 stays but is moved to the awaiting-home-release status and its text.
        sync();
        assertNull(store().getFilm(901, false));
        assertEquals(0, films().list((dir, name) -> name.contains("901")).length);
        Film kept = store().getFilm(902, false);
        assertEquals(Film.STATUS_AWAITING_HOME, kept.getStatusFilter());
        assertEquals("Awaiting home release", kept.getStatus());
    }

    @Test
    public void oneFilmByIdComesAsASingleObjectWithoutFansOrCleanUp() throws Exception {
        // A single film by id: films.json holds one object under data rather than a list. The
        // seeded 901 survives because no clean-up runs, giving a count of 2, and fans.json is
        // never written.
        store().saveFilm(film(901, 1, false), false);
        run(FilmsHelper.class, intent(FilmsHelper.class).putExtra(EXTRA_FILM_ID, 102));
        waitFor(MESSAGE_FINISHED_ALL);
        assertEquals(2, store().getFilmCount());
        assertEquals("Dawn Patrol", store().getFilm(102, false).getTitle());
        String cached = new String(Files.readAllBytes(new File(films(), "films.json").toPath()));
        assertEquals(102, new JSONObject(cached).getJSONObject("data").getInt("id"));
        assertFalse(new File(films(), "fans.json").exists());
    }

    @Test
    public void failedSyncsSayWhy() {
        // Each failure ends in an error reply and the same failure progress line. A wrong key and
        // no key both fail this way, and no key also leaves the store empty; a missing network
        // additionally reports its own error code.
        run(FilmsHelper.class, intent(FilmsHelper.class).putExtra(EXTRA_FILM_ACCESS_KEY, "wrong-key"));
        assertTrue(progress().contains("Film download failed"));
        assertNotNull(reply(MESSAGE_FINISHED_ERROR));

        run(FilmsHelper.class, intent(FilmsHelper.class).putExtra(EXTRA_FILM_ACCESS_KEY, (String) null));
        assertTrue(progress().contains("Film download failed"));
        assertNotNull(reply(MESSAGE_FINISHED_ERROR));
        assertEquals(0, store().getFilmCount());

        noNetwork();
        run(FilmsHelper.class, intent(FilmsHelper.class));
        assertEquals(ERROR_CODE_NO_NETWORK, reply(MESSAGE_FINISHED_ERROR).getInt(MESSAGE_ERROR_CODE));
        assertTrue(progress().contains("Film download failed"));
    }

    @Test
    public void aFannedFilmIsAFavouriteAfterTheNextSync() throws Exception {
        // The reply's status text echoes the posted form under received, where the film id, the
        // device id and the key all come back as strings.
        run(FanitHelper.class, intent(FanitHelper.class).putExtra(EXTRA_FILM_ID, 102));
        JSONObject posted = new JSONObject(reply(MESSAGE_FINISHED_OK).getString(MESSAGE_STATUS_MSG)).getJSONObject("received");
        assertEquals("102", posted.getString("filmid"));
        assertEquals(deviceId(), posted.getString("deviceid"));
        assertEquals(KEY, posted.getString("key"));

        // The next sync marks 102 as a favourite. The (null, true, true) query, which is empty
        // after a plain sync, then returns 102 alone.
        sync();
        assertTrue(store().getFilm(102, false).isFavourite());
        assertFalse(store().getFilm(101, false).isFavourite());
        assertEquals(List.of(102), ids(store().getFilms(null, true, true)));
    }

    @Test
    public void favouriteCinemasFollowWhatIsAddedAndRemoved() throws Exception {
        run(FavCinemaHelper.class, intent(FavCinemaHelper.class).putExtra(EXTRA_CINEMA_ID, 302));
        assertNotNull(reply(MESSAGE_FINISHED_OK));
        sync();
        assertEquals(302, store().getMyCinemas().get(0).getId());

        // Deleting posts delete as the string "true", and the next sync's fav_cinemas.json reports
        // a count of 0.
        run(FavCinemaHelper.class, intent(FavCinemaHelper.class).putExtra(EXTRA_CINEMA_ID, 302).putExtra(EXTRA_DELETE, true));
        JSONObject posted = new JSONObject(reply(MESSAGE_FINISHED_OK).getString(MESSAGE_STATUS_MSG)).getJSONObject("received");
        assertEquals("true", posted.getString("delete"));
        sync();
        String feed = new String(Files.readAllBytes(new File(films(), "fav_cinemas.json").toPath()));
        assertEquals(0, new JSONObject(feed).getInt("count"));
    }

    @Test
    public void theStoreAnswersByStatusReleaseDateAndFeatured() {
        sync();
        // Of the three films only 101 is in cinemas. getFilms(true) and getFilms(false) give
        // opposite release-date orders, 101 and 103 are featured, and app 201 comes first for type
        // arguments 1 and 1.
        assertEquals(List.of(101), ids(store().getFilms(Film.STATUS_IN_CINEMAS, false, true)));
        assertEquals(List.of(103, 101, 102), ids(store().getFilms(true)));
        assertEquals(List.of(102, 101, 103), ids(store().getFilms(false)));
        assertEquals(List.of(101, 103), ids(store().getFeaturedFilms()));
        assertEquals(201, store().getAppsByType(1, 1).get(0).getId());
        assertTrue(store().getFilms(null, true, true).isEmpty());
    }
}
