/*
 * Maps one row of the film_images table to an object that holds a film id, file names and URLs.
 * The static getInstance and find build a blank FilmImage as a template and pass it to the
 * inherited DatabaseObject helpers. getSelectColumns and setupFromCursor define how a row is read,
 * and getValues defines what is written. deleteByFilm removes every image belonging to one film.
 */
package com.elsavik.filmkit.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class FilmImage extends DatabaseObject {

	private static final String TABLE_NAME = "film_images";
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_FILM_ID = "film_id";
	private static final String COLUMN_FILENAME = "filename";
	private static final String COLUMN_URL = "url";
	private static final String COLUMN_THUMBNAIL = "thumbnail";
	private static final String COLUMN_THUMBNAIL_URL = "thumbnail_url";
	
	private int mFilmId;
	private String mFilename;
	private String mURL;
	private String mThumbnail;
	private String mThumbnailURL;
	
	public int getFilmId() {
		return mFilmId;
	}
	public void setFilmId(int filmId) {
		this.mFilmId = filmId;
	}

	public String getFilename() {
		return mFilename;
	}

	public void setFilename(String filename) {
		this.mFilename = filename;
	}

	public String getURL() {
		return mURL;
	}

	public void setURL(String url) {
		this.mURL = url;
	}
	
	public String getThumbnail() {
		return mThumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.mThumbnail = thumbnail;
	}
	
	public String getThumbnailURL() {
		return mThumbnailURL;
	}
	public void setThumbnailURL(String thumbnailURL) {
		this.mThumbnailURL = thumbnailURL;
	}
	public static FilmImage getInstance(int id, SQLiteDatabase db) {
		FilmImage f = new FilmImage();
		return getInstance(f, id, db);
	}
	
	public static List<FilmImage> find(int filmId, SQLiteDatabase db) {
		FilmImage f = new FilmImage();
		// Selects every image whose film_id equals filmId; the id is bound as a string through the
		// ? placeholder.
		return find(f, FilmImage.class, COLUMN_FILM_ID + "=?", new String[] { String.valueOf(filmId) }, null, db);
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		// IF NOT EXISTS lets FilmFactory.openDB call this again on an existing database without an
		// error or any loss of rows.
		String create = "CREATE TABLE IF NOT EXISTS "	+ TABLE_NAME + "("
				+ COLUMN_ID + " INTEGER PRIMARY KEY, "
				+ COLUMN_FILM_ID + " INTEGER, "
				+ COLUMN_FILENAME + " TEXT, "
				+ COLUMN_URL + " TEXT, "
				+ COLUMN_THUMBNAIL + " TEXT, "
				+ COLUMN_THUMBNAIL_URL + " TEXT "
				+ ")";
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
		// _id is not among the values; only the film id, file names and URLs come from the fields.
		ContentValues values = new ContentValues();
		values.put(COLUMN_FILM_ID, getFilmId());
		values.put(COLUMN_FILENAME, getFilename());
		values.put(COLUMN_URL, getURL());
		values.put(COLUMN_THUMBNAIL, getThumbnail());
		values.put(COLUMN_THUMBNAIL_URL, getThumbnailURL());
		return values;
	}

	@Override
	public String[] getSelectColumns() {
		String[] cols = { COLUMN_ID, COLUMN_FILM_ID, COLUMN_FILENAME, COLUMN_URL, COLUMN_THUMBNAIL, COLUMN_THUMBNAIL_URL };
		return cols;
	}

	@Override
	public void setupFromCursor(Cursor cur) {
		// Reads the current row by position, so the column order must match getSelectColumns; for
		// example, index 0 is _id and index 5 is thumbnail_url. A null or empty cursor leaves
		// every field unchanged.
		if (cur != null && cur.getCount() > 0) {
			int index = 0;
			setId(cur.getInt(index++));
			setFilmId(cur.getInt(index++));
			setFilename(cur.getString(index++));
			setURL(cur.getString(index++));
			setThumbnail(cur.getString(index++));
			setThumbnailURL(cur.getString(index++));
		}
		
	}
	
	public static void deleteByFilm(int filmId, SQLiteDatabase db) {
		// Removes all images of one film; if none are stored, nothing changes.
		db.delete(TABLE_NAME, COLUMN_FILM_ID + " = ?", new String[] {String.valueOf(filmId)});
	}

}
