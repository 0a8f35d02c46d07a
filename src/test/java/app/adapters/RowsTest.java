/*
 * Checks how several row adapters draw their rows and route taps: a navigation drawer built from
 * session flags, contact rows that dial or mail, task and news swipe rows, and an
 * organisation-path list. Rows are inflated against a parent bound to a fully set-up Robolectric
 * AppCompatActivity, so taps that start activities or request permissions can be read back through
 * ShadowActivity. Session state lives in the static ThisApplication.sessionManager, which the
 * tests change and resetSession replaces after each one. The calls list records callback
 * invocations in the order they happen.
 */
package app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.swipe.SwipeLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import app.animation.AnimationType;
import app.secure.AppState;
import selronor.randstad.com.selronor.AktuellesMikDetailActivity;
import selronor.randstad.com.selronor.LandingPageActivity;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.DrawerRow;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.UIRSPTInput;

@RunWith(RobolectricTestRunner.class)
public class RowsTest {

    /**
     * setup() takes the activity through its lifecycle, so permission requests and started intents
     * are recorded on its shadow.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final FrameLayout parent = new FrameLayout(activity);
    private final List<String> calls = new ArrayList<>();

    @After
    public void resetSession() {
        // The session manager is static, so a fresh AppState is put in after each test to keep
        // flags set in one test out of the next.
        ThisApplication.sessionManager = new AppState();
    }

    /**
     * Collects each DrawerRow's action code in display order, so the tests can compare the whole
     * drawer layout as one list.
     */
    private List<Integer> actions(DrawerAdapter adapter) {
        List<Integer> actions = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) actions.add(((DrawerRow) adapter.getItem(i)).action);
        return actions;
    }

    @Test
    public void drawerListsTheScreensTheUserMayOpen() {
        AppState sm = ThisApplication.sessionManager;
        sm.fullName = "Anna Berg";
        sm.company = "Kunde GmbH";
        DrawerAdapter adapter = new DrawerAdapter(activity);
        // With default session flags the drawer has 14 rows, and the first row, action 10, shows
        // the name and the company on two lines.
        assertEquals(List.of(10, 0, 1, 2, 13, 3, 4, 5, 6, 7, 8, 18, 9, 11), actions(adapter));
        assertEquals("Anna Berg\nKunde GmbH", ((TextView) adapter.getView(0, null, parent).findViewById(R.id.drawer_row_title)).getText().toString());

        // Setting hasPlanday and modules to 1 inserts actions 14, 15, 17, 12 and 16 at fixed
        // places, for 19 rows in all.
        sm.hasPlanday = 1;
        sm.modules = 1;
        adapter.buildRows();
        assertEquals(List.of(10, 0, 1, 2, 13, 14, 3, 4, 5, 15, 17, 12, 6, 16, 7, 8, 18, 9, 11), actions(adapter));
        // commit writes synchronously; index 13 of the rebuilt list is action 16, and its badge
        // reads the count of 3 when the row is drawn, without buildRows being called again.
        activity.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE).edit().putInt("bc_chat_1", 3).commit();
        TextView badge = adapter.getView(13, null, parent).findViewById(R.id.drawerchatnum);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());

        // userType 1 removes action 16, the row that carries the chat badge.
        sm.userType = 1;
        adapter.buildRows();
        assertFalse(actions(adapter).contains(16));
    }

    @Test
    public void contactRowsCallOrMailTheBranch() throws Exception {
        ContactAdapter adapter = new ContactAdapter(activity);
        // Rows of typ 0 show plain text, typ 1 a phone number, and typ 2 a mail address.
        adapter.setItems(new JSONArray("[{\"typ\":\"0\",\"Info\":\"Filiale\",\"Text\":\"Köln\"},"
                + "{\"typ\":\"1\",\"Info\":\"Telefon\",\"Text\":\"0221 1234\"},"
                + "{\"typ\":\"2\",\"Info\":\"E-Mail\",\"Text\":\"koeln@example.org\"}]"));
        ShadowActivity shadow = shadowOf(activity);

        UIRSPTInput text = adapter.getView(0, null, parent).findViewById(R.id.contact_row_control);
        assertEquals("Köln", text.getEtField().getText().toString());
        // The plain-text row's field is not focusable, so it cannot be edited.
        assertFalse(text.getEtField().isFocusable());

        // calling needs CALL_PHONE: first asked for, then used
        UIRSPTInput phone = adapter.getView(1, null, parent).findViewById(R.id.contact_row_control);
        // Without the CALL_PHONE grant, the first tap only requests the permission, and whatever
        // intent was started is not a call.
        phone.getEtField().performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(Intent.ACTION_CALL.equals(shadow.getNextStartedActivity().getAction()));
        // The grant is recorded on the application's shadow, so the second tap dials at once.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        phone.getEtField().performClick();
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The tel URI carries the row text as it is, space included.
        assertEquals("tel:0221 1234", call.getData().toString());

        ((UIRSPTInput) adapter.getView(2, null, parent).findViewById(R.id.contact_row_control)).getEtField().performClick();
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        // A mail row opens ACTION_VIEW on a mailto URI with subject Kontakt and an empty body.
        assertEquals("mailto:koeln@example.org?subject=Kontakt&body=", mail.getData().toString());
    }

    @Test
    public void rowsWithoutTheirTypeFieldStillDraw() throws Exception {
        // The row has neither typ nor Typ, and each adapter below must still return a drawable
        // view for it: an error text, the contact input, an empty-table text and a content row
        // respectively.
        JSONArray noType = new JSONArray("[{\"aName\":\"Max\",\"Text1\":\"Max\",\"Info\":\"Filiale\",\"Name\":\"Max\"}]");
        AppointmentAdapter absences = new AppointmentAdapter(activity, 1);
        absences.setItems(noType);
        assertNotNull(absences.getView(0, null, parent).findViewById(R.id.item_error_text));
        ContactAdapter contacts = new ContactAdapter(activity);
        contacts.setItems(noType);
        assertNotNull(contacts.getView(0, null, parent).findViewById(R.id.contact_row_control));
        CheckableRowAdapter releases = new CheckableRowAdapter(activity, null);
        releases.setRows(noType);
        assertNotNull(releases.getView(0, null, parent).findViewById(R.id.TextViewRowTableEmpty));
        EmployeeListAdapter employees = new EmployeeListAdapter(activity);
        employees.setData(noType);
        assertNotNull(employees.getView(0, null, parent).findViewById(R.id.txt_content));
    }

    @Test
    public void taskRowsHandDetailEditAndDeleteOnWithTheirRow() throws Exception {
        final List<JSONObject> details = new ArrayList<>();
        // The detail listener gets the row's JSONObject, its position and the view, while the
        // action listener gets only positions for edit and delete.
        SwipeItemAdapter2 adapter = new SwipeItemAdapter2(activity,
                (row, position, view) -> { details.add(row); calls.add("detail " + position); },
                new SwipeItemAdapter2.ItemActionListener() {
                    public void onEditRow(int pos) { calls.add("edit " + pos); }
                    public void onDeleteRow(int pos) { calls.add("delete " + pos); }
                });
        // typ -1 marks a day header, typ 0 a task and typ 2 a note.
        adapter.setRows(new JSONArray("[{\"typ\":\"-1\",\"Text1\":\"Montag, 10.12.\"},"
                + "{\"typ\":\"0\",\"Text1\":\"Freigabe offen\",\"Text2\":\"KW 49\"},"
                + "{\"typ\":\"2\",\"Text1\":\"Hinweis\"}]"));

        View day = adapter.getView(0, null, parent);
        // A day header cannot be swiped open.
        assertFalse(((SwipeLayout) day.findViewById(R.id.swipe_layout)).isSwipeEnabled());

        View task = adapter.getView(1, null, parent);
        // The task has no Text3, so its third text view is hidden.
        assertEquals(View.GONE, task.findViewById(R.id.plslist_text3).getVisibility());
        task.findViewById(R.id.plslist_detail).performClick();
        task.findViewById(R.id.plslist_breakedit).performClick();
        View note = adapter.getView(2, null, parent);
        // The note row has no detail button, but its delete button still works.
        assertNull(note.findViewById(R.id.plslist_detail));
        note.findViewById(R.id.plslist_breakdelete).performClick();

        // assertSame shows the listener receives the very object that getRow returns for that
        // position.
        assertSame(adapter.getRow(1), details.get(0));
        // Callbacks fire in tap order with the row's own position.
        assertEquals(List.of("detail 1", "edit 1", "delete 2"), calls);
    }

    @Test
    public void newsRowButtonOpensLandingPagesLinkOrDetail() throws Exception {
        TaskSwipeAdapter adapter = new TaskSwipeAdapter(activity);
        // The typ 3 row embeds two landing pages under lp.List, the first animated FromTop and the
        // second Spin.
        adapter.setItems(new JSONArray("[{\"typ\":\"3\",\"Text1\":\"Willkommen\",\"lp\":{\"List\":["
                + "{\"landingpage_id\":\"lp7\",\"AnimTyp\":\"FromTop\",\"number\":1,\"Title\":\"Hallo\",\"Text\":\"Neu\",\"BGColor\":\"2175D9\",\"TXTColor\":\"FFFFFF\",\"Illustration\":\"\"},"
                + "{\"landingpage_id\":\"lp8\",\"AnimTyp\":\"Spin\",\"number\":2,\"Title\":\"Tschüss\",\"Text\":\"\",\"BGColor\":\"FFFFFF\",\"TXTColor\":\"000000\",\"Illustration\":\"\"}]}},"
                + "{\"typ\":\"1\",\"url\":\"https://news.example.org/1\"},"
                + "{\"typ\":\"1\",\"aufgabenid\":\"42\",\"Text1\":\"Betriebsfest\"}]"));
        ShadowActivity shadow = shadowOf(activity);

        View landing = adapter.getView(0, null, parent);
        // The landing row cannot be swiped, and its button opens LandingPageActivity.
        assertFalse(((SwipeLayout) landing.findViewById(R.id.swipe)).isSwipeEnabled());
        landing.findViewById(R.id.btn_aufgabe_delete).performClick();
        assertEquals(LandingPageActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        AppState sm = ThisApplication.sessionManager;
        // Opening it also stores the first page's id and the parsed page items in the session.
        assertEquals("lp7", sm.landingPageId);
        assertEquals(AnimationType.FromTop, sm.landingPageItems.get(0).getKind());
        // The test expects AnimationType.NULL for the page whose AnimTyp is Spin.
        assertEquals(AnimationType.NULL, sm.landingPageItems.get(1).getKind());

        adapter.getView(1, null, parent).findViewById(R.id.btn_aufgabe_delete).performClick();
        // A typ 1 row with a url opens an intent whose data is that URL.
        assertEquals("https://news.example.org/1", shadow.getNextStartedActivity().getData().toString());

        adapter.getView(2, null, parent).findViewById(R.id.btn_aufgabe_delete).performClick();
        Intent detail = shadow.getNextStartedActivity();
        assertEquals(AktuellesMikDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A typ 1 row without a url opens the detail activity, passing aufgabenid as sAktuellesID
        // and Text1 as sTitle.
        assertEquals("42", detail.getStringExtra("sAktuellesID"));
        assertEquals("Betriebsfest", detail.getStringExtra("sTitle"));
    }

    @Test
    public void organisationPathRowsFollowTheModeAndReactToTheFirstTapOnly() {
        // With the flags false and true, the adapter shows three rows, and row 1 holds the second
        // string.
        AuPfadAdapter adapter = new AuPfadAdapter(activity, index -> calls.add("row " + index), false, true, "K1", "A1", "P1", "E1");
        assertEquals(3, adapter.getCount());
        UIRSPTInput order = adapter.getView(1, null, parent).findViewById(R.id.auf_pfad_row_input);
        assertEquals("A1", order.getEtField().getText().toString());
        // Two taps on row 1 produce a single callback, and the index it reports is 2.
        order.getEtField().performClick();
        order.getEtField().performClick();

        // setRows swaps in the new strings and keeps the three-row layout.
        adapter.setRows("K2", "A2", "P2", "E2");
        assertEquals(3, adapter.getCount());
        // The flags decide the row count: true and false give 1 row, false and false give 4.
        assertEquals(1, new AuPfadAdapter(activity, null, true, false, "K1", "", "", "").getCount());
        assertEquals(4, new AuPfadAdapter(activity, null, false, false, "K1", "A1", "P1", "E1").getCount());
        // No callback came from setRows or from building the two extra adapters.
        assertEquals(List.of("row 2"), calls);
    }
}
