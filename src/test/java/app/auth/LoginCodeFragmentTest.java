/*
 * Drives the login-code dialog against the portal server provided by ScreenTestBase. A password
 * login for an account with MFA makes the server mail a code, which mailedCode captures, and the
 * dialog is then shown with the same user name and password in its arguments. The tests type into
 * the code field and check the host's calls list, the alert text and whether the dialog is still
 * added, while waitFor polls for replies that arrive asynchronously.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.login.ScreenTestBase;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cPortLoginRequestData;

/** A7: a user with MFA gets a code by mail; the sixth digit sends it and the login goes back to the login dialog. */
@RunWith(RobolectricTestRunner.class)
public class LoginCodeFragmentTest extends ScreenTestBase {

    @Test
    public void sixthDigitSendsTheMailedCodeAndTheLoginIsHandedBack() throws Exception {
        // The password login must come first, since the code is only mailed during it.
        String code = passwordLoginsCode();
        LoginCodeFragment dialog = show(codeDialog(), R.style.DialogThemeBig);
        EditText field = dialog.requireView().findViewById(R.id.edtCodeInput);
        draw(dialog.getDialog().getWindow().getDecorView(), "login_code");

        // Five digits and a press on confirm bring up the six-digit alert and clear the field.
        field.setText("12345");
        dialog.requireView().findViewById(R.id.btnConfirm).performClick();
        assertEquals("Bitte geben Sie den 6-stelligen Code ein.", alertText());
        assertEquals("", field.getText().toString());
        pressAlertButton();

        // A six-digit string that differs from the mailed code; the sixth digit sends it with no
        // button press, and the server rejects it.
        field.setText(code.equals("000000") ? "111111" : "000000");
        waitFor(() -> "Der Sicherheitscode ist ungültig.".equals(alertText()));
        pressAlertButton();
        // The real code is sent the same way, and the login goes through.
        field.setText(code);
        waitFor(() -> !host.calls.isEmpty());

        assertEquals(Collections.singletonList("loginSuccess"), host.calls);
        // The response handed to the host carries a non-empty SessionID.
        assertTrue(((DefaultResponseObj) host.result).Obj.getString("SessionID").length() > 0);
        // Idling the looper lets the dismissal run before isAdded is checked.
        idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void aDialogRebuiltAfterARotationSendsTheCodeWithTheSameLogin() throws Exception {
        String code = passwordLoginsCode();
        show(codeDialog(), R.style.DialogThemeBig);
        // recreate rebuilds the activity, and restored returns the dialog recreated from saved
        // state, which must still hold its user name and password.
        recreate();
        LoginCodeFragment dialog = restored(LoginCodeFragment.class);
        ((EditText) dialog.requireView().findViewById(R.id.edtCodeInput)).setText(code);
        waitFor(() -> !host.calls.isEmpty());
        assertEquals(Collections.singletonList("loginSuccess"), host.calls);
    }

    @Test
    public void anErrorArrivingAfterCancelIsShownOnTheScreen() {
        LoginCodeFragment dialog = show(codeDialog(), R.style.DialogThemeBig);
        // With the server stopped the request fails; cancel is pressed before the failure comes
        // back.
        server.stop();
        ((EditText) dialog.requireView().findViewById(R.id.edtCodeInput)).setText("123456");
        dialog.requireView().findViewById(R.id.btnCodeCancel).performClick();
        // The expected alert is the default ErrorText of a fresh DefaultResponseObj, and it still
        // appears after the dialog has gone.
        waitFor(() -> new DefaultResponseObj().ErrorText.equals(alertText()));
        assertFalse(dialog.isAdded());
    }

    /** The password login of a user with MFA; returns the code the server mails. */
    private String passwordLoginsCode() {
        // tp 1 selects the password login used throughout these tests.
        cPortLoginRequestData login = new cPortLoginRequestData(activity);
        login.tp = 1;
        login.UserName = "tom.kraus";
        login.Password = "Winter2024!";
        DefaultResponseObj[] first = new DefaultResponseObj[1];
        // mailedCode runs the login and returns the code the server mailed during it, and the
        // one-element array keeps the login response for the check below.
        String code = mailedCode(() -> first[0] = post("/Api/Portal/RegisterPortalUserV6?", login));
        assertEquals("1", first[0].Obj.optString("RequireMFA"));
        return code;
    }

    /**
     * The dialog gets the same credentials as the password login under sUserName and sPassword.
     */
    private static LoginCodeFragment codeDialog() {
        LoginCodeFragment dialog = new LoginCodeFragment();
        Bundle args = new Bundle();
        args.putString("sUserName", "tom.kraus");
        args.putString("sPassword", "Winter2024!");
        dialog.setArguments(args);
        return dialog;
    }
}
