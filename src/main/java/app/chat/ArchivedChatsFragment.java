/*
 * Shows a searchable list of archived chats for one account, lets the user tick rows, and posts
 * the ticked IDs back to unarchive them. onCreateView reads the account from the arguments, wires
 * the back and save buttons and the search field, then requests the list. The response creates the
 * adapter, and filtering or toggling has no effect until that happens. allItems holds every loaded
 * row and visibleItems the rows on screen; after filtering, visibleItems holds references to the
 * same row objects. The host hears about changes through ArchivedChatsListener, on back or after a
 * successful save.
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

import app.adapters.SelectionAdapter;
import app.api.ResponseCallback;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cGetArchivListeV1Request;
import selronor.randstad.com.selronor.classes.cSetChatUnarchivChatsV1Request;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.BaseFragment;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;
import app.secure.AppUtils;
import app.secure.PortalUtils;

/**
 * Receives row taps from SelectionAdapter through onItemChecked. Uses the inherited context,
 * loading indicator, findHost and dismiss from BaseFragment.
 */
public class ArchivedChatsFragment extends BaseFragment implements SelectionAdapter.ItemCheckListener {

    private SearchView searchView;
    private UIRSPTButton saveButton;
    private ListView listView;
    /**
     * Full list from the last successful load, and null until then, so the save button does
     * nothing before a load. When the server returns an empty list it also holds the placeholder
     * row, because visibleItems is then the same array.
     */
    private JSONArray allItems;
    /**
     * Same array as allItems when the filter is empty; otherwise a new array holding the matching
     * objects taken from allItems.
     */
    private JSONArray visibleItems;
    private SelectionAdapter adapter;
    /**
     * Account whose archive is listed and unarchived. It comes from the sSelectedAccount argument
     * and is an empty string when that is missing or unreadable.
     */
    String selectedAccount = "";

    /**
     * Implemented by the host returned by findHost so it can react once this screen closes. It is
     * called on back and after a successful unarchive.
     */
    public interface ArchivedChatsListener {
        void onArchivedChatsChanged();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    /**
     * Both submitting and every keystroke refilter the list; returning true tells the SearchView
     * the event was handled here.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            filterArchivedChats(query);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            filterArchivedChats(newText);
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_archived_chats, container, false);

        searchView = view.findViewById(R.id.searchView);
        saveButton = view.findViewById(R.id.saveButton);
        listView = view.findViewById(R.id.listView);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unarchiveChats();
            }
        });

        this.selectedAccount = "";
        Bundle args = getArguments();
        // Arguments are mandatory: without a Bundle, building the view throws
        // IllegalArgumentException.
        if (args == null) {
            args = getArguments();
            if (args == null) throw new IllegalArgumentException("Bundle args required");
        }
        try {
            this.selectedAccount = args.getString("sSelectedAccount", "");
        } catch (Exception ignored) {
            this.selectedAccount = "";
        }

        // The search listener is attached before the load starts. Input typed before the response
        // arrives is still ignored, because no adapter exists yet.
        setupBackButton(view);
        setupSearchView();
        loadArchivedChats();

        return view;
    }

    private void setupBackButton(View view) {
        ImageButton backButton = view.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back also notifies the host, even when nothing was saved, and then closes the
                // screen.
                ArchivedChatsListener host = (ArchivedChatsListener) findHost();
                if (host != null) host.onArchivedChatsChanged();
                dismiss();
            }
        });
    }

    private void setupSearchView() {
        searchView.setOnQueryTextListener(queryListener);
        searchView.setQueryHint(this.context.getString(R.string.str_archivedmessagesfragment_tb_filtertext_hint));

        // Restyles the inner views of the AppCompat SearchView, found by their library IDs.
        EditText searchEditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setTextColor(ContextCompat.getColor(this.context, R.color.rsptPrimaryHighEmphasis));
        searchEditText.setHintTextColor(ContextCompat.getColor(this.context, R.color.rsptPrimaryVeryLowEmphasis));
        searchEditText.setBackground(ContextCompat.getDrawable(this.context, R.drawable.search_edittext_background));

        // Hide the magnifier icon next to the query field
        ImageView magIcon = searchView.findViewById(androidx.appcompat.R.id.search_mag_icon);
        magIcon.setVisibility(View.GONE);
        magIcon.setImageDrawable(null);
        // Zero-size layout params keep the hidden icon from reserving any space in its row.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, 0);
        magIcon.setLayoutParams(p);

        ImageView searchButton = searchView.findViewById(androidx.appcompat.R.id.search_button);
        searchButton.setColorFilter(ContextCompat.getColor(this.context, R.color.rsptTertiary));

        ImageView closeIcon = searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        closeIcon.setColorFilter(ContextCompat.getColor(this.context, R.color.rsptTertiary));
        // The close button reuses the search button's drawable, so both show the same tinted icon.
        closeIcon.setImageDrawable(searchButton.getDrawable());
    }

    /**
     * Case-insensitive substring match on Anzeigename. For example, filter "BER" keeps a row named
     * "Anna Berg" because "anna berg" contains "ber". A row that is not an object, or has no name
     * (read as ""), is dropped for any non-empty filter.
     */
    private void filterArchivedChats(String filterText) {
        if (this.adapter == null) return;
        if (filterText.length() == 0) {
            this.visibleItems = this.allItems;
        } else {
            this.visibleItems = new JSONArray();
            for (int i = 0; i < this.allItems.length(); i++) {
                JSONObject jItem = null;
                try {
                    jItem = this.allItems.getJSONObject(i);
                } catch (JSONException ignored) {}
                if (jItem != null) {
                    String name = AppUtils.getJsonString(jItem, "Anzeigename", "");
                    if (name.toLowerCase().contains(filterText.toLowerCase())) {
                        this.visibleItems.put(jItem);
                    }
                }
            }
        }
        // The adapter gets the current query text along with the rows.
        adapter.setItems(visibleItems, searchView.getQuery().toString());
        adapter.notifyDataSetChanged();
    }

    private void loadArchivedChats() {
        // A failure showing the indicator is swallowed so the request still goes out.
        try { showLoading(); } catch (Exception ignored) {}

        cGetArchivListeV1Request oParams = new cGetArchivListeV1Request(this.context);
        oParams.SessionID = ThisApplication.sessionManager.getSessionId();
        oParams.AccountID = this.selectedAccount;
        String sParams = PortalUtils.buildEncodedParams(this.context, oParams);

        PortalUtils.postForm(this.context, "/Api/Portal/getChatArchivListeV1?", sParams, new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj oResponse) {
                try { hideLoading(); } catch (Exception ignored) {}

                // Code -1 is reported straight from the callback. Any other code goes to
                // onArchivedChatsLoaded, which first checks that the fragment is still attached.
                if(oResponse.Code == -1){
                    AppUtils.showMessageDialog(context, oResponse.ErrorText, context.getString(R.string.error_400_default),context.getString(R.string
                            .alertdialog_ok_button_text),0,true);
                }else{
                    onArchivedChatsLoaded(oResponse);
                }
            }
        });
    }

    private void onArchivedChatsLoaded(DefaultResponseObj oRespObj) {
        // The response can arrive after the fragment has been detached; the result is then
        // dropped.
        if(!this.isAdded()){
            return;
        }
        // Only code 0 counts as success; any other code shows the server's error text.
        if (oRespObj.Code != 0) {
            AppUtils.showMessageDialog(this.context, oRespObj.ErrorText, this.context.getString(R.string.error_400_default),
                    this.context.getString(R.string.alertdialog_ok_button_text), 0, true);
        } else {
            JSONObject oObj = oRespObj.Obj;
            // A missing List key or malformed data is swallowed here, which leaves the adapter
            // unset after a first load.
            try {
                JSONArray oList = oObj.getJSONArray("List");
                this.allItems = oList;
                this.visibleItems = oList;

                // Placeholder row shown when the list is empty
                if (oList.length() == 0) {
                    JSONObject jEmptyItem = new JSONObject();
                    jEmptyItem.put("typ", -2);
                    jEmptyItem.put("Text1", this.context.getString(R.string.str_archivedmessagesfragment_noresultfound));
                    // visibleItems and allItems are the same array at this point, so the typ -2
                    // row sits at index 0 of both.
                    visibleItems.put(0, jEmptyItem);
                }

                // A new adapter is created on every load, with this fragment as its check
                // listener.
                this.adapter = new SelectionAdapter(this.context, visibleItems, this);
                this.listView.setAdapter(this.adapter);
                this.adapter.notifyDataSetChanged();

            } catch (Exception ignored) {}
        }
    }

    private void unarchiveChats() {
        // Nothing is sent before a list has loaded.
        if (this.allItems == null) return;
        try { showLoading(); } catch (Exception ignored) {}

        cSetChatUnarchivChatsV1Request oParams = new cSetChatUnarchivChatsV1Request(this.context);
        oParams.SessionID = ThisApplication.sessionManager.getSessionId();
        oParams.AccountID = this.selectedAccount;

        // IDs are collected from allItems rather than visibleItems, so rows ticked under any
        // filter are included. Only rows whose isVisible is exactly 1 are sent, and IDs are
        // lowercased; for example, "AB12" is sent as "ab12".
        oParams.ListoAccounts = new ArrayList<>();
        for (int i = 0; i < this.allItems.length(); i++) {
            JSONObject jItem = null;
            try {
                jItem = this.allItems.getJSONObject(i);
            } catch (JSONException ignored) {}

            if (jItem != null) {
                String ID = AppUtils.getJsonString(jItem, "ID", "").toLowerCase();
                int isChecked = AppUtils.getJsonInt(jItem, "isVisible", 0);

                if (isChecked == 1) {
                    oParams.ListoAccounts.add(ID);
                }
            }
        }

        String sParams = PortalUtils.buildEncodedParams(this.context, oParams);
        PortalUtils.postForm(this.context, "/Api/Portal/setChatUnarchivChatsV1?", sParams, new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj oResponse) {
                try { hideLoading(); } catch (Exception ignored) {}

                // Same split as the load: -1 is shown here, and everything else goes through
                // onUnarchiveSaved.
                if(oResponse.Code == -1){
                    AppUtils.showMessageDialog(context, oResponse.ErrorText, context.getString(R.string.error_400_default),context.getString(R.string
                            .alertdialog_ok_button_text),0,true);
                }else{
                    onUnarchiveSaved(oResponse);
                }
            }
        });
    }

    private void onUnarchiveSaved(DefaultResponseObj oRespObj) {
        if(!this.isAdded()){
            return;
        }
        if (oRespObj.Code != 0) {
            AppUtils.showMessageDialog(this.context, oRespObj.ErrorText, this.context.getString(R.string.error_400_default),
                    this.context.getString(R.string.alertdialog_ok_button_text), 0, true);
        } else {
            // On success the host is notified and the screen closes; on error the screen stays
            // open with the list unchanged.
            ArchivedChatsListener host = (ArchivedChatsListener) findHost();
            if (host != null) host.onArchivedChatsChanged();
            dismiss();
        }
    }

    /**
     * Flips isVisible: a value of 0, or no value, becomes 1, and any other value becomes 0. When
     * jItem is the row object stored in visibleItems, the flag also changes in allItems, which is
     * where unarchiveChats reads it.
     */
    @Override
    public void onItemChecked(int position, JSONObject jItem) {
        // Toggle the row's selection state
        int isChecked = AppUtils.getJsonInt(jItem, "isVisible", 0);
        if (isChecked == 0) {
            isChecked = 1;
        } else {
            isChecked = 0;
        }

        try {
            jItem.put("isVisible", isChecked);
            // position must index visibleItems; JSONArray.put at an index past the end pads the
            // gap with nulls.
            this.visibleItems.put(position, jItem);

            adapter.setItems(this.visibleItems, searchView.getQuery().toString());
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * These lifecycle overrides only delegate to BaseFragment.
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
