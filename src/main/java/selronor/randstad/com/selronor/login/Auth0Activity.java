package selronor.randstad.com.selronor.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.auth0.android.provider.WebAuthProvider;

import auth.AuthAccount;
import auth.AuthError;

import authentication.AuthenticationClient;
import authentication.AuthenticationError;

import callback.ResultCallback;

import result.TokenCredentials;
import result.UserProfile;

import app.secure.PortalUtils;
import app.secure.PrefsUtils;

import selronor.randstad.com.selronor.MainActivity;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.global.ThisApplication;

public class Auth0Activity extends Activity {

    private ProgressDialog progressDialog;

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth0);

        progressDialog = new ProgressDialog(this, R.style.CustomProgressDialog);
        progressDialog.setCancelable(false);
        progressDialog.show();

        int extaType = getIntent().getIntExtra("auth0Type", -1);
        if (extaType == 1200) { // 1200: log in, anything else: log out

            PrefsUtils.setHandleAuth0Login(this, true);

            AuthAccount account = new AuthAccount(PortalUtils.getModeTitle(this), PortalUtils.getModeSubtitle(this));
            ThisApplication app = (ThisApplication) getApplicationContext();
            ThisApplication.sessionManager.mainActivity = null;

            WebAuthProvider.c(account)
                    .b(PortalUtils.getModeDescription(this))
                    .c("openid profile email read:messages")
                    .a(this, new ResultCallback() {

                        @Override
                        public void onFailure(AuthError error) {
                            handleFailure((AuthenticationError) error);
                        }

                        @Override
                        public void onSuccess(Object result) {
                            handleCredentials((TokenCredentials) result);
                        }

                        public void handleCredentials(TokenCredentials result) {

                            String token = result.getAccessToken();
                            if (!token.equals("")) {

                                AuthenticationClient client = new AuthenticationClient(account);

                                synchronized (this) {

                                    client.getUserInfo(token).start(new ResultCallback() {

                                        @Override
                                        public void onFailure(AuthError error) {
                                            handleFailure((AuthenticationError) error);
                                        }

                                        @Override
                                        public void onSuccess(Object result) {
                                            handleSuccess((UserProfile) result);
                                        }

                                        public void handleSuccess(UserProfile result) {

                                            progressDialog.dismiss();

                                            String username = result.getEmail();

                                            Intent intent = new Intent(Auth0Activity.this, MainActivity.class);
                                            intent.putExtra("auth0Success", true);
                                            intent.putExtra("auth0Email", username);
                                            startActivity(intent);
                                            finish();
                                        }

                                        public void handleFailure(AuthenticationError error) {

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

                        public void handleFailure(AuthenticationError error) {

                            progressDialog.dismiss();

                            Intent intent = new Intent(Auth0Activity.this, MainActivity.class);
                            intent.putExtra("auth0Success", false);
                            intent.putExtra("auth0Error", "Fehler beim Randstad Authentifizierungsprovider: " + error.getDescription());
                            startActivity(intent);
                            finish();
                        }
                    });

        } else {

            WebAuthProvider.LogoutBuilder builder = WebAuthProvider.d(new AuthAccount(PortalUtils.getModeTitle(this), PortalUtils.getModeSubtitle(this)));
            builder.b(PortalUtils.getModeDescription(this));
            builder.a(this, new ResultCallback() {
                @Override
                public void onFailure(AuthError error) {
                    handleFailure((AuthenticationError) error);
                }

                @Override
                public void onSuccess(Object result) {
                    handleResult((Void) result);
                }

                public void handleResult(Void result) {

                    Intent intent = new Intent(Auth0Activity.this, MainActivity.class);
                    intent.putExtra("auth0Success", true);
                    startActivity(intent);
                    finish();
                }

                public void handleFailure(AuthenticationError error) {

                    Intent intent = new Intent(Auth0Activity.this, MainActivity.class);
                    intent.putExtra("auth0Success", true);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }
}
