package com.elsavik.filmkit;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;

/**
 * This IntentService helper is responsible for downloading an array of images from a list of URLs.
 * It also checks for existing images in the cache and will return that cache image from the HD.
 * Once completed, a Message is sent to the main thread notifying of the absolute path to the image
 * and the ID of the image so that the appropriate view can be set with the cached image content.
 *
 * @see android.app.IntentService
 * @see com.elsavik.filmkit.DownloadFileTask
 */
public class ImageDownloader extends IntentService implements FilmKitConstants {

  /** Cache directory for images. */
  private final static String CACHE_PATH = "/filmkitimages";
  /** Temporary directory for the images when downloading. */
  private final static String CACHE_PATH_TMP = "/filmkitimagestmp";

  /** The log tag for the class. */
  private final static String LOG_TAG = ImageDownloader.class.getSimpleName();
  /** The ID of the film that we're retrieving images for. */
  private int mFilmId;
  /** The two arrays of the same size/position that contain the URLs of the images and the associated ID in the UI. */
  private String[] mImageURLs;
  private int[] mViewIds;
  /** The message service reference used to send a Message containing details of the image downloaded. */
  private Messenger mMessenger;
  /** The height and width passed in with the request. */
  private int mHeight, mWidth;

  /**
   * Creates a new instance of this class. An empty constructor is necessary due to the use of an IntentService.
   */
  public ImageDownloader() {
    super(ImageDownloader.class.getSimpleName());
  }

  /**
   * The IntentService handler method. This will setup the image requests and check for any cached images.
   * @param intent The Extras bundle that contains the arrays of the image URLs and the array of view IDs.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    // Check for network if no internet then finish service.
    ConnectivityManager connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no network the service returns before reading extras, so not even cached images are
    // reported back.
    NetworkInfo network = connManager.getActiveNetworkInfo();
    if (network == null || !network.isConnectedOrConnecting()) {
      return;
    }

    Bundle extras = intent.getExtras();
    // Without extras nothing is done and no message is sent.
    if (extras != null) {
      mFilmId = extras.getInt(EXTRA_FILM_ID, 0);
      mHeight = extras.getInt(EXTRA_IMAGE_HEIGHT, 0);
      mWidth = extras.getInt(EXTRA_IMAGE_WIDTH, 0);
      mImageURLs = extras.getStringArray(EXTRA_IMAGE_URLS);
      // Paired by index with mImageURLs; this array must be at least as long, or the loop throws.
      mViewIds = extras.getIntArray(EXTRA_IMAGE_VIEW_IDS);
      mMessenger = (Messenger)extras.get(EXTRA_MESSENGER);
      
      File basepath = new File(getExternalFilesDir(null), CACHE_PATH);
      File tmppath = new File(getExternalFilesDir(null), CACHE_PATH_TMP);
      
      if (!basepath.exists()) {
        basepath.mkdirs();
      }
      if (!tmppath.exists()) {
        tmppath.mkdirs();
      }
      
      // The next request replaces the fields while these downloads may still run, so each
      // download reports to the film ID and messenger of its own request.
      final int filmId = mFilmId;
      final Messenger messenger = mMessenger;
      for (int i = 0; i < mImageURLs.length; i++) {
        String url = mImageURLs[i];
        // Set the temporary filename and check if file exists.
        String filename = String.valueOf(url.hashCode());
        File imagefile = new File(basepath, filename);
        // Schedule the task for downloading the file.
        if (!imagefile.exists()) {
          Log.d(LOG_TAG, "Downloading: " + url);
          DownloadFileTask dft = new DownloadFileTask(tmppath, basepath, filename);
          // The view ID travels with the task and comes back as parentId in onTaskCompleted.
          dft.setOnURLCompletedListener(new DownloadFileTask.OnDownloadURLCompleted() {
            @Override
            public void onTaskCompleted(String url, int status, int parentId) {
              ImageDownloader.this.onTaskCompleted(url, status, parentId, filmId, messenger);
            }
          }, mViewIds[i]);
          dft.execute(url);
        } else {
          // Image has been found in the cache, so now send the message back to the UI.
          Log.d(LOG_TAG, "Found image in cache of url: " + url + " for view: " + mViewIds[i]);
          sendMessage(MESSAGE_FINISHED_OK, mViewIds[i], imagefile.getAbsolutePath(), filmId, messenger);
        }
      }
    }
  }

  /**
   * Interface callback from the DownloadFileTask when it completes. Will then send the downloaded image
   * information to the UI.
   *
   * @see com.elsavik.filmkit.DownloadFileTask
   *
   * @param url The URL to the image that was downloaded.
   * @param status Whether the image downloaded successfully or not.
   * @param parentId The ID of the view in the UI that requested the image download.
   * @param filmId The ID of the film of the request.
   * @param messenger The messenger of the request.
   */
  public void onTaskCompleted(String url, int status, int parentId, int filmId, Messenger messenger) {
    if (status == DownloadFileTask.STATUS_OK) {
      Log.d(LOG_TAG, "Downloading complete: " + url + " for view: " + parentId);
      // Must match the naming used in onHandleIntent, or the reported path would not point at the
      // downloaded file.
      String filename = String.valueOf(url.hashCode());
      File basepath = new File(getExternalFilesDir(null), CACHE_PATH);
      File imagefile = new File(basepath, filename);
      sendMessage(MESSAGE_FINISHED_OK, parentId, imagefile.getAbsolutePath(), filmId, messenger);
    } else {
      sendMessage(MESSAGE_FINISHED_ERROR, parentId, null, filmId, messenger);
    }
  }

  /**
   * Sends a status message back to the UI.
   * @param status Whether the image was successfully downloaded.
   * @param viewId The ID of the view in the UI that requested the image download.
   * @param filepath The absolute path to the downloaded image.
   * @param filmId The ID of the film of the request.
   * @param messenger The messenger of the request.
   */
  private void sendMessage(int status, int viewId, String filepath, int filmId, Messenger messenger) {
    if (messenger != null) {
      try {
        // Taken from the shared Message pool instead of allocated.
        Message msg = Message.obtain();
        Bundle data = new Bundle();
        data.putInt(MESSAGE_STATUS, status);
        data.putInt(MESSAGE_FILM_ID, filmId);
        data.putInt(MESSAGE_VIEW_ID, viewId);
        // The "filepath" key is absent on failure, so receivers must check the status before
        // reading it.
        if (filepath != null) {
          data.putString(MESSAGE_FILEPATH, filepath);
        }
        msg.setData(data);
        messenger.send(msg);
      } catch (RemoteException e) {
        Log.e(LOG_TAG, "Exception sending message", e);
      }
    }

  }
}
