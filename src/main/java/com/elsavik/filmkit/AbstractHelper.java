/*
 * Runs one queued request at a time on the IntentService worker thread. The subclass's setupExtras
 * reads the intent extras first. doHelperAction then runs only if the active network is connected
 * or connecting; otherwise the client gets a finished-error message with the no-network code.
 * Progress, results and errors all go back as Message objects sent through mMessenger, and each
 * one's data Bundle carries MESSAGE_STATUS.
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
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

public abstract class AbstractHelper extends IntentService implements FilmKitConstants, ProgressSeeker {

    private static final String LOG_TAG = AbstractHelper.class.getSimpleName();
    
    /**
     * Reply channel to the client. The base class never assigns it, so a subclass must set it in
     * setupExtras or every send method silently does nothing. It keeps its value between intents
     * handled by the same service instance.
     */
    protected Messenger mMessenger;

    protected AbstractHelper(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(LOG_TAG, "AbstractHelper");
        // A null intent is ignored, and no reply is sent.
        if(intent != null) {
            final ConnectivityManager connManager = (ConnectivityManager) getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connManager.getActiveNetworkInfo();
            Bundle extras = intent.getExtras();
            if(extras != null) {
                // Extras are read before the network check so the messenger is already in place
                // when the no-network error is sent. An intent without extras leaves the state
                // from earlier intents untouched.
                setupExtras(extras);
            }
            if(network != null && network.isConnectedOrConnecting()) {
                doHelperAction();
            } else {
                sendErrorMessage(MESSAGE_FINISHED_ERROR, ERROR_CODE_NO_NETWORK);
            }
        }
    }
    
    protected abstract void setupExtras(Bundle extras);
    
    protected abstract void doHelperAction();

    @Override
    public void sendProgressMessage(String progress) {
        if(mMessenger != null) {
            try {
                Message msg = Message.obtain();
                Bundle data = new Bundle();
                // Progress messages carry MESSAGE_PROGRESS as their status and free text under
                // MESSAGE_PROGRESS_STRING, with no error code or results.
                data.putInt(MESSAGE_STATUS, MESSAGE_PROGRESS);
                data.putString(MESSAGE_PROGRESS_STRING, progress);
                msg.setData(data);
                mMessenger.send(msg);
            } catch (RemoteException e1) {
                Log.e(LOG_TAG, "Exception sending message", e1);
            }
        }
    }
    
    protected void sendErrorMessage(int status, int errorCode) {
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
    
    protected void sendMessage(int status, String resultskey, ArrayList<? extends Parcelable> results) {
        if(mMessenger != null) {
            try {
                Message msg = Message.obtain();
                Bundle data = new Bundle();
                data.putInt(MESSAGE_STATUS, status);
                // The list is stored under the caller's key, so the receiver must read it back
                // with the same key it expects for this status.
                data.putParcelableArrayList(resultskey, results);
                msg.setData(data);
                mMessenger.send(msg);
            } catch (RemoteException e1) {
                Log.e(LOG_TAG, "Exception sending message", e1);
            }
        }
    }
    
    protected void sendMessageIds(int status, String resultskey, ArrayList<Integer> results) {
        if(mMessenger != null) {
            try {
                Message msg = Message.obtain();
                Bundle data = new Bundle();
                data.putInt(MESSAGE_STATUS, status);
                // Integer lists go through putIntegerArrayList because Integer is not Parcelable
                // and cannot use sendMessage.
                data.putIntegerArrayList(resultskey, results);
                msg.setData(data);
                mMessenger.send(msg);
            } catch (RemoteException e1) {
                Log.e(LOG_TAG, "Exception sending message", e1);
            }
        }
    }

}
