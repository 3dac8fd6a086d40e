package com.elsavik.filmkit;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.elsavik.filmkit.model.FilmTimes;

import java.io.File;
import java.util.ArrayList;

/**
 * <p>Extension of {@link IntentService} that can be called from your application to get film show times for
 * a film at a given cinema or near the current location.
 * 
 * Should be called like the example below and will create a {@link Handler} for the messages from the
 * service.
 * 
 * <pre>
 * Handler mainhandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			int status = data.getInt("status");
			
			if (status == 1) {
				mTimesProgress.setVisibility(View.GONE);
				mTimesText.setVisibility(View.GONE);
				mTimesGroup.setVisibility(View.VISIBLE);
				
				ArrayList<FilmTimes> ftimes = data.getParcelableArrayList("times");
				if (ftimes != null && ftimes.size() > 0) {
					updateTimesView(ftimes);
				}
			} else if (status == 5) { 
				// Progress update
				String progressmsg = data.getString("progress");
				mTimesText.setText(progressmsg);
			} else {
				int error = data.getInt("error_code");
				if (error > 0) {
					String msgstr = FilmKitUtils.getErrorMessage(error);
					mTimesText.setText(msgstr);
				}					
				mTimesProgress.setVisibility(View.GONE);
			}
		}
 * };
 * 
 * Messenger externalmessenger = new Messenger(mainhandler);
 * 
 * Intent filmtimest = new Intent(this.getActivity(), FilmTimesHelper.class);
 * filmtimest.putExtra("com.elsavik.filmkit.accesskey", FanKitConstants.ACCESS_KEY);
 * filmtimest.putExtra("com.elsavik.filmkit.id", filmid.intValue());
 * filmtimest.putExtra("com.elsavik.filmkit.extmessenger", externalmessenger);
 * 
 * if (cinema != null) {
 * 	filmtimest.putExtra("com.elsavik.filmkit.cinemaid", cinema.getId());
 * } else {
 * 	filmtimest.putExtra("com.elsavik.filmkit.distance", distance);
 * }
 * 
 * this.getActivity().startService(filmtimest);
 * 
 * </pre>
 * 
 * <p>Requires 'com.elsavik.filmkit.extmessenger' extra of type {@link Messenger} that points
 * to a {@link Handler} to receive messages.
 * 
 *
 */
public class FilmTimesHelper extends IntentService implements FilmKitConstants, ProgressSeeker {

	private static final String LOG_TAG = FilmTimesHelper.class.getSimpleName();
	
	public static final String CACHE_PATH = "cinemas";
	private static final String CACHE_FILE = "cinemas.json";
	
	private Messenger mMessenger;
	private String mAccessKey;
	private int mFilmId;
	private int mCinemaId;
	private int mDistance;
	private int mOffsetDays;
	private int mPage;
	private int mPagesize;
	/** The thread the location listener is called on. */
	private HandlerThread mFixThread;
	
	/**
	 * The name given to IntentService names its worker thread, and queued intents are handled
	 * there one at a time.
	 */
	public FilmTimesHelper() {
		super(FilmTimesHelper.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(LOG_TAG, "FilmTimesHelper");
		
		if (intent != null) {
			ConnectivityManager connManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
	        NetworkInfo network = connManager.getActiveNetworkInfo();
	        
	        Bundle extras = intent.getExtras();
	        if (extras != null) {
	        	Log.d(LOG_TAG, "Getting film times");
	        	mAccessKey = extras.getString(EXTRA_FILM_ACCESS_KEY);
	        	mMessenger = (Messenger)extras.get(EXTRA_MESSENGER);
	        	mFilmId = extras.getInt(EXTRA_FILM_ID);
	        	// Absent int extras read as 0, so leaving out the cinema id selects the location
	        	// lookup below.
	        	mCinemaId = extras.getInt(EXTRA_CINEMA_ID);
	        	mDistance = extras.getInt(EXTRA_DISTANCE);
	        	mPage = extras.getInt(EXTRA_PAGE);
	        	mPagesize = extras.getInt(EXTRA_PAGESIZE);
	        	mOffsetDays = extras.getInt(EXTRA_OFFSET_DAYS);
	        }
	        
	        if (network != null && network.isConnectedOrConnecting()) {
	        	sendProgressMessage("Finding filmtimes");
	        	findTimes();
	        } else {
	        	sendErrorMessage(MESSAGE_FINISHED_ERROR, ERROR_CODE_NO_NETWORK);
	        }
		}
	}
	
	private void findTimes() {
		// A cinema id above zero wins over distance. Zero or a negative id falls back to the
		// device location.
		if (mCinemaId > 0) {
			ArrayList<FilmTimes> results = getFilmsAtCinema();
			
			sendProgressMessage("Finished");
			
			// Here an empty list counts as failure (error 3). In the location branch, any non-null
			// list, even an empty one, is sent with status 1.
			if (results != null && results.size() > 0) {
				sendMessage(MESSAGE_FINISHED_OK, results);
			} else {
				// ERROR
				Log.d(LOG_TAG, "No film times found");
				sendErrorMessage(MESSAGE_FINISHED_ERROR, ERROR_CODE_DATA_FAILED);
			}
		} else {
			// Try and get the location
			sendProgressMessage("Getting location");
			LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
			// Only the network provider's last known fix is used. When there is none, the caller
			// gets error 4.
			Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			
			if (location != null) {
				ArrayList<FilmTimes> results = getFilmsNearLocation(location);
				
				sendProgressMessage("Finished");
				
				if (results != null) {
					sendMessage(MESSAGE_FINISHED_OK, results);
				} else {
					// ERROR
					sendErrorMessage(MESSAGE_FINISHED_ERROR, ERROR_CODE_DATA_FAILED);
				}
			} else {
				// ERROR
				sendErrorMessage(MESSAGE_FINISHED_ERROR, ERROR_CODE_LOCATION_UNKNOWN);
			}
			
			// Registered whether or not a result was already sent, with a 300000 ms (five minute)
			// and 10 metre minimum. The first update sends a further result and unregisters the
			// listener. It is called on a thread of its own, which outlives this service; a new
			// request replaces the one before, and its thread.
			if (mFixThread != null) {
				mFixThread.quit();
			}
			mFixThread = new HandlerThread(LOG_TAG);
			mFixThread.start();
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 300000, 10, mLocationListener, mFixThread.getLooper());
		}
	}
	
	private ArrayList<FilmTimes> getFilmsAtCinema() {
		ArrayList<FilmTimes> retvals = null;
		
		if (mCinemaId > 0) {
			// Times are cached in the "cinemas" folder under the app's external files folder, in
			// file "cinemas.json".
			File basepath = new File(getExternalFilesDir(null), CACHE_PATH);
			
			DeviceUuidFactory uuid = new DeviceUuidFactory(getBaseContext());
			String deviceid = uuid.getDeviceUuid().toString();
			
			FilmTimesParser parser = new FilmTimesParser(this, mAccessKey, deviceid, basepath, CACHE_FILE);
			parser.setLookupByFilmAndCinema(mFilmId, mCinemaId, mOffsetDays);		
			retvals = parser.parse();
		}
		
		return retvals;
	}
	
	private ArrayList<FilmTimes> getFilmsNearLocation(Location location) {
		ArrayList<FilmTimes> retvals = null;
		
		if (location != null) {
			sendProgressMessage("Location found");
			double longitude = location.getLongitude();
			double latitude = location.getLatitude();
			
			File basepath = new File(getExternalFilesDir(null), CACHE_PATH);
			
			DeviceUuidFactory uuid = new DeviceUuidFactory(getBaseContext());
			String deviceid = uuid.getDeviceUuid().toString();
			
			FilmTimesParser parser = new FilmTimesParser(this, mAccessKey, deviceid, basepath, CACHE_FILE);
			parser.setLookupByLocation(mFilmId, latitude, longitude, mDistance);		
			retvals = parser.parse();
		}
		
		return retvals;
	}
	
	/**
	 * Handles a single fix: it runs the location lookup, then removes itself and ends its thread
	 * before reporting.
	 */
	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			ArrayList<FilmTimes> results = getFilmsNearLocation(location);
			
			// Have we got a location, if so we need to stop these polls
			LocationManager lm = (LocationManager)getSystemService(LOCATION_SERVICE);
			lm.removeUpdates(this);
			Looper.myLooper().quit();
			
			sendProgressMessage("Finished");
			
			if (results != null) {
				sendMessage(MESSAGE_FINISHED_OK, results);
			} else {
				sendErrorMessage(MESSAGE_FINISHED_ERROR, ERROR_CODE_DATA_FAILED);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	
	/**
	 * Sends status 5 with a "progress" string. Does nothing when no messenger was passed, and a
	 * failed send is only logged.
	 */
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
	 * Unlike the other senders, this catches any Exception, not only RemoteException.
	 */
	private void sendErrorMessage(int messageid, int errorcode) {
		if (mMessenger != null) {
	    	try {
	    		Message msg = Message.obtain();
	    		Bundle data = new Bundle();
	    		
	    		data.putInt(MESSAGE_STATUS, messageid);
	    		data.putInt(MESSAGE_ERROR_CODE, errorcode);
	    		
	    		msg.setData(data);
	    		mMessenger.send(msg);
	    	} catch (Exception e) {
	    		Log.e(LOG_TAG, "Exception sending message", e);
	    	}
	    }
	}
	
	/**
	 * Sends the status and the list under "times". FilmTimes has to be Parcelable to go into the
	 * Bundle.
	 */
	private void sendMessage(int messageid, ArrayList<FilmTimes> results) {
		if (mMessenger != null) {
	    	try {
	    		Message msg = Message.obtain();
	    		Bundle data = new Bundle();
	    		
	    		data.putInt(MESSAGE_STATUS, messageid);
	    		data.putParcelableArrayList(MESSAGE_TIMES, results);
	    		
	    		msg.setData(data);
	    		mMessenger.send(msg);
	    	} catch (RemoteException re) {
	    		Log.e(LOG_TAG, "Exception sending message", re);
	    	}
	    }
	}
}
