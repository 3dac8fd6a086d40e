/*
 * Holds one cinema record and moves it between SQLite and Android Parcels. On the database side it
 * follows DatabaseObject's contract. createTable defines the columns, getValues writes them by
 * name, and setupFromCursor reads them by position in the order getSelectColumns lists them.
 * getInstance and findMyCinemas run the generic queries. On the Parcel side, writeToParcel writes
 * fields in a fixed order that the private Parcel constructor reads back in the same order.
 */
package com.elsavik.filmkit.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Cinema extends DatabaseObject implements Parcelable {

	private static final String TABLE_NAME = "cinemas";

	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_LATITUDE = "latitude";
	private static final String COLUMN_LONGITUDE = "longitude";
	private static final String COLUMN_NAME = "name";
	private static final String COLUMN_ADDRESS = "address";
	private static final String COLUMN_CITY = "city";
	private static final String COLUMN_POSTCODE = "postcode";
	private static final String COLUMN_LOGO = "logo";
	private static final String COLUMN_LOGO_URL = "logo_url";
	private static final String COLUMN_MY_CINEMA = "my_cinema";
	private static final String COLUMN_EXTERNAL_ID = "external_id";
	private static final String COLUMN_WEBSITE_URL = "website_url";

	private double mLatitude;
	private double mLongitude;
	private String mCinemaName;
	private String mAddress;
	private String mCity;
	private String mPostcode;
	private String mLogo;
	private String mLogoURL;
	private boolean mIsMine;
	private String mExternalId;
	/**
	 * Kept only in memory and in Parcels; the table has no column for it, so a cinema loaded from
	 * the database has 0 here.
	 */
	private double mDistance;
	private String mWebsiteUrl;

	public Cinema() {
	}
	
	public String getWebsiteUrl() {
		return mWebsiteUrl;
	}
	
	public void setWebsiteUrl(String websiteUrl) {
		this.mWebsiteUrl = websiteUrl;
	}
	
	public double getDistance() {
		return mDistance;
	}

	public void setDistance(double distance) {
		this.mDistance = distance;
	}

	public String getExternalId() {
		return mExternalId;
	}

	public void setExternalId(String externalId) {
		this.mExternalId = externalId;
	}

	public boolean isMine() {
		return mIsMine;
	}

	public void setIsMine(boolean isMine) {
		this.mIsMine = isMine;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		this.mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		this.mLongitude = longitude;
	}

	public String getCinemaName() {
		return mCinemaName;
	}

	public void setCinemaName(String cinemaName) {
		this.mCinemaName = cinemaName;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String address) {
		this.mAddress = address;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		this.mCity = city;
	}

	public String getPostcode() {
		return mPostcode;
	}

	public void setPostcode(String postcode) {
		this.mPostcode = postcode;
	}

	public String getLogo() {
		return mLogo;
	}

	public void setLogo(String logo) {
		this.mLogo = logo;
	}

	public String getLogoURL() {
		return mLogoURL;
	}

	public void setLogoURL(String logoURL) {
		this.mLogoURL = logoURL;
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		// _id is INTEGER PRIMARY KEY, so a row's id is the value DatabaseObject.insert supplies;
		// my_cinema holds 1 or 0.
		String create = "CREATE TABLE IF NOT EXISTS " + getTableName() + "("
				+ getIdColumnName() + " INTEGER PRIMARY KEY, " + COLUMN_LATITUDE
				+ " REAL, " + COLUMN_LONGITUDE + " REAL, " + COLUMN_NAME
				+ " TEXT, " + COLUMN_ADDRESS + " TEXT, " + COLUMN_CITY + " TEXT, "
				+ COLUMN_POSTCODE + " TEXT, " + COLUMN_LOGO + " TEXT, "
				+ COLUMN_LOGO_URL + " TEXT, " + COLUMN_MY_CINEMA + " INTEGER, " + 
				COLUMN_EXTERNAL_ID + " TEXT, " + COLUMN_WEBSITE_URL + " TEXT )";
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
		ContentValues values = new ContentValues();
		values.put(COLUMN_LATITUDE, getLatitude());
		values.put(COLUMN_LONGITUDE, getLongitude());
		values.put(COLUMN_NAME, getCinemaName());
		values.put(COLUMN_ADDRESS, getAddress());
		values.put(COLUMN_CITY, getCity());
		values.put(COLUMN_POSTCODE, getPostcode());
		values.put(COLUMN_LOGO, getLogo());
		values.put(COLUMN_LOGO_URL, getLogoURL());
		values.put(COLUMN_MY_CINEMA, isMine() ? 1 : 0);
		values.put(COLUMN_EXTERNAL_ID, getExternalId());
		values.put(COLUMN_WEBSITE_URL, getWebsiteUrl());
		return values;
	}

	@Override
	public String[] getSelectColumns() {
		// This order is the order setupFromCursor reads by index: _id is 0, latitude 1, and so on
		// up to website_url at 11.
		String[] cols = { getIdColumnName(), COLUMN_LATITUDE, COLUMN_LONGITUDE,
				COLUMN_NAME, COLUMN_ADDRESS, COLUMN_CITY, COLUMN_POSTCODE,
				COLUMN_LOGO, COLUMN_LOGO_URL, COLUMN_MY_CINEMA, COLUMN_EXTERNAL_ID, COLUMN_WEBSITE_URL };
		return cols;
	}

	@Override
	public void setupFromCursor(Cursor cur) {
		// Reads the row the cursor is already on without moving it, and does nothing for a null or
		// empty cursor.
		if (cur != null && cur.getCount() > 0) {
			int count = 0;
			setId(cur.getInt(count++));
			setLatitude(cur.getDouble(count++));
			setLongitude(cur.getDouble(count++));
			setCinemaName(cur.getString(count++));
			setAddress(cur.getString(count++));
			setCity(cur.getString(count++));
			setPostcode(cur.getString(count++));
			setLogo(cur.getString(count++));
			setLogoURL(cur.getString(count++));
			int ismine = cur.getInt(count++);
			// Only a stored 1 sets the flag; any other value leaves mIsMine unchanged, which is
			// false on a new object.
			if (ismine == 1)
				setIsMine(true);
			setExternalId(cur.getString(count++));
			setWebsiteUrl(cur.getString(count++));
		}
	}

	/**
	 * Returns null when no row has this id.
	 */
	public static Cinema getInstance(int id, SQLiteDatabase db) {
		Cinema c = new Cinema();
		return getInstance(c, id, db);
	}

	public static List<Cinema> findMyCinemas(SQLiteDatabase db) {
		Cinema c = new Cinema();
		// Picks rows whose my_cinema is above 0, sorted by name A to Z; gives null only if the
		// query returns no cursor.
		return find(c, Cinema.class, COLUMN_MY_CINEMA + ">?",
				new String[] { "0" }, COLUMN_NAME + " ASC", db);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mCinemaName);
		dest.writeString(mAddress);
		dest.writeString(mCity);
		dest.writeString(mPostcode);
		// Longitude goes before latitude, and the Parcel constructor reads them in that same
		// order; a change here must be mirrored there, or every later field shifts.
		dest.writeDouble(mLongitude);
		dest.writeDouble(mLatitude);
		dest.writeString(mLogo);
		dest.writeString(mLogoURL);
		dest.writeString(mExternalId);
		dest.writeDouble(mDistance);
		dest.writeString(mWebsiteUrl);
		dest.writeInt(mId);
		dest.writeInt(mIsMine ? 1 : 0);
	}

	private Cinema(Parcel in) {
		mCinemaName = in.readString();
		mAddress = in.readString();
		mCity = in.readString();
		mPostcode = in.readString();
		mLongitude = in.readDouble();
		mLatitude = in.readDouble();
		mLogo = in.readString();
		mLogoURL = in.readString();
		mExternalId = in.readString();
		mDistance = in.readDouble();
		mWebsiteUrl = in.readString();
		mId = in.readInt();
		// Any nonzero int reads back as true.
		mIsMine = in.readInt() != 0;
	}

	/**
	 * Parcelable needs this to rebuild Cinema values from a Parcel; createFromParcel hands off to
	 * the private constructor.
	 */
	public static final Parcelable.Creator<Cinema> CREATOR = new Parcelable.Creator<Cinema>() {
		public Cinema createFromParcel(Parcel in) {
			return new Cinema(in);
		}

		public Cinema[] newArray(int size) {
			return new Cinema[size];
		}
	};

}
