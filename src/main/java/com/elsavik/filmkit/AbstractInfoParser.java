/*
 * Supplies the raw JSON text that subclass parsers work on. It either sends an HTTP GET to mUrl or
 * reads a local file, and returns the whole body as one string. A downloaded body is also written
 * to targetfolder/cacheFilename, while a file source is read but never rewritten. processUrl turns
 * an image object's "url" into an absolute Uri against a base URL.
 */
package com.elsavik.filmkit;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AbstractInfoParser {

    /**
     * Progress sink handed in by the caller. This class itself never calls it, so only subclasses
     * decide whether null is allowed.
     */
    protected ProgressSeeker mProgress;

    private File mTargetFolder;

    private File mFile;

    protected String mUrl;

    private String mCacheFilename;

    /**
     * Exposed only through getMinimumVersion. This class never assigns it, so it reads 0 unless a
     * subclass sets it.
     */
    protected long mMinVersion;

    protected static final String LOG_TAG = AbstractInfoParser.class.getSimpleName();

    protected static final String STATUS_SUCCESS = "Success";
    protected static final String STATUS_OK = "OK";
    
    /**
     * No source is set here, so readCacheInfo returns null unless a subclass assigns mUrl
     * afterwards.
     */
    public AbstractInfoParser(ProgressSeeker progress, File targetfolder, String cacheFilename) {
        mTargetFolder = targetfolder;
        mCacheFilename = cacheFilename;
        mProgress = progress;
    }

    public AbstractInfoParser(ProgressSeeker progress, String sourceURL,
            File targetfolder, String cacheFilename) {
        this(progress, targetfolder, cacheFilename);
        mUrl = sourceURL;
    }

    public AbstractInfoParser(ProgressSeeker progress, File sourceFile,
            File targetfolder, String cacheFilename) {
        this(progress, targetfolder, cacheFilename);
        mFile = sourceFile;
    }

    public long getMinimumVersion() {
        return mMinVersion;
    }

    public String readCacheInfo() {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        String result = null;
        try {
            // A URL takes precedence over a file. With neither set, the method returns null
            // without logging an error.
            if (mUrl != null) {
                HttpClient client = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(mUrl);
                HttpResponse response = client.execute(httpGet);
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                // Only status 200 is read. Any other status leaves reader null, so the result is
                // null.
                if (statusCode == 200) {
                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    reader = new BufferedReader(new InputStreamReader(
                            content));
                } else {
                    Log.e(LOG_TAG, "Failed to download file");
                }
            } else if (mFile != null) {
                reader = new BufferedReader(new InputStreamReader(
                        new FileInputStream(mFile)));
            }
            if(reader != null) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line terminators, so the lines are joined without separators;
                    // JSON needs no newlines to stay valid.
                    builder.append(line);
                }
                result = builder.toString();
                reader.close();
                if(mUrl != null) {
                    // Only downloads are saved. If writing the cache throws, the catch below turns
                    // the whole call into a null result even though the download succeeded.
                    saveLocalCacheFile(result);
                }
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

    private void saveLocalCacheFile(String contents) throws IOException {
        // mkdirs can fail without throwing, so existence is checked again before writing.
        if(!mTargetFolder.exists()) {
            mTargetFolder.mkdirs();
        }
        if(mTargetFolder.exists()) {
            File cinfo = new File(mTargetFolder, mCacheFilename);
            // FileWriter truncates any earlier cache file, so the file always holds only the
            // latest download.
            FileWriter fout = new FileWriter(cinfo);
            StringReader reader = new StringReader(contents);
            copyPipe(reader, fout, 1024);
            fout.close();
        } else {
            Log.e(LOG_TAG, "Failed to save cache file");
        }
    }

    /**
     * Copies until read returns -1, then flushes. It does not close either stream, so the caller
     * must. With a 1024 buffer, 2500 characters are written as 1024, 1024 and 452.
     */
    public void copyPipe(Reader in, FileWriter out, int bufSizeHint)
            throws IOException {
        char[] buf = new char[bufSizeHint];
        int read;
        while ((read = in.read(buf, 0, bufSizeHint)) >= 0) {
            out.write(buf, 0, read); // Write as much of buffer is filled with
        }
        out.flush();
    }

    protected Uri processUrl(String baseUrl, JSONObject parentitem,
            String jsonKey) throws JSONException {
        Uri uri = null;
        // optJSONObject yields null for a missing or non-object key, so an absent image gives a
        // null Uri. An image object that lacks "url" throws JSONException instead.
        JSONObject imageitem = parentitem.optJSONObject(jsonKey);
        if (imageitem != null) {
            String url = imageitem.getString("url");
            // Any value starting with "http" (so https too) is kept as it is. Any other value is
            // concatenated with no separator: base ".../media/" plus "a.png" gives
            // ".../media/a.png", so exactly one side must supply the slash.
            if(!url.startsWith("http")) {
                url = baseUrl + url;
            }
            uri = Uri.parse(url);
        }
        return uri;
    }

}
