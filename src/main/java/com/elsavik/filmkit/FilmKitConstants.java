/*
 * Gathers the server endpoints, Bundle extra keys, message codes and result keys that the helpers
 * and parsers share, either by implementing this interface or by naming its constants.
 */
package com.elsavik.filmkit;

public interface FilmKitConstants {

	/**
	 * Every endpoint below except the two push URLs is built from this base, so changing it moves
	 * them all.
	 */
	String ONLINE_URL = "https://api.movieapp.example";
	
	/**
	 * Endpoints that end in a slash take further path segments from callers. For example,
	 * FilmLinksParser appends key/, deviceid/, id/ and country/ segments to FILM_LINKS_GET.
	 */
	String FILMS_GET = ONLINE_URL + "/api/films/";
	String FILM_GET = ONLINE_URL + "/api/film/";
	String CINEMAS_GET = ONLINE_URL+"/api/cinemas";
	String CREATE_FAN = ONLINE_URL+"/api/createfan";
	String FAN_FILMS = ONLINE_URL+"/api/fans";
	String APPS_GET = ONLINE_URL+"/api/filmapps";
	String PROMOTIONS_GET = ONLINE_URL+"/api/promotions";
	String TIMES_GET = ONLINE_URL+"/api/times";
	String SHOWING_TRAILERS_GET = ONLINE_URL+"/api/showingtrailers";
	String FAV_CINEMAS_GET = ONLINE_URL+"/api/favcinemas";
	String CINEMA_FILMS_GET = ONLINE_URL+"/api/cinemafilms";
	String FILM_LINKS_GET = ONLINE_URL+"/api/filmlinks/";
	String SETACCOUNT_POST = ONLINE_URL+"/api/setaccountemail";
	/**
	 * FeedbackHelper posts its form fields to this endpoint.
	 */
	String FEEDBACK_POST = ONLINE_URL+"/api/feedback";
	String FANIT_POST = ONLINE_URL+"/api/fanit";
	String FAN_CINEMA = ONLINE_URL+"/api/fancinema";
	String CHECKIN_POST = ONLINE_URL+"/api/checkin";
	
	/**
	 * Bundle keys read by each helper's setupExtras. The sender and the reader must use the same
	 * constant, because a key that does not match reads back as 0 from getInt or null from
	 * getString.
	 */
	String EXTRA_FILM_ID = "com.elsavik.filmkit.id";
	String EXTRA_CINEMA_ID = "com.elsavik.filmkit.cinemaid";
	String EXTRA_CHECKIN_TYPE = "com.elsavik.filmkit.checkintype";
	String EXTRA_FILM_STATUS_FILTER = "com.elsavik.filmkit.filmstatus";
	String EXTRA_ITEM_ID = "com.elsavik.filmkit.itemid";
	String EXTRA_PAGESIZE = "com.elsavik.filmkit.pagesize";
	String EXTRA_PAGE = "com.elsavik.filmkit.page";
	String EXTRA_ACCOUNT_EMAIL = "com.elsavik.filmkit.accountemail";
	String EXTRA_DISTANCE = "com.elsavik.filmkit.distance";
	String EXTRA_OFFSET_DAYS = "com.elsavik.filmkit.offsetdays";
	String EXTRA_NUM_DAYS = "com.elsavik.filmkit.numdays";
	String EXTRA_IMAGE_VIEW_IDS = "com.elsavik.filmkit.imageviewids";
	String EXTRA_IMAGE_URLS = "com.elsavik.filmkit.imageurls";
	String EXTRA_IMAGE_WIDTH = "com.elsavik.filmkit.width";
	String EXTRA_IMAGE_HEIGHT = "com.elsavik.filmkit.height";
	String EXTRA_GOING_TIME = "com.elsavik.filmkit.goingtime";
	String EXTRA_GOING_DATE = "com.elsavik.filmkit.goingdate";
	String EXTRA_FILM_RATING = "com.elsavik.filmkit.filmrating";
	String EXTRA_CLEAN_DATA = "com.elsavik.filmkit.cleandata";
	String EXTRA_DELETE = "com.elsavik.filmkit.delete";
	/**
	 * Holds a parcelable list of ShowingTrailer items, which FeedbackHelper reads with
	 * getParcelableArrayList.
	 */
	String EXTRA_TRAILER_RATINGS = "com.elsavik.filmkit.trailerratings";
	String EXTRA_REGISTRATION_ID = "com.elsavik.filmkit.regid";
	String EXTRA_SUBTYPE = "com.elsavik.filmkit.subtype";
	String EXTRA_TYPE = "com.elsavik.filmkit.type";
	String EXTRA_TYPE_PARAMS = "com.elsavik.filmkit.typeparams";
	String EXTRA_LATITUDE = "com.elsavik.filmkit.latitude";
	String EXTRA_LONGITUDE = "com.elsavik.filmkit.longitude";
	String EXTRA_FILM_ACCESS_KEY = "com.elsavik.filmkit.accesskey";
	/**
	 * Carries the Messenger that FilmLinksHelper stores in setupExtras.
	 */
	String EXTRA_MESSENGER = "com.elsavik.filmkit.extmessenger";
	String EXTRA_FILM_LINK_TYPE = "com.elsavik.filmkit.filmlinktype";
	String EXTRA_BUNDLE_ID = "com.elsavik.filmkit.bundleid";
	
	/**
	 * Message codes passed to sendMessage and sendErrorMessage. FilmLinksHelper sends FINISHED_OK
	 * with a result list and FINISHED_ERROR with an error code.
	 */
	int MESSAGE_FINISHED_OK = 1;
	int MESSAGE_FINISHED_ERROR = 2;
	int MESSAGE_FINISHED_CLEAR = 3;
	int MESSAGE_FINISHED_ALL = 4;
	int MESSAGE_PROGRESS = 5;
	
	/**
	 * FilmLinksHelper sends ERROR_CODE_DATA_FAILED together with MESSAGE_FINISHED_ERROR when the
	 * links cannot be parsed.
	 */
	int ERROR_CODE_NO_NETWORK = 1;
	int ERROR_CODE_NO_WIFI = 2;
	int ERROR_CODE_DATA_FAILED = 3;
	int ERROR_CODE_LOCATION_UNKNOWN = 4;
	
	/**
	 * Keys under which results are handed back. For example, MESSAGE_FILM_LINKS carries the list
	 * that FilmLinksHelper sends.
	 */
	String MESSAGE_CINEMAS = "cinemas";
	String MESSAGE_FILM_IDS = "filmids";
	String MESSAGE_FILM_ID = "filmid";
	String MESSAGE_APPS = "apps";
	String MESSAGE_PROMOTIONS = "promotions";
	String MESSAGE_TIMES = "times";
	String MESSAGE_SHOWING_TRAILERS = "showingtrailers";
	String MESSAGE_FILM_LINKS = "film_links";
	String MESSAGE_VIEW_ID = "viewid";
	String MESSAGE_FILEPATH = "filepath";
	String MESSAGE_STATUS_MSG = "status_message";
	String MESSAGE_STATUS = "status";
	String MESSAGE_PROGRESS_STRING = "progress";
	String MESSAGE_ERROR_CODE = "error_code";
	
	String PARAM_STATUS = "status";
	String PARAM_WIDTH = "width";
	String PARAM_HEIGHT = "height";
	String PARAM_ID = "id";
	String PARAM_COUNTRY = "country";
	
	/**
	 * These are written out in full rather than built from ONLINE_URL, so a change to that base
	 * does not move them.
	 */
	String NOTIFICATION_REGISTER_URL = "https://api.movieapp.example/push/register";
	String NOTIFICATION_GET_ITEM_URL = "https://api.movieapp.example/push/fetch";
}
