/*
 * Shows a dialog of checkbox rows, optionally with a search field that filters the rows, and
 * reports the user's choice back to the host. The rows come either from a JSON string passed in
 * the arguments or, when the bNLchange flag is set, from a portal request whose response rebuilds
 * the list and marks the session's current branch. On confirm, the host's StringPickerListener
 * gets the caller's tag plus either the single selected item or all checked items. On cancel, it
 * gets a null item. The search listener, both buttons and the response handler all work through
 * the same adapter and list view that onCreateView sets up.
 */
package selronor.randstad.com.selronor.view_components;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import app.adapters.CheckboxAdapter;

import app.secure.AppUtils;
import app.secure.PortalUtils;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ResponseCallback;

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cPortalgetNiederlassungListeV3Request;
import selronor.randstad.com.selronor.global.ThisApplication;

public class StringPickerV2 extends BaseFragment{
    private CheckboxAdapter adapter;
    /**
     * Current rows as a raw list: set from the arguments JSON or replaced by the branch list once
     * the portal response arrives.
     */
    ArrayList items;
    /**
     * Passed to the adapter and used by confirm to choose between onItemSelected and
     * onItemsSelected.
     */
    Boolean singleChoice;
    /**
     * Echoed back to the listener with every result, so one host can tell several pickers apart.
     */
    String tag;

    TextView headerView;
    ListView listView;
    LinearLayout container;
    UIRSPTButton confirmButton;
    UIRSPTButton cancelButton;
    SearchView searchView;
    /**
     * searchEnabled false hides the search field and shrinks the container; nlChangeEnabled
     * switches the item source to the branch request.
     */
    Boolean searchEnabled, nlChangeEnabled;
    String header;

    /**
     * Submitting and every keystroke both run the adapter's filter with the full query text, so
     * the list narrows as the user types; returning true marks the event as handled.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            adapter.getFilter().filter(query);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            adapter.getFilter().filter(query);
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Closing is left to the confirm and cancel buttons, which both end in dismiss().
        setCancelable(false);
        View view = inflater.inflate(R.layout.dialog_selection_list, container, false);



        // Missing boolean arguments read as false; a missing header reads as null and falls back
        // to the default selection title below.
        tag = getArguments().getString("sTag");
        singleChoice = getArguments().getBoolean("bSingleChoice");
        searchEnabled = getArguments().getBoolean("bSearchEnabled");
        header = getArguments().getString("sHeader");
        nlChangeEnabled = getArguments().getBoolean("bNLchange", false);



        String json = getArguments().getString("oData");
        Gson gson = new Gson();
        // The TypeToken keeps the generic element type, so Gson builds Attachment objects rather
        // than generic maps.
        Type type = new TypeToken<ArrayList<Attachment>>() {}.getType();

        // In branch mode the oData JSON is ignored, and items keeps whatever it already held until
        // handleBranchListResponse replaces it.
        if (nlChangeEnabled) {
            loadBranchList();
        } else {
            items = (ArrayList) gson.fromJson(json, type);
        }


        this.container = (LinearLayout) view.findViewById(R.id.container);
        confirmButton = (UIRSPTButton) view.findViewById(R.id.confirmButton);
        cancelButton = (UIRSPTButton) view.findViewById(R.id.cancelButton);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm requires a selected item even in multi-choice mode; with none, a hint
                // dialog is shown and the picker stays open.
                Attachment item = adapter.getSelectedItem();
                if (item != null) {
                    try {
                        // A host that is not a StringPickerListener makes the cast throw; the
                        // empty catch swallows it and the dialog still dismisses.
                        StringPickerListener listener = (StringPickerListener) findHost();
                        if(listener != null) {
                            if(singleChoice) {
                                listener.onItemSelected(tag, item);
                            } else {
                                listener.onItemsSelected(tag, adapter.getCheckedItems());
                            }
                        }
                    } catch (Exception e) { }
                    dismiss();
                } else {
                    AppUtils.showMessageDialog(context, getString(R.string.str_no), getString(R.string.str_hint), getString(R.string.str_ok), 0, true);
                }

            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    StringPickerListener listener = (StringPickerListener) findHost();
                    if(listener != null) {
                        // Cancel always reports through onItemSelected with a null item, even in
                        // multi-choice mode, so hosts read null as "cancelled".
                        listener.onItemSelected(tag, null);
                    }
                } catch (Exception e) { }
                dismiss();
            }
        });

        headerView = (TextView) view.findViewById(R.id.headerView);
        searchView = (SearchView) view.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(queryListener);
        searchView.setQueryHint(getString(R.string.str_search));

        // The search field's inner views are reached through the appcompat ids in order to restyle
        // the text, hint and background.
        EditText searchEditText = (EditText) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setTextColor(ContextCompat.getColor(context, R.color.colorTextEntry));
        searchEditText.setHintTextColor(ContextCompat.getColor(context, R.color.colorHintText));
        searchEditText.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_tab_line));


        // The search icon is hidden, stripped of its drawable and given zero size, so it neither
        // shows nor takes layout space.
        ImageView searchButton = (ImageView) searchView.findViewById(androidx.appcompat.R.id.search_button);
        searchButton.setVisibility(View.GONE);
        searchButton.setImageDrawable(null);
        searchButton.setLayoutParams(new LinearLayout.LayoutParams(0,0));



        ImageView manual_clear_btn = (ImageView) searchView.findViewById(androidx.appcompat.R.id.search_mag_icon);
        manual_clear_btn.setColorFilter(ContextCompat.getColor(context, R.color.colorDarkGrayContrast));

        // The clear button gets the same tint and takes the drawable of the magnifier icon.
        ImageView real_clear_btn = (ImageView)searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        real_clear_btn.setColorFilter(ContextCompat.getColor(context, R.color.colorDarkGrayContrast));
        real_clear_btn.setImageDrawable(manual_clear_btn.getDrawable());



        if (header != null) {
            headerView.setText(header);
        } else {
            headerView.setText(getString(R.string.str_selection));
        }

        // Without search, the container wraps its content instead of keeping its layout height,
        // with 8 dp padding above and below converted to pixels (16 px at density 2.0).
        if (!searchEnabled) {
            ViewGroup.LayoutParams params = this.container.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.container.setLayoutParams(params);
            this.container.setPadding(0,(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,8, getResources().getDisplayMetrics()),0,(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,8,getResources().getDisplayMetrics()));
            searchView.setVisibility(View.GONE);
        }

        listView = (ListView) view.findViewById(R.id.listView);
        // The adapter is bound to whatever items holds now; in branch mode the rows arrive later
        // through setItems in the response handler.
        adapter = new CheckboxAdapter(context, singleChoice);
        listView.setAdapter(adapter);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();


        // Clearing resets both the text field and the query, collapses the view and filters with
        // "" so every row shows again.
        ImageView closeButton = (ImageView) searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editText = (EditText) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
                editText.setText("");
                searchView.setQuery("",false);
                searchView.onActionViewCollapsed();
                adapter.getFilter().filter("");

            }
        });

        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * onItemSelected carries a single-choice result or the null of a cancel; onItemsSelected
     * carries the adapter's checked items in multi-choice mode.
     */
    public interface StringPickerListener {
        void onItemSelected(String tag, Attachment item);
        void onItemsSelected(String tag, ArrayList<Attachment> checkedItems);
    }

    /**
     * Code 0 rebuilds the rows from the response's List array, -1 shows a fixed connection
     * message, and any other code shows the server's ErrorText; the loading indicator is hidden
     * first in every case.
     */
    public void handleBranchListResponse(DefaultResponseObj defaultResponseObj) {
        hideLoading();

        switch (defaultResponseObj.Code) {
            case 0:

                try {
                    JSONObject jObject = defaultResponseObj.Obj;
                    // A missing or non-array List throws a JSONException, which is caught below
                    // and leaves the current rows unchanged.
                    JSONArray dataArray = jObject.getJSONArray("List");

                    if(dataArray != null) {
                        ArrayList<Attachment> attachments = new ArrayList<Attachment>();
                        // Index of the entry whose ID equals the session's branch ID; if several
                        // match the last one wins, and with no match it stays 0. Example: a match
                        // at index 5 scrolls to row 3, and a match at index 1 scrolls to row 0.
                        int posEnd = 0;
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject jEntry = dataArray.getJSONObject(i);

                            Boolean isSelected = false;
                            if (jEntry.getString("ID").equals(ThisApplication.sessionManager.branchId)) {
                                isSelected = true;
                                posEnd = i;
                            }


                            // Each row shows Anzeigename (empty when absent), carries its list
                            // index, and keeps the whole entry as JSON text.
                            attachments.add(new Attachment(
                                            AppUtils.getJsonString(jEntry, "Anzeigename", ""),
                                            "",
                                            isSelected,
                                            i,
                                            jEntry.toString()
                                    )
                            );
                        }
                        // items is updated together with the adapter so both hold the same list.
                        items = attachments;
                        adapter.setItems(attachments);
                        adapter.notifyDataSetChanged();
                        // show the current branch with up to two entries above it
                        listView.setSelection(Math.max(0, posEnd-2));
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case -1:
                AppUtils.showMessageDialog(context, "Server nicht erreichbar.\nBitte pr\u00fcfen Sie Ihre Internetverbindung und versuchen Sie es sp\u00e4ter erneut.", getString(R.string.str_hint), getString(R.string.str_ok), 0, true);
                break;
            default:
                AppUtils.showMessageDialog(context, defaultResponseObj.ErrorText, getString(R.string.str_hint), getString(R.string.str_ok), 0, true);
                break;
        }
    }

    /**
     * Shows loading, sends the session ID to the branch-list endpoint, and routes the answer: code
     * -1 is handled here with its ErrorText, and every other code goes to
     * handleBranchListResponse.
     */
    public void loadBranchList() {

        showLoading();

        cPortalgetNiederlassungListeV3Request request = new cPortalgetNiederlassungListeV3Request(context);
        request.SessionID = ThisApplication.sessionManager.getSessionId();

        String params = PortalUtils.buildEncodedParams(context, request);


        PortalUtils.postForm(context,"/Api/Portal/V1/getNiederlassungListeV3?", params, new ResponseCallback() {

            @Override
            public void onResponse(DefaultResponseObj defaultResponseObj) {
                if (defaultResponseObj.Code == -1) {
                    hideLoading();
                    AppUtils.showMessageDialog(context, defaultResponseObj.ErrorText, getString(R.string.str_hint), getString(R.string.str_ok), 0, true);
                } else {
                    handleBranchListResponse(defaultResponseObj);
                }
            }
        });

    }
}
