/*
 * Loads the article named by the intent extra sAktuellesID with the current session through
 * postForm, then shows an error dialog or hands the reply to the inherited showNewsResponse.
 */
package selronor.randstad.com.selronor;

import app.api.ResponseCallback;
import app.secure.AppUtils;
import app.secure.PortalUtils;
import selronor.randstad.com.selronor.aktuelles.AktuellesDetailActivity;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cGetNewsMikItemRequest;
import selronor.randstad.com.selronor.global.ThisApplication;

// The employee ("Mik") news article: the Aktuelles detail screen, loading the item with the Mik request.
public class AktuellesMikDetailActivity extends AktuellesDetailActivity {

	@Override
	public void loadNewsItem() {
		cGetNewsMikItemRequest newsRequest = new cGetNewsMikItemRequest(this);
		newsRequest.SessionID = ThisApplication.sessionManager.getSessionId();
		// getStringExtra gives null when the extra is missing; the request is sent anyway.
		newsRequest.AufgabenID = getIntent().getStringExtra("sAktuellesID");

		PortalUtils.postForm(this, "/Api/Portal/getNewsMikItem?", PortalUtils.buildEncodedParams(this, newsRequest), new ResponseCallback() {
			@Override
			public void onResponse(DefaultResponseObj response) {
				// Only Code -1 counts as failure and shows ErrorText; every other code is
				// displayed as news.
				if (response.Code == -1) {
					AppUtils.showMessageDialog(AktuellesMikDetailActivity.this, response.ErrorText, getString(R.string.dialog_title_attention), getString(R.string.dialog_btn_ok), 0, true);
				} else {
					showNewsResponse(response);
				}
			}
		});
	}
}
