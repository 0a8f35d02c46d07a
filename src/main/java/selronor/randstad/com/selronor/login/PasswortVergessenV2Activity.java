/*
 * Runs a multi-step forgotten-password flow in which a ViewFlipper holds the pages and one "next"
 * button acts on whichever page is showing. The username is sent first, and the reply supplies a
 * session id and a hash and picks the check. Either the user picks a birth date, which is sent as
 * a SHA-256 hex value, or the user retypes a shown security code. A second request then picks a
 * page, and a code typed from mail plus a new password go to the password-setting endpoint. Every
 * request opens one progress dialog that its response closes, and the flow state survives
 * recreation through the instance-state bundle.
 */
package selronor.randstad.com.selronor.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Debug;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.DialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ResponseCallback;
import callbacks.SelectionListener;

import models.InputType;

import app.login.BackButtonFragment;
import app.secure.AppUtils;
import app.secure.HighlightBuilder;
import app.secure.PortalUtils;

import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cPasswortSetzenV4Request;
import selronor.randstad.com.selronor.classes.cPasswortVergessenInfoRequest;
import selronor.randstad.com.selronor.classes.cPasswortVergessenStep2Request;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.Attachment;
import selronor.randstad.com.selronor.view_components.SelectedItems;
import selronor.randstad.com.selronor.view_components.SelectionActivity;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;
import selronor.randstad.com.selronor.view_components.UIRSPTInput;
import selronor.randstad.com.selronor.R;

/**
 * Implements SelectionListener so the birthday picker can hand the chosen year, month and day back
 * through onItemsSelected.
 */
public class PasswortVergessenV2Activity extends androidx.appcompat.app.AppCompatActivity implements SelectionListener {
    private ViewFlipper viewFlipper;
    private UIRSPTButton btnNext;
    private UIRSPTButton btnSupervisorInfo;
    private TextView tvBirthday;
    private UIRSPTInput inputUserName;
    private UIRSPTButton btnSpamInfo;
    private TextView tvSecurityCode;
    private UIRSPTInput inputSecurityCode;
    private UIRSPTInput inputConfirmationCode;
    private RelativeLayout layoutNewPassword;
    private UIRSPTButton btnCancel;
    private UIRSPTButton btnSavePassword;
    private TextView tvHint;
    private TextView tvPasswordStrength;
    private UIRSPTInput inputNewPassword;
    private UIRSPTInput inputConfirmPassword;
    private ProgressBar progressPasswordStrength;
    private TextView tvHelp;
    private ImageView ivHelp;
    /**
     * Value "hsh" from the info response; it is shown on the security-code page, compared with the
     * typed code, and sent back as the step-2 verification value.
     */
    private String securityHash;
    /**
     * "SessionRequestID" from the info response, sent with every step-2 request; it is null until
     * requestPasswordInfo has succeeded.
     */
    private String sessionId;
    /**
     * SHA-256 hex of the chosen birth date, built in setBirthdate; it is null until a date has
     * been picked.
     */
    private String birthdayHash;
    /**
     * Code the user typed from the mail, sent as keyfield when the new password is saved; step 2
     * and the fourth rejection reset it to empty.
     */
    private String codeByMail;
    /**
     * Taken from the step-2 response; 0 selects the length-only strength meter, and any other
     * value selects the four-rule meter.
     */
    private int checkLevel;
    /**
     * In this class aid and usr are only carried through onSaveInstanceState and
     * onRestoreInstanceState.
     */
    private String aid;
    private String usr;
    /**
     * One of "Benutzer", "Geburtstag", "SicherheitsCode", "CodePost" or "CodeNormal", which
     * restoreView maps to flipper pages 0 to 4.
     */
    private String lastView;
    /**
     * Null means no dialog is showing; showProgress only creates one while this is null, and
     * hideProgress sets it back to null.
     */
    private ProgressDialog progressDialog = null;
    private String userName = "";
    /**
     * The picked birth date, kept only so it can be saved as yyyyMMdd and restored.
     */
    private Date selectedDate = null;
    /**
     * Counts how many mailed codes the server has rejected; it is reset to 0 whenever step 2 shows
     * the mail-code page.
     */
    private int codeErrorCount = 0;
    /**
     * Shared handler for the next button, and also called directly from handlePasswordSetResponse.
     * It reads the tag of the displayed flipper page, so pages must keep these tags for the
     * matching step to run.
     */
    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag of the currently displayed page decides which step is handled
            String pageTag = PasswortVergessenV2Activity.this.viewFlipper.getChildAt(PasswortVergessenV2Activity.this.viewFlipper.getDisplayedChild()).getTag().toString();
            // Closes the soft keyboard first, so it does not cover the dialog or page that
            // follows.
            PasswortVergessenV2Activity.this.hideKeyboard();
            if (pageTag.equals("benutzername")) {
                // Stored untrimmed, because requestStep2 and submitNewPassword later send this
                // same field as usr.
                PasswortVergessenV2Activity.this.userName = PasswortVergessenV2Activity.this.inputUserName.getEtField().getText().toString();
                PasswortVergessenV2Activity.this.requestPasswordInfo(PasswortVergessenV2Activity.this.userName);
            } else if (pageTag.equals("geburtstag")) {
                // Sends the birthday hash made by setBirthdate; if no date was picked it is still
                // null.
                PasswortVergessenV2Activity.this.requestStep2(PasswortVergessenV2Activity.this.sessionId, PasswortVergessenV2Activity.this.birthdayHash);
            } else if (pageTag.equals("hash")) {
                // Reads the field from inside the current page, by the same id that
                // inputSecurityCode was bound to in onCreate.
                UIRSPTInput securityCodeInput = (UIRSPTInput) PasswortVergessenV2Activity.this.viewFlipper.getCurrentView().findViewById(R.id.input_security_code);
                // The typed code is trimmed and case is ignored, so a shown "ab12" matches a typed
                // "AB12 ".
                if (!PasswortVergessenV2Activity.this.securityHash.equalsIgnoreCase(securityCodeInput.getEtField().getText().toString().trim())) {
                    PasswortVergessenV2Activity activity = PasswortVergessenV2Activity.this;
                    AppUtils.showMessageDialog(activity, "Sicherheitscodes stimmen nicht überein.", activity.getString(R.string.dialog_hint_title), PasswortVergessenV2Activity.this.getString(R.string.dialog_ok_button), 0, true);
                    return;
                }
                // The server's own hash is sent back rather than the typed text, which by this
                // point matches it apart from case and spaces.
                PasswortVergessenV2Activity.this.requestStep2(PasswortVergessenV2Activity.this.sessionId, PasswortVergessenV2Activity.this.securityHash);
            } else if (pageTag.equals("fertig")) {
                PasswortVergessenV2Activity.this.finish();
            } else if (pageTag.equals("codevonmail")) {
                // After the fourth rejection the count is 4, so this guard makes any later call do
                // nothing.
                if (PasswortVergessenV2Activity.this.codeErrorCount > 3) {
                    return;
                }
                String enteredCode = PasswortVergessenV2Activity.this.inputConfirmationCode.getEtField().getText().toString().trim();
                if (enteredCode.isEmpty()) {
                    PasswortVergessenV2Activity activity = PasswortVergessenV2Activity.this;
                    AppUtils.showMessageDialog(activity, "Bitte den Bestätigungsnummer aus der E-Mail eingeben.", "", activity.getString(R.string.dialog_ok_button), 0, true);
                    return;
                } else if (PasswortVergessenV2Activity.this.layoutNewPassword.getVisibility() == View.VISIBLE) { // the server turned the code down
                    // This branch is reached when handlePasswordSetResponse gets code 1 and calls
                    // this listener while the password form is still visible. Trace: the first
                    // rejection (count 0) shows the plain message, the second shows two tries
                    // left, the third shows one try left, and the fourth (count 3) ends the flow.
                    int errorCount = PasswortVergessenV2Activity.this.codeErrorCount;
                    if (errorCount == 0) {
                        PasswortVergessenV2Activity activity = PasswortVergessenV2Activity.this;
                        AppUtils.showMessageDialog(activity, "Die Bestätigungsnummer wurde falsch eingegeben.", "", activity.getString(R.string.dialog_ok_button), 0, true);
                        PasswortVergessenV2Activity.this.inputConfirmationCode.getEtField().setText("");
                    } else if (errorCount == 1) {
                        PasswortVergessenV2Activity activity = PasswortVergessenV2Activity.this;
                        AppUtils.showMessageDialog(activity, "Die Bestätigungsnummer wurde falsch eingegeben.\nNoch 2 Versuche übrig.", "", activity.getString(R.string.dialog_ok_button), 0, true);
                        PasswortVergessenV2Activity.this.inputConfirmationCode.getEtField().setText("");
                    } else if (errorCount != 2) {
                        PasswortVergessenV2Activity.this.codeByMail = "";
                        PasswortVergessenV2Activity.this.btnNext.setText(PasswortVergessenV2Activity.this.getString(R.string.action_finish));
                        PasswortVergessenV2Activity.this.btnNext.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PasswortVergessenV2Activity.this.finish();
                            }
                        });
                        PasswortVergessenV2Activity activity = PasswortVergessenV2Activity.this;
                        AppUtils.showMessageDialog(activity, "Die Bestätigungsnummer wurde zu oft falsch eingegeben.\nBitte setzen Sie das Passwort erneut zurück.", "", activity.getString(R.string.dialog_ok_button), 0, true);
                    } else {
                        PasswortVergessenV2Activity activity = PasswortVergessenV2Activity.this;
                        AppUtils.showMessageDialog(activity, "Die Bestätigungsnummer wurde falsch eingegeben.\nNoch ein Versuch übrig.", "", activity.getString(R.string.dialog_ok_button), 0, true);
                        PasswortVergessenV2Activity.this.inputConfirmationCode.getEtField().setText("");
                    }
                    // Counted after the message, so the value shown to the user is the number of
                    // rejections before this one.
                    PasswortVergessenV2Activity.this.codeErrorCount++;
                } else {
                    PasswortVergessenV2Activity.this.codeByMail = enteredCode; // the server checks it when the new password is set
                    // The whole flipper and the next button are hidden rather than the page being
                    // changed, so the displayed child stays the code page. A later rejection from
                    // the server then still dispatches to this branch.
                    PasswortVergessenV2Activity.this.viewFlipper.setVisibility(View.GONE);
                    PasswortVergessenV2Activity.this.btnNext.setVisibility(View.GONE);
                    PasswortVergessenV2Activity.this.tvHint.setText("");
                    PasswortVergessenV2Activity.this.layoutNewPassword.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    /**
     * Attached to the success alert in handlePasswordSetResponse, so confirming it closes the
     * activity.
     */
    DialogInterface.OnClickListener finishDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            PasswortVergessenV2Activity.this.finish();
        }
    };

    /**
     * Hides the keyboard only when some view has focus; "input_method" is the
     * Context.INPUT_METHOD_SERVICE name.
     */
    private void hideKeyboard() {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Binds the new-password form shown after a mailed code is entered; onCreate calls it after
     * setContentView, because every lookup here needs the inflated layout.
     */
    private void initViews() {
        this.tvHint = (TextView) findViewById(R.id.text_hint);
        this.tvPasswordStrength = (TextView) findViewById(R.id.text_password_strength);
        this.inputNewPassword = (UIRSPTInput) findViewById(R.id.input_new_password);
        this.inputNewPassword.setup(this, "Neues Passwort", true, false, InputType.SINGLELINE);
        this.inputConfirmPassword = (UIRSPTInput) findViewById(R.id.input_confirm_new_password);
        this.inputConfirmPassword.setup(this, "Neues Passwort bestätigen", true, false, InputType.SINGLELINE);
        this.progressPasswordStrength = (ProgressBar) findViewById(R.id.progress_password_strength);
        // A maximum of 3 matches the three levels the strength methods set: 1 Unsicher, 2
        // Mangelhaft, 3 Sicher.
        this.progressPasswordStrength.setMax(3);
        this.progressPasswordStrength.setProgress(0);
        this.tvPasswordStrength.setText("");
        this.inputNewPassword.getEtField().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Evaluated on every edit, using whichever checkLevel the last step-2 response
                // set.
                if (PasswortVergessenV2Activity.this.checkLevel == 0) {
                    PasswortVergessenV2Activity.this.updateSimpleStrength();
                } else {
                    PasswortVergessenV2Activity.this.updatePasswordStrength();
                }
            }
        });
        this.btnCancel = (UIRSPTButton) findViewById(R.id.btn_cancel_password);
        this.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswortVergessenV2Activity.this.finish();
            }
        });
        this.btnSavePassword = (UIRSPTButton) findViewById(R.id.btn_save_password);
        // Checks the two password fields and Latin-1 text before sending; the strength rating is
        // only shown and is not checked here.
        this.btnSavePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPassword = PasswortVergessenV2Activity.this.inputNewPassword.getEtField().getText().toString();
                // Compared exactly, with no trimming, so a trailing space in one field counts as a
                // mismatch.
                if (!newPassword.equals(PasswortVergessenV2Activity.this.inputConfirmPassword.getEtField().getText().toString())) {
                    PasswortVergessenV2Activity activity = PasswortVergessenV2Activity.this;
                    AppUtils.showMessageDialog(activity, "Die eingegeben Passwörter stimmen nicht überein!", activity.getString(R.string.dialog_hint_title), PasswortVergessenV2Activity.this.getString(R.string.dialog_ok_button), 0, true);
                } else if (!AppUtils.isLatin1Text(newPassword)) {
                    PasswortVergessenV2Activity activity = PasswortVergessenV2Activity.this;
                    AppUtils.showMessageDialog(activity, "Ihre Eingabe beinhaltet ungültige Zeichen", activity.getString(R.string.dialog_hint_title), PasswortVergessenV2Activity.this.getString(R.string.dialog_ok_button), 0, true);
                } else {
                    PasswortVergessenV2Activity.this.submitNewPassword(newPassword);
                }
            }
        });
    }

    /**
     * Builds three picker columns in the order year, month, day, which is the order setBirthdate
     * reads back by index 0, 1 and 2.
     */
    private void showBirthdayPicker(TextView textView) {
        ArrayList items = new ArrayList();
        for (int i = 0; i < 3; i++) {
            ArrayList columnItems = new ArrayList();
            if (i != 0) {
                if (i == 1) {
                    for (int month = 0; month < 12; month++) {
                        columnItems.add(new Attachment(AppUtils.getGermanMonthName(month), "", Boolean.FALSE, month, "" + (month + 1)));
                    }
                } else if (i == 2) {
                    for (int day = 0; day < 31; day++) {
                        columnItems.add(new Attachment((day + 1) + ".", "", Boolean.FALSE, day, ""));
                    }
                }
            } else {
                // Years run newest first, from 2009 down to 1949, which gives 61 entries.
                for (int year = 2009; year >= 1949; year--) {
                    columnItems.add(new Attachment("" + year, "", Boolean.FALSE, year, ""));
                }
            }
            items.add(columnItems);
        }
        ArrayList labels = new ArrayList();
        labels.add("Geburtsjahr");
        labels.add("Geburtsmonat");
        labels.add("Geburtstag");
        SelectedItems selectedItems = new SelectedItems(items, labels);
        // The listener is registered on the shared session manager before launching the picker,
        // since that is how the selection finds its way back to onItemsSelected.
        ThisApplication.sessionManager.selectionListener = this;
        SelectionActivity.launchSelection(this, textView, selectedItems, "Geburtstag auswählen", "geb", Boolean.TRUE);
    }

    /**
     * Opens BackButtonFragment as a full-screen dialog; setCancelable(false) stops the back key
     * and outside touches from dismissing it.
     */
    private void showHelpDialog() {
        BackButtonFragment helpDialogFragment = new BackButtonFragment();
        helpDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
        helpDialogFragment.setCancelable(false);
        helpDialogFragment.show(getSupportFragmentManager(), "");
    }

    /**
     * Replaces the action bar with a custom title view whose back image closes the activity;
     * nothing is done if the theme has no action bar.
     */
    private void setupActionBar() {
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(androidx.core.content.ContextCompat.getColor(this, R.color.aktuelles_title_bar)));
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setCustomView(R.layout.action_bar_title);
            // setDisplayOptions with a single flag replaces the whole option set, so only the
            // custom view stays enabled.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            ((TextView) actionBar.getCustomView().findViewById(R.id.cstm_txt_title)).setText("Passwort vergessen");
            ((ImageView) actionBar.getCustomView().findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PasswortVergessenV2Activity.this.finish();
                }
            });
        }
    }

    /**
     * Turns picker items (index 0 year, 1 month, 2 day) into the shown date and the hash. Each
     * value must parse as an integer, or Integer.valueOf throws NumberFormatException.
     */
    private void setBirthdate(String tag, ArrayList items) {
        TextView textView;
        // Dots are stripped so a label such as "7." parses as 7.
        String day = ((Attachment) items.get(2)).getFileName().replace(".", "");
        String month = ((Attachment) items.get(1)).getLabel().replace(".", "");
        String year = ((Attachment) items.get(0)).getFileName();
        Calendar calendar = Calendar.getInstance(Locale.GERMAN);
        // Calendar months are zero-based, the picker delivers 1 to 12
        calendar.set(Integer.valueOf(year).intValue(), Integer.valueOf(month).intValue() - 1, Integer.valueOf(day).intValue());
        // Calendar.set(year, month, day) leaves the time-of-day fields as they were at
        // getInstance, so the stored Date carries the current time on the chosen day.
        this.selectedDate = calendar.getTime();
        // Zero-padded, so 7 March 1985 displays as 07.03.1985.
        String dayText = String.format(Locale.GERMAN, "%02d", Integer.valueOf(day));
        String monthText = String.format(Locale.GERMAN, "%02d", Integer.valueOf(month));
        // Hashed birth date sent to the server as verification value
        this.birthdayHash = AppUtils.sha256Hex(year + "!" + String.format(Locale.GERMAN, "%02d", Integer.valueOf(month)) + "&" + String.format(Locale.GERMAN, "%02d", Integer.valueOf(day)) + "c");
        // The hash for 1985, month 3, day 7 is taken over "1985!03&07c"; the server must build the
        // same string for the check to pass.
        textView = this.tvBirthday;
        textView.setText(dayText + "." + monthText + "." + year);
    }

    @Override
    public void onItemsSelected(String tag, ArrayList<Object> items) {
        setBirthdate(tag, items);
    }

    /**
     * Scores 0 to 3, with one point each for length of at least 8, for both a lower- and an
     * upper-case letter, and for both a digit and a non-word character. "abc" scores 0 (Unsicher),
     * "passwort" scores 1 (Mangelhaft) and "Passwort1!" scores 3 (Sicher).
     */
    private void updatePasswordStrength() {
        String password = this.inputNewPassword.getEtField().getText().toString();
        long score = password.length() >= 8 ? 1L : 0L;
        Matcher lowerMatcher = Pattern.compile("[a-z]").matcher(password);
        Matcher upperMatcher = Pattern.compile("[A-Z]").matcher(password);
        if (lowerMatcher.find() && upperMatcher.find()) {
            score++;
        }
        Matcher digitMatcher = Pattern.compile("[0-9]").matcher(password);
        // \W matches anything outside [a-zA-Z0-9_], so an underscore earns no point, while "!" or
        // an umlaut does.
        Matcher specialMatcher = Pattern.compile("\\W").matcher(password);
        if (digitMatcher.find() && specialMatcher.find()) {
            score++;
        }
        if (password.length() == 0) {
            this.progressPasswordStrength.setProgress(0);
            this.tvPasswordStrength.setText("");
        } else if (score == 0) {
            this.progressPasswordStrength.setProgress(1);
            this.progressPasswordStrength.setProgressDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.rspt_bar_unsicher, null));
            this.tvPasswordStrength.setText("Unsicher");
        } else if (score > 0 && score <= 2) {
            this.progressPasswordStrength.setProgress(2);
            this.progressPasswordStrength.setProgressDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.rspt_bar_mangelhaft, null));
            this.tvPasswordStrength.setText("Mangelhaft");
        } else {
            this.progressPasswordStrength.setProgress(3);
            this.progressPasswordStrength.setProgressDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.rspt_bar_sicher, null));
            this.tvPasswordStrength.setText("Sicher");
        }
    }

    /**
     * Rates on length alone: 6 or more characters is Sicher, 1 to 5 is Unsicher, and the middle
     * level is not used.
     */
    private void updateSimpleStrength() {
        String password = this.inputNewPassword.getEtField().getText().toString();
        long score = password.length() >= 6 ? 1L : 0L;
        if (password.length() == 0) {
            this.progressPasswordStrength.setProgress(0);
            this.tvPasswordStrength.setText("");
        } else if (score == 0) {
            this.progressPasswordStrength.setProgress(1);
            this.progressPasswordStrength.setProgressDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.rspt_bar_unsicher, null));
            this.tvPasswordStrength.setText("Unsicher");
        } else {
            this.progressPasswordStrength.setProgress(3);
            this.progressPasswordStrength.setProgressDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.rspt_bar_sicher, null));
            this.tvPasswordStrength.setText("Sicher");
        }
    }

    /**
     * If no dialog exists, the resulting NullPointerException is caught and the field stays null,
     * so extra calls are harmless.
     */
    private void hideProgress() {
        try {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        } catch (Exception unused) {
        }
    }

    /**
     * Creating the dialog only while the field is null keeps overlapping requests from stacking
     * dialogs; it cannot be cancelled by the user.
     */
    private void showProgress() {
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this, R.style.LoadingProgressDialog);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            this.progressDialog.show();
        }
    }

    /**
     * Shows the page named by lastView after recreation; for the birthday page it rebinds the date
     * field and its picker click.
     */
    private void restoreView() {
        if (this.lastView.equals("Benutzer")) {
            this.viewFlipper.setDisplayedChild(0);
            this.inputUserName.getEtField().setText(this.userName);
        } else if (this.lastView.equals("Geburtstag")) {
            this.viewFlipper.setDisplayedChild(1);
            TextView textView = (TextView) this.viewFlipper.getCurrentView().findViewById(R.id.text_birthday);
            this.tvBirthday = textView;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PasswortVergessenV2Activity activity = PasswortVergessenV2Activity.this;
                    activity.showBirthdayPicker(activity.tvBirthday);
                }
            });
            // The birth date and its hash are rebuilt from the selection held by the shared
            // session manager, which overwrites the birthdayHash just restored from the bundle.
            setBirthdate(ThisApplication.sessionManager.selectionTag, ThisApplication.sessionManager.selectionItems);
        } else if (this.lastView.equals("SicherheitsCode")) {
            this.viewFlipper.setDisplayedChild(2);
        } else if (this.lastView.equals("CodePost")) {
            this.viewFlipper.setDisplayedChild(3);
        } else if (this.lastView.equals("CodeNormal")) {
            this.viewFlipper.setDisplayedChild(4);
        }
    }

    /**
     * First request: it sends the username and, on success, handlePasswordInfoResponse stores the
     * session id and hash and opens the birthday or security-code page.
     */
    public void requestPasswordInfo(String username) {
        showProgress();
        cPasswortVergessenInfoRequest request = new cPasswortVergessenInfoRequest(this);
        request.UserName = username;
        PortalUtils.postForm(this, "/Api/Portal/getPasswortVergessenInfoV2?", PortalUtils.buildEncodedParams(this, request), new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj repObj) {
                // This callback handles an unreachable server itself and returns, so in that case
                // the username field is not cleared.
                if (repObj.Code == -1) {
                    PasswortVergessenV2Activity.this.hideProgress();
                    PasswortVergessenV2Activity activity = PasswortVergessenV2Activity.this;
                    AppUtils.showMessageDialog(activity, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", activity.getString(R.string.dialog_hint_title), PasswortVergessenV2Activity.this.getString(R.string.dialog_ok_button), 0, true);
                    return;
                }
                PasswortVergessenV2Activity.this.handlePasswordInfoResponse(repObj);
            }
        });
    }

    /**
     * Closes the progress dialog and routes on the result code; every non-zero result clears the
     * username field after its message.
     */
    public void handlePasswordInfoResponse(DefaultResponseObj repObj) {
        hideProgress();
        int code = repObj.Code;
        if (code == -2) {
            AppUtils.showMessageDialog(this, repObj.ErrorText, getString(R.string.dialog_title_attention), getString(R.string.dialog_ok_button), 0, true);
        } else if (code == -1) {
            PasswortVergessenV2Activity activity = PasswortVergessenV2Activity.this;
            AppUtils.showMessageDialog(activity, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", activity.getString(R.string.dialog_hint_title), PasswortVergessenV2Activity.this.getString(R.string.dialog_ok_button), 0, true);
        } else if (code != 0) {
            AppUtils.showMessageDialog(this, repObj.ErrorText, getString(R.string.dialog_hint_title), getString(R.string.dialog_ok_button), 0, true);
        } else {
            JSONObject responseData = repObj.Obj;
            try {
                // getString throws if a key is missing; the catch below then leaves the page
                // unchanged, while any field assigned before the failing key keeps its new value.
                this.securityHash = responseData.getString("hsh");
                this.sessionId = responseData.getString("SessionRequestID");
                int type = responseData.getInt("typ");
                // Type 1 shows the security code to retype, and type 0 asks for the birth date;
                // any other type changes nothing.
                if (type == 1) {
                    this.viewFlipper.setDisplayedChild(2);
                    this.lastView = "SicherheitsCode";
                    this.tvSecurityCode.setText(this.securityHash);
                    // The input is set up again here, replacing the hint given in onCreate.
                    this.inputSecurityCode.setup(this, "Bitte Sicherheitscode eingeben", false, false, InputType.SINGLELINE);
                } else if (type == 0) {
                    this.viewFlipper.setDisplayedChild(1);
                    this.lastView = "Geburtstag";
                    TextView textView = (TextView) this.viewFlipper.getCurrentView().findViewById(R.id.text_birthday);
                    this.tvBirthday = textView;
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PasswortVergessenV2Activity activity = PasswortVergessenV2Activity.this;
                            activity.showBirthdayPicker(activity.tvBirthday);
                        }
                    });
                }
            } catch (JSONException unused) {
            }
            // Success returns early, so only failed lookups reach the field reset below.
            return;
        }
        // Clears the username so the user types it again after a failed lookup.
        this.inputUserName.getEtField().setText("");
    }

    /**
     * Result of saving the new password: code 0 ends the flow, code 1 means the mailed code was
     * rejected, and the other codes show a message and leave the form as it is.
     */
    public void handlePasswordSetResponse(DefaultResponseObj repObj) {
        hideProgress();
        int code = repObj.Code;
        if (code == -2) {
            AppUtils.showMessageDialog(this, repObj.ErrorText, getString(R.string.dialog_title_attention), getString(R.string.dialog_ok_button), 0, true);
        } else if (code == -1) {
            PasswortVergessenV2Activity activity = PasswortVergessenV2Activity.this;
            AppUtils.showMessageDialog(activity, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", activity.getString(R.string.dialog_hint_title), PasswortVergessenV2Activity.this.getString(R.string.dialog_ok_button), 0, true);
        } else if (code == 0) {
            // The server's text is shown as a success alert whose button runs finishDialogListener
            // and closes the activity.
            AppUtils.showAlertDialog(this, repObj.ErrorText, getString(R.string.dialog_hint_title), getString(R.string.dialog_ok_button), "", 0, false, this.finishDialogListener, null);
        } else if (code == 1) { // the mailed code was wrong: its page counts the tries and comes back
            // The order matters: the listener must run while the password form is still visible,
            // because that is how it tells a rejection from a first entry. Only afterwards are the
            // flipper and button shown again.
            this.nextClickListener.onClick(this.btnNext);
            this.layoutNewPassword.setVisibility(View.GONE);
            this.viewFlipper.setVisibility(View.VISIBLE);
            this.btnNext.setVisibility(View.VISIBLE);
        } else {
            AppUtils.showMessageDialog(this, repObj.ErrorText, getString(R.string.dialog_hint_title), getString(R.string.dialog_ok_button), 0, true);
        }
    }

    /**
     * Result of the birthday or security-code check; on success the type picks the next page, and
     * the server's ErrorText field carries that page's text.
     */
    public void handleStep2Response(DefaultResponseObj repObj) {
        hideProgress();
        int code = repObj.Code;
        if (code == -2) {
            AppUtils.showMessageDialog(this, repObj.ErrorText, getString(R.string.dialog_title_attention), getString(R.string.dialog_ok_button), 0, true);
        } else if (code == -1) {
            PasswortVergessenV2Activity activity = PasswortVergessenV2Activity.this;
            AppUtils.showMessageDialog(activity, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", activity.getString(R.string.dialog_hint_title), PasswortVergessenV2Activity.this.getString(R.string.dialog_ok_button), 0, true);
        } else if (code != 0) {
            AppUtils.showMessageDialog(this, repObj.ErrorText, getString(R.string.dialog_hint_title), getString(R.string.dialog_ok_button), 0, true);
        } else {
            JSONObject responseData = repObj.Obj;
            // A missing "typ" reads as 0, which matches neither branch, so the current page stays.
            int type = AppUtils.getJsonInt(responseData, "typ", 0);
            if (type == 1) {
                this.viewFlipper.setDisplayedChild(4);
                this.lastView = "CodeNormal";
                ((TextView) this.viewFlipper.getCurrentView().findViewById(R.id.text_code_mail)).setText(repObj.ErrorText);
                this.codeByMail = ""; // the mailed code stays with the server, which checks the typed one
                // Read here so the password form uses the server's rule once it appears.
                this.checkLevel = AppUtils.getJsonInt(responseData, "CheckLevel", 0);
                // Each new mail-code page starts with a full set of four tries.
                this.codeErrorCount = 0;
            } else if (type != 2) {
            } else {
                this.viewFlipper.setDisplayedChild(3);
                this.lastView = "CodePost";
                ((TextView) this.viewFlipper.getCurrentView().findViewById(R.id.text_code_post)).setText(repObj.ErrorText);
                // Only the label changes; the same nextClickListener still acts on the displayed
                // page's tag.
                this.btnNext.setText("Fertigstellen");
            }
        }
    }

    /**
     * Sends the mailed code, the username and the new password; the password is passed through
     * AppUtils.encodeUrlBase64String before it goes into the form.
     */
    public void submitNewPassword(String newPass) {
        showProgress();
        cPasswortSetzenV4Request request = new cPasswortSetzenV4Request(this);
        request.keyfield = this.codeByMail;
        request.pwd = AppUtils.encodeUrlBase64String(newPass);
        request.usr = this.userName;
        PortalUtils.postForm(this, "/Api/Portal/PasswortSetzenV4?", PortalUtils.buildEncodedParams(this, request), new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj repObj) {
                if (repObj.Code == -1) {
                    PasswortVergessenV2Activity.this.hideProgress();
                    PasswortVergessenV2Activity activity = PasswortVergessenV2Activity.this;
                    AppUtils.showMessageDialog(activity, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", activity.getString(R.string.dialog_hint_title), PasswortVergessenV2Activity.this.getString(R.string.dialog_ok_button), 0, true);
                    return;
                }
                PasswortVergessenV2Activity.this.handlePasswordSetResponse(repObj);
            }
        });
    }

    /**
     * Second request: hsh carries either the birthday hash or the server's own security hash,
     * depending on which page called it.
     */
    public void requestStep2(String sessionId, String hsh) {
        showProgress();
        cPasswortVergessenStep2Request request = new cPasswortVergessenStep2Request(this);
        request.SessionID = sessionId;
        request.hsh = hsh;
        request.usr = this.userName;
        PortalUtils.postForm(this, "/Api/Portal/PasswortVergessenStep2V4?", PortalUtils.buildEncodedParams(this, request), new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj repObj) {
                if (repObj.Code == -1) {
                    PasswortVergessenV2Activity.this.hideProgress();
                    PasswortVergessenV2Activity activity = PasswortVergessenV2Activity.this;
                    AppUtils.showMessageDialog(activity, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", activity.getString(R.string.dialog_hint_title), PasswortVergessenV2Activity.this.getString(R.string.dialog_ok_button), 0, true);
                    return;
                }
                PasswortVergessenV2Activity.this.handleStep2Response(repObj);
            }
        });
    }

    /**
     * Binds every page, registers the click handlers and starts on page 0; onRestoreInstanceState
     * runs after this and may move to a later page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait; other configuration changes still recreate the activity, and the
        // saved instance state covers them.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_passwort_vergessen_v2);
        setupActionBar();
        this.viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        this.inputUserName = (UIRSPTInput) findViewById(R.id.input_user_name);
        this.inputUserName.setup(this, "Benutzername", false, false, InputType.SINGLELINE);
        this.tvSecurityCode = (TextView) findViewById(R.id.text_security_code);
        this.inputSecurityCode = (UIRSPTInput) findViewById(R.id.input_security_code);
        this.inputSecurityCode.setup(this, "Sicherheitscode eingeben", false, false, InputType.SINGLELINE);
        this.inputConfirmationCode = (UIRSPTInput) findViewById(R.id.input_confirmation_code);
        this.inputConfirmationCode.setup(this, "Bestätigungsnummer hier eingeben", false, false, InputType.SINGLELINE);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.layout_new_password);
        this.layoutNewPassword = relativeLayout;
        relativeLayout.setVisibility(View.GONE);
        this.viewFlipper.setVisibility(View.VISIBLE);
        ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        this.viewFlipper = viewFlipper;
        viewFlipper.setVisibility(View.INVISIBLE);
        this.viewFlipper.setDisplayedChild(0);
        // Set before any request so that saving state straight away still names a valid page.
        this.lastView = "Benutzer";
        this.viewFlipper.setVisibility(View.VISIBLE);
        this.btnSpamInfo = (UIRSPTButton) findViewById(R.id.btn_spam_info);
        this.btnSpamInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswortVergessenV2Activity activity = PasswortVergessenV2Activity.this;
                AppUtils.showMessageDialog(activity, "Bitte überprüfen Sie Ihren SPAM-Ordner, falls die Email nicht innerhalb von 5 Minuten erhalten haben.", "", activity.getString(R.string.dialog_ok_button), 0, true);
            }
        });
        this.btnSupervisorInfo = (UIRSPTButton) findViewById(R.id.btn_supervisor_info);
        this.btnSupervisorInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswortVergessenV2Activity activity = PasswortVergessenV2Activity.this;
                AppUtils.showMessageDialog(activity, "Bitte wenden Sie sich an Ihren zuständigen Vorgesetzten.", "", activity.getString(R.string.dialog_ok_button), 0, true);
            }
        });
        this.btnNext = (UIRSPTButton) findViewById(R.id.btn_next);
        // The button's handler is swapped only after the fourth rejected code.
        this.btnNext.setOnClickListener(this.nextClickListener);
        this.tvHelp = (TextView) findViewById(R.id.text_help);
        HighlightBuilder highlightBuilder = new HighlightBuilder(this, this.tvHelp.getText().toString());
        // Turns the help string inside tvHelp's text into a link-coloured span that opens the help
        // dialog when tapped.
        highlightBuilder.add(HighlightBuilder.styleOf(getString(R.string.passwort_vergessen_hilfe), -2).color(getResources().getColor(R.color.linkBlue)).onClick(new HighlightBuilder.ClickListener() {
            @Override
            public void onClick() {
                PasswortVergessenV2Activity.this.showHelpDialog();
            }
        }));
        this.tvHelp.setText(highlightBuilder.build(), TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is what lets clickable spans in a TextView receive taps.
        this.tvHelp.setMovementMethod(LinkMovementMethod.getInstance());
        this.ivHelp = (ImageView) findViewById(R.id.iv_help);
        this.ivHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswortVergessenV2Activity.this.showHelpDialog();
            }
        });
        initViews();
        // With a debugger attached, the shared environment and the server URL are set to 1 before
        // any request, and a dialog tells the user where the password mail goes.
        if (Debug.isDebuggerConnected()) {
            ThisApplication.sessionManager.environment = 1;
            AppUtils.setServerUrl(1, this);
            AppUtils.showMessageDialog(this, "Passwort-Versand an TEST weil im Simulator", getString(R.string.dialog_hint_title), getString(R.string.dialog_ok_button), 0, true);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.securityHash = savedInstanceState.getString("sHash");
            this.sessionId = savedInstanceState.getString("sSessionID");
            this.birthdayHash = savedInstanceState.getString("sValue4");
            this.userName = savedInstanceState.getString("UserName");
            String selectedDateText = savedInstanceState.getString("dateSelectet");
            // A date is only saved when one was picked, so an absent or empty value leaves
            // selectedDate null.
            if (selectedDateText != null && !selectedDateText.isEmpty()) {
                this.selectedDate = AppUtils.parseDate(selectedDateText, "yyyyMMdd");
            }
            this.codeErrorCount = savedInstanceState.getInt("iCodeByMailErrorCount");
            this.codeByMail = savedInstanceState.getString("sCodeByMail");
            this.checkLevel = savedInstanceState.getInt("CheckLevel");
            this.aid = savedInstanceState.getString("AID");
            this.usr = savedInstanceState.getString("sUsr");
            this.lastView = savedInstanceState.getString("vLastView");
            // Runs last, after every field is back, since the page it shows and the hash it
            // rebuilds depend on them.
            restoreView();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("sHash", this.securityHash);
        savedInstanceState.putString("sSessionID", this.sessionId);
        savedInstanceState.putString("sValue4", this.birthdayHash);
        savedInstanceState.putString("UserName", this.userName);
        Date date = this.selectedDate;
        if (date != null) {
            // Stored as yyyyMMdd, so 7 March 1985 is saved as "19850307".
            savedInstanceState.putString("dateSelectet", AppUtils.formatDateDefault(date, "yyyyMMdd"));
        }
        savedInstanceState.putInt("iCodeByMailErrorCount", this.codeErrorCount);
        savedInstanceState.putString("sCodeByMail", this.codeByMail);
        savedInstanceState.putInt("CheckLevel", this.checkLevel);
        savedInstanceState.putString("AID", this.aid);
        savedInstanceState.putString("sUsr", this.usr);
        savedInstanceState.putString("vLastView", this.lastView);
    }
}
