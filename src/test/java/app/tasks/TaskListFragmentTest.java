/*
 * Robolectric tests for the task list screen of a logged-in MainActivity, driven through
 * LoggedInApp's login and drawer helpers. Before each test, drawer action 4 is opened and the test
 * waits until the welcome task is listed. rowOf finds a row by its text in either of two row
 * layouts so that tests can tap it. The tests hide a task and restore it through the options
 * dialog, open a release task's detail, and add the fragment fresh.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static selronor.randstad.com.selronor.LoggedInApp.settle;
import static selronor.randstad.com.selronor.LoggedInApp.waitFor;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import selronor.randstad.com.selronor.LoggedInApp;
import selronor.randstad.com.selronor.MainActivity;
import selronor.randstad.com.selronor.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskListFragmentTest {
    private LoggedInApp app;
    private MainActivity activity;
    private TaskListFragment tasks;

    @Before
    public void openTasks() throws Exception {
        app = LoggedInApp.login("anna.berger", "Sommer2024!");
        activity = app.open(4);
        tasks = (TaskListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The list fills from an answer produced on another thread, so waitFor polls until the row
        // appears.
        waitFor(() -> rowOf(tasks.getView().findViewById(R.id.lv_rows), "Willkommen im Kundenportal") != null);
    }

    @After
    public void stop() {
        app.stop();
    }

    /** The row of the list that shows the text, or null. */
    static View rowOf(ListView list, String text) {
        // Before the first answer the adapter can still be null; the loop then finds nothing and
        // returns null. Each row is built fresh from the adapter.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView first = row.findViewById(R.id.plslist_text1);
            TextView title = row.findViewById(R.id.aufgabe_text1);
            // A task row shows its text in plslist_text1 or aufgabe_text1, depending on its
            // layout. Since && binds tighter than ||, each side pairs a null check with its own
            // comparison.
            if (first != null && first.getText().toString().equals(text) || title != null && title.getText().toString().equals(text)) return row;
        }
        return null;
    }

    @Test
    public void hiddenTaskComesBackThroughTheOptionsDialog() throws Exception {
        ListView rows = tasks.getView().findViewById(R.id.lv_rows);
        LoggedInApp.savePng(activity.getWindow().getDecorView(), "task_list");
        // The row's plslist_breakedit button hides the task, and the wait confirms that it leaves
        // the list.
        rowOf(rows, "Willkommen im Kundenportal").findViewById(R.id.plslist_breakedit).performClick();
        waitFor(() -> rowOf(rows, "Willkommen im Kundenportal") == null);

        tasks.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        settle();
        // The dialog is found under the empty tag, so it has to be shown with that tag.
        OptionsDialogFragment options = (OptionsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        ListView hidden = options.getView().findViewById(R.id.list_view);
        waitFor(() -> rowOf(hidden, "Willkommen im Kundenportal") != null);
        // Only the one task hidden above is listed as hidden.
        assertEquals(1, hidden.getAdapter().getCount());
        rowOf(hidden, "Willkommen im Kundenportal").performClick();
        // Ticking the hidden row and confirming brings the task back; the dialog closes and the
        // row reappears in the main list.
        options.getView().findViewById(R.id.btn_confirm).performClick();

        waitFor(() -> rowOf(rows, "Willkommen im Kundenportal") != null);
        assertFalse(options.isAdded());
    }

    @Test
    public void detailOfAReleaseTaskOpensTheReleaseScreenForItsCustomer() {
        ListView rows = tasks.getView().findViewById(R.id.lv_rows);
        View row = rowOf(rows, "Stunden zur Freigabe");
        row.findViewById(R.id.plslist_detail).performClick();
        settle();
        // The detail button of a release task puts FreigabeFragment in the container and sets the
        // session's customer to the customer of that task.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof app.branch.FreigabeFragment);
        assertEquals("kd-100", selronor.randstad.com.selronor.global.ThisApplication.sessionManager.customerId);
    }

    @Test
    public void aTaskListAddedWithoutItsContextLoadsTheTasks() {
        TaskListFragment recreated = new TaskListFragment(); // as the system recreates it, without the drawer's context
        // commitNow adds the fragment at once, so its view exists for the wait that follows.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, recreated).commitNow();
        waitFor(() -> rowOf(recreated.getView().findViewById(R.id.lv_rows), "Willkommen im Kundenportal") != null);
    }
}
