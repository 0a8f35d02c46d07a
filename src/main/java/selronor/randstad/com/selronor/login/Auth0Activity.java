/*
 * Runs an Auth0 browser login or logout behind a non-cancelable progress dialog, then reports the
 * outcome to MainActivity through intent extras and finishes. The intent extra auth0Type picks the
 * flow: 1200 logs in, and any other value, including the default -1 when the extra is missing,
 * logs out. Login takes two asynchronous steps. The web authentication yields Credentials, and
 * their access token is then sent to the user-info endpoint to get the profile email. Each
 * callback branch dismisses the dialog, starts MainActivity with auth0Success and, where set,
 * auth0Email or auth0Error, and finishes this activity.
 */
package selronor.randstad.com.selronor.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.auth0.android.provider.WebAuthProvider;

import com.auth0.android.Auth0;
import com.auth0.android.Auth0Exception;

import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.AuthenticationException;

import com.auth0.android.callback.Callback;

import com.auth0.android.result.Credentials;
import com.auth0.android.result.UserProfile;

import app.secure.PortalUtils;
import app.secure.PrefsUtils;

import selronor.randstad.com.selronor.MainActivity;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.global.ThisApplication;

public class Auth0Activity extends Activity {

    /**
     * Shown in onCreate and shared by every nested callback; whichever callback ends the flow
     * dismisses it before leaving.
     */
    private ProgressDialog progressDialog;

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth0);

        progressDialog = new ProgressDialog(this, R.style.CustomProgressDialog);
        // Not cancelable, so the user cannot dismiss it while the browser flow is still pending.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // A missing extra yields -1, which falls into the logout branch.
        int auth0Type = getIntent().getIntExtra("auth0Type", -1);
        if (auth0Type == 1200) { // 1200: log in, anything else: log out

            // Records in preferences that an Auth0 login is in progress; this happens before the
            // browser is opened.
            PrefsUtils.setHandleAuth0Login(this, true);

            // The same account object is reused for the AuthenticationAPIClient below, so both
            // steps use the same client id and domain.
            Auth0 account = new Auth0(PortalUtils.getAuth0ClientId(this), PortalUtils.getAuth0Domain(this));
            ThisApplication.sessionManager.mainActivity = null;

            // The scope includes openid, profile and email; the email claim is what handleSuccess
            // later reads from the profile.
            WebAuthProvider.login(account)
                    .withScheme(PortalUtils.getAuth0Scheme(this))
                    .withScope("openid profile email read:messages")
                    .start(this, new Callback() {

                        @Override
                        public void onFailure(Auth0Exception error) {
                            // The error is cast to AuthenticationException so that handleFailure
                            // can read getDescription for the message.
                            handleFailure((AuthenticationException) error);
                        }

                        @Override
                        public void onSuccess(Object result) {
                            handleCredentials((Credentials) result);
                        }

                        // Second step of the login: an empty access token ends the flow with error
                        // (2), and any other token is used to fetch the user profile.
                        public void handleCredentials(Credentials result) {

                            String token = result.getAccessToken();
                            if (!token.equals("")) {

                                AuthenticationAPIClient client = new AuthenticationAPIClient(account);

                                // Locks on this anonymous callback object, not on the activity.
                                // The lock covers only the start of the request, because the
                                // response arrives later in its own callback.
                                synchronized (this) {

                                    client.userInfo(token).start(new Callback() {

                                        @Override
                                        public void onFailure(Auth0Exception error) {
                                            handleFailure((AuthenticationException) error);
                                        }

                                        @Override
                                        public void onSuccess(Object result) {
                                            handleSuccess((UserProfile) result);
                                        }

                                        // Success path: MainActivity gets auth0Success true
                                        // together with the profile email as auth0Email.
                                        public void handleSuccess(UserProfile result) {

                                            progressDialog.dismiss();

                                            String email = result.getEmail();

                                            Intent intent = new Intent(Auth0Activity.this, MainActivity.class);
                                            intent.putExtra("auth0Success", true);
                                            intent.putExtra("auth0Email", email);
                                            startActivity(intent);
                                            finish();
                                        }

                                        // Failure of the user-info request reports error (3). This
                                        // keeps it apart from (2), an empty token, and from
                                        // provider errors raised by the web step.
                                        public void handleFailure(AuthenticationException error) {

                                            progressDialog.dismiss();

                                            Intent intent = new Intent(Auth0Activity.this, MainActivity.class);
                                            intent.putExtra("auth0Success", false);
                                            intent.putExtra("auth0Error", "Fehler beim Anmelden mit Randstad (3)");
                                            startActivity(intent);
                                            finish();
                                        }

                                    });
                                }
                            } else {

                                progressDialog.dismiss();

                                Intent intent = new Intent(Auth0Activity.this, MainActivity.class);
                                intent.putExtra("auth0Success", false);
                                intent.putExtra("auth0Error", "Fehler beim Anmelden mit Randstad (2)");
                                startActivity(intent);
                                finish();
                            }
                        }

                        // Failure of the browser authentication itself; the library's error
                        // description is appended to the message.
                        public void handleFailure(AuthenticationException error) {

                            progressDialog.dismiss();

                            Intent intent = new Intent(Auth0Activity.this, MainActivity.class);
                            intent.putExtra("auth0Success", false);
                            intent.putExtra("auth0Error", "Fehler beim Randstad Authentifizierungsprovider: " + error.getDescription());
                            startActivity(intent);
                            finish();
                        }
                    });

        } else {

            // Logout uses the same client id, domain and scheme as login, so the browser redirect
            // returns to this app.
            WebAuthProvider.LogoutBuilder builder = WebAuthProvider.logout(new Auth0(PortalUtils.getAuth0ClientId(this), PortalUtils.getAuth0Domain(this)));
            builder.withScheme(PortalUtils.getAuth0Scheme(this));
            builder.start(this, new Callback() {
                @Override
                public void onFailure(Auth0Exception error) {
                    handleFailure((AuthenticationException) error);
                }

                @Override
                public void onSuccess(Object result) {
                    handleResult((Void) result);
                }

                // A logout gives no payload, so the Void result is ignored and only auth0Success
                // true is sent.
                public void handleResult(Void result) {

                    progressDialog.dismiss();

                    Intent intent = new Intent(Auth0Activity.this, MainActivity.class);
                    intent.putExtra("auth0Success", true);
                    startActivity(intent);
                    finish();
                }

                // A failed logout is handled exactly like handleResult: the dialog is dismissed,
                // auth0Success is true and no error text is added.
                public void handleFailure(AuthenticationException error) {

                    progressDialog.dismiss();

                    Intent intent = new Intent(Auth0Activity.this, MainActivity.class);
                    intent.putExtra("auth0Success", true);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }
}
