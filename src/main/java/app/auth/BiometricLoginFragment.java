/*
 * Runs a biometric prompt and, once the user is recognized, sends a portal login request and turns
 * the server's reply into dialogs or a finished login. Authentication starts from onCreateView
 * (unless the session timed out) and from onResume. startAuthentication first dismisses a resumed
 * fingerprint dialog found by tag, then builds a fresh BiometricPrompt. Prompt callbacks run on
 * one shared single-thread executor and switch to the UI thread before touching views or calling
 * performLogin. performLogin fetches a push token, posts the request and hands the reply to
 * handleLoginResult, which either shows a dialog from its "vc" block or forwards to
 * handleErrorResponse, where code 0 applies the login data and notifies the host.
 */
package app.auth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;
import androidx.biometric.FingerprintDialogFragment;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ResponseCallback;
import selronor.randstad.com.selronor.MainActivity;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cPortLoginRequestData;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.BaseFragment;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;
import app.secure.AppUtils;
import app.secure.PortalUtils;
import app.secure.AppState;

/**
 * Dialog-style fragment that expects its context to be a FragmentActivity whose application object
 * is a ThisApplication; the casts below throw otherwise.
 */
public class BiometricLoginFragment extends BaseFragment {

    private UIRSPTButton cancelButton;
    private UIRSPTButton loginButton;
    private ConstraintLayout retryLayout;
    private ImageView biometricIcon;
    /**
     * Set by the creator before show(), since onCreateView reads it. When false, the cancel button
     * reads as skip and only dismisses; when true, cancel also clears the stored biometric ids and
     * reports a relogin to the host.
     */
    public boolean loggedIn = false;
    /**
     * Detaching the listener and disabling the button before starting stops repeated taps from
     * starting overlapping prompts; every error branch in the prompt callback reattaches and
     * re-enables it.
     */
    View.OnClickListener loginButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loginButton.setOnClickListener(null);
            loginButton.setEnabled(false);
            startAuthentication();
        }
    };
    /**
     * Restarts authentication from the retry area without changing the login button's state.
     */
    View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BiometricLoginFragment.this.startAuthentication();
        }
    };

    // one thread for the prompts' callbacks, whichever authentication start they come from
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    // Biometrie-Dialog mit BiometricPrompt
    private void showBiometricPrompt() {
        // A new prompt is built on each start, bound to the host activity and the shared executor,
        // so its callbacks arrive off the UI thread.
        BiometricPrompt biometricPrompt = new BiometricPrompt(
                (FragmentActivity) context,
                executor,
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);

                        // Re-enable the login button and, depending on the error code, show a message
                        switch (errorCode) {
                            case BiometricPrompt.ERROR_LOCKOUT:
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loginButton.setOnClickListener(loginButtonListener);
                                        loginButton.setEnabled(true);
                                        AppUtils.showMessageDialog(context, context.getString(R.string.fp_has_no_support), getString(R.string.ok), getString(R.string.cancel), 0, false);
                                    }
                                });
                                break;
                            case BiometricPrompt.ERROR_LOCKOUT_PERMANENT:
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loginButton.setOnClickListener(loginButtonListener);
                                        loginButton.setEnabled(true);
                                        AppUtils.showMessageDialog(context, context.getString(R.string.fp_locked), getString(R.string.ok), getString(R.string.cancel), 0, false);
                                    }
                                });
                                break;
                            // User cancel and the negative (skip) button only restore the button,
                            // with no message.
                            case BiometricPrompt.ERROR_USER_CANCELED:
                            case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loginButton.setOnClickListener(loginButtonListener);
                                        loginButton.setEnabled(true);
                                    }
                                });
                                break;
                            case BiometricPrompt.ERROR_NO_BIOMETRICS:
                            case BiometricPrompt.ERROR_NO_DEVICE_CREDENTIAL:
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loginButton.setOnClickListener(loginButtonListener);
                                        loginButton.setEnabled(true);
                                        AppUtils.showMessageDialog(context, context.getString(R.string.fp_incorrect), getString(R.string.ok), getString(R.string.cancel), 0, false);
                                    }
                                });
                                break;
                            case BiometricPrompt.ERROR_HW_UNAVAILABLE:
                            case BiometricPrompt.ERROR_UNABLE_TO_PROCESS:
                            case BiometricPrompt.ERROR_VENDOR:
                            case BiometricPrompt.ERROR_HW_NOT_PRESENT:
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loginButton.setOnClickListener(loginButtonListener);
                                        loginButton.setEnabled(true);
                                        // The message is built as prefix, numeric error code,
                                        // suffix; for error code 1 it reads prefix + "1" + suffix.
                                        AppUtils.showMessageDialog(context, context.getString(R.string.fp_error_prefix) + errorCode + context.getString(R.string.fp_error_suffix), getString(R.string.ok), getString(R.string.cancel), 0, false);
                                    }
                                });
                                break;
                            default:
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loginButton.setOnClickListener(loginButtonListener);
                                        loginButton.setEnabled(true);
                                        // Unrecognized codes are appended to the unknown-error
                                        // text, so the user still sees the raw number.
                                        AppUtils.showMessageDialog(context, context.getString(R.string.unknown_fingerpring_err) + errorCode, getString(R.string.ok), getString(R.string.cancel), 0, false);
                                    }
                                });
                                break;
                        }
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();
                    }

                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);

                        // This still runs on the executor thread. With no session id in memory,
                        // the stored V3 biometric id becomes the session id; otherwise the current
                        // session id is saved as the V3 id. Either way performLogin then reads the
                        // session id from the session manager.
                        if(ThisApplication.sessionManager.getSessionId().equals("")) {
                            String id = PortalUtils.getBioIdV3(context);
                            ThisApplication.sessionManager.setSessionId(id);
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    performLogin();
                                }
                            });
                        } else {
                            PortalUtils.saveBioIdV3(context, ThisApplication.sessionManager.getSessionId());
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    performLogin();
                                }
                            });
                        }
                    }
                }
        );

        // The negative button is labelled skip; pressing it arrives as ERROR_NEGATIVE_BUTTON in
        // the callback above.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(context.getString(R.string.fp_login_title))
                .setSubtitle(context.getString(R.string.fp_login_description))
                .setNegativeButtonText(getString(R.string.skip))
                .build();

        // authenticate is posted to the calling thread's looper with zero delay, so it runs only
        // after the current call, such as onCreateView, has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                biometricPrompt.authenticate(promptInfo);
            }
        }, 0);
    }

    /**
     * Looks up the library's fingerprint dialog by its fragment tag. Returns null when there is no
     * context, no such fragment, or when any exception is thrown, including a failed cast.
     */
    private FingerprintDialogFragment findFingerprintDialog() {
        try
        {
            FragmentManager fm = null;
            if(context != null) {
                fm = ((FragmentActivity) context).getSupportFragmentManager();
                if( fm != null)
                {
                    Fragment fingerprintDialog = fm.findFragmentByTag("FingerprintDialogFragment");
                    if(fingerprintDialog != null)
                    {
                        return (FingerprintDialogFragment)fingerprintDialog;
                    }
                }
            }
        }
        catch (Exception ex)
        {
        }

        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_biometric_login, container, false);

        cancelButton = view.findViewById(R.id.cancel);
        // The login button is the view with id retry; retryLayout below is a separate clickable
        // area.
        loginButton = view.findViewById(R.id.retry);
        retryLayout = view.findViewById(R.id.retryInclude);
        retryLayout.setOnClickListener(retryListener);
        biometricIcon = (ImageView) view.findViewById(R.id.biometric_icon);
        // The icon is resolved by resource name "bio" through AppUtils.
        biometricIcon.setImageResource(AppUtils.getDrawableId("bio", context));

        TextView versionInfo = (TextView) view.findViewById(R.id.version_info);
        // Fixed text; the same literal is sent as build in performLogin, so the two are changed
        // together.
        versionInfo.setText("Version: 1290");

        if(!loggedIn) {
            cancelButton.setText(getString(R.string.skip));
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a logged-in caller clears both stored biometric ids (V2 and V3) and reports
                // onLoginResult(true, false). LoginOptionsFragment ignores results with relogin
                // true. The dialog is dismissed in both cases.
                if(loggedIn) {
                    PortalUtils.clearBioIdV2(context);
                    PortalUtils.clearBioIdV3(context);

                    // A host that does not implement LoginResultListener makes this cast throw; a
                    // null host is skipped.
                    LoginFragment.LoginResultListener resultListener = (LoginFragment.LoginResultListener) findHost();

                    if(resultListener != null)
                    {
                        resultListener.onLoginResult(true, false);
                    }
                }

                dismiss();
            }
        });

        loginButton.setOnClickListener(loginButtonListener);

        // After a session timeout, authentication is not started here; onResume shows an alert
        // first and starts it from the alert's button.
        ThisApplication tha = (ThisApplication)(context.getApplicationContext());

        // Since onResume also calls startAuthentication, a first display without timeout can
        // request a start twice; the second call first dismisses any resumed fingerprint dialog.
        if(!tha.sessionManager.sessionTimedOut)
        {
            startAuthentication();
        }


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // commit writes synchronously. onStart sets loginActive to true; onStop and this method
        // set it to false, so the flag is true only while the fragment is started.
        SharedPreferences.Editor editor = context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE).edit();
        editor.putBoolean("loginActive", false);
        editor.commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        ThisApplication tha = (ThisApplication)(context.getApplicationContext());

        // The flag is cleared before the alert so a later onResume starts authentication directly.
        // The alert is posted 100 ms later, and its button starts authentication.
        if(tha.sessionManager.sessionTimedOut) {
            tha.sessionManager.sessionTimedOut = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showAlertDialog(context, context.getString(R.string.secure_mbox_txt), context.getString(R.string.current_errors), getString(R.string.cancel), "", 0, true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startAuthentication();
                        }
                    }, null);
                }
            }, 100);
        }
        else
        {
            startAuthentication();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences.Editor editor = context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE).edit();
        editor.putBoolean("loginActive", true);
        editor.commit();
    }

    @Override
    public void onStop() {
        super.onStop();
        SharedPreferences.Editor editor = context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE).edit();
        editor.putBoolean("loginActive", false);
        editor.commit();
    }

    /**
     * Reads Title, Text, Action and StoreLinkAnzeigen from the "vc" object of the reply and
     * chooses a dialog or an error path from Action.
     */
    public void handleLoginResult(DefaultResponseObj ro){
        hideLoading();
        JSONObject respData = ro.Obj;
        boolean storeLink = false;
        // Action defaults to 99, which reaches the default branch. Example: a reply without "vc"
        // throws a JSONException not matching the text below, so action stays 99 and
        // handleErrorResponse runs.
        int action = 99; String txt = ""; String ttl = "";
        try {
            JSONObject vc = respData.getJSONObject("vc");
            if (vc != null) {
                ttl = vc.getString("Title");
                txt = vc.getString("Text");
                action = vc.getInt("Action");
                storeLink = vc.getBoolean("StoreLinkAnzeigen");
            }

        } catch (JSONException e) {
            // Only when "vc" exists but is not an object does the exception text match; the reply
            // then goes straight to handleErrorResponse. Other JSON errors fall through with
            // whatever fields were read before the failure.
            if(e.toString().contains("cannot be converted to JSONObject"))
            {
                handleErrorResponse(ro);
                return;
            }
        }
        String btnCnl = ""; String btnOk = ""; android.content.DialogInterface.OnClickListener btnOkHandler = null; android.content.DialogInterface.OnClickListener btnCnlHandler = null;
        // Actions 0 and 1 are handled identically. With a store link, the positive button opens
        // the store page and the other button forwards to handleErrorResponse. Without one, a
        // single button forwards to it. Action 2 returns without any dialog, and any other value
        // forwards at once.
        switch (action){
            case 0:
                if(storeLink){
                    btnOk = context.getString(R.string.update_button_txt);
                    btnCnl = getString(R.string.cancel);
                    btnOkHandler = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            final String appPackageName = context.getPackageName();
                            try {
                                // The market: URI opens an installed store app; if no activity
                                // handles it, the web store URL is opened instead.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    };

                    btnCnlHandler = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            handleErrorResponse(ro);
                        }
                    };
                    break;
                } else {
                    btnOk = getString(R.string.cancel);
                    btnOkHandler = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            handleErrorResponse(ro);
                        }
                    };
                    break;
                }
            case 1:

                if(storeLink){
                    btnOk = context.getString(R.string.update_button_txt);
                    btnCnl = getString(R.string.cancel);
                    btnOkHandler = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            final String appPackageName = context.getPackageName();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    };

                    btnCnlHandler = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            handleErrorResponse(ro);
                        }
                    };
                    break;
                } else {
                    btnOk = getString(R.string.cancel);
                    btnOkHandler = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            handleErrorResponse(ro);
                        }
                    };

                    break;
                }
            case 2:
                return;
            default:
                handleErrorResponse(ro);
                return;
        }

        // btnCnl stays empty when no store link is offered. For actions 0 and 1, the login
        // completes in handleErrorResponse only after the user taps a forwarding button.
        AppUtils.showAlertDialog(context, txt,ttl,btnOk,btnCnl,0,false, btnOkHandler, btnCnlHandler);
    }

    /**
     * Dismisses the fingerprint dialog only when it is found and resumed.
     */
    public void hideBiometricDialog()
    {
        if(isBiometricDialogShowing()) {
            DialogFragment dialog = findFingerprintDialog();
            if(dialog != null)
            {
                dialog.dismiss();
            }
        }
    }

    public boolean isBiometricDialogShowing()
    {
        Fragment fingerprintDialog = findFingerprintDialog();
        if(fingerprintDialog == null)
        {
            return false;
        }
        else
        {
            return fingerprintDialog.isResumed();
        }
    }

    /**
     * A new prompt is shown only if, after the dismiss request, no resumed fingerprint dialog is
     * found.
     */
    public void startAuthentication()
    {
        hideBiometricDialog();
        if(!isBiometricDialogShowing()) {
            showBiometricPrompt();
        }
    }

    /**
     * Handles codes -2, -1, 0 and 600; any other code only hides the loading indicator.
     */
    public void handleErrorResponse(DefaultResponseObj ro){
        hideLoading();
        ThisApplication application = (ThisApplication) context.getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE).edit();

        switch (ro.Code) {
            case -2:
                AppUtils.showMessageDialog(context, ro.ErrorText , getString(R.string.current_errors), getString(R.string.cancel), 0, true);
                break;
            // Code -1 means the server could not be reached; the fixed German text tells the user
            // to check the connection.
            case -1:
                AppUtils.showMessageDialog(context, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut." , getString(R.string.ok), getString(R.string.cancel), 0, true);
                break;
            // Code 0 is a successful login: the reply data is applied, loginRequired is cleared,
            // the host is told onLoginResult(false, true) and this dialog is dismissed.
            case 0: //OK => Antwort von der Login-Funktion

                JSONObject respData = ro.Obj;

                PortalUtils.applyLoginData(context, respData, true);
                ThisApplication.sessionManager.loginRequired = false;

                // Only when no main activity is registered. If getActivity() is not a
                // MainActivity, the cast throws and a new MainActivity is started instead.
                if (AppState.mainActivity == null) {
                    try {
                        AppState.mainActivity = (MainActivity) getActivity();
                    } catch (Exception ex) {
                        Intent intent = new Intent(context, MainActivity.class);
                        startActivity(intent);
                    }
                }

                LoginFragment.LoginResultListener resultListener = (LoginFragment.LoginResultListener) findHost();

                if(resultListener != null)
                {
                    resultListener.onLoginResult(false, true);
                }

                // Biometric Dialog schließen
                dismiss();
                break;
            // Code 600 resets the environment to 0, clears the session id in memory and in
            // preferences, and clears the connection mode. It then increments falseLoginCount and
            // stores the time in yyyyMMddHHmm; a stored count of 2 becomes 3.
            case 600:
                SharedPreferences settings = context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE);
                editor = settings.edit();
                application.sessionManager.environment = 0;
                application.sessionManager.setSessionId("");
                editor.remove("SessionID");
                PortalUtils.clearConnectionMode(context);
                editor.commit();


                AppUtils.showMessageDialog(context, ro.ErrorText , getString(R.string.ok), getString(R.string.cancel), 0, true);
                String currTime = AppUtils.formatDateDefault(Calendar.getInstance(Locale.GERMAN).getTime(), "yyyyMMddHHmm");

                int falseLoginCount = settings.getInt("falseLoginCount", 0);
                falseLoginCount++;
                editor.putInt("falseLoginCount", falseLoginCount);
                editor.putString("falseLoginTime", currTime);
                editor.commit();

                break;
        }
    }

    /**
     * Reads the session id, device id and device info on the calling thread before the
     * asynchronous token fetch. The request is sent from inside the token callback.
     */
    public void performLogin()
    {
        showLoading();
        ThisApplication application = (ThisApplication) context.getApplicationContext();
        String sessionId = application.sessionManager.getSessionId();
        String deviceId = AppUtils.getPreference(context, "DeviceID", "");
        String deviceInfo = PortalUtils.getDeviceInfo(context);

        PortalUtils.fetchFirebaseToken(new PortalUtils.TokenCallback() {
            @Override
            public void onTokenReceived(String refreshToken) {
                String pushId = refreshToken;
                // An empty token is sent as is; a non-empty token is sent as "base64:" followed by
                // its URL-safe Base64 encoding.
                if(pushId.isEmpty() == false)
                    pushId = "base64:" + AppUtils.encodeUrlBase64String(pushId);
                cPortLoginRequestData loginData = new cPortLoginRequestData(context);
                loginData.SessionID = sessionId;
                loginData.tp = 2;
                loginData.DeviceID = deviceId;
                loginData.DeviceInfo = deviceInfo;
                loginData.PushId = pushId;
                loginData.build = "1290";
                loginData.isModif = 0;
                // RequestTime is the current time as a 14-digit yyyyMMddHHmmss string.
                loginData.RequestTime = AppUtils.formatDateDefault(new Date(), "yyyyMMddHHmmss");

                String params = PortalUtils.buildEncodedParams(context, loginData);

                String apiCommand = "/Api/Portal/LoginPortalUserV6";

                PortalUtils.postForm(context, apiCommand, params, new ResponseCallback() {
                    @Override
                    public void onResponse(DefaultResponseObj ro) {
                        // Only code -1 is handled here, by hiding the loader and showing the error
                        // text. Every other code, including -2 and 600, goes to handleLoginResult,
                        // whose parsing decides whether handleErrorResponse runs.
                        if(ro.Code == -1 ) {
                            hideLoading();
                            AppUtils.showMessageDialog(context, ro.ErrorText, getString(R.string.ok), getString(R.string.cancel), 0, true);
                        }
                        else
                            handleLoginResult(ro);
                    }
                });
            }
        });
    }
}
