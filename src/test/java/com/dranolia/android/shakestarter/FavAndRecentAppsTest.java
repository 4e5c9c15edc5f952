/*
 * Drives the favourites screens and the recent-apps screen through the app's own UI and checks
 * what they store and launch. Results are read from DatabaseHandler, the PreFavAppsChecked
 * preferences and the intents the app starts. Rows are taken by asking each list's adapter for a
 * new view, so the tests check adapter data rather than what the ListView laid out. The
 * recent-apps test supplies the task list that the ActivityManager reports, with the home screen
 * among the tasks.
 */
package com.dranolia.android.shakestarter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** FavApps, FavAppsDialog and RecentApps, reached as the Pro screen and its service reach them. */
public class FavAndRecentAppsTest extends AppTest {

    /** FavApps, opened from the Pro screen's app mode dialog. */
    static FavApps favApps() {
        // A stored first day means the trial was already accepted, so a second call reopens the
        // Pro screen instead of going through the trial offer again. This lets one test call
        // favApps twice.
        ShakeStarterPro pro = en1().contains("prefFirstDay") ? ProScreenTest.reopen() : startTrial();
        // This frame opens the app mode dialog, whose favourites button starts FavApps.
        pro.findViewById(R.id.frameLayout1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonFavApps).performClick();
        return follow();
    }

    static View row(ListView list, int position) {
        // Passing null as the reused view makes the adapter build a new row each time.
        return list.getAdapter().getView(position, null, list);
    }

    static List<String> titles(List<FavApps.FavApp> apps) {
        List<String> titles = new ArrayList<String>();
        for (FavApps.FavApp a : apps) {
            titles.add(a.getTitle());
        }
        return titles;
    }

    @Test
    public void favAppsStoresCheckedAppsAndShowsTheMarksAgain() {
        installApp("org.example.camera", "camera");
        installApp("org.example.alpha", "Alpha");
        ListView list = (ListView) favApps().findViewById(R.id.mainListView);
        // Alpha is listed first although it was installed after camera, so rows follow title order
        // rather than install order.
        assertEquals("Alpha", ((FavApps.FavApp) list.getAdapter().getItem(0)).getTitle());
        ((CheckBox) row(list, 0).findViewById(R.id.CheckBox01)).performClick();
        CheckBox camera = (CheckBox) row(list, 1).findViewById(R.id.CheckBox01);
        // Each click adds or removes a favourite at once, so the database count follows the check
        // mark.
        camera.performClick();
        DatabaseHandler db = new DatabaseHandler(app());
        assertEquals(2, db.getFavApps().size());
        camera.performClick();
        assertEquals(List.of("Alpha"), titles(db.getFavApps()));
        // The marks are kept per title in a separate preferences file, and that file is what
        // restores them when FavApps opens again.
        assertTrue(app().getSharedPreferences("PreFavAppsChecked", 0).getBoolean("Alpha", false));
        assertFalse(app().getSharedPreferences("PreFavAppsChecked", 0).getBoolean("camera", true));
        FavApps again = favApps();
        list = (ListView) again.findViewById(R.id.mainListView);
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.CheckBox01)).isChecked());
        assertFalse(((CheckBox) row(list, 1).findViewById(R.id.CheckBox01)).isChecked());
        // Back from FavApps starts ShakeStart as the next activity.
        again.onBackPressed();
        assertTrue(follow() instanceof ShakeStart);
    }

    @Test
    public void favAppsDialogListsTheFavouritesAndLaunchesTheTappedOne() {
        ComponentName camera = installApp("org.example.camera", "camera");
        Drawable cameraIcon = new ColorDrawable(0xFF00AA00);
        shadowOf(app().getPackageManager()).addActivityIcon(camera, cameraIcon);
        installApp("org.example.other", "other");
        // A favourite whose package is not installed, written straight to the database.
        FavApps.FavApp gone = new FavApps.FavApp();
        gone.setTitle("gone");
        gone.setPackageName("org.example.gone");
        gone.setCName("org.example.gone.Main");
        DatabaseHandler db = new DatabaseHandler(app());
        db.addApp(gone);
        ListView list = (ListView) favApps().findViewById(R.id.mainListView);
        ((CheckBox) row(list, 0).findViewById(R.id.CheckBox01)).performClick();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The dialog fills its list in an AsyncTask, run inline here. The looper is then idled so
        // the result reaches the adapter.
        FavAppsDialog dialog = Robolectric.buildActivity(FavAppsDialog.class).setup().get();
        ShadowLooper.idleMainLooper();
        list = (ListView) dialog.findViewById(R.id.listView1);
        // Both favourites are listed, the uninstalled one included, and gone sorts before camera.
        assertEquals(2, list.getAdapter().getCount());
        View cameraRow = row(list, 1);
        assertEquals("camera", ((TextView) cameraRow.findViewById(R.id.txtListItem)).getText().toString());
        assertSame(cameraIcon, ((ImageView) cameraRow.findViewById(R.id.icon)).getDrawable());
        // The package manager has no icon for gone, so its row falls back to the default drawable.
        assertEquals(R.drawable.icon,
                shadowOf(((ImageView) row(list, 0).findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        shadowOf(list).performItemClick(1);
        Intent launched = shadowOf(app()).getNextStartedActivity();
        assertEquals(camera, launched.getComponent());
        assertTrue(launched.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(dialog.isFinishing());
        // From here on, starting an activity that nothing provides fails as on a phone. Tapping
        // gone must start nothing and still close the dialog.
        shadowOf(app()).checkActivities(true);
        FavAppsDialog again = Robolectric.buildActivity(FavAppsDialog.class).setup().get();
        shadowOf((ListView) again.findViewById(R.id.listView1)).performItemClick(0);
        assertNull(nextStarted());
        assertTrue(again.isFinishing());
    }

    static ActivityManager.RecentTaskInfo task(ComponentName c) {
        ActivityManager.RecentTaskInfo t = new ActivityManager.RecentTaskInfo();
        t.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(c);
        return t;
    }

    @Test
    public void recentAppsShowsOlderTasksWithoutHomeAndRelaunchesTheTappedOne() {
        // Registers HOME as the home activity, so RecentApps can tell it apart from ordinary
        // tasks.
        setUpPhone();
        List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<ActivityManager.RecentTaskInfo>();
        tasks.add(task(installApp("org.example.newest", "newest")));
        tasks.add(task(HOME));
        for (int i = 1; i <= 7; i++) {
            tasks.add(task(installApp("org.example.app" + i, "app" + i)));
        }
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(tasks);
        RecentApps recent = Robolectric.buildActivity(RecentApps.class).setup().get();
        int[] slots = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6, R.id.button7};
        // Slots 1 to 6 hold app1 to app6 in task order, skipping newest and HOME. Slot 7 is hidden
        // although app7 remains, and slot 0 is not checked here.
        for (int i = 1; i <= 6; i++) {
            LinearLayout slot = (LinearLayout) recent.findViewById(slots[i]);
            assertEquals(View.VISIBLE, slot.getVisibility());
            assertEquals("app" + i, ((TextView) slot.findViewById(R.id.label)).getText().toString());
            assertTrue(slot.findViewById(R.id.icon).getBackground() != null);
        }
        assertEquals(View.GONE, recent.findViewById(R.id.button7).getVisibility());
        // Tapping a slot relaunches that task's component and closes the screen.
        recent.findViewById(R.id.button2).performClick();
        assertEquals("org.example.app2", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(recent.isFinishing());
        RecentApps empty = Robolectric.buildActivity(RecentApps.class).setup().get();
        // Tapping slot 0 starts nothing, yet the screen still finishes.
        empty.findViewById(R.id.button0).performClick();
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(empty.isFinishing());
    }
}
