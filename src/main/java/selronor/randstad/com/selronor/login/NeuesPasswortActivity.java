/*
 * Screen for entering and confirming a new password, opened from a link whose data supplies a
 * request id and can switch the server environment. While the user types in the first field, a
 * TextWatcher rates the text and updates a three-step bar and a label. mode selects a length-only
 * rating (0) or a scored rating (any other value). On submit the two fields must match exactly;
 * the text is then encoded with AppUtils.encodeUrlBase64String and passed to submitPassword, which
 * shows a progress dialog. Back closes the activity and removes its task.
 */
package selronor.randstad.com.selronor.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import models.InputType;

import app.secure.AppUtils;

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;
import selronor.randstad.com.selronor.view_components.UIRSPTInput;

public class NeuesPasswortActivity extends AppCompatActivity {

    private UIRSPTInput confirmInput;
    private UIRSPTInput passwordInput;
    private TextView headerText;
    private TextView strengthText;
    private ProgressBar strengthBar;
    private UIRSPTButton submitButton;

    private String requestId;
    private int mode;

    /**
     * Scores 0 to 3, one point each for length of at least 8, lower and upper case letters
     * together, and a digit plus a non-word character together. For example, "abcdefgh" scores 1
     * and shows Mangelhaft, while "Abcdef1!" scores 3 and shows Sicher.
     */
    private void updatePasswordStrength() {

        long score = 0;
        String pwd = passwordInput.getEtField().getText().toString();

        if (pwd.length() >= 8) {
            score++;
        }

        Pattern lowerPattern = Pattern.compile("[a-z]");
        Matcher lowerMatcher = lowerPattern.matcher(pwd);
        Pattern upperPattern = Pattern.compile("[A-Z]");
        Matcher upperMatcher = upperPattern.matcher(pwd);

        // Both cases must be present, so a password with only lower case letters gets no point
        // here.
        if (lowerMatcher.find() && upperMatcher.find()) {
            score++;
        }

        Pattern digitPattern = Pattern.compile("[0-9]");
        Matcher digitMatcher = digitPattern.matcher(pwd);
        // \W matches any character outside [a-zA-Z0-9_], so an underscore does not count but a
        // space, "!" or an umlaut does.
        Pattern specialPattern = Pattern.compile("\\W");
        Matcher specialMatcher = specialPattern.matcher(pwd);

        if (digitMatcher.find() && specialMatcher.find()) {
            score++;
        }

        // Empty input is checked first among the display branches; it resets the bar to 0 and
        // clears the label instead of showing Unsicher.
        if (pwd.length() == 0) {

            strengthBar.setProgress(0);
            strengthText.setText("");

        } else if (score == 0) {

            strengthBar.setProgress(1);
            strengthBar.setProgressDrawable(getResources().getDrawable(R.drawable.rspt_bar_unsicher));
            strengthText.setText("Unsicher");

        } else if ((score > 0) & (score <= 2)) {

            strengthBar.setProgress(2);
            strengthBar.setProgressDrawable(getResources().getDrawable(R.drawable.rspt_bar_mangelhaft));
            strengthText.setText("Mangelhaft");

        } else {

            // Only a score of 3, meeting all three criteria, reaches this branch.
            strengthBar.setProgress(3);
            strengthBar.setProgressDrawable(getResources().getDrawable(R.drawable.rspt_bar_sicher));
            strengthText.setText("Sicher");
        }
    }

    /**
     * Rates by length alone, with 6 or more characters counting as strong. The bar jumps from 1
     * straight to 3, so "abc" shows Unsicher and "abcdef" shows Sicher.
     */
    private void updateSimpleStrength() {

        String pwd = passwordInput.getEtField().getText().toString();
        long score = 0;

        if (pwd.length() >= 6) {
            score++;
        }

        if (pwd.length() == 0) {

            strengthBar.setProgress(0);
            strengthText.setText("");

        } else if (score == 0) {

            strengthBar.setProgress(1);
            strengthBar.setProgressDrawable(getResources().getDrawable(R.drawable.rspt_bar_unsicher));
            strengthText.setText("Unsicher");

        } else {

            strengthBar.setProgress(3);
            strengthBar.setProgressDrawable(getResources().getDrawable(R.drawable.rspt_bar_sicher));
            strengthText.setText("Sicher");
        }
    }

    /**
     * Replaces the default title with the custom action_bar_title layout and sets its text; the
     * back arrow in that layout is hidden on this screen.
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
            // setDisplayOptions replaces all display flags, leaving only the custom view shown.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            TextView titleText = (TextView)actionBar.getCustomView().findViewById(R.id.cstm_txt_title);
            titleText.setText("Passwort ändern");

            ImageView backButton = (ImageView)actionBar.getCustomView().findViewById(R.id.back);
            backButton.setVisibility(View.GONE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    /**
     * Holds the progress dialog created by whichever of showLoadingDialog or submitPassword ran
     * most recently.
     */
    private ProgressDialog progressDialog = null;

    public void showLoadingDialog() {

        progressDialog = new ProgressDialog(this, R.style.CustomProgressDialog);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        progressDialog.show();
    }

    /**
     * Called with the encoded password once both fields match; it shows a non-cancelable small
     * progress dialog.
     */
    public void submitPassword(String password) {

        progressDialog = new ProgressDialog(this, R.style.CustomProgressDialog);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        progressDialog.show();
    }

    /**
     * Closes this activity whichever dialog button was pressed.
     */
    DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {

            finish();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;  // Consumes all key events
    }

    /**
     * finishAndRemoveTask closes the activity and also removes its task from the recent tasks
     * list, instead of only returning to a previous screen.
     */
    @Override
    public void onBackPressed() {

        finishAndRemoveTask();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_neues_passwort);
        // Locks the screen to portrait.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setupActionBar();

        // Read data from link
        if (getIntent().getData() != null) {

            Uri link = getIntent().getData();
            String strData = link.toString();

            if (strData.contains("Call")) {

                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    requestId = bundle.getString("aid");
                }
            } else {
                requestId = link.getHost();
            }

            // These are substring checks on the whole link, and the first match wins. Only the
            // prd, tst and sch markers change the environment, to index 0, 1 or 4.
            if (strData.contains("rsportalreg")) {

            } else if (strData.contains("rsportalprdreg")) {

                // The session manager's environment and the server URL get the same index, which
                // keeps the two in step.
                ThisApplication.sessionManager.environment = 0;
                AppUtils.setServerUrl(0, this);

            } else if (strData.contains("rsportaltstreg")) {

                ThisApplication.sessionManager.environment = 1;
                AppUtils.setServerUrl(1, this);

            } else if (strData.contains("rsportaldemreg")) {

            } else if (strData.contains("rsportalschreg")) {

                ThisApplication.sessionManager.environment = 4;
                AppUtils.setServerUrl(4, this);

            } else if (strData.contains("rsportalwrtreg")) {
            }
        }

        headerText = (TextView)findViewById(R.id.text_header);
        strengthText = (TextView)findViewById(R.id.text_status);
        passwordInput = (UIRSPTInput)findViewById(R.id.input_password);
        passwordInput.setup(this, "Neues Passwort", true, true, InputType.SINGLELINE);
        confirmInput = (UIRSPTInput)findViewById(R.id.input_confirm_password);
        confirmInput.setup(this, "Neues Passwort bestätigen", true, true, InputType.SINGLELINE);
        strengthBar = (ProgressBar)findViewById(R.id.bar_progress);
        // Max 3 matches the highest rating, so progress values 0 to 3 from the update methods fill
        // the bar in thirds.
        strengthBar.setMax(3);
        strengthBar.setProgress(0);
        strengthText.setText("");

        showLoadingDialog();

        passwordInput.getEtField().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // mode is an int field with the default 0 unless assigned, which selects the
                // length-only rating.
                if (mode == 0) updateSimpleStrength();
                else updatePasswordStrength();
            }
        });

        submitButton = (UIRSPTButton)findViewById(R.id.button_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String pass1 = passwordInput.getEtField().getText().toString();
                String pass2 = confirmInput.getEtField().getText().toString();

                // The comparison is exact, so case and surrounding spaces matter. Two empty fields
                // count as equal and pass this check.
                if (!pass1.equals(pass2)) {

                    AppUtils.showMessageDialog(NeuesPasswortActivity.this, "Die eingegeben Passwörter stimmen nicht überein!",
                            NeuesPasswortActivity.this.getString(R.string.registration_failure_title),
                            getString(R.string.dialog_ok), 0, true);
                } else {

                    // Reads the password field again; after the check this text equals pass1.
                    submitPassword(AppUtils.encodeUrlBase64String(passwordInput.getEtField().getText().toString()));
                }
            }
        });
    }
}
