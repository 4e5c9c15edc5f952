/*
 * Fetches an ad's HTML from an HTTP service for one client ID and keeps process-wide static state:
 * the ID, a flag sent as a query parameter, and a one-minute cache of the last response. The
 * static initializer builds one shared pooled HTTP client that every fetch uses. getData checks
 * the ID and returns the cache while it is fresh. Otherwise it issues a GET, reads the body
 * through loadHtml and convertStreamToString, and stores the result with its time. setBrabebexId
 * must be called before getData, which otherwise logs the failure and returns an empty string.
 */
package com.brabebex;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class AdProvider {
    public static final String AD_SERVICE_URL = "http://adservice.example/ad/";
    public static final int BUFFER_SIZE = 8192;
    /**
     * Sent as the allowCloseByUser query parameter, so a change only shows up on the next request
     * that misses the cache.
     */
    private static boolean allowedADCloseByUser = false;
    private static String brabebexId = null;

    /**
     * Wall-clock millis of the last fetch, or 0 before any fetch, so the first getData call always
     * goes to the network.
     */
    private static long lastRequestTime = 0;
    private static String lastRequestCache = null;



    public static String getBrabebexId() {
        return brabebexId;
    }

    public static void setBrabebexId(String brabebexId) {
        AdProvider.brabebexId = brabebexId;
    }

    public static void setAllowedADCloseByUser(boolean allowedADCloseByUser) {
        AdProvider.allowedADCloseByUser = allowedADCloseByUser;
    }

    public static boolean isAllowedADCloseByUser() {
        return allowedADCloseByUser;
    }


    /**
     * One client for the whole process, assigned once by the static block below.
     */
    private static HttpClient httpclient = null;
    static {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        HttpParams params = new BasicHttpParams();
        // The pool allows 100 connections in total and at most 10 to any single host route.
        ConnManagerParams.setMaxTotalConnections(params, 100);
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRoute() {
            @Override
            public int getMaxForRoute(HttpRoute httpRoute) {
                return 10;
            }
        });
        // Gives 25 seconds to connect and then 28 seconds of socket inactivity before a read
        // fails.
        HttpConnectionParams.setConnectionTimeout(params, 25 * 1000);
        HttpConnectionParams.setSoTimeout(params, 28 * 1000);

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setUseExpectContinue(params, true);

        // The thread-safe manager lets the single shared client be used from several threads.
        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        httpclient = new DefaultHttpClient(cm, params);
    }


    /**
     * Synchronized so the freshness check and cache update happen as one step. For example, after
     * a fetch at t=0, a call at t=30s returns the cache, and a call at t=61s fetches again.
     */
    public static synchronized String getData() {
        try {
            // The exception is caught below, so callers see an empty string rather than a thrown
            // error.
            if (brabebexId == null || brabebexId.trim().length() == 0)
                throw new IllegalStateException("AdProvider was not initialized properly. Please set your Brabebex client ID (use AdProvider.setBrabebexId)");
            // serve the cached ad for up to one minute
            if (lastRequestTime > System.currentTimeMillis() - 60l * 1000l && lastRequestCache != null)
                return lastRequestCache;

            Log.i("Brabebex", "Rotating AD for Brabebex ID = " + brabebexId + "...");

            String url = AD_SERVICE_URL + brabebexId + "?allowCloseByUser=" + allowedADCloseByUser;
            HttpGet httpget = new HttpGet(url);

            // The body is read whatever the response status code is.
            HttpResponse response = httpclient.execute(httpget);

            // Get hold of the response entity
            HttpEntity entity = response.getEntity();

            // The timestamp is set before the body is read, so the cache window starts when the
            // response arrives.
            lastRequestTime = System.currentTimeMillis();
            lastRequestCache = loadHtml(entity);
            return lastRequestCache;
        }
        catch (Exception ex) {
            Log.e("Brabebex", "Rotating AD for Brabebex ID = " + brabebexId + " has failed due to:" + ex.toString(), ex);
        }

        // Reached only through the catch block; callers load this empty string as the page on
        // failure.
        return "";
    }


    /**
     * Reads the whole entity body into a string and logs it at debug level. The stream is closed
     * in the finally block even when reading throws.
     */
    public static String loadHtml(HttpEntity entity) throws IOException {
        InputStream instream = null;
        String result = "";
        try {
            instream = entity.getContent();
            result = convertStreamToString(instream);
            Log.d("brabebex", "Response = [" + result + "]");
        } finally {
            if (instream != null) instream.close();
        }

        return result;
    }

    /**
     * Appends a newline after every line, so CRLF endings become LF, a final line without a
     * newline gains one, and an empty stream gives an empty string. It closes the stream itself
     * and ignores errors on close.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        // InputStreamReader without a charset decodes with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is), BUFFER_SIZE);
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } finally {
            try {
                is.close();
            } catch (IOException ex) {
            }
        }
        return sb.toString();
    }
}
