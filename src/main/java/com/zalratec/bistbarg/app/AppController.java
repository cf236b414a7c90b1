/*
 * Keeps the running Application in a static field, set in onCreate. It builds one Volley request
 * queue and one analytics tracker, each on first use, and reuses them after that.
 * addToRequestQueue tags a request and adds it to that shared queue, so requests with the same tag
 * can later be handled together, for example cancelled through the queue.
 */
package com.zalratec.bistbarg.app;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: holds the one Volley request queue and the analytics tracker.
 */
public class AppController extends Application {

    private static final String TRACKING_ID = "UA-00000000-1";

    private static AppController instance;

    private RequestQueue requestQueue;

    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns whatever is stored here, so it is null until the Application's
        // onCreate has run.
        instance = this;
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public synchronized Tracker getTracker(TrackerType trackerType) {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return tracker;
    }
}
