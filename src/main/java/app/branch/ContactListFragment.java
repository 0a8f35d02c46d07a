/*
 * Shows a contact list fetched from the portal, with a header line above it. Once the host
 * activity exists, the fragment sets its context, attaches a fresh adapter and calls loadContacts.
 * loadContacts shows a blocking progress dialog and posts the session ID to the contact-list
 * endpoint. The callback handles a failure (code -1) itself and passes any other response to
 * handleContactResponse, which puts the header text and the "List" array into the adapter. On
 * resume it rewrites the title and colours held in MainActivity's static views, so the screen
 * resumed last decides how the toolbar looks.
 */
package app.branch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapters.ContactAdapter;
import app.api.ResponseCallback;
import app.secure.AppUtils;
import app.secure.PortalUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import selronor.randstad.com.selronor.MainActivity;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cPortalgetKontaktListeV2Request;
import selronor.randstad.com.selronor.global.ThisApplication;

public class ContactListFragment extends Fragment {

    /**
     * Public so a caller can set it before attachment; if it is still null, onActivityCreated and
     * onResume take it from the host activity.
     */
    public Context context;
    private ListView listView;
    private ContactAdapter adapter;
    private TextView headerText;
    private ProgressDialog progressDialog = null;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after a
     * configuration change or a process restart.
     */
    public ContactListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.contact_list_view, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);
        headerText = (TextView) rootView.findViewById(R.id.headerText);
        // Cleared so that no placeholder text shows until a response supplies the header.
        headerText.setText("");
        adapter = new ContactAdapter(context);
        listView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be set before the adapter and the request below are built, since both take this
        // context.
        if (context == null)
            context = getActivity();
        // Replaces the adapter made in onCreateView, which may have been built while context was
        // still null.
        adapter = new ContactAdapter(context);
        listView.setAdapter(adapter);
        loadContacts();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (context == null) {
            context = getActivity();
        }
        // These are static fields of MainActivity shared by every screen; currentTitle keeps the
        // title text next to the view that shows it.
        MainActivity.titleView.setText(context.getString(R.string.home_kontakt));
        MainActivity.currentTitle = (context.getString(R.string.home_kontakt));
        MainActivity.titleView.setTextColor(getResources().getColor(R.color.colorWhite));
        MainActivity.titleBar.setBackgroundColor(getResources().getColor(R.color.colorRandstadGreen));
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.toolbarDrawable);
        MainActivity.menuButton.setBackgroundResource(R.drawable.ic_menu);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    public void loadContacts() {
        // Not cancelable, so the dialog stays up until the response callback closes it.
        progressDialog = new ProgressDialog(getActivity(), R.style.Base_Theme_AppCompat_Light_Dialog);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        progressDialog.show();
        cPortalgetKontaktListeV2Request request = new cPortalgetKontaktListeV2Request(context);
        String sessionID = ThisApplication.sessionManager.getSessionId();
        request.SessionID = sessionID;

        String params = PortalUtils.buildEncodedParams(context, request);
        PortalUtils.postForm(context, "/Api/Portal/V1/getKontaktListeV2?", params, new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj responseObj) {
                if (responseObj.Code == -1) {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception e){
                    }
                    // The dialog is closed first; a detached fragment then returns early, because
                    // getString needs an attached host.
                    if (!isAdded()) return;
                    AppUtils.showMessageDialog(context,responseObj.ErrorText,getString(R.string.app_name),getString(R.string.button_title_ok),0,true);
                } else {
                    handleContactResponse(responseObj);
                }
            }
        });
    }
    public void handleContactResponse(DefaultResponseObj responseObj) {
        try {
            // Wrapped in a try because the dialog may already be null or gone; the exception is
            // ignored.
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception e){
        }
        // Stops here once the fragment has left its activity, so no dialog or view update targets
        // a detached screen.
        if (!isAdded()) return;
        switch (responseObj.Code) {
            case -1:
                AppUtils.showMessageDialog(getActivity(),"Server nicht erreichbar.\nBitte pr\u00fcfen Sie Ihre Internetverbindung und versuchen Sie es sp\u00e4ter erneut.",getString(R.string.app_name),getString(R.string.button_title_ok),0,true);
                break;
            case 0:
                JSONObject result = responseObj.Obj;
                JSONArray list = null;
                try {
                    // A missing header falls back to an empty string. The header is set before
                    // "List" is read, so it still shows when "List" is missing and the
                    // JSONException skips the adapter update.
                    String header = AppUtils.getJsonString(result, "Ueberschrift", "");
                    headerText.setText(header);
                    list = result.getJSONArray("List");
                    adapter.setItems(list);
                    // Invalidating makes the list rebuild every row from the newly set items.
                    adapter.notifyDataSetInvalidated();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                // Any code other than -1 or 0 shows the server's own error text.
                AppUtils.showMessageDialog(getActivity(),responseObj.ErrorText,getString(R.string.app_name),getString(R.string.button_title_ok),0,true);
                break;
        }
    }
}
