/*
 * Film maps one row of the "films" SQLite table to an object and back, using the prototype-based
 * find, getInstance and findCount helpers that Film itself does not define. Scalar fields travel
 * to the database through getValues and come back through setupFromCursor, which reads columns by
 * position in the order getSelectColumns lists them. The child collections (external films,
 * trailers, social links, images, apps, cast, crew) live only in memory here and are never written
 * by getValues. The static finders build where clauses and bind parameters for the "films" table,
 * and shouldShowCinemaTimes derives a yes/no answer from the stored release date.
 */
package com.elsavik.filmkit.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Film extends DatabaseObject {

	/**
	 * Status codes as plain strings; find matches status_filter against whatever string the caller
	 * passes, with no check against this set.
	 */
	public static final String STATUS_COMING_SOON = "comingsoon";
	public static final String STATUS_IN_CINEMAS = "incinema";
	public static final String STATUS_IN_PRODUCTION = "production";
	public static final String STATUS_AWAITING_HOME = "awaitinghomerelease";
	public static final String STATUS_RENT = "rent";
	public static final String STATUS_BUY = "buy";
	
	private static final String TABLE_NAME = "films";
	
	/**
	 * Column names shared by getSelectColumns, createTable, getValues and the finders, so renaming
	 * one here renames it in every statement.
	 */
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_TITLE = "title";
	private static final String COLUMN_TAGLINE = "tagline";
	private static final String COLUMN_DISTRIBUTOR = "distributor";
	private static final String COLUMN_STATUS = "status";
	private static final String COLUMN_STATUS_FILTER = "status_filter";
	private static final String COLUMN_RELEASE_DATE = "release_date";
	private static final String COLUMN_RUNNING_TIME = "running_time";
	private static final String COLUMN_UK_CERT = "uk_cert";
	private static final String COLUMN_SYNOPSIS = "synopsis";
	private static final String COLUMN_GENRES = "genres";
	private static final String COLUMN_COMPANIES = "companies";
	private static final String COLUMN_FAVOURITE = "favourite";
	private static final String COLUMN_VERSION = "version";
	private static final String COLUMN_POSTER = "poster";
	private static final String COLUMN_BACKDROP = "backdrop";
	private static final String COLUMN_POSTER_URL = "poster_url";
	private static final String COLUMN_BACKDROP_URL = "backdrop_url";
	private static final String COLUMN_FANS = "fans";
	private static final String COLUMN_FOREGROUND_COLOR = "foreground";
	private static final String COLUMN_BACKGROUND_COLOR = "background";
	private static final String COLUMN_FEATURED = "featured";
	private static final String COLUMN_SHARE_URL = "share_url";
	private static final String COLUMN_HAS_CINEMA_TIMES = "has_times";
	
	private String mTitle;
	private String mTagline;
	private String mDistributor;
	private String mStatus;
	private String mReleaseDate;
	private int mRunningTime;
	private String mUKCert;
	private String mSynopsis;
	private String mGenres;
	private String mCompanies;
	private String mStatusFilter;
	/**
	 * Persisted as INTEGER 1 or 0; setupFromCursor only sets it when the column holds exactly 1.
	 */
	private boolean mFavourite;
	private int mVersion;
	private int mFans;
	private String mPoster;
	private String mPosterURL;
	private String mBackdrop;
	private String mBackdropURL;
	private int mForegroundColor;
	private int mBackgroundColor;
	/**
	 * Stored as a rank rather than a flag: findFeatured keeps rows above 0 and lists the highest
	 * value first.
	 */
	private int mFeatured;
	private String mShareURL;
	private boolean mHasTimes;
	
	/**
	 * Each child collection stays null until its first add or set call, so each getter below can
	 * return null.
	 */
	private List<ExternalFilm> mExtFilms;
	private List<FilmTrailer> mTrailers;
	/**
	 * Keyed by each link's own id; appending a second link with an id already present replaces the
	 * earlier one.
	 */
	private SparseArray<FilmSocialLink> mSocialLinks;
	private List<FilmImage> mImages;
	private List<FilmApp> mApps;
	private List<FilmCastMember> mCast;
	private List<FilmCrewMember> mCrew;
	
	public String getTitle() {
		return mTitle;
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}
	
	public String getTagline() {
		return mTagline;
	}
	
	public void setTagline(String tagline) {
		mTagline = tagline;
	}
	
	public String getDistributor() {
		return mDistributor;
	}
	
	public void setDistributor(String distributor) {
		mDistributor = distributor;
	}
	
	public String getStatus() {
		return mStatus;
	}
	
	public void setStatus(String status) {
		mStatus = status;
	}
	
	public String getReleaseDate() {
		return mReleaseDate;
	}
	
	public void setReleaseDate(String releaseDate) {
		mReleaseDate = releaseDate;
	}
	
	public int getRunningTime() {
		return mRunningTime;
	}
	
	public void setRunningTime(int runningTime) {
		mRunningTime = runningTime;
	}
	
	public String getUKCert() {
		return mUKCert;
	}
	
	public void setUKCert(String uKCert) {
		mUKCert = uKCert;
	}
	
	public String getSynopsis() {
		return mSynopsis;
	}
	
	public void setSynopsis(String synopsis) {
		mSynopsis = synopsis;
	}
	
	public String getGenres() {
		return mGenres;
	}
	
	public void setGenres(String genres) {
		mGenres = genres;
	}
	
	public String getCompanies() {
		return mCompanies;
	}
	
	public void setCompanies(String companies) {
		mCompanies = companies;
	}
	
	public String getStatusFilter() {
		return mStatusFilter;
	}
	
	public void setStatusFilter(String statusFilter) {
		mStatusFilter = statusFilter;
	}
	
	public boolean isFavourite() {
		return mFavourite;
	}

	public void setFavourite(boolean favourite) {
		mFavourite = favourite;
	}

	public int getVersion() {
		return mVersion;
	}

	public void setVersion(int version) {
		mVersion = version;
	}

	public int getFans() {
		return mFans;
	}

	public void setFans(int fans) {
		mFans = fans;
	}

	public String getPoster() {
		return mPoster;
	}

	public void setPoster(String poster) {
		mPoster = poster;
	}

	public String getBackdrop() {
		return mBackdrop;
	}

	public void setBackdrop(String backdrop) {
		mBackdrop = backdrop;
	}

	public String getPosterURL() {
		return mPosterURL;
	}

	public void setPosterURL(String posterURL) {
		mPosterURL = posterURL;
	}

	public String getBackdropURL() {
		return mBackdropURL;
	}

	public void setBackdropURL(String backdropURL) {
		mBackdropURL = backdropURL;
	}
	
	public int getForegroundColor() {
		return mForegroundColor;
	}

	public void setForegroundColor(int foregroundColor) {
		mForegroundColor = foregroundColor;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		mBackgroundColor = backgroundColor;
	}

	public int getFeatured() {
		return mFeatured;
	}

	public void setFeatured(int featured) {
		mFeatured = featured;
	}

	public String getShareURL() {
		return mShareURL;
	}

	public void setShareURL(String shareURL) {
		mShareURL = shareURL;
	}
	
	/**
	 * False both when the list was never created and when it is empty.
	 */
	public boolean hasApps() {
		return (mApps != null && mApps.size() > 0) ? true : false;
	}
	
	public boolean hasProductionStills() {
		return (mImages != null && mImages.size() > 0) ? true : false;
	}
	
	public boolean hasCinemaTimes() {
		return mHasTimes;
	}

	public void setHasTimes(boolean hasTimes) {
		mHasTimes = hasTimes;
	}

	/**
	 * Unlike the other add methods, this does not stamp the film id onto the added item.
	 */
	public void addExternalFilm(ExternalFilm ef) {
		if(mExtFilms == null) mExtFilms = new ArrayList<ExternalFilm>();
		mExtFilms.add(ef);
	}
	
	public List<ExternalFilm> getExternalFilms() {
		return mExtFilms;
	}
	
	public boolean hasTrailers() {
		return (mTrailers != null && mTrailers.size() > 0) ? true : false;
	}
	
	/**
	 * The trailer takes this film's id at the moment it is added, so setId must run before any
	 * child is added or the child keeps the older id.
	 */
	public void addTrailer(FilmTrailer ft) {
		if(mTrailers == null) mTrailers = new ArrayList<FilmTrailer>();
		ft.setFilmId(getId());
		mTrailers.add(ft);
	}
	
	public List<FilmTrailer> getTrailers() {
		return mTrailers;
	}
	
	public void addSocialLink(FilmSocialLink fsl) {
		if(mSocialLinks == null) mSocialLinks = new SparseArray<FilmSocialLink>();
		fsl.setFilmId(getId());
		mSocialLinks.append(fsl.getId(), fsl);
	}
	
	public SparseArray<FilmSocialLink> getSocialLinks() {
		return mSocialLinks;
	}
	
	public void addImage(FilmImage fi) {
		if(mImages == null) mImages = new ArrayList<FilmImage>();
		fi.setFilmId(getId());
		mImages.add(fi);
	}
	
	public List<FilmImage> getImages() {
		return mImages;
	}
	
	public void addApp(FilmApp fa) {
		if(mApps == null) mApps = new ArrayList<FilmApp>();
		fa.setFilmId(getId());
		mApps.add(fa);
	}
	
	public List<FilmApp> getApps() {
		return mApps;
	}
	
	public void addCastMember(FilmCastMember person) {
		if(mCast == null) mCast = new ArrayList<FilmCastMember>();
		person.setFilmId(getId());
		mCast.add(person);
	}
	
	public List<FilmCastMember> getCastMembers() {
		return mCast;
	}
	
	public void addCrewMember(FilmCrewMember person) {
		if(mCrew == null) mCrew = new ArrayList<FilmCrewMember>();
		person.setFilmId(getId());
		mCrew.add(person);
	}
	
	public List<FilmCrewMember> getCrewMembers() {
		return mCrew;
	}
	
	/**
	 * The list setters replace the whole collection and do not restamp film ids on the items
	 * passed in.
	 */
	public void setTrailers(List<FilmTrailer> trailers) {
		mTrailers = trailers;
	}
	
	public void setSocialLinks(SparseArray<FilmSocialLink> socialLinks) {
		mSocialLinks = socialLinks;
	}
	
	public void setImages(List<FilmImage> filmImages) {
		mImages = filmImages;
	}
	
	public void setApps(List<FilmApp> apps) {
		mApps = apps;
	}
	
	public void setCrew(List<FilmCrewMember> people) {
		mCrew = people;
	}
	
	public void setCast(List<FilmCastMember> people) {
		mCast = people;
	}
		
	/**
	 * True once the current time has passed the point five days before the release date. For
	 * example, a release three days ahead gives a cut-off two days ago, so the result is true; a
	 * release ten days ahead gives a cut-off five days ahead, so the result is false. A null,
	 * empty or unparsable date returns false.
	 */
	public boolean shouldShowCinemaTimes() {
		if(mReleaseDate != null && !mReleaseDate.equalsIgnoreCase("")) {
			try { 
				// The date has no time part, so the release is taken as local midnight on that
				// day.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				Date relDate = sdf.parse(mReleaseDate);
				
				Calendar cal = Calendar.getInstance();
				cal.setTime(relDate);
				// Calendar.add carries into month and year, so five days before the first of a
				// year lands in December of the year before.
				cal.add(Calendar.DAY_OF_YEAR, -5);
				Date pastDate = cal.getTime();
				
				Date now = new Date();
				
				if(pastDate.before(now)) return true;
				
			} catch(ParseException e) { }
		}
		
		return false;
	}
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
	
	@Override
	public String getIdColumnName() {
		return COLUMN_ID;
	}
	
	/**
	 * A blank Film serves as the prototype that tells the shared helper which table, columns and
	 * cursor mapping to use.
	 */
	public static Film getInstance(int id, SQLiteDatabase db) {
		Film f = new Film();
		return getInstance(f, id, db);
	}
	
	public static int findCount(SQLiteDatabase db) {
		Film f = new Film();
		return findCount(f, db);
	}
	
	/**
	 * Builds an optional filter on status_filter and on favourite. With statusfilter "incinema"
	 * and favourites true, where is "status_filter=? AND favourite=?" with parameters "incinema"
	 * and "1". With neither, where stays null and the parameter array is empty, so every row is
	 * returned.
	 */
	public static List<Film> find(String statusfilter, boolean favourites, boolean ascending, SQLiteDatabase db) {
		String where = null;
		List<String> params = new ArrayList<String>();
		Film f = new Film();
		
		if(statusfilter != null && !statusfilter.equalsIgnoreCase("")) {
			where = COLUMN_STATUS_FILTER + "=? ";
			params.add(statusfilter);
		}
		
		if(favourites) {
			if(where == null) {
				where = COLUMN_FAVOURITE + "=?";
			} else {
				where += "AND " + COLUMN_FAVOURITE + "=?";
			}
			
			// Matches the 1 that getValues writes for a favourite.
			params.add("1");
		}
		
		String[] ps = new String[params.size()];
		params.toArray(ps);
		
		String ord = " DESC";
		
		if(ascending) {
			ord = " ASC";
		}
		
		// release_date is a TEXT column, so ordering is by text. Dates in the yyyy-MM-dd form that
		// shouldShowCinemaTimes parses sort in date order as text.
		List<Film> films = find(f, Film.class, where, ps, COLUMN_RELEASE_DATE + ord, db);
		
		return films;
	}
	
	public static List<Film> findFeatured(SQLiteDatabase db) {
		Film f = new Film();
		// The bound "0" is text, but featured has INTEGER affinity, so SQLite compares it as the
		// number 0.
		List<Film> films = find(f, Film.class, COLUMN_FEATURED + ">?", new String[] { "0" }, 
			COLUMN_FEATURED + " DESC", db);
		
		return films;
	}
	
	@Override
	public String[] getSelectColumns() {
		// The order of this array is a contract with setupFromCursor, which reads by index.
		// Inserting a column here without the matching read there shifts every later field.
		String[] cols = {
			COLUMN_ID,
			COLUMN_TITLE,
			COLUMN_TAGLINE,
			COLUMN_DISTRIBUTOR,
			COLUMN_STATUS,
			COLUMN_STATUS_FILTER,
			COLUMN_RELEASE_DATE,
			COLUMN_RUNNING_TIME,
			COLUMN_UK_CERT,
			COLUMN_SYNOPSIS,
			COLUMN_GENRES,
			COLUMN_COMPANIES,
			COLUMN_FAVOURITE,
			COLUMN_VERSION,
			COLUMN_POSTER,
			COLUMN_BACKDROP,
			COLUMN_POSTER_URL,
			COLUMN_BACKDROP_URL,
			COLUMN_FANS,
			COLUMN_FOREGROUND_COLOR,
			COLUMN_BACKGROUND_COLOR,
			COLUMN_FEATURED,
			COLUMN_SHARE_URL,
			COLUMN_HAS_CINEMA_TIMES
		};
		
		return cols;
	}

	@Override
	public void setupFromCursor(Cursor cur) {
		// The cursor must already sit on the row to read. An empty or null cursor leaves the
		// object as it was.
		if(cur != null && cur.getCount() > 0) {
			int column = 0;
			
			setId(cur.getInt(column++));
			setTitle(cur.getString(column++));
			setTagline(cur.getString(column++));
			setDistributor(cur.getString(column++));
			setStatus(cur.getString(column++));
			setStatusFilter(cur.getString(column++));
			setReleaseDate(cur.getString(column++));
			setRunningTime(cur.getInt(column++));
			setUKCert(cur.getString(column++));
			setSynopsis(cur.getString(column++));
			setGenres(cur.getString(column++));
			setCompanies(cur.getString(column++));
			
			// Only the value 1 sets the flag. Any other value leaves the current value, which is
			// false on a fresh Film but not cleared on a reused one.
			int fav = cur.getInt(column++);
			
			if(fav == 1) {
				setFavourite(true);
			}
			
			setVersion(cur.getInt(column++));
			setPoster(cur.getString(column++));
			setBackdrop(cur.getString(column++));
			setPosterURL(cur.getString(column++));
			setBackdropURL(cur.getString(column++));
			setFans(cur.getInt(column++));
			setForegroundColor(cur.getInt(column++));
			setBackgroundColor(cur.getInt(column++));
			setFeatured(cur.getInt(column++));
			setShareURL(cur.getString(column++));
			
			// The same one-way rule as the favourite flag applies to the has_times column.
			int ht = cur.getInt(column++);
			
			if(ht == 1) {
				setHasTimes(true);
			}
		}
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		// IF NOT EXISTS makes this harmless on an existing database, but it also means a column
		// added here never reaches a table that was already created.
		String create = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
			COLUMN_ID + " INTEGER PRIMARY KEY, " +
			COLUMN_TITLE + " TEXT, " +
			COLUMN_TAGLINE + " TEXT, " +
			COLUMN_DISTRIBUTOR + " TEXT, " +
			COLUMN_STATUS + " TEXT, " +
			COLUMN_STATUS_FILTER + " TEXT, " +
			COLUMN_RELEASE_DATE + " TEXT, " +
			COLUMN_RUNNING_TIME + " INTEGER, " +
			COLUMN_UK_CERT + " TEXT, " +
			COLUMN_SYNOPSIS + " TEXT, " +
			COLUMN_GENRES + " TEXT, " +
			COLUMN_COMPANIES + " TEXT, " +
			COLUMN_FAVOURITE + " INTEGER, " +
			COLUMN_VERSION + " INTEGER, " +
			COLUMN_POSTER + " TEXT, " +
			COLUMN_BACKDROP + " TEXT, " +
			COLUMN_POSTER_URL + " TEXT, " +
			COLUMN_BACKDROP_URL + " TEXT, " +
			COLUMN_FANS + " INTEGER, " +
			COLUMN_FOREGROUND_COLOR + " INTEGER, " +
			COLUMN_BACKGROUND_COLOR + " INTEGER, " +
			COLUMN_FEATURED + " INTEGER, " +
			COLUMN_SHARE_URL + " TEXT, " +
			COLUMN_HAS_CINEMA_TIMES + " INTEGER)";
		
		db.execSQL(create);
	}

	@Override
	public ContentValues getValues() {
		// _id is left out, so the row id is handled outside this method. The child collections are
		// not included either.
		ContentValues values = new ContentValues();
		values.put(COLUMN_TITLE, getTitle());
		values.put(COLUMN_TAGLINE, getTagline());
		values.put(COLUMN_DISTRIBUTOR, getDistributor());
		values.put(COLUMN_STATUS, getStatus());
		values.put(COLUMN_STATUS_FILTER, getStatusFilter());
		values.put(COLUMN_RELEASE_DATE, getReleaseDate());
		values.put(COLUMN_RUNNING_TIME, getRunningTime());
		values.put(COLUMN_UK_CERT, getUKCert());
		values.put(COLUMN_SYNOPSIS, getSynopsis());
		values.put(COLUMN_GENRES, getGenres());
		values.put(COLUMN_COMPANIES, getCompanies());
		// Booleans are written as 1 or 0 so that the equality-to-1 checks in setupFromCursor and
		// the favourite filter in find match them.
		values.put(COLUMN_FAVOURITE, isFavourite() ? 1 : 0);
		values.put(COLUMN_VERSION, getVersion());
		values.put(COLUMN_POSTER, getPoster());
		values.put(COLUMN_BACKDROP, getBackdrop());
		values.put(COLUMN_POSTER_URL, getPosterURL());
		values.put(COLUMN_BACKDROP_URL, getBackdropURL());
		values.put(COLUMN_FANS, getFans());
		values.put(COLUMN_FOREGROUND_COLOR, getForegroundColor());
		values.put(COLUMN_BACKGROUND_COLOR, getBackgroundColor());
		values.put(COLUMN_FEATURED, getFeatured());
		values.put(COLUMN_SHARE_URL, getShareURL());
		values.put(COLUMN_HAS_CINEMA_TIMES, hasCinemaTimes() ? 1 : 0);
		
		return values;
	}
}
