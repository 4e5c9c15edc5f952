/*
 * Checks the free screen reached after the trial ends. It covers the exclusive Run app and Make
 * call toggles with the labels and buttons they drive, choosing an app from the installed list,
 * picking a contact's number, starting and stopping the service, and the options menu. Results are
 * read from the En1 preferences and from the activities and services the app asked the shadowed
 * system to start or stop. follow opens whatever screen the app started next.
 */
package com.dranolia.android.shakestarter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboCursor;

public class FreeScreenTest extends AppTest {

    @Test
    public void runAppAndMakeCallAreExclusiveAndShowTheirChoice() {
        // Run app starts out on, with no app chosen yet.
        ShakeStart free = freeScreen();
        assertEquals("Selected app", text(free, R.id.textView1));
        assertEquals("No app selected", text(free, R.id.textView2));
        ToggleButton call = (ToggleButton) free.findViewById(R.id.toggleButtonMakeCall);
        // Turning on Make call turns Run app off and swaps both flags in En1.
        call.performClick();
        assertFalse(((ToggleButton) free.findViewById(R.id.toggleButtonRunApp)).isChecked());
        assertTrue(en1().getBoolean("PrefCall", false));
        assertFalse(en1().getBoolean("PrefRun", true));
        assertEquals("Selected number", text(free, R.id.textView1));
        // Turning Make call off again leaves neither mode on, and both labels say so.
        call.performClick();
        assertEquals("Run app disabled", text(free, R.id.textView1));
        assertEquals("Make call disabled", text(free, R.id.textView2));
        ShakeStart again = launch();
        // With both modes off, a fresh launch disables the choose-app and choose-number buttons
        // until Run app is turned back on.
        assertFalse(again.findViewById(R.id.buttonVelg).isEnabled());
        assertFalse(again.findViewById(R.id.buttonSettings).isEnabled());
        again.findViewById(R.id.toggleButtonRunApp).performClick();
        assertTrue(again.findViewById(R.id.buttonVelg).isEnabled());
        assertTrue(again.findViewById(R.id.buttonSettings).isEnabled());
    }

    @Test
    public void selectAppListsLauncherAppsByNameAndSavesTheTappedOne() {
        installApp("org.example.camera", "camera");
        ComponentName beta = installApp("org.example.beta", "beta");
        installApp("org.example.alpha", "Alpha");
        freeScreen().findViewById(R.id.buttonVelg).performClick();
        ListInstalledApps list = follow();
        ListView view = (ListView) list.findViewById(R.id.listView1);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            titles.add(((App) view.getAdapter().getItem(i)).getTitle());
        }
        // Titles are ordered regardless of case, which puts beta before Shake Starter. The app
        // itself is listed because it has a launcher activity.
        assertEquals(Arrays.asList("Alpha", "beta", "camera", "Shake Starter"), titles);
        // Position 1 is beta. Tapping it stores its package and class and switches the mode to Run
        // app.
        shadowOf(view).performItemClick(1);
        assertEquals(beta.getPackageName(), en1().getString("PrefPname", null));
        assertEquals(beta.getClassName(), en1().getString("PrefCname", null));
        assertTrue(en1().getBoolean("PrefRun", false));
        assertFalse(en1().getBoolean("PrefCall", true));
        // The screen started next shows the chosen app's title.
        assertEquals("beta", text(follow(), R.id.textView2));
    }

    @Test
    public void selectContactSavesThePickedNumberAndCancelSavesNothing() {
        freeScreen().findViewById(R.id.buttonSettings).performClick();
        SelectNumber select = follow();
        // SelectNumber at once asks the contact picker for a phone number.
        Intent picker = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(Phone.CONTENT_ITEM_TYPE, picker.getType());
        // Cancelling must leave PrefNumber unset.
        shadowOf(select).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertNull(en1().getString("PrefNumber", null));
        // The picked row's URI gets a cursor holding one number in the NUMBER column, which the
        // screen reads on RESULT_OK.
        Uri row = Uri.withAppendedPath(Phone.CONTENT_URI, "7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(Phone.NUMBER));
        cursor.setResults(new Object[][] {{"5550101"}});
        shadowOf(select.getContentResolver()).setCursor(row, cursor);
        shadowOf(select).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(row));
        assertEquals("5550101", en1().getString("PrefNumber", null));
        assertTrue(en1().getBoolean("PrefCall", false));
        ShakeStart free = follow();
        assertEquals("Selected number", text(free, R.id.textView1));
        assertEquals("5550101", text(free, R.id.textView2));
    }

    @Test
    public void activateStartsTheServiceAndDeactivateStopsIt() {
        freeScreen().findViewById(R.id.buttonDone).performClick();
        assertEquals(ShakeStarter_Service.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // Reports the service as running, so that a new launch offers Stop.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), ShakeStarter_Service.class);
        ActivityManager am = (ActivityManager) app().getSystemService(Activity.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Arrays.asList(running));
        // Clears any stop request already queued, so the one read below comes from the Stop
        // button.
        shadowOf(app()).getNextStoppedService();
        ShakeStart free = launch();
        free.findViewById(R.id.buttonStop).performClick();
        assertEquals(ShakeStarter_Service.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void menuOpensSettingsStoreAndHelpAndExitStopsTheService() {
        ShakeStart free = freeScreen();
        // help opens a dialog titled Help, and item1 opens Settings.
        shadowOf(free).clickMenuItem(R.id.help);
        assertEquals("Help", shadowOf(dialog()).getTitle().toString());
        shadowOf(free).clickMenuItem(R.id.item1);
        assertTrue(follow() instanceof Settings);
        free = launch();
        // Each remaining item is tried on a new launch. item3 opens the store page of the Pro app,
        // and item2 finishes the screen and stops the service.
        shadowOf(free).clickMenuItem(R.id.item3);
        assertEquals("market://details?id=com.dranolia.android.shakestarterpro",
                shadowOf(app()).getNextStartedActivity().getDataString());
        free = launch();
        shadowOf(free).clickMenuItem(R.id.item2);
        assertTrue(free.isFinishing());
        assertEquals(ShakeStarter_Service.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }
}
