package com.valroto.planetoftheapeslivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elsavik.wallpaper.provider.WallpaperSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void setUp() {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
    }

    /** The nth button of the screen, as a user sees it. */
    private Button button(int index) {
        return (Button) ((LinearLayout) mActivity.findViewById(R.id.buttons)).getChildAt(index);
    }

    private static boolean dispatched(String action) {
        return ShadowLog.getLogsForTag("GAV2").stream().anyMatch(l -> l.msg.startsWith("Dispatched")
                && l.msg.contains("/" + action + "/"));
    }

    private void installPlayer() {
        ShadowPackageManager pm = shadowOf(mActivity.getPackageManager());
        ComponentName player = new ComponentName("com.elsavik.player", "com.elsavik.player.PlayerService");
        pm.addServiceIfNotPresent(player);
        pm.addIntentFilterForService(player, new IntentFilter("com.elsavik.wallpaper.ACTION_PLAY_WALLPAPER"));
    }

    @Test
    public void launchShowsFourLabelledButtonsAndTracksStartAndStop() {
        LinearLayout buttons = mActivity.findViewById(R.id.buttons);
        assertEquals(4, buttons.getChildCount());
        assertEquals("Set wallpaper", button(0).getText().toString());
        assertEquals("Choose ape", button(1).getText().toString());
        assertEquals("Share", button(2).getText().toString());
        assertEquals("Book tickets", button(3).getText().toString());
        assertTrue(ShadowLog.getLogsForTag("GAV2").toString().contains("activityStart"));
        mController.stop();
        assertTrue(ShadowLog.getLogsForTag("GAV2").toString().contains("activityStop"));
    }

    @Test
    public void setWallpaperNamesTheApeServiceWithItsToast() {
        button(0).performClick();
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", started.getAction());
        ComponentName service = started.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT");
        assertEquals(ApeLiveWallpaper.class.getName(), service.getClassName());
        assertEquals(mActivity.getString(R.string.set_wallpaper_toast_auto), ShadowToast.getTextOfLatestToast());
        assertFalse(mActivity.isFinishing());
        assertTrue(dispatched("install"));
    }

    @Test
    public void setWallpaperWithNothingToHandleItShowsTheFailureToast() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        button(0).performClick();
        assertEquals(mActivity.getString(R.string.fail_wallpaper_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(dispatched("install"));
    }

    @Test
    public void setWallpaperAndSettingsGoToAnInstalledPlayer() {
        installPlayer();
        button(1).performClick();
        Intent setup = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.elsavik.wallpaper.ACTION_SETUP_WALLPAPER", setup.getAction());
        assertEquals("com.valroto.planetoftheapeslivewallpaper.provider",
                setup.getStringExtra("com.elsavik.wallpaper.AUTHORITY"));
        assertTrue(mActivity.isFinishing());

        button(0).performClick();
        assertEquals("com.elsavik.wallpaper.ACTION_SETUP_WALLPAPER",
                shadowOf(mActivity).getNextStartedActivity().getAction());
        assertTrue(dispatched("install"));
    }

    @Test
    public void settingsOpenTheSettingsScreen() {
        button(1).performClick();
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(WallpaperSettings.class.getName(), started.getComponent().getClassName());
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void shareOffersTextAndUrlThroughAChooser() {
        button(2).performClick();
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Ape Live Wallpaper", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Get the ape live wallpaper: https://apewallpaper.example/", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(dispatched("share"));
    }

    @Test
    public void bookTicketsOpensItsUrl() {
        button(3).performClick();
        Intent view = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://tickets.example/", view.getDataString());
        assertTrue(dispatched("website"));
    }
}
