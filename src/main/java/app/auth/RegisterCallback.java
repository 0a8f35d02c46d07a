/*
 * Handles the RegisterWebClientPin reply for a PinSubmitCallback: it hides the fragment's loading
 * indicator and shows -1 errors itself. Every other code goes to the fragment's
 * handleRegisterResponse together with the submitted PIN.
 */
package app.auth;

import app.secure.AppUtils;

import app.api.ResponseCallback;

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;

class RegisterCallback implements ResponseCallback {
    final PinSubmitCallback callback;

    RegisterCallback(PinSubmitCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(DefaultResponseObj oResult) {
        // Guarded so that a failure while hiding the indicator does not stop the response from
        // being handled.
        try {
            callback.fragment.hideLoading();
        } catch (Exception ignored) {
        }

        // Because -1 is handled here, the -1 branch of handleRegisterResponse is not reached
        // through this callback.
        if (oResult.Code == -1) {
            // Serverfehler anzeigen
            AppUtils.showMessageDialog(callback.fragment.context, oResult.ErrorText,
                    callback.fragment.context.getString(R.string.strPositiv),
                    callback.fragment.context.getString(R.string.strNegativ),
                    0,
                    true);

        } else {
            // Antwort vom Server verarbeiten
            callback.fragment.handleRegisterResponse(oResult, callback.pin);
        }
    }
}
