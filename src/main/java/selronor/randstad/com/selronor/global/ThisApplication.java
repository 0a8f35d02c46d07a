package selronor.randstad.com.selronor.global;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.c_2;
import androidx.lifecycle.d_2;
import androidx.lifecycle.n;
import androidx.lifecycle.v_2;

import java.util.Date;

import app.secure.AppState;
import app.secure.SecureStore;

public class ThisApplication extends Application implements d_2 {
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
    public void b(n owner) {
        c_2.a(this, owner);
    }

    @Override
    public void onDestroy(n owner) {
        c_2.b(this, owner);
    }

    @Override
    public void onPause(n owner) {
        c_2.c(this, owner);
    }

    @Override
    public void onResume(n owner) {
        c_2.d(this, owner);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        v_2.j().d0().a(this);
        active = true;
        sessionManager.isActive = false;
        SecureStore.loadSqlCipher(this);
    }

    @Override
    public void onStart(n owner) {
        active = true;
        started = true;
        SecureStore.open(this);
    }

    @Override
    public void onStop(n owner) {
        active = false;
        sessionManager.setCachedId("");
        SecureStore.close2(this);
    }
}
