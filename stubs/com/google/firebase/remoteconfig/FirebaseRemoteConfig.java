// Stand-in for Firebase Remote Config, which no registry here serves. It reads the parameters from
// the source that the system property remoteconfig.source names: a properties file, or an http
// URL on this machine that serves one.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseRemoteConfig {

    public static final String SOURCE_PROPERTY = "remoteconfig.source";

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Executor executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "remote-config-fetch");
        thread.setDaemon(true);
        return thread;
    });
    private FirebaseRemoteConfigSettings configSettings =
            new FirebaseRemoteConfigSettings.Builder().build();
    private Properties fetched;
    private long fetchedAtMillis;
    private Properties active = new Properties();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        configSettings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(configSettings);
    }

    /**
     * Reads the parameters off the calling thread, unless those fetched before are younger than
     * cacheExpirationSeconds. The task fails when the source can't be read.
     */
    public Task<Void> fetch(final long cacheExpirationSeconds) {
        return Tasks.call(executor, new Callable<Void>() {
            @Override
            public Void call() throws IOException {
                synchronized (FirebaseRemoteConfig.this) {
                    long now = System.currentTimeMillis();
                    if (fetched == null || now - fetchedAtMillis >= cacheExpirationSeconds * 1000) {
                        fetched = read(System.getProperty(SOURCE_PROPERTY));
                        fetchedAtMillis = now;
                    }
                }
                return null;
            }
        });
    }

    private static Properties read(String source) throws IOException {
        if (source == null)
            throw new IOException("No remote config source: set " + SOURCE_PROPERTY);
        Properties properties = new Properties();
        try (InputStream in = source.startsWith("http://")
                ? new URL(source).openStream() : new FileInputStream(source)) {
            properties.load(in);
        }
        return properties;
    }

    /**
     * @return whether the fetched parameters became the active ones
     */
    public synchronized boolean activateFetched() {
        if (fetched == null || fetched == active)
            return false;
        active = fetched;
        return true;
    }

    public synchronized String getString(String key) {
        return active.getProperty(key, "");
    }
}
