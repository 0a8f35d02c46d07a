package selronor.randstad.com.selronor.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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
    private String securityHash;
    private String sessionId;
    private String birthdayHash;
    private String codeByMail;
    private int checkLevel;
    private String aid;
    private String usr;
    private String lastView;
    private ProgressDialog progressDialog = null;
    private String userName = "";
    private Date selectedDate = null;
    private int codeErrorCount = 0;
    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag of the currently displayed page decides which step is handled
            String accessibilityLabel = PasswortVergessenV2Activity.this.viewFlipper.getChildAt(PasswortVergessenV2Activity.this.viewFlipper.getDisplayedChild()).getTag().toString();
            PasswortVergessenV2Activity.this.hideKeyboard();
            if (accessibilityLabel.equals("benutzername")) {
                PasswortVergessenV2Activity.this.userName = PasswortVergessenV2Activity.this.inputUserName.getEtField().getText().toString();
                PasswortVergessenV2Activity.this.requestPasswordInfo(PasswortVergessenV2Activity.this.userName);
            } else if (accessibilityLabel.equals("geburtstag")) {
                PasswortVergessenV2Activity.this.requestStep2(PasswortVergessenV2Activity.this.sessionId, PasswortVergessenV2Activity.this.birthdayHash);
            } else if (accessibilityLabel.equals("hash")) {
                UIRSPTInput uIRSPTInput = (UIRSPTInput) PasswortVergessenV2Activity.this.viewFlipper.getCurrentView().findViewById(R.id.input_security_code);
                if (!PasswortVergessenV2Activity.this.securityHash.equalsIgnoreCase(uIRSPTInput.getEtField().getText().toString().trim())) {
                    PasswortVergessenV2Activity passwortVergessenV2Activity = PasswortVergessenV2Activity.this;
                    AppUtils.showMessageDialog(passwortVergessenV2Activity, "Sicherheitscodes stimmen nicht überein.", passwortVergessenV2Activity.getString(R.string.dialog_hint_title), PasswortVergessenV2Activity.this.getString(R.string.dialog_ok_button), 0, true);
                    return;
                }
                PasswortVergessenV2Activity.this.requestStep2(PasswortVergessenV2Activity.this.sessionId, PasswortVergessenV2Activity.this.securityHash);
            } else if (accessibilityLabel.equals("fertig")) {
                PasswortVergessenV2Activity.this.finish();
            } else if (accessibilityLabel.equals("codevonmail")) {
                if (PasswortVergessenV2Activity.this.codeErrorCount > 3) {
                    return;
                }
                String trim = PasswortVergessenV2Activity.this.inputConfirmationCode.getEtField().getText().toString().trim();
                if (trim.isEmpty()) {
                    PasswortVergessenV2Activity passwortVergessenV2Activity2 = PasswortVergessenV2Activity.this;
                    AppUtils.showMessageDialog(passwortVergessenV2Activity2, "Bitte den Bestätigungsnummer aus der E-Mail eingeben.", "", passwortVergessenV2Activity2.getString(R.string.dialog_ok_button), 0, true);
                    return;
                } else if (PasswortVergessenV2Activity.this.layoutNewPassword.getVisibility() == 0) { // the server turned the code down
                    int i = PasswortVergessenV2Activity.this.codeErrorCount;
                    if (i == 0) {
                        PasswortVergessenV2Activity passwortVergessenV2Activity3 = PasswortVergessenV2Activity.this;
                        AppUtils.showMessageDialog(passwortVergessenV2Activity3, "Die Bestätigungsnummer wurde falsch eingegeben.", "", passwortVergessenV2Activity3.getString(R.string.dialog_ok_button), 0, true);
                        PasswortVergessenV2Activity.this.inputConfirmationCode.getEtField().setText("");
                    } else if (i == 1) {
                        PasswortVergessenV2Activity passwortVergessenV2Activity4 = PasswortVergessenV2Activity.this;
                        AppUtils.showMessageDialog(passwortVergessenV2Activity4, "Die Bestätigungsnummer wurde falsch eingegeben.\nNoch 2 Versuche übrig.", "", passwortVergessenV2Activity4.getString(R.string.dialog_ok_button), 0, true);
                        PasswortVergessenV2Activity.this.inputConfirmationCode.getEtField().setText("");
                    } else if (i != 2) {
                        PasswortVergessenV2Activity.this.codeByMail = "";
                        TextView textView = (TextView) PasswortVergessenV2Activity.this.viewFlipper.getCurrentView().findViewById(R.id.text_code_post);
                        PasswortVergessenV2Activity.this.btnNext.setText(PasswortVergessenV2Activity.this.getString(R.string.action_finish));
                        PasswortVergessenV2Activity.this.btnNext.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PasswortVergessenV2Activity.this.finish();
                            }
                        });
                        PasswortVergessenV2Activity passwortVergessenV2Activity5 = PasswortVergessenV2Activity.this;
                        AppUtils.showMessageDialog(passwortVergessenV2Activity5, "Die Bestätigungsnummer wurde zu oft falsch eingegeben.\nBitte setzen Sie das Passwort erneut zurück.", "", passwortVergessenV2Activity5.getString(R.string.dialog_ok_button), 0, true);
                    } else {
                        PasswortVergessenV2Activity passwortVergessenV2Activity6 = PasswortVergessenV2Activity.this;
                        AppUtils.showMessageDialog(passwortVergessenV2Activity6, "Die Bestätigungsnummer wurde falsch eingegeben.\nNoch ein Versuch übrig.", "", passwortVergessenV2Activity6.getString(R.string.dialog_ok_button), 0, true);
                        PasswortVergessenV2Activity.this.inputConfirmationCode.getEtField().setText("");
                    }
                    PasswortVergessenV2Activity.this.codeErrorCount++;
                } else {
                    PasswortVergessenV2Activity.this.codeByMail = trim; // the server checks it when the new password is set
                    PasswortVergessenV2Activity.this.viewFlipper.setVisibility(8);
                    PasswortVergessenV2Activity.this.btnNext.setVisibility(8);
                    PasswortVergessenV2Activity.this.tvHint.setText("");
                    PasswortVergessenV2Activity.this.layoutNewPassword.setVisibility(0);
                }
            }
        }
    };
    DialogInterface.OnClickListener finishDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            PasswortVergessenV2Activity.this.finish();
        }
    };

    private void hideKeyboard() {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    private void initViews() {
        this.tvHint = (TextView) findViewById(R.id.text_hint);
        this.tvPasswordStrength = (TextView) findViewById(R.id.text_password_strength);
        this.inputNewPassword = (UIRSPTInput) findViewById(R.id.input_new_password);
        this.inputNewPassword.setup(this, "Neues Passwort", true, false, InputType.SINGLELINE);
        this.inputConfirmPassword = (UIRSPTInput) findViewById(R.id.input_confirm_new_password);
        this.inputConfirmPassword.setup(this, "Neues Passwort bestätigen", true, false, InputType.SINGLELINE);
        this.progressPasswordStrength = (ProgressBar) findViewById(R.id.progress_password_strength);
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
        this.btnSavePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String obj = PasswortVergessenV2Activity.this.inputNewPassword.getEtField().getText().toString();
                if (!obj.equals(PasswortVergessenV2Activity.this.inputConfirmPassword.getEtField().getText().toString())) {
                    PasswortVergessenV2Activity passwortVergessenV2Activity = PasswortVergessenV2Activity.this;
                    AppUtils.showMessageDialog(passwortVergessenV2Activity, "Die eingegeben Passwörter stimmen nicht überein!", passwortVergessenV2Activity.getString(R.string.dialog_hint_title), PasswortVergessenV2Activity.this.getString(R.string.dialog_ok_button), 0, true);
                } else if (!AppUtils.isLatin1Text(obj)) {
                    PasswortVergessenV2Activity passwortVergessenV2Activity2 = PasswortVergessenV2Activity.this;
                    AppUtils.showMessageDialog(passwortVergessenV2Activity2, "Ihre Eingabe beinhaltet ungültige Zeichen", passwortVergessenV2Activity2.getString(R.string.dialog_hint_title), PasswortVergessenV2Activity.this.getString(R.string.dialog_ok_button), 0, true);
                } else {
                    PasswortVergessenV2Activity.this.submitNewPassword(obj);
                }
            }
        });
    }

    private void showBirthdayPicker(TextView textView) {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < 3; i++) {
            ArrayList arrayList2 = new ArrayList();
            if (i != 0) {
                if (i == 1) {
                    for (int i2 = 0; i2 < 12; i2++) {
                        arrayList2.add(new Attachment(AppUtils.getGermanMonthName(i2), "", Boolean.FALSE, i2, "" + (i2 + 1)));
                    }
                } else if (i == 2) {
                    for (int i3 = 0; i3 < 31; i3++) {
                        arrayList2.add(new Attachment((i3 + 1) + ".", "", Boolean.FALSE, i3, ""));
                    }
                }
            } else {
                for (int i4 = 2009; i4 >= 1949; i4--) {
                    arrayList2.add(new Attachment("" + i4, "", Boolean.FALSE, i4, ""));
                }
            }
            arrayList.add(arrayList2);
        }
        ArrayList arrayList3 = new ArrayList();
        arrayList3.add("Geburtsjahr");
        arrayList3.add("Geburtsmonat");
        arrayList3.add("Geburtstag");
        SelectedItems selectedItems = new SelectedItems(arrayList, arrayList3);
        ThisApplication.sessionManager.selectionListener = this;
        SelectionActivity.launchSelection(this, textView, selectedItems, "Geburtstag auswählen", "geb", Boolean.TRUE);
    }

    private void showHelpDialog() {
        BackButtonFragment helpDialogFragment = new BackButtonFragment();
        helpDialogFragment.setStyle(0, R.style.FullScreenDialog);
        helpDialogFragment.setCancelable(false);
        helpDialogFragment.show(getSupportFragmentManager(), "");
    }

    private void setupActionBar() {
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(androidx.core.content.ContextCompat.getColor(this, R.color.aktuelles_title_bar)));
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setCustomView(R.layout.action_bar_title);
            actionBar.setDisplayOptions(16);
            ((TextView) actionBar.getCustomView().findViewById(R.id.cstm_txt_title)).setText("Passwort vergessen");
            ((ImageView) actionBar.getCustomView().findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PasswortVergessenV2Activity.this.finish();
                }
            });
        }
    }

    private void setBirthdate(String str, ArrayList arrayList) {
        TextView textView;
        String replace = ((Attachment) arrayList.get(2)).getFileName().replace(".", "");
        String replace2 = ((Attachment) arrayList.get(1)).getLabel().replace(".", "");
        String fileName = ((Attachment) arrayList.get(0)).getFileName();
        Calendar instance = Calendar.getInstance(Locale.GERMAN);
        // Calendar months are zero-based, the picker delivers 1 to 12
        instance.set(Integer.valueOf(fileName).intValue(), Integer.valueOf(replace2).intValue() - 1, Integer.valueOf(replace).intValue());
        this.selectedDate = instance.getTime();
        String format = String.format(Locale.GERMAN, "%02d", Integer.valueOf(replace));
        String format2 = String.format(Locale.GERMAN, "%02d", Integer.valueOf(replace2));
        // Hashed birth date sent to the server as verification value
        this.birthdayHash = AppUtils.sha256Hex(fileName + "!" + String.format(Locale.GERMAN, "%02d", Integer.valueOf(replace2)) + "&" + String.format(Locale.GERMAN, "%02d", Integer.valueOf(replace)) + "c");
        textView = this.tvBirthday;
        textView.setText(format + "." + format2 + "." + fileName);
    }

    @Override
    public void onItemsSelected(String tag, ArrayList<Object> items) {
        setBirthdate(tag, items);
    }

    private void updatePasswordStrength() {
        String obj = this.inputNewPassword.getEtField().getText().toString();
        long j = obj.length() >= 8 ? 1L : 0L;
        Matcher matcher = Pattern.compile("[a-z]").matcher(obj);
        Matcher matcher2 = Pattern.compile("[A-Z]").matcher(obj);
        if (matcher.find() && matcher2.find()) {
            j++;
        }
        Matcher matcher3 = Pattern.compile("[0-9]").matcher(obj);
        Matcher matcher4 = Pattern.compile("\\W").matcher(obj);
        if (matcher3.find() && matcher4.find()) {
            j++;
        }
        if (obj.length() == 0) {
            this.progressPasswordStrength.setProgress(0);
            this.tvPasswordStrength.setText("");
        } else if (j == 0) {
            this.progressPasswordStrength.setProgress(1);
            this.progressPasswordStrength.setProgressDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.rspt_bar_unsicher, null));
            this.tvPasswordStrength.setText("Unsicher");
        } else if (j > 0 && j <= 2) {
            this.progressPasswordStrength.setProgress(2);
            this.progressPasswordStrength.setProgressDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.rspt_bar_mangelhaft, null));
            this.tvPasswordStrength.setText("Mangelhaft");
        } else {
            this.progressPasswordStrength.setProgress(3);
            this.progressPasswordStrength.setProgressDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.rspt_bar_sicher, null));
            this.tvPasswordStrength.setText("Sicher");
        }
    }

    private void updateSimpleStrength() {
        String obj = this.inputNewPassword.getEtField().getText().toString();
        long j = obj.length() >= 6 ? 1L : 0L;
        if (obj.length() == 0) {
            this.progressPasswordStrength.setProgress(0);
            this.tvPasswordStrength.setText("");
        } else if (j == 0) {
            this.progressPasswordStrength.setProgress(1);
            this.progressPasswordStrength.setProgressDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.rspt_bar_unsicher, null));
            this.tvPasswordStrength.setText("Unsicher");
        } else {
            this.progressPasswordStrength.setProgress(3);
            this.progressPasswordStrength.setProgressDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.rspt_bar_sicher, null));
            this.tvPasswordStrength.setText("Sicher");
        }
    }

    private void hideProgress() {
        try {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        } catch (Exception unused) {
        }
    }

    private void showProgress() {
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this, R.style.LoadingProgressDialog);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            this.progressDialog.show();
        }
    }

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
                    PasswortVergessenV2Activity passwortVergessenV2Activity = PasswortVergessenV2Activity.this;
                    passwortVergessenV2Activity.showBirthdayPicker(passwortVergessenV2Activity.tvBirthday);
                }
            });
            setBirthdate(ThisApplication.sessionManager.selectionTag, ThisApplication.sessionManager.selectionItems);
        } else if (this.lastView.equals("SicherheitsCode")) {
            this.viewFlipper.setDisplayedChild(2);
        } else if (this.lastView.equals("CodePost")) {
            this.viewFlipper.setDisplayedChild(3);
        } else if (this.lastView.equals("CodeNormal")) {
            this.viewFlipper.setDisplayedChild(4);
        }
    }

    public void requestPasswordInfo(String username) {
        showProgress();
        cPasswortVergessenInfoRequest cpasswortvergesseninforequest = new cPasswortVergessenInfoRequest(this);
        cpasswortvergesseninforequest.UserName = username;
        PortalUtils.postForm(this, "/Api/Portal/getPasswortVergessenInfoV2?", PortalUtils.buildEncodedParams(this, cpasswortvergesseninforequest), new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj repObj) {
                if (repObj.Code == -1) {
                    PasswortVergessenV2Activity.this.hideProgress();
                    PasswortVergessenV2Activity passwortVergessenV2Activity = PasswortVergessenV2Activity.this;
                    AppUtils.showMessageDialog(passwortVergessenV2Activity, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", passwortVergessenV2Activity.getString(R.string.dialog_hint_title), PasswortVergessenV2Activity.this.getString(R.string.dialog_ok_button), 0, true);
                    return;
                }
                PasswortVergessenV2Activity.this.handlePasswordInfoResponse(repObj);
            }
        });
    }

    public void handlePasswordInfoResponse(DefaultResponseObj repObj) {
        hideProgress();
        int i = repObj.Code;
        if (i == -2) {
            AppUtils.showMessageDialog(this, repObj.ErrorText, getString(R.string.dialog_title_attention), getString(R.string.dialog_ok_button), 0, true);
        } else if (i == -1) {
            PasswortVergessenV2Activity passwortVergessenV2Activity = PasswortVergessenV2Activity.this;
            AppUtils.showMessageDialog(passwortVergessenV2Activity, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", passwortVergessenV2Activity.getString(R.string.dialog_hint_title), PasswortVergessenV2Activity.this.getString(R.string.dialog_ok_button), 0, true);
        } else if (i != 0) {
            AppUtils.showMessageDialog(this, repObj.ErrorText, getString(R.string.dialog_hint_title), getString(R.string.dialog_ok_button), 0, true);
        } else {
            JSONObject jSONObject = repObj.Obj;
            try {
                this.securityHash = jSONObject.getString("hsh");
                this.sessionId = jSONObject.getString("SessionRequestID");
                int i2 = jSONObject.getInt("typ");
                if (i2 == 1) {
                    this.viewFlipper.setDisplayedChild(2);
                    this.lastView = "SicherheitsCode";
                    this.tvSecurityCode.setText(this.securityHash);
                    this.inputSecurityCode.setup(this, "Bitte Sicherheitscode eingeben", false, false, InputType.SINGLELINE);
                } else if (i2 == 0) {
                    this.viewFlipper.setDisplayedChild(1);
                    this.lastView = "Geburtstag";
                    TextView textView = (TextView) this.viewFlipper.getCurrentView().findViewById(R.id.text_birthday);
                    this.tvBirthday = textView;
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PasswortVergessenV2Activity passwortVergessenV2Activity = PasswortVergessenV2Activity.this;
                            passwortVergessenV2Activity.showBirthdayPicker(passwortVergessenV2Activity.tvBirthday);
                        }
                    });
                }
            } catch (JSONException unused) {
            }
            return;
        }
        this.inputUserName.getEtField().setText("");
    }

    public void handlePasswordSetResponse(DefaultResponseObj repObj) {
        hideProgress();
        int i = repObj.Code;
        if (i == -2) {
            AppUtils.showMessageDialog(this, repObj.ErrorText, getString(R.string.dialog_title_attention), getString(R.string.dialog_ok_button), 0, true);
        } else if (i == -1) {
            PasswortVergessenV2Activity passwortVergessenV2Activity = PasswortVergessenV2Activity.this;
            AppUtils.showMessageDialog(passwortVergessenV2Activity, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", passwortVergessenV2Activity.getString(R.string.dialog_hint_title), PasswortVergessenV2Activity.this.getString(R.string.dialog_ok_button), 0, true);
        } else if (i == 0) {
            AppUtils.showAlertDialog(this, repObj.ErrorText, getString(R.string.dialog_hint_title), getString(R.string.dialog_ok_button), "", 0, false, this.finishDialogListener, null);
        } else if (i == 1) { // the mailed code was wrong: its page counts the tries and comes back
            this.nextClickListener.onClick(this.btnNext);
            this.layoutNewPassword.setVisibility(8);
            this.viewFlipper.setVisibility(0);
            this.btnNext.setVisibility(0);
        } else {
            AppUtils.showMessageDialog(this, repObj.ErrorText, getString(R.string.dialog_hint_title), getString(R.string.dialog_ok_button), 0, true);
        }
    }

    public void handleStep2Response(DefaultResponseObj repObj) {
        hideProgress();
        int i = repObj.Code;
        if (i == -2) {
            AppUtils.showMessageDialog(this, repObj.ErrorText, getString(R.string.dialog_title_attention), getString(R.string.dialog_ok_button), 0, true);
        } else if (i == -1) {
            PasswortVergessenV2Activity passwortVergessenV2Activity = PasswortVergessenV2Activity.this;
            AppUtils.showMessageDialog(passwortVergessenV2Activity, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", passwortVergessenV2Activity.getString(R.string.dialog_hint_title), PasswortVergessenV2Activity.this.getString(R.string.dialog_ok_button), 0, true);
        } else if (i != 0) {
            AppUtils.showMessageDialog(this, repObj.ErrorText, getString(R.string.dialog_hint_title), getString(R.string.dialog_ok_button), 0, true);
        } else {
            JSONObject jSONObject = repObj.Obj;
            int jsonInt = AppUtils.getJsonInt(jSONObject, "typ", 0);
            if (jsonInt == 1) {
                this.viewFlipper.setDisplayedChild(4);
                this.lastView = "CodeNormal";
                ((TextView) this.viewFlipper.getCurrentView().findViewById(R.id.text_code_mail)).setText(repObj.ErrorText);
                this.codeByMail = ""; // the mailed code stays with the server, which checks the typed one
                this.checkLevel = AppUtils.getJsonInt(jSONObject, "CheckLevel", 0);
                this.codeErrorCount = 0;
            } else if (jsonInt != 2) {
            } else {
                this.viewFlipper.setDisplayedChild(3);
                this.lastView = "CodePost";
                ((TextView) this.viewFlipper.getCurrentView().findViewById(R.id.text_code_post)).setText(repObj.ErrorText);
                this.btnNext.setText("Fertigstellen");
            }
        }
    }

    public void submitNewPassword(String newPass) {
        showProgress();
        cPasswortSetzenV4Request cpasswortsetzenv4request = new cPasswortSetzenV4Request(this);
        cpasswortsetzenv4request.keyfield = this.codeByMail;
        cpasswortsetzenv4request.pwd = AppUtils.encodeUrlBase64String(newPass);
        cpasswortsetzenv4request.usr = this.userName;
        PortalUtils.postForm(this, "/Api/Portal/PasswortSetzenV4?", PortalUtils.buildEncodedParams(this, cpasswortsetzenv4request), new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj repObj) {
                if (repObj.Code == -1) {
                    PasswortVergessenV2Activity.this.hideProgress();
                    PasswortVergessenV2Activity passwortVergessenV2Activity = PasswortVergessenV2Activity.this;
                    AppUtils.showMessageDialog(passwortVergessenV2Activity, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", passwortVergessenV2Activity.getString(R.string.dialog_hint_title), PasswortVergessenV2Activity.this.getString(R.string.dialog_ok_button), 0, true);
                    return;
                }
                PasswortVergessenV2Activity.this.handlePasswordSetResponse(repObj);
            }
        });
    }

    public void requestStep2(String sessionId, String hsh) {
        showProgress();
        cPasswortVergessenStep2Request cpasswortvergesseRepObj = new cPasswortVergessenStep2Request(this);
        cpasswortvergesseRepObj.SessionID = sessionId;
        cpasswortvergesseRepObj.hsh = hsh;
        cpasswortvergesseRepObj.usr = this.userName;
        PortalUtils.postForm(this, "/Api/Portal/PasswortVergessenStep2V4?", PortalUtils.buildEncodedParams(this, cpasswortvergesseRepObj), new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj repObj) {
                if (repObj.Code == -1) {
                    PasswortVergessenV2Activity.this.hideProgress();
                    PasswortVergessenV2Activity passwortVergessenV2Activity = PasswortVergessenV2Activity.this;
                    AppUtils.showMessageDialog(passwortVergessenV2Activity, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", passwortVergessenV2Activity.getString(R.string.dialog_hint_title), PasswortVergessenV2Activity.this.getString(R.string.dialog_ok_button), 0, true);
                    return;
                }
                PasswortVergessenV2Activity.this.handleStep2Response(repObj);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(1);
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
        relativeLayout.setVisibility(8);
        this.viewFlipper.setVisibility(0);
        ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        this.viewFlipper = viewFlipper;
        viewFlipper.setVisibility(4);
        this.viewFlipper.setDisplayedChild(0);
        this.lastView = "Benutzer";
        this.viewFlipper.setVisibility(0);
        this.btnSpamInfo = (UIRSPTButton) findViewById(R.id.btn_spam_info);
        this.btnSpamInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswortVergessenV2Activity passwortVergessenV2Activity = PasswortVergessenV2Activity.this;
                AppUtils.showMessageDialog(passwortVergessenV2Activity, "Bitte überprüfen Sie Ihren SPAM-Ordner, falls die Email nicht innerhalb von 5 Minuten erhalten haben.", "", passwortVergessenV2Activity.getString(R.string.dialog_ok_button), 0, true);
            }
        });
        this.btnSupervisorInfo = (UIRSPTButton) findViewById(R.id.btn_supervisor_info);
        this.btnSupervisorInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswortVergessenV2Activity passwortVergessenV2Activity = PasswortVergessenV2Activity.this;
                AppUtils.showMessageDialog(passwortVergessenV2Activity, "Bitte wenden Sie sich an Ihren zuständigen Vorgesetzten.", "", passwortVergessenV2Activity.getString(R.string.dialog_ok_button), 0, true);
            }
        });
        this.btnNext = (UIRSPTButton) findViewById(R.id.btn_next);
        this.btnNext.setOnClickListener(this.nextClickListener);
        this.tvHelp = (TextView) findViewById(R.id.text_help);
        HighlightBuilder highlightBuilder = new HighlightBuilder(this, this.tvHelp.getText().toString());
        highlightBuilder.add(HighlightBuilder.styleOf(getString(R.string.passwort_vergessen_hilfe), -2).color(getResources().getColor(R.color.linkBlue)).onClick(new HighlightBuilder.ClickListener() {
            @Override
            public void onClick() {
                PasswortVergessenV2Activity.this.showHelpDialog();
            }
        }));
        this.tvHelp.setText(highlightBuilder.build(), TextView.BufferType.SPANNABLE);
        this.tvHelp.setMovementMethod(LinkMovementMethod.getInstance());
        this.ivHelp = (ImageView) findViewById(R.id.iv_help);
        this.ivHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswortVergessenV2Activity.this.showHelpDialog();
            }
        });
        initViews();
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
            String string = savedInstanceState.getString("dateSelectet");
            if (string != null && !string.isEmpty()) {
                this.selectedDate = AppUtils.parseDate(string, "yyyyMMdd");
            }
            this.codeErrorCount = savedInstanceState.getInt("iCodeByMailErrorCount");
            this.codeByMail = savedInstanceState.getString("sCodeByMail");
            this.checkLevel = savedInstanceState.getInt("CheckLevel");
            this.aid = savedInstanceState.getString("AID");
            this.usr = savedInstanceState.getString("sUsr");
            this.lastView = savedInstanceState.getString("vLastView");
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
