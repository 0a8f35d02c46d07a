/*
 * Runs a four-digit PIN login screen and acts on the portal server's answer. Each field takes one
 * digit, and the text and focus listeners move input through them in order. On submit, the stored
 * PinID is decrypted with the entered PIN and hashed with it. The hash is posted with device data
 * and the push token. handleLoginResponse first shows any version notice the server sent, then
 * hands the result to handleResponse. That method stores the session and notifies the host through
 * LoginListener, or counts the failure in shared preferences. While the screen is started, a
 * "loginActive" flag in the same preferences file is true.
 */
package app.auth;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ResponseCallback;
import app.secure.AppState;
import app.secure.AppUtils;
import app.secure.CryptoUtils;
import app.secure.PortalUtils;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cPortLoginRequestData;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.BaseFragment;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;

/**
 * PIN-based login screen with four single-digit entry fields.
 */
public class LoginFragment extends BaseFragment {

    /**
     * Notifies the host when the login screen closes, either cancelled or after a successful login.
     */
    public interface LoginListener {
        void onLoginStateChanged(boolean isCancelled);
    }

    /**
     * Notifies the host of a biometric login: relogin = the user skipped it, closeBiometric = logged in.
     */
    public interface LoginResultListener {
        void onLoginResult(boolean relogin, boolean closeBiometric);
    }

    // Views from fragment_simple_login.xml
    private ConstraintLayout rootLayout;
    private EditText pinField1;
    private EditText pinField2;
    private EditText pinField3;
    private EditText pinField4;
    private UIRSPTButton submitButton;
    private UIRSPTButton cancelButton;

    /**
     * Counts only failures to decrypt or hash the PIN, not rejections from the server, and lives
     * only as long as this fragment instance. The stored PinID is cleared when the count reaches
     * exactly 3.
     */
    private int failedAttempts = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        // Every view lookup below depends on this layout holding these ids; setupPinFields at the
        // end needs all four PIN fields to be bound.
        View view = inflater.inflate(R.layout.fragment_simple_login, parent, false);

        rootLayout = view.findViewById(R.id.login_root);
        pinField1 = view.findViewById(R.id.pin_field1);
        pinField2 = view.findViewById(R.id.pin_field2);
        pinField3 = view.findViewById(R.id.pin_field3);
        pinField4 = view.findViewById(R.id.pin_field4);
        submitButton = view.findViewById(R.id.LoginSubmit);
        cancelButton = view.findViewById(R.id.LoginCancel);

        ((TextView) view.findViewById(R.id.version_label)).setText("Version: 1290");
        ((ImageView) view.findViewById(R.id.imageView)).setImageResource(
                AppUtils.getDrawableId("bio", context));

        // The timeout flag is reset before the dialog is posted, so the invalid-session notice
        // appears only once per timeout. It is posted 100 ms later on this thread's looper instead
        // of being shown while the view is still being built.
        if (ThisApplication.sessionManager.sessionTimedOut) {
            ThisApplication.sessionManager.sessionTimedOut = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showMessageDialog(context,
                            context.getString(R.string.port_login_invalid_session_text),
                            context.getString(R.string.port_login_invalid_session_title),
                            context.getString(R.string.port_login_answer_later),
                            0, true);
                }
            }, 100);
        }

        // Submitting does not check that all four fields are filled; a partly filled PIN is sent
        // as a shorter string.
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitLogin();
            }
        });

        // Cancel — clear the stored PinId and notify the host
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The host is expected to implement LoginListener; getHost() returns null once the
                // fragment is detached, which the null check covers.
                PortalUtils.clearPinId(context);
                LoginListener loginListener = (LoginListener) getHost();
                if (loginListener != null) {
                    loginListener.onLoginStateChanged(true);
                }
                dismiss();
            }
        });

        setupPinFields();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onStart sets "loginActive" to true, and onStop and onDestroy set it to false. commit()
        // writes synchronously, so the flag is on disk before the lifecycle call returns.
        SharedPreferences sharedPreferences = context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("loginActive", false);
        editor.commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Marks the login screen as active for any code that reads "loginActive" from this
        // preferences file.
        SharedPreferences sharedPreferences = context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("loginActive", true);
        editor.commit();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears "loginActive" whenever the screen stops being visible, not only when it is
        // destroyed.
        SharedPreferences sharedPreferences = context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("loginActive", false);
        editor.commit();
    }

    /**
     * Hashes the entered PIN and posts the login request.
     */
    public void submitLogin() {
        // The loading indicator stays up across the asynchronous token fetch and the network
        // request; each exit path below calls hideLoading.
        showLoading();
        // The device ID and device info are read once here, before the token callback runs, and
        // the callback uses these captured values.
        final String capturedDeviceId = AppUtils.getPreference(context, "DeviceID", "");
        final String capturedDeviceInfo = PortalUtils.getDeviceInfo(context);

        PortalUtils.fetchFirebaseToken(new PortalUtils.TokenCallback() {
            @Override
            public void onTokenReceived(String token) {
                // Mark a non-empty push ID as base64-encoded.
                if (!token.isEmpty()) {
                    token = "base64:" + AppUtils.toBase64(token);
                }
                final String capturedPushId = token;

                // Each field is limited to one character, so the PIN is at most four characters
                // long. For example, fields holding 1, 2, 3 and 4 give "1234".
                String pin = pinField1.getText().toString()
                        + pinField2.getText().toString()
                        + pinField3.getText().toString()
                        + pinField4.getText().toString();

                // The stored PinID is decrypted with the entered PIN and prefixed to it before hashing.
                String pinId = "";
                // pinHash stays null when decryption or digest fails. The null check below then
                // stops the request from being sent.
                byte[] pinHash = null;
                try {
                    java.security.MessageDigest md =
                            java.security.MessageDigest.getInstance("SHA-256");
                    // A wrong PIN can make this decryption throw, for example BadPaddingException;
                    // the catch treats that the same way as a missing algorithm.
                    pinId = CryptoUtils.decryptWithPassword(
                            context, PortalUtils.getPinId(context), pin);
                    // The digest covers the decrypted PinID followed by the PIN, as bytes in the
                    // platform default charset, which is UTF-8 on Android. SHA-256 always yields
                    // 32 bytes.
                    pinHash = md.digest((pinId + pin).getBytes());
                } catch (NoSuchAlgorithmException | InvalidKeyException
                        | InvalidAlgorithmParameterException | NoSuchPaddingException
                        | BadPaddingException
                        | IllegalBlockSizeException e) {
                    hideLoading();
                    AppUtils.showMessageDialog(context,
                            context.getString(R.string.port_login_unknown_exception),
                            context.getString(R.string.port_login_info_title),
                            context.getString(R.string.port_login_answer_later), 0, true);
                    // After the third failure the stored PinID is removed. Because the test is ==,
                    // later failures on the same instance do not clear it again.
                    failedAttempts++;
                    if (failedAttempts == 3) {
                        PortalUtils.clearPinId(context);
                    }
                }
                if (pinHash == null) {
                    hideLoading();
                    return;
                }

                // Build the portal login request.
                cPortLoginRequestData portReq = new cPortLoginRequestData(context);
                portReq.tp = 3;
                portReq.SessionID = "";
                // Base64.DEFAULT appends a line break, so the 32-byte hash becomes 44 characters
                // plus "\n". The replace removes it before the value is form-encoded.
                portReq.Pin = Base64.encodeToString(pinHash, Base64.DEFAULT).replace("\n", "");
                portReq.PinID = pinId;
                portReq.DeviceID = capturedDeviceId;
                portReq.DeviceInfo = capturedDeviceInfo;
                portReq.PushId = capturedPushId;
                portReq.build = "1290";
                portReq.isModif = 0;
                // A 14-digit timestamp with seconds, such as 20240101123045 for the pattern shown.
                portReq.RequestTime = AppUtils.formatDateDefault(new Date(), "yyyyMMddHHmmss");
                String requestBody = PortalUtils.buildEncodedParams(context, portReq);

                PortalUtils.postForm(context, "/Api/Portal/LoginPortalUserV6", requestBody,
                        new ResponseCallback() {
                            @Override
                            public void onResponse(DefaultResponseObj responseObj) {
                                // Code -1 is handled here, with the HTTP status appended to the
                                // title, so it never reaches handleLoginResponse or handleResponse
                                // from this path.
                                if (responseObj.Code == -1) {
                                    hideLoading();
                                    AppUtils.showMessageDialog(context,
                                            responseObj.ErrorText,
                                            context.getString(R.string.port_login_info_title)
                                                    + responseObj.HttpStatusCode,
                                            context.getString(R.string.port_login_answer_later), 0, true);
                                } else {
                                    handleLoginResponse(responseObj);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Shows the server's version notice ("vc") if one is sent, then continues with handleResponse.
     */
    public void handleLoginResponse(DefaultResponseObj resultPortLoginSet) {
        // action starts at 99 so that any case where no full notice is read falls to the default
        // branch and continues to handleResponse.
        hideLoading();
        JSONObject responseData = resultPortLoginSet.Obj;
        Boolean showStoreLink = false;
        int action = 99;
        JSONObject versionNotice;
        String title = "";
        String text = "";
        try {
            // A null Obj skips the notice check and goes straight to handleResponse.
            if (responseData != null) {
                // org.json's getJSONObject throws instead of returning null. A missing "vc" key
                // throws "No value for vc", which the catch does not match, so action stays 99 and
                // the default branch calls handleResponse. A "vc" that is not an object matches
                // the catch and returns early to the same method.
                versionNotice = responseData.getJSONObject("vc");
                if (versionNotice != null) {
                    title = versionNotice.getString("Title");
                    text = versionNotice.getString("Text");
                    // If "Action" is missing, the exception fires after Title and Text were read
                    // but before action changes, so the flow still ends in handleResponse. If only
                    // "StoreLinkAnzeigen" is missing, the action is kept and showStoreLink stays
                    // false.
                    action = versionNotice.getInt("Action");
                    showStoreLink = versionNotice.getBoolean("StoreLinkAnzeigen");
                }
            } else {
                handleResponse(resultPortLoginSet);
                return;
            }
        } catch (JSONException ex) {
            if (ex.toString().contains("cannot be converted to JSONObject")) {
                handleResponse(resultPortLoginSet);
                return;
            }
        }
        String btn1Title = "";
        String btn2Title = "";
        DialogInterface.OnClickListener btn2H = null;
        DialogInterface.OnClickListener btn1H;
        // Actions 0 and 1 show the notice and continue the login only when the user picks the
        // later button. Action 2 shows the notice and never calls handleResponse, so the host is
        // not notified and the screen stays open.
        switch (action) {
            case 0:
                if (showStoreLink) {
                    btn1Title = context.getString(R.string.port_login_go_store);
                    btn2Title = context.getString(R.string.port_login_answer_later);
                    btn1H = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final String appPackageName = context.getPackageName();
                            try {
                                // The market scheme opens the store app. If no activity handles
                                // it, the https store page for the same package name opens in a
                                // browser instead.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    };
                    btn2H = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing "later" continues with the login result that is held in
                            // this closure.
                            handleResponse(resultPortLoginSet);
                        }
                    };
                } else {
                    // Without a store link there is a single button, and btn2H stays null with an
                    // empty title.
                    btn1Title = context.getString(R.string.port_login_answer_later);
                    btn1H = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            handleResponse(resultPortLoginSet);
                        }
                    };
                }
                AppUtils.showAlertDialog(context, text, title, btn1Title, btn2Title, 0, false, btn1H, btn2H);
                break;
            // The same dialogs as case 0, built the same way.
            case 1:
                if (showStoreLink) {
                    btn1Title = context.getString(R.string.port_login_go_store);
                    btn2Title = context.getString(R.string.port_login_answer_later);
                    btn1H = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final String appPackageName = context.getPackageName();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    };
                    btn2H = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            handleResponse(resultPortLoginSet);
                        }
                    };
                } else {
                    btn1Title = context.getString(R.string.port_login_answer_later);
                    btn1H = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            handleResponse(resultPortLoginSet);
                        }
                    };
                }
                AppUtils.showAlertDialog(context, text, title, btn1Title, btn2Title, 0, false, btn1H, btn2H);
                break;
            case 2:
                // action is always 2 here, so the session is cleared inside handleErrorAction.
                handleErrorAction(title, text, action, showStoreLink);
                break;
            default:
                handleResponse(resultPortLoginSet);
                break;
        }
    }

    /**
     * Clears the stored session when action is 2 and shows the server's message,
     * optionally with a link to the store.
     */
    private void handleErrorAction(String title, String text, int action, Boolean showStoreLink) {
        // Removes the stored session ID, the connection mode and the in-memory session name,
        // company and ID, so that no earlier session survives the server's notice.
        if (action == 2) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("SessionID");
            PortalUtils.clearConnectionMode(context);
            // The editor is committed after clearConnectionMode has run.
            editor.commit();
            ThisApplication.sessionManager.setSessionId("");
            ThisApplication.sessionManager.fullName = "";
            ThisApplication.sessionManager.company = "";
        }
        // The store dialog has only one button and no second listener. The message dialog has just
        // the "later" button. Neither path continues the login.
        if (showStoreLink) {
            AppUtils.showAlertDialog(context, text, title,
                    context.getString(R.string.port_login_go_store),
                    "", 0, false,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final String appPackageName = context.getPackageName();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    }, null);
        } else {
            AppUtils.showMessageDialog(context, text, title,
                    context.getString(R.string.port_login_answer_later), 0, false);
        }
    }

    /**
     * Applies the login result: on success stores the session, notifies the host and closes
     * the screen; otherwise shows the error and counts the failed attempt.
     */
    public void handleResponse(DefaultResponseObj resultPortLoginSet) {
        hideLoading();
        SharedPreferences sharedPreferences = context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Code 0 is success and 600 resets the session. -1 and -2 only show messages. Any other
        // code counts as a failed PIN.
        switch (resultPortLoginSet.Code) {
            case 0:
                JSONObject responseData = resultPortLoginSet.Obj;
                // Stores the login data from Obj before the host is notified, so the host sees the
                // new session state.
                PortalUtils.applyLoginData(context, responseData, true);
                ThisApplication.sessionManager.loginRequired = false;

                if (AppState.mainActivity == null) {
                    try {
                        // If the hosting activity is not a MainActivity, the cast throws
                        // ClassCastException. The catch then starts MainActivity instead of
                        // keeping a reference.
                        AppState.mainActivity =
                                (selronor.randstad.com.selronor.MainActivity) getActivity();
                    } catch (Exception ex) {
                        startActivity(new Intent(context,
                                selronor.randstad.com.selronor.MainActivity.class));
                    }
                }

                LoginListener loginListener = (LoginListener) getHost();
                if (loginListener != null) {
                    loginListener.onLoginStateChanged(false);
                }
                // The screen closes only on success; every other branch leaves it open for another
                // try.
                dismiss();
                break;

            case 600:
                sharedPreferences = context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE);
                editor = sharedPreferences.edit();
                // Resets the environment and session, clears the PIN fields and removes the stored
                // SessionID before showing the server's error text.
                ThisApplication.sessionManager.environment = 0;
                ThisApplication.sessionManager.setSessionId("");
                clearPinFields();
                editor.remove("SessionID");
                PortalUtils.clearConnectionMode(context);
                editor.commit();
                AppUtils.showMessageDialog(context, resultPortLoginSet.ErrorText,
                        context.getString(R.string.port_login_info_title),
                        context.getString(R.string.port_login_answer_later), 0, true);
                // The timestamp uses minute precision (12 digits, yyyyMMddHHmm) from a
                // German-locale calendar. It is stored together with the incremented failure count
                // in a second commit.
                String falseLoginTime = AppUtils.formatDateDefault(Calendar.getInstance(Locale.GERMAN).getTime(), "yyyyMMddHHmm");
                int falseLoginCount = sharedPreferences.getInt("falseLoginCount", 0);
                editor.putInt("falseLoginCount", falseLoginCount + 1);
                editor.putString("falseLoginTime", falseLoginTime);
                editor.commit();
                break;

            case -1:
                // A fixed message is used here instead of the server's ErrorText.
                AppUtils.showMessageDialog(context,
                        "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.",
                        context.getString(R.string.port_login_info_title),
                        context.getString(R.string.port_login_answer_later), 0, true);
                break;

            case -2:
                AppUtils.showMessageDialog(context, resultPortLoginSet.ErrorText,
                        context.getString(R.string.port_login_invalid_session_title),
                        context.getString(R.string.port_login_answer_later), 0, true);
                break;

            default:
                sharedPreferences = context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE);
                editor = sharedPreferences.edit();
                // The count read here is the value before this failure is added. For example, a
                // stored 3 gives a plain error and saves 4. The next failure reads 4, shows the
                // two-step dialog and saves 5. A stored 5 fails the == test and shows the plain
                // error again.
                int failedLoginCount = sharedPreferences.getInt("falseLoginCount", 0);
                String failedLoginTime = AppUtils.formatDateDefault(Calendar.getInstance(Locale.GERMAN).getTime(), "yyyyMMddHHmm");
                if (failedLoginCount == 4) {
                    AppUtils.showAlertDialog(context, resultPortLoginSet.ErrorText,
                            context.getString(R.string.port_login_info_title),
                            context.getString(R.string.port_login_answer_later), "", 0, false,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The follow-up notice appears only after the first dialog's
                                    // button is pressed, and the PIN fields are cleared at that
                                    // point.
                                    AppUtils.showAlertDialog(context,
                                            context.getString(R.string.getpin_InvalidTryFinishedText),
                                            context.getString(R.string.getpin_InvalidTryFinishedTitle),
                                            context.getString(R.string.port_login_answer_later),
                                            "", 0, false, null, null);
                                    clearPinFields();
                                }
                            }, null);
                } else {
                    AppUtils.showMessageDialog(context, resultPortLoginSet.ErrorText,
                            context.getString(R.string.port_login_info_title),
                            context.getString(R.string.port_login_answer_later), 0, true);
                }
                // The count and time are saved after the dialog is shown, in both branches.
                editor.putInt("falseLoginCount", failedLoginCount + 1);
                editor.putString("falseLoginTime", failedLoginTime);
                editor.commit();
                break;
        }
    }

    private void clearPinFields() {
        // Setting empty text fires each field's TextWatcher with length 0, which moves no focus.
        pinField1.setText("");
        pinField2.setText("");
        pinField3.setText("");
        pinField4.setText("");
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in the window would supply the token; the root layout is used because it is
        // always bound.
        imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
    }

    private void setupPinFields() {
        // The cursor is hidden, the text size is 40 scaled pixels, and a one-character limit
        // applies, so each field shows a single large digit.
        pinField1.setCursorVisible(false);
        pinField1.setTextSize(40.0f);
        pinField1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});

        pinField2.setCursorVisible(false);
        pinField2.setTextSize(40.0f);
        pinField2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});

        pinField3.setCursorVisible(false);
        pinField3.setTextSize(40.0f);
        pinField3.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});

        pinField4.setCursorVisible(false);
        pinField4.setTextSize(40.0f);
        pinField4.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});

        pinField1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus empties the field, so tapping a filled field replaces its digit.
                // The active border marks the field currently being entered.
                if (hasFocus) {
                    ((EditText) v).setText("");
                    v.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.edit_text_border_active));
                } else {
                    v.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.edit_text_border));
                }
            }
        });
        pinField2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((EditText) v).setText("");
                    v.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.edit_text_border_active));
                } else {
                    v.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.edit_text_border));
                }
            }
        });
        pinField3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((EditText) v).setText("");
                    v.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.edit_text_border_active));
                } else {
                    v.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.edit_text_border));
                }
            }
        });
        pinField4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((EditText) v).setText("");
                    v.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.edit_text_border_active));
                } else {
                    v.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.edit_text_border));
                }
            }
        });

        pinField1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {
                // After one digit, focus jumps to the next field only when it is empty. If it is
                // already filled, the keyboard closes instead. For example, re-entering field 1
                // while field 2 holds a digit closes the keyboard.
                if (s.length() == 1 && pinField2.getText().length() == 0) {
                    pinField2.requestFocus();
                } else if (s.length() == 1) {
                    hideKeyboard();
                    pinField1.clearFocus();
                }
            }
        });
        pinField2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {
                // Same rule as field 1, moving on to field 3.
                if (s.length() == 1 && pinField3.getText().length() == 0) {
                    pinField3.requestFocus();
                } else if (s.length() == 1) {
                    hideKeyboard();
                    pinField2.clearFocus();
                }
            }
        });
        pinField3.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {
                // Same rule as field 1, moving on to field 4.
                if (s.length() == 1 && pinField4.getText().length() == 0) {
                    pinField4.requestFocus();
                } else if (s.length() == 1) {
                    hideKeyboard();
                    pinField3.clearFocus();
                }
            }
        });
        pinField4.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {
                // The last field has no successor, so any entered digit closes the keyboard and
                // releases focus.
                if (s.length() == 1) {
                    pinField4.clearFocus();
                    hideKeyboard();
                }
            }
        });

        // Focus on field 1 runs its focus listener, which clears it and applies the active border
        // before the keyboard is requested.
        pinField1.requestFocus();
        showKeyboard(pinField1);
    }

    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 asks for the soft keyboard without forcing it. The request targets the given
        // view, which should already hold focus.
        imm.showSoftInput(view, 0);
    }
}
