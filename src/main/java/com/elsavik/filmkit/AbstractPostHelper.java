/*
 * Posts form data to a server for one intent at a time and relays the reply to the client.
 * onHandleIntent hands the extras to the subclass's setupExtras, then takes the access key and
 * messenger itself. If the network is up, sendMessage builds a URL-encoded POST from getURL and
 * getPostParams, adds the device id and key, and returns the response body. A non-null body
 * becomes a finished-ok message carrying the text, and any other outcome becomes a finished-error
 * message.
 */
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public abstract class AbstractPostHelper extends IntentService implements FilmKitConstants {

    private static final String LOG_TAG = AbstractPostHelper.class.getSimpleName();

    /**
     * Set only from EXTRA_FILM_ACCESS_KEY in onHandleIntent and sent as the "key" form field. It
     * is private, so subclasses never see it.
     */
    private String mAccessKey;
    
    /**
     * Unlike in AbstractHelper, this messenger is private and filled here from EXTRA_MESSENGER.
     * While it is null, every reply is dropped.
     */
    private Messenger mMessenger;
    
    protected AbstractPostHelper(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(LOG_TAG, "Started");
        if(intent != null) {
            final ConnectivityManager connManager = (ConnectivityManager) getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connManager.getActiveNetworkInfo();
            Bundle extras = intent.getExtras();
            // Without extras, the key and messenger keep whatever an earlier intent on this
            // instance set, which may be null.
            if(extras != null) {
                // Subclass extras are read first, then the key and messenger are taken here, so
                // subclasses do not handle those two extras.
                setupExtras(extras);
                mAccessKey = extras.getString(EXTRA_FILM_ACCESS_KEY);
                mMessenger = (Messenger)extras.get(EXTRA_MESSENGER);
            }
            if(network != null && network.isConnectedOrConnecting()) {
                String result = sendMessage();
                // A null result (non-200 status or exception) is reported as status 2, error code
                // 3; missing connectivity as status 2, error code 1.
                if(result != null) {
                    sendResultMessage(MESSAGE_FINISHED_OK, result);
                } else {
                    sendErrorMessage(MESSAGE_FINISHED_ERROR, ERROR_CODE_DATA_FAILED);
                }
            } else {
                sendErrorMessage(MESSAGE_FINISHED_ERROR, ERROR_CODE_NO_NETWORK);
            }
        }
    }
    
    protected abstract void setupExtras(Bundle extras);
    
    protected abstract Map<String, String> getPostParams();
    
    protected abstract String getURL();
    
    protected void sendResultMessage(int status, String results) {
        if(mMessenger != null) {
            try {
                Message msg = Message.obtain();
                Bundle data = new Bundle();
                data.putInt(MESSAGE_STATUS, status);
                // The raw response text goes under MESSAGE_STATUS_MSG, and the receiver is left to
                // parse it.
                data.putString(MESSAGE_STATUS_MSG, results);
                msg.setData(data);
                mMessenger.send(msg);
            } catch (RemoteException e1) {
                Log.e(LOG_TAG, "Exception sending message", e1);
            }
        }
    }
    
    /**
     * Any exception while sending, not only RemoteException, is logged and swallowed.
     */
    private void sendErrorMessage(int status, int errorCode) {
        if(mMessenger != null) {
            try {
                Message msg = Message.obtain();
                Bundle data = new Bundle();
                data.putInt(MESSAGE_STATUS, status);
                data.putInt(MESSAGE_ERROR_CODE, errorCode);
                msg.setData(data);
                mMessenger.send(msg);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Exception sending message", e);
            }
        }
    }

    /**
     * Returns the body of a 200 reply, or null for any other status or any exception raised while
     * building or executing the request. It blocks the calling thread until the server answers or
     * the request fails.
     */
    public String sendMessage() {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        String result = null;
        try {
            String url = getURL();
            String deviceid = new DeviceUuidFactory(getBaseContext()).getDeviceUuid().toString();
            
            HttpClient client = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            // The 3 is only an initial capacity; the list grows to hold any number of subclass
            // parameters.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            Map<String, String> params = getPostParams();
            // A null or empty map is allowed, and then only the two fixed fields are posted.
            if(params != null && params.size() >0) {
                Iterator<String> i = params.keySet().iterator();
                while(i.hasNext()) {
                    String key = i.next();
                    String value = params.get(key);
                    nameValuePairs.add(new BasicNameValuePair(key, value));
                }
            }
            // The fixed fields are appended after the subclass pairs, so a subclass parameter
            // named "deviceid" or "key" is sent twice rather than replaced. Pairs from the map
            // follow the map's own iteration order.
            nameValuePairs.add(new BasicNameValuePair("deviceid", deviceid));
            nameValuePairs.add(new BasicNameValuePair("key", mAccessKey));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = client.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                reader = new BufferedReader(new InputStreamReader(
                        content));
            } else {
                Log.e(LOG_TAG, "Failed to post params to server");
            }
            if(reader != null) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without terminators, as in
                    // AbstractInfoParser.readCacheInfo.
                    builder.append(line);
                }
                result = builder.toString();
                reader.close();
                Log.d(LOG_TAG, "Got result: " + result);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to open local cache file", e);
            result = null;
        } finally {
            if(reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

}
