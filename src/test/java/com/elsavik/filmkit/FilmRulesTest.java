/*
 * Checks rules of the film model and its parsing without the network. FilmsParser is fed a reply
 * written to a file in the app's cache folder, Film's cinema-times rule is tried with dates
 * relative to today, and TokenUtils tokens are checked for form. Robolectric gives each test its
 * own application and cache directory.
 */
package com.elsavik.filmkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.elsavik.filmkit.model.Film;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilmRulesTest {

    /**
     * Wraps the given film objects in a whole reply whose count equals their number, writes it to
     * films.json and parses it. The empty listener ignores progress messages.
     */
    private static SparseArray<Film> parse(String status, String... films) throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File file = new File(dir, "films.json");
        Files.write(file.toPath(), ("{\"status\":\"" + status + "\",\"message\":\"m\",\"count\":" + films.length
                + ",\"base_url\":\"\",\"data\":[" + String.join(",", films) + "]}").getBytes());
        return new FilmsParser(message -> { }, file, dir, "cache.json").parse();
    }

    /**
     * A film with every field FilmsParser needs, so a test can vary just the two colours.
     */
    private static String film(int id, String foreground, String background) {
        return "{\"id\":" + id + ",\"title\":\"Film " + id + "\",\"tag_line\":\"\",\"synopsis\":\"\","
                + "\"initial_release_date\":\"2026-01-01\",\"uk_cert\":\"U\",\"status\":\"\",\"status_filter\":\"incinema\","
                + "\"genres\":\"\",\"companies\":\"\",\"distributor\":\"\",\"version\":1,\"featured\":0,\"share_url\":\"\","
                + "\"fan_data\":{\"fan_count\":0},\"foreground_color\":\"" + foreground + "\",\"background_color\":\""
                + background + "\"}";
    }

    @Test
    public void coloursAreReadAsArgbHexAndBadOnesLeftUnset() throws Exception {
        SparseArray<Film> films = parse("Success", film(1, "FF336699", ""), film(2, "zz", "80FF0000"));
        // Eight hex digits are read as alpha, then red, green and blue; an empty or non-hex colour
        // leaves the field at 0.
        assertEquals(0xFF336699, films.get(1).getForegroundColor());
        assertEquals(0, films.get(1).getBackgroundColor());
        assertEquals(0, films.get(2).getForegroundColor());
        assertEquals(0x80FF0000, films.get(2).getBackgroundColor());
    }

    @Test
    public void aFilmMissingAFieldOrAFailedReplyGivesNoList() throws Exception {
        // One film with only an id makes the whole parse null rather than dropping just that film,
        // and a status other than Success does the same.
        assertNull(parse("Success", film(1, "", ""), "{\"id\":2}", film(3, "", "")));
        assertNull(parse("Failed", film(1, "", "")));
    }

    @Test
    public void cinemaTimesShowFromFiveDaysBeforeRelease() {
        Film film = new Film();
        Calendar day = Calendar.getInstance();
        // Four days ahead falls inside the five-day window and six days ahead falls outside it; an
        // empty or unparseable date never shows times.
        day.add(Calendar.DAY_OF_YEAR, 4);
        film.setReleaseDate(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day.getTime()));
        assertTrue(film.shouldShowCinemaTimes());
        day.add(Calendar.DAY_OF_YEAR, 2);
        film.setReleaseDate(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day.getTime()));
        assertFalse(film.shouldShowCinemaTimes());
        film.setReleaseDate("");
        assertFalse(film.shouldShowCinemaTimes());
        film.setReleaseDate("soon");
        assertFalse(film.shouldShowCinemaTimes());
    }

    @Test
    public void tokensAreAlwaysThirtyTwoHexDigits() {
        for (int id = 0; id < 50; id++) {
            // Every id must give exactly 32 lowercase hex digits, so leading zeros have to be
            // kept.
            String token = TokenUtils.generateToken(new String[] { String.valueOf(id), "0" });
            assertTrue(token, token.matches("[0-9a-f]{32}"));
        }
    }
}
