/*
 * Stores rows pairing a film id with a show type string in the external_films table. Like other
 * DatabaseObject models it defines the table, maps its fields to ContentValues and reads a Cursor
 * by column position. It adds two static helpers: one loads every row of a film ordered by _id,
 * the other deletes them all.
 */
package com.elsavik.filmkit.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class ExternalFilm extends DatabaseObject {

    private static final String TABLE_NAME = "external_films";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_FILM_ID = "film_id";
    private static final String COLUMN_SHOW_TYPE = "show_type";

    private int mFilmId;
    private String mShowType;

    public ExternalFilm() {
    }

    /**
     * Overloads the inherited static find and returns an empty list when the film has no rows.
     */
    public static List<ExternalFilm> find(int filmId, SQLiteDatabase db) {
        ExternalFilm f = new ExternalFilm();
        return find(f, ExternalFilm.class, COLUMN_FILM_ID+"=?", new String[]{String.valueOf(filmId)}, COLUMN_ID+" ASC", db);
    }

    public int getFilmId() {
        return mFilmId;
    }

    public void setFilmId(int filmId) {
        this.mFilmId = filmId;
    }

    public String getShowType() {
        return mShowType;
    }

    public void setShowType(String showType) {
        this.mShowType = showType;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        String create = "CREATE TABLE IF NOT EXISTS " + getTableName() + "("
                + getIdColumnName() + " INTEGER PRIMARY KEY, "
                + COLUMN_FILM_ID + " INTEGER, "
                + COLUMN_SHOW_TYPE + " TEXT )";
        db.execSQL(create);
    }

    @Override
    public String getIdColumnName() {
        return COLUMN_ID;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ContentValues getValues() {
        // _id is not included here; DatabaseObject.insert adds it from getId.
        ContentValues values = new ContentValues();
        values.put(COLUMN_FILM_ID, getFilmId());
        values.put(COLUMN_SHOW_TYPE, getShowType());
        return values;
    }

    @Override
    public String[] getSelectColumns() {
        String[] cols = {getIdColumnName(), COLUMN_FILM_ID, COLUMN_SHOW_TYPE};
        return cols;
    }

    @Override
    public void setupFromCursor(Cursor cur) {
        if (cur != null && cur.getCount() > 0) {
            int count = 0;
            // Reads positions 0 to 2 in the order of getSelectColumns, so the two must change
            // together.
            setId(cur.getInt(count++));
            setFilmId(cur.getInt(count++));
            setShowType(cur.getString(count++));
        }
    }

    /**
     * Removes every row with this film id and discards the count of deleted rows.
     */
    public static void deleteByFilm(int id, SQLiteDatabase db) {
        db.delete(TABLE_NAME, COLUMN_FILM_ID+" = ?",
                new String[] { String.valueOf(id) } );
    }

}
