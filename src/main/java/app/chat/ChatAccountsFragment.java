/*
 * Lists the chat accounts for the current session, lets the user tick rows, and saves the ticked
 * account IDs. onCreateView wires the back and save buttons and the search field and then requests
 * the list. Only the response creates the adapter, so searching and row taps do nothing before it
 * arrives. allAccounts keeps every loaded row and visibleAccounts the rows on screen; the save
 * step reads the isVisible flags from allAccounts. ChatAccountsListener tells the host to refresh,
 * on back or after a successful save.
 */
package app.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapters.SelectableRowAdapter;
import app.api.ResponseCallback;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cGeneralSessionRequest;
import selronor.randstad.com.selronor.classes.csetChatDisponentAccountsV1;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.BaseFragment;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;
import app.secure.AppUtils;
import app.secure.PortalUtils;

/**
 * Handles row taps from SelectableRowAdapter through onRowClick, and relies on BaseFragment for
 * context, the loading indicator, findHost and dismiss.
 */
public class ChatAccountsFragment extends BaseFragment implements SelectableRowAdapter.RowClickListener {

    private SearchView searchView;
    private UIRSPTButton saveButton;
    private ListView listView;
    /**
     * Every row from the last successful load; null before that, which makes saveAccounts return
     * at once.
     */
    private JSONArray allAccounts;
    /**
     * Points at allAccounts when no filter is set; otherwise a fresh array of matching row objects
     * taken from allAccounts.
     */
    private JSONArray visibleAccounts;
    private SelectableRowAdapter adapter;

    /**
     * The host found by findHost implements this and is called when the screen closes by back or
     * after a save succeeds.
     */
    public interface ChatAccountsListener {
        void onAccountsChanged();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    /**
     * The list is refiltered on every text change and on submit; both handlers report the event as
     * consumed.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            filterAccounts(query);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            filterAccounts(newText);
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_accounts, container, false);

        searchView = view.findViewById(R.id.searchView);
        saveButton = view.findViewById(R.id.saveButton);
        listView = view.findViewById(R.id.listView);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAccounts();
            }
        });

        // Setup runs before the load, but filtering waits for the adapter that the load response
        // creates.
        setupBackButton(view);
        setupSearchView();
        loadAccounts();

        return view;
    }

    private void setupBackButton(View view) {
        ImageButton backButton = view.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back notifies the host even when nothing was saved, then dismisses.
                ChatAccountsListener host = (ChatAccountsListener) findHost();
                if (host != null) host.onAccountsChanged();
                dismiss();
            }
        });
    }

    private void setupSearchView() {
        searchView.setOnQueryTextListener(queryListener);
        searchView.setQueryHint(this.context.getString(R.string.str_chataccountsfragment_tb_filtertext_hint));

        // The AppCompat SearchView's inner text field and icons are looked up by library ID and
        // recoloured.
        EditText searchEditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setTextColor(ContextCompat.getColor(this.context, R.color.rsptPrimaryHighEmphasis));
        searchEditText.setHintTextColor(ContextCompat.getColor(this.context, R.color.rsptPrimaryVeryLowEmphasis));
        searchEditText.setBackground(ContextCompat.getDrawable(this.context, R.drawable.search_edittext_background));

        // Hide the magnifier icon next to the query field
        ImageView magIcon = searchView.findViewById(androidx.appcompat.R.id.search_mag_icon);
        magIcon.setVisibility(View.GONE);
        magIcon.setImageDrawable(null);
        // Zero width and height stop the hidden icon from taking up layout space.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, 0);
        magIcon.setLayoutParams(p);

        ImageView searchButton = searchView.findViewById(androidx.appcompat.R.id.search_button);
        searchButton.setColorFilter(ContextCompat.getColor(this.context, R.color.rsptTertiary));

        ImageView closeIcon = searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        closeIcon.setColorFilter(ContextCompat.getColor(this.context, R.color.rsptTertiary));
        // The close button shows the search button's drawable, so both carry the same icon.
        closeIcon.setImageDrawable(searchButton.getDrawable());
    }

    /**
     * Keeps rows whose Anzeigename contains the filter, ignoring case. For example, "ma" matches
     * "Max Maier", and an empty filter restores the whole list. Non-object rows, and rows whose
     * name defaults to "", never match a non-empty filter.
     */
    private void filterAccounts(String filterText) {
        // Input before the first successful load is ignored.
        if (this.adapter == null) return;
        if (filterText.length() == 0) {
            this.visibleAccounts = this.allAccounts;
        } else {
            this.visibleAccounts = new JSONArray();
            for (int i = 0; i < this.allAccounts.length(); i++) {
                JSONObject jItem = null;
                try {
                    jItem = this.allAccounts.getJSONObject(i);
                } catch (JSONException ignored) {}
                if (jItem != null) {
                    String name = AppUtils.getJsonString(jItem, "Anzeigename", "");
                    if (name.toLowerCase().contains(filterText.toLowerCase())) {
                        this.visibleAccounts.put(jItem);
                    }
                }
            }
        }
        // The current query text goes to the adapter along with the rows.
        adapter.setData(visibleAccounts, searchView.getQuery().toString());
        adapter.notifyDataSetChanged();
    }

    private void loadAccounts() {
        // An error showing the indicator must not stop the request.
        try { showLoading(); } catch (Exception ignored) {}

        // Only the session ID is sent; this list is not tied to a chosen account.
        cGeneralSessionRequest oParams = new cGeneralSessionRequest(this.context);
        oParams.SessionID = ThisApplication.sessionManager.getSessionId();
        String sParams = PortalUtils.buildEncodedParams(this.context, oParams);
        PortalUtils.postForm(this.context, "/Api/Portal/getKontenListeV2?", sParams, new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj oResponse) {
                try { hideLoading(); } catch (Exception ignored) {}

                // -1 is reported directly. Any other code goes to onAccountsLoaded, which checks
                // that the fragment is still attached.
                if(oResponse.Code == -1){
                    AppUtils.showMessageDialog(context, oResponse.ErrorText, context.getString(R.string.error_400_default),context.getString(R.string
                            .alertdialog_ok_button_text),0,true);
                }else{
                    onAccountsLoaded(oResponse);
                }
            }
        });
    }

    private void onAccountsLoaded(DefaultResponseObj oRespObj) {
        // A late response for a detached fragment is ignored.
        if(!this.isAdded()){
            return;
        }
        // Success is code 0 only; other codes show the server's error text.
        if (oRespObj.Code != 0) {
            AppUtils.showMessageDialog(this.context, oRespObj.ErrorText, this.context.getString(R.string.error_400_default),
                    this.context.getString(R.string.alertdialog_ok_button_text), 0, true);
        } else {
            JSONObject oObj = oRespObj.Obj;
            // Any exception while reading List is swallowed, leaving no adapter after a first
            // load.
            try {
                JSONArray oList = oObj.getJSONArray("List");
                this.allAccounts = oList;
                this.visibleAccounts = oList;

                // Placeholder row shown when the list is empty
                if (oList.length() == 0) {
                    JSONObject jEmptyItem = new JSONObject();
                    jEmptyItem.put("typ", -2);
                    jEmptyItem.put("Text1", this.context.getString(R.string.str_chataccountsfragment_noresultfound));
                    // Because visibleAccounts is the same array as allAccounts here, the typ -2
                    // placeholder is also the first entry of allAccounts.
                    visibleAccounts.put(0, jEmptyItem);
                }

                // Each successful load replaces the adapter and registers this fragment for row
                // clicks.
                this.adapter = new SelectableRowAdapter(this.context, visibleAccounts, this);
                this.listView.setAdapter(this.adapter);
                this.adapter.notifyDataSetChanged();

            } catch (Exception ignored) {}
        }
    }

    private void saveAccounts() {
        if (this.allAccounts == null) return;
        try { showLoading(); } catch (Exception ignored) {}

        csetChatDisponentAccountsV1 oParams = new csetChatDisponentAccountsV1(this.context);
        oParams.SessionID = ThisApplication.sessionManager.getSessionId();

        // Scans allAccounts so that ticks made under any filter count. A row is sent only when
        // isVisible is exactly 1, and its ID is lowercased; for example, "Acc7" becomes "acc7".
        oParams.ListoAccounts = new ArrayList<>();
        for (int i = 0; i < this.allAccounts.length(); i++) {
            JSONObject jItem = null;
            try {
                jItem = this.allAccounts.getJSONObject(i);
            } catch (JSONException ignored) {}

            if (jItem != null) {
                String AccountID = AppUtils.getJsonString(jItem, "ID", "").toLowerCase();
                int isChecked = AppUtils.getJsonInt(jItem, "isVisible", 0);

                if (isChecked == 1) {
                    oParams.ListoAccounts.add(AccountID);
                }
            }
        }
        String sParams = PortalUtils.buildEncodedParams(this.context, oParams);

        PortalUtils.postForm(this.context, "/Api/Portal/setChatDisponentAccountsV1?", sParams, new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj oResponse) {
                try { hideLoading(); } catch (Exception ignored) {}

                // -1 is shown here; every other code is judged in onAccountsSaved.
                if(oResponse.Code == -1){
                    AppUtils.showMessageDialog(context, oResponse.ErrorText, context.getString(R.string.error_400_default),context.getString(R.string
                            .alertdialog_ok_button_text),0,true);
                }else{
                    onAccountsSaved(oResponse);
                }
            }
        });
    }

    private void onAccountsSaved(DefaultResponseObj oRespObj) {
        if(!this.isAdded()){
            return;
        }
        if (oRespObj.Code != 0) {
            AppUtils.showMessageDialog(this.context, oRespObj.ErrorText, this.context.getString(R.string.error_400_default),
                    this.context.getString(R.string.alertdialog_ok_button_text), 0, true);
        } else {
            // Only after a successful save is the host told and the screen closed; on error it
            // stays open.
            ChatAccountsListener host = (ChatAccountsListener) findHost();
            if (host != null) host.onAccountsChanged();
            dismiss();
        }
    }

    /**
     * Toggles isVisible between 0 and 1: 0 or a missing value becomes 1, and any other value
     * becomes 0. If item is the object held in visibleAccounts, the same flag is visible in
     * allAccounts, which saveAccounts reads.
     */
    @Override
    public void onRowClick(int position, JSONObject item) {
        // Toggle the row's selection state
        int isChecked = AppUtils.getJsonInt(item, "isVisible", 0);
        if (isChecked == 0) {
            isChecked = 1;
        } else {
            isChecked = 0;
        }

        try {
            item.put("isVisible", isChecked);
            // position is treated as an index into visibleAccounts; a put past the end would pad
            // with nulls.
            this.visibleAccounts.put(position, item);

            adapter.setData(this.visibleAccounts, searchView.getQuery().toString());
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * These lifecycle methods add nothing beyond BaseFragment.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
    }
}
