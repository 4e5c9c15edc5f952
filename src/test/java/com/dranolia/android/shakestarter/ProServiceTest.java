/*
 * Runs ShakeStarterPro_Service under Robolectric on a phone prepared by setUpPhone(), with a trial
 * already started, and starts the service the way a user would, through activate(). Each test then
 * feeds shake(15) and checks what was started or broadcast, or how the ringer and wifi changed.
 * Values written with en1() before activate() decide what a shake does. The field service keeps
 * the instance started last, so activate() can destroy it before starting a new one.
 */
package com.dranolia.android.shakestarter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** The Pro service, started by the Pro screen's Activate during the trial, acting on a shake. */
public class ProServiceTest extends AppTest {
    ShakeStarterPro_Service service;

    @Before
    public void setUp() {
        setUpPhone();
        startTrial();
    }

    /** Opens the Pro screen from the launcher, lets a toggle be set, and presses Activate. */
    ShakeStarterPro_Service activate(int toggle) {
        // Destroying the earlier instance first keeps only one service reacting to each shake;
        // onDestroy is shown below to empty the sensor listeners.
        if (service != null) {
            service.onDestroy();
        }
        launch();
        ShakeStarterPro pro = follow();
        // A toggle of 0 means tap nothing, so the toggles keep the state they already have.
        if (toggle != 0) {
            pro.findViewById(toggle).performClick();
        }
        pro.findViewById(R.id.btnActivate).performClick();
        // Drains the stopped-service record that Activate leaves, mirroring the Pro screen tests,
        // before the started service is fetched.
        shadowOf(app()).getNextStoppedService();
        return service = started(ShakeStarterPro_Service.class);
    }

    @Test
    public void selectedAppRunsAndARingingCallIsAnswered() {
        ComponentName camera = installApp("org.example.camera", "camera");
        // PrefPname and PrefCname name the activity that a shake in select-app mode starts.
        en1().edit().putString("PrefPname", camera.getPackageName()).putString("PrefCname", camera.getClassName()).commit();
        activate(0);
        shake(15);
        assertEquals(camera, nextStarted().getComponent());
        // Once the phone rings, the same shake sends a media-button broadcast instead of starting
        // the saved app.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        shake(15);
        assertEquals(Intent.ACTION_MEDIA_BUTTON, shadowOf(app()).getBroadcastIntents().get(0).getAction());
        assertNull(nextStarted());
    }

    @Test
    public void lastUsedAppRecentAppsDialogAndFavouritesEachRunOnAShake() {
        // Two recent tasks, HOME first and the camera second; in last-used mode the shake must
        // start the camera, not HOME.
        ActivityManager.RecentTaskInfo home = new ActivityManager.RecentTaskInfo();
        home.id = 1;
        home.baseIntent = new Intent().setComponent(HOME);
        ActivityManager.RecentTaskInfo camera = new ActivityManager.RecentTaskInfo();
        camera.id = 2;
        camera.baseIntent = new Intent().setComponent(new ComponentName("org.example.camera", "org.example.camera.Main"));
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setRecentTasks(Arrays.asList(home, camera));
        en1().edit().putBoolean("PrefRunAppSelect", false).putBoolean("PrefRunAppRecent", true).commit();
        activate(0);
        shake(15);
        assertEquals(camera.baseIntent.getComponent(), nextStarted().getComponent());
        // With only HOME left among recent tasks, a shake starts nothing.
        shadowOf(am).setRecentTasks(Arrays.asList(home));
        shake(15);
        assertNull(nextStarted());
        // Each switch turns the previous mode key off and the next one on before activating again,
        // so only one mode is set at a time.
        en1().edit().putBoolean("PrefRunAppRecent", false).putBoolean("PrefRecentApps", true).commit();
        activate(0);
        shake(15);
        assertEquals(RecentApps.class.getName(), nextStarted().getComponent().getClassName());
        en1().edit().putBoolean("PrefRecentApps", false).putBoolean("PrefFavApps", true).commit();
        activate(0);
        shake(15);
        assertEquals(FavAppsDialog.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void callSilentModeAndWifiToggledFromTheProScreen() {
        en1().edit().putString("PrefNumber", "5550101").commit();
        activate(R.id.toggleButtonMakeCall);
        shake(15);
        // Make-call mode dials PrefNumber as a tel: URI.
        assertEquals("tel:5550101", nextStarted().getDataString());
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Selection 1 makes the first shake set vibrate; the second shake returns the ringer to
        // normal, so silent mode toggles on each shake.
        en1().edit().putInt("PrefSilentModeSelection", 1).commit();
        activate(R.id.toggleButtonSilentMode);
        shake(15);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        shake(15);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        en1().edit().putInt("PrefSilentModeSelection", 0).commit();
        // No toggle is tapped here: silent mode stays on from the last activation, and only the
        // selection changes to 0, which gives silent.
        activate(0);
        shake(15);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // Wifi starts off, so the two shakes turn it on and then off again.
        wifi.setWifiEnabled(false);
        activate(R.id.toggleButtonWifi);
        shake(15);
        assertTrue(wifi.isWifiEnabled());
        shake(15);
        assertFalse(wifi.isWifiEnabled());
        // The ringer stays silent, so choosing the wifi toggle also ended silent mode's turn.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }

    @Test
    public void afterTheTrialAShakeOpensShakeStartAndStopsWithoutActing() {
        en1().edit().putBoolean("PrefRunApp", false).putString("PrefNumber", "5550101").commit();
        activate(0);
        // The trial ends after activation, so the running service must notice this at the shake
        // itself.
        endTrial();
        shake(15);
        assertTrue(vibrating());
        // The shake vibrates and opens ShakeStart, then starts nothing else (no call despite
        // PrefNumber), and the service stops itself.
        assertEquals(ShakeStart.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextStarted());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void deactivateStopsListeningAndRemovesTheNotification() {
        activate(0);
        // A start with a null intent and startId 2 keeps the foreground notification with id 123.
        service.onStartCommand(null, 0, 2);
        assertEquals(123, shadowOf(service).getLastForegroundNotificationId());
        service.onDestroy();
        // Destroying the service must unregister every sensor listener, leave the foreground state
        // and remove the notification.
        assertTrue(shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).getNotificationShouldRemoved());
    }
}
