/*
 * Robolectric tests of the news selection dialog, built on the login, post, show and alert helpers
 * of ScreenTestBase. The first test hides two news entries through the portal and opens the dialog
 * full screen. It checks that confirming with nothing checked only raises an alert, then checks
 * one entry and expects exactly one host call carrying that entry. The second test checks that a
 * refresh failing on an unreachable server ends the pull-to-refresh spinner.
 */
package aktuelles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.login.ScreenTestBase;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cSetAktuellesStateV1Request;

/** C7: the hidden news are listed; the checked ones go back to the news list to be shown again. */
@RunWith(RobolectricTestRunner.class)
public class AktuellesSelectionFragmentTest extends ScreenTestBase {

    @Test
    public void checkedHiddenNewsAreHandedBack() throws Exception {
        login("anna.berger", "Sommer2024!");
        // After this request succeeds, the selection must list exactly these two entries, as the
        // count check below requires.
        cSetAktuellesStateV1Request hide = new cSetAktuellesStateV1Request(activity);
        hide.SessionID = sessionId();
        hide.ListAktuelles = new ArrayList<>(List.of("n-1", "n-2"));
        hide.State = "2";
        assertEquals(0, post("/Api/Portal/setAktuellesStateV1", hide).Code);

        AktuellesSelectionFragment dialog = show(new AktuellesSelectionFragment(), R.style.FullScreenDialog);
        View root = dialog.requireView();
        ListView list = root.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        draw(dialog.getDialog().getWindow().getDecorView(), "aktuelles_selection");

        root.findViewById(R.id.btn_confirm).performClick();
        // An empty choice gives an alert and no host call, since host.calls later holds only the
        // single selected call.
        assertEquals("Bitte wählen Sie mindestens eine Meldung aus.", alertText());
        pressAlertButton();
        // The server's row order is not relied on: the index of n-2 is picked from the first row's
        // aufgabenid.
        int second = ((org.json.JSONObject) list.getAdapter().getItem(0)).getString("aufgabenid").equals("n-2") ? 0 : 1;
        list.getAdapter().getView(second, null, list).performClick();
        root.findViewById(R.id.btn_confirm).performClick();

        assertEquals(Collections.singletonList("selected"), host.calls);
        JSONArray chosen = (JSONArray) host.result;
        assertEquals("1 n-2", chosen.length() + " " + chosen.getJSONObject(0).getString("aufgabenid"));
        // idle runs the pending dismissal before isAdded is checked.
        idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void aFailedPullToRefreshStopsTheSpinner() throws Exception {
        login("anna.berger", "Sommer2024!");
        AktuellesSelectionFragment dialog = show(new AktuellesSelectionFragment(), R.style.FullScreenDialog);
        waitFor(() -> ((ListView) dialog.requireView().findViewById(R.id.list_view)).getAdapter() != null);
        System.setProperty("portal.url", "http://127.0.0.1:1"); // the network is gone
        SwipeRefreshLayout refresh = dialog.requireView().findViewById(R.id.refresh_layout);
        // onRefresh is called directly, so the spinner is set by hand as a real pull would set it.
        refresh.setRefreshing(true); // the user pulls
        dialog.onRefresh();
        // Comparing with the default ErrorText of a fresh DefaultResponseObj keeps the failure
        // text out of the test.
        waitFor(() -> new DefaultResponseObj().ErrorText.equals(alertText()));
        assertFalse(refresh.isRefreshing());
    }
}
