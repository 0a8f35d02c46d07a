package selronor.randstad.com.selronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.animation.AnimationType;
import app.login.ScreenTestBase;
import selronor.randstad.com.selronor.classes.cPortalgetSingleInfoV2Request;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.ParcelableItem;

/** B2: the landing slides are shown with dots in each slide's colour and the page is marked read. */
@RunWith(RobolectricTestRunner.class)
public class LandingPageActivityTest extends ScreenTestBase {

    private static List<Integer> shownDots(LandingPageActivity a) {
        int[] ids = {R.id.sliderDots1, R.id.sliderDots2, R.id.sliderDots3, R.id.sliderDots4, R.id.sliderDots5, R.id.sliderDots6};
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) if (a.findViewById(ids[i]).getVisibility() == View.VISIBLE) shown.add(i + 1);
        return shown;
    }

    /** The landing page that the dashboard is offered next (the first one not read yet). */
    private String landingPageOffered() {
        cPortalgetSingleInfoV2Request info = new cPortalgetSingleInfoV2Request(activity);
        info.SessionID = sessionId();
        info.iT = "24";
        return post("/Api/Portal/V1/getSingleInfoV2?", info).Obj.optJSONObject("lp").optJSONArray("List").optJSONObject(0).optString("landingpage_id");
    }

    @Test
    public void slidesShowTheirDotsAndThePageIsMarkedRead() throws Exception {
        login("anna.berger", "Sommer2024!");
        ThisApplication.sessionManager.landingPageId = "lp-1";
        ThisApplication.sessionManager.landingPageItems = new ArrayList<>(List.of(
                new ParcelableItem(1, "Willkommen", "Ihr Kundenportal jetzt als App.", "0F1941", "F7F5F0", "landing_welcome", AnimationType.FadeIn),
                new ParcelableItem(2, "Immer informiert", "Alles auf einen Blick.", "F7F5F0", "0F1941", "landing_overview", AnimationType.FromRight)));

        LandingPageActivity a = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
        assertNull(ThisApplication.sessionManager.landingPageItems);
        assertEquals(List.of(1), shownDots(a));
        draw(a.getWindow().getDecorView(), "landing_page");
        ((ViewPager) a.findViewById(R.id.vp_slider)).setCurrentItem(1);
        assertEquals(List.of(3), shownDots(a));

        waitFor(() -> "lp-2".equals(landingPageOffered()));

        ((ViewPager) a.findViewById(R.id.vp_slider)).getChildAt(1).findViewById(R.id.landing_fronaccept_button).performClick();
        assertTrue(a.isFinishing());
    }
}
