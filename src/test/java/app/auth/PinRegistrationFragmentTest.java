/*
 * Covers PIN registration: the dialog takes the PIN twice and then the account password, after
 * which the host gets "pinRegistered true" and the stored PinID decrypts with the PIN into a
 * 36-character id. enterPin types the way a user would, writing each digit into whichever field
 * holds the focus, so it depends on the dialog moving the focus after each digit. The second test
 * checks that a request failing after cancel still shows its error and leaves the host uncalled.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

import app.login.ScreenTestBase;
import app.secure.CryptoUtils;
import app.secure.PortalUtils;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.view_components.UIRSPTInput;

/** A12: PIN twice, then the password; the PinID from RegisterWebClientPin is stored encrypted with the PIN. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PinRegistrationFragmentTest extends ScreenTestBase {

    /** Types the digits as a user does: each goes into the field that has the focus (a touch screen). */
    private static void enterPin(View root, String pin) {
        // Touch mode is switched on, as on a touch screen, before the first digit field takes the
        // focus.
        root.getViewRootImpl().touchModeChanged(true);
        root.findViewById(R.id.digit1).requestFocus();
        // Each digit goes into the currently focused field rather than into a fixed one.
        for (char digit : pin.toCharArray()) ((EditText) root.findFocus()).setText(String.valueOf(digit));
        // Next submits the PIN once all digits are in.
        root.findViewById(R.id.btnNext).performClick();
    }

    @Test
    public void storesThePinIdEncryptedWithThePin() throws Exception {
        login("anna.berger", "Sommer2024!");
        PinRegistrationFragment dialog = show(new PinRegistrationFragment(), R.style.Theme_AppCompat_Dialog);
        View root = dialog.requireView();
        draw(dialog.getDialog().getWindow().getDecorView(), "pin_registration");

        enterPin(root, "2580");
        // A second entry that differs from the first triggers the mismatch alert.
        enterPin(root, "2581");
        assertEquals("Die PINs stimmen nicht überein. Bitte versuchen Sie es erneut.", alertText());
        pressAlertButton();
        // After the alert is dismissed, the two entries start again from the beginning.
        enterPin(root, "2580");
        enterPin(root, "2580");
        // Once the two entries match, the password input becomes visible.
        assertEquals(View.VISIBLE, root.findViewById(R.id.uiRSPTInputPin).getVisibility());
        assertEquals("Bitte bestätigen Sie die PIN mit Ihrem Passwort.", ((TextView) root.findViewById(R.id.txtRegMessage)).getText().toString());
        ((UIRSPTInput) root.findViewById(R.id.uiRSPTInputPin)).getEtField().setText("Sommer2024!");
        root.findViewById(R.id.btnNext).performClick();

        waitFor(() -> !host.calls.isEmpty());
        assertEquals(Collections.singletonList("pinRegistered true"), host.calls);
        // getPinId returns the stored value, which decrypts with the PIN; the pattern checks 36
        // characters of lowercase hex and hyphens.
        String pinId = CryptoUtils.decryptWithPassword(activity, PortalUtils.getPinId(activity), "2580");
        assertTrue(pinId.matches("[0-9a-f-]{36}"));
        idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void anErrorArrivingAfterCancelIsShownOnTheScreen() throws Exception {
        login("anna.berger", "Sommer2024!");
        View root = show(new PinRegistrationFragment(), R.style.Theme_AppCompat_Dialog).requireView();
        enterPin(root, "2580");
        enterPin(root, "2580");
        ((UIRSPTInput) root.findViewById(R.id.uiRSPTInputPin)).getEtField().setText("Sommer2024!");
        // The server is stopped before Next, and cancel follows immediately, so the failure
        // arrives after the dialog has closed.
        server.stop();
        root.findViewById(R.id.btnNext).performClick();
        root.findViewById(R.id.btnCancel).performClick();
        waitFor(() -> new DefaultResponseObj().ErrorText.equals(alertText()));
        // The failed request is still reported by the alert, and the host is not called.
        assertTrue(host.calls.isEmpty());
    }
}
