/*
 * Receives the push token requested in submitPin, builds the PIN registration form with the
 * session id, password and PIN, and posts it to RegisterWebClientPin. The reply goes to a
 * RegisterCallback, which reads the fragment and PIN back from this object.
 */
package app.auth;

import app.secure.AppUtils;
import app.secure.PortalUtils;

import selronor.randstad.com.selronor.classes.cPortalPinRegData;
import selronor.randstad.com.selronor.global.ThisApplication;

class PinSubmitCallback implements PortalUtils.TokenCallback {
    final PinRegistrationFragment fragment;
    final String pin;
    final String password;

    /**
     * The parameter order is password, then PIN, matching the call in submitPin.
     */
    PinSubmitCallback(PinRegistrationFragment fragment, String password, String pin) {
        this.fragment = fragment;
        this.password = password;
        this.pin = pin;
    }

    @Override
    public void onTokenReceived(String pushId) {
        // A non-empty token is sent as "base64:" followed by its URL-safe base64 form; an empty
        // token is sent unchanged as an empty string.
        pushId = !pushId.isEmpty() ? ("base64:" + AppUtils.encodeUrlBase64String(pushId)) : pushId;
        cPortalPinRegData oPinRegData = new cPortalPinRegData(fragment.getContext());
        // The session id comes from the application-wide session manager.
        oPinRegData.SessionID = ThisApplication.sessionManager.getSessionId();
        oPinRegData.Password = this.password;
        oPinRegData.Pin = pin;
        oPinRegData.PushId = pushId;
        oPinRegData.build = "1290";

        String requestDataString = PortalUtils.buildEncodedParams(fragment.getContext(), oPinRegData);
        RegisterCallback callback = new RegisterCallback(this);
        String rsptApiUrl = "/Api/WebClient/RegisterWebClientPin?";
        PortalUtils.postForm(fragment.getContext(), rsptApiUrl, requestDataString, callback);
    }
}
