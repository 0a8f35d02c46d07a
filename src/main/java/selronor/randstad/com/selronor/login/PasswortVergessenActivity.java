/*
 * Forgot-password wizard built on a ViewFlipper whose pages are told apart by their view tags. A
 * single next button reads the tag of the displayed page and either checks the username, starts a
 * verification, compares a shown security code with the typed one, or closes the screen. The
 * username entered on the first page is kept in a field and reused by later verification calls.
 * Each check method shows a non-cancelable progress dialog.
 */
package selronor.randstad.com.selronor.login;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import models.InputType;

import app.secure.AppUtils;

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;
import selronor.randstad.com.selronor.view_components.UIRSPTInput;

public class PasswortVergessenActivity extends AppCompatActivity {

    /**
     * Pages are tagged "benutzername", "geburtstag", "hash" and "fertig"; the tag decides what the
     * next button does.
     */
    ViewFlipper flipper;
    UIRSPTButton nextButton;

    /**
     * Captured when the username page is submitted and passed as the user to every later
     * startVerification call.
     */
    String username;
    String birthday;
    String securityCode;

    /**
     * Sets up the custom title bar; here the back arrow stays visible and closes the activity.
     */
    private void setupActionBar() {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue_toolbar)));
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setCustomView(R.layout.action_bar_title);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            TextView titleText = (TextView)actionBar.getCustomView().findViewById(R.id.cstm_txt_title);
            titleText.setText("Passwort vergessen");

            ImageView backButton = (ImageView)actionBar.getCustomView().findViewById(R.id.back);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    finish();
                }
            });
        }
    }

    private ProgressDialog progressDialog = null;

    /**
     * Shows a non-cancelable small progress dialog for the username step; the dialog is stored in
     * progressDialog.
     */
    public void startUsernameCheck(String userName) {

        progressDialog = new ProgressDialog(this, R.style.CustomProgressDialog);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        progressDialog.show();
    }

    /**
     * Same dialog as startUsernameCheck, used for both the birthday step and the security-code
     * step.
     */
    public void startVerification(String user, String secret) {

        progressDialog = new ProgressDialog(this, R.style.CustomProgressDialog);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_passwort_vergessen);

        setupActionBar();

        // Init viewflipper
        flipper = (ViewFlipper)findViewById(R.id.viewflipper);
        // The flipper is hidden while the child is switched to page 0, so the username page is the
        // first one shown.
        flipper.setVisibility(View.INVISIBLE);
        flipper.setDisplayedChild(0);
        flipper.setVisibility(View.VISIBLE);

        // Init view 1
        final UIRSPTInput usernameInput = (UIRSPTInput)flipper.getCurrentView().findViewById(R.id.input_username);
        usernameInput.setup(this, "Benutzername", false, false, InputType.SINGLELINE);

        // Init next button
        nextButton = (UIRSPTButton)findViewById(R.id.button_submit);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every page must carry a tag, because toString is called on it with no null
                // check.
                String tag = flipper.getChildAt(flipper.getDisplayedChild()).getTag().toString();
                if (tag.equals("benutzername")) {

                    // The assignment inside the argument stores the typed username in the field
                    // and passes the same value to the check.
                    startUsernameCheck(username = usernameInput.getEtField().getText().toString());

                } else if (tag.equals("geburtstag")) {

                    startVerification(username, birthday);

                } else if (tag.equals("hash")) {

                    final TextView hashText = (TextView)flipper.getCurrentView().findViewById(R.id.text_hash);
                    final UIRSPTInput hashInput = (UIRSPTInput)flipper.getCurrentView().findViewById(R.id.input_hash);
                    // setup runs on every click on this page, before the codes are compared.
                    hashInput.setup(PasswortVergessenActivity.this, "Sicherheitscode", false, false, InputType.SINGLELINE);

                    // Both sides are trimmed, so "  AB12 " matches a shown "AB12". On a mismatch
                    // only a dialog appears and no verification starts.
                    if (!hashText.getText().toString().trim().equals(hashInput.getEtField().getText().toString().trim())) {

                        AppUtils.showMessageDialog(PasswortVergessenActivity.this, "Sicherheitscodes stimmen nicht überein.",
                                PasswortVergessenActivity.this.getString(R.string.registration_failure_title),
                                getString(R.string.dialog_ok), 0, true);
                    } else {

                        startVerification(username, hashInput.getEtField().getText().toString().trim());
                    }

                } else if (tag.equals("fertig")) {

                    // The last page only closes the activity.
                    finish();
                }
            }
        });
    }
}
