/*
 * Holds a link's text, target and image URLs, filename, type strings and version, and can be
 * passed between Android components as a Parcelable. writeToParcel and the private Parcel
 * constructor must handle the same fields in the same order. CREATOR is what Android uses to
 * rebuild an instance from a parcel.
 */
package com.elsavik.filmkit.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FilmLink implements Parcelable{

	/**
	 * String filter values; nothing in this class ties them to the int codes below or to
	 * mLinkTypeFilter.
	 */
	public static final String FILTER_LINK_TYPE_PARTNER = "partner";
	public static final String FILTER_LINK_TYPE_WEBSITE = "website";
	public static final String FILTER_LINK_TYPE_BOOK = "booktickets";
	public static final String FILTER_LINK_TYPE_BUY = "buy";
	
	public static final int LINK_TYPE_BUY = 1;
	public static final int LINK_TYPE_PARTNER = 2;
	public static final int LINK_TYPE_WEBSITE = 3;
	public static final int LINK_TYPE_BOOK = 4;
	
	private int mId;
	private String mText;
	private String mTargetUrl;
	private String mImageUrl;
	private String mFilename;
	
	/**
	 * Type and subtype are stored as strings, not as the int LINK_TYPE_ codes.
	 */
	private String mLinkType;
	private String mLinkSubType;
	private String mLinkTypeFilter;
	
	private int mVersion;
	
	public int getId() {
		return mId;
	}
	public void setId(int id) {
		this.mId = id;
	}
	public String getText() {
		return mText;
	}
	public void setText(String text) {
		this.mText = text;
	}
	public String getTargetUrl() {
		return mTargetUrl;
	}
	public void setTargetUrl(String targetUrl) {
		this.mTargetUrl = targetUrl;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.mImageUrl = imageUrl;
	}

	public String getFilename() {
		return mFilename;
	}

	public void setFilename(String filename) {
		this.mFilename = filename;
	}
	
	public int getVersion() {
		return mVersion;
	}

	public void setVersion(int version) {
		this.mVersion = version;
	}
	
	public String getLinkType() {
		return mLinkType;
	}
	public void setLinkType(String linkType) {
		this.mLinkType = linkType;
	}
	public String getLinkSubType() {
		return mLinkSubType;
	}
	public void setLinkSubType(String linkSubType) {
		this.mLinkSubType = linkSubType;
	}
	public String getLinkTypeFilter() {
		return mLinkTypeFilter;
	}
	public void setLinkTypeFilter(String linkTypeFilter) {
		this.mLinkTypeFilter = linkTypeFilter;
	}
	@Override
	public int describeContents() {
		// Returning 0 signals that the parcel carries no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes one int, seven strings and then one int. Any new field must be written and read
		// at the same position, or every later field is read shifted.
		dest.writeInt(mId);
		dest.writeString(mText);
		dest.writeString(mTargetUrl);
		dest.writeString(mImageUrl);
		dest.writeString(mFilename);
		
		dest.writeString(mLinkType);
		dest.writeString(mLinkSubType);
		dest.writeString(mLinkTypeFilter);
		dest.writeInt(mVersion);
	}
	
	public static final Parcelable.Creator<FilmLink> CREATOR = new Parcelable.Creator<FilmLink>() {

		@Override
		public FilmLink createFromParcel(Parcel source) {
			return new FilmLink(source);
		}

		@Override
		public FilmLink[] newArray(int size) {
			return new FilmLink[size];
		}
		
	};
	
	/**
	 * Reads the fields back in exactly the order writeToParcel wrote them.
	 */
	private FilmLink(Parcel in) {
		mId = in.readInt();
		mText = in.readString();
		mTargetUrl = in.readString();
		mImageUrl = in.readString();
		mFilename = in.readString();
		
		mLinkType = in.readString();
		mLinkSubType = in.readString();
		mLinkTypeFilter = in.readString();
		mVersion = in.readInt();
	}
	
	/**
	 * Used to build a link in code; the Parcel constructor is private and reached only through
	 * CREATOR.
	 */
	public FilmLink() {
	}
	
}
