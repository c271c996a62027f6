/*
 * getInstance creates the one queue lazily on the first call, synchronized so concurrent callers
 * share it, and addToRequestQueue hands each request to that queue.
 */
package net.talrolor.panic.button.utility;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue, tied to the application context.
 */
public class MyVolley {
    private static MyVolley instance;
    private RequestQueue requestQueue;

    private MyVolley(Context context) {
        // The application context keeps the queue from holding the calling Activity alive.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized MyVolley getInstance(Context context) {
        // Only the first caller's context is used.
        if (instance == null) {
            instance = new MyVolley(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
