/*
 * Shows the portal terms of use from a localized HTML asset in a WebView that refuses all
 * navigation. onCreate locks portrait, sets up the custom action bar and disables the session
 * timeout when no session id is set. It then enables JavaScript, installs PortalUrlBlocker and
 * resolves the asset URL through PortalUtils. Finally it picks an initial zoom from the screen
 * density and loads the page.
 */
package selronor.randstad.com.selronor.rechtliches;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.secure.PortalUtils;

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.SessionActivity;

public class Nutzungsbedingungen_PortalActivity extends SessionActivity
{
    /**
     * Custom action bar titled for the portal terms; its back arrow finishes the activity.
     */
    private void setupActionBar()
    {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.PrimaryBlueLight)));
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setCustomView(R.layout.custom_action_bar_dialog);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            View view = actionBar.getCustomView();
            TextView titleView = view.findViewById(R.id.custom_session_title);
            titleView.setText("Nutzungsbedingungen Portal");
            ImageView backImg = view.findViewById(R.id.btn_back);
            backImg.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_nutzungsbedingungen_portal);
        setupActionBar();
        if (ThisApplication.sessionManager.getSessionId().equals(""))
        {
            setTimeoutEnabled(false);
        }

        WebView myWebView = (WebView) findViewById(R.id.nutzungsbedingungen_portal_box);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.canGoBackOrForward(0);
        // The blocker is in place before loadUrl. The initial load goes through, while link taps
        // inside the page are swallowed.
        myWebView.setWebViewClient(new PortalUrlBlocker());


        setupActionBar();

        String urlFile = PortalUtils.getLocalizedAssetUrl(this,"texte/rechtliches/allgemeine_nutzungsbedingungen_mein_randstad_portal_2", "html");

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The known densities map to fixed zoom percentages of about 80 per density unit, with 3.0
        // set slightly above that at 245. Any other density uses 80 × density, rounded; for
        // example, 2.625 gives 210 and 2.75 gives 220.
        int initScale;
        // The comparison uses exact float equality, which matches the listed buckets because they
        // are exactly representable; a value such as 2.99 goes to the formula branch instead.
        if (metrics.density == 3.0)
        {
            initScale = 245;
        }
        else if (metrics.density == 2.0)
        {
            initScale = 160;
        }
        else if (metrics.density == 1.5)
        {
            initScale = 120;
        }
        else if (metrics.density == 1.0)
        {
            initScale = 80;
        }
        else
        {
            initScale = Math.round(80 * metrics.density);
        }
        myWebView.loadUrl(urlFile);
        // setInitialScale takes a percentage, so a 2.0 screen starts at 160 percent zoom.
        myWebView.setInitialScale(initScale);
    }

    /**
     * Both overloads return true, which tells the WebView the host handled the link, so the page
     * never changes. The String form is the one older Android versions call.
     */
    public class PortalUrlBlocker extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            // Block all navigation inside the webview.
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Block all navigation inside the webview.
            return true;
        }
    }
}
