package selronor.randstad.com.selronor;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import portalserver.PortalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its users do, in its host (Robolectric): the portal server replacement runs on 127.0.0.1 and
 * the app's setting portal.url points at it; SplashScreen (the launcher) starts MainActivity. Prints the texts on
 * the screen and saves it as target/start-screen.png. Not a test: run it with `mvn -q -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        PortalServer server = PortalServer.start(0);
        System.setProperty("portal.url", server.url());
        try {
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            Intent next = shadowOf(splash).getNextStartedActivity();
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
            shadowOf(Looper.getMainLooper()).idle();
            MainActivity main = controller.get(); // the first start switches to German and recreates the activity

            System.out.println("Portal server replacement: " + server.url());
            System.out.println("Screen of " + main.getClass().getSimpleName() + ":");
            for (String text : Screen.texts(main)) System.out.println("  " + text);
            File png = new File("target/start-screen.png");
            Screen.png(main, png);
            System.out.println("Picture: " + png.getAbsolutePath());
        } finally {
            server.stop();
            System.clearProperty("portal.url");
        }
    }
}
