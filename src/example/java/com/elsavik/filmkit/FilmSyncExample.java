/*
 * Runs FilmsHelper once through FilmServiceBase's run, then waits until a MESSAGE_FINISHED_ALL
 * reply arrives before printing anything. The progress lines come from the replies kept in arrival
 * order, and the films come from the store that the sync filled.
 */
package com.elsavik.filmkit;

import com.elsavik.filmkit.model.Film;

import org.junit.Test;

/**
 * Starts the film sync as an app does, against the film API stand-in, under Robolectric, then
 * prints its progress and the films it stored.
 */
public class FilmSyncExample extends FilmServiceBase {

    @Test
    public void run() {
        run(FilmsHelper.class, intent(FilmsHelper.class));
        waitFor(MESSAGE_FINISHED_ALL);
        for (String step : progress()) {
            System.out.println("Progress: " + step);
        }
        for (Film film : store().getFilms(true)) {
            // The full record from getFilm supplies the trailer, cast and app lists counted below.
            Film full = store().getFilm(film.getId(), true);
            System.out.println(film.getId() + " " + film.getTitle() + " (" + film.getStatusFilter() + ", version "
                    + film.getVersion() + ", released " + film.getReleaseDate() + "): poster " + film.getPoster() + ", "
                    + full.getTrailers().size() + " trailer(s), " + full.getCastMembers().size() + " cast, "
                    + full.getApps().size() + " app(s)");
        }
    }
}
