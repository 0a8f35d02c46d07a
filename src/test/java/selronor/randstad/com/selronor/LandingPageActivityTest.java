/*
 * Drives the dashboard's landing-slide flow under Robolectric against a local portal server. Each
 * test puts slides in place, either straight into the session manager or through a fresh login. It
 * then starts MainActivity and pumps the main looper until LandingPageActivity is started. It
 * checks the pager's pages and which of the six dot views is visible. Between steps the portal
 * itself is asked which landing page it still offers, so the accept clicks are checked against
 * server state and not only against the activity finishing.
 */
package selronor.randstad.com.selronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import app.animation.AnimationType;
import app.login.ScreenTestBase;
import app.secure.AppState;
import portalserver.PortalServer;
import selronor.randstad.com.selronor.classes.cPortalgetSingleInfoV2Request;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.ParcelableItem;

/** B2: the dashboard opens the server's landing slides, shown with dots in each slide's colour, and the page is marked read. */
@RunWith(RobolectricTestRunner.class)
public class LandingPageActivityTest extends ScreenTestBase {

    /**
     * Returns the 1-based positions of the dot views that are VISIBLE, in the order of the id
     * array, so [1] means only the first of the six dots is shown.
     */
    private static List<Integer> shownDots(LandingPageActivity a) {
        int[] ids = {R.id.sliderDots1, R.id.sliderDots2, R.id.sliderDots3, R.id.sliderDots4, R.id.sliderDots5, R.id.sliderDots6};
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) if (a.findViewById(ids[i]).getVisibility() == View.VISIBLE) shown.add(i + 1);
        return shown;
    }

    /** The landing page that the dashboard is offered next (the first one not read yet). */
    private String landingPageOffered() {
        // Uses the activity field as the request's context and the current login's session.
        cPortalgetSingleInfoV2Request info = new cPortalgetSingleInfoV2Request(activity);
        info.SessionID = sessionId();
        info.iT = "24";
        // The response's lp object holds a List whose first entry's landingpage_id is returned; an
        // answer without lp yields null, which the tests read as no page left to offer.
        JSONObject lp = post("/Api/Portal/V1/getSingleInfoV2?", info).Obj.optJSONObject("lp");
        return lp == null ? null : lp.optJSONArray("List").optJSONObject(0).optString("landingpage_id");
    }

    @Test
    public void theSlidesStayWhenTheScreenIsRecreated() {
        // Two slides are put into the session manager before the activity is built, so the pager
        // is filled from this list and no server answer is involved.
        ThisApplication.sessionManager.landingPageItems = new ArrayList<>(List.of(
                new ParcelableItem(1, "Willkommen", "", "2175D9", "F7F5F0", "", AnimationType.NULL),
                new ParcelableItem(2, "Immer informiert", "", "F7F5F0", "0F1941", "", AnimationType.NULL)));
        ActivityController<LandingPageActivity> controller = Robolectric.buildActivity(LandingPageActivity.class).setup();
        controller.recreate(); // e.g. after a font size or language change
        ViewPager pager = controller.get().findViewById(R.id.vp_slider);
        // After recreate the new instance must still have both pages and only dot 1 visible.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(List.of(1), shownDots(controller.get()));
    }

    @Test
    public void aPromotionWithoutItsColoursIsShownAndTheSlidesStillOpen() throws Exception {
        server.stop(); // the portal's promotion comes without its background colour
        Path dir = Files.createTempDirectory("portal");
        Files.copy(Path.of("stubs/portalserver/private_key.pem"), dir.resolve("private_key.pem"));
        // The colour entry is removed by plain text replacement, so the string must match the stub
        // file's spacing exactly, or the copy is written unchanged.
        Files.writeString(dir.resolve("portal-data.json"), Files.readString(Path.of("stubs/portalserver/portal-data.json")).replace("\"bgcolor\": \"2175D9\", ", ""));
        // portal.dir is set only around the start call and cleared right after, so the property
        // does not stay set for later tests in the same JVM.
        System.setProperty("portal.dir", dir.toString());
        // Port 0 lets the server take a free port; its url is then published through portal.url.
        server = PortalServer.start(0);
        System.clearProperty("portal.dir");
        System.setProperty("portal.url", server.url());
        // A fresh AppState, so the login below starts from an empty session and not one left by an
        // earlier test.
        ThisApplication.sessionManager = new AppState();
        login("anna.berger", "Sommer2024!");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setLoading(false);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LandingPageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.promotionLayout).getVisibility());
    }

    @Test
    public void theDashboardOpensTheServersSlidesWithTheirDotsAndMarksThePageRead() throws Exception {
        ThisApplication.sessionManager = new AppState(); // a new process
        login("anna.berger", "Sommer2024!");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setLoading(false); // what the login dialog hands back after the login: the dashboard follows
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        LoggedInApp.settle(); // the dashboard's other answers arrive before the page opens
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LandingPageActivity.class.getName(), started.getComponent().getClassName());

        // Built from the very intent MainActivity started, so the activity gets whatever extras
        // the dashboard passed.
        LandingPageActivity a = Robolectric.buildActivity(LandingPageActivity.class, started).setup().get();
        ViewPager pager = a.findViewById(R.id.vp_slider);
        // With two slides the pager attaches both page views, which is what lets getChildAt(1)
        // reach the second page's title and accept button.
        assertEquals(2, pager.getChildCount());
        assertEquals("Willkommen", ((TextView) pager.getChildAt(0).findViewById(R.id.landing_title_label)).getText().toString());
        assertEquals("Immer informiert", ((TextView) pager.getChildAt(1).findViewById(R.id.landing_title_label)).getText().toString());
        assertEquals(List.of(1), shownDots(a));
        draw(a.getWindow().getDecorView(), "landing_page");

        // The first page is marked read through a server request, so the test polls until the
        // portal's next offered page is lp-2 instead of asserting once.
        waitFor(() -> "lp-2".equals(landingPageOffered()));

        // The accept button sits on the last slide; clicking it must finish the activity.
        pager.getChildAt(1).findViewById(R.id.landing_fronaccept_button).performClick();
        assertTrue(a.isFinishing());

        // the home offers the second page next: its accept marks that page read, and the home no longer offers it
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.setLoading(false);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        // The second home start offers the next unread page, whose first slide has a different
        // title from the first page's.
        LandingPageActivity second = Robolectric.buildActivity(LandingPageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ViewPager secondPager = second.findViewById(R.id.vp_slider);
        assertEquals("Stunden prüfen", ((TextView) secondPager.getChildAt(0).findViewById(R.id.landing_title_label)).getText().toString());
        secondPager.getChildAt(1).findViewById(R.id.landing_fronaccept_button).performClick();
        assertTrue(second.isFinishing());
        // After the second accept no page is left, so the answer has no lp and landingPageOffered
        // returns null.
        waitFor(() -> landingPageOffered() == null);
    }
}
