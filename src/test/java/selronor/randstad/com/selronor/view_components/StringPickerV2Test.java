/*
 * Robolectric tests of StringPickerV2, a dialog fragment that takes its tag, mode flags, header
 * and list from arguments and reports a single choice to the host through
 * StringPickerListener.onItemSelected. The first test passes three Attachment entries as Gson
 * JSON, filters them by search text, checks the one remaining row and confirms, which reports it
 * and dismisses the dialog. The second test starts a local PortalServer, logs in through
 * PortalUtils and applies the login data, then opens the picker in branch mode with no list. It
 * expects two branches with the current one checked. Both network steps are asynchronous, so the
 * test polls the main looper with a bounded wait.
 */
package selronor.randstad.com.selronor.view_components;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.adapters.CheckboxAdapter;
import app.secure.PortalUtils;
import portalserver.PortalServer;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cPortLoginRequestData;

@RunWith(RobolectricTestRunner.class)
public class StringPickerV2Test {

    /**
     * Keeps only the last single selection; onItemsSelected stays empty because both tests use
     * single choice.
     */
    public static class Host extends AppCompatActivity implements StringPickerV2.StringPickerListener {
        String tag;
        Attachment item;

        @Override
        public void onItemSelected(String tag, Attachment item) {
            this.tag = tag;
            this.item = item;
        }

        @Override
        public void onItemsSelected(String tag, ArrayList checkedItems) {
        }
    }

    @Test
    public void searchNarrowsTheListAndTheCheckedEntryGoesBackToTheHost() {
        Host host = Robolectric.setupActivity(Host.class);
        Bundle args = new Bundle();
        args.putString("sTag", "grup");
        args.putBoolean("bSingleChoice", true);
        args.putBoolean("bSearchEnabled", true);
        args.putString("sHeader", "Gruppierung");
        // The list goes in as one JSON string under "oData", not as parcelables.
        args.putString("oData", new Gson().toJson(new ArrayList<>(Arrays.asList(
                new Attachment("Tag", "", false, 1, "1"),
                new Attachment("Woche", "", false, 2, "2"),
                new Attachment("Monat", "", false, 3, "3")))));
        StringPickerV2 picker = new StringPickerV2();
        picker.setArguments(args);
        picker.show(host.getSupportFragmentManager(), "picker");
        shadowOf(Looper.getMainLooper()).idle();

        View view = picker.getView();
        ListView list = view.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        ((SearchView) view.findViewById(R.id.searchView)).setQuery("WO", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());

        // After filtering, row 0 is "Woche".
        list.getAdapter().getView(0, null, list).findViewById(R.id.filter_option).performClick();
        view.findViewById(R.id.confirmButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("grup", host.tag);
        assertEquals("Woche", host.item.getFileName());
        // Confirming also removes the dialog.
        assertEquals(null, host.getSupportFragmentManager().findFragmentByTag("picker"));
    }

    @Test
    public void branchModeListsTheUsersBranchesFromThePortalWithTheCurrentOneChecked() throws Exception {
        // Port 0 lets the server take any free port; url() reports the resulting address, which is
        // published under the portal.url system property.
        PortalServer server = PortalServer.start(0);
        System.setProperty("portal.url", server.url());
        try {
            Host host = Robolectric.setupActivity(Host.class);
            cPortLoginRequestData login = new cPortLoginRequestData(host);
            login.tp = 1;
            login.UserName = "anna.berger";
            login.Password = "Sommer2024!";
            DefaultResponseObj[] answer = new DefaultResponseObj[1];
            // postForm answers asynchronously through the callback, which stores the response in
            // answer.
            PortalUtils.postForm(host, "/Api/Portal/RegisterPortalUserV6?", PortalUtils.buildEncodedParams(host, login), r -> answer[0] = r);
            // Polls at most 500 times, 10 ms apart (about 5 s), idling the main looper each time
            // so a callback posted there can run; if no answer arrives, the next line fails with a
            // NullPointerException.
            for (int i = 0; i < 500 && answer[0] == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The login data is applied before the picker opens, because branch mode lists the
            // logged-in user's branches.
            PortalUtils.applyLoginData(host, answer[0].Obj, true);

            Bundle args = new Bundle();
            args.putString("sTag", "nl");
            args.putBoolean("bSingleChoice", true);
            args.putBoolean("bSearchEnabled", true);
            // bNLchange selects branch mode; without "oData" the entries come from the portal.
            args.putBoolean("bNLchange", true);
            StringPickerV2 picker = new StringPickerV2();
            picker.setArguments(args);
            picker.show(host.getSupportFragmentManager(), "picker");
            ListView list = null;
            // Waits under the same 5 s bound until the view exists and its adapter has rows.
            for (int i = 0; i < 500 && (list == null || list.getAdapter().getCount() == 0); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                list = picker.getView() == null ? null : picker.getView().findViewById(R.id.listView);
            }

            assertEquals(2, list.getAdapter().getCount());
            // The checked entry is the current branch.
            assertEquals("Randstad München", ((CheckboxAdapter) list.getAdapter()).getSelectedItem().getFileName());
        } finally {
            // Stopping the server and clearing the property in finally keeps them from leaking
            // into other tests.
            server.stop();
            System.clearProperty("portal.url");
        }
    }
}
