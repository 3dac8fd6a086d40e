/*
 * Carries one film's cinema, title, date and list of times as plain fields, and crosses Bundles
 * and processes as a Parcelable. writeToParcel writes the five fields, and CREATOR hands the
 * parcel to the private constructor, which reads them back.
 */
package com.elsavik.filmkit.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The showtimes of one film at one cinema on one date, passed back to the caller as a Parcelable.
 */
public class FilmTimes implements Parcelable {

	private int mFilmId;
	private int mCinemaId;
	private String mTitle;
	private String mDate;
	private String[] mTimes;

	/**
	 * Public no-argument constructor for building an instance field by field; the Parcel
	 * constructor is private and reached only through CREATOR.
	 */
	public FilmTimes() {
	}

	public int getFilmId() {
		return mFilmId;
	}

	public void setFilmId(int filmId) {
		this.mFilmId = filmId;
	}

	public int getCinemaId() {
		return mCinemaId;
	}

	public void setCinemaId(int cinemaId) {
		this.mCinemaId = cinemaId;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getDate() {
		return mDate;
	}

	public void setDate(String date) {
		this.mDate = date;
	}

	public String[] getTimes() {
		return mTimes;
	}

	public void setTimes(String[] times) {
		this.mTimes = times;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads the fields back in this order.
		dest.writeInt(mFilmId);
		dest.writeInt(mCinemaId);
		dest.writeString(mTitle);
		dest.writeString(mDate);
		// writeStringArray writes a length before the items, with -1 for null, and
		// createStringArray reads that back, so a null times array comes back null.
		dest.writeStringArray(mTimes);
	}

	/**
	 * Android requires a public static field named CREATOR to rebuild instances from a parcel.
	 */
	public static final Parcelable.Creator<FilmTimes> CREATOR = new Parcelable.Creator<FilmTimes>() {

		@Override
		public FilmTimes createFromParcel(Parcel source) {
			return new FilmTimes(source);
		}

		@Override
		public FilmTimes[] newArray(int size) {
			return new FilmTimes[size];
		}
	};

	/**
	 * Reads must stay in the exact order and types that writeToParcel wrote, or every later field
	 * comes back shifted.
	 */
	private FilmTimes(Parcel in) {
		mFilmId = in.readInt();
		mCinemaId = in.readInt();
		mTitle = in.readString();
		mDate = in.readString();
		mTimes = in.createStringArray();
	}
}
