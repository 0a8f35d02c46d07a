/*
 * Builds the language rows from the stored culture code and, on a tap, posts the new code to the
 * portal when a session exists, then dismisses itself and passes the item to the host. The host
 * hears of the choice at once, without waiting for the portal's reply, which is never read.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import app.adapters.LanguageAdapter;
import app.api.ResponseCallback;
import app.secure.PortalUtils;
import app.secure.PrefsUtils;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.SpracheAuswahlItem;
import selronor.randstad.com.selronor.classes.cSetLanguageV1Request;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.BaseFragment;

/**
 * Language choice: lists the app's languages, the current one checked; the chosen one is sent to the
 * portal when a session is open and handed to the host (InfoDialogListener).
 */
public class InfoDialog extends BaseFragment implements LanguageAdapter.OnLanguageClickListener {

    /**
     * Implemented by whatever findHost returns; it gets the tapped item after the dialog has been
     * dismissed.
     */
    public interface InfoDialogListener {
        void onLanguageSelected(SpracheAuswahlItem item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_info, container, false);

        // current is compared with equals, so it must not be null; at most one of the four codes
        // can match, so at most one row starts checked.
        String current = PrefsUtils.getCultureCode(context);
        ArrayList<SpracheAuswahlItem> items = new ArrayList<>();
        // An entry built from -2 alone comes ahead of the four languages.
        items.add(new SpracheAuswahlItem(-2));
        items.add(new SpracheAuswahlItem("Deutsch", "de-DE", current.equals("de-DE"), R.drawable.flag_de));
        items.add(new SpracheAuswahlItem("English", "en", current.equals("en"), R.drawable.flag_en));
        items.add(new SpracheAuswahlItem("Polski", "pl-PL", current.equals("pl-PL"), R.drawable.flag_pl));
        items.add(new SpracheAuswahlItem("Türkçe", "tr-TR", current.equals("tr-TR"), R.drawable.flag_tr));

        ListView listView = view.findViewById(R.id.list_view);
        listView.setAdapter(new LanguageAdapter(context, items, this));
        view.findViewById(R.id.close_button).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onItemClick(int position, SpracheAuswahlItem item) {
        String sessionId = ThisApplication.sessionManager.getSessionId();
        // An empty session ID skips the portal request; the host is still told below.
        if (!sessionId.equals("")) {
            cSetLanguageV1Request request = new cSetLanguageV1Request(context);
            request.SessionID = sessionId;
            request.NewCultureCode = item.getCultureCode();
            PortalUtils.postForm(context, "/Api/Portal/V1/setLanguageV1?", PortalUtils.buildEncodedParams(context, request), new ResponseCallback() {
                @Override
                public void onResponse(DefaultResponseObj response) {
                }
            });
        }

        // Read before dismiss(); if the host lacks InfoDialogListener the cast throws
        // ClassCastException, while a null host only skips the call.
        InfoDialogListener listener = (InfoDialogListener) findHost();
        dismiss();
        if (listener != null) {
            listener.onLanguageSelected(item);
        }
    }
}
