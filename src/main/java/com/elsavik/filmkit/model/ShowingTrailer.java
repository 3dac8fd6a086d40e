/*
 * Stores only an id and a title in the showingtrailers table, and also carries two in-memory
 * values: a selection flag and a rating. The rating takes the RATING_NO, RATING_MAYBE and
 * RATING_YES codes. The rating travels through a Parcel together with the id and title. The
 * selection flag is neither stored nor parcelled.
 */
package com.elsavik.filmkit.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

public class ShowingTrailer extends DatabaseObject implements Parcelable {

    /**
     * The three codes are held in mRating; nothing here checks that a set value is one of them.
     */
    public static final int RATING_NO = -1;
    public static final int RATING_MAYBE = 0;
    public static final int RATING_YES = 1;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }

    public int getRating() {
        return mRating;
    }

    public void setRating(int rating) {
        this.mRating = rating;
    }

    private static final String COLUMN_TITLE = "title";

    private static final String COLUMN_ID = "_id";

    private static final String TABLE_NAME = "showingtrailers";

    private String mTitle;

    // Non-persistent state
    private boolean mSelected;
    /**
     * Not part of getValues or getSelectColumns, so it is lost on any database round trip, though
     * writeToParcel keeps it.
     */
    private int mRating;

    public ShowingTrailer() {
        super();
    }


    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void createTable(SQLiteDatabase db) {

        // The table holds only _id and title; mSelected and mRating have no columns.
        String create = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("+COLUMN_ID+" INTEGER PRIMARY KEY, "
                + COLUMN_TITLE + " TEXT "
                +")";

        db.execSQL(create);
    }

    @Override
    public String getIdColumnName() {
        return COLUMN_ID;
    }

    @Override
    public ContentValues getValues() {
        // Only the title is written; _id and the in-memory rating and selection are left out.
        ContentValues values = new ContentValues();

        values.put(COLUMN_TITLE, getTitle());

        return values;
    }

    @Override
    public String[] getSelectColumns() {
        String columns[] = { COLUMN_ID,
                COLUMN_TITLE
        };

        return columns;
    }

    @Override
    public void setupFromCursor(Cursor cur) {

        // Leaves fields unchanged for a null or empty cursor. Index 0 is _id and index 1 is title,
        // matching getSelectColumns.
        if( cur != null && cur.getCount() > 0 ){
            int i = 0;

            setId(cur.getInt(i++));
            setTitle(cur.getString(i++));
        }
    }

    /**
     * Passes a blank prototype and the id to DatabaseObject.getInstance and returns its result.
     */
    public static ShowingTrailer getInstance(int id, SQLiteDatabase db) {
        ShowingTrailer c = new ShowingTrailer();
        return DatabaseObject.getInstance(c, id, db);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Parcel order is id, title, rating, and the Parcel constructor must read in that same
        // order. mSelected is not written, so a rebuilt instance has it false.
        dest.writeInt(mId);
        dest.writeString(mTitle);
        dest.writeInt(mRating);
    }

    /**
     * Parcelable factory the framework calls to rebuild single instances and arrays.
     */
    public static final Parcelable.Creator<ShowingTrailer> CREATOR = new Parcelable.Creator<ShowingTrailer>() {
        public ShowingTrailer createFromParcel(Parcel in) {
            return new ShowingTrailer(in);
        }

        public ShowingTrailer[] newArray(int size) {
            return new ShowingTrailer[size];
        }
    };

    /**
     * Sets mId directly instead of calling setId, reading in the order writeToParcel wrote it.
     */
    private ShowingTrailer(Parcel in) {
        mId = in.readInt();
        mTitle = in.readString();
        mRating = in.readInt();
    }
}
