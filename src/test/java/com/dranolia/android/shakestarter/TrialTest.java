/*
 * Checks the trial gate that ShakeStart applies at launch: the first launch offers the Pro trial,
 * launches within the trial open ShakeStarterPro, and after endTrial() or seven days on the clock,
 * launches show "Trial period over". That dialog's positive button opens the market page and stops
 * the Pro service; otherwise the free screen stays in use.
 */
package com.dranolia.android.shakestarter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;

import java.util.Calendar;

import org.junit.Test;

public class TrialTest extends AppTest {

    @Test
    public void firstLaunchOffersTrialAndOkOpensPro() {
        launch();
        AlertDialog offer = dialog();
        System.out.println(shadowOf(offer).getTitle() + "\n" + shadowOf(offer).getMessage());
        assertEquals("Try Shake Starter Pro", shadowOf(offer).getTitle().toString());
        // OK on the offer goes through ShakeStart and then on to ShakeStarterPro.
        click(offer, AlertDialog.BUTTON_POSITIVE);
        assertTrue(follow() instanceof ShakeStart);
        assertTrue(follow() instanceof ShakeStarterPro);
    }

    @Test
    public void launchDuringTrialOpensPro() {
        startTrial();
        launch();
        assertTrue(follow() instanceof ShakeStarterPro);
    }

    @Test
    public void afterTrialDownloadOpensStoreAndStopsProService() {
        startTrial();
        endTrial();
        launch();
        AlertDialog over = dialog();
        assertEquals("Trial period over", shadowOf(over).getTitle().toString());
        click(over, AlertDialog.BUTTON_POSITIVE);
        // Download sends a VIEW intent for the Pro package's market page and also stops the Pro
        // service.
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dranolia.android.shakestarterpro", store.getDataString());
        assertEquals(ShakeStarterPro_Service.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void afterTrialMaybeLaterOpensFreeScreenFromThenOn() {
        ShakeStart free = freeScreen();
        assertNotNull(free.findViewById(R.id.buttonVelg));
        AlertDialog over = dialog();
        launch();
        // The latest dialog is still the same instance after relaunching, so no new dialog opened,
        // and no activity was started.
        assertSame(over, dialog());
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void trialStartedInLastWeekOfYearEndsSevenDaysLater() {
        Calendar day = Calendar.getInstance();
        // The trial starts late in the year, so its seven days run past the year's end.
        day.set(2026, Calendar.DECEMBER, 29, 12, 0);
        SystemClock.setCurrentTimeMillis(day.getTimeInMillis());
        startTrial();
        day.add(Calendar.DAY_OF_MONTH, 6);
        SystemClock.setCurrentTimeMillis(day.getTimeInMillis());
        launch();
        // Six days later, the launch still opens the Pro screen.
        assertTrue(follow() instanceof ShakeStarterPro);
        day.add(Calendar.DAY_OF_MONTH, 1);
        SystemClock.setCurrentTimeMillis(day.getTimeInMillis());
        launch();
        // On the seventh day, the launch shows the trial-over dialog instead.
        assertEquals("Trial period over", shadowOf(dialog()).getTitle().toString());
    }
}
