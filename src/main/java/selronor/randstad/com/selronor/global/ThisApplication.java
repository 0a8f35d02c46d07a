/*
 * Application subclass that observes the lifecycle of the whole process and keeps app-wide state
 * in static fields. When the process comes to the foreground, onStart marks it active and opens
 * SecureStore; when it goes to the background, onStop records the time, clears the cached id in
 * sessionManager and closes the store. onCreate loads SQLCipher once per process, before the
 * observer it registers can receive any start or stop callback.
 */
package selronor.randstad.com.selronor.global;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.Date;

import app.secure.AppState;
import app.secure.SecureStore;

public class ThisApplication extends Application implements DefaultLifecycleObserver {
    /**
     * Changed only through setForeground and setBackground; the lifecycle callbacks below never
     * touch it.
     */
    private static boolean foreground;
    public static AppState sessionManager = new AppState();

    public static boolean active = false;
    public static boolean started = false;
    public static Date lastDate = null;

    private static Context appContext;

    public static void setBackground() {
        foreground = false;
    }

    public static void setForeground() {
        foreground = true;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isForeground() {
        return foreground;
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // Observing the process lifecycle means onStart and onStop fire when the app as a whole
        // enters or leaves the foreground, not once per activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        active = true;
        sessionManager.sessionTimedOut = false;
        SecureStore.loadSqlCipher(this);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        active = true;
        started = true;
        SecureStore.open(this);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        active = false;
        lastDate = new Date();
        sessionManager.setCachedId("");
        SecureStore.close(this);
    }
}
