/*
 * Opens two password screens directly, with no login first. NeuesPasswortActivity is started from
 * a custom-scheme link. The test checks its title and hidden back button, the strength label while
 * a password is typed, and the alert, read through alertText, that a mismatched repeat raises on
 * submit. PasswortVergessenActivity must open on the page tagged "benutzername" and finish when
 * its back button is pressed.
 */
package selronor.randstad.com.selronor.login;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.login.ScreenTestBase;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.view_components.UIRSPTInput;

/** A15 and the first password reset screen: opened without the login, they check the input on the device only. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLinkScreensTest extends ScreenTestBase {

    @Test
    public void newPasswordLinkChecksStrengthAndTheRepeatedPassword() throws Exception {
        // A VIEW intent with the link as data opens the screen the way a tapped link would.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("rsportaltstreg://a1b2c3"));
        NeuesPasswortActivity a = Robolectric.buildActivity(NeuesPasswortActivity.class, link).setup().get();
        View bar = a.getSupportActionBar().getCustomView();
        assertEquals("Passwort ändern", ((TextView) bar.findViewById(R.id.cstm_txt_title)).getText().toString());
        assertEquals(View.GONE, bar.findViewById(R.id.back).getVisibility());

        ((UIRSPTInput) a.findViewById(R.id.input_password)).getEtField().setText("kurz");
        // A four-character password reads Unsicher, while the seven-character one below, which has
        // a digit, reads Sicher.
        assertEquals("Unsicher", ((TextView) a.findViewById(R.id.text_status)).getText().toString());
        ((UIRSPTInput) a.findViewById(R.id.input_password)).getEtField().setText("langes1");
        assertEquals("Sicher", ((TextView) a.findViewById(R.id.text_status)).getText().toString());
        ((UIRSPTInput) a.findViewById(R.id.input_confirm_password)).getEtField().setText("langes2");
        // The repeat differs from the password only in its last digit, which is enough for the
        // submit to show the mismatch alert.
        a.findViewById(R.id.button_submit).performClick();
        assertEquals("Die eingegeben Passwörter stimmen nicht überein!", alertText());
    }

    @Test
    public void firstResetScreenStartsWithTheUserName() {
        PasswortVergessenActivity a = Robolectric.buildActivity(PasswortVergessenActivity.class).setup().get();
        ViewFlipper pages = a.findViewById(R.id.viewflipper);
        assertEquals("benutzername", pages.getCurrentView().getTag());
        // The back button lives in the action bar's custom view, not in the activity layout.
        a.getSupportActionBar().getCustomView().findViewById(R.id.back).performClick();
        assertEquals(true, a.isFinishing());
    }
}
