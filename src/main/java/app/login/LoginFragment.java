/*
 * Runs the sign-in screen. It reads a user name and password, lets keyword user names pick the
 * backend environment, delays repeated failed attempts, posts the credentials and routes the reply
 * through version-check dialogs, multi-factor code entry, terms acceptance and finally dismissal.
 * A second path reads the outcome of an external Auth0 sign-in from the fragment arguments on
 * resume and registers that account, possibly after the user picks an account from a list. Replies
 * flow loginWithCredentials or registerAuth0User (then handleRegisterResult) into
 * showServerMessage and then handleLoginResponse. State is shared through one private
 * SharedPreferences file (device id, session id, failure counter and its timestamp, first-run and
 * terms flags) and through the global session manager; dialogs opened here get this fragment as
 * target and report back through the listener interfaces it implements.
 */
package app.login;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.auth.LoginCodeFragment;
import app.auth.LoginOptionsFragment;
import app.dialogs.InfoDialog;
import models.InputType;
import app.api.ResponseCallback;
import app.secure.AppState;
import app.secure.AppUtils;
import app.secure.KsaCache;
import app.secure.PortalUtils;
import app.secure.PrefsUtils;
import app.terms.TermsDialog;

import selronor.randstad.com.selronor.MainActivity;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.SpracheAuswahlItem;
import selronor.randstad.com.selronor.classes.cPortLoginAuth0RequestData;
import selronor.randstad.com.selronor.classes.cPortLoginRequestData;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.login.PasswortVergessenV2Activity;
import selronor.randstad.com.selronor.view_components.BaseFragment;
import selronor.randstad.com.selronor.view_components.PdfViewerFragment;
import selronor.randstad.com.selronor.view_components.SessionActivity;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;
import selronor.randstad.com.selronor.view_components.UIRSPTInput;

/**
 * The dialogs shown from here (language, code entry, terms, user selection) get this fragment as
 * target and call back through the implemented interfaces. When the flow ends, the host reached
 * through findHost is cast to LoadingListener or RefreshListener.
 */
public class LoginFragment extends BaseFragment implements LoginOptionsFragment.Refreshable, TermsDialog.TermsListener, UserSelectDialog.UserSelectListener, InfoDialog.InfoDialogListener, LoginCodeFragment.LoginSuccessListener {
    private UIRSPTInput usernameInput;
    private UIRSPTInput passwordInput;
    private UIRSPTButton loginButton;
    private UIRSPTButton forgotPasswordButton;
    private UIRSPTButton startLoginButton;
    private UIRSPTButton environmentButton;
    private TextView privacyLink;
    private TextView termsLink;
    private TextView imprintLink;
    private TextView copyrightText;
    private ImageView languageFlag;
    private FrameLayout rootLayout;
    private ViewSwitcher viewSwitcher;

    /**
     * Implemented by the host. handleLoginResponse and onNavigationAvailable call
     * setLoading(false) on it just before dismissing this screen after a finished sign-in.
     */
    public interface LoadingListener {
        void setLoading(boolean loading);
    }

    /**
     * Implemented by the host. environmentListener calls refresh after switching environment and
     * dismissing this screen.
     */
    public interface RefreshListener {
        void refresh();
    }

    /**
     * Toggles the soft keyboard through InputMethodManager. Any exception, such as a null service,
     * is swallowed so a tap on the background or on the login button cannot fail because of it.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the server's session message. Action 2 first logs out by removing SessionID, clearing
     * the connection mode and blanking the in-memory session id, full name and company; other
     * actions only show the dialog.
     */
    private void handleSessionError(String title, String message, int action, Boolean storeLinkVisible) {
        if (action == 2) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("SessionID");
            PortalUtils.clearConnectionMode(context);
            editor.commit();
            ThisApplication.sessionManager.setSessionId("");
            ThisApplication.sessionManager.fullName = "";
            ThisApplication.sessionManager.company = "";
        }

        // show dialog
        if (storeLinkVisible) {
            // With a store link, the button opens this app's own listing through the market:
            // scheme; if no app handles that scheme, ActivityNotFoundException falls back to the
            // web store URL for the same package name.
            AppUtils.showAlertDialog(context, message, title, context.getString(R.string.button_title_store), "", 0, false, (dialogInterface, i) -> {
                String appPackageName = context.getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }, null);
        } else {
            AppUtils.showMessageDialog(context, message, title, context.getString(R.string.button_title_close), 0, false);
        }
    }

    /**
     * Opens InfoDialog as the language picker. Because this fragment is its target, the choice
     * returns through onLanguageSelected, and setCancelable(false) stops back presses or outside
     * touches from closing it.
     */
    private void showLanguageDialog() {
        InfoDialog infoDialog = new InfoDialog();
        infoDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogThemeBig);
        infoDialog.setCancelable(false);

        infoDialog.setTargetFragment(LoginFragment.this, 0);
        infoDialog.show(getParentFragmentManager(), "");
    }

    /**
     * Passes every identifier of the pending login to LoginCodeFragment as arguments. The password
     * path passes user name and password; the Auth0 path passes e-mail or selected user name with
     * empty credentials. A successful code entry returns through onLoginSuccess.
     */
    private void showMfaDialog(String sUserName, String sPassword, String pushID, String eMail, String selectedUserName) {
        LoginCodeFragment codeDialog = new LoginCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sUserName", sUserName);
        bundle.putString("sPassword", sPassword);
        bundle.putString("sPushID", pushID);
        bundle.putString("Email", eMail);
        bundle.putString("SelectedUserName", selectedUserName);
        codeDialog.setArguments(bundle);

        codeDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogThemeBig);
        codeDialog.setCancelable(false);

        codeDialog.setTargetFragment(LoginFragment.this, 0);
        codeDialog.show(getParentFragmentManager(), "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.login_activity, container, false);

        rootLayout = rootView.findViewById(R.id.rootLayout);
        // Tapping the empty background toggles the keyboard through hideKeyboard.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });

        viewSwitcher = rootView.findViewById(R.id.view_switcher);

        copyrightText = rootView.findViewById(R.id.copyrightText);
        Calendar cal = Calendar.getInstance(Locale.GERMAN);
        int jahr = cal.get(Calendar.YEAR);
        copyrightText.setText("© Examplecorp " + String.valueOf(jahr) + " ");
        TextView appVersion = rootView.findViewById(R.id.appVersionText);
        appVersion.setText("Version: 1290");

        termsLink = rootView.findViewById(R.id.termsLink);
        imprintLink = rootView.findViewById(R.id.imprintLink);

        termsLink.setOnClickListener(termsListener);
        imprintLink.setOnClickListener(imprintListener);
        usernameInput = rootView.findViewById(R.id.username_input);
        usernameInput.setup(this.context, context.getString(R.string.textUserName), Boolean.FALSE, Boolean.FALSE, InputType.SINGLELINE);
        passwordInput = rootView.findViewById(R.id.password_input);
        passwordInput.setup(this.context, context.getString(R.string.textUserSecret), Boolean.TRUE, Boolean.TRUE, InputType.SINGLELINE);
        languageFlag = rootView.findViewById(R.id.language_flag);
        languageFlag.setOnClickListener(languageListener);
        privacyLink = rootView.findViewById(R.id.privacyLink);
        privacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.portal.example/DatenschutzAPP/Datenschutz.html"));
                startActivity(intent);
            }
        });
        // Its button moves the switcher from child 0 to child 1; onCreateView below skips child 0
        // when a DeviceID is already stored.
        startLoginButton = rootView.findViewById(R.id.startLoginButton);
        startLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewSwitcher.setDisplayedChild(1);
            }
        });
        loginButton = rootView.findViewById(R.id.login_button);
        loginButton.setOnClickListener(loginListener);
        environmentButton = rootView.findViewById(R.id.environment_button);
        environmentButton.setOnClickListener(environmentListener);
        forgotPasswordButton = rootView.findViewById(R.id.forgot_password_button);
        forgotPasswordButton.setOnClickListener(forgotPasswordListener);

        // The timeout flag is consumed here so the alert appears only once. Posting it 100 ms
        // later on a Handler bound to the current (UI) looper shows the dialog after onCreateView
        // has returned.
        if (ThisApplication.sessionManager.sessionTimedOut) {
            ThisApplication.sessionManager.sessionTimedOut = false;
            new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showMessageDialog(context, context.getString(R.string.wrong_build_alert), context.getString(R.string.Achtung), context.getString(R.string.button_title_close), 0, true);
                            }
                        }
                    , 100);
        }
        ThisApplication.sessionManager.getBaseUrl();

        // Biometric availability is recomputed on every view creation and cached in the session
        // manager.
        ThisApplication.sessionManager.biometricAvailable = PortalUtils.isBiometricAvailable(context);

        SharedPreferences sharedPreferences = context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE);

        // Both loginListener and environmentListener create a DeviceID, so after either has run
        // once on this install the screen opens directly on child 1.
        viewSwitcher.setDisplayedChild(0);
        if (sharedPreferences.contains("DeviceID")) {
            viewSwitcher.setDisplayedChild(1);
        }

        // First run: without the FRun marker the culture is forced to de-DE and applied to the
        // activity. The marker is committed only after applyLocale succeeds, so a failure (for
        // example a host that is not a SessionActivity) makes the next creation try again.
        if (!sharedPreferences.contains("FRun")) {
            try {
                String sCode = "de-DE";
                Locale loc;
                PrefsUtils.setCultureCode(context, "de-DE");
                loc = new Locale(sCode);
                ((SessionActivity)getActivity()).applyLocale(loc);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("FRun", "1");
                editor.commit();
            } catch (Exception e) {
            }
        }

        // Must run after the first-run block, since that block may just have changed the stored
        // culture code.
        updateFlagIcon();
        return rootView;
    }

    OnClickListener forgotPasswordListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, PasswortVergessenV2Activity.class);
            startActivity(intent);
        }
    };

    /**
     * Main login handler. It validates input, delays after repeated failures and starts
     * loginWithCredentials; the loading indicator is shown here and hidden later by the response
     * path.
     */
    OnClickListener loginListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            hideKeyboard();
            SharedPreferences sharedPreferences = context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE);
            String defaultDeviceId = "";
            // A missing DeviceID is created once as a random UUID and committed synchronously
            // before the request is built, because loginWithCredentials reads it back under the
            // same key.
            String deviceID = sharedPreferences.getString("DeviceID", defaultDeviceId);
            if (deviceID.equals(defaultDeviceId)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                deviceID = UUID.randomUUID().toString();
                editor.putString("DeviceID", deviceID);
                editor.commit();
            }

            // handleLoginResponse raises this counter on each rejected login, and onResume resets
            // it after 20 minutes without a failure.
            int falseLoginCount = sharedPreferences.getInt("falseLoginCount", 0);
            final String username = usernameInput.getEtField().getText().toString();
            final String password = passwordInput.getEtField().getText().toString();

            // An empty user name does nothing.
            if (username.length() == 0) {
                return;
            }

            // With an empty password the user name acts as a command. rsprod, rstest, rsprev and
            // rsschulung select environments 0, 1, 5 and 4 and change the password hint; rsinfo
            // shows the build number; any other name is ignored. No request is sent in any of
            // these cases.
            if (password.length() == 0) {
                if (username.equals("rsprod")) {
                    ThisApplication.sessionManager.environment = 0;
                    AppUtils.setServerUrl(ThisApplication.sessionManager.environment, context);
                    passwordInput.getEtField().setHint("Passwort");
                    usernameInput.getEtField().setText("");
                }
                else if (username.equals("rstest")) {
                    // The test and preview switches also reset the failure counter before changing
                    // environment.
                    PortalUtils.resetFalseLoginCount(context);
                    ThisApplication.sessionManager.environment = 1;
                    AppUtils.setServerUrl(ThisApplication.sessionManager.environment, context);
                    passwordInput.getEtField().setHint("Passwort Test");
                    usernameInput.getEtField().setText("");
                }
                else if (username.equals("rsprev")) {
                    PortalUtils.resetFalseLoginCount(context);
                    // Preview sets its base URL directly on the session manager instead of going
                    // through setServerUrl.
                    ThisApplication.sessionManager.setBaseUrl("https://appprev.portal-test.example");
                    ThisApplication.sessionManager.environment = 5;
                    passwordInput.getEtField().setHint("Passwort Prev");
                    usernameInput.getEtField().setText("");
                }
                else if (username.equals("rsschulung")) {
                    ThisApplication.sessionManager.environment = 4;
                    AppUtils.setServerUrl(ThisApplication.sessionManager.environment, context);
                    passwordInput.getEtField().setHint("Passwort Schulung");
                }
                else if (username.equals("rsinfo")) {
                    AppUtils.showMessageDialog(context, "Build: 1290", "Info",  context.getString(R.string.button_title_close), 0, true);
                }
                usernameInput.requestFocus();

                return;
            }

            if (password.length() == 0) {
                return;
            }

            // User names over 80 characters and passwords over 40 characters are rejected with a
            // message, and the offending field is cleared.
            if (username.length() > 80) {
                AppUtils.showMessageDialog(context, context.getString(R.string.message_username_to_long), context.getString(R.string.Login_falsch), context.getString(R.string.button_title_close), 0, true);
                usernameInput.getEtField().setText("");
                return;
            }

            if (password.length() > 40) {
                AppUtils.showMessageDialog(context, context.getString(R.string.message_userpwd_to_long), context.getString(R.string.Login_falsch), context.getString(R.string.button_title_close), 0, true);
                passwordInput.getEtField().setText("");
                return;
            }

            // The first two attempts (count 0 or 1) go out at once. From count 2 on, the request
            // waits (count − 1) × 5 seconds, capped at 60. Example: count 3 waits 10 s; count 14
            // would wait 65 s and is cut to 60.
            if (falseLoginCount == 0 || falseLoginCount == 1) {
                showLoading();
                loginWithCredentials(username, password);
            } else {
                int waitSeconds;
                waitSeconds = (falseLoginCount - 1) * 5;
                if (waitSeconds >= 60) {
                    waitSeconds = 60;
                }
                showLoading();

                // The delayed call uses the captured final strings, so clearing the password field
                // below does not change the pending request. The Handler runs it on the UI thread
                // that handled the click.
                final Handler handler = new Handler();
                int delay = waitSeconds * 1000;
                handler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                loginWithCredentials(username, password);
                            }
                        }, delay);
            }
            // The password field is cleared after every submitted attempt, whether it is sent at
            // once or delayed.
            passwordInput.getEtField().setText("");
        }
    };

    /**
     * Environment button: handles the same keyword commands as an empty-password login but ignores
     * the password field. It then ensures a DeviceID exists, dismisses this screen and asks the
     * host to refresh. Unlike the login path, its rsschulung branch also clears the user name.
     */
    OnClickListener environmentListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            String username = usernameInput.getEtField().getText().toString();

            if (username.equals("rsprod")) {
                ThisApplication.sessionManager.environment = 0;
                AppUtils.setServerUrl(ThisApplication.sessionManager.environment, context);
                passwordInput.getEtField().setHint("Passwort");
                usernameInput.getEtField().setText("");
            }
            else if (username.equals("rstest")) {
                PortalUtils.resetFalseLoginCount(context);
                ThisApplication.sessionManager.environment = 1;
                AppUtils.setServerUrl(ThisApplication.sessionManager.environment, context);
                passwordInput.getEtField().setHint("Passwort Test");
                usernameInput.getEtField().setText("");
            }
            else if (username.equals("rsprev")) {
                PortalUtils.resetFalseLoginCount(context);
                ThisApplication.sessionManager.setBaseUrl("https://appprev.portal-test.example");
                ThisApplication.sessionManager.environment = 5;
                passwordInput.getEtField().setHint("Passwort Prev");
                usernameInput.getEtField().setText("");
            }
            else if (username.equals("rsschulung")) {
                ThisApplication.sessionManager.environment = 4;
                AppUtils.setServerUrl(ThisApplication.sessionManager.environment, context);
                passwordInput.getEtField().setHint("Passwort Schulung");
                usernameInput.getEtField().setText("");
            }
            else if (username.equals("rsinfo")) {
                AppUtils.showMessageDialog(context, "Build: 1290", "Info",  context.getString(R.string.button_title_close), 0, true);
            }

            SharedPreferences sharedPreferences = context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE);
            String defaultDeviceId = "";
            String deviceID = sharedPreferences.getString("DeviceID", defaultDeviceId);
            if (deviceID.equals(defaultDeviceId)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                deviceID = UUID.randomUUID().toString();
                editor.putString("DeviceID", deviceID);
                editor.commit();
            }

            // The host is looked up before dismiss() and refreshed after it; a null host skips the
            // refresh.
            LoginFragment.RefreshListener listener = (RefreshListener) findHost();
            dismiss();
            if (listener != null) {
                listener.refresh();
            }

        }
    };
    /**
     * Dialog action that opens the store listing of Google Play services. If no app takes the
     * market: URI, a German message asks the user to update manually instead.
     */
    DialogInterface.OnClickListener updateListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            try {
                Uri uri = Uri.parse("market://details?id=com.google.android.gms");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
            }
            catch (ActivityNotFoundException e) {
                AppUtils.showMessageDialog(context, "Ein Update ist leider nicht möglich. Bitte versuchen sie das Update manuell über die Google-Play-Store-App", "Leider nicht möglich", context.getString(R.string.button_title_close), 0, true);
            }
        }
    };
    DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
        }
    };
    /**
     * The terms link asks first. The positive button opens one localized terms PDF and the
     * negative button a second one, both in PdfViewerFragment, and each then cancels the prompt.
     */
    OnClickListener termsListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.terms_link_message)).setCancelable(false)
                    .setPositiveButton(context.getString(R.string.button_title_open), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Open PDF
                            PdfViewerFragment pdfViewer = PdfViewerFragment.newInstance(PortalUtils.getLocalizedAssetName(context, "texte/dokumentePdf/NutzungsbedingungenApp", "pdf"), context.getString(R.string.terms), true);
                            pdfViewer.show(((FragmentActivity) context).getSupportFragmentManager(), "");
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(context.getString(R.string.button_title_download), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            PdfViewerFragment pdfViewer = PdfViewerFragment.newInstance(PortalUtils.getLocalizedAssetName(context, "texte/dokumentePdf/allgemeine_nutzungsbedingungen_mein_randstad_portal_2", "pdf"), context.getString(R.string.terms), true);
                            pdfViewer.show(((FragmentActivity) context).getSupportFragmentManager(), "");
                            dialog.cancel();
                        }
                    });
            builder.create().show();
        }
    };
    /**
     * The imprint opens directly as a localized PDF, with no prompt.
     */
    OnClickListener imprintListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            PdfViewerFragment pdfViewer = PdfViewerFragment.newInstance(PortalUtils.getLocalizedAssetName(context, "texte/dokumentePdf/Impressum20210607", "pdf"), context.getString(R.string.imprint), true);
            pdfViewer.show(((FragmentActivity) context).getSupportFragmentManager(), "");
        }
    };
    OnClickListener languageListener = v -> showLanguageDialog();

    /**
     * First stage of a login reply. It looks for a version-check object "vc" with Title, Text,
     * Action and StoreLinkAnzeigen. Without one, the reply goes straight to handleLoginResponse.
     * With one, a dialog is shown first and its close button continues to handleLoginResponse,
     * except for action 2, which ends in handleSessionError.
     */
    public void showServerMessage(DefaultResponseObj rObj, final String sUserName, final String sPassword, final String pushID, final String EMail, final String SelectedUserName) {
        // Loading stops here because each branch below ends in a dialog or in handleLoginResponse.
        hideLoading();

        String Title = "";
        String Text = "";
        Boolean storeLinkVisible = false;
        JSONObject response = rObj.Obj;
        // 99 matches no case. If parsing fails before Action is read, the switch falls to default
        // and the reply is handled as a normal login.
        int action = 99;
        JSONObject vcObj = null;

        try {
            if (response != null)
            {
                // getJSONObject throws when "vc" is missing, so a reply without a version check
                // reaches the catch block rather than the null checks. Its message does not match
                // the text tested there, so it falls through with action 99 to the default case.
                vcObj = response.getJSONObject("vc");
                if (vcObj != null) {
                    Title = vcObj.getString("Title");
                    Text = vcObj.getString("Text");
                    action = vcObj.getInt("Action");
                    storeLinkVisible = vcObj.getBoolean("StoreLinkAnzeigen");
                }
            } else {
                handleLoginResponse(rObj, sUserName, sPassword, pushID, EMail, SelectedUserName);
                return;
            }

            if (vcObj == null) {
                handleLoginResponse(rObj, sUserName, sPassword, pushID, EMail, SelectedUserName);
                return;
            }
        } catch (JSONException e) {
            // A "vc" value that is not an object counts as absent. Any other JSON failure falls
            // through: if Action was already read (for example when only StoreLinkAnzeigen is
            // missing), the dialog is still built with the store link off.
            if (e.toString().contains("cannot be converted to JSONObject")) {
                handleLoginResponse(rObj, sUserName, sPassword, pushID, EMail, SelectedUserName);
                return;
            }
        }

        // prepare dialog
        String buttonTitle = "";
        String buttonTitle_secondValue = "";
        DialogInterface.OnClickListener clickAction = null;
        DialogInterface.OnClickListener secondButtonClickAction = null;

        switch (action) {
            // Actions 0 and 1 build the same dialog. Without a store link it has one close button
            // that continues the login. With a store link it has a store button that only opens
            // the listing and a close button that continues the login.
            case 0: {
                if (!storeLinkVisible) {
                    buttonTitle = context.getString(R.string.button_title_close);
                    clickAction = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            handleLoginResponse(rObj, sUserName, sPassword, pushID, EMail, SelectedUserName);
                        }
                    };
                } else {
                    buttonTitle = context.getString(R.string.button_title_store);
                    buttonTitle_secondValue = context.getString(R.string.button_title_close);
                    clickAction = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            String appPackageName = context.getPackageName();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    };
                    // second dialog configuration
                    secondButtonClickAction = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) { handleLoginResponse(rObj, sUserName, sPassword, pushID, EMail, SelectedUserName); }
                    };
                }
            } break;
            case 1: {
                if (!storeLinkVisible) {
                    buttonTitle = context.getString(R.string.button_title_close);
                    clickAction = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            handleLoginResponse(rObj, sUserName, sPassword, pushID, EMail, SelectedUserName);
                        }
                    };
                } else {
                    buttonTitle = context.getString(R.string.button_title_store);
                    buttonTitle_secondValue = context.getString(R.string.button_title_close);
                    clickAction = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            String appPackageName = context.getPackageName();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    };
                    // second dialog configuration
                    secondButtonClickAction = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) { handleLoginResponse(rObj, sUserName, sPassword, pushID, EMail, SelectedUserName); }
                    };
                }
            } break;
            // Action 2 does not continue the login; handleSessionError logs out and shows the
            // message.
            case 2:  {
                handleSessionError(Title, Text, action, storeLinkVisible);
            } return;
            default:  handleLoginResponse(rObj, sUserName, sPassword, pushID, EMail, SelectedUserName); return;
        }

        // show dialog
        AppUtils.showAlertDialog(context, Text, Title, buttonTitle, buttonTitle_secondValue, 0, false, clickAction, secondButtonClickAction);
    }

    /**
     * Handles the Auth0 registration reply. A non-zero outer code is shown as an error.
     * UserSelection 1 sends the UserList string to UserSelectDialog, and the flow resumes in
     * onUserSelected. Otherwise RegisterResult, a JSON document carried as a string, is unpacked
     * into a new response object and passed to showServerMessage like a password login.
     */
    public void handleRegisterResult(DefaultResponseObj rObj, final String EMail, final String SelectedUserName) {


        if (rObj.Code != 0) {
            AppUtils.showMessageDialog(context, rObj.ErrorText, context.getString(R.string.Login_falsch), context.getString(R.string.button_title_close), 0, true);
        } else {
            JSONObject auth0response = rObj.Obj;
            int userSelection = AppUtils.getJsonInt(auth0response, "UserSelection", 0);
            if (userSelection == 1) {
                String UserList = AppUtils.getJsonString(auth0response, "UserList", "");
                showUserSelectDialog(UserList);
            } else {
                String registerResultJSONString = AppUtils.getJsonString(auth0response, "RegisterResult", "");
                JSONObject registerResultJSON = null;
                String code = "";
                String errorText = "";
                DefaultResponseObj newRObj = new DefaultResponseObj();
                // A missing or unparsable RegisterResult leaves registerResultJSON null and
                // becomes code -1. With no Obj, showServerMessage passes it straight to
                // handleLoginResponse, whose -1 case shows its built-in network text.
                try {
                    registerResultJSON = new JSONObject(registerResultJSONString);
                } catch (JSONException e) {

                }

                if (registerResultJSON != null) {
                    // The inner Code arrives as text and defaults to "-1" when absent;
                    // Integer.valueOf needs it to be numeric.
                    code = AppUtils.getJsonString(registerResultJSON, "Code", "-1");
                    errorText = AppUtils.getJsonString(registerResultJSON, "ErrorText", "");
                    newRObj.Code = Integer.valueOf(code);
                    newRObj.ErrorText = errorText;
                    newRObj.Obj = registerResultJSON;
                } else {
                    newRObj.Code = -1;
                    newRObj.ErrorText = "Fehler beim Deserialisieren\n\nBitte versuchen Sie es später erneut\nBei anhaltenden Problemen starten Sie bitte die App neu oder suchen im Appstore nach Updates.";
                }
                // Credentials are empty on this path. E-mail and selected user name are what the
                // code screen and the dismissal check in handleLoginResponse see.
                showServerMessage(newRObj, "", "", "", EMail, SelectedUserName);
            }
        }
    }

    /**
     * Called by TermsDialog. This screen closes only when the cached Ksa value is below 3 and no
     * quick login is set; otherwise it stays open.
     */
    @Override
    public void onNavigationAvailable(Boolean accepted) {
        int ksaVersion = KsaCache.getKsaValue(context);
        if (ksaVersion < 3 && !ThisApplication.sessionManager.hasQuickLogin) {
            LoadingListener listener = (LoadingListener) findHost();
            if (listener != null) {
                listener.setLoading(false);
            }
            dismiss();
        }
    }

    /**
     * Only a claimed account starts registration with the chosen user name and an empty e-mail;
     * otherwise nothing further happens.
     */
    @Override
    public void onUserSelected(String SelectedUserName, boolean claimAccount) {
        if (claimAccount) {
            registerAuth0User("", SelectedUserName);
        }
    }

    /**
     * Reads the Auth0 outcome stored in the fragment arguments: success registers by e-mail,
     * failure shows auth0Error. It runs 100 ms after onResume, so the isAdded check covers a
     * fragment removed in the meantime.
     */
    void checkAuth0Result() {
        if (!isAdded()) return;
        Bundle args = getArguments();
        if (args != null  && args.containsKey("auth0Success")) {
            if (args.getBoolean("auth0Success"))
                registerAuth0User(args.getString("auth0Email"), "");
            else
            {
                String Error = args.getString("auth0Error");
                AppUtils.showMessageDialog(context, Error, context.getString(R.string.Login_falsch), context.getString(R.string.button_title_close), 0, true);
            }
            args.remove("auth0Success"); // handled once, not again on the next resume

            // Restores the password hint for the current environment number; numbers other than
            // these four keep the current hint.
            if (ThisApplication.sessionManager.environment == 0)
                passwordInput.getEtField().setHint("Passwort");
            else if (ThisApplication.sessionManager.environment == 1)
                passwordInput.getEtField().setHint("Passwort Test");
            else if (ThisApplication.sessionManager.environment == 5)
                passwordInput.getEtField().setHint("Passwort Preview");
            else if (ThisApplication.sessionManager.environment == 4)
                passwordInput.getEtField().setHint("Passwort Schulung");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void refresh() {
    }

    /**
     * Shown when a login is accepted but AcceptNUB is not "1". It reports back through
     * onNavigationAvailable.
     */
    void showTermsDialog() {
        TermsDialog terms = new TermsDialog();
        terms.setTargetFragment(this, 0);
        terms.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogThemeBig);
        terms.setCancelable(false);
        terms.show(((FragmentActivity)context).getSupportFragmentManager(), "");
    }
    /**
     * UserList is passed on unchanged as a JSON string under sJsonBenutzerList; the choice comes
     * back through onUserSelected.
     */
    void showUserSelectDialog(String UserList) {
        UserSelectDialog userSelectDialog = new UserSelectDialog();
        Bundle bundle = new Bundle();
        bundle.putString("sJsonBenutzerList", UserList);
        userSelectDialog.setArguments(bundle);

        userSelectDialog.setTargetFragment(this, 0);
        userSelectDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogThemeBig);
        userSelectDialog.setCancelable(false);
        userSelectDialog.show(((FragmentActivity)context).getSupportFragmentManager(), "");
    }

    /**
     * Maps the stored culture code to a flag by exact string match, for example "en" but "pl-PL".
     * Any unlisted code keeps the German flag.
     */
    void updateFlagIcon() {
        String code = PrefsUtils.getCultureCode(context);
        int resourceId = R.drawable.flag_de;
        switch (code) {
            case "en": resourceId = R.drawable.flag_en; break;
            case "de-DE": resourceId = R.drawable.flag_de; break;
            case "pl-PL": resourceId = R.drawable.flag_pl; break;
            case "tr-TR": resourceId = R.drawable.flag_tr; break;
        }
        languageFlag.setBackgroundResource(resourceId);
    }

    /**
     * Clears the failure counter once more than 20 minutes have passed since the last rejected
     * login, which ends the delay. Example: last failure at 10:00 and resume at 10:21 gives 21 and
     * resets; resume at 10:20 gives exactly 20 and does not.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE);
        String falseLoginTimeString = null;
        Date currentTime = Calendar.getInstance(Locale.GERMAN).getTime();
        // A missing timestamp falls back to a value far in the past, which produces a large
        // difference and so a reset.
        falseLoginTimeString = sharedPreferences.getString("falseLoginTime", "199901010000");
        Date falseLoginTime = AppUtils.parseDate(falseLoginTimeString, "yyyyMMddHHmm");
        long diff = currentTime.getTime() - falseLoginTime.getTime();
        // Integer division truncates, so 20 minutes 59 seconds counts as 20.
        long diffMinutes = diff / 1000 / 60;
        if (diffMinutes > 20) {
            PortalUtils.resetFalseLoginCount(context);
        }
        // The Auth0 check is posted to the main looper 100 ms later instead of running inline in
        // onResume.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAuth0Result();
            }
        }, 100);

    }

    /**
     * A reply from the code screen goes straight to handleLoginResponse with empty identifiers and
     * skips the version-check stage.
     */
    @Override
    public void onLoginSuccess(DefaultResponseObj rObj) {
        handleLoginResponse(rObj, "", "", "", "", "");
    }

    /**
     * Stores the chosen culture code, then builds the locale from the stored value as a language
     * tag. dismiss and the cast to SessionActivity share one try block, so a failure there is
     * ignored after the code has already been saved. A null selection changes nothing.
     */
    @Override
    public void onLanguageSelected(SpracheAuswahlItem auswahlItem) {
        if (auswahlItem != null) {
            PrefsUtils.setCultureCode(context, auswahlItem.getCultureCode());
            Locale locale = Locale.forLanguageTag(PrefsUtils.getCultureCode(context));
            try {
                dismiss();
                ((SessionActivity)getActivity()).applyLocale(locale);
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Final stage of a login reply, chosen by rObj.Code: 0 accepted, -1 unreachable, -2 warning,
     * 600 session reset plus failure, anything else a rejected login.
     */
    public void handleLoginResponse(DefaultResponseObj rObj, final String sUserName, final String sPassword, final String pushID, final String EMail, final String SelectedUserName) {
        hideLoading();
        SharedPreferences sharedPreferences = context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        switch (rObj.Code) {
            case 0:
                JSONObject responseData  = rObj.Obj;
                String RequireMFA = AppUtils.getJsonString(responseData, "RequireMFA", "");
                // RequireMFA "1" diverts to the code screen and clears both fields. On the Auth0
                // path (e-mail or selected user name set) this screen is dismissed too; the
                // password path keeps it open under the dialog.
                if (RequireMFA.equals("1")) {
                    showMfaDialog(sUserName, sPassword, pushID, EMail, SelectedUserName);
                    usernameInput.getEtField().setText("");
                    passwordInput.getEtField().setText("");
                    if (EMail.length() > 0 || SelectedUserName.length() > 0) {
                        dismiss();
                    }
                    return;
                }

                // The login data is stored first. AcceptNUB then decides between the terms dialog,
                // which continues in onNavigationAvailable, and closing this screen at once;
                // loginRequired is cleared in both branches.
                PortalUtils.applyLoginData(context, responseData, true);
                String acceptNUB = sharedPreferences.getString("AcceptNUB", "");
                if (!acceptNUB.equals("1")) {
                    showTermsDialog();
                    ThisApplication.sessionManager.loginRequired = false;
                }
                else {
                    ThisApplication.sessionManager.loginRequired = false;
                    if (AppState.mainActivity == null) {
                        // If the hosting activity is not a MainActivity, the cast throws and
                        // MainActivity is started instead.
                        try { AppState.mainActivity = (MainActivity)getActivity();} catch (Exception exception) { startActivity(new Intent(context, MainActivity.class)); }
                    }
                    LoginFragment.LoadingListener listener = (LoadingListener) findHost();
                    if (listener != null) {
                        listener.setLoading(false);
                    }
                    dismiss();
                }
                break;
            case -1:
                // -1 shows a built-in German network message and ignores ErrorText.
                String Text = "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.";
                String Title = context.getString(R.string.Login_falsch);
                AppUtils.showMessageDialog(context, Text, Title, context.getString(R.string.button_title_close), 0, true);
                break;
            case -2:
                AppUtils.showMessageDialog(context, rObj.ErrorText, context.getString(R.string.Achtung), context.getString(R.string.button_title_close), 0, true);
                break;
            // 600 drops the session and connection mode, resets the environment to 0 and the hint
            // to the production label, then counts as a failed login.
            case 600:
                editor = sharedPreferences.edit();
                ThisApplication.sessionManager.environment = 0;
                ThisApplication.sessionManager.setSessionId("");
                passwordInput.setHint("Passwort");
                editor.remove("SessionID");
                editor.remove("ConnectionMode");
                editor.commit();
                AppUtils.showMessageDialog(context, rObj.ErrorText, context.getString(R.string.Login_falsch), context.getString(R.string.button_title_close), 0, true);

                // The count and minute-precision timestamp feed the delay in loginListener and the
                // 20-minute reset in onResume.
                String dateString = AppUtils.formatDateDefault(Calendar.getInstance(Locale.GERMAN).getTime(), "yyyyMMddHHmm");
                int falseLoginCount = sharedPreferences.getInt("falseLoginCount", 0);
                editor.putInt("falseLoginCount", ++falseLoginCount);
                editor.putString("falseLoginTime", dateString);
                editor.commit();
                break;
            // Any other code is a rejected login. If the stored count is already 3, closing the
            // error opens a second warning and clears the password; the count then becomes 4, so
            // the next attempt waits (4 − 1) × 5 = 15 seconds.
            default:
                editor = sharedPreferences.edit();
                int falseLoginCount2 = sharedPreferences.getInt("falseLoginCount", 0);
                if (falseLoginCount2 == 3) {
                    AppUtils.showAlertDialog(context, rObj.ErrorText, context.getString(R.string.Login_falsch), context.getString(R.string.button_title_close), "", 0, false, (dialogInterface, i) -> {
                        AppUtils.showAlertDialog(context, context.getString(R.string.falseLoginCountMessage), context.getString(R.string.Achtung), context.getString(R.string.button_title_close), "", 0, false, null, null);
                        passwordInput.getEtField().setText("");
                    }, null);
                } else {
                    AppUtils.showMessageDialog(context, rObj.ErrorText, context.getString(R.string.Login_falsch), context.getString(R.string.button_title_close), 0, true);
                }
                dateString = AppUtils.formatDateDefault(Calendar.getInstance(Locale.GERMAN).getTime(), "yyyyMMddHHmm");
                editor.putInt("falseLoginCount", ++falseLoginCount2);
                editor.putString("falseLoginTime", dateString);
                editor.commit();
                break;
        }
    }

    /**
     * Registers the Auth0 identity. Callers pass either an e-mail (checkAuth0Result) or a selected
     * user name (onUserSelected), with the other left empty.
     */
    public void registerAuth0User(String EMail, String SelectedUserName) {
        String deviceID = AppUtils.getPreference(context, "DeviceID", "");
        String deviceInfo = PortalUtils.getDeviceInfo(context);
        String RequestTime = AppUtils.formatDateDefault(new Date(), "yyyyMMddHHmmss");

        cPortLoginAuth0RequestData auth0Data = new cPortLoginAuth0RequestData(context);
        auth0Data.EMail = EMail;
        auth0Data.SelectedUserName = SelectedUserName;
        auth0Data.DeviceID = deviceID;
        auth0Data.DeviceInfo = deviceInfo;
        auth0Data.PushId = "";
        auth0Data.build = "1290";
        auth0Data.RequestTime = RequestTime;
        String postParams = PortalUtils.buildEncodedParams(context, auth0Data);

        // Loading is shown here and hidden at the start of the callback, before any branch.
        showLoading();
        PortalUtils.postForm(context, "/Api/Portal/RegisterPortalUserAuth0V2?", postParams, new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj rObj) {
                hideLoading();
                if (rObj.Code == -1) {
                    String Text = "";
                    String Title = "";
                    String btnTitle = "";
                    // A -1 reply with HTTP status "404", compared as text, gets the built-in
                    // network message; any other -1 reply shows the server's ErrorText.
                    if (rObj.HttpStatusCode.equals("404")) {
                        Text = "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.";
                        Title = context.getString(R.string.Login_falsch);
                        btnTitle = context.getString(R.string.button_title_close);
                    } else {
                        Text = rObj.ErrorText;
                        Title = context.getString(R.string.Login_falsch);
                        btnTitle = context.getString(R.string.button_title_close);
                    }
                    AppUtils.showMessageDialog(context, Text, Title, btnTitle, 0, true);
                } else {
                    // Every other code, including non-zero ones, goes to handleRegisterResult,
                    // which shows its own error for them.
                    handleRegisterResult(rObj, EMail, SelectedUserName);
                }
            }
        });
    }


    /**
     * Sends a password login. The caller has already shown the loading indicator; it is hidden
     * here on local rejection or a -1 reply, and by showServerMessage otherwise.
     */
    public void loginWithCredentials(final String sUserName, final String sPassword) {
        Boolean error = false;
        // Both fields are checked before returning, so each field that is not Latin-1 text is
        // cleared and one message covers both.
        if (!AppUtils.isLatin1Text(sUserName)) {
            usernameInput.getEtField().setText("");
            error = true;
        }
        if (!AppUtils.isLatin1Text(sPassword)) {
            passwordInput.getEtField().setText("");
            error = true;
        }
        if (error) {
            AppUtils.showMessageDialog(context, context.getString(R.string.wrong_username_password_input), context.getString(R.string.Login_falsch), context.getString(R.string.button_title_close), 0, true);
            try { hideLoading(); } catch (Exception e) {}
            return;
        }

        String deviceID = AppUtils.getPreference(context, "DeviceID", "");
        String deviceInfo = PortalUtils.getDeviceInfo(context);
        String RequestTime = AppUtils.formatDateDefault(new Date(), "yyyyMMddHHmmss");

        cPortLoginRequestData loginData = new cPortLoginRequestData(context);
        // Constant request values: tp 1, empty session and push id, isModif 0, and the same build
        // number as the version label. RequestTime has second precision, unlike the minute stamps
        // kept for failures.
        loginData.tp = 1;
        loginData.UserName = sUserName;
        loginData.Password = sPassword;
        loginData.SessionID = "";
        loginData.DeviceID = deviceID;
        loginData.DeviceInfo = deviceInfo;
        loginData.PushId = "";
        loginData.build = "1290";
        loginData.isModif = 0;
        loginData.RequestTime = RequestTime;
        loginData.packageName = context.getPackageName();

        String postParams = PortalUtils.buildEncodedParams(context, loginData);

        PortalUtils.postForm(context, "/Api/Portal/RegisterPortalUserV6?", postParams, new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj rObj) {
                if (rObj.Code == -1) {
                    hideLoading();
                    String Text = rObj.ErrorText;
                    String Title = context.getString(R.string.Login_falsch);
                    String btnTitle = context.getString(R.string.button_title_close);
                    AppUtils.showMessageDialog(context, Text, Title, btnTitle, 0, true);
                } else {
                    // Every code except -1 enters the version-check stage with the typed
                    // credentials, which the code screen receives if MFA is required.
                    showServerMessage(rObj, sUserName, sPassword, "", "", "");
                }
            }
        });
    }
}
