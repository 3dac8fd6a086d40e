/*
 * Downloads an image URL into a temporary folder, moves it into the film cache folder and decodes
 * it scaled to the configured width and height. processBitmap drives the flow. It picks a file
 * name, creates both folders and checks that the name stays inside them. It then calls
 * saveFileFromURL, and handleFile renames the temporary file into place. processBitmap sets
 * mBasepath before handleFile reads it, so handleFile only works after that step. Any failure is
 * logged and yields null.
 */
package com.elsavik.filmkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.elsavik.bitmaputils.ImageResizer;
import com.elsavik.bitmaputils.ImageWorker;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FilmImageDownloader extends ImageWorker {

	private static final String LOG_TAG = FilmImageDownloader.class.getSimpleName();
	
	private File mBasepath;
	private File mExtFiles;
	
	private int mWidth;
	private int mHeight;
	
	private String mFilename;

	public FilmImageDownloader(Context context, int width, int height, String filename) {
		super(context);
		
		mExtFiles = context.getExternalFilesDir(null);
		mWidth = width;
		mHeight = height;
		mFilename = filename;
	}
	
	protected Bitmap processBitmap(String url) {
		
		Log.i(LOG_TAG, "Fetching: "+url);
		// With no filename given, each URL is stored under its own last path segment.
		String filename = mFilename;
		if(filename == null){
			Uri uri = Uri.parse(url);
			filename = uri.getLastPathSegment();
		}
		
		mBasepath = new File(mExtFiles, FilmLinksHelper.CACHE_PATH);
		File tmppath = new File(mExtFiles, FilmLinksHelper.CACHE_PATH_TMP);

		if(!mBasepath.exists())
			mBasepath.mkdirs();

		if(!tmppath.exists())
			tmppath.mkdirs();

		try {
			File tmp = new File(tmppath, filename);
			// Canonical paths catch names that climb out of a folder. For example, "../x.jpg"
			// under filmstmp resolves beside that folder, so the download is refused.
			if(!isInside(tmppath, tmp) || !isInside(mBasepath, new File(mBasepath, filename))){
				Log.e(LOG_TAG, "Invalid file name: "+filename);
				return null;
			}
			// Deleting any leftover file first means a failed download leaves no file behind.
			// handleFile then reports false instead of moving old bytes into the cache.
			if(tmp.exists()){
				tmp.delete();
			}

			saveFileFromURL(url, tmp);

			Log.i(LOG_TAG, "Finished: "+filename);
			// A failed rename also ends in null. The bitmap is decoded from the final cache path,
			// not the temporary one.
			boolean fileok = handleFile(filename, tmp);
			if(fileok){
				File file = new File(mBasepath, filename);
				
				return ImageResizer.decodeSampledBitmapFromFile(file
						.getAbsolutePath(), mWidth, mHeight, getImageCache());
			}
			
		} catch (IOException e) {
			Log.e(LOG_TAG, "Failed to download file from URL: "+url, e);
		}
		return null;
	}
	
	@Override
	protected Bitmap processBitmap(Object data) {
		return processBitmap((String) data);
	}
	
	private static boolean isInside(File dir, File f) throws IOException {
		// The trailing separator stops a sibling folder such as filmstmp2 from matching filmstmp.
		String base = dir.getCanonicalPath() + File.separator;
		return f.getCanonicalPath().startsWith(base);
	}
	
	private boolean handleFile(String fileName, File tmp) {
		boolean success = false;
		if (tmp.exists()) {
			File f = new File(mBasepath, fileName);
			success = tmp.renameTo(f);
		}

		return success;
	}
	
	private void saveFileFromURL(String urlstr, File outfile) throws IOException {
		String s = urlstr;
		// A protocol-relative URL such as //host/a.jpg gets the http scheme so that URL can parse
		// it.
		if(s.startsWith("//"))
			s = "http:"+s;
		
		URL url = new URL(s);
		HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
		ucon.setDoInput(true);
		ucon.setDefaultUseCaches(false);
		ucon.setUseCaches(false);
		ucon.connect();

		outfile.getParentFile().mkdirs();
		boolean redirect = false;
		int status = ucon.getResponseCode();
		if (status == HttpURLConnection.HTTP_OK) {
			redirect = false;
		} else if (status == HttpURLConnection.HTTP_MOVED_TEMP ||
				status == HttpURLConnection.HTTP_MOVED_PERM ||
				status == HttpURLConnection.HTTP_SEE_OTHER)
			redirect = true;

		if (redirect) { // on redirection, get the redirection url
			String newUrl = ucon.getHeaderField("Location");

			// Only one redirect is followed, and only for 301, 302 or 303. If the second response
			// is not 200, nothing is written.
			URL nurl = new URL(newUrl);
			ucon = (HttpURLConnection) nurl.openConnection();
			ucon.setDoInput(true);
			ucon.setDefaultUseCaches(false);
			ucon.setUseCaches(false);
			ucon.connect();
			
			status = ucon.getResponseCode();
		}

		if(status == HttpURLConnection.HTTP_OK){
			int bufSize = 8192; 
			BufferedInputStream input = new BufferedInputStream(ucon.getInputStream(), bufSize);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(outfile);
				copyPipe(input, fos, bufSize);
			} finally {
				if (fos != null)
					fos.close();
				input.close();
			}
		}else{
			// Nothing is written on this path, so the temporary file stays absent and
			// processBitmap returns null.
			Log.e(LOG_TAG, "Failed to get file from server: "+ucon.getResponseCode() + " mime: "+ucon.getContentType());
		}
	}
	
	public void copyPipe(InputStream in, OutputStream out, int bufSizeHint) throws IOException {
		byte[] buf = new byte[bufSizeHint];
		int read;
		// Copies until read returns -1 at the end of the stream. The caller closes both streams.
		while ((read = in.read(buf, 0, bufSizeHint)) >= 0){
			out.write(buf, 0, read);
		}
        out.flush();
	}
}
