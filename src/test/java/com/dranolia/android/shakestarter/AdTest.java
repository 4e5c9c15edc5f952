/*
 * Runs the ad client against a local server process that is started before each test and destroyed
 * after it. The client's kept-ad time is cleared first, so an ad cached by an earlier test cannot
 * answer. The tests cover fetching and keeping through AdProvider, the ad on the free and Pro
 * screens, hiding it through the page's close callback, the 320-wide ad in BrabebexActivity, and
 * which threads fetch and load the ad. AsyncTask work runs inline by default. The threading test
 * instead uses a real extra thread and a WebView shadow that rejects calls made off the main
 * thread.
 */
package com.dranolia.android.shakestarter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.brabebex.AdProvider;
import com.brabebex.AdView;
import com.brabebex.BrabebexJSInterface;
import com.brabebex.test.BrabebexActivity;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

/** The ad client against the ad service stand-in (stubs/AdServer.java) on this machine. */
public class AdTest extends AppTest {
    Process server;

    @Before
    public void startAdServer() throws Exception {
        expireKeptAd();
        // Background tasks run inline on the caller, so an ad fetched in an AsyncTask is ready as
        // soon as the activity is set up.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The server is a Java source file launched with the same JVM that runs the tests.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/AdServer.java").inheritIO().start();
        // Polls up to 300 times, 100 ms apart (about 30 seconds), and returns as soon as a
        // connection to port 80 succeeds.
        for (int i = 0; i < 300; i++) {
            try (Socket s = new Socket("127.0.0.1", 80)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
    }

    @After
    public void stopAdServer() throws Exception {
        server.destroy();
        // Waits for the process to end, so the next test's server does not meet this one still
        // running.
        server.waitFor();
    }

    /** As a minute passing would, so that every test starts without a kept ad. */
    static void expireKeptAd() throws Exception {
        Field time = AdProvider.class.getDeclaredField("lastRequestTime");
        time.setAccessible(true);
        // The field is static, so null is the target. Zero makes the last request look long past.
        time.setLong(null, 0);
    }

    static WebView adWebView(Activity a) {
        AdView ad = (AdView) a.findViewById(R.id.adView);
        // The WebView is taken to be the AdView's last child.
        return (WebView) ad.getChildAt(ad.getChildCount() - 1);
    }

    static String loadedAd(Activity a) {
        return shadowOf(adWebView(a)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void getDataFetchesKeepsForAMinuteAndFailsToEmpty() throws Exception {
        AdProvider.setBrabebexId(null);
        assertEquals("", AdProvider.getData());
        AdProvider.setBrabebexId("client-7");
        AdProvider.setAllowedADCloseByUser(false);
        String ad = AdProvider.getData();
        assertTrue(ad, ad.contains("Ad for client-7") && !ad.contains("JSInterface"));
        // With the server gone, the next call can only be answered from the kept ad. After the ad
        // is expired, the failed fetch gives the empty string.
        stopAdServer();
        assertEquals(ad, AdProvider.getData());
        expireKeptAd();
        assertEquals("", AdProvider.getData());
    }

    @Test
    public void freeAndProScreensShowTheAdAndItsCloseControlHidesIt() {
        ShakeStarterPro pro = startTrial();
        assertTrue(loadedAd(pro).contains("Ad for YOUR_BRABEBEX_ID"));
        endTrial();
        launch();
        // After the trial has ended, the launch dialog's negative button leads to the free screen.
        click(dialog(), android.app.AlertDialog.BUTTON_NEGATIVE);
        ShakeStart free = follow();
        String ad = loadedAd(free);
        // Unlike the first test's ad, fetched with closing disallowed, the free screen's ad
        // carries the call to the close interface.
        assertTrue(ad, ad.contains("Ad for YOUR_BRABEBEX_ID") && ad.contains("JSInterface.closeAd()"));
        ((BrabebexJSInterface) shadowOf(adWebView(free)).getJavascriptInterface("JSInterface")).closeAd();
        // closeAd posts its work to the AdView, so the view is gone only after the main looper
        // runs.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, free.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void brabebexActivityShowsA320By50Ad() {
        BrabebexActivity activity = Robolectric.buildActivity(BrabebexActivity.class).setup().get();
        View ad = activity.findViewById(R.id.adView);
        float density = activity.getResources().getDisplayMetrics().density;
        // 320 density-independent pixels converted to pixels for this display.
        assertEquals(Math.round(320 * density), ad.getLayoutParams().width);
        assertTrue(loadedAd(activity).contains("Ad for YOUR_BRABEBEX_ID"));
    }

    /** As the phone's WebView does, refuses calls from any thread but the main one. */
    @Implements(WebView.class)
    public static class MainThreadWebView extends ShadowWebView {
        @Override
        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("A WebView method was called on " + Thread.currentThread().getName());
            }
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    /** Runs the work on a thread of its own, as the AsyncTask pool and the rotation Timer do. */
    static void onAnotherThread(Runnable work) {
        Thread thread = new Thread(work);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    @Config(shadows = MainThreadWebView.class)
    public void adIsFetchedOffTheMainThreadAndLoadedAndRotatedOnIt() throws Exception {
        // Each AsyncTask now runs on a new thread that is joined before execute returns. A fetch
        // that loaded the WebView directly would therefore hit the shadow's check.
        ShadowPausedAsyncTask.overrideExecutor(AdTest::onAnotherThread);
        BrabebexActivity activity = Robolectric.buildActivity(BrabebexActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(loadedAd(activity).contains("Ad for YOUR_BRABEBEX_ID"));
        WebView web = adWebView(activity);
        // Blanks the page, so any ad seen afterwards must come from the rotator's reload.
        web.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
        // The rotator is private, so it is built by reflection and then run off the main thread,
        // as its Timer would run it.
        Constructor<?> rotator = Class.forName("com.brabebex.AdView$AdRotator").getDeclaredConstructor(AdView.class, WebView.class);
        rotator.setAccessible(true);
        onAnotherThread((Runnable) rotator.newInstance(activity.findViewById(R.id.adView), web));
        ShadowLooper.idleMainLooper();
        // The ad can reappear only if the rotator's load reached the main thread, since the shadow
        // throws on any other thread.
        assertTrue(loadedAd(activity).contains("Ad for YOUR_BRABEBEX_ID"));
    }
}
