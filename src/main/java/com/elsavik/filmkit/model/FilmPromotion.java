/*
 * Maps a film promotion record to and from the film_promotions SQLite table and to and from an
 * Android Parcel. The static finders build an empty prototype and pass it, with a WHERE clause and
 * arguments, to the DatabaseObject.getInstance and DatabaseObject.find helpers. Row data moves
 * through getValues when writing and through setupFromCursor when reading, and setupFromCursor
 * reads by position in the order set by getSelectColumns. Parcel order is fixed separately by
 * writeToParcel and the private Parcel constructor. Any column added here must be added to
 * createTable, getValues, getSelectColumns and setupFromCursor.
 */
package com.elsavik.filmkit.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FilmPromotion extends DatabaseObject implements Parcelable {

    private static final String COLUMN_FILM_ID = "film_id";
    private static final String COLUMN_COUNTRY = "country";

    /**
     * Codes stored in the promotion_type column and matched exactly by findByType.
     */
    public static final int TYPE_URL_PROMOTION = 1;
    public static final int TYPE_TRAILER_BREAK = 2;
    public static final int TYPE_WALLPAPER = 3;
    public static final int TYPE_COMPETITION = 4;

    /**
     * Set apart from the 1 to 4 run, so the stored codes are not contiguous and no range check can
     * stand in for listing them.
     */
    public static final int TYPE_OTHER = 99;

    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_DESCRIPTION = "description";
    private static final String COLUMN_START_DATE = "start_date";
    private static final String COLUMN_END_DATE = "end_date";
    private static final String COLUMN_PROMOTION_TYPE = "promotion_type";
    private static final String COLUMN_PROMOTION_TARGET = "promotion_target_id";
    private static final String COLUMN_TARGET_URL = "target_url";
    private static final String COLUMN_ICON_URL = "icon_url";
    private static final String COLUMN_ICON = "icon";
    private static final String COLUMN_BANNER_URL = "banner_url";
    private static final String COLUMN_BANNER = "banner";
    private static final String COLUMN_VERSION = "version";

    private static final String COLUMN_ID = "_id";

    private static final String TABLE_NAME = "film_promotions";

    private String mTitle;
    private String mDescription;
    private int mFilmId;
    private String mStartDate;
    private String mEndDate;
    private int mPromotionType;
    private int mPromotionTargetId;
    private String mTargetUrl;
    private String mIcon;
    private String mIconURL;
    private String mBanner;
    private String mBannerURL;
    private String mCountry;
    private int mVersion;

    /**
     * Public no-arg constructor leaves every field at its Java default (null strings, zero ints);
     * the static finders use such an instance as the prototype they pass to DatabaseObject.
     */
    public FilmPromotion() {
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

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getIconURL() {
        return mIconURL;
    }

    public void setIconURL(String iconURL) {
        this.mIconURL = iconURL;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        this.mIcon = icon;
    }

    public String getBannerURL() {
        return mBannerURL;
    }

    public void setBannerURL(String bannerURL) {
        this.mBannerURL = bannerURL;
    }

    public String getBanner() {
        return mBanner;
    }

    public void setBanner(String banner) {
        this.mBanner = banner;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public void setStartDate(String startDate) {
        this.mStartDate = startDate;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public void setEndDate(String endTime) {
        this.mEndDate = endTime;
    }

    public int getPromotionType() {
        return mPromotionType;
    }

    public void setPromotionType(int promotionType) {
        this.mPromotionType = promotionType;
    }

    public int getPromotionTargetId() {
        return mPromotionTargetId;
    }

    public void setPromotionTargetId(int promotionTargetId) {
        this.mPromotionTargetId = promotionTargetId;
    }

    public String getTargetUrl() {
        return mTargetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.mTargetUrl = targetUrl;
    }


    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        this.mCountry = country;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        this.mVersion = version;
    }

    /**
     * Creates a blank prototype and hands it with the row id to DatabaseObject.getInstance,
     * returning whatever that helper returns.
     */
    public static FilmPromotion getInstance(int id, SQLiteDatabase db) {
        FilmPromotion f = new FilmPromotion();
        return DatabaseObject.getInstance(f, id, db);
    }

    /**
     * Binds the type as a string argument rather than concatenating it into the SQL, and orders
     * newest start date first. Ordering compares TEXT values, so it follows date order only when
     * all dates share one fixed-width format.
     */
    public static List<FilmPromotion> findByType(int promotionType, SQLiteDatabase db) {
        FilmPromotion f = new FilmPromotion();
        return DatabaseObject.find(f, FilmPromotion.class, COLUMN_PROMOTION_TYPE + "=?", new String[] {String.valueOf(promotionType)}, COLUMN_START_DATE + " DESC", db);
    }

    /**
     * Returns every promotion for one film, newest start date first; the same TEXT-ordering rule
     * as findByType applies.
     */
    public static List<FilmPromotion> find(int filmId, SQLiteDatabase db) {
        FilmPromotion f = new FilmPromotion();
        return DatabaseObject.find(f, FilmPromotion.class, COLUMN_FILM_ID + "=?", new String[] {String.valueOf(filmId)}, COLUMN_START_DATE + " DESC", db);
    }

    /**
     * Selects promotions whose start_date is on or before today and whose end_date is on or after
     * today, with both ends inclusive. The dates are TEXT, so the comparison is a string
     * comparison. It matches date order only for rows stored in the same eight-digit
     * year-month-day form, where fixed width and most-significant-first digits make string order
     * equal calendar order.
     */
    public static List<FilmPromotion> findCurrentPromotions(SQLiteDatabase db) {
        FilmPromotion f = new FilmPromotion();
        // A new formatter is made on each call. SimpleDateFormat is not thread-safe, so sharing
        // one instance would need locking. The format uses the device's default time zone, which
        // decides when "today" rolls over.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String nowdate = sdf.format(new java.util.Date());
        // The same date string is bound to both placeholders, one for the start bound and one for
        // the end bound.
        return DatabaseObject.find(f, FilmPromotion.class, COLUMN_START_DATE
                + "<=? AND " + COLUMN_END_DATE + ">=?", new String[] {
                String.valueOf(nowdate), String.valueOf(nowdate)},
                COLUMN_START_DATE + " DESC", db);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void createTable(SQLiteDatabase db) {

        // CREATE TABLE IF NOT EXISTS leaves an existing table as it is. A column added here will
        // not appear in databases that already have the table unless they are migrated separately.
        String create = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("+COLUMN_ID+" INTEGER PRIMARY KEY, "
                + COLUMN_FILM_ID + " INTEGER, "
                + COLUMN_TITLE + " TEXT, "
                + COLUMN_DESCRIPTION + " TEXT, "
                + COLUMN_PROMOTION_TYPE + " INTEGER, "
                + COLUMN_PROMOTION_TARGET + " INTEGER, "
                + COLUMN_TARGET_URL + " TEXT, "
                + COLUMN_START_DATE + " TEXT, "
                + COLUMN_END_DATE + " TEXT, "
                + COLUMN_ICON_URL + " TEXT, "
                + COLUMN_ICON + " TEXT, "
                + COLUMN_BANNER_URL + " TEXT, "
                + COLUMN_BANNER + " TEXT, "
                + COLUMN_COUNTRY + " TEXT, "
                + COLUMN_VERSION + " INTEGER "
                +")";

        db.execSQL(create);
    }

    @Override
    public String getIdColumnName() {
        return COLUMN_ID;
    }

    @Override
    public ContentValues getValues() {
        // Builds the column values for a write from the getters. The _id column is left out, so
        // the row id is not part of these values.
        ContentValues values = new ContentValues();

        values.put(COLUMN_FILM_ID, getFilmId());
        values.put(COLUMN_TITLE, getTitle());
        values.put(COLUMN_DESCRIPTION, getDescription());
        values.put(COLUMN_PROMOTION_TYPE, getPromotionType());
        values.put(COLUMN_PROMOTION_TARGET, getPromotionTargetId());
        values.put(COLUMN_TARGET_URL, getTargetUrl());
        values.put(COLUMN_START_DATE, getStartDate());
        values.put(COLUMN_END_DATE, getEndDate());
        values.put(COLUMN_ICON_URL, getIconURL());
        values.put(COLUMN_ICON, getIcon());
        values.put(COLUMN_BANNER_URL, getBannerURL());
        values.put(COLUMN_BANNER, getBanner());
        values.put(COLUMN_COUNTRY, getCountry());
        values.put(COLUMN_VERSION, getVersion());

        return values;
    }

    @Override
    public String[] getSelectColumns() {
        // The order of this array fixes the cursor column indexes that setupFromCursor reads;
        // reorder the two together.
        String columns[] = { COLUMN_ID,
                COLUMN_FILM_ID,
                COLUMN_TITLE,
                COLUMN_DESCRIPTION,
                COLUMN_PROMOTION_TYPE,
                COLUMN_PROMOTION_TARGET,
                COLUMN_TARGET_URL,
                COLUMN_START_DATE,
                COLUMN_END_DATE,
                COLUMN_ICON_URL,
                COLUMN_ICON,
                COLUMN_BANNER_URL,
                COLUMN_BANNER,
                COLUMN_COUNTRY,
                COLUMN_VERSION
        };

        return columns;
    }

    @Override
    public void setupFromCursor(Cursor cur) {

        // A null or empty cursor leaves every field unchanged. Otherwise the current row is read
        // without moving the cursor, so the caller must position it first.
        if( cur != null && cur.getCount() > 0 ){
            // The running index i follows getSelectColumns one column per step, from _id at 0 to
            // version at 14.
            int i = 0;

            setId(cur.getInt(i++));
            setFilmId(cur.getInt(i++));
            setTitle(cur.getString(i++));
            setDescription(cur.getString(i++));
            setPromotionType(cur.getInt(i++));
            setPromotionTargetId(cur.getInt(i++));
            setTargetUrl(cur.getString(i++));
            setStartDate(cur.getString(i++));
            setEndDate(cur.getString(i++));
            setIconURL(cur.getString(i++));
            setIcon(cur.getString(i++));
            setBannerURL(cur.getString(i++));
            setBanner(cur.getString(i++));
            setCountry(cur.getString(i++));
            setVersion(cur.getInt(i++));
        }
    }

    /**
     * Removes every promotion row for the film and ignores the count of deleted rows; a film with
     * no rows is a no-op.
     */
    public static void deleteByFilm(int filmId, SQLiteDatabase db) {
        db.delete(TABLE_NAME, COLUMN_FILM_ID + " = ?", new String[] { String.valueOf(filmId) } );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Writes fields in a fixed order that the Parcel constructor must read back identically. A
        // mismatch shifts every later value. The row id is not included in the parcel.
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeInt(mFilmId);
        dest.writeString(mStartDate);
        dest.writeString(mEndDate);
        dest.writeInt(mPromotionType);
        dest.writeInt(mPromotionTargetId);
        dest.writeString(mTargetUrl);
        dest.writeString(mIcon);
        dest.writeString(mIconURL);
        dest.writeString(mBanner);
        dest.writeString(mBannerURL);
        dest.writeString(mCountry);
        dest.writeInt(mVersion);

    }

    /**
     * Required by the Parcelable contract so the framework can rebuild instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<FilmPromotion> CREATOR = new Parcelable.Creator<FilmPromotion>() {
        public FilmPromotion createFromParcel(Parcel in) {
            return new FilmPromotion(in);
        }

        public FilmPromotion[] newArray(int size) {
            return new FilmPromotion[size];
        }
    };

    /**
     * Reads back in exactly the order writeToParcel writes: title, description, film id, dates,
     * type, target id, target URL, icon, icon URL, banner, banner URL, country, version.
     */
    private FilmPromotion(Parcel in) {
        mTitle = in.readString();
        mDescription = in.readString();
        mFilmId = in.readInt();
        mStartDate = in.readString();
        mEndDate = in.readString();
        mPromotionType = in.readInt();
        mPromotionTargetId = in.readInt();
        mTargetUrl = in.readString();
        mIcon = in.readString();
        mIconURL = in.readString();
        mBanner = in.readString();
        mBannerURL = in.readString();
        mCountry = in.readString();
        mVersion = in.readInt();

    }
}
