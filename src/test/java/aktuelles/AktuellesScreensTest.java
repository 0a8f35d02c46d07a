/*
 * Robolectric tests of the news screens, each starting from a fresh login in login() and ending
 * with app.stop(). One test hides a news entry by its swipe delete button, then opens the
 * hidden-news selection from the settings item, checks the entry and confirms, and expects it back
 * in the list. Another points the portal at an unreachable address and recreates the activity
 * while a refresh is pending. The two detail tests wait until the article HTML from the server has
 * been loaded into the WebView. Every server answer is awaited with waitFor before the test goes
 * on.
 */
package aktuelles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selronor.randstad.com.selronor.LoggedInApp.settle;
import static selronor.randstad.com.selronor.LoggedInApp.waitFor;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import selronor.randstad.com.selronor.AktuellesMikDetailActivity;
import selronor.randstad.com.selronor.LoggedInApp;
import selronor.randstad.com.selronor.MainActivity;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.aktuelles.AktuellesDetailActivity;

/**
 * Native graphics mode lets the screenshot saved in the first test render real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AktuellesScreensTest {
    private LoggedInApp app;

    @Before
    public void login() throws Exception {
        app = LoggedInApp.login("anna.berger", "Sommer2024!");
    }

    @After
    public void stop() {
        app.stop();
    }

    /** The row of the list whose title is the text, or null. */
    private static View rowOf(ListView list, String title) {
        // The adapter check makes the helper return null before a list is filled, so waitFor keeps
        // waiting instead of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // A null convertView builds a fresh row on each call, so every check reads the
            // adapter's current data.
            View row = list.getAdapter().getView(i, null, list);
            TextView first = row.findViewById(R.id.swipe_item_title1);
            TextView check = row.findViewById(R.id.checkbox_list_title1);
            // && binds tighter than ||, so a row matches when either its swipe-row title or its
            // checkbox-row title equals the text. This lets one helper serve both the news list
            // and the selection list.
            if (first != null && first.getText().toString().equals(title) || check != null && check.getText().toString().equals(title)) return row;
        }
        return null;
    }

    @Test
    public void hiddenNewsComeBackThroughTheSelection() throws Exception {
        MainActivity activity = app.open(5);
        AktuellesListFragment news = (AktuellesListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ListView rows = news.getListView();
        waitFor(() -> rowOf(rows, "Betriebsferien der Niederlassung") != null);
        LoggedInApp.savePng(activity.getWindow().getDecorView(), "news_list");

        rowOf(rows, "Betriebsferien der Niederlassung").findViewById(R.id.swipe_delete).performClick();
        // Waiting for the row to disappear confirms that the hide went through before the
        // selection is opened.
        waitFor(() -> rowOf(rows, "Betriebsferien der Niederlassung") == null);

        // The settings menu item is what opens the selection fragment, and settle lets the
        // fragment transaction finish before it is looked up.
        news.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        settle();
        AktuellesSelectionFragment selection = (AktuellesSelectionFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        ListView hidden = selection.getView().findViewById(R.id.list_view);
        waitFor(() -> rowOf(hidden, "Betriebsferien der Niederlassung") != null);
        // Clicking a selection row checks it, and confirm hands it back. The final wait proves
        // that the news list shows it again.
        rowOf(hidden, "Betriebsferien der Niederlassung").performClick();
        selection.getView().findViewById(R.id.btn_confirm).performClick();

        waitFor(() -> rowOf(rows, "Betriebsferien der Niederlassung") != null);
    }

    @Test
    public void aListThatFailsAfterTheScreenWasLeftIsDropped() throws Exception {
        // A second activity is built here instead of app.open, so the test owns a controller and
        // can recreate it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        controller.get().onDrawerItemSelected(0, 5);
        settle();
        AktuellesListFragment news = (AktuellesListFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Port 1 on the local host refuses the connection, so the refresh started next can only
        // fail.
        System.setProperty("portal.url", "http://127.0.0.1:1"); // the network is gone
        news.onRefresh();
        controller.recreate(); // e.g. a font size change before the answer comes: this fragment is left
        settle();
        // The old fragment reference is kept across recreate, so this checks the very instance
        // whose request was still pending.
        assertFalse(news.isAdded());
    }

    @Test
    public void detailShowsTheArticleFromTheServer() throws Exception {
        // The activity reads the article ID and the title from these extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AktuellesDetailActivity.class)
                .putExtra("sAktuellesID", "n-1").putExtra("sTitle", "Neue Funktion: Chat");
        AktuellesDetailActivity detail = Robolectric.buildActivity(AktuellesDetailActivity.class, intent).setup().get();
        WebView web = detail.findViewById(R.id.webview);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Ab sofort erreichen Sie Ihre Mitarbeitenden direkt"));
        // The title comes from the intent extra and is shown in the action bar's custom view, not
        // taken from the server.
        assertEquals("Neue Funktion: Chat", ((TextView) detail.getSupportActionBar().getCustomView().findViewById(R.id.textAktuelles)).getText().toString());
    }

    @Test
    public void employeeNewsDetailShowsTheArticleFromTheServer() {
        // Only the ID is passed, and the check covers just the loaded article text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AktuellesMikDetailActivity.class).putExtra("sAktuellesID", "n-5");
        WebView web = Robolectric.buildActivity(AktuellesMikDetailActivity.class, intent).setup().get().findViewById(R.id.webview);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("jährlichen Unterweisung"));
    }
}
