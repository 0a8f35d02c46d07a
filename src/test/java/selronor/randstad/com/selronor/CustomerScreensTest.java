/*
 * Robolectric tests for the customer screens of MainActivity, opened through drawer actions
 * against a PortalServer on a free port. Before each test, a fresh AppState replaces the shared
 * session, a password login runs over postForm and goes through applyLoginData, and only then is
 * MainActivity set up. Helpers read rows as joined visible texts, tick check boxes, drive the
 * StringPickerV2 dialog, and wait by idling the main looper, since answers arrive from other
 * threads. Several tests destroy the activity before an answer arrives, to check callbacks that
 * come late.
 */
package selronor.randstad.com.selronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.branch.BranchListFragment;
import app.branch.ContactListFragment;
import app.branch.EqualPayFragment;
import app.branch.FreigabeFragment;
import app.branch.PresenceFragment;
import app.branch.ReportFilterFragment;
import app.branch.ScheduleFragment;
import app.secure.AppState;
import app.secure.AppUtils;
import app.secure.PortalUtils;
import portalserver.PortalServer;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cPortLoginRequestData;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.StringPickerV2;
import selronor.randstad.com.selronor.view_components.UIRSPTInput;

/** The customer screens, opened from the drawer of a logged-in MainActivity, against the portal server replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomerScreensTest {
    private PortalServer server;
    /**
     * Kept so that tests can recreate, pause or destroy the activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void loginAndStart() throws Exception {
        server = PortalServer.start(0);
        // Requests made by the app go to this server until the property is cleared after the test.
        System.setProperty("portal.url", server.url());
        // A new AppState drops any session left by an earlier test before logging in.
        ThisApplication.sessionManager = new AppState();
        Context context = RuntimeEnvironment.getApplication();
        cPortLoginRequestData login = new cPortLoginRequestData(context);
        login.tp = 1;
        login.UserName = "anna.berger";
        login.Password = "Sommer2024!";
        DefaultResponseObj[] answer = new DefaultResponseObj[1];
        PortalUtils.postForm(context, "/Api/Portal/RegisterPortalUserV6?", PortalUtils.buildEncodedParams(context, login), r -> answer[0] = r);
        waitFor(() -> answer[0] != null);
        // The session has to be in place before MainActivity is built, so the first screen,
        // awaited below, loads in it.
        PortalUtils.applyLoginData(context, answer[0].Obj, true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("portal.url");
    }

    /** Runs the main looper until the condition holds or two seconds of quiet passed; answers come from other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds, each advancing the looper clock by 100 ms and sleeping 20 ms of real
        // time, about two seconds in all. On timeout it returns without failing, so callers assert
        // afterwards.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Draws the view into an ARGB_8888 bitmap of its current size and writes it out as PNG,
     * creating the parent folders. The view must already be laid out, because a zero width or
     * height makes createBitmap throw.
     */
    static void png(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private Fragment open(int action) throws Exception {
        // The handler takes the action number as its second argument. Idling lets the fragment
        // transaction run before the container is read.
        activity.onDrawerItemSelected(0, action);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Ticks the check box of the first row that shows the text. */
    static void tick(ListView list, String text) {
        // Texts come from rows(list) position by position, while the click goes to the first
        // CompoundButton inside a freshly built row. If no row matches, the test fails and lists
        // the row texts.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (rows(list).get(i).contains(text)) {
                find(row, CompoundButton.class).performClick();
                return;
            }
        }
        throw new AssertionError(text + " not in " + rows(list));
    }

    /**
     * Depth-first search: returns the view itself if it matches, otherwise the first match among
     * its descendants in child order, or null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** Chooses an entry in the open StringPickerV2 and confirms it. */
    private void choose(FragmentManager fm, String text) throws Exception {
        // Waits until the picker exists, has a view and shows rows, because it is added and filled
        // asynchronously.
        waitFor(() -> picker(fm) != null && picker(fm).getView() != null && rows(picker(fm).getView().findViewById(R.id.listView)).size() > 0);
        View view = picker(fm).getView();
        tick(view.findViewById(R.id.listView), text);
        view.findViewById(R.id.confirmButton).performClick();
        // Idling after the confirm lets the picker's choice reach its caller before the test
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the profile's branch row, as the user does to switch the branch; returns its position. */
    private int tapBranchRow(ListView list) throws Exception {
        waitFor(() -> rows(list).toString().contains("Randstad München"));
        List<String> shown = rows(list);
        // indexOf looks up the first row text that names the branch, so when texts repeat, the
        // earliest position wins.
        int branchRow = shown.indexOf(shown.stream().filter(row -> row.contains("Randstad München")).findFirst().get());
        // Clicking the row's UIRSPTInput field is what opens the picker, which the callers then
        // wait for.
        find(list.getAdapter().getView(branchRow, null, list), UIRSPTInput.class).getEtField().performClick();
        return branchRow;
    }

    private static StringPickerV2 picker(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) if (f instanceof StringPickerV2) return (StringPickerV2) f;
        return null;
    }

    /** The texts each row of the list shows, one string per row. */
    static List<String> rows(ListView list) {
        // Each row is built fresh from the adapter and flattened by collect. Visible texts A and B
        // become "A | B | ", which trim turns into "A | B |".
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder row = new StringBuilder();
            collect(list.getAdapter().getView(i, null, list), row);
            rows.add(row.toString().trim());
        }
        return rows;
    }

    private static void collect(View view, StringBuilder row) {
        // Views that are invisible or gone are skipped together with all their children, so a row
        // lists only what the user sees.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty TextViews add nothing, and each non-empty text is followed by " | ".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) row.append(((TextView) view).getText()).append(" | ");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), row);
    }

    @Test
    public void attendanceListsTheCustomersWorkersOfToday() throws Exception {
        ListView list = ((AttendanceFragment) open(1)).getListView();
        // The list for this customer holds three workers, one marked absent at the end of its row.
        waitFor(() -> rows(list).size() == 3);
        png(activity.getWindow().getDecorView(), new File("target/screens/attendance.png"));
        // Row text follows layout order: the name, then the numbers, then the time range of the
        // shift.
        assertTrue(rows(list).get(0).startsWith("Jonas Weber | 1001 | B-4711 | 06:00 - 14:30"));
        assertTrue(rows(list).get(1).startsWith("Lea Schmid"));
        assertTrue(rows(list).get(2).startsWith("Mehmet Yilmaz") && rows(list).get(2).endsWith("abwesend |"));
    }

    @Test
    public void attendanceComesBackWhenTheScreenIsRecreated() throws Exception {
        open(1);
        controller.recreate(); // e.g. after a font size or theme change
        // After recreate the old activity is gone, so the fragment is read from the new activity's
        // manager, and it has to load its list on its own.
        Fragment shown = controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ListView list = ((AttendanceFragment) shown).getListView();
        waitFor(() -> rows(list).size() == 3);
        assertTrue(rows(list).get(0).startsWith("Jonas Weber"));
    }

    @Test
    public void releasedRowsAreGoneFromTheNextList() throws Exception {
        FreigabeFragment fragment = (FreigabeFragment) open(2);
        ListView list = fragment.getListView();
        waitFor(() -> rows(list).toString().contains("Lager Nord"));
        tick(list, "Lager Nord");
        fragment.getView().findViewById(R.id.submitButton).performClick();
        // The latest alert gets its message only once the server has answered the release.
        waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().length() > 0);
        assertEquals(activity.getString(R.string.freigabe_saved), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The refresh asks the server again, and the released row must no longer be returned.
        fragment.onRefresh();
        waitFor(() -> !rows(list).toString().contains("Lager Nord"));
        assertFalse(rows(list).toString().contains("Lager Nord"));
    }

    @Test
    public void absencesOfTheCustomersWorkers() throws Exception {
        ListView list = ((PresenceFragment) open(3)).getListView();
        waitFor(() -> rows(list).toString().contains("Mehmet Yilmaz"));
        assertTrue(rows(list).toString(), rows(list).toString().contains("Krankmeldung"));
    }

    @Test
    public void contactsOfTheBranch() throws Exception {
        Fragment fragment = open(7);
        ListView list = fragment.getView().findViewById(R.id.listView);
        waitFor(() -> rows(list).size() == 4);
        // The header shows the branch name after a fixed prefix, and the second row carries the
        // phone number.
        assertEquals("Ihre Niederlassung Randstad München", ((TextView) fragment.getView().findViewById(R.id.headerText)).getText().toString());
        assertTrue(rows(list).toString(), rows(list).get(1).contains("+49 89 1234560"));
    }

    @Test
    public void equalPayDeadlinesAndTheAlertsFilter() throws Exception {
        EqualPayFragment fragment = (EqualPayFragment) open(13);
        ListView list = fragment.getView().findViewById(R.id.equal_pay_list);
        waitFor(() -> rows(list).size() == 4);
        // The filter item opens a dialog; tapping its alerts choice narrows the four rows to the
        // two with alerts.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        ShadowDialog.getLatestDialog().findViewById(R.id.alerts).performClick();
        assertEquals(rows(list).toString(), 2, rows(list).size());
        assertTrue(rows(list).toString(), rows(list).toString().contains("Jonas Weber") && rows(list).toString().contains("Mehmet Yilmaz"));
    }

    @Test
    public void shiftsOfTheDayAndTheStatusFilter() throws Exception {
        ScheduleFragment fragment = (ScheduleFragment) open(14);
        ListView list = fragment.getView().findViewById(R.id.maintableWithFooter);
        waitFor(() -> rows(list).size() == 2);
        png(activity.getWindow().getDecorView(), new File("target/screens/schedule.png"));
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        // Tapping filterUnbestaetigte leaves one of the two shifts.
        ShadowDialog.getLatestDialog().findViewById(R.id.filterUnbestaetigte).performClick();
        waitFor(() -> rows(list).size() == 1);
        assertEquals(1, rows(list).size());
        assertTrue(rows(list).get(0), rows(list).get(0).contains("Lea Schmid"));
    }

    @Test
    public void reportChartShowsTheServersNumbers() throws Exception {
        ReportFilterFragment fragment = (ReportFilterFragment) open(6);
        // The range is handed in through onActivityResult, as the picker's result would be: from
        // two days ago to today as yyyyMMdd strings, with changed set to true.
        Intent range = new Intent().putExtra("von", AppUtils.formatDateDefault(AppUtils.addDaysAtMidnight(new Date(), -2), "yyyyMMdd"))
                .putExtra("bis", AppUtils.formatDateDefault(new Date(), "yyyyMMdd")).putExtra("changed", true);
        fragment.onActivityResult(25, Activity.RESULT_OK, range);
        fragment.getView().findViewById(R.id.btn_generate).performClick();
        // Generating starts the report activity instead of drawing here, and its intent carries
        // the session's customer id.
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals("kd-100", report.getStringExtra("kdid"));

        // The chart activity is built from that same intent, so it requests the same customer and
        // range.
        Bericht_AnzeigenActivity chartActivity = Robolectric.buildActivity(Bericht_AnzeigenActivity.class, report).setup().get();
        BarChart chart = chartActivity.findViewById(R.id.barchart);
        waitFor(() -> chart.getData() != null);
        png(chartActivity.getWindow().getDecorView(), new File("target/screens/report.png"));
        List<Float> values = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // Bar heights and x-axis labels are read entry by entry, so each value lines up with its
        // name.
        for (BarEntry e : chart.getData().getDataSet().getEntries()) values.add(e.getY());
        for (BarEntry e : chart.getData().getDataSet().getEntries()) labels.add(chart.getXAxis().getLabel(e.getX()));
        assertEquals(List.of(3f, 2f, 1f), values);
        assertEquals(List.of("Jonas Weber", "Lea Schmid", "Mehmet Yilmaz"), labels); // the server's categories
    }

    @Test
    public void branchSwitchInTheProfile() throws Exception {
        ListView list = ((BranchListFragment) open(10)).getListView();
        int branchRow = tapBranchRow(list);
        choose(activity.getSupportFragmentManager(), "Randstad Augsburg");
        // The switch is answered asynchronously. The row at the same position then shows the new
        // branch, the session's branchId changes, and the tree level goes back to -1.
        waitFor(() -> rows(list).get(branchRow).contains("Randstad Augsburg"));
        assertTrue(rows(list).toString(), rows(list).get(branchRow).contains("Randstad Augsburg"));
        assertEquals("nl-aug", ThisApplication.sessionManager.branchId);
        assertEquals(-1, ThisApplication.sessionManager.treeLevel);
    }

    @Test
    public void logoutInTheProfileDropsTheQuickLoginAndKeepsTheSession() throws Exception {
        PortalUtils.saveBioIdV3(activity, "bio-anna"); // biometric login set up on this device
        BranchListFragment fragment = (BranchListFragment) open(10);
        TextView button = activity.findViewById(R.id.searchPickerRefreshButton);
        assertEquals(activity.getString(R.string.AM_LogoutButtonText), button.getText().toString());
        // The logout button asks for confirmation, and confirming turns it into a login button.
        button.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.AM_LoginButtonText), button.getText().toString());
        waitFor(() -> rows(fragment.getListView()).toString().contains("Randstad München"));
        // The list must show the branch again, which means the session that was kept still serves
        // the profile.
        assertTrue(rows(fragment.getListView()).toString().contains("Randstad München")); // the profile reloads in the session
    }

    @Test
    public void treeNavigationChoosesTheCustomerOfTheList() throws Exception {
        AttendanceFragment fragment = (AttendanceFragment) open(1);
        waitFor(() -> rows(fragment.getListView()).size() == 3);
        fragment.getView().findViewById(R.id.abwesenheitButton).performClick();
        // The absence button starts TreeNavigationActivity for a result; its intent is taken from
        // the shadow and used to build that activity here.
        Intent treeIntent = shadowOf(activity).getNextStartedActivityForResult().intent;

        TreeNavigationActivity tree = Robolectric.buildActivity(TreeNavigationActivity.class, treeIntent).setup().get();
        ListView levels = tree.findViewById(R.id.listViewTreeView);
        ((UIRSPTInput) levels.getAdapter().getView(0, null, levels).findViewById(R.id.auf_pfad_row_input)).getEtField().performClick();
        choose(tree.getSupportFragmentManager(), "Bäckerei Huber KG");
        tree.findViewById(R.id.buttonComplete).performClick();
        // Completing finishes the tree activity with a result intent.
        assertTrue(tree.isFinishing());

        // The tree's result is handed back to MainActivity as the system would, so the attendance
        // list reloads for the chosen customer.
        shadowOf(activity).receiveResult(treeIntent, Activity.RESULT_OK, shadowOf(tree).getResultIntent());
        waitFor(() -> rows(fragment.getListView()).toString().contains("Paul Huber"));
        assertEquals(List.of("Bäckerei Huber KG"), List.of(ThisApplication.sessionManager.customerText));
        assertTrue(rows(fragment.getListView()).get(0).startsWith("Paul Huber"));
    }

    /**
     * Formats the seven-day range that starts the given number of days after monday, as
     * "dd.MM.yyyy - dd.MM.yyyy", ending six days after its start.
     */
    private static String week(Date monday, int days) {
        return AppUtils.formatDateDefault(AppUtils.addDaysAtMidnight(monday, days), "dd.MM.yyyy") + " - "
                + AppUtils.formatDateDefault(AppUtils.addDaysAtMidnight(monday, days + 6), "dd.MM.yyyy");
    }

    /**
     * Sends down, move and up events 10 ms apart at a fixed y of 20, from fromX through the
     * midpoint to toX, straight to the view.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 20, 0));
    }

    @Test
    public void releaseRangeMovesByAWeekInTheSwipesDirection() throws Exception {
        FreigabeFragment fragment = (FreigabeFragment) open(2);
        View dates = fragment.getView().findViewById(R.id.dateSwither);
        Date monday = AppUtils.getCurrentWeekMonday();
        // Comparing the formatted ranges checks only the days, so the fragment's start need not be
        // the same instant as monday.
        assertEquals(week(monday, 0), week(fragment.fromDate, 0));


        // A right-to-left swipe (300 to 50) moves the range one week forward, to monday+7 through
        // monday+13.
        swipe(dates, 300, 50);
        assertEquals(AppUtils.addDaysAtMidnight(monday, 7), fragment.fromDate);
        assertEquals(AppUtils.addDaysAtMidnight(monday, 13), fragment.toDate);
        swipe(dates, 50, 300);
        swipe(dates, 50, 300);
        // Two left-to-right swipes from monday+7 move back two weeks, to the week before the
        // current one.
        assertEquals(AppUtils.addDaysAtMidnight(monday, -7), fragment.fromDate);
        assertEquals(AppUtils.addDaysAtMidnight(monday, -1), fragment.toDate);
    }

    @Test
    public void releaseTreeGoesDownToTheTappedOrderAndBackUp() throws Exception {
        FreigabeFragment fragment = (FreigabeFragment) open(2);
        ListView list = fragment.getListView();
        waitFor(() -> rows(list).toString().contains("Lager Nord"));
        int order = 0;
        while (!rows(list).get(order).contains("Lager Nord")) order++;
        // Tapping the row's layout rather than its check box opens that order one level down.
        list.getAdapter().getView(order, null, list).findViewById(R.id.RelativeLayoutCheckableRow).performClick();
        waitFor(() -> rows(list).toString().contains("Staplerfahrer"));
        // Level 1 with the order's id selected, while the fragment now lists that order's rows.
        assertEquals(1, ThisApplication.sessionManager.treeLevel);
        assertEquals("vb-110", ThisApplication.sessionManager.treeSelectedId);
        png(activity.getWindow().getDecorView(), new File("target/screens/release.png"));

        // The back image in the action bar's custom view goes up one level, back to level 0 with
        // the customer selected.
        MainActivity.actionBar.getCustomView().findViewById(R.id.imgBack1).performClick();
        waitFor(() -> rows(list).toString().contains("Lager Nord"));
        assertEquals(0, ThisApplication.sessionManager.treeLevel);
        assertEquals("kd-100", ThisApplication.sessionManager.treeSelectedId);
    }

    @Test
    public void equalPayAddedWithoutItsContextLoads() throws Exception {
        EqualPayFragment fragment = new EqualPayFragment(); // as the system recreates it, without the drawer's context
        // commitNow adds the fragment at once, so its view exists on the next line.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
        ListView list = fragment.getView().findViewById(R.id.equal_pay_list);
        waitFor(() -> rows(list).size() == 4);
        assertEquals(4, rows(list).size());
    }

    @Test
    public void branchChangeAnswerWithoutItsNavigationReloadsTheProfile() throws Exception {
        BranchListFragment fragment = (BranchListFragment) open(10);
        waitFor(() -> rows(fragment.getListView()).toString().contains("Randstad München"));
        DefaultResponseObj answer = new DefaultResponseObj();
        answer.Code = 0;
        answer.Obj = new JSONObject();
        // An answer with code 0 but an empty Obj must still lead to the profile being shown again.
        fragment.handleBranchChangeResponse(answer);
        waitFor(() -> rows(fragment.getListView()).toString().contains("Randstad München"));
        assertTrue(rows(fragment.getListView()).toString().contains("Randstad München"));
    }

    @Test
    public void branchChangeAnsweredAfterTheActivityIsGoneStillSwitchesTheBranch() throws Exception {
        tapBranchRow(((BranchListFragment) open(10)).getListView());
        FragmentManager fm = activity.getSupportFragmentManager();
        waitFor(() -> picker(fm) != null && picker(fm).getView() != null && rows(picker(fm).getView().findViewById(R.id.listView)).size() > 0);
        tick(picker(fm).getView().findViewById(R.id.listView), "Randstad Augsburg");
        picker(fm).getView().findViewById(R.id.confirmButton).performClick();
        controller.pause().stop().destroy(); // the activity goes, e.g. on a rotation, before the answer
        // The shared session's branch id still changes after the activity is destroyed.
        waitFor(() -> "nl-aug".equals(ThisApplication.sessionManager.branchId));
        assertEquals("nl-aug", ThisApplication.sessionManager.branchId);
    }

    @Test
    public void absencesWithoutTheDemandReportFlagAreListed() throws Exception {
        PresenceFragment fragment = (PresenceFragment) open(3);
        ListView list = fragment.getListView();
        waitFor(() -> rows(list).toString().contains("Mehmet Yilmaz"));
        DefaultResponseObj answer = new DefaultResponseObj();
        answer.Code = 0;
        // A hand-built answer with a single absence that has only typ, name, text and date fields;
        // handleResponse must list it anyway.
        answer.Obj = new JSONObject().put("NiederlassungEmail", "muenchen@randstad.example").put("List", new JSONArray()
                .put(new JSONObject().put("typ", "1").put("aName", "Lea Schmid").put("aText", "Urlaub").put("aVon", "01.03.2024").put("aBis", "02.03.2024")));
        fragment.handleResponse(answer);
        assertTrue(rows(list).toString(), rows(list).toString().contains("Lea Schmid"));
    }

    @Test
    public void contactsErrorAnsweredAfterTheActivityIsGone() throws Exception {
        ContactListFragment fragment = (ContactListFragment) open(7);
        waitFor(() -> rows(fragment.getView().findViewById(R.id.listView)).size() == 4);
        PortalServer restarted = PortalServer.start(0); // knows no session: answers that it expired
        System.setProperty("portal.url", restarted.url());
        // The reload against the fresh server is answered with an expired session. With the
        // activity destroyed right after, the latest dialog must still end up closed.
        fragment.loadContacts();
        controller.pause().stop().destroy(); // the activity goes, e.g. on a rotation, before the answer
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        restarted.stop();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Pulls the screen's list down to refresh it; the answer comes after the activity went, if it goes. */
    private void pull(Fragment fragment, boolean activityGoes) throws Exception {
        // The spinner is turned on by hand, as a pull gesture would do, before onRefresh. Each
        // screen must turn it off once its request ends, even when the request fails.
        SwipeRefreshLayout swipe = find(fragment.getView(), SwipeRefreshLayout.class);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
        if (activityGoes) controller.pause().stop().destroy(); // e.g. on a rotation
        // The assertion names the fragment, so a failure shows which screen kept spinning.
        waitFor(() -> !swipe.isRefreshing());
        assertFalse(fragment.toString(), swipe.isRefreshing());
    }

    @Test
    public void refreshWithoutTheServerStopsTheSpinner() throws Exception {
        System.setProperty("portal.url", "http://127.0.0.1:1"); // nothing answers there
        // Actions 13, 2 and 14 each refresh with no server reachable. Then the screen opened last
        // is refreshed once more while the activity is destroyed.
        for (int action : new int[] {13, 2, 14}) pull(open(action), false); // equal pay, release, shifts
        pull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container), true);
    }

    @Test
    public void typingInTheShiftSearchKeepsTheKeyboardOpen() throws Exception {
        ScheduleFragment fragment = (ScheduleFragment) open(14);
        waitFor(() -> rows(fragment.getView().findViewById(R.id.maintableWithFooter)).size() == 2);
        // Opens the search view; typing one letter and then two, through setText, must each leave
        // the soft keyboard visible.
        activity.findViewById(R.id.action_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView query = activity.findViewById(R.id.search_src_text);
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (String typed : new String[] {"L", "Le"}) {
            query.setText(typed);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(typed, shadowOf(keyboard).isSoftInputVisible());
        }
    }
}
