/*
 * Drives the Pro screen under Robolectric: each test reaches it through startTrial() or reopen(),
 * clicks its views, dialogs and menu items, and then checks the values read through en1() and
 * which activity, dialog or service comes next. After a click hands control to another activity,
 * the test calls reopen() or follow() again, so each check reads the newest screen rather than the
 * one that was left behind. Values saved in one step carry into the next step within a test, so
 * the loops depend on the order of their arrays.
 */
package com.dranolia.android.shakestarter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The Pro screen, reached from ShakeStart through the trial offer. */
public class ProScreenTest extends AppTest {
    /**
     * The four boolean keys that name how an app is chosen on a shake; after each OK in the mode
     * dialog, exactly one of them is expected to be true.
     */
    static final String[] MODES = {"PrefRunAppSelect", "PrefRunAppRecent", "PrefRecentApps", "PrefFavApps"};

    /** The Pro screen as ShakeStart opens it during the trial. */
    static ShakeStarterPro reopen() {
        // Going through the launcher builds a new Pro screen, so its views show only what was
        // saved, not the state of an earlier instance.
        launch();
        return follow();
    }

    @Test
    public void appModeDialogSavesOneModeAndTheLabelShowsIt() {
        int[] boxes = {R.id.checkBoxRecentApp, R.id.checkRecentAppsDialog, R.id.checkBoxFavApps, R.id.checkBoxSelectApp};
        String[] labels = {"Last used app", "Recent apps dialog", "Favourite apps dialog", "Press here to select app"};
        // Maps each entry of boxes to an index in MODES. For example, boxes[0] (checkBoxRecentApp)
        // gives saved[0] = 1, so after that OK only "PrefRunAppRecent" may read true;
        // checkBoxSelectApp gives 0, "PrefRunAppSelect".
        int[] saved = {1, 2, 3, 0};
        ShakeStarterPro pro = startTrial();
        for (int i = 0; i < boxes.length; i++) {
            pro.findViewById(R.id.frameLayout1).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            d.findViewById(boxes[i]).performClick();
            d.findViewById(R.id.btnOkAppSelection).performClick();
            for (int m = 0; m < MODES.length; m++) {
                // All four keys are checked on every pass, so a mode that was set in an earlier
                // pass must have been cleared by the new choice.
                assertEquals(MODES[m], m == saved[i], en1().getBoolean(MODES[m], false));
            }
            // OK leads first to ShakeStart; the following activity is a fresh Pro screen, whose
            // label must then show labels[i].
            assertTrue(follow() instanceof ShakeStart);
            pro = follow();
            assertEquals(labels[i], text(pro, R.id.txtSelectedApp));
        }
        pro.findViewById(R.id.frameLayout1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSelectFavApp).performClick();
        ListInstalledApps apps = follow();
        // Picks the first row of the installed-apps list; the activity opened right after it is
        // skipped unchecked, and the next Pro screen is expected to name that app in
        // txtSelectedApp.
        shadowOf((android.widget.ListView) apps.findViewById(R.id.listView1)).performItemClick(0);
        follow();
        assertEquals("Shake Starter", text(follow(), R.id.txtSelectedApp));
        reopen().findViewById(R.id.frameLayout1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonFavApps).performClick();
        assertTrue(follow() instanceof FavApps);
        // The favourites button must both open FavApps and store PrefFavApps as true.
        assertTrue(en1().getBoolean("PrefFavApps", false));
    }

    @Test
    public void numberDialogTakesAContactOrATypedNumber() {
        startTrial().findViewById(R.id.frameLayout2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonSelectContact).performClick();
        assertTrue(follow() instanceof SelectNumber);
        reopen().findViewById(R.id.frameLayout2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonEnterNumber).performClick();
        // The number entry dialog appears after buttonEnterNumber is pressed; its view is the
        // EditText that receives the typed number.
        AlertDialog entry = dialog();
        ((EditText) shadowOf(entry).getView()).setText("+47 555 01 01");
        click(entry, AlertDialog.BUTTON_NEGATIVE);
        // Cancel must leave PrefNumber unwritten, so the read falls back to null.
        assertNull(en1().getString("PrefNumber", null));
        ((EditText) shadowOf(entry).getView()).setText("+47 555 01 01");
        click(entry, AlertDialog.BUTTON_POSITIVE);
        assertEquals("+47 555 01 01", en1().getString("PrefNumber", null));
        // The saved number must also appear on the next screen's txtSelectedContact.
        assertEquals("+47 555 01 01", text(follow(), R.id.txtSelectedContact));
    }

    @Test
    public void exclusiveTogglesAndAnswerCallAreSavedAndComeBack() {
        int[] toggles = {R.id.toggleButtonRunApp, R.id.toggleButtonMakeCall, R.id.toggleButtonSilentMode, R.id.toggleButtonWifi};
        String[] keys = {"PrefRunApp", "PrefMakeCall", "PrefSilentMode", "PrefWifi"};
        ShakeStarterPro pro = startTrial();
        pro.findViewById(R.id.toggleButtonWifi).performClick();
        pro.findViewById(R.id.toggleButtonMakeCall).performClick();
        pro.findViewById(R.id.toggleButtonAnswerCall).performClick();
        // The default passed is true, so reading false proves that one tap stored PrefAnswerCall
        // as false.
        assertFalse(en1().getBoolean("PrefAnswerCall", true));
        pro = reopen();
        for (int i = 0; i < toggles.length; i++) {
            ToggleButton t = (ToggleButton) pro.findViewById(toggles[i]);
            // Wifi was tapped first and MakeCall second, so only index 1 may stay true: the second
            // tap of an exclusive toggle clears the first. Reading with a default of true means
            // false values were written, not just missing.
            assertEquals(keys[i], i == 1, en1().getBoolean(keys[i], true));
            assertEquals(keys[i], i == 1, t.isChecked());
            // The checked toggle and the unchecked ones must show these two different text colours
            // after the screen is rebuilt.
            assertEquals(i == 1 ? 0xFFFF6215 : 0xFF454545, t.getCurrentTextColor());
        }
        assertFalse(((ToggleButton) pro.findViewById(R.id.toggleButtonAnswerCall)).isChecked());
    }

    @Test
    public void silentModeChoiceFromSpinnerAndDialogIsSaved() {
        ShakeStarterPro pro = startTrial();
        Spinner spinner = (Spinner) pro.findViewById(R.id.spinnerSilentMode);
        spinner.setSelection(1);
        // The selection listener is called directly, so the save happens at once instead of
        // waiting for the spinner to dispatch it.
        shadowOf(spinner).getItemSelectedListener().onItemSelected(spinner, null, 1, 1);
        // Position 1 stores vibrate on, silent off and selection 1; each default is the opposite
        // of the expected value, so every assertion proves a written value.
        assertTrue(en1().getBoolean("PrefSilentModeVibrate", false));
        assertFalse(en1().getBoolean("PrefSilentModeSilent", true));
        assertEquals(1, en1().getInt("PrefSilentModeSelection", 0));
        pro = reopen();
        // The reopened screen must restore the spinner to the saved position.
        assertEquals(1, ((Spinner) pro.findViewById(R.id.spinnerSilentMode)).getSelectedItemPosition());
        pro.findViewById(R.id.frameLayout4).performClick();
        // Choosing dialog item 0 must reverse all three values: silent on, vibrate off, selection
        // 0.
        shadowOf(dialog()).clickOnItem(0);
        assertTrue(en1().getBoolean("PrefSilentModeSilent", false));
        assertFalse(en1().getBoolean("PrefSilentModeVibrate", true));
        assertEquals(0, en1().getInt("PrefSilentModeSelection", 1));
    }

    @Test
    public void activateDeactivateAndTheSelectButtons() {
        ShakeStarterPro pro = startTrial();
        pro.findViewById(R.id.btnActivate).performClick();
        // Activate must start ShakeStarterPro_Service by its class name.
        assertEquals(ShakeStarterPro_Service.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // Drains any stopped-service record left by activating, so the next read sees only the
        // stop that Deactivate causes.
        shadowOf(app()).getNextStoppedService();
        reopen().findViewById(R.id.btnDeactivate).performClick();
        assertEquals(ShakeStarterPro_Service.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // After Deactivate, the next activity is the Pro screen again.
        assertTrue(follow() instanceof ShakeStarterPro);
        reopen().findViewById(R.id.btnSelectApp).performClick();
        assertTrue(follow() instanceof ListInstalledApps);
        reopen().findViewById(R.id.btnSelectContact).performClick();
        assertTrue(follow() instanceof SelectNumber);
        reopen().findViewById(R.id.btnEnterNumber).performClick();
        // The enter-number button opens a dialog titled "Phone number", not a new activity.
        assertEquals("Phone number", shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void menuOpensSettingsHelpAndStoreAndExitStopsTheService() {
        ShakeStarterPro pro = startTrial();
        shadowOf(pro).clickMenuItem(R.id.help);
        assertEquals("Help", shadowOf(dialog()).getTitle().toString());
        shadowOf(pro).clickMenuItem(R.id.item1);
        assertTrue(follow() instanceof Settings_pro);
        shadowOf(reopen()).clickMenuItem(R.id.item3);
        // Menu item3 opens the market page of the Pro package.
        assertEquals("market://details?id=com.dranolia.android.shakestarterpro",
                shadowOf(app()).getNextStartedActivity().getDataString());
        // Drains a stopped-service record left so far, so the check after item2 reads the stop
        // caused by exiting.
        shadowOf(app()).getNextStoppedService();
        pro = reopen();
        shadowOf(pro).clickMenuItem(R.id.item2);
        // Item2 must both finish the screen and stop the Pro service.
        assertTrue(pro.isFinishing());
        assertEquals(ShakeStarterPro_Service.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }
}
