package com.dranolia.android.shakestarter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;

public class TrialTest extends AppTest {

    @Test
    public void firstLaunchOffersTrialAndOkOpensPro() {
        launch();
        AlertDialog offer = dialog();
        System.out.println(shadowOf(offer).getTitle() + "\n" + shadowOf(offer).getMessage());
        assertEquals("Try Shake Starter Pro", shadowOf(offer).getTitle().toString());
        click(offer, AlertDialog.BUTTON_POSITIVE);
        assertTrue(follow() instanceof ShakeStart);
        assertTrue(follow() instanceof ShakeStarterPro);
    }
}
