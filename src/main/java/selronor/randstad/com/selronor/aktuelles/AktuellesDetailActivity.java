/*
 * Shows one news item on a portrait-locked screen. onCreate builds the custom action bar from the
 * "sTitle" extra and sets up the WebView with JavaScript and a link-routing client. It then stores
 * the "sAktuellesID" extra in newsId and calls loadNewsItem. loadNewsItem posts the session ID and
 * newsId to the portal's getNewsItemV2 endpoint. Its callback shows a dialog for code -1 and
 * otherwise passes the response to showNewsResponse, which renders the "htmlContent" HTML or shows
 * the error text. Links tapped in the page go through UrlOverrideClient.
 */
package selronor.randstad.com.selronor.aktuelles;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import org.json.JSONObject;

import app.api.ResponseCallback;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cPortalgetNewsItemV2Request;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.SessionActivity;
import app.secure.AppUtils;
import app.secure.PortalUtils;

public class AktuellesDetailActivity
	extends SessionActivity
{

	/**
	 * Assigned in onCreate before loadNewsItem runs, so showNewsResponse can render into it.
	 */
	WebView webView;
	/**
	 * Sent as AufgabenID by loadNewsItem; it is null if the starting intent lacks the
	 * "sAktuellesID" extra.
	 */
	String newsId;

	private void setupActionBar() {
		ActionBar ab = this.getSupportActionBar();

		if (ab != null) {
			ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray_primary)));
			ab.setDisplayShowTitleEnabled(false);
			ab.setDisplayShowCustomEnabled(true);
			ab.setDisplayUseLogoEnabled(false);
			ab.setDisplayShowHomeEnabled(false);

			ab.setCustomView(R.layout.actionbar_newsdetail);
			// Setting only DISPLAY_SHOW_CUSTOM clears the other display flags, so the bar shows
			// just the custom layout.
			ab.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);

			TextView tv = ((TextView)ab.getCustomView().findViewById(R.id.textAktuelles));
			tv.setText(getIntent().getStringExtra("sTitle"));

			((ImageView)ab.getCustomView().findViewById(R.id.ivBack))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The back arrow in the custom layout closes this screen.
						AktuellesDetailActivity.this.finish();

					}
				});
		}
	}

	/**
	 * Decides where a tapped link opens. Google Drive file links stay in this WebView, and every
	 * other URL goes to an external app through ACTION_VIEW. Both overloads hold the same logic:
	 * the WebResourceRequest one serves API 24 and later, the String one older devices.
	 */
	public class UrlOverrideClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			String url = request.getUrl().toString();
			String urlStart = url.substring(0,5);
			String urlEnd = url.substring(url.length()-5, url.length());
			// Wenn es ein pdf ist
			if(urlEnd.contains(".pdf")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				return true;
			}
			else {
				// Wenn es sich um einen Link handelt
				if (urlStart.equals("https")) {
					// Google-Drive-Dateien direkt im WebView laden
					if(url.contains("https://drive.google.com/file")) {
						// Returning true after loadUrl stops the WebView from also handling the
						// original navigation.
						view.loadUrl(url);
						return true;
					}
					else {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
						return true;
					}
				} else {
					// Non-https schemes such as http, mailto or tel also go to an external app.
					// Every branch returns true, so the WebView never follows a link on its own.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
					return true;
				}
			}
		}

		/**
		 * Same routing as the WebResourceRequest overload, for callers that pass the URL as a
		 * string.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)  {
			String urlStart = url.substring(0,5);
			String urlEnd = url.substring(url.length()-5, url.length());
			// Wenn es ein pdf ist
			if(urlEnd.contains(".pdf")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				return true;
			}
			else {
				// Wenn es sich um einen Link handelt
				if (urlStart.equals("https")) {
					// Google-Drive-Dateien direkt im WebView laden
					if(url.contains("https://drive.google.com/file")) {
						view.loadUrl(url);
						return true;
					}
					else {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
						return true;
					}
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
					return true;
				}
			}
		}
	}

	public void showNewsResponse(DefaultResponseObj response) {

		// Code -1 shows a fixed offline message, 0 renders the page, and any other code shows the
		// server's ErrorText. On the loadNewsItem path, -1 is handled before this method is
		// called.
		switch (response.Code) {
			case -1: {
				//Server nicht erreichbar
				AppUtils.showMessageDialog(this, "Server nicht erreichbar.\nBitte pr\u00fcfen Sie Ihre Internetverbindung und versuchen Sie es sp\u00e4ter erneut.", getString(R.string.dialog_title_attention), getString(R.string.dialog_btn_ok), 0 ,true);
			} break;
			case 0: {
				JSONObject jsonObj = response.Obj;
				// A missing "htmlContent" key yields "", which loads an empty page.
				String newsText = AppUtils.getJsonString(jsonObj, "htmlContent", "");
				newsText = newsText.replace("//", "/");
				// A null base URL gives the page an about:blank origin, so relative links in the
				// HTML do not resolve against the portal.
				webView.loadDataWithBaseURL(null,newsText,"text/html","UTF-8",null);
			}break;
			default:{
				AppUtils.showMessageDialog(this, response.ErrorText, getString(R.string.dialog_title_attention), getString(R.string.dialog_btn_ok), 0 ,true);
			}
		}
	}

	public void loadNewsItem () {

		// The request needs the current session, so the session manager must hold one when this
		// runs.
		String sessionId = ThisApplication.sessionManager.getSessionId();

		cPortalgetNewsItemV2Request newsRequest = new cPortalgetNewsItemV2Request(this);
		newsRequest.SessionID = sessionId;
		newsRequest.AufgabenID = newsId;


		// Parameters are form-encoded from the request object's fields. The path already ends in
		// "?", and the result arrives later through the callback.
		PortalUtils.postForm(this, "/Api/Portal/V1/getNewsItemV2?", PortalUtils.buildEncodedParams(this, newsRequest), new ResponseCallback() {
			@Override
			public void onResponse(DefaultResponseObj response) {
				// Code -1 means the server was unreachable. ErrorText then shows either the
				// server's text or DefaultResponseObj's default offline message.
				if (response.Code == -1) {
					//Server nicht erreichbar
					AppUtils.showMessageDialog(AktuellesDetailActivity.this, response.ErrorText, getString(R.string.dialog_title_attention), getString(R.string.dialog_btn_ok), 0 ,true);
				} else {
					showNewsResponse(response);
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_aktuelles_detail);

		setupActionBar();

		webView = (WebView) findViewById(R.id.webview);
		// JavaScript is enabled so scripts inside the delivered news HTML can run.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.canGoBackOrForward(0);
		// The client is set before any content loads, so every link tap is routed through
		// UrlOverrideClient.
		webView.setWebViewClient(new UrlOverrideClient());

		// newsId must be read before loadNewsItem, because the request copies it into AufgabenID.
		newsId = getIntent().getStringExtra("sAktuellesID");
		loadNewsItem();
	}
}
