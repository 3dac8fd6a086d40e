/*
 * Downloads one or more URLs on a background thread into a temporary folder, then renames each
 * finished file into the storage folder. Each URL is handled on its own: a failure is caught,
 * reported to the per-URL listener as STATUS_FAILED, and the loop moves on. After the loop, the
 * whole-task listener is called once with the return code given when it was set. The file name is
 * the fixed one from the three-argument constructor, or else the last path segment of each URL.
 */
package com.elsavik.filmkit;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileTask extends AsyncTask<String, Void, Void> {
  
    private static final String LOG_TAG = DownloadFileTask.class.getSimpleName();
    static public final int STATUS_OK = 1;
    static public final int STATUS_FAILED = 2;

    private File mStorage;
    private File mTmpStorage;
    private String mFilename;
    private OnDownloadFileCompleted mListener;
    private long mOnCompleteReturnCode;
    private OnDownloadURLCompleted mURLListener;
    /**
     * Echoed back unchanged in every per-URL callback.
     */
    private int mParentId;

    public DownloadFileTask(File tmpstorage, File storage, String filename) {
        mStorage = storage;
        mTmpStorage = tmpstorage;
        mFilename = filename;
    }

    public DownloadFileTask(File tmpstorage, File storage) {
        mStorage = storage;
        mTmpStorage = tmpstorage;
    }

    public void setOnTaskCompletedListener(OnDownloadFileCompleted listener, long returnCode) {
        mListener = listener;
        mOnCompleteReturnCode = returnCode;
    }

    public void setOnURLCompletedListener(OnDownloadURLCompleted listener, int parentId) {
        mURLListener = listener;
        mParentId = parentId;
    }

    @Override
    protected Void doInBackground(String... urls) {
        if (urls != null) {
            for (String url : urls) {
                int status = STATUS_OK;
                try {
                    String filename = Uri.parse(url).getLastPathSegment();
                    if (mFilename != null)
                        filename = mFilename;
                    Log.i(LOG_TAG, "Downloading file from URL: " + url + " to " + filename);
                    File tmp = resolveInside(mTmpStorage, filename);
                    // Both folders are checked so the name cannot point outside either one; a
                    // rejected name throws IOException, and the URL is marked failed.
                    resolveInside(mStorage, filename);
                    // Any leftover temporary file is removed first, so a download that writes
                    // nothing leaves no file, and handleFile then returns false.
                    if (tmp.exists())
                        tmp.delete();
                    saveFileFromURL(url, tmp);
                    Log.i(LOG_TAG, "Finished: " + filename);
                    boolean fileok = handleFile(filename, tmp);
                    if (!fileok) {
                        Log.i(LOG_TAG, "Failed to copy file from URL");
                        status = STATUS_FAILED;
                    }
                } catch (Exception e) {
                    Log.i(LOG_TAG, "Failed to download file from URL", e);
                    status = STATUS_FAILED;
                }
                if (mURLListener != null)
                    mURLListener.onTaskCompleted(url, status, mParentId);
            }
        }
        if (mListener != null)
            mListener.onTaskCompleted(mOnCompleteReturnCode);
        return null;
    }

    /**
     * Compares canonical paths, which resolve .. and links. With base /d/tmp, the name ../x
     * resolves to /d/x, which lacks the prefix /d/tmp/ and is rejected. The trailing separator
     * stops /d/tmpx from counting as inside /d/tmp. A null base is measured against the current
     * directory.
     */
    private static File resolveInside(File base, String name) throws IOException {
        File file = new File(base, name);
        File dir = base != null ? base : new File("");
        String basePath = dir.getCanonicalPath();
        if (!basePath.endsWith(File.separator))
            basePath = basePath + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath))
            throw new IOException("Invalid file name: " + name);
        return file;
    }

    /**
      * Move the temporary download file to a fixed location
      * @param fileName  - name of final file
      * @param tmp       - temp version of the file
     */
    private boolean handleFile(String fileName, File tmp) {
        if (tmp.exists()) {
            // renameTo returns false rather than throwing, for example when the two folders are on
            // different file systems.
            return tmp.renameTo(new File(mStorage, fileName));
        }
        return false;
    }

    protected void onPostExecute(Void result) {
    }
    
    private void saveFileFromURL(String urlstr, File outfile) throws IOException {
        URL url = new URL(urlstr);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.setDefaultUseCaches(false);
        connection.setUseCaches(false);
        connection.connect();

        boolean redirect = false;
        outfile.getParentFile().mkdirs();

        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            if (status == HttpURLConnection.HTTP_MOVED_TEMP
                    || status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_SEE_OTHER)
                redirect = true;
        }
            
        // Only one redirect is followed, and only for 301, 302 and 303; the status of the second
        // response decides whether anything is written.
        if (redirect) {
            String newUrl = connection.getHeaderField("Location");
            URL nurl = new URL(newUrl);
            connection = (HttpURLConnection) nurl.openConnection();
            connection.setDoInput(true);
            connection.setDefaultUseCaches(false);
            connection.setUseCaches(false);
            connection.connect();
            status = connection.getResponseCode();
        }

        if (status == HttpURLConnection.HTTP_OK) {
            int bufSize = 8192;
            BufferedInputStream input = new BufferedInputStream(connection.getInputStream(), bufSize);            
            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(outfile));
                this.copyPipe(input, bos, bufSize);
            } finally {
                if (bos != null)
                    bos.close();
                input.close();
            }
        } else {
            // No file is written for a non-OK status and no exception is thrown, so the failure
            // shows up later when handleFile finds no temporary file.
            Log.e(LOG_TAG, "Failed to get file from server: " + connection.getResponseCode() + " mime: " + connection.getContentType());
        }
        connection.disconnect();
    }
    
    public void copyPipe(InputStream in, OutputStream out, int bufSizeHint) throws IOException {
        byte buf[] = new byte[bufSizeHint];  // buffer size is a "hint"
        int read;
        // read returns -1 at end of stream; each chunk read is written as is. The streams are
        // flushed here but not closed.
        while ((read = in.read(buf, 0, bufSizeHint)) >= 0) {
            out.write(buf, 0, read);
        }
        out.flush();
    }

    public interface OnDownloadFileCompleted {
        abstract void onTaskCompleted(long returnCode);
    }

    public interface OnDownloadURLCompleted {
        abstract void onTaskCompleted(String filename, int status, int parentId);
    }
}
