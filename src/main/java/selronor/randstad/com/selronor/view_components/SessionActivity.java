/*
 * Base activity that ends an idle session, returns the user to a login, blocks screenshots and
 * shows a blocking dialog on rooted devices. A Handler timer of timeoutMinutes restarts on resume
 * and on each user interaction, and stops on pause. When the timer fires, or on the first resume
 * after app start, checkTimeout compares the elapsed minutes with the limit. On timeout it either
 * launches Auth0Activity or marks login as required and shows a login dialog chosen by
 * PortalUtils.getLoginType. authInProgress skips one timeout check so a login under way is not cut
 * off.
 */
package selronor.randstad.com.selronor.view_components;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.auth.BiometricLoginFragment;
import base.BaseActivity;
import app.branch.LayoutFragment;
import com.scottyab.rootbeer.RootBeer;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import app.login.LoginFragment;
import app.secure.AppState;
import app.secure.AppUtils;
import app.secure.KsaCache;
import app.secure.PortalUtils;
import app.secure.PrefsUtils;
import selronor.randstad.com.selronor.MainActivity;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.login.Auth0Activity;

public abstract class SessionActivity extends BaseActivity implements LoginFragment.RefreshListener {

    /**
     * Unregistered in signOut. This class never registers it.
     */
    public MainActivity.BadgeReceiver broadcastReceiver = null;
    private boolean timeoutEnabled = true;
    /**
     * Time of the last user interaction. Each non-start timeout check clears it, so a check
     * without a newer interaction does nothing.
     */
    private Date lastInteraction = null;
    /**
     * Idle limit used both as the timer delay and in the elapsed-time comparison.
     */
    private int timeoutMinutes = 20;
    private Handler timeoutHandler = null;

    /**
     * When true, the next checkTimeout call resets it and skips the check.
     */
    public boolean authInProgress = false;

    /**
     * Posted by startTimer. It runs only if the timer is neither restarted nor stopped for
     * timeoutMinutes.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            checkTimeout(false);
        }
    };

    /**
     * With fromAppStart it compares against ThisApplication.lastDate, otherwise against
     * lastInteraction, and each timestamp is cleared once it is read. Minutes are truncated: 19
     * min 59 s counts as 19 and stays under a limit of 20, while 20 min 1 s counts as 20 and times
     * out. When the timeout is disabled, it returns after clearing the timestamp.
     */
    private void checkTimeout(boolean fromAppStart) {

        // While an authentication is in progress, no timeout occurs
        if (authInProgress) {
            setAuthInProgress(false);
            return;
        }

        long difference, differenceInMinutes;

        if (fromAppStart) {

            if (ThisApplication.lastDate == null) return;

            difference = new Date().getTime() - ThisApplication.lastDate.getTime();
            differenceInMinutes = TimeUnit.MILLISECONDS.toMinutes(difference);

            ThisApplication.lastDate = null;

            if (differenceInMinutes < this.timeoutMinutes || !this.timeoutEnabled) return;

        } else {

            if (lastInteraction == null) return;

            difference = new Date().getTime() - lastInteraction.getTime();
            differenceInMinutes = TimeUnit.MILLISECONDS.toMinutes(difference);

            lastInteraction = null;

            if (differenceInMinutes < this.timeoutMinutes || !this.timeoutEnabled) return;
        }

        int loginType = PortalUtils.getLoginType(this);
        // True for an idle timeout inside the app, false for a timeout found at app start.
        ThisApplication.sessionManager.sessionTimedOut = !fromAppStart;

        // Type 0 goes through Auth0Activity. Every other type shows a login dialog over the
        // current screen.
        if (loginType == 0) startAuth0Login();
        else {
            ThisApplication.sessionManager.loginRequired = true;
            showLoginScreen();
        }
    }

    /**
     * auth0Type and the request code are both 1300, and this activity finishes right after
     * launching it.
     */
    public void startAuth0Login() {
        Intent intent = new Intent(this, Auth0Activity.class);
        intent.putExtra("auth0Type", 1300);
        startActivityForResult(intent, 1300);
        finish();
    }

    /**
     * Removes any pending check before posting a new one, so at most one timeout runnable is ever
     * queued. The delay is timeoutMinutes * 60 * 1000 ms, which is 1,200,000 for 20 minutes.
     */
    private void startTimer() {

        // Stop old timer first
        stopTimer();

        // Reset timer to timeoutMinutes
        this.timeoutHandler = new Handler();
        this.timeoutHandler.postDelayed(this.timeoutRunnable, this.timeoutMinutes * 60 * 1000);
    }

    private void stopTimer() {

        // Passing null removes every callback and message on this handler, including the timeout
        // runnable.
        if (this.timeoutHandler != null) this.timeoutHandler.removeCallbacksAndMessages(null);
        this.timeoutHandler = null;
    }

    /**
     * Clears the session id, the PIN and biometric ids, the stored login response and several
     * preferences, and resets session fields, culture code and base URL. It then shows the login
     * screen, which appears because loginRequired is now true.
     */
    public void signOut() {
        ThisApplication t = (ThisApplication) this.getApplication();

        PortalUtils.clearSessionId(t);
        ThisApplication.sessionManager.setSessionId("");
        ThisApplication.sessionManager.loginRequired = true;
        AppState.mainActivity = null;
        ThisApplication.sessionManager.errorCode = 0;
        ThisApplication.sessionManager.passwordDays = 0;
        ThisApplication.sessionManager.environment = -1;

        PortalUtils.clearPinId(this);
        PortalUtils.clearBioIdV2(this);
        PortalUtils.clearBioIdV3(this);
        PortalUtils.clearLoginResponse(this);
        PortalUtils.saveSessionId(t,"");
        PrefsUtils.setCultureCode(this, "de-DE");
        ThisApplication.sessionManager.setBaseUrl("https://app3.portal.example");
        ThisApplication.sessionManager.hasQuickLogin = false;

        // Preference file that also holds SessionID. apply writes the edits asynchronously.
        SharedPreferences.Editor editor = getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE).edit();
        editor.remove("SessionID");
        KsaCache.setKsaValue(this,null);
        editor.remove("AcceptNUB");
        editor.remove(AppUtils.falseLoginTimeKey);
        editor.apply();

        AppState.mainActivity = null;
        // unregisterReceiver throws when the receiver is not registered. That exception is
        // swallowed, so sign-out always reaches the login screen.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {}

        showLoginScreen();
    }

    /**
     * Setting authInProgress first makes the next timeout check do nothing while the user logs in
     * again.
     */
    public void logoutAndReset() {
        setAuthInProgress(true);
        signOut();
    }

    /**
     * Stops the idle timer first, so it cannot fire during login. Nothing is shown unless
     * loginRequired is set, and a login type outside 0 to 3 also shows nothing.
     */
    public void showLoginScreen() {

        this.setTimeoutEnabled(false);

        if (ThisApplication.sessionManager.loginRequired) {

            BaseFragment loginScreen;
            int loginType = PortalUtils.getLoginType(this);

            switch (loginType) {
                // Types 0 and 2 use two different LoginFragment classes. Types 1 and 3 both use
                // the biometric dialog with loggedIn set.
                case 0:
                    loginScreen = new LoginFragment();
                    loginScreen.setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_theme);
                    loginScreen.setCancelable(false);
                    loginScreen.show(this.getSupportFragmentManager(), "");
                    break;
                case 1:
                    BiometricLoginFragment biometricLogin = new BiometricLoginFragment();
                    biometricLogin.setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_theme);
                    biometricLogin.setCancelable(false);
                    biometricLogin.loggedIn = true;
                    biometricLogin.show(this.getSupportFragmentManager(), "");
                    break;
                case 2:
                    loginScreen = new app.auth.LoginFragment();
                    loginScreen.setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_theme);
                    loginScreen.setCancelable(false);
                    loginScreen.show(this.getSupportFragmentManager(), "");
                    break;
                case 3:
                    BiometricLoginFragment biometricLoginFragment = new BiometricLoginFragment();
                    biometricLoginFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_theme);
                    biometricLoginFragment.setCancelable(false);
                    biometricLoginFragment.loggedIn = true;
                    biometricLoginFragment.show(this.getSupportFragmentManager(), "");
                    break;
            }
        }
    }

    /**
     * Enabling restarts the full timeout period, and disabling removes the pending check.
     */
    public void setTimeoutEnabled(boolean timeoutEnabled) {

        this.timeoutEnabled = timeoutEnabled;

        if (timeoutEnabled) startTimer();
        else this.stopTimer();
    }

    public void setAuthInProgress(boolean authInProgress) {
        this.authInProgress = authInProgress;
    }

    /**
     * Acts only when the handle-Auth0 preference is set, and clears that preference so the result
     * is handled once. It skips the next timeout check, marks login as not required and opens
     * LoginFragment with auth0Success plus either auth0Email or auth0Error.
     */
    protected void onAuthResult(boolean success, String parameter, String reason) {

        if (PrefsUtils.getHandleAuth0Login(this)) {

            PrefsUtils.setHandleAuth0Login(this, false);
            this.setAuthInProgress(true);

            ThisApplication.sessionManager.loginRequired = false;

            LoginFragment loginFragment = new LoginFragment();

            Bundle args = new Bundle();

            args.putBoolean("auth0Success", success);

            if (success) {
                args.putString("auth0Email", parameter);

            } else {
                args.putString("auth0Error", reason);
            }
            loginFragment.setArguments(args);

            loginFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_theme);
            loginFragment.setCancelable(false);
            loginFragment.show(this.getSupportFragmentManager(), "");
        }
    }

    /**
     * Restarts the Auth0 flow with type and request code 1200, then closes this activity.
     */
    @Override
    public void refresh() {
        Intent intent = new Intent(this, Auth0Activity.class);
        intent.putExtra("auth0Type", 1200);
        startActivityForResult(intent, 1200);
        finish();
    }

    /**
     * Wraps the base context with ViewPump so its inflation interceptors apply to this activity's
     * views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Session timeout in debug mode to 20 mins
        if (Debug.isDebuggerConnected()) timeoutMinutes = 20;

        // Records the current screen's class name with the app's package prefix removed.
        ThisApplication.sessionManager.screenName = this.getLocalClassName().replace("selronor.randstad.com.selronor.","");

        // From API 33 the screen is only kept out of the recent-apps preview. Older versions set
        // FLAG_SECURE, which also blocks screenshots and screen recording.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.setRecentsScreenshotEnabled(false);
        } else {
            try {
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            } catch (Exception e) {
            }
        }

        // Any failure of the root check is ignored, and the activity then opens normally.
        try {

            RootBeer rootBeer = new RootBeer(this);

            if (rootBeer.isRooted()) {

                // Not cancelable, so back or an outside tap cannot dismiss it.
                LayoutFragment layoutFragment = new LayoutFragment();
                layoutFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_theme);
                layoutFragment.setCancelable(false);
                layoutFragment.show(this.getSupportFragmentManager(), "");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the timer here means no timeout fires while the activity is in the background.
        stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after launch consumes started, so only that resume compares against
        // ThisApplication.lastDate.
        if (ThisApplication.started) {
            ThisApplication.started = false;
            checkTimeout(true);
        }
        // Runs even when the timeout is disabled; checkTimeout then returns without acting.
        startTimer();
    }

    /**
     * Called by the platform for key and touch events, and by BaseFragment's window wrapper for
     * touches inside its dialogs.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // Store date of interaction
        lastInteraction = new Date();

        // Stop old timer first
        stopTimer();

        // Reset timer to timeoutMinutes
        if (timeoutEnabled) startTimer();
    }
}
