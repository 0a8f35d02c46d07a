/*
 * Collects a six-digit code in a dialog that cannot be cancelled by back press or outside touch,
 * and sends it with stored login data to one of two registration endpoints. submitCode picks the
 * path: a non-empty userName sends the code with user name and password through registerWithCode,
 * otherwise email and selected user name go through registerWithAuth0. The first path passes the
 * server response straight to handleLoginResponse; the second first unwraps a nested
 * RegisterResult JSON string in handleRegisterResult. On success the dialog is dismissed and the
 * host receives the result through LoginSuccessListener. A "loginActive" preference is set true in
 * onStart and false in onStop and onDestroy.
 */
package app.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ResponseCallback;

import app.secure.AppUtils;
import app.secure.PortalUtils;

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cPortLoginAuth0RequestData;
import selronor.randstad.com.selronor.classes.cPortLoginRequestData;
import selronor.randstad.com.selronor.view_components.BaseFragment;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;

public class LoginCodeFragment extends BaseFragment {

    /**
     * The host returned by findHost must implement this interface for the cast in
     * handleLoginResponse to succeed.
     */
    public interface LoginSuccessListener {
        void onLoginSuccess( DefaultResponseObj oResult);
    }

    private ConstraintLayout rootLayout;
    private TextView versionView;
    private EditText codeInput;
    private UIRSPTButton confirmButton;
    private UIRSPTButton cancelButton;


    private int attempts = 0;
    /**
     * Login data defaults to empty strings so the length check in submitCode and the putString
     * calls in onSaveInstanceState work when a key was never supplied; the values are filled in
     * onCreateView.
     */
    String userName = "";
    String password = "";
    String pushId = "";
    String email = "";
    String selectedUserName = "";

    /**
     * Handle login response.
     */
    private void handleLoginResponse(DefaultResponseObj oResult) {

        // A response can arrive after the fragment has been detached; getString and the dialog
        // need an attached fragment, so the result is dropped instead.
        if(isAdded() == false) {
            return;
        }

        int iCode = oResult.Code;
        // Any nonzero Code is a failure, including the -1 that handleRegisterResult builds when
        // parsing fails; the error is shown and the dialog stays open so the user can enter the
        // code again.
        if(iCode != 0) {

            // Login fehlgeschlagen
            AppUtils.showMessageDialog(context, oResult.ErrorText, getString(R.string.strPositiv), getString(R.string.strNegativ), 0, true);
        } else {
            // If no host is found, nothing is delivered and the dialog stays open.
            LoginSuccessListener oHost = (LoginSuccessListener) findHost();
            if(oHost != null) {
                // The dialog is dismissed before the host callback runs, so the host reacts with
                // the code dialog already closing.
                dismiss();
                // Callbackroutine mit dem Ergebnis aufrufen
                oHost.onLoginSuccess(oResult);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With cancelling off, only the cancel button or a successful login closes the dialog.
        setCancelable(false);

        // inflate partial layout
        View view = inflater.inflate(R.layout.partial_logincode, container, false);

        rootLayout = view.findViewById(R.id.root_layout);
        codeInput = view.findViewById(R.id.edtCodeInput);
        confirmButton = view.findViewById(R.id.btnConfirm);
        cancelButton = view.findViewById(R.id.btnCodeCancel);
        versionView = view.findViewById(R.id.lblVersion);
        versionView.setText("Version: 1290");

        // Init BundleArgumente holen und prüfen
        Bundle oRequestData = savedInstanceState;
        // Saved state wins over arguments: after recreation the values come from
        // onSaveInstanceState under the same five keys, while on first creation they come from the
        // arguments.
        if(oRequestData == null) {

            // ohne gespeicherten Zustand die Argumente verwenden
            oRequestData = getArguments();
            if(oRequestData == null) {
                // A first creation without arguments fails immediately, since there would be no
                // login data to send.
                throw new IllegalArgumentException("Bundle args required");
            }
            try {

                // Each missing key falls back to an empty string; an empty sUserName later routes
                // submitCode to registerWithAuth0.
                this.userName = oRequestData.getString("sUserName", "");
                this.password = oRequestData.getString("sPassword", "");
                this.pushId = oRequestData.getString("sPushID", "");
                this.email = oRequestData.getString("Email", "");
                this.selectedUserName = oRequestData.getString("SelectedUserName", "");

            } catch(Exception e) {}

        } else {

            try {

                this.userName = oRequestData.getString("sUserName", "");
                this.password = oRequestData.getString("sPassword", "");
                this.pushId = oRequestData.getString("sPushID", "");
                this.email = oRequestData.getString("Email", "");
                this.selectedUserName = oRequestData.getString("SelectedUserName", "");


            } catch(Exception e) {}

        }


        // set up UI
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button also submits, so a code shorter than six characters reaches the
                // length check in submitCode and produces a message.
                submitCode();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        codeInput.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Submits automatically once the text is exactly six characters long. Clearing the
                // field in submitCode fires this with length 0, so it does not resubmit.
                if(s.length() == 6) {
                    submitCode();
                }
            }
            @Override
            public void afterTextChanged(android.text.Editable s) {}
        });

        return view;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys written here must match those read in onCreateView, or a recreated dialog would
        // lose its login data.
        super.onSaveInstanceState(outState);
        // read back in onCreateView when the dialog is rebuilt
        outState.putString("sUserName", this.userName);
        outState.putString("sPassword", this.password);
        outState.putString("sPushID", this.pushId);
        outState.putString("Email", this.email);
        outState.putString("SelectedUserName", this.selectedUserName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag here as well as in onStop leaves it false once the fragment is gone.
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE);
        var editor = sharedPreferences.edit();
        editor.putBoolean("loginActive", false);
        editor.commit();
    }

    /**
     * Das Result wird hier manuell deserialisiert.
     */
    public void handleRegisterResult(DefaultResponseObj oResult) {

        // A failed outer request shows its error text and never reaches handleLoginResponse.
        if(oResult.Code != 0) {

            AppUtils.showMessageDialog(context, oResult.ErrorText, context.getString(R.string.strPositiv), context.getString(R.string.strNegativ), 0, true);

        } else {

            // The actual result is a JSON string stored under RegisterResult in the response
            // object. It is parsed into a new result whose Code and ErrorText come from that inner
            // object; for example an inner object with Code "0" yields a successful result, and a
            // missing Code takes the "-1" default and fails.
            String serializedRegisterResult = AppUtils.getJsonString(oResult.Obj, "RegisterResult", "");
            DefaultResponseObj oNewResult = new DefaultResponseObj();
            JSONObject oRecJson = null;
            try {
                oRecJson = new JSONObject(serializedRegisterResult);
            } catch (JSONException ignored) {}
            // A null object means the string did not parse, so a result with Code -1 and a fixed
            // message is built.
            if(oRecJson != null) {
                String sRecCode = AppUtils.getJsonString(oRecJson, "Code", "-1");
                String sRecErrorText = AppUtils.getJsonString(oRecJson, "ErrorText", "");
                oNewResult.Code = Integer.valueOf(sRecCode);
                oNewResult.ErrorText = sRecErrorText;
                oNewResult.Obj = oRecJson;
            } else {
                oNewResult.Code = -1;
                oNewResult.ErrorText = "Fehler beim Deserialisieren\n\nBitte versuchen Sie es später erneut\nBei anhaltenden Problemen starten Sie bitte die App neu oder suchen im Appstore nach Updates.";
            }
            // Both branches end in handleLoginResponse, which performs the attached check and the
            // host callback.
            handleLoginResponse(oNewResult);


        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, the flag is true only while the dialog is started.
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE);
        var editor = sharedPreferences.edit();
        editor.putBoolean("loginActive", true);
        editor.commit();
    }
    @Override
    public void onStop() {
        super.onStop();
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE);
        var editor = sharedPreferences.edit();
        editor.putBoolean("loginActive", false);
        editor.commit();
    }

    /**
     * Validate code and register device.
     */
    private void submitCode() {

        String code = codeInput.getText().toString();

        // Only exactly six characters are accepted; otherwise a message is shown and the field is
        // cleared for a new entry.
        if(code.length() != 6) {

            String message = context.getString(R.string.msgOTPep);

            AppUtils.showMessageDialog(context, message, getString(R.string.strPositiv), getString(R.string.strNegativ), 0, true);

            codeInput.setText("");
            return;
        }
        // A known user name selects the user name and password request; without one the email
        // based request is used.
        if (this.userName.length() > 0) {
            registerWithCode(code);
        } else {
            registerWithAuth0(code);
        }
    }

    private void registerWithCode(String code) {
        // The loading indicator is hidden in the response callback before the result is handled.
        showLoading();

        // An empty string is sent when no DeviceID preference has been stored.
        String deviceID = AppUtils.getPreference(context, "DeviceID", "");

        String deviceInfo = PortalUtils.getDeviceInfo(context);

        cPortLoginRequestData oInitOTPData = new cPortLoginRequestData(context);
        oInitOTPData.tp = 1;
        oInitOTPData.TOTP = code;    // Neu Eingegebener Wert
        oInitOTPData.UserName = userName;
        oInitOTPData.Password = password;
        oInitOTPData.PushId = pushId;
        oInitOTPData.DeviceID = deviceID;
        oInitOTPData.DeviceInfo = deviceInfo;
        oInitOTPData.build = "1290";
        oInitOTPData.isModif = 0;

        // The request object is turned into an encoded form body for postForm.
        String requestDataString = PortalUtils.buildEncodedParams(context, oInitOTPData);

        PortalUtils.postForm(context, "/Api/Portal/RegisterPortalUserV6?", requestDataString, new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj oResult) {
                // hideLoading is guarded so that an exception there cannot stop the response from
                // being handled.
                try {
                    hideLoading();
                } catch (Exception ignored) {
                }

                // -1 is shown here directly; every other code goes to handleLoginResponse, where
                // any nonzero value is also treated as a failure.
                if (oResult.Code == -1) {
                    // Serverfehler anzeigen
                    AppUtils.showMessageDialog(context, oResult.ErrorText,
                            context.getString(R.string.strPositiv),
                            context.getString(R.string.strNegativ),
                            0,
                            true);

                } else {
                    // Antwort vom Server verarbeiten
                    handleLoginResponse(oResult);
                }
            }
        });
    }

    /**
     * Unlike registerWithCode, the push id is sent empty and a request timestamp is added.
     */
    public void registerWithAuth0(String code) {
        String deviceID = AppUtils.getPreference(context, "DeviceID", "");

        String deviceInfo = PortalUtils.getDeviceInfo(context);

        cPortLoginAuth0RequestData oInitOTPData = new cPortLoginAuth0RequestData(context);
        oInitOTPData.TOTP = code;    // Neu Eingegebener Wert
        oInitOTPData.EMail = this.email;
        oInitOTPData.SelectedUserName = this.selectedUserName;
        oInitOTPData.DeviceID = deviceID;
        oInitOTPData.DeviceInfo = deviceInfo;
        oInitOTPData.PushId = "";
        oInitOTPData.build = "1290";
        Date oCurDate = new Date();

        // The pattern gives 14 digits: a four-digit year followed by two-digit month, day, hour,
        // minute and second, with no separators.
        oInitOTPData.RequestTime = AppUtils.formatDateDefault(oCurDate, "yyyyMMddHHmmss");

        String requestDataString = PortalUtils.buildEncodedParams(context, oInitOTPData);

        // The loading indicator is shown only after the request body has been built.
        showLoading();
        PortalUtils.postForm(context, "/Api/Portal/RegisterPortalUserAuth0V2?", requestDataString, new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj oResult) {
                hideLoading();

                if (oResult.Code == -1) {
                    // Serverfehler anzeigen
                    if (oResult.HttpStatusCode.equals("404")) {
                        AppUtils.showMessageDialog(context, "Server nicht erreichbar.\nBitte pr\u00fcfen Sie Ihre Internetverbindung und versuchen Sie es sp\u00e4ter erneut.",
                                context.getString(R.string.strPositiv),
                                context.getString(R.string.strNegativ),
                                0,
                                true);
                    } else {
                        AppUtils.showMessageDialog(context, oResult.ErrorText,
                                context.getString(R.string.strPositiv),
                                context.getString(R.string.strNegativ),
                                0,
                                true);
                    }
                } else {
                    // Antwort vom Server verarbeiten
                    handleRegisterResult(oResult);
                }
            }
        });
    }
}
