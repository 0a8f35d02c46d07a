package selronor.randstad.com.selronor.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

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
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(ThisApplication.started);
        ThisApplication.sessionManager.setCachedId("session");

        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ThisApplication.active);
        assertEquals("", ThisApplication.sessionManager.getCachedId());
    }
}
