/*
 * Shows a localized legal-notice HTML asset in a WebView, zoomed according to the screen density.
 * onCreate turns off the session timeout when no session id is set, then resolves and loads the
 * asset URL and sets the initial zoom. The nested client cancels every navigation the page itself
 * starts, so links inside the page do not open.
 */
package selronor.randstad.com.selronor;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.secure.PortalUtils;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.SessionActivity;

public class ImpressumActivity extends SessionActivity {


    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null) {

            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.primaryColorLight)));
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setCustomView(R.layout.actionbar_text);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            //Edit ActionItems
            TextView titleTextView = actionBar.getCustomView().findViewById(R.id.actionbar_text);
            titleTextView.setText(getString(R.string.title_impressum));
            ImageView backArrow = actionBar.getCustomView().findViewById(R.id.backArrow);
            backArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.impressum_view);
        if (ThisApplication.sessionManager.getSessionId().equals("")) {
            setTimeoutEnabled(false);
        }




        final WebView webView = (WebView) this.findViewById(R.id.impressumWebView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.canGoBackOrForward(0);
        webView.setWebViewClient(new UrlBlockingWebViewClient());
        setupActionBar();



        String url = "texte/rechtliches/Impressum20210607";
        // The asset path and its extension are passed to the localization helper, which returns
        // the URL to load.
        String currentLoadedUrl = PortalUtils.getLocalizedAssetUrl(this, url, "html");

        // Initial zoom in percent is round(80 × density) by default, with fixed values for
        // densities 1, 1.5, 2 and 3. Example: density 2.625 gives round(210) = 210, while density
        // 3.0 gives 245 instead of the computed 240.
        final float scale = this.getResources().getDisplayMetrics().density;
        int zoomVector = Math.round(80 * scale);
        if(scale == 3.0){
            zoomVector = 245;
        }else if(scale == 2){
            zoomVector = 160;
        }else if(scale == 1.5){
            zoomVector = 120;
        }else if(scale == 1){
            zoomVector = 80;
        }

        webView.loadUrl(currentLoadedUrl);
        webView.setInitialScale(zoomVector);

    }
    /**
     * Returning true from both overloads cancels navigations triggered from the page. loadUrl
     * calls made by the app do not pass through these methods, so the initial asset still loads.
     */
    public class UrlBlockingWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true; //Indicates WebView to NOT load the url;
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return true; //Indicates WebView to NOT load the url;
        }
    }



}
