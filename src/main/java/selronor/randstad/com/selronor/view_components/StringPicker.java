/*
 * Shows a searchable checkbox list of Attachment items and reports the choice through a
 * PickerCallback taken from ThisApplication.sessionManager, not through an activity result. Items
 * come either from the "data" extra or, when "bNLchange" is set, from a server request sent by
 * loadBranches, whose reply handleListResponse turns into items with the row matching the
 * session's branchId pre-selected. The picker closes when an item is checked, on confirm, or on
 * cancel or back; each path calls the callback first, with a null item on cancel and back. Text
 * typed into the search view filters the adapter.
 */
package selronor.randstad.com.selronor.view_components;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import app.adapters.CheckboxFilterAdapter;
import app.picker.PickerCallback;
import app.api.ResponseCallback;
import app.secure.AppState;
import app.secure.AppUtils;
import app.secure.PortalUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cPortalgetNiederlassungListeV3Request;
import selronor.randstad.com.selronor.global.ThisApplication;

public class StringPicker extends AppCompatActivity implements CheckboxFilterAdapter.OnItemCheckedListener
{
    TextView titleView;

    ListView listView;
    SearchView searchView;
    UIRSPTButton confirmButton;
    UIRSPTButton cancelButton;

    private CheckboxFilterAdapter adapter;
    /**
     * Taken from the session state in onCreate, which then clears it, so each handover is used
     * once; it may be null, so every call site checks it.
     */
    PickerCallback callback;

    /**
     * Non-null only while a branch request is pending; dismissal is wrapped in try blocks because
     * the response path may find it already cleared.
     */
    private ProgressDialog progressDialog = null;

    ArrayList<Attachment> items;

    String tag;

    /**
     * Stays null unless the "singleChoice" extra is present, and is passed unchanged to the
     * CheckboxFilterAdapter constructor.
     */
    Boolean singleChoice;

    /**
     * Both submitting and each keystroke run the adapter's filter; returning true marks the event
     * as handled.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener()
    {
        @Override
        public boolean onQueryTextSubmit(String query)
        {
            adapter.getFilter().filter(query);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query)
        {
            adapter.getFilter().filter(query);
            return true;
        }
    };

    /**
     * Code -1 shows a connection message, 0 builds the list from the "List" array, and any other
     * code shows the server's ErrorText.
     */
    public void handleListResponse(DefaultResponseObj responseObj)
    {
        try
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
        catch (Exception e) {}

        switch (responseObj.Code)
        {
            case -1:
            {
                AppUtils.showMessageDialog(this, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.error_title), getString(R.string.picker_title), 0, true);
                break;
            }
            case 0:
            {
                JSONObject jsonResponse = responseObj.Obj;
                try
                {
                    // getJSONArray throws if "List" is missing; the catch below then leaves the
                    // current items as they were.
                    JSONArray list = jsonResponse.getJSONArray("List");

                    if(list != null)
                    {
                        AppState sessionManager = ThisApplication.sessionManager;

                        ArrayList<Attachment> updatedList = new ArrayList<>();
                        // Stays 0 when no row matches branchId, so the list then opens at the top;
                        // if several rows match, the last one wins.
                        int selID = 0;

                        for(int x = 0; x < list.length(); x++)
                        {
                            JSONObject row = list.getJSONObject(x);

                            Boolean selected = false;

                            // getString throws when a row has no "ID", which aborts the whole list
                            // build through the JSONException catch.
                            if(row.getString("ID").equals(sessionManager.branchId))
                            {
                                selected = true;
                                selID = x;
                            }

                            // Each item keeps its index x and the row's full JSON text, so the
                            // callback's receiver can read fields beyond the display text.
                            updatedList.add(new Attachment(AppUtils.getJsonString(row, "Anzeigename", ""), "", selected, x, row.toString()));
                        }

                        // Scroll example: a match at index 5 scrolls to index 3; a match at index
                        // 1 gives max(0, -1), which is 0.
                        items = updatedList;
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();

                        // ausgewählten Eintrag mit zwei Einträgen Abstand nach oben anzeigen
                        listView.setSelection(Math.max(0, selID - 2));
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                break;
            }
            default:
            {
                AppUtils.showMessageDialog(this, responseObj.ErrorText, getString(R.string.error_title), getString(R.string.picker_title), 0, true);
            }
        }
    }

    /**
     * Shows a non-cancelable progress dialog, builds the request with the session ID and posts it;
     * the reply arrives in the callback below.
     */
    public void loadBranches()
    {
        progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        progressDialog.show();

        cPortalgetNiederlassungListeV3Request request = new cPortalgetNiederlassungListeV3Request(this);
        request.SessionID = ThisApplication.sessionManager.getSessionId();

        PortalUtils.postForm(this, "/Api/Portal/V1/getNiederlassungListeV3?", PortalUtils.buildEncodedParams(this, request), new ResponseCallback()
        {
            @Override
            public void onResponse(DefaultResponseObj responseObj)
            {
                // Code -1 is handled here by showing the response's ErrorText; every other code
                // goes to handleListResponse, which also dismisses the dialog.
                if(responseObj.Code == -1)
                {
                    try
                    {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    catch (Exception e) {}
                    AppUtils.showMessageDialog(StringPicker.this, responseObj.ErrorText, getString(R.string.error_title), getString(R.string.picker_title), 0, true);
                }
                else
                    handleListResponse(responseObj);
            }
        });
    }

    /**
     * Called by the adapter when an item is checked; this picks it at once and closes without
     * waiting for the confirm button.
     */
    @Override
    public void onItemChecked(Attachment item)
    {
        if (callback != null) callback.onPicked(tag, item);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.search_picker);

        AppState state = ThisApplication.sessionManager;

        // The caller leaves its callback in the shared session state before starting this
        // activity.
        PickerCallback pickerCallback = state.pickerCallback;
        if(pickerCallback != null)
        {
            callback = pickerCallback;
            state.pickerCallback = null;
        }

        confirmButton = (UIRSPTButton) findViewById(R.id.select_button);
        cancelButton = (UIRSPTButton) findViewById(R.id.cancel_button);

        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With nothing selected an error dialog is shown and the picker stays open.
                Attachment selectedItem = adapter.getSelectedItem();

                if(selectedItem != null)
                {
                    if (callback != null) callback.onPicked(tag, selectedItem);
                    finish();
                }
                else AppUtils.showMessageDialog(StringPicker.this, getString(R.string.picker_select_error), getString(R.string.error_title), getString(R.string.picker_title), 0, true);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reporting a null item lets the caller tell a cancel apart from a pick.
                if (callback != null) callback.onPicked(tag, null);
                finish();
            }
        });

        titleView = (TextView) findViewById(R.id.title);
        searchView = (SearchView) findViewById(R.id.search_view);

        searchView.setOnQueryTextListener(queryListener);
        searchView.setQueryHint("Suche...");

        // Styles the search view's inner text field through its appcompat view IDs.
        EditText queryTextView = (EditText) searchView.findViewById(R.id.search_src_text);
        queryTextView.setTextColor(ContextCompat.getColor(this, R.color.textColor));
        queryTextView.setHintTextColor(ContextCompat.getColor(this, R.color.textColorHint));
        queryTextView.setBackground(ContextCompat.getDrawable(this, R.drawable.edit_search_input_bg));

        ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        searchIcon.setVisibility(View.GONE);
        searchIcon.setImageDrawable(null);
        // Hiding the magnifier icon is not enough; zero layout size keeps it from taking up space.
        searchIcon.setLayoutParams(new LinearLayout.LayoutParams(0, 0));

        ImageView icon = (ImageView) searchView.findViewById(R.id.search_button);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

        ImageView back = (ImageView) findViewById(R.id.pickerback);

        Intent intent = getIntent();

        // Branch mode hides both buttons, shows a back arrow and loads items from the server;
        // because of the else-if, any "data" extra is ignored in this mode.
        if(intent.getBooleanExtra("bNLchange", false))
        {
            cancelButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);

            back.setVisibility(View.VISIBLE);

            back.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (callback != null) callback.onPicked(tag, null);
                    finish();
                }
            });
            // The response handler uses adapter, which is created further down in this method.
            loadBranches();
        }

        else if(intent.hasExtra("data"))
            items = intent.getParcelableArrayListExtra("data");

        if(intent.hasExtra("title"))
            titleView.setText(intent.getStringExtra("title"));
        else
            titleView.setText(getString(R.string.default_picker_title));

        // The default of true applies only when the extra exists; without it singleChoice keeps
        // its null value.
        if(intent.hasExtra("singleChoice"))
            singleChoice = intent.getBooleanExtra("singleChoice", true);

        if(intent.hasExtra("tag"))
            tag = intent.getStringExtra("tag");

        listView = findViewById(R.id.pickerList);

        adapter = new CheckboxFilterAdapter(this, singleChoice, this);
        listView.setAdapter(adapter);

        // In branch mode the adapter highlights the pre-selected branch row.
        if(intent.getBooleanExtra("bNLchange", false))
            adapter.highlightSelected = true;

        // In branch mode items is still null here and is filled later by handleListResponse.
        if(items != null)
        {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }

        ((ImageView) searchView.findViewById(R.id.search_close_btn)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((EditText) searchView.findViewById(R.id.search_src_text)).setText("");
                // The close button clears the query, collapses the view and runs the filter with
                // an empty query.
                searchView.setQuery("", false);
                searchView.onActionViewCollapsed();
                adapter.getFilter().filter("");
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
}
