/*
 * Lets the user choose between setting up biometric login, setting up a PIN, or skipping. The
 * biometric button is shown only when PortalUtils reports biometrics as available; the PIN button
 * is always shown. Each choice opens a non-cancelable dialog fragment targeted at this fragment,
 * which reports back through the two listener interfaces it implements. On a result it accepts, it
 * asks its own host, cast to Refreshable, to refresh and then dismisses itself.
 */
package app.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.view_components.BaseFragment;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;
import app.secure.AppUtils;
import app.secure.PortalUtils;

public class LoginOptionsFragment extends BaseFragment implements LoginFragment.LoginResultListener, PinRegistrationFragment.OnPinRegisteredListener {

    private TextView messageText;
    private UIRSPTButton biometricLoginButton;
    private UIRSPTButton pinLoginButton;
    private UIRSPTButton skipButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_options, container, false);

        messageText = (TextView)view.findViewById(R.id.messageText);
        pinLoginButton = (UIRSPTButton)view.findViewById(R.id.button_select_pin);
        biometricLoginButton = (UIRSPTButton)view.findViewById(R.id.button_select_biometric);
        skipButton = (UIRSPTButton)view.findViewById(R.id.button_select_skip);
        ImageView biometricIcon = (ImageView)view.findViewById(R.id.login_options_icon);
        biometricIcon.setImageResource(AppUtils.getDrawableId("bio", context));

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The message text also changes with biometric availability.
        if(PortalUtils.isBiometricAvailable(context))
        {
            messageText.setText(context.getString(R.string.create_login_message));
            pinLoginButton.setVisibility(View.VISIBLE);
            biometricLoginButton.setVisibility(View.VISIBLE);
        }
        else
        {
            messageText.setText(context.getString(R.string.create_login_message_biometrie));
            pinLoginButton.setVisibility(View.VISIBLE);
            biometricLoginButton.setVisibility(View.GONE);
        }

        biometricLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // loggedIn false makes the biometric dialog's cancel button read as skip and only
                // dismiss, so choosing it never clears stored ids.
                BiometricLoginFragment biometricLoginFragment = new BiometricLoginFragment();
                biometricLoginFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Dialog);
                biometricLoginFragment.setCancelable(false);
                // The target fragment links the dialog back to this fragment so its result reaches
                // onLoginResult or onPinRegistered.
                biometricLoginFragment.setTargetFragment(LoginOptionsFragment.this, -1);
                biometricLoginFragment.loggedIn = false;
                biometricLoginFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "");
            }
        });

        pinLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PinRegistrationFragment pinRegistrationFragment = new PinRegistrationFragment();
                pinRegistrationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Dialog);
                pinRegistrationFragment.setCancelable(false);
                pinRegistrationFragment.setTargetFragment(LoginOptionsFragment.this, -1);
                pinRegistrationFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "");
            }
        });

        return view;
    }

    /**
     * The pinRegistered argument is not checked. Refresh and dismiss happen only when a host is
     * found; a host that is not Refreshable makes the cast throw.
     */
    @Override
    public void onPinRegistered(boolean pinRegistered) {
        // Close the login options once a PIN has been registered
        Refreshable refreshable = (Refreshable) findHost();

        if(refreshable != null)
        {
            refreshable.refresh();
            dismiss();
        }
    }

    @Override
    public void onLoginResult(boolean relogin, boolean closeBiometric) {
        // Only relogin false, as sent after a successful login, refreshes the host and dismisses;
        // closeBiometric is not read.
        if(!relogin) {
            Refreshable refreshable = (Refreshable) findHost();

            if (refreshable != null) {
                refreshable.refresh();
                dismiss();
            }
        }
    }

    /**
     * Callback that the host of this fragment implements to reload its content after a login
     * method has been set up.
     */
    public interface Refreshable {
        void refresh();
    }
}
