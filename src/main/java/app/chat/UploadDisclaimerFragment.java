/*
 * Shows the chat upload terms in a WebView and records the user's acceptance with the portal. The
 * accept button stays disabled until the checkbox is ticked; pressing it posts the session ID to
 * setUploadDisclaimerAccept. On Code 0 a confirm dialog appears, and its button reports true to
 * the DisclaimerListener host and dismisses. Errors only show a message, and the back button
 * reports false.
 */
package app.chat;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import app.api.ResponseCallback;

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cGeneralSessionRequest;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.BaseFragment;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;
import selronor.randstad.com.selronor.view_components.UIRSPTCheckbox;

import app.secure.AppUtils;
import app.secure.PortalUtils;

public class UploadDisclaimerFragment extends BaseFragment {
    private UIRSPTButton acceptButton;
    private UIRSPTCheckbox acceptCheckbox;
    private ImageButton backButton;

    /**
     * Since onCreateView makes the dialog non-cancelable, back is the way out short of accepting;
     * it reports false to the host before dismissing.
     */
    private void setupBackButton(View root) {
        backButton = (ImageButton) root.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisclaimerListener host= (DisclaimerListener) findHost();
                if (host!=null) host.onDisclaimerResult(false);
                dismiss();
            }
        });
    }
    
    /**
     * Reached for every code except -1; a non-zero code shows the server text and keeps the dialog
     * open. On success the host learns of acceptance only when the confirmation is closed, not
     * when the response arrives.
     */
    private void handleDisclaimerResponse(DefaultResponseObj resp) {
        if (resp.Code != 0) {
            AppUtils.showMessageDialog(context, resp.ErrorText,context.getString(R.string.app_name), context.getString(R.string.cmd_close), 0, true);
        } else {
            AppUtils.showConfirmDialog(context, context.getString(R.string.chat_disclaimer_accept_success),"",context.getString(R.string.cmd_close), 0, true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    DisclaimerListener host= (DisclaimerListener) findHost();
                    if (host!=null) host.onDisclaimerResult(true);
                    dismiss();
                }
            });
        }
    }

    public interface DisclaimerListener {
        void onDisclaimerResult(boolean result);
    }

    /**
     * Only the session ID is sent, form-encoded from cGeneralSessionRequest; the loading indicator
     * is hidden before the response is evaluated.
     */
    private void sendDisclaimerAccept() {
        showLoading();

        ThisApplication appState = ((ThisApplication)context.getApplicationContext());
        cGeneralSessionRequest req = new cGeneralSessionRequest(context);
        req.SessionID = appState.sessionManager.getSessionId();
        String postData = PortalUtils.buildEncodedParams(context, req);

        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj resp) {
                hideLoading();
                // Code -1 is shown here directly; all others go through handleDisclaimerResponse.
                if (resp.Code == -1) {
                    AppUtils.showMessageDialog(context, resp.ErrorText,context.getString(R.string.app_name), context.getString(R.string.cmd_close), 0, true);
                } else {
                    handleDisclaimerResponse(resp);
                }
            }

        };

        PortalUtils.postForm(context, "/Api/Portal/setUploadDisclaimerAccept?", postData, respCallback);

    }

    View.OnClickListener acceptClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendDisclaimerAccept();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        // Non-cancelable, so the dialog closes only through the back button or a confirmed
        // acceptance.
        setCancelable(false);
        View view = inflater.inflate(R.layout.fragment_disclaimer, container, false);

        setupBackButton(view);

        WebView webview = (WebView) view.findViewById(R.id.webkit);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
            // Returning true keeps the WebView on the terms page because links are not followed
            // inside the view; the String overload covers older API levels that call only that
            // variant.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // This method is called when the webview does call an url to somewhere.
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
        webview.getSettings().setJavaScriptEnabled(true);

        String url = PortalUtils.getLocalizedAssetUrl(context, "texte/rechtliches/chat_nutzungsbedingungen", "html");

        // Initial scale per screen density, in percent: 3.0 gives 245, 2.0 gives 160, 1.5 gives
        // 120, 1.0 gives 80, and any other density keeps 245.
        double density = getResources().getDisplayMetrics().density;
        int zoom = 245;
        if (density == 3.0) {
            zoom = 245;
        } else if (density == 2.0) {
            zoom = 160;
        } else if (density == 1.5) {
            zoom = 120;
        } else if (density == 1.0) {
            zoom = 80;
        }

        webview.loadUrl(url);
        webview.setInitialScale(zoom);

        acceptButton = (UIRSPTButton) view.findViewById(R.id.acceptButton);
        acceptButton.setOnClickListener(acceptClickListener);
        // Disabled until the checkbox is ticked; the listener mirrors the checked state, so
        // unticking disables the button again.
        acceptButton.setEnabled(false);

        acceptCheckbox = (UIRSPTCheckbox) view.findViewById(R.id.acceptCheckbox);
        acceptCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                acceptButton.setEnabled(acceptCheckbox.isChecked());
            }
        });

        return view;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

    }

}
