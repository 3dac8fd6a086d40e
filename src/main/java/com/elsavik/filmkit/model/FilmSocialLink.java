/*
 * Maps a film's social link (name, type and account strings, keyed by film id) to the
 * film_social_links table. Lookups go through DatabaseObject helpers using a blank prototype.
 * Writes use getValues and reads use setupFromCursor, which reads positionally in the order
 * getSelectColumns lists.
 */
package com.elsavik.filmkit.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

public class FilmSocialLink extends DatabaseObject {

    private static final String COLUMN_FILM_ID = "film_id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_ACCOUNT = "account";

    private static final String COLUMN_ID = "_id";

    private static final String TABLE_NAME = "film_social_links";
    private int mFilmId;
    private String mName;
    private String mType;
    private String mAccount;

    public FilmSocialLink() {
        super();
    }

    public int getFilmId() {
        return mFilmId;
    }

    public void setFilmId(int filmId) {
        this.mFilmId = filmId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String account) {
        this.mAccount = account;
    }

    /**
     * Passes a blank prototype and the row id to DatabaseObject.getInstance and returns its
     * result.
     */
    public static FilmSocialLink getInstance(int id, SQLiteDatabase db) {
        FilmSocialLink f = new FilmSocialLink();
        return DatabaseObject.getInstance(f, id, db);
    }


    /**
     * Unlike the other model finders, this one passes no ORDER BY and returns a SparseArray rather
     * than a List. The film id is bound as a string parameter.
     */
    public static SparseArray<FilmSocialLink> find(int filmId, SQLiteDatabase db) {
        FilmSocialLink f = new FilmSocialLink();
        return DatabaseObject.find(f, FilmSocialLink.class, COLUMN_FILM_ID + "=?", new String[] {String.valueOf(filmId)}, db);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void createTable(SQLiteDatabase db) {

        // IF NOT EXISTS makes repeated calls harmless but never alters an existing table, so new
        // columns need a separate migration.
        String create = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("+COLUMN_ID+" INTEGER PRIMARY KEY, "
                + COLUMN_FILM_ID + " INTEGER, "
                + COLUMN_NAME + " TEXT, "
                + COLUMN_TYPE + " TEXT, "
                + COLUMN_ACCOUNT + " TEXT "
                +")";

        db.execSQL(create);
    }

    @Override
    public String getIdColumnName() {
        return COLUMN_ID;
    }

    @Override
    public ContentValues getValues() {
        // Fills film_id, name, type and account; _id is not included.
        ContentValues values = new ContentValues();

        values.put(COLUMN_FILM_ID, getFilmId());
        values.put(COLUMN_NAME, getName());
        values.put(COLUMN_TYPE, getType());
        values.put(COLUMN_ACCOUNT, getAccount());

        return values;
    }

    @Override
    public String[] getSelectColumns() {
        // Column order here sets the indexes setupFromCursor reads, from _id at 0 to account at 4.
        String columns[] = { COLUMN_ID,
                COLUMN_FILM_ID,
                COLUMN_NAME,
                COLUMN_TYPE,
                COLUMN_ACCOUNT
        };

        return columns;
    }

    @Override
    public void setupFromCursor(Cursor cur) {

        // Skips population for a null or empty cursor and reads only the cursor's current row.
        if( cur != null && cur.getCount() > 0 ){
            int i = 0;

            setId(cur.getInt(i++));
            setFilmId(cur.getInt(i++));
            setName(cur.getString(i++));
            setType(cur.getString(i++));
            setAccount(cur.getString(i++));
        }
    }

    /**
     * Deletes all link rows for the given film; the returned row count is discarded.
     */
    public static void deleteByFilm(int filmId, SQLiteDatabase db) {
        db.delete(TABLE_NAME, COLUMN_FILM_ID + " = ?", new String[] { String.valueOf(filmId) } );
    }

}
