// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient: connects at once, on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = builder.callbacks;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (connected) {
            return;
        }
        connected = true;
        if (callbacks != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (connected) {
                    callbacks.onConnected(null);
                }
            });
        }
    }

    public void disconnect() {
        connected = false;
    }

    public static class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;
        private FragmentActivity autoManageActivity;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            // A second call replaces the first; the real builder keeps every listener added.
            this.callbacks = callbacks;
            return this;
        }

        /** Every API this stand-in serves is there without asking, so nothing is recorded. */
        public Builder addApi(Api api) {
            return this;
        }

        /** Connects the client while the activity is started, as the real auto-manage does. */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            // The listener is dropped, as this client never fails; the real one reports
            // unresolvable failures to it.
            autoManageActivity = activity;
            return this;
        }

        public GoogleApiClient build() {
            final GoogleApiClient client = new GoogleApiClient(this);
            if (autoManageActivity != null) {
                autoManageActivity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                    if (event == Lifecycle.Event.ON_START) {
                        client.connect();
                    } else if (event == Lifecycle.Event.ON_STOP) {
                        client.disconnect();
                    }
                });
            }
            return client;
        }
    }
}
