package com.elsavik.filmkit;

import android.app.IntentService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import com.elsavik.filmkit.model.Film;
import com.elsavik.filmkit.model.FilmApp;
import com.elsavik.filmkit.model.FilmFactory;
import com.elsavik.filmkit.model.FilmImage;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Intent service that can be used from your UI to get information about films into the cache that can
 * then be fetched by using a {@link FilmFactory}.
 * 
 * An optional status extra becomes part of the url for the Film API that is used to get the film information.
 * 
 * <p>The service can also be given more extras in order to customise the results that come back.
 * 
 * <ul>
 * <li>'com.elsavik.filmkit.height' - Height that will go into url</li>
 * <li>'com.elsavik.filmkit.width' - Width that will go into url</li>
 * <li>'com.elsavik.filmkit.id' - The id of a single film we are interested in</li>
 * <li>'com.elsavik.filmkit.filmstatus' - Status that we are interested in</li>
 * <li>'com.elsavik.filmkit.cleandata' - Clean up the film folder, default = true</li>
 * <li>'com.elsavik.filmkit.accesskey' - Access key required by API</li>
 * <li>'com.elsavik.filmkit.extmessenger' - Messenger that will receive any messages, should implement a handler, required</li>
 * </ul>
 * 
 * Downloading of images is handled by {@link DownloadFileTask} and progress will be sent using the messenger.
 * Messages are returned about completion of this service by using a Messenger which should be passed to the
 * service as an extra with key 'com.elsavik.filmkit.extmessenger'
 * 
 * <p>Example usage in calling Activity:
 * 
 * <pre>
 * Handler mainhandler = new Handler() {
 * 	&#064;Override
 * 	public void handleMessage(Message msg) {
 * 		Bundle data = msg.getData();
 * 		int status = data.getInt("status");
 * 
 *		if (status == 1) {
 * 			// Images so reload the field
 *     		updateFilmList();
 *		} else if (status == 5) { 
 *			// Progress update
 *			String progressmsg = data.getString("progress");
 *			mSituation.setText(progressmsg);
 * 		} else if (status == 3) {
 *			// No films found
 * 			updateFilmList();
 * 			mProgress.setVisibility(View.GONE);
 * 			mSituation.setVisibility(View.GONE);
 * 		} else if (status == 4) {
 * 			// Complete message
 * 			updateFilmList();
 * 			mProgress.setVisibility(View.GONE);
 * 			mSituation.setVisibility(View.GONE);
 * 		} else { 
 * 			// Error message
 * 			int error = data.getInt("error_code");
 * 			if (error > 0) {
 * 				String msgstr = FanKitUtils.getErrorMessage(error);
 * 				mSituation.setText(msgstr);
 * 			}					
 * 			mProgress.setVisibility(View.GONE);
 * 		}
 * 	}
 * };
 * 
 * Messenger externalMessenger = new Messenger(mainhandler);
 * 
 * Intent mServiceIntent = new Intent(this.getActivity(), FilmsHelper.class);
 * mServiceIntent.putExtra("com.elsavik.filmkit.filmstatus", status);
 * mServiceIntent.putExtra("com.elsavik.filmkit.accesskey", FanKitConstants.ACCESS_KEY);
 * mServiceIntent.putExtra("com.elsavik.filmkit.extmessenger", externalMessenger);
 * this.getActivity().startService(mServiceIntent);
 * </pre>
 * 
 * 
 *
 */
public class FilmsHelper extends IntentService implements DownloadFileTask.OnDownloadURLCompleted, FilmKitConstants, ProgressSeeker {

	private static final String LOG_TAG = FilmsHelper.class.getSimpleName();
	
	public static final String CACHE_PATH = "films";
	public static final String CACHE_PATH_TMP = "filmstmp";
	private static final String CACHE_FILE = "films.json";
	
	private static final String FAN_CACHE_FILE = "fans.json";
	private static final String FAV_CINEMA_FILE = "fav_cinemas.json";
	private static final String PROMOTIONS_FILE = "promos.json";
	
	/**
	 * Maps film id to the image URLs still to download. An entry is removed once its set empties,
	 * so the size is the number of films with pending images.
	 */
	private SparseArray<Set<String>> mImages = new SparseArray<Set<String>>();
	
	private SparseArray<Film> mFilms;
	
	private String mAccessKey;
	
	private int mFilmId;
	private boolean mCleanData;
	
	private String mStatus;
	private int mWidth;
	private int mHeight;
	private Messenger mMessenger;
	
	private int mTotalImages;
	
	private FilmFactory mFilmFactory;
	
	public FilmsHelper() {
		super(FilmsHelper.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(LOG_TAG, "FilmHelper");
		
		if (intent != null) {
			mFilmFactory = FilmFactory.getFactory(this);
			
			ConnectivityManager connManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
	        NetworkInfo network = connManager.getActiveNetworkInfo();
	        
	        Bundle extras = intent.getExtras();
	        if (extras != null) {
	        	mFilmId = extras.getInt(EXTRA_FILM_ID, 0);
	        	mHeight = extras.getInt(EXTRA_IMAGE_HEIGHT, 0);
	        	mWidth = extras.getInt(EXTRA_IMAGE_WIDTH, 0);
	        	mStatus = extras.getString(EXTRA_FILM_STATUS_FILTER);
	        	mAccessKey = extras.getString(EXTRA_FILM_ACCESS_KEY);
	        	mMessenger = (Messenger)extras.get(EXTRA_MESSENGER);
	    		
	    		// Cleanup runs unless the caller explicitly passes false.
	    		mCleanData = extras.getBoolean(EXTRA_CLEAN_DATA, true);
	        }
	        
	        if (network != null && network.isConnectedOrConnecting()) {
            	sendProgressMessage("Starting film data sync....");
            	
            	// Without an access key nothing is fetched, and the failure message at the end is
            	// sent.
            	if (mAccessKey != null) {
            		String url = getFilmAPIUrl();
            		
        			File basepath = new File(getExternalFilesDir(null), CACHE_PATH);
        			File tmppath = new File(getExternalFilesDir(null), CACHE_PATH_TMP);
        			// DownloadFileTask is given both folders, tmp first, so both are created up
        			// front.
        			if (!basepath.exists()) {
        				basepath.mkdirs();
        			}
        			
        			if (!tmppath.exists()) {
        				tmppath.mkdirs();
        			}
        			
        			sendProgressMessage("Downloading film data");
        			FilmsParser parser = new FilmsParser(this, url, basepath, CACHE_FILE);
        			// A null result skips straight to the failure message at the end.
        			mFilms = parser.parse();
        			
            		if (mFilms != null) {
            			if (mFilms.size() != 0) {
            			
    	        			sendProgressMessage("Found " + mFilms.size() + " films in data");
    	        			
    	        			for (int i=0;i<mFilms.size();i++) {
    	        				int key = mFilms.keyAt(i);
    	        				Film film = mFilms.get(key);
    	        				
    	        				boolean update = true;
    	        				
    	        				Film prevfilm = mFilmFactory.getFilm(film.getId(), false);
    	        				if (prevfilm != null) {
    	        					Log.d(LOG_TAG, "Got film with id: " + prevfilm.getId() + " version: " + prevfilm.getVersion());
    	        					// Equal versions are skipped too. Stored 3 against incoming 3
    	        					// keeps the stored film; incoming 4 replaces it.
    	        					if (prevfilm.getVersion() >= film.getVersion()) {
    	        						update = false;
    	        					}
    	        				} else {
    	        					Log.d(LOG_TAG, "Film not found: " + film.getId());
    	        				}
    	        				
    	        				if (update) {
    	        					sendProgressMessage("Updating " + film.getTitle());
    	        					Log.d(LOG_TAG, "Updating film with id: " + film.getId() + " version: " + film.getVersion());
    	        					// The incoming record replaces the stored one, so the
    	        					// favourite flag is copied across before saving.
    	        					if (prevfilm != null) {
    	        						// Favourite flag should carry over
    	        						film.setFavourite(prevfilm.isFavourite());
    	        					}
    	        					mFilmFactory.saveFilm(film, true);

    	        					// A set, so a URL used for more than one image of a film is
    	        					// listed once.
    	        					Set<String> images = new HashSet<String>();
    	        					
    	        					String poster = film.getPosterURL();
    	        					if (poster != null) {
    	        						images.add(poster);
    	        					}
    	        					
    	        					String backdrop = film.getBackdropURL();
    	        					if (backdrop != null) {
    	        						images.add(backdrop);
    	        					}
    	        					
    	        					List<FilmApp> apps = film.getApps();
    	        					if (apps != null && apps.size() > 0) {
    	        						for (FilmApp filmApp : apps) {
    	        							if (filmApp != null) {
	    	        							String thumbUrl = filmApp.getThumbnailURL();
	    	        							if (thumbUrl != null) {
	    	        								images.add(thumbUrl);
	    	        							}
	    	        							
	    	        							String iconUrl = filmApp.getIconURL();
	    	        							if (iconUrl != null) {
	    	        								images.add(iconUrl);
	    	        							}
	    	        							
	    	        							String bannerUrl = filmApp.getBannerURL();
	    	        							if (bannerUrl != null) {
	    	        								images.add(bannerUrl);
	    	        							}
    	        							}
    	        						}
    	        					}
    	        					
    	        					// Add to list of download images
    	        					if (images.size() > 0) {
    	        						// Only updated films with at least one URL are tracked,
    	        						// keyed by film id.
    	        						mImages.put(film.getId(), images);
    	        					}
    	        				}
    	        			}
    	        			
    	        			// Fan, cinema and promotion data are fetched only with the full list,
    	        			// that is, when no single film id was asked for.
    	        			if (mFilmId == 0) {
    	        				processFanInformation(basepath);
    	        			
    	        				// Only do cleanup when the full film list was fetched
    	        				cleanUpFilms(basepath);
    	        			}
    	        			
    	        			// downloadImages always returns true, so after a non-empty list the
    	        			// end-of-method failure message is never sent. Completion is then
    	        			// signalled by status 4.
    	        			if (downloadImages(basepath, tmppath)) {
    	        				return;
    	        			}
            			} else {
            				Log.d(LOG_TAG, "No films in info sending clear message");
            				// Status 3 tells the caller there are no films. Execution then also
            				// reaches the failure message below.
            				sendMessage(0, MESSAGE_FINISHED_CLEAR);
            			}
            		}
            	}
            } else {
            	sendProgressMessage("Film download failed");
            	// This is the same status 2, error 1 pair that FilmTimesHelper sends without a
            	// network.
            	sendErrorMessage(MESSAGE_FINISHED_ERROR, ERROR_CODE_NO_NETWORK);
            	return;
            }
		}
		
		// Reached when the access key is missing, when parsing gave null, or when the list was
		// empty.
		sendProgressMessage("Film download failed");
		sendMessage(0, MESSAGE_FINISHED_ERROR);
	}
	
	/**
	 * With id 42, width 300 and no height or status, this gives
	 * ".../api/film/key/<key>/id/42/width/300". Id 0 uses ".../api/films/key/<key>" instead. A
	 * negative id gets the single-film path with no id segment.
	 */
	private String getFilmAPIUrl() {
		String url;
		// If full list of films then default to a different webservice url
		if (mFilmId == 0) {
			url = "https://api.moviesource.example/api/films/key/" + mAccessKey;
    	} else {
    		url = "https://api.moviesource.example/api/film/key/" + mAccessKey;
    	}
    	
    	if (mFilmId > 0) {
    		url += "/id/" + mFilmId;
    	}
    	
    	if (mWidth > 0) {
    		url += "/width/" + mWidth;
    	}
    	
    	if (mHeight > 0) {
    		url += "/height/" + mHeight;
    	}
    	
    	if (mStatus != null) {
    		url += "/status/" + mStatus;
    	}
    	
    	// Keep the access key out of the log
    	Log.d(LOG_TAG, "URL: " + url.replace(String.valueOf(mAccessKey), "****"));
    	return url;
	}
	
	/**
	 * Runs the fan, favourite cinema and promotion parsers in that order. Each has its own cache
	 * file in the films folder, and all use the same device id.
	 */
	private void processFanInformation(File basepath) {
		sendProgressMessage("Getting fan information");
		// Get the fan information
    	DeviceUuidFactory uuid = new DeviceUuidFactory(getBaseContext());
		String deviceid = uuid.getDeviceUuid().toString();
		
		FanParser fans = new FanParser(this, mFilmFactory, deviceid, mAccessKey, basepath, FAN_CACHE_FILE);
		fans.parse();
		
		CinemasParser cinparser = new CinemasParser(this, mFilmFactory, mAccessKey, deviceid,
				basepath, FAV_CINEMA_FILE);
		cinparser.parse();
		
		PromotionsParser prparser = new PromotionsParser(this, mFilmFactory, mAccessKey, deviceid,
				basepath, PROMOTIONS_FILE);
		prparser.parse();
	}
	
	/**
	 * Starts one DownloadFileTask per film with all of that film's URLs. mTotalImages counts
	 * films, not images, so three films with five images each show "0/3". With nothing to fetch,
	 * status 4 is sent at once.
	 */
	private boolean downloadImages(File basepath, File tmppath) {
		if (mImages.size() > 0) {
			mTotalImages = mImages.size();
			sendProgressMessage("Downloading images (0/" + mTotalImages + ")");
			// Finished tasks remove their film from mImages, so the tasks start from a copy.
			SparseArray<Set<String>> pending = new SparseArray<Set<String>>();
			for (int i=0;i<mTotalImages;i++) {
				pending.put(mImages.keyAt(i), mImages.valueAt(i));
			}
			for (int i=0;i<pending.size();i++) {
				int key = pending.keyAt(i);
    			Set<String> filmimages = pending.get(key);
    			String[] imgs = filmimages.toArray(new String[filmimages.size()]);
    			
    			DownloadFileTask dft = new DownloadFileTask(tmppath, basepath);
    			dft.setOnURLCompletedListener(this, key);
    			dft.execute(imgs);
    		}
    		return true;
		} else {
			sendProgressMessage("Finished");
			sendMessage(0, MESSAGE_FINISHED_ALL);
			return true;
		}
	}
	
	/**
	 * Runs only when cleandata is set. Stored films missing from the fetched list lose their image
	 * files and database row, except favourites, which are kept and marked as awaiting home
	 * release. A "Removing" progress message goes out for every stored film, including the ones
	 * that are kept.
	 */
	private void cleanUpFilms(File basepath) {
		if (mCleanData) {
			sendProgressMessage("Removing old film information");
			List<Film> curFilms = mFilmFactory.getFilms(true);
			for (Film curfilm : curFilms) {
				sendProgressMessage("Removing " + curfilm.getTitle());
				int curid = curfilm.getId();
				if (mFilms.indexOfKey(curid) < 0) {
					// Favourites are kept but their status is reset
					if (!curfilm.isFavourite()) {
						// No longer exists so we need to remove images and DB entry
						String posterfile = curfilm.getPoster();
						removeImageFile(basepath, posterfile);
						
						String backfile = curfilm.getBackdrop();
						removeImageFile(basepath, backfile);
						
						
						List<FilmImage> thumbs = mFilmFactory.getFilmImages(curid);
						Log.d(LOG_TAG, "No thumbs to remove: " + thumbs.size());
						
						for (FilmImage filmImage : thumbs) {
							String file = filmImage.getFilename();
							removeImageFile(basepath, file);
							
							String thumb = filmImage.getThumbnail();
							removeImageFile(basepath, thumb);
							
							Log.d(LOG_TAG, "Removing thumb: " + thumb);
						}
					
						mFilmFactory.deleteFilm(curid);
					} else {
						// Favourite: mark as awaiting home release
						curfilm.setStatus("Awaiting home release");
						curfilm.setStatusFilter(Film.STATUS_AWAITING_HOME);
						mFilmFactory.saveFilm(curfilm, false);
					}
				}
			}
		}
	}
	
	/**
	 * Skips null names and missing files. The result of delete is not checked.
	 */
	private void removeImageFile(File basepath, String filename) {
		if (filename != null) {
			File pimage = new File(basepath, filename);
			if (pimage.exists()) {
				pimage.delete();
			}
		}
	}

	@Override
	public void onTaskCompleted(String url, int status, int parentId) {
		if (mImages != null) {
			Set<String> images = mImages.get(parentId);
			if (images != null) {
				// update the progress set
				images.remove(url);
			}
			
			if (images == null || images.size() == 0) {
				// All the images for this film have been downloaded
				mImages.remove(parentId);

				
				int done = (mTotalImages - mImages.size());
				sendProgressMessage("Downloading images (" + done + "/" + mTotalImages + ")");
				sendMessage(parentId, MESSAGE_FINISHED_OK);
				
				// No films left with pending images so we are completed
				if (mImages.size() == 0) {
					sendMessage(0, MESSAGE_FINISHED_ALL);
				}
			}
		}
	}
	
	@Override
	public void sendProgressMessage(String progress) {
		if (mMessenger != null) {
	    	try {
	    		Message msg = Message.obtain();
	    		Bundle data = new Bundle();
	    		
	    		data.putInt(MESSAGE_STATUS, MESSAGE_PROGRESS);
	    		data.putString(MESSAGE_PROGRESS_STRING, progress);
	    		
	    		msg.setData(data);
	    		mMessenger.send(msg);
	    	} catch (RemoteException re) {
	    		Log.e(LOG_TAG, "Exception sending message", re);
	    	}
	    }
	}
	
	/**
	 * The film id comes first and the status second. The id travels in the Bundle as "filmid".
	 */
	private void sendMessage(int filmid, int messageid) {
		if (mMessenger != null) {
	    	try {
	    		Message msg = Message.obtain();
	    		Bundle data = new Bundle();
	    		
	    		data.putInt(MESSAGE_STATUS, messageid);
	    		data.putInt(MESSAGE_FILM_ID, filmid);
	    		msg.setData(data);
	    		mMessenger.send(msg);
	    	} catch (RemoteException re) {
	    		Log.e(LOG_TAG, "Exception sending message", re);
	    	}
	    }
	}
	
	private void sendErrorMessage(int messageid, int errorcode) {
		if (mMessenger != null) {
	    	try {
	    		Message msg = Message.obtain();
	    		Bundle data = new Bundle();
	    		
	    		data.putInt(MESSAGE_STATUS, messageid);
	    		data.putInt(MESSAGE_ERROR_CODE, errorcode);
	    		
	    		msg.setData(data);
	    		mMessenger.send(msg);
	    	} catch (RemoteException re) {
	    		Log.e(LOG_TAG, "Exception sending message", re);
	    	}
	    }
	}
}
