/*
 * Maps one app entry tied to a film onto a row of the film_apps SQLite table, and carries it
 * between Android components as a Parcelable. Each column name is kept once in a constant and used
 * in four places that must agree. createTable declares the columns, getValues writes them,
 * getSelectColumns lists them, and setupFromCursor reads them back by index in that listed order.
 * The static lookups build a blank instance and hand it, with a where clause and a sort order, to
 * inherited helpers. Parceling writes and reads the fields in one fixed sequence, so both sides
 * must change together.
 */
package com.elsavik.filmkit.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FilmApp extends DatabaseObject implements Parcelable {
	
	/**
	 * Android rebuilds instances from a Parcel through this public static CREATOR.
	 * createFromParcel delegates to the private Parcel constructor, so the field order is set
	 * there and in writeToParcel.
	 */
	public static final Parcelable.Creator<FilmApp> CREATOR = new Parcelable.Creator<FilmApp>() {        
        @Override
        public FilmApp createFromParcel(Parcel in) {
            return new FilmApp(in);
        }
 
        @Override
        public FilmApp[] newArray(int size) {
            return new FilmApp[size];
        }
    };
	
	/**
	 * _id is declared INTEGER PRIMARY KEY, which SQLite makes an alias of the rowid. getValues
	 * never supplies it, so a row built from those values gets its key assigned by SQLite.
	 */
	private static final String COLUMN_ID = "_id";
	/**
	 * film_id links each app row to a film. find and deleteByFilm select on it, and many rows may
	 * share one value.
	 */
	private static final String COLUMN_FILM_ID = "film_id";
	
	private static final String COLUMN_TITLE = "title";
	private static final String COLUMN_SUMMARY = "summary";
	private static final String COLUMN_DESCRIPTION = "description";
	private static final String COLUMN_BUNDLE_ID = "bundle_id";
	private static final String COLUMN_RELEASE_DATE = "release_date";
	private static final String COLUMN_THUMBNAIL_URL = "thumbnail_url";
	private static final String COLUMN_THUMBNAIL = "thumbnail";
	private static final String COLUMN_ICON_URL = "icon_url";
	private static final String COLUMN_ICON = "icon";
	private static final String COLUMN_TYPE = "type";
	private static final String COLUMN_SUBTYPE = "subtype";
	private static final String COLUMN_WEBSITE_URL = "website_url";
	private static final String COLUMN_DOWNLOADS = "downloads";
	private static final String COLUMN_BANNER_URL = "banner_url";
	private static final String COLUMN_BANNER = "banner";
	
	/**
	 * The row key is not held here but in the inherited mId. setupFromCursor sets it through
	 * setId, and the Parcel code reads and writes it directly.
	 */
	private int mFilmId;
	private String mTitle;
	private String mSummary;
	private String mDescription;
	private String mBundleId;
	private String mReleaseDate;
	private String mThumbnailURL;
	private String mThumbnail;
	private String mIconURL;
	private String mIcon;
	private String mBannerURL;
	private String mBanner;
	private int mDownloads;
	/**
	 * Holds one of the TYPE_ codes, and mSubType holds one of the SUBTYPE_ codes. The setters
	 * accept any int and nothing here checks the range.
	 */
	private int mAppType;
	private int mSubType;
	private String mWebsiteUrl;
	
	/**
	 * Codes stored in the type column and matched by findByType. TYPE_OTHER is 99, which leaves 6
	 * to 98 unused.
	 */
	public static final int TYPE_GOOGLE_PLAY = 1;
	public static final int TYPE_HTML5_GAME = 2;
	public static final int TYPE_PROMOTION = 3;
	public static final int TYPE_FACEBOOK_APP = 4;
	public static final int TYPE_COMPETITION = 5;
	public static final int TYPE_OTHER = 99;
	
	/**
	 * Codes stored in the subtype column. As with the type codes, the catch-all is 99.
	 */
	public static final int SUBTYPE_LIVE_WALLPAPER = 1;
	public static final int SUBTYPE_GAME = 2;
	public static final int SUBTYPE_WIDGET = 3;
	public static final int SUBTYPE_DAYDREAM = 4;
	public static final int SUBTYPE_OTHER = 99;
	
	private static final String TABLE_NAME = "film_apps";

	/**
	 * Leaves every string null and every int 0. The static helpers start from such a blank
	 * instance before a query fills it.
	 */
	public FilmApp() {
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

	public String getSummary() {
		return mSummary;
	}

	public void setSummary(String summary) {
		this.mSummary = summary;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}
	
	public String getBundleId() {
		return mBundleId;
	}

	public void setBundleId(String bundleId) {
		this.mBundleId = bundleId;
	}

	public String getReleaseDate() {
		return mReleaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.mReleaseDate = releaseDate;
	}
	
	public String getThumbnailURL() {
		return mThumbnailURL;
	}

	public void setThumbnailURL(String thumbnailURL) {
		this.mThumbnailURL = thumbnailURL;
	}
	
	public String getThumbnail() {
		return mThumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.mThumbnail = thumbnail;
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

	public int getAppType() {
		return mAppType;
	}

	public void setAppType(int appType) {
		this.mAppType = appType;
	}

	public int getSubType() {
		return mSubType;
	}

	public void setSubType(int subType) {
		this.mSubType = subType;
	}

	public String getWebsiteUrl() {
		return mWebsiteUrl;
	}

	public void setWebsiteUrl(String websiteUrl) {
		this.mWebsiteUrl = websiteUrl;
	}

	public int getDownloads() {
		return mDownloads;
	}

	public void setDownloads(int downloads) {
		this.mDownloads = downloads;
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

	/**
	 * Creates a blank FilmApp and passes it, together with the row key, to the inherited
	 * getInstance helper.
	 */
	public static FilmApp getInstance(int id, SQLiteDatabase db) {
		FilmApp f = new FilmApp();
		return getInstance(f, id, db);
	}
	
	/**
	 * Both codes are bound as string arguments. Because type and subtype are INTEGER columns,
	 * SQLite converts '1' to 1 before comparing, so (TYPE_GOOGLE_PLAY, SUBTYPE_GAME) matches rows
	 * with type 1 and subtype 2. release_date is TEXT, so "newest first" is string order:
	 * "2014-03-01" sorts above "2013-12-31", but dates in a different format may not sort by date.
	 */
	public static List<FilmApp> findByType(int type, int subtype, SQLiteDatabase db) {
		FilmApp f = new FilmApp();
		
		return find(
			f,
			FilmApp.class,
			COLUMN_TYPE + "=? AND " + COLUMN_SUBTYPE + "=?",
			new String[] { String.valueOf(type), String.valueOf(subtype) },
			COLUMN_RELEASE_DATE + " DESC",
			db
		);
	}
	
	/**
	 * Lists the apps tied to one film by matching film_id, using the same newest-first text
	 * ordering on release_date as findByType.
	 */
	public static List<FilmApp> find(int filmId, SQLiteDatabase db) {
		FilmApp f = new FilmApp();
		
		return find(
			f,
			FilmApp.class,
			COLUMN_FILM_ID + "=?",
			new String[] { String.valueOf(filmId) },
			COLUMN_RELEASE_DATE + " DESC",
			db
		);
	}
	
	/**
	 * IF NOT EXISTS makes repeated calls a no-op once the table exists. It also means an
	 * already-created table keeps its old columns when a column is added to this statement.
	 */
	@Override
	public void createTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(TABLE_NAME);
		sb.append("(");
		sb.append(COLUMN_ID);
		sb.append(" INTEGER PRIMARY KEY, ");
		sb.append(COLUMN_FILM_ID);
		sb.append(" INTEGER, ");
		sb.append(COLUMN_TITLE);
		sb.append(" TEXT, ");
		sb.append(COLUMN_SUMMARY);
		sb.append(" TEXT, ");
		sb.append(COLUMN_DESCRIPTION);
		sb.append(" TEXT, ");
		sb.append(COLUMN_TYPE);
		sb.append(" INTEGER, ");
		sb.append(COLUMN_SUBTYPE);
		sb.append(" INTEGER, ");
		sb.append(COLUMN_BUNDLE_ID);
		sb.append(" TEXT, ");
		sb.append(COLUMN_WEBSITE_URL);
		sb.append(" TEXT, ");
		sb.append(COLUMN_RELEASE_DATE);
		sb.append(" TEXT, ");
		sb.append(COLUMN_THUMBNAIL_URL);
		sb.append(" TEXT, ");
		sb.append(COLUMN_THUMBNAIL);
		sb.append(" TEXT, ");
		sb.append(COLUMN_ICON_URL);
		sb.append(" TEXT, ");
		sb.append(COLUMN_ICON);
		sb.append(" TEXT, ");
		sb.append(COLUMN_BANNER_URL);
		sb.append(" TEXT, ");
		sb.append(COLUMN_BANNER);
		sb.append(" TEXT, ");
		sb.append(COLUMN_DOWNLOADS);
		sb.append(" INTEGER ");
		sb.append(")");
		
		db.execSQL(sb.toString());
	}
	
	@Override
	public String getIdColumnName() {
		return COLUMN_ID;
	}
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
	
	/**
	 * Builds the row to store from the current fields and leaves _id out. Null strings become SQL
	 * NULL, and the int fields are stored even when they are 0.
	 */
	@Override
	public ContentValues getValues() {
		
		ContentValues values = new ContentValues();
		
		values.put(COLUMN_FILM_ID, getFilmId());
		values.put(COLUMN_TITLE, getTitle());
		values.put(COLUMN_SUMMARY, getSummary());
		values.put(COLUMN_DESCRIPTION, getDescription());
		values.put(COLUMN_TYPE, getAppType());
		values.put(COLUMN_SUBTYPE, getSubType());
		values.put(COLUMN_BUNDLE_ID, getBundleId());
		values.put(COLUMN_WEBSITE_URL, getWebsiteUrl());
		values.put(COLUMN_RELEASE_DATE, getReleaseDate());
		values.put(COLUMN_THUMBNAIL_URL, getThumbnailURL());
		values.put(COLUMN_THUMBNAIL, getThumbnail());
		values.put(COLUMN_ICON_URL, getIconURL());
		values.put(COLUMN_ICON, getIcon());
		values.put(COLUMN_BANNER_URL, getBannerURL());
		values.put(COLUMN_BANNER, getBanner());
		values.put(COLUMN_DOWNLOADS, getDownloads());

		
		return values;
	}
	
	/**
	 * This order is the contract for setupFromCursor, which reads by index: _id at 0, film_id at
	 * 1, title at 2, and so on up to downloads at 16. A column added anywhere but the end shifts
	 * every later index there.
	 */
	@Override
	public String[] getSelectColumns() {
		
		String[] cols = {
			COLUMN_ID,
			COLUMN_FILM_ID,
			COLUMN_TITLE,
			COLUMN_SUMMARY,
			COLUMN_DESCRIPTION,
			COLUMN_TYPE,
			COLUMN_SUBTYPE,
			COLUMN_BUNDLE_ID,
			COLUMN_WEBSITE_URL,
			COLUMN_RELEASE_DATE,
			COLUMN_THUMBNAIL_URL,
			COLUMN_THUMBNAIL,
			COLUMN_ICON_URL,
			COLUMN_ICON,
			COLUMN_BANNER_URL,
			COLUMN_BANNER,
			COLUMN_DOWNLOADS
		};
		
		return cols;
	}
	
	/**
	 * Fills this object from the cursor's current row without moving the cursor, so the caller
	 * must already have positioned it. A null or empty cursor leaves every field unchanged.
	 */
	@Override
	public void setupFromCursor(Cursor cur) {
		
		if(cur != null && cur.getCount() > 0) {
			
			// pos steps through the columns in getSelectColumns order. Each read uses pos and then
			// increments it, so the order of these calls is the column mapping.
			int pos = 0;
			
			setId(cur.getInt(pos++));
			setFilmId(cur.getInt(pos++));
			setTitle(cur.getString(pos++));
			setSummary(cur.getString(pos++));
			setDescription(cur.getString(pos++));
			setAppType(cur.getInt(pos++));
			setSubType(cur.getInt(pos++));
			setBundleId(cur.getString(pos++));
			setWebsiteUrl(cur.getString(pos++));
			setReleaseDate(cur.getString(pos++));
			setThumbnailURL(cur.getString(pos++));
			setThumbnail(cur.getString(pos++));
			setIconURL(cur.getString(pos++));
			setIcon(cur.getString(pos++));
			setBannerURL(cur.getString(pos++));
			setBanner(cur.getString(pos++));
			setDownloads(cur.getInt(pos++));

		}
	}
	
	/**
	 * Removes every app row for the given film in one statement and discards the returned count. A
	 * film with no rows deletes nothing.
	 */
	public static void deleteByFilm(int id, SQLiteDatabase db) {
		db.delete(TABLE_NAME, COLUMN_FILM_ID + " = ?", new String[] { String.valueOf(id) });
	}
	
	// PARCEL
	
	@Override
    public int describeContents(){
        // Zero declares that the parceled contents hold no file descriptors.
        return 0;
    }
	
	/**
	 * Writes the inherited mId first, then the fields in the same order as getSelectColumns.
	 * writeString accepts null, so unset text fields come back as null.
	 */
	@Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeInt(mFilmId);
        dest.writeString(mTitle);
        dest.writeString(mSummary);
        dest.writeString(mDescription);  
        dest.writeInt(mAppType);
        dest.writeInt(mSubType);
        dest.writeString(mBundleId);
        dest.writeString(mWebsiteUrl);
        dest.writeString(mReleaseDate);
        dest.writeString(mThumbnailURL);
        dest.writeString(mThumbnail);  
        dest.writeString(mIconURL);
        dest.writeString(mIcon);  
        dest.writeString(mBannerURL);
        dest.writeString(mBanner);
        dest.writeInt(mDownloads);
    }
	
	/**
	 * Reads must mirror writeToParcel exactly. A Parcel carries no field names, so one shifted
	 * read would put, for example, the title into mSummary and misalign every value after it.
	 */
	private FilmApp(Parcel in){
        super();

        // Restoring mId keeps the parceled copy tied to the same table row.
        mId = in.readInt();
        mFilmId = in.readInt();
        mTitle = in.readString();  
        mSummary = in.readString();
        mDescription = in.readString();
        mAppType = in.readInt();
        mSubType = in.readInt(); 
        mBundleId = in.readString();
        mWebsiteUrl = in.readString(); 
        mReleaseDate = in.readString();
        mThumbnailURL = in.readString();
        mThumbnail = in.readString();
        mIconURL = in.readString();
        mIcon = in.readString();
        mBannerURL = in.readString();
        mBanner = in.readString();
        mDownloads = in.readInt();

    }

}
