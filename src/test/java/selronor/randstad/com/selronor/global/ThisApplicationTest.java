/*
 * Checks that the application object tracks the process lifecycle and the session timeout. The
 * first test asserts it is the running application and app context, then that it is marked started
 * once an activity runs and inactive with an empty cached session id after the app goes to the
 * background. The second logs in through LoggedInApp, opens MainActivity and uses backAfter to
 * leave and return: after 5 minutes the home screen stays, and after 21 minutes Auth0Activity is
 * started and the home finishes. Both tests read and write the static fields of ThisApplication
 * directly.
 */
package selronor.randstad.com.selronor.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import selronor.randstad.com.selronor.LoggedInApp;
import selronor.randstad.com.selronor.MainActivity;
import selronor.randstad.com.selronor.login.Auth0Activity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThisApplicationTest {

    @Test
    public void startsAndFollowsTheProcessLifecycle() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ThisApplication);
        assertSame(RuntimeEnvironment.getApplication(), ThisApplication.getAppContext());
        assertTrue(ThisApplication.active);

        // the system starts the manifest's providers; Robolectric only on demand
        Robolectric.setupContentProvider(InitializationProvider.class, "selronor.randstad.com.selronor.androidx-startup");
        // Any plain activity is enough to move the process lifecycle to started, but only because
        // the startup provider above has run first.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(ThisApplication.started);
        ThisApplication.sessionManager.setCachedId("session");

        controller.pause().stop();
        // The process lifecycle reports the stop only after a short delay, so the looper runs one
        // second of app time before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ThisApplication.active);
        assertEquals("", ThisApplication.sessionManager.getCachedId());
    }

    /** The app goes to the background (the process lifecycle stops) and comes back the given minutes later. */
    private static void backAfter(int minutes, ActivityController<MainActivity> controller) {
        ThisApplication application = (ThisApplication) RuntimeEnvironment.getApplication();
        controller.pause().stop();
        // onStop and onStart are called on the application directly, so the return does not depend
        // on the lifecycle's delayed dispatch.
        application.onStop(ProcessLifecycleOwner.get());
        // Runs after onStop and before onStart, so the return looks that many minutes later; for
        // 21 minutes lastDate moves 1,260,000 ms back.
        ThisApplication.lastDate = new Date(ThisApplication.lastDate.getTime() - TimeUnit.MINUTES.toMillis(minutes));
        controller.restart();
        application.onStart(ProcessLifecycleOwner.get());
        controller.resume();
    }

    @Test
    public void backAfterTheSessionTimeoutAsksForTheLoginAgain() throws Exception {
        LoggedInApp app = LoggedInApp.login("anna.berger", "Sommer2024!");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        LoggedInApp.settle();
        // Drops the activities started during the login and setup, so the checks below see only
        // what the return starts.
        shadowOf(controller.get()).clearNextStartedActivities();
        try {
            backAfter(5, controller); // within the timeout: the home stays
            assertFalse(controller.get().isFinishing());
            assertNull(shadowOf(controller.get()).peekNextStartedActivity());

            backAfter(21, controller); // login type 0 (no PIN or biometrics): the Auth0 login
            Intent login = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(Auth0Activity.class.getName(), login.getComponent().getClassName());
            assertEquals(1300, login.getIntExtra("auth0Type", 0));
            assertTrue(controller.get().isFinishing());
        } finally {
            app.stop();
        }
    }
}
