/*
 * Shows a dialog-style contact list that the user can search, tick one at a time or all at once,
 * and narrow by a tree position and by assignment filters, then hands the ticked entries to the
 * host through SelectionCallback. onCreateView reads the bundle arguments and seeds the tree
 * fields, either from the account arguments or from the session manager. It then wires the
 * controls and calls loadContacts, whose form POST result reaches onContactsLoaded, where the list
 * is stored, the initial selection applied and a fresh adapter built. Checked state lives as a
 * cChecked value inside shared JSONObjects, so ticks made in a filtered view are seen when Apply
 * collects from allItems. Changing the filter picker or returning from TreeNavigationActivity
 * updates the request fields and reloads the list.
 */
package app.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;

import java.util.ArrayList;

import app.adapters.CheckableRowAdapter2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.TreeNavigationActivity;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cGetMikContactListeRequest;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.Attachment;
import selronor.randstad.com.selronor.view_components.BaseFragment;
import selronor.randstad.com.selronor.view_components.StringPickerV2;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;
import selronor.randstad.com.selronor.view_components.UIRSPTCheckbox;

import app.secure.AppUtils;
import app.secure.PortalUtils;

import app.api.ResponseCallback;

public class ContactPickerFragment extends BaseFragment implements
    CheckableRowAdapter2.OnRowActionListener,
    StringPickerV2.StringPickerListener {

    // MARK: - SelectionCallback

    public interface SelectionCallback {
        /**
         * Called from the Apply button only when at least one entry is checked, with every entry
         * whose cChecked is 1; the fragment dismisses itself right after.
         */
        void onContactsSelected(JSONArray oRecips);
    }

    // MARK: - Views

    private SearchView searchView;
    private ListView listView;
    private UIRSPTCheckbox selectAllCheckbox;
    private UIRSPTButton cancelButton;
    private UIRSPTButton applyButton;
    private TextView treeLabel;
    private ConstraintLayout filterLayout;
    private TextView countText;
    private ImageButton filterButton;

    // MARK: - Arguments

    String accountId = "";
    String accountName = "";

    // MARK: - State

    private CheckableRowAdapter2 adapter;
    /**
     * The full list from the last load; visibleItems is either this same array or a new array of
     * search hits holding the same JSONObject instances, so a cChecked change made through one is
     * visible through the other.
     */
    private JSONArray allItems;
    private JSONArray visibleItems;
    /**
     * Mirror of the tree fields under Tree_* keys; it is passed to TreeNavigationActivity as
     * TempData and replaced by that activity's result in applyTreeState.
     */
    private JSONObject treeState;
    /**
     * Recipients preselected by the caller and parsed in onCreateView; onContactsLoaded sets this
     * to null after applying it, so later reloads keep the user's own ticks.
     */
    private JSONArray initialSelected;

    // MARK: - Tree State Fields

    private int treeLevel = 3;
    private String selectedTreeId = "";
    /**
     * Text and value pairs, one per tree level; the values become the NLID, KDID, VBID, POSID and
     * ESID request fields, and the texts feed the tree label.
     */
    private String kdText = "";
    private String kdValue = "";
    private String vbText = "";
    private String vbValue = "";
    private String posText = "";
    private String posValue = "";
    private String einsText = "";
    private String einsValue = "";
    private String nlText = "";
    private String nlValue = "";

    // MARK: - Request Fields

    private int filterWithActive = 1;
    /**
     * Each request flag is 0 or 1 and is sent unchanged; by default only filterWithActive is on,
     * and onItemsSelected keeps the rule that filterAll set to 1 forces the other four to 0.
     */
    private int filterPlanned = 0;
    private int filterExpired = 0;
    private int filterNoAssignment = 0;
    private int filterAll = 0;

    // MARK: - Search Listener

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String newText) {
            // Both submit and every text change rerun the local filter, so the list narrows as the
            // user types without a new server request.
            filterList(newText);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            filterList(query);
            return true;
        }
    };

    // MARK: - Filter Click Listener

    View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // When all contacts are already requested, the four specific options are shown
            // unticked, so the picker never presents them ticked alongside the all option.
            if (filterAll == 1) {

                filterWithActive = 0;
                filterPlanned = 0;
                filterExpired = 0;
                filterNoAssignment = 0;
                filterAll = 1;

            } else {

                filterAll = 0;

            }

            ArrayList<Attachment> lstItems = new ArrayList<>();
            Attachment filterOption;

            // Each option carries its position, 1 to 5, as its type; onItemsSelected reads the
            // type back through hasItemWithId to set the matching request flag.
            filterOption = new Attachment(
                context.getString(R.string.strContactPickerFilter1),
                "",
                filterWithActive == 1,
                false,
                1,
                ""
            );

            lstItems.add(filterOption);

            filterOption = new Attachment(
                context.getString(R.string.strContactPickerFilter2),
                "",
                filterPlanned == 1,
                false,
                2,
                ""
            );

            lstItems.add(filterOption);

            filterOption = new Attachment(
                context.getString(R.string.strContactPickerFilter3),
                "",
                filterExpired == 1,
                false,
                3,
                ""
            );

            lstItems.add(filterOption);

            filterOption = new Attachment(
                context.getString(R.string.strContactPickerFilter4),
                "",
                filterNoAssignment == 1,
                false,
                4,
                ""
            );

            lstItems.add(filterOption);

            filterOption = new Attachment(
                context.getString(R.string.strContactPickerFilter5),
                "",
                filterAll == 1,
                true,
                5,
                ""
            );

            lstItems.add(filterOption);

            // Multiple choice with search enabled and an empty tag; the picker reports back
            // through onItemsSelected.
            showPicker(
                lstItems,
                context.getString(R.string.strTitlePickerFilter),
                "",
                false,
                true
            );

        }
    };

    // MARK: - Helpers

    private boolean hasItemWithId(ArrayList<Attachment> items, int iD) {

        // Linear scan over each option's type value; it returns true on the first match and false
        // for an empty list.
        for (Attachment item : items) {

            if (item.getType() == iD) {

                return true;

            }

        }

        return false;

    }

    /**
     * Collects from allItems rather than visibleItems, so entries that were ticked and then hidden
     * by the search are still returned. Unreadable positions and entries without cChecked (read as
     * 0) are skipped, and before any load the result is an empty array.
     */
    private JSONArray getCheckedItems() {

        JSONArray items = new JSONArray();

        if (allItems != null) {

            for (int i = 0; i < allItems.length(); i++) {

                JSONObject item = null;

                try {

                    item = allItems.getJSONObject(i);

                } catch (JSONException ignored) {
                }

                if (item == null) continue;

                if (AppUtils.getJsonInt(item, "cChecked", 0) == 1) {

                    items.put(item);

                }

            }
        }

        return items;

    }

    // MARK: - Tree View

    private void refreshTreeView() {

        // Only refreshes the label; the tree itself is chosen in TreeNavigationActivity.
        updateTreeLabel();

    }

    /**
     * Takes the state returned from tree navigation. getInt and getString throw on a missing or
     * mistyped key and the exception is swallowed, so fields read before that key take the new
     * values and the rest keep their previous ones. treeState is replaced by data either way.
     */
    private void applyTreeState(JSONObject data) {

        if (data == null) return;

        treeState = data;

        try {

            treeLevel = treeState.getInt("Tree_Ebene");
            selectedTreeId = treeState.getString("Tree_Selected_ID");

            nlText = treeState.getString("Tree_NL_Text");
            nlValue = treeState.getString("Tree_NL_Value");
            kdText = treeState.getString("Tree_KD_Text");
            kdValue = treeState.getString("Tree_KD_Value");
            vbText = treeState.getString("Tree_VB_Text");
            vbValue = treeState.getString("Tree_VB_Value");
            posText = treeState.getString("Tree_POS_Text");
            posValue = treeState.getString("Tree_POS_Value");
            einsText = treeState.getString("Tree_EINS_Text");
            einsValue = treeState.getString("Tree_EINS_Value");

        } catch (Exception ignored) {
        }

    }

    /**
     * The label ends up with the text of the selected level: -1 shows nlText, 0 kdText, 1 vbText,
     * 2 posText, 3 einsText and any other level nlText. For example, an account passed in as an
     * argument sets level -1, so the account name is shown.
     */
    private void updateTreeLabel() {

        String helpText = "";

        if (treeLevel == -1) {

            helpText = nlText;
            treeLabel.setText(helpText);

        } else {

            helpText = kdText;

            if (ThisApplication.sessionManager.pageIndex > 1) {

                helpText = kdText + " " + context.getString(R.string.strCommon);

            }

            treeLabel.setText(helpText);

        }

        if (treeLevel == -1) {

            helpText = nlText;

        } else if (treeLevel == 0) {

            helpText = kdText;

        } else if (treeLevel == 1) {

            helpText = vbText;

        } else if (treeLevel == 2) {

            helpText = posText;

        } else if (treeLevel == 3) {

            helpText = einsText;

        } else {

            helpText = nlText;

        }

        treeLabel.setText(helpText);

    }

    // MARK: - SearchView Setup

    private void styleSearchView() {

        // Submits and text changes go to filterList; the rest of the method restyles the platform
        // search widget through its internal view ids.
        searchView.setOnQueryTextListener(queryListener);
        searchView.setQueryHint(context.getString(R.string.str_SucheMe));

        EditText editText = (EditText) searchView.findViewById(R.id.search_src_text);

        editText.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.xECH3));
        editText.setHintTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.xECH2));
        editText.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.rounded_input_field));

        // The magnifier is hidden, cleared and given a zero size so it takes no room in the search
        // row.
        ImageView magIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);

        magIcon.setVisibility(View.GONE);
        magIcon.setImageDrawable(null);

        LinearLayout.LayoutParams zeroParams = new LinearLayout.LayoutParams(0, 0);
        magIcon.setLayoutParams(zeroParams);

        ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_button);

        searchIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(context, R.color.xECI1));

        ImageView searchCloseIcon = (ImageView) searchView.findViewById(R.id.search_close_btn);

        searchCloseIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(context, R.color.xECI1));

        // Close button shows the same icon as the search button
        Drawable searchDrawable = searchIcon.getDrawable();

        searchCloseIcon.setImageDrawable(searchDrawable);

    }

    // MARK: - Filter List

    private void filterList(String query) {

        // Before the first successful load there is no adapter and nothing to filter, so typing
        // has no effect until the list arrives.
        if (adapter == null) return;

        // An empty query restores the full list by reference, not by copy.
        if (query.length() == 0) {

            visibleItems = allItems;

        } else {

            visibleItems = new JSONArray();

            for (int i = 0; i < allItems.length(); i++) {

                JSONObject item = null;

                try {

                    item = allItems.getJSONObject(i);

                } catch (JSONException ignored) {
                }

                if (item == null) continue;

                // Matching is a case-insensitive substring test on five fields, with missing
                // fields read as empty; for example, the query Sch matches a display name Schmidt
                // and also a department Fisch.
                String name        = AppUtils.getJsonString(item, "AnzeigeName", "").toLowerCase();
                String department  = AppUtils.getJsonString(item, "pd_depart",   "").toLowerCase();
                String studienGang = AppUtils.getJsonString(item, "pd_grp",      "").toLowerCase();
                String ref         = AppUtils.getJsonString(item, "bestref",     "").toLowerCase();
                String taz         = AppUtils.getJsonString(item, "taz_heute",   "").toLowerCase();
                String queryLower  = query.toLowerCase();

                if (name.contains(queryLower) ||
                    department.contains(queryLower) ||
                    studienGang.contains(queryLower) ||
                    ref.contains(queryLower) ||
                    taz.contains(queryLower)) {

                    visibleItems.put(item);

                }

            }

        }

        // Alongside the filtered rows, the adapter receives the query text currently in the view.
        adapter.setItemsWithFilter(
            visibleItems,
            searchView.getQuery().toString()
        );

        adapter.notifyDataSetChanged();

        // The count shows how many rows are visible, not how many are checked; for 3 hits the
        // label reads the recipients string followed by (3).
        String helpString = Integer.toString(visibleItems.length());

        helpString = context.getString(R.string.strRecipients) + " (" + helpString + ")";

        countText.setText(helpString);

    }

    // MARK: - Check All

    private void setAllChecked() {

        // The target value comes from the checkbox state, so this must run after the box has been
        // toggled.
        int newValue = selectAllCheckbox.isChecked() ? 1 : 0;

        // Only visible rows are set, so during a search the hidden entries keep their checked
        // state; because the rows are shared objects, Apply still sees the change through
        // allItems.
        if (visibleItems == null) return;

        for (int i = 0; i < visibleItems.length(); i++) {

            JSONObject item = null;

            try {

                item = visibleItems.getJSONObject(i);

            } catch (JSONException ignored) {
            }

            if (item == null) continue;

            try {

                // Writing back at index i keeps the same object in place; the adapter and the
                // count are refreshed after every row.
                item.put("cChecked", newValue);
                visibleItems.put(i, item);

                adapter.setItemsWithFilter(
                    visibleItems,
                    searchView.getQuery().toString()
                );

                adapter.notifyDataSetChanged();

                String helpString = Integer.toString(visibleItems.length());
                helpString = context.getString(R.string.strRecipients) + " (" + helpString + ")";

                countText.setText(helpString);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    // MARK: - Setup Loading

    private void onContactsLoaded(DefaultResponseObj response) {

        // The response can arrive after the fragment is detached; returning early avoids touching
        // its views and context in that case.
        if (!isAdded()) return;

        // loadContacts already handles -1, so any other non-zero code is reported here with the
        // server's error text.
        if (response.Code != 0) {

            AppUtils.showMessageDialog(
                context,
                response.ErrorText,
                context.getString(R.string.strIdentError),
                context.getString(R.string.strOK),
                0,
                true
            );

        } else {

            JSONObject json = response.Obj;

            try {

                // A missing List key throws and is swallowed by the outer catch, leaving the
                // previous list and adapter in place.
                JSONArray list = json.getJSONArray("List");

                allItems = list;
                visibleItems = allItems;

                // An empty result gets a placeholder row of type -2 carrying the not-found text;
                // since visibleItems and allItems are the same array here, that row also becomes
                // part of allItems.
                if (allItems.length() == 0) {

                    JSONObject zusatz = new JSONObject();

                    zusatz.put("typ", -2);
                    zusatz.put("Text1", context.getString(R.string.strNotFound));

                    visibleItems.put(0, zusatz);
                }

                // Vorauswahl anwenden falls vorhanden ---------------------------

                if (initialSelected != null) {

                    // Entries are matched by rcpt. The two lookups use different defaults, current
                    // and init, so entries missing rcpt on both sides never match each other. A
                    // failure inside one row's try stops only that row.
                    for (int i = 0; i < visibleItems.length(); i++) {

                        try {

                            JSONObject currentItem = visibleItems.getJSONObject(i);
                            String currentRcpt = AppUtils.getJsonString(currentItem, "rcpt", "current");

                            for (int j = 0; j < initialSelected.length(); j++) {

                                JSONObject selectedItem = initialSelected.getJSONObject(j);
                                String selectedRcpt = AppUtils.getJsonString(selectedItem, "rcpt", "init");

                                if (currentRcpt.equals(selectedRcpt)) {

                                    currentItem.put("cChecked", 1);
                                    visibleItems.put(i, currentItem);

                                }

                            }

                        } catch (Exception ignored) {
                        }

                    }

                    initialSelected = null;

                }

                // A new adapter is built on every load, so nothing from an earlier load's rows is
                // reused.
                adapter = new CheckableRowAdapter2(
                    context,
                    visibleItems,
                    this
                );

                listView.setAdapter(adapter);

                adapter.notifyDataSetChanged();

                String helpString = Integer.toString(visibleItems.length());

                helpString = context.getString(R.string.strRecipients) + " (" + helpString + ")";

                countText.setText(helpString);

            } catch (Exception ignored) {
            }

        }

    }

    // MARK: - Init Tree

    private void initTreeState() {

        // With an account passed in, the account becomes the top node at level -1 and every lower
        // level shows the common label with an empty id; otherwise all levels are copied from the
        // session manager.
        if (accountId.length() > 0) {

            treeLevel = -1;
            selectedTreeId = ThisApplication.sessionManager.treeSelectedId;
            nlText = accountName;
            nlValue = accountId;
            kdText = context.getString(R.string.strCommon);
            kdValue = "";
            vbText = context.getString(R.string.strCommon);
            vbValue = "";
            posText = context.getString(R.string.strCommon);
            posValue = "";
            einsText = context.getString(R.string.strCommon);
            einsValue = "";

        } else {

            treeLevel = ThisApplication.sessionManager.treeLevel;
            selectedTreeId = ThisApplication.sessionManager.treeSelectedId;
            nlText = ThisApplication.sessionManager.branchText;
            nlValue = ThisApplication.sessionManager.branchId;
            kdText = ThisApplication.sessionManager.customerText;
            kdValue = ThisApplication.sessionManager.customerId;
            vbText = ThisApplication.sessionManager.orderText;
            vbValue = ThisApplication.sessionManager.orderId;
            posText = ThisApplication.sessionManager.positionText;
            posValue = ThisApplication.sessionManager.positionId;
            einsText = ThisApplication.sessionManager.assignmentText;
            einsValue = ThisApplication.sessionManager.assignmentId;

        }

        // The keys written here are the ones applyTreeState reads back, so TreeNavigationActivity
        // receives and returns the same shape.
        if (treeState == null) {

            treeState = new JSONObject();

        }

        try {

            treeState.put("Tree_Ebene", treeLevel);
            treeState.put("Tree_Selected_ID", selectedTreeId);
            treeState.put("Tree_NL_Text", nlText);
            treeState.put("Tree_NL_Value", nlValue);
            treeState.put("Tree_KD_Text", kdText);
            treeState.put("Tree_KD_Value", kdValue);
            treeState.put("Tree_VB_Text", vbText);
            treeState.put("Tree_VB_Value", vbValue);
            treeState.put("Tree_POS_Value", posValue);
            treeState.put("Tree_POS_Text", posText);
            treeState.put("Tree_EINS_Text", einsText);
            treeState.put("Tree_EINS_Value", einsValue);

        } catch (Exception ignored) {
        }

    }

    // MARK: - Load Contacts

    private void loadContacts() {

        // The current tree values and filter flags are read at call time, so callers update those
        // fields first and then call this.
        showLoading();

        cGetMikContactListeRequest request = new cGetMikContactListeRequest(context);

        request.SessionID = ThisApplication.sessionManager.getSessionId();
        request.AccountID = accountId;
        request.NLID = nlValue;
        request.KDID = kdValue;
        request.VBID = vbValue;
        request.POSID = posValue;
        request.ESID = einsValue;
        request.iFilter_Mitarbeiter_mit_laufendem_Einsatz = filterWithActive;
        request.iFilter_Mitarbeiter_mit_geplantem_Einsatz = filterPlanned;
        request.iFilter_Mitarbeiter_mit_abgelaufenem_Einsatz = filterExpired;
        request.iFilter_Mitarbeiter_ohne_Einsatz = filterNoAssignment;
        request.iFilter_alle_Mitarbeiter_anzeigen = filterAll;

        // The request object is turned into encoded form parameters and posted to this endpoint.
        String url = "/Api/Portal/getListOfMiksForchatV2?";

        String params = PortalUtils.buildEncodedParams(context, request);

        PortalUtils.postForm(context, url, params, new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj response) {

                try {

                    // Any exception from hiding the loading indicator is swallowed, so the
                    // response is still handled.
                    hideLoading();

                } catch (Exception ignored) {
                }

                // Code -1 is reported here; every other code, including other errors, goes to
                // onContactsLoaded.
                if (response.Code == -1) {

                    AppUtils.showMessageDialog(
                        context,
                        response.ErrorText,
                        context.getString(R.string.strIdentError),
                        context.getString(R.string.strOK),
                        0,
                        true
                    );

                } else {

                    onContactsLoaded(response);

                }

            }
        });

    }

    // MARK: - View Creation

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {

        // The arguments must be read before initTreeState, which branches on accountId, and
        // initialSelected must be parsed before loadContacts, whose result applies it.
        View view = inflater.inflate(R.layout.fragment_contact_picker, group, false);

        searchView = (SearchView) view.findViewById(R.id.searchView);
        treeLabel = (TextView) view.findViewById(R.id.treeLabel);
        cancelButton = (UIRSPTButton) view.findViewById(R.id.cancelButton);
        applyButton = (UIRSPTButton) view.findViewById(R.id.applyButton);
        listView = (ListView) view.findViewById(R.id.listView);
        selectAllCheckbox = (UIRSPTCheckbox) view.findViewById(R.id.selectAllCheckbox);
        filterLayout = (ConstraintLayout) view.findViewById(R.id.filterLayout);
        countText = (TextView) view.findViewById(R.id.countText);
        filterButton = (ImageButton) view.findViewById(R.id.filterButton);

        // MARK: - Arguments einlesen --------------------------------------------------

        accountId = "";

        Bundle args = getArguments();

        // A bundle is a hard precondition: creating the view without arguments throws.
        if (args == null) {

            throw new IllegalArgumentException("Bundle args required");

        }

        try {

            // A missing key yields an empty id, which makes initTreeState take the tree from the
            // session manager.
            accountId = args.getString("sSelectedAccount", "");

        } catch (Exception ignored) {
        }

        accountName = "";

        args = getArguments();

        if (args == null) {

            throw new IllegalArgumentException("Bundle args required");

        }

        try {

            accountName = args.getString("sSelectedAccountName", "");

        } catch (Exception ignored) {
        }

        // Tree State initialisieren -------------------------------------------------

        initTreeState();

        // MARK: - Cancel Button -------------------------------------------------------

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();

            }
        });

        // MARK: - Apply Button --------------------------------------------------------

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                JSONArray checked = getCheckedItems();

                if (checked.length() == 0) {

                    AppUtils.showMessageDialog(
                        context,
                        context.getString(R.string.strNoRecipientsMessage),
                        context.getString(R.string.strIdentError),
                        context.getString(R.string.strOK),
                        0,
                        true
                    );

                } else {

                    // The host returned by findHost must implement SelectionCallback or the cast
                    // throws; a null host skips the callback and the dialog still closes.
                    SelectionCallback callback = (SelectionCallback) findHost();

                    if (callback != null) {

                        callback.onContactsSelected(checked);

                    }

                    dismiss();

                }

            }
        });

        // MARK: - Tree Label Click ----------------------------------------------------

        treeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The current tree state travels as TempData; request code 26 routes the result to
                // onActivityResult.
                Intent intent = new Intent(context, TreeNavigationActivity.class);

                intent.putExtra("justCustomer", false);
                intent.putExtra("bHideAssignment", true);
                intent.putExtra("bUseTempData", true);
                intent.putExtra("TempData", treeState.toString());

                startActivityForResult(intent, 26);

            }
        });

        // MARK: - SelectAll Checkbox --------------------------------------------------

        selectAllCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                setAllChecked();

            }
        });

        // Tapping the row flips the checkbox and applies the new state to the visible rows.
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectAllCheckbox.setChecked(!selectAllCheckbox.isChecked());
                setAllChecked();

            }
        });

        // MARK: - Filter Button -------------------------------------------------------

        filterButton.setOnClickListener(filterClickListener);

        // MARK: - SearchView Setup ----------------------------------------------------

        styleSearchView();

        // Tree View anzeigen --------------------------------------------------------

        refreshTreeView();

        // Initial Selection einlesen ------------------------------------------------

        String jsonInitSelected = "";

        args = getArguments();

        if (args == null) {

            throw new IllegalArgumentException("Bundle args required");

        }

        try {

            jsonInitSelected = args.getString("sJsonInitSelectedMiks", "");

        } catch (Exception ignored) {
        }

        // Starts as an empty array, so a missing argument or unparsable JSON leaves no
        // preselection.
        initialSelected = new JSONArray();

        if (jsonInitSelected.length() > 0) {

            try {

                initialSelected = new JSONArray(jsonInitSelected);

            } catch (JSONException ignored) {
            }

        }

        // Kontakte laden ------------------------------------------------------------

        loadContacts();

        return view;

    }

    // MARK: - Lifecycle

    @Override
    public void onPause() {

        super.onPause();

    }

    @Override
    public void onResume() {

        super.onResume();

    }

    // MARK: - CheckableRowAdapter Callbacks

    @Override
    public void onRowClick(int position, JSONObject entry) {

        // Toggles between 0 and 1, with a missing value read as 0, so the first tap on a new row
        // checks it.
        int oldValue = AppUtils.getJsonInt(entry, "cChecked", 0);
        int newValue = oldValue == 0 ? 1 : 0;

        try {

            entry.put("cChecked", newValue);
            // position indexes visibleItems, the array the adapter was last given.
            visibleItems.put(position, entry);

            adapter.setItemsWithFilter(
                visibleItems,
                searchView.getQuery().toString()
            );

            adapter.notifyDataSetChanged();

            String helpString = Integer.toString(visibleItems.length());

            helpString = context.getString(R.string.strRecipients) + " (" + helpString + ")";

            countText.setText(helpString);

        } catch (JSONException e) {

            e.printStackTrace();

        }

    }

    // MARK: - StringPickerV2 Callbacks

    @Override
    public void onItemSelected(String tag, Attachment item) {
    }

    /**
     * Maps the picker result back to the request flags by option type. Type 5 sets only filterAll;
     * otherwise each of types 1 to 4 turns its flag on or off and filterAll becomes 0. For
     * example, choosing options 1 and 3 sets filterWithActive and filterExpired to 1 and the rest
     * to 0. The list is then reloaded from the server.
     */
    @Override
    public void onItemsSelected(String tag, ArrayList items) {

        if (hasItemWithId(items, 5)) {

            filterWithActive = 0;
            filterPlanned = 0;
            filterExpired = 0;
            filterNoAssignment = 0;
            filterAll = 1;

        } else {

            if (hasItemWithId(items, 1)) {

                filterWithActive = 1;

            } else {

                filterWithActive = 0;

            }

            if (hasItemWithId(items, 2)) {

                filterPlanned = 1;

            } else {

                filterPlanned = 0;

            }

            if (hasItemWithId(items, 3)) {

                filterExpired = 1;

            } else {

                filterExpired = 0;

            }

            if (hasItemWithId(items, 4)) {

                filterNoAssignment = 1;

            } else {

                filterNoAssignment = 0;

            }

            filterAll = 0;

        }

        loadContacts();

    }

    /**
     * The options travel to StringPickerV2 as Gson JSON under oData; setHost(this) lets the picker
     * call back the listener methods, and the picker cannot be dismissed by cancelling.
     */
    public void showPicker(
        ArrayList<Attachment> items,
        String header,
        String tag,
        Boolean singleChoice,
        Boolean showSearchView
    ) {

        String json = new Gson().toJson(items);

        Bundle args = new Bundle();
        args.putString("sTag", tag);
        args.putBoolean("bSingleChoice", singleChoice);
        args.putBoolean("bSearchEnabled", showSearchView);
        args.putString("oData", json);
        args.putString("sHeader", header);

        StringPickerV2 picker = new StringPickerV2();
        picker.setArguments(args);
        picker.setHost(this);
        picker.setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme);
        picker.setCancelable(false);
        // The picker is shown through the activity's fragment manager, so the fragment must be
        // attached when this runs.
        picker.show(getActivity().getSupportFragmentManager(), "");

    }

    // MARK: - Lifecycle

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

    }

    // MARK: - Activity Result

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a confirmed result from the tree navigation launched with code 26 is handled. A
        // missing or unparsable state keeps the current tree fields, but the label and the list
        // are refreshed in both cases.
        if ((requestCode == 26) &&
            (resultCode == Activity.RESULT_OK)) {

            String jsonString = data.getStringExtra("jsonStateData");

            if (jsonString != null) {

                try {

                    JSONObject jsonObject = new JSONObject(jsonString);
                    applyTreeState(jsonObject);

                } catch (Exception ignored) {
                }

            }

            updateTreeLabel();
            refreshTreeView();
            loadContacts();

        }

    }

    // MARK: - State

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // All setup happens in onCreateView; this only delegates to the base class.
        super.onCreate(savedInstanceState);

    }

}
