/*
 * Runs the free ShakeStarter_Service, started by activateFree() pressing the free screen's
 * buttonDone, and checks how it reacts to shake(n) under different saved values, call states,
 * front apps and screen power. PrefRun and PrefCall choose between running the saved app and
 * calling PrefNumber, PrefVib set to false stops the vibration, and PrefSens changes how hard a
 * shake must be. Each test asserts that one action happened, or that nextStarted() is null.
 */
package com.dranolia.android.shakestarter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** The free service, started by the free screen's Activate, acting on a shake. */
public class ShakeServiceTest extends AppTest {
    @Before
    public void setUp() {
        setUpPhone();
    }

    static ShakeStarter_Service activateFree() {
        freeScreen().findViewById(R.id.buttonDone).performClick();
        return started(ShakeStarter_Service.class);
    }

    @Test
    public void shakeAtHomeRunsTheChosenAppVibratesAndShowsTheNotification() {
        ComponentName camera = installApp("org.example.camera", "camera");
        en1().edit().putString("PrefPname", camera.getPackageName()).putString("PrefCname", camera.getClassName()).commit();
        ShakeStarter_Service service = activateFree();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // A further start with a null intent must not stop the next shake from running the app.
        service.onStartCommand(null, 0, 2);
        shake(15);
        assertEquals(camera, nextStarted().getComponent());
        assertTrue(vibrating());
        // Only one activity starts per shake.
        assertNull(nextStarted());
    }

    @Test
    public void shakeWithCallModeCallsTheNumberWithoutVibratingWhenOff() {
        en1().edit().putBoolean("PrefRun", false).putBoolean("PrefCall", true)
                .putString("PrefNumber", "5550101").putBoolean("PrefVib", false).commit();
        activateFree();
        shake(15);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550101", call.getDataString());
        assertFalse(vibrating());
    }

    @Test
    public void shakeWhileRingingAnswersTheCall() {
        en1().edit().putBoolean("PrefRun", false).putBoolean("PrefCall", true).commit();
        activateFree();
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        shake(15);
        // The first broadcast is a media-button event whose key is the headset hook; no activity
        // is started.
        Intent down = shadowOf(app()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_BUTTON, down.getAction());
        assertEquals(KeyEvent.KEYCODE_HEADSETHOOK,
                ((KeyEvent) down.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode());
        assertNull(nextStarted());
        // A later ringing phone-state broadcast must lead to a key-up event as the newest
        // broadcast, after the looper runs.
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        ShadowLooper.idleMainLooper();
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        assertEquals(KeyEvent.ACTION_UP,
                ((KeyEvent) sent.get(sent.size() - 1).getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getAction());
    }

    @Test
    public void gentleMotionOtherAppOrScreenOffDoNothingAndLowSensitivityNeedsHarderShake() {
        // With PrefSens at 50, shake(2) and shake(15) both stay below what the service acts on,
        // while shake(25) is enough.
        en1().edit().putBoolean("PrefRun", false).putBoolean("PrefCall", true).putInt("PrefSens", 50).commit();
        activateFree();
        shake(2);
        assertNull(nextStarted());
        shake(15);
        assertNull(nextStarted());
        // Even a hard shake does nothing while the camera is in front, or while the screen is off;
        // it acts only with HOME in front and the screen on.
        inFront(new ComponentName("org.example.camera", "org.example.camera.Main"), 2);
        shake(25);
        assertNull(nextStarted());
        inFront(HOME, 1);
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
        shake(25);
        assertNull(nextStarted());
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).turnScreenOn(true);
        shake(25);
        assertEquals(Intent.ACTION_CALL, nextStarted().getAction());
    }
}
