package com.dranolia.android.shakestarter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Helpers that start the app as the launcher does and follow the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences en1() {
        return app().getSharedPreferences("En1", 0);
    }

    /** ShakeStart as the launcher starts it. */
    static ShakeStart launch() {
        Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        i.setClass(app(), ShakeStart.class);
        return Robolectric.buildActivity(ShakeStart.class, i).setup().get();
    }

    /** Opens the activity that the app started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow() {
        ShadowLooper.idleMainLooper();
        Intent i = shadowOf(app()).getNextStartedActivity();
        try {
            Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
            return Robolectric.buildActivity(c, i).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Accepts the trial offer on a fresh install and returns the Pro screen. */
    static ShakeStarterPro startTrial() {
        launch();
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        follow();
        return follow();
    }

    /** Installs an app with a launcher activity, as the phone's package manager holds it. */
    static ComponentName installApp(String pkg, String label) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(p);
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(c).applicationInfo.nonLocalizedLabel = label;
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(c, f);
        return c;
    }

    /** Lets the trial run out as time does: the stored start day moves back eight days. */
    static void endTrial() {
        en1().edit().putInt("prefFirstDay", en1().getInt("prefFirstDay", 0) - 8).commit();
    }

    /** The free screen, reached through the trial's end and Maybe later. */
    static ShakeStart freeScreen() {
        startTrial();
        endTrial();
        launch();
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        shadowOf(app()).getNextStoppedService();
        return follow();
    }

    static final ComponentName HOME = new ComponentName("org.example.home", "org.example.home.Home");
    static long nanos = 1000000000L;

    /** The phone's parts that the services use: an accelerometer, and a home screen in front. */
    static void setUpPhone() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(HOME);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(HOME, home);
        inFront(HOME, 1);
    }

    /** The task with this activity on top is the one in front. */
    static void inFront(ComponentName top, int id) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        task.id = id;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
    }

    /** Runs the service that the screen's Activate asked for, as the system does. */
    static <T extends Service> T started(Class<T> c) {
        Intent i = shadowOf(app()).getNextStartedService();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildService(c, i).create().startCommand(0, 1).get();
    }

    /** Moves the phone back and forth along x, changing acceleration by twice the strength each time. */
    static void shake(float strength) {
        SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        for (int i = 0; i < 6; i++) {
            nanos += 50000000L;
            float x = i == 0 ? 0 : (i % 2 == 0 ? strength : -strength);
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[] {x, 0, 9.8f}).setTimestamp(nanos).build());
        }
        nanos += 2000000000L;
    }

    static boolean vibrating() {
        return shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }
}
