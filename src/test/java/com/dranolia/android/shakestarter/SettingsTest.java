/*
 * Exercises the free Settings screen and Settings_pro through their list rows: tap() clicks a row,
 * slide() moves the sensitivity bar, and each test checks the values then read through en1(),
 * including the reset row that restores them after its confirm dialog. After most taps, follow()
 * supplies the newest settings screen, so each step works on that instance. The rows of the Pro
 * screen sit one place higher, as it has no answer row.
 */
package com.dranolia.android.shakestarter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;

public class SettingsTest extends AppTest {

    /** Taps the preference at a position of the screen's list, as a finger does. */
    static void tap(PreferenceActivity settings, int position) {
        shadowOf(settings.getListView()).performItemClick(position);
        // Runs work the click posted to the main looper, so the saved value can be read right
        // after.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** Drags the sensitivity bar (the last view of the list's row) to a value and lets go. */
    static void slide(PreferenceActivity settings, int row, int value) {
        ListView list = settings.getListView();
        // The row view is built afresh from the adapter, and the bar is taken as that row's last
        // child.
        ViewGroup view = (ViewGroup) list.getAdapter().getView(row, null, list);
        SeekBar bar = (SeekBar) view.getChildAt(view.getChildCount() - 1);
        // The bar's progress runs 50 below the stored value: slide(settings, 2, 150) sets progress
        // 100, and PrefSens is then expected to be 150.
        bar.setProgress(value - 50);
        // The stop-tracking callback is called directly, because the value is saved on release,
        // not on each progress change.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void freeSettingsCopyAnswerVibrateAndSensitivityAndReset() {
        shadowOf(freeScreen()).clickMenuItem(R.id.item1);
        Settings settings = follow();
        tap(settings, 0);
        assertFalse(en1().getBoolean("PrefAns", true));
        settings = follow();
        tap(settings, 1);
        assertFalse(en1().getBoolean("PrefVib", true));
        settings = follow();
        // A second tap on row 0 turns PrefAns back on, so the row toggles.
        tap(settings, 0);
        assertTrue(en1().getBoolean("PrefAns", false));
        settings = follow();
        slide(settings, 2, 150);
        assertEquals(150, en1().getInt("PrefSens", 0));
        // Row 3 is reset; after its positive button, answer, vibrate and sensitivity return to
        // true, true and 100.
        tap(settings, 3);
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(en1().getBoolean("PrefAns", false));
        assertTrue(en1().getBoolean("PrefVib", false));
        assertEquals(100, en1().getInt("PrefSens", 0));
        settings = follow();
        // The rebuilt screen's Vibrate checkbox must show the value that reset restored.
        assertTrue(((android.preference.CheckBoxPreference) settings.findPreference("Vibrate")).isChecked());
        shadowOf(settings).clickMenuItem(R.id.done);
        shadowOf((ShakeStart) follow()).clickMenuItem(R.id.item1);
        // Back from the settings screen reopened from the menu must return to ShakeStart.
        follow().onBackPressed();
        assertTrue(follow() instanceof ShakeStart);
    }

    @Test
    public void proSettingsCopyVibrateAndSensitivityAndReset() {
        shadowOf(startTrial()).clickMenuItem(R.id.item1);
        Settings_pro settings = follow();
        tap(settings, 0);
        assertFalse(en1().getBoolean("PrefVib", true));
        settings = follow();
        // Row 1 here is sensitivity; a value of 60 sets progress 10.
        slide(settings, 1, 60);
        assertEquals(60, en1().getInt("PrefSens", 0));
        // Row 2 is reset on this screen, which restores vibrate and a sensitivity of 100.
        tap(settings, 2);
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(en1().getBoolean("PrefVib", false));
        assertEquals(100, en1().getInt("PrefSens", 0));
        shadowOf((Settings_pro) follow()).clickMenuItem(R.id.done);
        ShakeStarterPro pro = follow();
        shadowOf(pro).clickMenuItem(R.id.item1);
        follow().onBackPressed();
        assertTrue(follow() instanceof ShakeStarterPro);
    }
}
