/*
 * Robolectric test of the forced password change dialog on the shared base set-up. After a
 * password login it shows the dialog with the host fragment as target and submits twice, first
 * with a wrong current password and then with the right one. After each try it checks the alert
 * text, the error counter in shared preferences and the host callbacks. It ends by logging in with
 * the new password against the portal server.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cPortLoginRequestData;
import selronor.randstad.com.selronor.view_components.UIRSPTInput;

/** A14: the forced password change posts PasswortWechsel and closes; a failure is counted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PasswordChangeDialogTest extends ScreenTestBase {

    /**
     * Sets the text of the EditText inside a custom input component, found by id in the dialog's
     * view.
     */
    private void type(View root, int id, String text) {
        ((UIRSPTInput) root.findViewById(id)).getEtField().setText(text);
    }

    @Test
    public void changesThePasswordAndClosesAfterAFailedTry() throws Exception {
        login("anna.berger", "Sommer2024!");
        // show() idles the main looper, so the dialog's view already exists when requireView is
        // called.
        PasswordChangeDialog dialog = show(new PasswordChangeDialog(), R.style.DialogTheme);
        View root = dialog.requireView();
        draw(dialog.getDialog().getWindow().getDecorView(), "password_change_dialog");

        type(root, R.id.editTextUserLoginId, "Falsch2024!");
        type(root, R.id.editTextPasswordNew, "Fruehling2025!");
        type(root, R.id.editTextPasswordNewConfirm, "Fruehling2025!");
        root.findViewById(R.id.buttonSubmit).performClick();
        waitFor(() -> "Das bisherige Passwort ist nicht korrekt.".equals(alertText()));
        pressAlertButton();
        // One failed try leaves this preferences key at 1.
        assertEquals(1, activity.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE).getInt("passwortWechselError", 0));

        // Only the current-password field is typed again; the new and confirm fields keep their
        // text from the first try.
        type(root, R.id.editTextUserLoginId, "Sommer2024!");
        root.findViewById(R.id.buttonSubmit).performClick();
        waitFor(() -> "Ihr Passwort wurde geändert.".equals(alertText()));
        pressAlertButton();

        // Across both tries exactly one callback reached the host, and it carried false.
        assertEquals(Collections.singletonList("passwordChanged false"), host.calls);
        // Idling runs the dismissal before isAdded is checked.
        idle();
        assertFalse(dialog.isAdded());
        assertEquals(0, activity.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE).getInt("passwortWechselError", 0));
        cPortLoginRequestData relogin = new cPortLoginRequestData(activity);
        relogin.tp = 1;
        relogin.UserName = "anna.berger";
        relogin.Password = "Fruehling2025!";
        // Sends the same login request as login() does; code 0 shows the server accepts the new
        // password.
        DefaultResponseObj answer = post("/Api/Portal/RegisterPortalUserV6?", relogin);
        assertEquals(0, answer.Code);
    }
}
