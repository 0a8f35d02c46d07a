/*
 * Robolectric tests for the dialog that receives several portal users as a JSON array in its
 * arguments and lets one be ticked and confirmed. Each test builds the dialog with the list under
 * the argument key it reads, shows it through ScreenTestBase's helpers, and taps rows through the
 * list adapter. It then checks the single call that the host records.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

import selronor.randstad.com.selronor.R;

/** A8: after an Auth0 login that maps to several portal users, the user picks one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserSelectDialogTest extends ScreenTestBase {

    @Test
    public void onlyTheLastTappedUserIsChosenAndHandedToTheHost() throws Exception {
        UserSelectDialog dialog = new UserSelectDialog();
        Bundle args = new Bundle();
        // Two users, each with UserName, VollerName and NL fields; the host call below must name
        // the second one's UserName.
        args.putString("sJsonBenutzerList", "[{\"UserName\":\"anna.berger\",\"VollerName\":\"Anna Berger\",\"NL\":\"Randstad München\"},"
                + "{\"UserName\":\"a.berger.augsburg\",\"VollerName\":\"Anna Berger (Augsburg)\",\"NL\":\"Randstad Augsburg\"}]");
        dialog.setArguments(args);
        show(dialog, R.style.DialogThemeBig);
        ListView list = dialog.requireView().findViewById(R.id.listView);
        draw(dialog.getDialog().getWindow().getDecorView(), "user_select_dialog");

        // Confirming with nothing ticked raises an alert instead of reaching the host. The alert
        // is dismissed before any row is tapped.
        dialog.requireView().findViewById(R.id.button_user_select_ok).performClick();
        assertEquals("Bitte wählen Sie einen Benutzer aus.", alertText());
        pressAlertButton();

        // Rows are built from the adapter and clicked directly. Tapping the second row after the
        // first must leave only the second one chosen.
        list.getAdapter().getView(0, null, list).performClick();
        list.getAdapter().getView(1, null, list).performClick();
        dialog.requireView().findViewById(R.id.button_user_select_ok).performClick();

        assertEquals(Collections.singletonList("userSelected a.berger.augsburg true"), host.calls);
        // idle() lets the pending fragment work run before the test checks that the dialog was
        // removed.
        idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void aRotationKeepsTheUsersAndTheTickedOne() {
        UserSelectDialog dialog = new UserSelectDialog();
        Bundle args = new Bundle();
        args.putString("sJsonBenutzerList", "[{\"UserName\":\"anna.berger\",\"VollerName\":\"Anna Berger\",\"NL\":\"Randstad München\"}]");
        dialog.setArguments(args);
        ListView list = show(dialog, R.style.DialogThemeBig).requireView().findViewById(R.id.listView);
        list.getAdapter().getView(0, null, list).performClick();

        // recreate() rebuilds the activity. Confirming the restored dialog, found by its class,
        // without any new tap still reports the user, so both the list and the tick must survive.
        recreate();
        restored(UserSelectDialog.class).requireView().findViewById(R.id.button_user_select_ok).performClick();
        assertEquals(Collections.singletonList("userSelected anna.berger true"), host.calls);
    }
}
