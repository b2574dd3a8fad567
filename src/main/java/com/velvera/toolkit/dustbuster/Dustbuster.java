package com.velvera.toolkit.dustbuster;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.velvera.toolkit.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Analytics client. Events are queued with the current session's id and metadata and sent in
 * batches, as one JSON POST to the events URL, once BATCH_SIZE events wait or when
 * {@link #forceProcessEvents()} is called. The URL is a setting, the default SharedPreferences key
 * {@link #KEY_EVENTS_URL}; while it is unset, batches are dropped. A batch that cannot be sent goes
 * back to the front of the queue for the next try.
 */
public class Dustbuster {
    public static final String KEY_EVENTS_URL = "KEY_DUSTBUSTER_EVENTS_URL";
    private static final String TAG = LogUtil.makeLogTag(Dustbuster.class);
    private static final int BATCH_SIZE = 20;

    private final Context mContext;
    private final String mSource;
    private final boolean mEnabled;
    private final String mUserId;
    private final String mEnvironment;
    // One thread, so batches leave in the order they were taken from the queue.
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final List<JSONObject> mQueue = new ArrayList<>();
    private String mSessionId = UUID.randomUUID().toString();
    private JSONObject mSessionMetadata = new JSONObject();

    /**
     * @param enabled when false, events are dropped instead of queued.
     */
    public Dustbuster(Context context, String source, boolean enabled, String userId, String environment) {
        mContext = context.getApplicationContext();
        mSource = source;
        mEnabled = enabled;
        mUserId = userId;
        mEnvironment = environment;
    }

    /**
     * Events tracked from now on carry a new session id and this metadata.
     */
    public synchronized void startNewSessionWithMetadata(HashMap<String, Object> metadata) {
        mSessionId = UUID.randomUUID().toString();
        mSessionMetadata = toJson(metadata);
    }

    public void trackEvent(String type, Map<String, Object> metadata) {
        synchronized (this) {
            if (!mEnabled) {
                return;
            }
            JSONObject event = new JSONObject();
            try {
                event.put("type", type)
                        .put("source", mSource)
                        .put("user_id", mUserId)
                        .put("environment", mEnvironment)
                        .put("session_id", mSessionId)
                        .put("session", mSessionMetadata)
                        .put("client_ts", System.currentTimeMillis())
                        .put("metadata", toJson(metadata));
            } catch (JSONException e) {
                LogUtil.e(TAG, "Dropping event " + type, e);
                return;
            }
            mQueue.add(event);
            if (mQueue.size() < BATCH_SIZE) {
                return;
            }
        }
        forceProcessEvents();
    }

    public void trackEvents(DustbusterEventCollection events) {
        for (DustbusterEventCollection.DustbusterCollectionEvent event : events.getEvents()) {
            trackEvent(event.getType(), event.getMetadata());
        }
    }

    /**
     * Sends every queued event now, off the calling thread.
     */
    public void forceProcessEvents() {
        final List<JSONObject> batch;
        synchronized (this) {
            if (mQueue.isEmpty()) {
                return;
            }
            batch = new ArrayList<>(mQueue);
            mQueue.clear();
        }
        final String url = PreferenceManager.getDefaultSharedPreferences(mContext).getString(KEY_EVENTS_URL, null);
        if (TextUtils.isEmpty(url)) {
            LogUtil.d(TAG, "No events URL set; dropping " + batch.size() + " events");
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (!send(url, batch)) {
                    synchronized (Dustbuster.this) {
                        mQueue.addAll(0, batch);
                    }
                }
            }
        });
    }

    private boolean send(String url, List<JSONObject> batch) {
        HttpURLConnection connection = null;
        try {
            byte[] body = new JSONObject().put("events", new JSONArray(batch)).toString().getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            LogUtil.d(TAG, "Sent " + batch.size() + " events: HTTP " + code);
            return code / 100 == 2;
        } catch (IOException | JSONException e) {
            LogUtil.e(TAG, "Unable to send " + batch.size() + " events", e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Null values are kept as JSON null, so every key the caller put is sent.
     */
    private static JSONObject toJson(Map<String, Object> metadata) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : metadata.entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
            } catch (JSONException e) {
                LogUtil.e(TAG, "Dropping value of " + entry.getKey(), e);
            }
        }
        return json;
    }
}
