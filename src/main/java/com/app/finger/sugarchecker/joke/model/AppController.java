/*
 * Application subclass that keeps a static reference to itself and lazily creates one Volley
 * request queue and one image loader for the whole process. getImageLoader builds on
 * getRequestQueue, so asking for either one first creates the queue, and addToRequestQueue sends
 * requests through that same queue.
 */
package com.app.finger.sugarchecker.joke.model;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The Application: it holds the one Volley RequestQueue of the app, and the ImageLoader that the
 * lists load their icons with.
 */
public class AppController extends Application {

    private static AppController mInstance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run during the Application's start.
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // In-memory cache keyed by image URL; LruCache counts each bitmap as one entry by
                // default, so it holds at most 20 icons and drops the least recently used one.
                private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    /**
     * setRetry only sets the policy, so a request must still be passed here to be sent.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /** 20 s a try, one retry, backoff doubling the timeout. */
    public <T> void setRetry(Request<T> req) {
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 2f));
    }
}
