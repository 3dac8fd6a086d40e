/*
 * Keeps one SQLiteOpenHelper for the film database and sends every read, save and delete through
 * it to the model classes. Each public data method first calls openDB, which opens one writable
 * connection, keeps it in mDb and reuses it. The method then passes that connection to static
 * finders or to insert, update and delete on Film, Cinema, FilmImage and the other row types.
 * Creation and upgrade run the same eleven createTable calls, and an upgrade drops everything
 * first, so stored data does not survive a version change. Readers return null, or -1 for the
 * count, when the connection is missing or closed.
 */
package com.elsavik.filmkit.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseArray;

import java.util.List;

public class FilmFactory extends SQLiteOpenHelper {

	private final static String LOG_TAG = FilmFactory.class.getSimpleName();
	
	/**
	 * Any change to this number makes SQLiteOpenHelper call onUpgrade on the next open, and
	 * onUpgrade here wipes every table; for example, a file stored at version 28 and opened with
	 * 29 loses all its rows.
	 */
	private static final int DATABASE_VERSION = 29;
	private static final String DATABASE_NAME = "Films";

	/**
	 * Opened once by openDB and reused by every later call; nothing in this class closes it.
	 */
	private SQLiteDatabase mDb;
	
	/**
	 * Single shared helper; only the first caller's Context reaches SQLiteOpenHelper, and later
	 * Context arguments are ignored.
	 */
	private static FilmFactory mInstance = null;
	
	private FilmFactory(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	public static FilmFactory getFactory(Context context) {
		if (mInstance == null) {
			mInstance = new FilmFactory(context);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {

		// These blank instances exist only to run their table DDL.
		Film f = new Film();
		f.createTable(database);
		FilmSocialLink fsl = new FilmSocialLink();
		fsl.createTable(database);
		FilmTrailer ft = new FilmTrailer();
		ft.createTable(database);
		FilmApp fa = new FilmApp();
		fa.createTable(database);
		FilmCastMember fcast = new FilmCastMember();
		fcast.createTable(database);
		FilmCrewMember fcrew = new FilmCrewMember();
		fcrew.createTable(database);
		FilmImage fimgs = new FilmImage();
		fimgs.createTable(database);
		ExternalFilm extfilm = new ExternalFilm();
		extfilm.createTable(database);
		Cinema cinema = new Cinema();
		cinema.createTable(database);
		FilmPromotion fp = new FilmPromotion();
		fp.createTable(database);
		ShowingTrailer st = new ShowingTrailer();
		st.createTable(database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		
		Log.d(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		
		// Drops every table that onCreate builds and then rebuilds them, so no row is carried over
		// from the old version.
		Film f = new Film();
		f.dropTable(database);
		FilmSocialLink fsl = new FilmSocialLink();
		fsl.dropTable(database);
		FilmTrailer ft = new FilmTrailer();
		ft.dropTable(database);
		FilmApp fa = new FilmApp();
		fa.dropTable(database);
		FilmCastMember fcast = new FilmCastMember();
		fcast.dropTable(database);
		FilmCrewMember fcrew = new FilmCrewMember();
		fcrew.dropTable(database);
		FilmImage fimgs = new FilmImage();
		fimgs.dropTable(database);
		ExternalFilm extfilm = new ExternalFilm();
		extfilm.dropTable(database);
		Cinema cinema = new Cinema();
		cinema.dropTable(database);
		FilmPromotion fp = new FilmPromotion();
		fp.dropTable(database);
		ShowingTrailer st = new ShowingTrailer();
		st.dropTable(database);
		
		onCreate(database);
	}

	public Cinema getCinema(int id) {
		
		openDB();
		
		// Stays null when the connection is missing or closed, which is the same result as an
		// unknown id.
		Cinema ret = null;
		if (mDb != null && mDb.isOpen()) {
			ret = Cinema.getInstance(id, mDb);
		}
		return ret;
	}
	
	public List<Cinema> getMyCinemas() {
		
		openDB();
		
		List<Cinema> ret = null;
		if (mDb != null && mDb.isOpen()) {
			ret = Cinema.findMyCinemas(mDb);
		}
		return ret;
	}
	
	public List<Film> getFeaturedFilms() {
		
		openDB();
		
		List<Film> ret = null;
		if (mDb != null && mDb.isOpen()) {
			ret = Film.findFeatured(mDb);
		}
		return ret;
	}
	
	public int getFilmCount() {
		
		openDB();
		
		// -1 marks an unavailable database, as distinct from a real count of 0.
		int ret = -1;
		if (mDb != null && mDb.isOpen()) {
			ret = Film.findCount(mDb);
		}
		return ret;
	}
	
	public List<Film> getFilms(boolean ascending) {
		
		// Delegates with a null type and favourites false; Film.find decides what those mean.
		return getFilms(null, false, ascending);
	}
	
	public List<Film> getFilms(String type, boolean favourites, boolean ascending) {
		
		openDB();
		
		List<Film> ret = null;
		if (mDb != null && mDb.isOpen()) {
			ret = Film.find(type, favourites, ascending, mDb);
		}
		
		return ret;
	}
	
	public Film getFilm(int id, boolean withrelatives) {
		
		openDB();
		Film ret = null;
		if (mDb != null && mDb.isOpen()) {
			ret = Film.getInstance(id, mDb);
			// Relatives are fetched only when a film was found and they were asked for, and each
			// lookup is keyed on the film's id. External films are not loaded here;
			// getExternalFilms reads them on its own.
			if (ret != null && withrelatives) {
				ret.setTrailers(FilmTrailer.find(ret.getId(), mDb));
				ret.setApps(FilmApp.find(ret.getId(), mDb));
				ret.setSocialLinks(FilmSocialLink.find(ret.getId(), mDb));
				ret.setCast(FilmCastMember.find(ret.getId(), mDb));
				ret.setCrew(FilmCrewMember.find(ret.getId(), mDb));
				ret.setImages(FilmImage.find(ret.getId(), mDb));
			}
		}
		
		return ret;
	}
	
	public void saveCinema(Cinema c) {
		openDB();
		
		if (mDb != null && mDb.isOpen()) {
			// Upsert by id: if the row already exists it is updated, otherwise it is inserted. For
			// example, a stored id 7 leads to update and an unknown id leads to insert.
			Cinema old = Cinema.getInstance(c.getId(), mDb);
			if (old != null) {
				c.update(mDb);
			} else {
				c.insert(mDb);
			}
		}
	}
	
	public void saveShowingTrailer(ShowingTrailer st) {
		openDB();
		
		if (mDb != null && mDb.isOpen()) {
			ShowingTrailer old = ShowingTrailer.getInstance(st.getId(), mDb);
			if (old != null) {
				st.update(mDb);
			} else {
				st.insert(mDb);
			}
		}
	}
	
	/**
	 * The film row is upserted by id first, the same way saveCinema works, before any relatives
	 * are touched.
	 */
	public void saveFilm(Film f, boolean withrelatives) {
		openDB();
		if (mDb != null && mDb.isOpen()) {
			Film old = Film.getInstance(f.getId(), mDb);
			if (old != null) {
				f.update(mDb);
			} else {
				f.insert(mDb);
			}
			
			// Each relative table is cleared for this film and then refilled from the object's
			// lists, so the stored rows end up matching the object. A null list leaves that table
			// empty for the film. Rows are inserted as given, and nothing here sets their film id.
			if (withrelatives) {
				FilmTrailer.deleteByFilm(f.getId(), mDb);
				List<FilmTrailer> trailers = f.getTrailers();
				if (trailers != null) {
					for (FilmTrailer t : trailers) {
						t.insert(mDb);
					}
				}
				
				FilmApp.deleteByFilm(f.getId(), mDb);
				List<FilmApp> apps = f.getApps();
				if (apps != null) {
					for (FilmApp app : apps) {
						app.insert(mDb);
					}
				}
				
				FilmSocialLink.deleteByFilm(f.getId(), mDb);
				// The SparseArray is walked by position, and keyAt(i) followed by get(key) returns
				// the entry at that position.
				SparseArray<FilmSocialLink> links = f.getSocialLinks();
				if (links != null) {
					for (int i = 0; i < links.size(); i++) {
						int key = links.keyAt(i);
						FilmSocialLink t = links.get(key);
						t.insert(mDb);
					}
				}
				
				FilmCrewMember.deleteByFilm(f.getId(), mDb);
				List<FilmCrewMember> crew = f.getCrewMembers();
				if (crew != null) {
					for (FilmCrewMember c : crew) {
						c.insert(mDb);
					}
				}
				
				FilmCastMember.deleteByFilm(f.getId(), mDb);
				List<FilmCastMember> cast = f.getCastMembers();
				if (cast != null) {
					for (FilmCastMember m : cast) {
						m.insert(mDb);
					}
				}
				
				FilmImage.deleteByFilm(f.getId(), mDb);
				List<FilmImage> images = f.getImages();
				if (images != null) {
					for (FilmImage img : images) {
						img.insert(mDb);
					}
				}
				
				// Unlike the tables above, external films are cleared only when the list is
				// non-null. A null list keeps the stored rows, while an empty list removes them.
				List<ExternalFilm> extFilms = f.getExternalFilms();
				if (extFilms != null) {
					ExternalFilm.deleteByFilm(f.getId(), mDb);
					for (ExternalFilm film : extFilms) {
						film.insert(mDb);
					}
				}
			}
		}
	}
	
	public void saveFilmApp(FilmApp fa) {
		openDB();
		if (mDb != null && mDb.isOpen()) {
			FilmApp old = FilmApp.getInstance(fa.getId(), mDb);
			if (old != null) {
				fa.update(mDb);
			} else {
				fa.insert(mDb);
			}
		}
	}
	
	public void deleteFilm(int id) {
		openDB();
		if (mDb != null && mDb.isOpen()) {
			// Nothing happens when no film has this id. Trailers, apps, social links, cast, crew,
			// images and external films are removed before the film row itself.
			Film old = Film.getInstance(id, mDb);
			if (old != null) {
				FilmTrailer.deleteByFilm(old.getId(), mDb);
				FilmApp.deleteByFilm(old.getId(), mDb);
				FilmSocialLink.deleteByFilm(old.getId(), mDb);
				FilmCastMember.deleteByFilm(old.getId(), mDb);
				FilmCrewMember.deleteByFilm(old.getId(), mDb);
				FilmImage.deleteByFilm(old.getId(), mDb);
				ExternalFilm.deleteByFilm(old.getId(), mDb);
				old.delete(mDb);
			}
		}
	}
	
	/**
	 * Does nothing when no cinema has this id.
	 */
	public void deleteCinema(int id) {
		openDB();
		if (mDb != null && mDb.isOpen()) {
			Cinema old = Cinema.getInstance(id, mDb);
			if (old != null) {
				old.delete(mDb);
			}
		}
	}
	
	/**
	 * Empties promotions by dropping and recreating the table rather than deleting its rows.
	 */
	public void deleteAllPromos() {
		openDB();
		if (mDb != null && mDb.isOpen()) {
			FilmPromotion fp = new FilmPromotion();
			fp.dropTable(mDb);
			fp.createTable(mDb);
		}
	}
	
	public void deleteAllCinemas() {
		openDB();
		if (mDb != null && mDb.isOpen()) {
			Cinema c = new Cinema();
			c.dropTable(mDb);
			c.createTable(mDb);
		}
	}
	
	/**
	 * All eight film-related tables are dropped first and then recreated from the same instances.
	 * Cinemas, promotions and showing trailers are left untouched.
	 */
	public void deleteAllFilms() {
		openDB();
		if (mDb != null && mDb.isOpen()) {
			Film f = new Film();
			f.dropTable(mDb);
			FilmSocialLink fsl = new FilmSocialLink();
			fsl.dropTable(mDb);
			FilmTrailer ft = new FilmTrailer();
			ft.dropTable(mDb);
			FilmApp fa = new FilmApp();
			fa.dropTable(mDb);
			FilmCastMember fcast = new FilmCastMember();
			fcast.dropTable(mDb);
			FilmCrewMember fcrew = new FilmCrewMember();
			fcrew.dropTable(mDb);
			FilmImage fimgs = new FilmImage();
			fimgs.dropTable(mDb);
			ExternalFilm extfilm = new ExternalFilm();
			extfilm.dropTable(mDb);
			f.createTable(mDb);
			fsl.createTable(mDb);
			ft.createTable(mDb);
			fa.createTable(mDb);
			fcast.createTable(mDb);
			fcrew.createTable(mDb);
			fimgs.createTable(mDb);
			extfilm.createTable(mDb);
		}
	}
	
	public FilmTrailer getFilmTrailer(int id) {
		
		openDB();
		FilmTrailer ret = null;
		if (mDb != null && mDb.isOpen()) {
			ret = FilmTrailer.getInstance(id, mDb);
		}
		
		return ret;
	}
	
	public List<FilmTrailer> getTrailers(int id) {
		
		openDB();
		List<FilmTrailer> ret = null;
		if (mDb != null && mDb.isOpen()) {
			ret = FilmTrailer.find(id, mDb);
		}
		
		return ret;
	}
	
	public SparseArray<FilmSocialLink> getSocialLinks(int id) {
		
		openDB();
		SparseArray<FilmSocialLink> ret = null;
		if (mDb != null && mDb.isOpen()) {
			ret = FilmSocialLink.find(id, mDb);
		}
		
		return ret;
	}
	
	public List<FilmImage> getFilmImages(int id) {
		
		openDB();
		
		List<FilmImage> ret = null;
		if (mDb != null && mDb.isOpen()) {
			ret = FilmImage.find(id, mDb);
		}
		return ret;
	}
	
	public FilmApp getApp(int id) {
		
		openDB();
		
		FilmApp ret = null;
		if (mDb != null && mDb.isOpen()) {
			ret = FilmApp.getInstance(id, mDb);
		}
		
		return ret;
	}
	
	public List<FilmPromotion> getFilmPromotions() {
		
		openDB();
		
		List<FilmPromotion> ret = null;
		if (mDb != null && mDb.isOpen()) {
			ret = FilmPromotion.findCurrentPromotions(mDb);
		}
		
		return ret;
	}
	
	public FilmPromotion getFilmPromotion(int id) {
		
		openDB();
		
		FilmPromotion ret = null;
		if (mDb != null && mDb.isOpen()) {
			ret = FilmPromotion.getInstance(id, mDb);
		}
		
		return ret;
	}
	
	public void saveFilmPromotion(FilmPromotion fp) {
		openDB();
		if (mDb != null && mDb.isOpen()) {
			FilmPromotion old = FilmPromotion.getInstance(fp.getId(), mDb);
			if (old != null) {
				fp.update(mDb);
			} else {
				fp.insert(mDb);
			}
		}
	}
	
	public FilmImage getFilmImage(int id) {
		
		openDB();
		
		FilmImage ret = null;
		if (mDb != null && mDb.isOpen()) {
			ret = FilmImage.getInstance(id, mDb);
		}
		return ret;
	}
	
	public List<FilmApp> getAppsByType(int type, int subtype) {
		
		openDB();
		
		List<FilmApp> ret = null;
		if (mDb != null && mDb.isOpen()) {
			ret = FilmApp.findByType(type, subtype, mDb);
		}
		
		return ret;
	}
	
	public List<FilmApp> getApps(int id) {
		
		openDB();
		
		List<FilmApp> ret = null;
		if (mDb != null && mDb.isOpen()) {
			ret = FilmApp.find(id, mDb);
		}
		
		return ret;
	}
	
	public List<ExternalFilm> getExternalFilms(int filmId) {
		
		openDB();
		
		List<ExternalFilm> ret = null;
		if (mDb != null && mDb.isOpen()) {
			ret = ExternalFilm.find(filmId, mDb);
		}
		
		return ret;
	}
	
	public List<FilmCastMember> getFilmCast(int id) {
		
		openDB();
		
		List<FilmCastMember> ret = null;
		if (mDb != null && mDb.isOpen()) {
			ret = FilmCastMember.find(id, mDb);
		}
		
		return ret;
	}
	
	public List<FilmCrewMember> getFilmCrew(int id) {
		
		openDB();
		
		List<FilmCrewMember> ret = null;
		if (mDb != null && mDb.isOpen()) {
			ret = FilmCrewMember.find(id, mDb);
		}
		
		return ret;
	}
	
	/**
	 * Opens the connection on the first call only. getWritableDatabase itself runs onCreate or
	 * onUpgrade when the file is new or its version differs. onCreate then runs once more here, so
	 * every createTable must accept a table that already exists.
	 */
	private void openDB() {
		if (mDb == null) {
			mDb = getWritableDatabase();
			onCreate(mDb);
		}
	}
	
}
