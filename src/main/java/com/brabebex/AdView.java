/*
 * A RelativeLayout that shows ads in a WebView it creates itself. When the view becomes visible, a
 * BrabebexLoader AsyncTask swaps in a fresh WebView on the UI thread and schedules AdRotator on a
 * new Timer every two minutes. It then fetches the first ad in the background and loads it.
 * Hiding, detaching or stopLoadingAds cancel both the task and the timer. The context must be an
 * Activity.
 */
package com.brabebex;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

public class AdView extends RelativeLayout {

    private int displayWidthPixels;

    private int displayHeightPixels;
    /**
     * A cancelled Timer cannot be reused, so initializeAdRotator makes a new one for each visible
     * cycle.
     */
    private Timer timer;
    private BrabebexLoader task;


    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        cancelTimersAndTasks();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Cancels first so repeated VISIBLE callbacks leave only one timer and one loader running.
        cancelTimersAndTasks();
        if (visibility == VISIBLE) {
            initializeAdRotator();
        }
    }

    private void cancelTimersAndTasks() {
        // cancel(true) may interrupt a fetch in progress, and onCancelled then cancels the timer
        // too.
        if (task != null)
            task.cancel(true);

        if (timer != null)
            timer.cancel();
    }

    private void initializeAdRotator() {
        //determine and fetch device resolution
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Throws ClassCastException if the view was inflated with a context that is not an
        // Activity.
        Activity activity = (Activity) getContext();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        displayHeightPixels = displaymetrics.heightPixels;
        displayWidthPixels = displaymetrics.widthPixels;

        // The timer must exist before execute, because onPreExecute schedules on it.
        timer = new Timer();
        task = new BrabebexLoader();
        task.execute();
    }

    public void stopLoadingAds() {
        cancelTimersAndTasks();
    }

    private class BrabebexLoader extends AsyncTask{
        public WebView webView;
        /**
         * 120000 ms, i.e. two minutes. The first rotation waits a full interval, and
         * doInBackground supplies the first ad.
         */
        public static final long POLL_INTERVAL = 60l * 1000l * 2l;


        @Override
        protected void onPreExecute() {
            webView = new WebView(AdView.this.getContext());
            webView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

            // initialize the webview
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new BrabebexJSInterface(AdView.this), "JSInterface"); //add a hook to make default webbrowser instance respond to custom JavaScript controls
            // Shows an empty page until the first fetch finishes.
            webView.loadData("", "text/html", null);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            // Drops the WebView from any earlier visible cycle.
            removeAllViews();
            addView(webView);
            timer.schedule(new AdRotator(webView), POLL_INTERVAL, POLL_INTERVAL);
        }

        @Override
        protected Object doInBackground(Object... objects) {
            // Runs off the UI thread and returns an empty string on any failure.
            return AdProvider.getData();
        }

        @Override
        protected void onPostExecute(Object data) {
            // The base URL resolves relative links and resources inside the ad HTML.
            webView.loadDataWithBaseURL("http://adbase.example/ad/", (String) data, "text/html", "UTF-8", null);
        }

        @Override
        protected void onCancelled() {
            if (timer != null)
                timer.cancel();
        }
    }

    private class AdRotator extends TimerTask {
        private WebView webView;
        private AdRotator(WebView webView) {
            this.webView = webView;
        }

        @Override
        public void run() {
            // When the view or an ancestor is hidden, the task stops itself; becoming visible
            // again starts a new rotator through onVisibilityChanged.
            if (webView.isShown()) {
                // Runs on the timer thread. The two-minute interval exceeds the one-minute cache,
                // so each rotation normally makes a new request.
                final String data = AdProvider.getData();
                // The WebView may only be touched on the UI thread, so the load is posted there.
                webView.post(new Runnable() {
                    public void run() {
                        webView.loadDataWithBaseURL("http://adbase.example/ad/", data, "text/html", "UTF-8", null);
                    }
                });
            } else {
                Log.w("Brabebex", "AD view is not visible. AD was not rotated.");
                cancel();
            }
        }

    }
}
