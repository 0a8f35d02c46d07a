/*
 * Starts a local portal server on a free port, points the app at it through the portal.url system
 * property, and logs a user in by posting the same form request the login screen sends and
 * applying the returned login data. The static waitFor and settle pump Robolectric's main looper
 * while server answers come back on other threads. open uses settle around building MainActivity
 * and selecting a drawer action. stop shuts the server down and clears the property, and it
 * belongs after each login, since each login starts its own server.
 */
package selronor.randstad.com.selronor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import app.secure.PortalUtils;
import portalserver.PortalServer;
import selronor.randstad.com.selronor.classes.cPortLoginRequestData;

/** Test support: the portal server replacement on 127.0.0.1, a password login the way LoginFragment sends it, MainActivity. */
public final class LoggedInApp {
    public final PortalServer server;
    /**
     * Set by open and null until then.
     */
    public MainActivity activity;

    private LoggedInApp(PortalServer server) {
        this.server = server;
    }

    public static LoggedInApp login(String user, String password) throws Exception {
        LoggedInApp app = new LoggedInApp(PortalServer.start(0));
        System.setProperty("portal.url", app.server.url());
        final Context context = RuntimeEnvironment.getApplication();
        cPortLoginRequestData request = new cPortLoginRequestData(context);
        request.tp = 1;
        request.UserName = user;
        request.Password = password;
        request.build = "1290";
        // A one-element array lets the callback, which runs later, set a flag that a lambda could
        // not reassign as a plain local.
        final boolean[] done = {false};
        PortalUtils.postForm(context, "/Api/Portal/RegisterPortalUserV6?", PortalUtils.buildEncodedParams(context, request), response -> {
            // A non-zero response Code fails at once with the server's ErrorText instead of
            // leaving done false until the timeout.
            if (response.Code != 0) throw new AssertionError(response.ErrorText);
            PortalUtils.applyLoginData(context, response.Obj, true);
            done[0] = true;
        });
        // Blocks for at most waitFor's 15 s until the callback has stored the login data.
        waitFor(() -> done[0]);
        return app;
    }

    /** MainActivity as the user sees it after the login, with a drawer action opened (as the home promotion jumps). */
    public MainActivity open(int drawerAction) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Settling before and after the selection means the answers that the start-up and the
        // chosen screen request are applied before the caller inspects the activity.
        settle();
        activity.onDrawerItemSelected(0, drawerAction);
        settle();
        return activity;
    }

    public void stop() {
        server.stop();
        System.clearProperty("portal.url");
    }

    /** Runs the main looper until the condition holds (server answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 15 s of wall-clock time; each round idles the looper, checks the
        // condition, then checks the deadline, so the condition still gets one check in the round
        // where the deadline has passed.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Lets pending requests come back: waits until no answer arrived for a moment. */
    public static void settle() {
        // quiet counts consecutive 15 ms rounds after which the looper had nothing pending; any
        // round with new work resets it to 0, so settle returns only after 20 quiet rounds in a
        // row, at least about 300 ms.
        for (int quiet = 0; quiet < 20; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
        // A final idle runs anything posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void savePng(View view, String name) throws Exception {
        // Measures and lays the view out at a fixed 1080 x 1920 pixels, so every picture has the
        // same size whatever the view's earlier layout; the file lands in
        // target/screens/<name>.png, and the directory is created if needed.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
