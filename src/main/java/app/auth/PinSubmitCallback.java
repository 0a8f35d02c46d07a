package app.auth;

import app.secure.AppUtils;
import app.secure.PortalUtils;

import selronor.randstad.com.selronor.classes.cPortalPinRegData;
import selronor.randstad.com.selronor.global.ThisApplication;

class PinSubmitCallback implements PortalUtils.TokenCallback {
    final PinRegistrationFragment f;
    final String pin;
    final String password;

    PinSubmitCallback(PinRegistrationFragment f, String password, String pin) {
        this.f = f;
        this.password = password;
        this.pin = pin;
    }

    @Override
    public void onTokenReceived(String pushId) {
        ThisApplication app = (ThisApplication) f.getContext().getApplicationContext();
        pushId = !pushId.isEmpty() ? ("base64:" + AppUtils.encodeUrlBase64String(pushId)) : pushId;
        cPortalPinRegData oPinRegData = new cPortalPinRegData(f.getContext());
        oPinRegData.SessionID = ThisApplication.sessionManager.getSessionId();
        oPinRegData.Password = this.password;
        oPinRegData.Pin = pin;
        oPinRegData.PushId = pushId;
        oPinRegData.build = "1290";

        String requestDataString = PortalUtils.buildEncodedParams(f.getContext(), oPinRegData);
        RegisterCallback callback = new RegisterCallback(this);
        String rsptApiUrl = "/Api/WebClient/RegisterWebClientPin?";
        PortalUtils.postForm(f.getContext(), rsptApiUrl, requestDataString, callback);
    }
}
