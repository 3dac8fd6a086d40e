/*
 * Maps a film trailer (title, thumbnail URL, video id and URL, locale id, release date) to the
 * film_trailers table. Static helpers create a blank prototype and delegate the query to
 * DatabaseObject. Writes go through getValues and reads go through setupFromCursor. The column
 * order in createTable, getValues and getSelectColumns differs from the field declaration order,
 * and setupFromCursor follows getSelectColumns.
 */
package com.elsavik.filmkit.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class FilmTrailer extends DatabaseObject {

    private static final String COLUMN_FILM_ID = "film_id";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_THUMBNAIL_URL = "thumbnail_url";
    private static final String COLUMN_YOUTUBE_ID = "yt_id";
    private static final String COLUMN_YOUTUBE_URL = "yt_url";
    private static final String COLUMN_LOCALE_ID = "locale_id";
    private static final String COLUMN_RELEASE_DATE = "release_date";

    private static final String COLUMN_ID = "_id";

    private static final String TABLE_NAME = "film_trailers";
    private int mFilmId;
    private String mTitle;
    private String mThumbURL;
    private String mYouTubeId;
    private String mYouTubeURL;
    private int mLocaleId;
    private String mReleaseDate;

    public FilmTrailer() {
        super();
    }

    public int getFilmId() {
        return mFilmId;
    }

    public void setFilmId(int filmId) {
        this.mFilmId = filmId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getThumbURL() {
        return mThumbURL;
    }

    public void setThumbURL(String thumbURL) {
        this.mThumbURL = thumbURL;
    }

    public String getYouTubeId() {
        return mYouTubeId;
    }

    public void setYouTubeId(String youTubeId) {
        this.mYouTubeId = youTubeId;
    }

    public String getYouTubeURL() {
        return mYouTubeURL;
    }

    public void setYouTubeURL(String youTubeURL) {
        this.mYouTubeURL = youTubeURL;
    }

    public int getLocaleId() {
        return mLocaleId;
    }

    public void setLocaleId(int localeId) {
        this.mLocaleId = localeId;
    }

    public String getReleaseDate() {
        return mReleaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.mReleaseDate = releaseDate;
    }

    /**
     * Delegates to DatabaseObject.getInstance with a blank prototype and the given row id.
     */
    public static FilmTrailer getInstance(int id, SQLiteDatabase db) {
        FilmTrailer f = new FilmTrailer();
        return DatabaseObject.getInstance(f, id, db);
    }


    /**
     * Lists one film's trailers, latest release date first. release_date is TEXT, so the ordering
     * is a string comparison and follows date order only when every row uses one fixed-width,
     * most-significant-first format.
     */
    public static List<FilmTrailer> find(int filmId, SQLiteDatabase db) {
        FilmTrailer f = new FilmTrailer();
        return DatabaseObject.find(f, FilmTrailer.class, COLUMN_FILM_ID + "=?", new String[] {String.valueOf(filmId)}, COLUMN_RELEASE_DATE + " DESC", db);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void createTable(SQLiteDatabase db) {

        // Columns are created with the thumbnail URL after the locale id, not in field order. IF
        // NOT EXISTS means an existing table keeps its old schema.
        String create = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("+COLUMN_ID+" INTEGER PRIMARY KEY, "
                + COLUMN_FILM_ID + " INTEGER, "
                + COLUMN_TITLE + " TEXT, "
                + COLUMN_YOUTUBE_ID + " TEXT, "
                + COLUMN_YOUTUBE_URL + " TEXT, "
                + COLUMN_LOCALE_ID + " INTEGER, "
                + COLUMN_THUMBNAIL_URL + " TEXT, "
                + COLUMN_RELEASE_DATE + " TEXT "
                        + ")";

        db.execSQL(create);
    }

    @Override
    public String getIdColumnName() {
        return COLUMN_ID;
    }

    @Override
    public ContentValues getValues() {
        // Writes every persisted field except _id, in the same column order the table is created
        // with.
        ContentValues values = new ContentValues();

        values.put(COLUMN_FILM_ID, getFilmId());
        values.put(COLUMN_TITLE, getTitle());
        values.put(COLUMN_YOUTUBE_ID, getYouTubeId());
        values.put(COLUMN_YOUTUBE_URL, getYouTubeURL());
        values.put(COLUMN_LOCALE_ID, getLocaleId());
        values.put(COLUMN_THUMBNAIL_URL, getThumbURL());
        values.put(COLUMN_RELEASE_DATE, getReleaseDate());

        return values;
    }

    @Override
    public String[] getSelectColumns() {
        // Fixes the cursor indexes: _id 0, film_id 1, title 2, yt_id 3, yt_url 4, locale_id 5,
        // thumbnail_url 6, release_date 7. setupFromCursor depends on this order.
        String columns[] = { COLUMN_ID,
                COLUMN_FILM_ID,
                COLUMN_TITLE,
                COLUMN_YOUTUBE_ID,
                COLUMN_YOUTUBE_URL,
                COLUMN_LOCALE_ID,
                COLUMN_THUMBNAIL_URL,
                COLUMN_RELEASE_DATE
        };

        return columns;
    }

    @Override
    public void setupFromCursor(Cursor cur) {

        // A null or empty cursor leaves the fields as they were; otherwise only the current row is
        // read.
        if( cur != null && cur.getCount() > 0 ){
            int i = 0;

            setId(cur.getInt(i++));
            setFilmId(cur.getInt(i++));
            setTitle(cur.getString(i++));
            setYouTubeId(cur.getString(i++));
            setYouTubeURL(cur.getString(i++));
            // Index 5 is locale_id, read as int before the thumbnail string at index 6. Swapping
            // these reads would put an int column into a string field and the reverse.
            setLocaleId(cur.getInt(i++));
            setThumbURL(cur.getString(i++));
            setReleaseDate(cur.getString(i++));
        }
    }

    /**
     * Deletes all trailer rows for the film; no rows means nothing changes.
     */
    public static void deleteByFilm(int filmId, SQLiteDatabase db) {
        db.delete(TABLE_NAME, COLUMN_FILM_ID + " = ?", new String[] { String.valueOf(filmId) } );
    }

}
