// Stand-in for Firebase Remote Config (not served here). It keeps the defaults the app sets and, on
// fetch, takes its values from the JSON object at the URL of the app's string resource
// "firebase_remote_config_url" (the catalog server stand-in serves it as remote_config.json).
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static FirebaseRemoteConfig instance;
    private final Context context;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    /** The instance of the default FirebaseApp. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        Context app = FirebaseApp.getInstance().getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    /** Defaults from an XML resource of &lt;entry&gt;&lt;key/&gt;&lt;value/&gt;&lt;/entry&gt; elements. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        // The defaults are read on the calling thread, so the task is already complete when
        // returned, unlike Firebase, which completes it later.
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) tag = parser.getName();
                else if (event == XmlPullParser.END_TAG) tag = null;
                else if (event == XmlPullParser.TEXT && "key".equals(tag)) key = parser.getText().trim();
                else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    synchronized (this) {
                        defaults.put(key, parser.getText().trim());
                    }
                }
            }
            result.setResult(null);
        } catch (Exception e) {
            result.setException(e);
        }
        return result.getTask();
    }

    /** Fetches the values on a background thread and activates them; true when they were taken. */
    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> result = new TaskCompletionSource<>();
        // Firebase skips the network while its fetched values are younger than the minimum fetch
        // interval; this stub fetches on every call.
        new Thread(() -> {
            try {
                int id = context.getResources().getIdentifier("firebase_remote_config_url", "string", context.getPackageName());
                HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(id)).openConnection();
                connection.setConnectTimeout(10_000);
                connection.setReadTimeout(10_000);
                String body;
                try (InputStream in = connection.getInputStream()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                } finally {
                    connection.disconnect();
                }
                JSONObject json = new JSONObject(body);
                Map<String, String> fetched = new HashMap<>();
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    fetched.put(key, json.get(key).toString());
                }
                synchronized (this) {
                    active.clear();
                    active.putAll(fetched);
                }
                // Firebase gives false when the fetched values were already active; here any
                // successful fetch gives true, even an unchanged one.
                result.setResult(true);
            } catch (Exception e) {
                result.setException(e);
            }
        }, "FirebaseRemoteConfig").start();
        return result.getTask();
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        if (active.containsKey(key)) return new FirebaseRemoteConfigValue(active.get(key), VALUE_SOURCE_REMOTE);
        if (defaults.containsKey(key)) return new FirebaseRemoteConfigValue(defaults.get(key), VALUE_SOURCE_DEFAULT);
        return new FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC);
    }
}
