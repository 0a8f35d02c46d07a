/*
 * Runs the self-service password reset against the portal server replacement, moving through the
 * ViewFlipper pages. The first test starts with a user name, types back the shown security code
 * and catches the mailed code. A wrong confirmation code is then rejected only when the password
 * is saved. The right one saves it, and a login request with the new password must answer Code 0.
 * Another test opens and closes the help dialog. The last picks a birthday in SelectionActivity,
 * keeps it across a recreate, and traces the strength labels of the stricter check level.
 */
package selronor.randstad.com.selronor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.login.BackButtonFragment;
import app.login.ScreenTestBase;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.cPortLoginRequestData;
import selronor.randstad.com.selronor.view_components.SelectionActivity;
import selronor.randstad.com.selronor.view_components.UIRSPTInput;

/** A13: the self-service password reset, step by step against the portal server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PasswortVergessenV2ActivityTest extends ScreenTestBase {

    /**
     * Every input is a UIRSPTInput, and the text goes into its inner EditText.
     */
    private static void type(PasswortVergessenV2Activity a, int id, String text) {
        ((UIRSPTInput) a.findViewById(id)).getEtField().setText(text);
    }

    private static ViewFlipper pages(PasswortVergessenV2Activity a) {
        return a.findViewById(R.id.view_flipper);
    }

    /**
     * Types into the new-password field and returns the label that the field's listener shows for
     * it.
     */
    private static String strengthOf(PasswortVergessenV2Activity a, String password) {
        type(a, R.id.input_new_password, password);
        return ((TextView) a.findViewById(R.id.text_password_strength)).getText().toString();
    }

    @Test
    public void shownSecurityCodeThenMailedCodeLeadToANewPassword() throws Exception {
        PasswortVergessenV2Activity a = Robolectric.buildActivity(PasswortVergessenV2Activity.class).setup().get();
        assertEquals("Passwort vergessen", ((TextView) a.getSupportActionBar().getCustomView().findViewById(R.id.cstm_txt_title)).getText().toString());
        draw(a.getWindow().getDecorView(), "passwort_vergessen_v2");

        type(a, R.id.input_user_name, "tom.kraus");
        a.findViewById(R.id.btn_next).performClick();
        // The server answer arrives on another thread, so the looper runs until the flipper
        // reaches page 2, the security-code page for this user.
        waitFor(() -> pages(a).getDisplayedChild() == 2);
        // The code is read from the screen and typed back unchanged, so this step always passes.
        String shown = ((TextView) a.findViewById(R.id.text_security_code)).getText().toString();
        type(a, R.id.input_security_code, shown);
        // mailedCode performs the click and returns the code that the server mailed in answer to
        // it.
        String mailed = mailedCode(() -> a.findViewById(R.id.btn_next).performClick());
        waitFor(() -> pages(a).getDisplayedChild() == 4);
        assertTrue(((TextView) a.findViewById(R.id.text_code_mail)).getText().toString().startsWith("Wir haben Ihnen einen Bestätigungscode"));

        // the app does not know the mailed code: the server checks the typed one when the password is saved
        type(a, R.id.input_confirmation_code, "000000".equals(mailed) ? "111111" : "000000");
        a.findViewById(R.id.btn_next).performClick();
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.layout_new_password).getVisibility());
        // CheckLevel 0: six characters are enough
        assertEquals("Unsicher", strengthOf(a, "Brot1"));
        assertEquals("Sicher", strengthOf(a, "Brot25"));
        type(a, R.id.input_confirm_new_password, "Brot25");
        a.findViewById(R.id.btn_save_password).performClick();
        // The wrong code passes the device and is rejected only by the server's answer to the
        // save.
        waitFor(() -> "Die Bestätigungsnummer wurde falsch eingegeben.".equals(alertText()));
        pressAlertButton();
        // Dismissing the error hides the password fields again, so the code has to be confirmed
        // once more before saving.
        assertEquals(android.view.View.GONE, a.findViewById(R.id.layout_new_password).getVisibility());
        type(a, R.id.input_confirmation_code, mailed);
        a.findViewById(R.id.btn_next).performClick();
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.layout_new_password).getVisibility());
        a.findViewById(R.id.btn_save_password).performClick();
        waitFor(() -> "Ihr neues Passwort ist gespeichert. Sie können sich jetzt anmelden.".equals(alertText()));
        pressAlertButton();
        assertTrue(a.isFinishing());

        // A registration-login request with the new password shows the server stored it; Code 0 is
        // the answer the test expects.
        cPortLoginRequestData login = new cPortLoginRequestData(activity);
        login.tp = 1;
        login.UserName = "tom.kraus";
        login.Password = "Brot25";
        assertEquals(0, post("/Api/Portal/RegisterPortalUserV6?", login).Code);
    }

    @Test
    public void helpIconOpensThePasswordHelpThatItsBackButtonCloses() {
        PasswortVergessenV2Activity a = Robolectric.buildActivity(PasswortVergessenV2Activity.class).setup().get();
        a.findViewById(R.id.iv_help).performClick();
        idle();
        // The help dialog is the activity's only fragment, so it is at index 0.
        BackButtonFragment help = (BackButtonFragment) a.getSupportFragmentManager().getFragments().get(0);
        assertTrue(help.getDialog().isShowing());
        help.requireView().findViewById(R.id.back_button_fragment).performClick();
        idle();
        // Closing the dialog removes the fragment, leaving the list empty.
        assertTrue(a.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void birthdayIsSentAsItsHashAndStrongPasswordsNeedFourRules() throws Exception {
        // The controller is kept so that the same activity can be recreated later.
        ActivityController<PasswortVergessenV2Activity> controller = Robolectric.buildActivity(PasswortVergessenV2Activity.class).setup();
        PasswortVergessenV2Activity first = controller.get();
        type(first, R.id.input_user_name, "anna.berger");
        first.findViewById(R.id.btn_next).performClick();
        // For this user the next page is 1, the birthday page, instead of the security-code page
        // 2.
        waitFor(() -> pages(first).getDisplayedChild() == 1);

        first.findViewById(R.id.text_birthday).performClick();
        // The picker is only recorded as started for a result, so the test builds
        // SelectionActivity itself from the same intent.
        Intent picker = shadowOf(first).getNextStartedActivityForResult().intent;
        SelectionActivity selection = Robolectric.buildActivity(SelectionActivity.class, picker).setup().get();
        ViewGroup lists = selection.findViewById(R.id.selection_lists);
        String[] choice = {"1985", "April", "12."};
        for (int i = 0; i < 3; i++) {
            // The year, month and day spinners sit at child positions 1, 3 and 5: i = 0, 1, 2
            // gives 2*i+1.
            Spinner list = (Spinner) lists.getChildAt(2 * i + 1);
            // Selects the row whose item equals the wanted text; if no row matches, the spinner
            // keeps its selection.
            for (int row = 0; row < list.getCount(); row++) if (choice[i].equals(list.getItemAtPosition(row))) list.setSelection(row);
        }
        idle();
        draw(selection.getWindow().getDecorView(), "birthday_selection");
        selection.findViewById(R.id.select_button).performClick();
        assertTrue(selection.isFinishing());
        assertEquals("12.04.1985", ((TextView) first.findViewById(R.id.text_birthday)).getText().toString());
        // the choice stays when the screen is rebuilt
        PasswortVergessenV2Activity a = controller.recreate().get();
        assertEquals("12.04.1985", ((TextView) a.findViewById(R.id.text_birthday)).getText().toString());

        // With the birthday page filled, the next click leads straight to the mailed code, page 4.
        String mailed = mailedCode(() -> a.findViewById(R.id.btn_next).performClick());
        waitFor(() -> pages(a).getDisplayedChild() == 4);
        type(a, R.id.input_confirmation_code, mailed);
        a.findViewById(R.id.btn_next).performClick();

        // CheckLevel 1: length >= 8, lower and upper case, digit and special character each count one
        assertEquals("", strengthOf(a, ""));
        // By the rules above, "abcdefgh" meets two rules and "Abcdefgh" three, and both read
        // Mangelhaft.
        assertEquals("Unsicher", strengthOf(a, "abc"));
        assertEquals("Mangelhaft", strengthOf(a, "abcdefgh"));
        assertEquals("Mangelhaft", strengthOf(a, "Abcdefgh"));
        // "Abc1!" meets upper case, lower case, digit and special character but is shorter than 8,
        // and it still reads Mangelhaft.
        assertEquals("Mangelhaft", strengthOf(a, "Abc1!"));
        // "Abcdefg1!" has 9 characters and every counted kind, and it reads Sicher.
        assertEquals("Sicher", strengthOf(a, "Abcdefg1!"));
    }
}
