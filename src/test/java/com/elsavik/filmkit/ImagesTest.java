/*
 * Exercises the image path from download to display. ImageDownloader answers view ids with cached
 * or fresh file paths, and FilmImageDownloader fetches, scales, caches and sets a bitmap on an
 * ImageView. DownloadFileTask fetches a batch of URLs, reporting each one and then the whole
 * batch, and ImageResizer decodes with subsampling. Native graphics mode gives decoded bitmaps
 * real sizes and pixels. Some tests replace or hold the AsyncTask executor to control when
 * downloads run relative to the service's own order.
 */
package com.elsavik.filmkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.elsavik.bitmaputils.ImageResizer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest extends FilmServiceBase {

    private static final String POSTER = "https://api.example/img/poster101.png";
    private static final String OTHER_POSTER = "https://api.example/img/poster102.png";
    private static final String MISSING = "https://api.example/img/missing.png";

    @Test
    public void imagesForViewsComeFromTheCacheOrAreDownloaded() {
        // URLs and view ids pair by position. The first URL succeeds with a non-empty file path;
        // the second fails, and its reply carries no path key at all.
        run(ImageDownloader.class, intent(ImageDownloader.class).putExtra(EXTRA_IMAGE_URLS, new String[] { POSTER, MISSING })
                .putExtra(EXTRA_IMAGE_VIEW_IDS, new int[] { 11, 12 }));
        Bundle downloaded = waitFor(DownloadFileTask.STATUS_OK);
        assertEquals(11, downloaded.getInt(MESSAGE_VIEW_ID));
        File file = new File(downloaded.getString(MESSAGE_FILEPATH));
        assertTrue(file.length() > 0);
        Bundle failed = waitFor(DownloadFileTask.STATUS_FAILED);
        assertEquals(12, failed.getInt(MESSAGE_VIEW_ID));
        assertFalse(failed.containsKey(MESSAGE_FILEPATH));

        // A repeat of the same URL is answered from the cache with the identical path.
        run(ImageDownloader.class, intent(ImageDownloader.class).putExtra(EXTRA_IMAGE_URLS, new String[] { POSTER })
                .putExtra(EXTRA_IMAGE_VIEW_IDS, new int[] { 13 }));
        Bundle cached = reply(DownloadFileTask.STATUS_OK);
        assertEquals(13, cached.getInt(MESSAGE_VIEW_ID));
        assertEquals(file.getPath(), cached.getString(MESSAGE_FILEPATH));

        // A download still running when the service takes the next request reports to its own film.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        mReplies.clear();
        ImageDownloader service = Robolectric.buildIntentService(ImageDownloader.class).create().get();
        service.onHandleIntent(intent(ImageDownloader.class).putExtra(EXTRA_FILM_ID, 102)
                .putExtra(EXTRA_IMAGE_URLS, new String[] { OTHER_POSTER }).putExtra(EXTRA_IMAGE_VIEW_IDS, new int[] { 14 }));
        service.onHandleIntent(intent(ImageDownloader.class).putExtra(EXTRA_FILM_ID, 101)
                .putExtra(EXTRA_IMAGE_URLS, new String[] { POSTER }).putExtra(EXTRA_IMAGE_VIEW_IDS, new int[] { 15 }));
        // Film 101's poster was cached by the first part, so view 15 needs no held task. Only
        // 102's download waits, and its late reply, the second one, must still name film 102.
        held.forEach(Runnable::run);
        waitUntil(() -> mReplies.size() == 2);
        assertEquals(14, mReplies.get(1).getInt(MESSAGE_VIEW_ID));
        assertEquals(102, mReplies.get(1).getInt(MESSAGE_FILM_ID));
    }

    @Test
    public void aFilmImageIsFetchedScaledCachedAndShown() {
        // Target size 100 by 150 with no forced file name: the shown bitmap must match that size
        // exactly, and the file is kept under the FilmLinksHelper cache path.
        FilmImageDownloader worker = new FilmImageDownloader(mContext, 100, 150, null);
        ImageView view = new ImageView(mContext);
        worker.loadImage(POSTER, view);
        waitUntil(() -> view.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(100, shown.getWidth());
        assertEquals(150, shown.getHeight());
        File films = new File(mContext.getExternalFilesDir(null), FilmLinksHelper.CACHE_PATH);
        assertTrue(new File(films, "poster101.png").exists());

        // A second load of a URL already in memory sets the same Bitmap instance at once, with no
        // wait.
        ImageView again = new ImageView(mContext);
        worker.loadImage(POSTER, again);
        assertSame(shown, ((BitmapDrawable) again.getDrawable()).getBitmap());
        ImageView other = new ImageView(mContext);
        worker.loadImage(OTHER_POSTER, other);
        waitUntil(() -> other.getDrawable() != null);
        assertTrue(new File(films, "poster102.png").exists());

        // A forced name that climbs out of the cache with .. is refused: processBitmap returns
        // null and nothing is written one directory up.
        assertNull(new FilmImageDownloader(mContext, 100, 150, "../escape.png").processBitmap(POSTER));
        assertFalse(new File(films.getParentFile(), "escape.png").exists());
    }

    @Test
    public void oneFailedDownloadDoesNotStopTheRestAndEscapingNamesAreRefused() {
        File dir = mContext.getExternalFilesDir(null);
        File store = new File(dir, "store");
        store.mkdirs();
        List<String> done = new CopyOnWriteArrayList<>();
        // The tags 7 and 9, registered with the URL and the task listeners, come back as each
        // listener's last argument.
        DownloadFileTask task = new DownloadFileTask(new File(dir, "tmp"), store);
        task.setOnURLCompletedListener((url, status, parent) -> done.add(Uri.parse(url).getLastPathSegment() + ":" + status + ":" + parent), 7);
        task.setOnTaskCompletedListener(code -> done.add("all:" + code), 9);
        // The failing URL goes first to show that a failure does not abort the batch. The expected
        // order is its failed status, then the poster's success, then the completion call.
        task.execute(MISSING, POSTER);
        waitUntil(() -> done.size() == 3);
        assertEquals(List.of("missing.png:2:7", "poster101.png:1:7", "all:9"), done);
        assertTrue(new File(store, "poster101.png").exists());

        done.clear();
        // The third argument forces the saved name; a name that leaves the store gets the same
        // status as a failed URL, and no file appears.
        DownloadFileTask escaping = new DownloadFileTask(new File(dir, "tmp"), store, "../escape.png");
        escaping.setOnURLCompletedListener((url, status, parent) -> done.add("status:" + status), 0);
        escaping.execute(POSTER);
        waitUntil(() -> done.size() == 1);
        assertEquals("status:2", done.get(0));
        assertFalse(new File(dir, "escape.png").exists());
    }

    @Test
    public void decodingSamplesDownButNeverUp() {
        // The stand-in's posters are 200x300.
        String poster = new File("stubs/filmapi/img/poster101.png").getAbsolutePath();
        // A request at or below the source size samples down to it; a larger request, or 0 by 0,
        // keeps the source width, so decoding never enlarges.
        assertEquals(100, ImageResizer.decodeSampledBitmapFromFile(poster, 100, 150, null).getWidth());
        assertEquals(200, ImageResizer.decodeSampledBitmapFromFile(poster, 400, 600, null).getWidth());
        assertEquals(200, ImageResizer.decodeSampledBitmapFromFile(poster, 0, 0, null).getWidth());
    }
}
