/*
 * Shows a message with the number of days from sessionManager.passwordDays and two buttons. Either
 * button dismisses this fragment and reports the choice to the host returned by findHost: the
 * submit button reports true and the reset button reports false.
 */
package app.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.BaseFragment;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;

/**
 * The password expires soon (PassWChangeState 1): change it now or later. The answer goes to the
 * host (PasswordDialogListener); "now" leads to PasswordChangeDialog.
 */
public class PasswordRequiredDialog extends BaseFragment {

    public interface PasswordDialogListener {
        void onPasswordDialogResult(boolean success);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_required_dialog, container, false);

        TextView messageText = view.findViewById(R.id.messageText);
        // passwordDays is the format argument of the string resource, so the text shows whatever
        // count the session currently holds.
        messageText.setText(context.getString(R.string.password_expires_text, ThisApplication.sessionManager.passwordDays));

        UIRSPTButton changeButton = view.findViewById(R.id.buttonSubmit);
        UIRSPTButton laterButton = view.findViewById(R.id.buttonReset);
        changeButton.setOnClickListener(v -> close(true));
        laterButton.setOnClickListener(v -> close(false));
        return view;
    }

    private void close(boolean changeNow) {
        // A host that does not implement PasswordDialogListener makes this cast throw
        // ClassCastException. A null host passes the cast; the dialog is then dismissed without
        // any callback.
        PasswordDialogListener listener = (PasswordDialogListener) findHost();
        dismiss();
        if (listener != null) {
            listener.onPasswordDialogResult(changeNow);
        }
    }
}
