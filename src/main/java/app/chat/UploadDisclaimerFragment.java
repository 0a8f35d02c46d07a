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

import app.callbacks.ResponseCallback;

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

    private void setupBackButton(View root) {
        backButton = (ImageButton) root.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisclaimerListener host= (DisclaimerListener) getHost();
                if (host!=null) host.onDisclaimerResult(false);
                b3();
            }
        });
    }
    
    private void handleDisclaimerResponse(DefaultResponseObj resp) {
        if (resp.Code != 0) {
            AppUtils.showMessageDialog(context, resp.ErrorText,X0(R.string.app_name), X0(R.string.cmd_close), 0, true);
        } else {
            ThisApplication appState = ((ThisApplication)context.getApplicationContext());
            AppUtils.showConfirmDialog(context, X0(R.string.chat_disclaimer_accept_success),"",X0(R.string.cmd_close), 0, true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    DisclaimerListener host= (DisclaimerListener) getHost();
                    if (host!=null) host.onDisclaimerResult(true);
                    b3();
                }
            });
        }
    }

    public interface DisclaimerListener {
        void onDisclaimerResult(boolean result);
    }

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
                if (resp.Code == -1) {
                    AppUtils.showMessageDialog(context, resp.ErrorText,X0(R.string.app_name), X0(R.string.cmd_close), 0, true);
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
    public View C1(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        l3(false);
        View view = inflater.inflate(R.layout.fragment_disclaimer, container, false);

        setupBackButton(view);

        WebView webview = (WebView) view.findViewById(R.id.webkit);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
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

        double density = R0().getDisplayMetrics().density;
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

        ThisApplication appState = ((ThisApplication)context.getApplicationContext());
        acceptButton = (UIRSPTButton) view.findViewById(R.id.acceptButton);
        acceptButton.setOnClickListener(acceptClickListener);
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
    public void O1() {
        super.O1();
    }

    @Override
    public void T1() {
        super.T1();
    }
    @Override
    public void s1(Bundle savedInstanceState){
        super.s1(savedInstanceState);

    }

}
