/*
 * Base of the REST requests: holds the listeners, runs the call on a background executor and posts
 * each result to the main looper. Once cancel() has run, nothing more reaches the listeners.
 */
package com.valrorio.meridian.requests;

import android.os.Handler;
import android.os.Looper;

import com.valrorio.meridian.Meridian;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class MeridianRequest<T> {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface Listener<T> {
        void onResponse(T response);
    }

    /** For paged requests: onResponse once per page, then onComplete after the last page or an error. */
    public interface PageListener<T> extends Listener<T> {
        void onComplete();
    }

    public interface ErrorListener {
        void onError(Throwable error);
    }

    /**
     * Opens a connection that carries Meridian's custom HTTP headers, or else its editor token.
     */
    public static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        Map<String, String> headers = Meridian.getShared().getCustomHttpHeaders();
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> h : headers.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
        } else if (Meridian.getShared().getEditorToken() != null) {
            c.setRequestProperty("Authorization", "Token " + Meridian.getShared().getEditorToken());
        }
        return c;
    }

    protected Listener<T> listener;
    protected ErrorListener errorListener;
    private volatile boolean canceled;

    public void sendRequest() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    execute();
                } catch (final Throwable t) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (errorListener != null) errorListener.onError(t);
                            if (listener instanceof PageListener) ((PageListener<T>) listener).onComplete();
                        }
                    });
                }
            }
        });
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Runs on the background thread; delivers through deliver() and complete(). */
    protected abstract void execute() throws Exception;

    protected void deliver(final T response) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onResponse(response);
            }
        });
    }

    protected void complete() {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener instanceof PageListener) ((PageListener<T>) listener).onComplete();
            }
        });
    }

    private void post(final Runnable r) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!canceled) r.run();
            }
        });
    }
}
