/*
 * Lets the user build a path of customer, order, position and assignment one level at a time,
 * loading each level's choices from the portal and offering them in a single-choice picker dialog.
 * A row tap in onRowClick starts the matching load method. That method shows a progress dialog and
 * posts a request keyed by the parent level's ID (the branch for customers). The response handler
 * stores the returned JSON array in a field and opens the picker with one item per array entry.
 * The picker's choice returns through onItemSelected, which sets that level's ID and text, resets
 * every deeper level and refreshes the adapter. The path is restored at start from either a JSON
 * intent extra or the shared AppState, and the complete button writes it back to the same place
 * and returns the deepest chosen ID with its level.
 */
package selronor.randstad.com.selronor;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.adapters.AuPfadAdapter;
import app.secure.AppUtils;
import app.secure.PortalUtils;

import com.google.gson.Gson;
import app.secure.AppState;
import app.api.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cPortalgetAuftragListeV3Request;
import selronor.randstad.com.selronor.classes.cPortalgetEinsatzListeV3Request;
import selronor.randstad.com.selronor.classes.cPortalgetKundenListeV3Request;
import selronor.randstad.com.selronor.classes.cPortalgetPositionsListeV3Request;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.Attachment;
import selronor.randstad.com.selronor.view_components.SessionActivity;
import selronor.randstad.com.selronor.view_components.StringPickerV2;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;
import selronor.randstad.com.selronor.view_components.UIRSPTInput;

public class TreeNavigationActivity extends SessionActivity implements AuPfadAdapter.RowClickListener, DialogInterface.OnDismissListener, StringPickerV2.StringPickerListener {

    ListView listView;
    /**
     * Last array fetched for each level; onItemSelected indexes into it with the picker item's
     * type, so it must still be the array the open picker was built from.
     */
    JSONArray customerList;
    JSONArray orderList;
    JSONArray positionList;
    JSONArray assignmentList;
    private TextView titleView;

    private AuPfadAdapter treeAdapter;
    /**
     * Result of the complete button: selectedLevel is 0-based (0 customer, 1 order, 2 position, 3
     * assignment), unlike the 1-based row positions and picker tags. selectedId stays null until a
     * real item is picked, and while it is null the complete button derives it from the stored
     * IDs.
     */
    private int selectedLevel;
    private String selectedId;

    /**
     * Set from the bUseTempData extra; chooses whether the path is read from and returned in JSON
     * intent extras or read from and written to the shared AppState.
     */
    private boolean useTempData;
    private JSONObject stateData;
    private final int requestCode = 2458;

    /**
     * Shared by all four loads; each load method creates it and each response nulls it, so every
     * dismiss is wrapped to tolerate a dialog that is already null.
     */
    private ProgressDialog progressDialog = null;

    /**
     * treeLevel and treeSelectedId are only restored and written back; nothing in this screen
     * changes them.
     */
    private int treeLevel = 3;
    private String treeSelectedId = "";
    /**
     * Text and ID for each level of the current path. An empty ID means nothing is chosen at that
     * level and makes the load for the level below return early. The branch pair comes only from
     * the restored state and is sent when customers are loaded.
     */
    private String customerText = "";
    private String customerId = "";
    private String orderText = "";

    private String orderId = "";
    private String positionText = "";
    private String positionId = "";
    private String assignmentText = "";
    private String assignmentId = "";
    private String branchText = "";
    private String branchId = "";

    /**
     * Replaces the default action bar content with a custom logo-and-text layout whose back image
     * cancels the screen.
     */
    private void setupActionBar(){
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.rsptBackgroundColor)));
            actionBar.setDisplayShowTitleEnabled(false);  // don't show app title
            actionBar.setDisplayHomeAsUpEnabled(true); // handle back button
            actionBar.setDisplayShowHomeEnabled(false); // hide app icon
            actionBar.setDisplayUseLogoEnabled(false); // don't use the logo
            actionBar.setCustomView(R.layout.actionbar_logo_and_text); // import logo layout code
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); //show the layout.

            TextView logoText = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_textview);
            logoText.setText(getString(R.string.rsptARBTitle2));
            logoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            ImageView backImage = (ImageView) actionBar.getCustomView().findViewById(R.id.actionbar_backview);
            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishing with RESULT_CANCELED skips the complete button's write-back, so
                    // path changes made on this screen are dropped.
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }
    }

    /**
     * Serializes the Attachment items with Gson and opens a single-choice, searchable
     * StringPickerV2 that the back button cannot dismiss. The level travels as the fragment tag
     * text, so level 3 becomes "3", and it comes back as fragmentTag in onItemSelected.
     */
    private void showPicker(ArrayList arrayList, UIRSPTInput v, int level, String header)
    {
        Gson gson = new Gson();


        String jsonstring = gson.toJson(arrayList);

        Bundle bundle = new Bundle();
        bundle.putString("sTag", "" + level);
        bundle.putBoolean("bSingleChoice", true);
        bundle.putBoolean("bSearchEnabled", true);
        bundle.putString("oData", jsonstring);
        bundle.putString("sHeader",header);

        StringPickerV2 stringPickerFragment = new StringPickerV2();
        stringPickerFragment.setArguments(bundle);
        stringPickerFragment.setHost(this);
        stringPickerFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.rsptDialogTransparentTheme);
        stringPickerFragment.setCancelable(false);
        stringPickerFragment.show(getSupportFragmentManager(), "");

    }

    @Override
    public void onAttachFragment(Fragment fragment)
    {
        super.onAttachFragment(fragment);




    }

    /**
     * Writes the path into stateData under the same keys onCreate reads, creating the object if
     * needed, and is called after every selection. The complete button builds a new object with
     * these keys instead of reusing this one.
     */
    void saveStateToJson()
    {
        // Wenn das Objekt nicht existiert neu erzeugen
        if (stateData == null)
            stateData = new JSONObject();

        // Daten in JSON Objekt schreiben
        try {
            stateData.put("Tree_Ebene", treeLevel);
            stateData.put("Tree_Selected_ID", treeSelectedId);
            stateData.put("Tree_NL_Text", branchText);
            stateData.put("Tree_NL_Value", branchId);
            stateData.put("Tree_KD_Text", customerText);
            stateData.put("Tree_KD_Value", customerId);
            stateData.put("Tree_VB_Text", orderText);
            stateData.put("Tree_VB_Value", orderId);
            stateData.put("Tree_POS_Value", positionId);
            stateData.put("Tree_POS_Text", positionText);
            stateData.put("Tree_EINS_Text", assignmentText);
            stateData.put("Tree_EINS_Value", assignmentId);
        } catch (Exception e)
        {
            // Nicht weiter verarbeiten.
        }
    }

    /**
     * Handles a picker choice: fragmentTag is the 1-based level and the item's type is its index
     * in that level's array. Picking the third of five customers gives tag "1" and type 2, so
     * entry 2 of customerList is read. The chosen level's ID and text are set, every deeper level
     * is reset to the no-choice text with an empty ID, and the adapter receives all four texts.
     */
    @Override
    public void onItemSelected(String fragmentTag, Attachment selectedItem)
    {
        if (selectedItem != null)
        {
            // type carries the array index the response handler assigned when it built the items.
            int position = selectedItem.getType();

            //Aktualisieren des Labels der aktiven Auswahl (fragmentTag entspricht dem Ebenenindex)
            View vInputField = listView.getChildAt(Integer.valueOf(fragmentTag) - 1);
            UIRSPTInput inputView = (UIRSPTInput) vInputField.findViewById(R.id.auf_pfad_row_input);
            inputView.getEtField().setText(selectedItem.getFileName());


            switch (Integer.valueOf(fragmentTag))
            {
                case 1: {
                    JSONObject row;
                    try {
                        row = customerList.getJSONObject(position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        row = null;
                    }
                    // For the all-zero ID the customer gets the no-choice text and an empty ID,
                    // and selectedLevel becomes -1. The deeper IDs are cleared below, so the
                    // complete button then finds no ID to fall back on and returns Tree_Ebene -1
                    // with a null sID.
                    if (AppUtils.getJsonString(row, "KundenID","").equals("00000000-0000-0000-0000-000000000000"))
                    {
                        customerText = getString(R.string.aupfad_keine_auswahlmoeglichkeit);
                        customerId = "";

                        selectedLevel = -1;
                        selectedId = null;
                    }
                    else {
                        customerText = AppUtils.getJsonString(row, "Anzeigename","");
                        customerId = AppUtils.getJsonString(row, "KundenID","");

                        selectedLevel = 0;
                        selectedId = AppUtils.getJsonString(row, "KundenID","");

                    }

                    // A new customer invalidates the rest of the path, so order, position and
                    // assignment are reset; each lower level repeats this for the levels beneath
                    // it.
                    orderText = getString(R.string.aupfad_keine_auswahlmoeglichkeit);
                    orderId = "";
                    positionText = getString(R.string.aupfad_keine_auswahlmoeglichkeit);
                    positionId = "";
                    assignmentText = getString(R.string.aupfad_keine_auswahlmoeglichkeit);
                    assignmentId = "";
                    break;
                }
                case 2: {
                    JSONObject row;
                    try {
                        row = orderList.getJSONObject(position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        row = null;
                    }
                    // At this level the all-zero ID keeps the row's own display name but stores an
                    // empty ID, clears selectedId and leaves selectedLevel unchanged. The complete
                    // button then derives the result from the remaining IDs, for example level 0
                    // with the customer ID.
                    if (AppUtils.getJsonString(row, "AuftragID","").equals("00000000-0000-0000-0000-000000000000"))
                    {
                        orderText = AppUtils.getJsonString(row, "Anzeigename","");
                        orderId = "";

                        selectedId = null;
                    }
                    else {
                        orderText = AppUtils.getJsonString(row, "Anzeigename","");
                        orderId = AppUtils.getJsonString(row, "AuftragID","");

                        selectedLevel = 1;
                        selectedId = AppUtils.getJsonString(row, "AuftragID","");
                    }

                    positionText = getString(R.string.aupfad_keine_auswahlmoeglichkeit);
                    positionId = "";
                    assignmentText = getString(R.string.aupfad_keine_auswahlmoeglichkeit);
                    assignmentId = "";
                    break;
                }
                case 3: {
                    JSONObject row;
                    try {
                        row = positionList.getJSONObject(position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        row = null;
                    }
                    if (AppUtils.getJsonString(row, "PosID","").equals("00000000-0000-0000-0000-000000000000"))
                    {
                        positionText = AppUtils.getJsonString(row, "Anzeigename","");
                        positionId = "";

                        selectedId = null;
                    }
                    else {
                        positionText = AppUtils.getJsonString(row, "Anzeigename","");
                        positionId = AppUtils.getJsonString(row, "PosID","");

                        selectedLevel = 2;
                        selectedId = AppUtils.getJsonString(row, "PosID","");
                    }

                    assignmentText = getString(R.string.aupfad_keine_auswahlmoeglichkeit);
                    assignmentId = "";
                    break;
                }
                case 4: {
                    JSONObject row;
                    try {
                        row = assignmentList.getJSONObject(position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        row = null;
                    }
                    if (AppUtils.getJsonString(row, "EinsID","").equals("00000000-0000-0000-0000-000000000000"))
                    {
                        assignmentText = AppUtils.getJsonString(row, "Anzeigename","");
                        assignmentId = "";

                        selectedId = null;
                    }
                    else {
                        assignmentText = AppUtils.getJsonString(row, "Anzeigename","");
                        assignmentId = AppUtils.getJsonString(row, "EinsID","");

                        selectedLevel = 3;
                        selectedId = AppUtils.getJsonString(row, "EinsID","");
                    }
                    break;
                }
                default:
                    break;
            }

            // stateData is updated before the adapter so the saved state matches the labels shown.
            saveStateToJson();
            treeAdapter.setRows(customerText, orderText, positionText, assignmentText);

        }
    }

    /**
     * Receives nothing here, because showPicker always requests single choice and results arrive
     * through onItemSelected.
     */
    @Override
    public void onItemsSelected(String tag, ArrayList selectedItems) { //Irrelevant - wird genutzt, wenn eine Mehrfachauswahl möglich ist
    }


    /**
     * position is the 1-based row and is passed on as the level. The loads are asynchronous, so
     * notifyDataSetChanged redraws the rows before any list arrives, and the picker opens later
     * from the response handler. Tapping row 2 with no customer chosen stops at the guard in
     * loadOrderList, and no dialog or picker appears.
     */
    @Override
    public void onRowClick(int position) {  //position (Nummerierung beginnt bei 1)

        //per switchbefehl Level f. listeladen auslesen bzw. generisch über die position
        switch (position)
        {
            case 1:
                loadCustomerList(position);
                break;
            case 2:
                loadOrderList(position);
                break;
            case 3:
                loadPositionList(position);
                break;
            case 4:
                loadAssignmentList(position);
                break;
        }

        treeAdapter.notifyDataSetChanged();
    }

    /**
     * Pattern shared by the four response handlers: close the progress dialog, then on code 0
     * replace the level's array with the response's List and open the picker for that level. Any
     * other code shows the response's ErrorText. A missing List key throws JSONException, leaving
     * the array null and no picker open.
     */
    public void onEinsatzListResponse(DefaultResponseObj responseObj, int selectedLevel)
    {
        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception err){
            // Nothing to do
        }

        // Code -1 shows a fixed German connectivity message instead of the server text.
        switch(responseObj.Code)
        {
            case -1:
                AppUtils.showMessageDialog(this, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.Error), getString(R.string.OK),0, true);
                break;

            case 0:
                JSONObject result = responseObj.Obj;
                // Cleared first so a failed parse does not leave the previous position's
                // assignments in place for a later lookup.
                assignmentList = null;
                try {
                    assignmentList = result.getJSONArray("List");

                    if (assignmentList != null) {

                        //Adapter erzeugen
                        ArrayList values = new ArrayList<>();
                        for (int i = 0; i < assignmentList.length(); i++) {
                            JSONObject row = assignmentList.getJSONObject(i);
                                // Index i becomes the item's type, which onItemSelected uses to
                                // find this row again; the whole row JSON is attached as text.
                                values.add(new Attachment(AppUtils.getJsonString(row, "Anzeigename",""), "", false, i, row.toString()));
                        }

                        // The level is 1-based while list children are 0-based, so level 4 maps to
                        // child 3.
                        View rowView = listView.getChildAt(selectedLevel - 1);

                        UIRSPTInput inputField = (UIRSPTInput) rowView.findViewById(R.id.auf_pfad_row_input);

                        showPicker(values,inputField,selectedLevel, getString(R.string.einsatz));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                AppUtils.showMessageDialog(this, responseObj.ErrorText, getString(R.string.Error), getString(R.string.OK),0, true);
                break;
        }
    }

    /**
     * Customer counterpart of the assignment handler: fills customerList and titles the picker
     * with the customer header.
     */
    public void onKundenListResponse(DefaultResponseObj responseObj, int selectedLevel)
    {
        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception err){
            // Nothing to do
        }

        switch(responseObj.Code)
        {
            case -1:
                AppUtils.showMessageDialog(this, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.Error), getString(R.string.OK),0, true);
                break;

            case 0:
                JSONObject result = responseObj.Obj;
                customerList = null;
                try {
                    customerList = result.getJSONArray("List");

                    if (customerList != null) {
                        //Adapter erzeugen
                        ArrayList values = new ArrayList<>();
                        for (int i = 0; i < customerList.length(); i++) {
                            JSONObject row = customerList.getJSONObject(i);
                            values.add(new Attachment(AppUtils.getJsonString(row, "Anzeigename",""), "", false, i, row.toString()));
                        }

                        View rowView = listView.getChildAt(selectedLevel - 1);

                        UIRSPTInput inputField = (UIRSPTInput) rowView.findViewById(R.id.auf_pfad_row_input);

                        showPicker(values,inputField,selectedLevel, getString(R.string.auscKunden));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                AppUtils.showMessageDialog(this, responseObj.ErrorText, getString(R.string.Error), getString(R.string.OK),0, true);

                break;
        }
    }

    /**
     * Position counterpart of the assignment handler: fills positionList.
     */
    public void onPositionListResponse(DefaultResponseObj responseObj, int selectedLevel)
    {
        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception err){
            // Nothing to do
        }

        switch(responseObj.Code)
        {
            case -1:
                AppUtils.showMessageDialog(this, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.Error), getString(R.string.OK),0, true);
                break;

            case 0:
                JSONObject result = responseObj.Obj;
                positionList = null;
                try {
                    positionList = result.getJSONArray("List");

                    if (positionList != null) {
                        //Adapter erzeugen
                        ArrayList values = new ArrayList<>();
                        for (int i = 0; i < positionList.length(); i++) {
                            JSONObject row = positionList.getJSONObject(i);
                            values.add(new Attachment(AppUtils.getJsonString(row, "Anzeigename",""), "", false, i, row.toString()));
                        }
                        View rowView = listView.getChildAt(selectedLevel - 1);

                        UIRSPTInput inputField = (UIRSPTInput) rowView.findViewById(R.id.auf_pfad_row_input);

                        showPicker(values,inputField,selectedLevel, getString(R.string.auscPos));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                AppUtils.showMessageDialog(this, responseObj.ErrorText, getString(R.string.Error), getString(R.string.OK),0, true);

                break;
        }
    }

    /**
     * Order counterpart of the assignment handler: fills orderList.
     */
    public void onAuftragListResponse(DefaultResponseObj responseObj, int selectedLevel)
    {
        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception err){
            // Nothing to do
        }

        switch(responseObj.Code)
        {
            case -1:
                AppUtils.showMessageDialog(this, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.Error), getString(R.string.OK),0, true);
                break;

            case 0:
                JSONObject result = responseObj.Obj;
                orderList = null;
                try {
                    orderList = result.getJSONArray("List");

                    if (orderList != null) {
                        //Adapter erzeugen
                        ArrayList values = new ArrayList<>();
                        for (int i = 0; i < orderList.length(); i++) {
                            JSONObject row = orderList.getJSONObject(i);
                            values.add(new Attachment(AppUtils.getJsonString(row, "Anzeigename",""), "", false, i, row.toString()));
                        }

                        View rowView = listView.getChildAt(selectedLevel - 1);

                        UIRSPTInput inputField = (UIRSPTInput) rowView.findViewById(R.id.auf_pfad_row_input);

                        showPicker(values,inputField,selectedLevel, getString(R.string.auscAuft));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                AppUtils.showMessageDialog(this, responseObj.ErrorText, getString(R.string.Error), getString(R.string.OK),0, true);

                break;
        }
    }

    /**
     * Requires a chosen position; with an empty positionId it returns before any dialog is shown.
     * Otherwise it posts the session ID and the position ID as POSid.
     */
    public void loadAssignmentList(final int selectedLevel)
    {
        if (positionId.equalsIgnoreCase(""))
            return;

        progressDialog = new ProgressDialog(this, R.style.rsptProgressDialogTheme);
        // Non-cancelable, so the user cannot back out while the request runs; only the response
        // handling closes it.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        progressDialog.show();

        cPortalgetEinsatzListeV3Request apiCall = new cPortalgetEinsatzListeV3Request(this); //Objekt anlegen

        // Each request carries the current session ID from the shared session manager.
        apiCall.SessionID = ThisApplication.sessionManager.getSessionId();
        apiCall.POSid = positionId;

        PortalUtils.postForm(this, "/Api/Portal/V1/getEinsatzListeV3?", PortalUtils.buildEncodedParams(this, apiCall), new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj response) {
                // Code -1 is answered here with the response's ErrorText and ends the call; every
                // other code goes to the list handler with the same level.
                if (response.Code == -1)
                {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception err){
                        // Nothing to do
                    }

                    AppUtils.showMessageDialog(TreeNavigationActivity.this, response.ErrorText, getString(R.string.Error), getString(R.string.OK),0, true);

                    return;
                }

                onEinsatzListResponse(response, selectedLevel);
            }
        });
    }

    /**
     * The only load without a guard: customers are requested for the restored branchId as NLId,
     * whatever its value.
     */
    public void loadCustomerList(final int selectedLevel)
    {
        progressDialog = new ProgressDialog(this, R.style.rsptProgressDialogTheme);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        progressDialog.show();

        cPortalgetKundenListeV3Request apiCall = new cPortalgetKundenListeV3Request(this); //Objekt anlegen

        apiCall.SessionID = ThisApplication.sessionManager.getSessionId();
        apiCall.NLId = branchId;

        PortalUtils.postForm(this, "/Api/Portal/getKundenListeV3?", PortalUtils.buildEncodedParams(this, apiCall), new ResponseCallback() {

            @Override
            public void onResponse(DefaultResponseObj response) {
                if (response.Code == -1)
                {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception err){
                        // Nothing to do
                    }

                    AppUtils.showMessageDialog(TreeNavigationActivity.this, response.ErrorText, getString(R.string.Error), getString(R.string.OK),0, true);

                    return;
                }

                onKundenListResponse(response, selectedLevel);
            }
        });
    }

    /**
     * Needs a chosen order; its ID is sent as VBid.
     */
    public void loadPositionList(final int selectedLevel)
    {
        if (orderId.equalsIgnoreCase(""))
            return;

        progressDialog = new ProgressDialog(this, R.style.rsptProgressDialogTheme);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        progressDialog.show();

        cPortalgetPositionsListeV3Request apiCall = new cPortalgetPositionsListeV3Request(this); //Objekt anlegen

        apiCall.SessionID = ThisApplication.sessionManager.getSessionId();
        apiCall.VBid = orderId;

        PortalUtils.postForm(this, "/Api/Portal/V1/getPositionsListeV3?", PortalUtils.buildEncodedParams(this, apiCall), new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj response) {
                if (response.Code == -1)
                {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception err){
                        // Nothing to do
                    }

                    AppUtils.showMessageDialog(TreeNavigationActivity.this, response.ErrorText, getString(R.string.Error), getString(R.string.OK),0, true);

                    return;
                }

                onPositionListResponse(response, selectedLevel);
            }
        });
    }

    /**
     * Needs a chosen customer; its ID is sent as KDid. The plain equals here behaves like the
     * equalsIgnoreCase of the other guards for the empty check.
     */
    public void loadOrderList(final int selectedLevel)
    {
        if (customerId.equals(""))
            return;

        progressDialog = new ProgressDialog(this, R.style.rsptProgressDialogTheme);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        progressDialog.show();

        cPortalgetAuftragListeV3Request apiCall = new cPortalgetAuftragListeV3Request(this); //Objekt anlegen

        apiCall.SessionID = ThisApplication.sessionManager.getSessionId();
        apiCall.KDid = customerId;

        PortalUtils.postForm(this, "/Api/Portal/V1/getAuftragListeV3?", PortalUtils.buildEncodedParams(this, apiCall), new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj response) {
                if (response.Code == -1)
                {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception err){
                        // Nothing to do
                    }

                    AppUtils.showMessageDialog(TreeNavigationActivity.this, response.ErrorText, getString(R.string.Error), getString(R.string.OK),0, true);

                    return;
                }

                onAuftragListResponse(response, selectedLevel);
            }
        });
    }

    /**
     * Locks portrait, wires the complete button and action bar, restores the path, then creates
     * the title and adapter. The restore must come before them because both are built from the
     * restored fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tree_navigation);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        UIRSPTButton btn = ((UIRSPTButton)findViewById(R.id.buttonComplete));
        btn.setOnClickListener(okClickListener);


        this.setupActionBar();

        // With bUseTempData the path comes from the TempData JSON extra; otherwise it comes from
        // the shared AppState.
        useTempData = getIntent().getBooleanExtra("bUseTempData", false);
        if (useTempData)
        {
            String inputString = getIntent().getStringExtra("TempData");

            stateData = new JSONObject();

            // Try to parse JSON
            if (inputString != null)
            {
                // Keys are read in order, and a missing or wrongly typed key throws. The fields
                // read so far stay set and the rest keep their defaults (empty strings, treeLevel
                // 3), while stateData keeps the parsed object. A null TempData leaves an empty
                // stateData and every default.
                try {

                    stateData = new JSONObject(inputString);
                    treeLevel = stateData.getInt("Tree_Ebene");
                    treeSelectedId = stateData.getString("Tree_Selected_ID");
                    branchText = stateData.getString("Tree_NL_Text");
                    branchId = stateData.getString("Tree_NL_Value");
                    customerText = stateData.getString("Tree_KD_Text");
                    customerId = stateData.getString("Tree_KD_Value");
                    orderText = stateData.getString("Tree_VB_Text");
                    orderId = stateData.getString("Tree_VB_Value");
                    positionText = stateData.getString("Tree_POS_Text");
                    positionId = stateData.getString("Tree_POS_Value");
                    assignmentText = stateData.getString("Tree_EINS_Text");
                    assignmentId = stateData.getString("Tree_EINS_Value");


                } catch (JSONException e) {
                }
            }
        }
        else
        {
            AppState sessionManager = ThisApplication.sessionManager;

            treeLevel = sessionManager.treeLevel;
            treeSelectedId = sessionManager.treeSelectedId;
            branchText = sessionManager.branchText;
            branchId = sessionManager.branchId;
            customerText = sessionManager.customerText;
            customerId = sessionManager.customerId;
            orderText = sessionManager.orderText;
            orderId = sessionManager.orderId;
            positionText = sessionManager.positionText;
            positionId = sessionManager.positionId;
            assignmentText = sessionManager.assignmentText;
            assignmentId = sessionManager.assignmentId;
        }

        titleView = (TextView)findViewById(R.id.textViewBranchName);
        // The branch appears only as this title and is not a selectable row.
        titleView.setText(branchText);

        listView = (ListView) findViewById(R.id.listViewTreeView);

        // justCustomer goes to the adapter's third argument and bHideAssignment to its fourth;
        // both default to false when the extra is absent.
        boolean hideAssignment = getIntent().getBooleanExtra("bHideAssignment", false);
        boolean hideOrders = getIntent().getBooleanExtra("justCustomer",false);

        if(hideOrders){
            treeAdapter = new AuPfadAdapter(this, this, true, hideAssignment,customerText, orderText, positionText, assignmentText);
        }else{
            treeAdapter = new AuPfadAdapter(this, this, false, hideAssignment,customerText, orderText, positionText, assignmentText);
        }

        listView.setAdapter(treeAdapter);
    }

    /**
     * Completes the screen. When no item was picked here, selectedId is derived from the stored
     * IDs, checked in the order customer, order, position, assignment so the deepest non-empty one
     * wins. For example, customer A, order B and no position give level 1 and ID B. If every ID is
     * empty, selectedLevel keeps its value and sID is null.
     */
    private View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedId == null) {
                if (!customerId.equals(""))
                {
                    selectedLevel = 0;
                    selectedId = customerId;
                }
                if (!orderId.equals(""))
                {
                    selectedLevel = 1;
                    selectedId = orderId;
                }
                if (!positionId.equals(""))
                {
                    selectedLevel = 2;
                    selectedId = positionId;
                }
                if (!assignmentId.equals(""))
                {
                    selectedLevel = 3;
                    selectedId = assignmentId;
                }
            }
            Intent returnIntent = new Intent();

            // The result carries the 0-based level and the ID. The full path goes back as
            // jsonStateData in temp-data mode, or into AppState otherwise.
            returnIntent.putExtra("Tree_Ebene", selectedLevel);
            returnIntent.putExtra("sID", selectedId);
            if (useTempData)
            {
                try {
                    // A fresh object with the same keys as saveStateToJson; if writing fails,
                    // jsonStateData is simply left out of the result.
                    stateData = new JSONObject();
                    stateData.put("Tree_Ebene", treeLevel);
                    stateData.put("Tree_Selected_ID", treeSelectedId);
                    stateData.put("Tree_NL_Text", branchText);
                    stateData.put("Tree_NL_Value", branchId);
                    stateData.put("Tree_KD_Text", customerText);
                    stateData.put("Tree_KD_Value", customerId);
                    stateData.put("Tree_VB_Text", orderText);
                    stateData.put("Tree_VB_Value", orderId);
                    stateData.put("Tree_POS_Value", positionId);
                    stateData.put("Tree_POS_Text", positionText);
                    stateData.put("Tree_EINS_Text", assignmentText);
                    stateData.put("Tree_EINS_Value", assignmentId);

                    returnIntent.putExtra("jsonStateData", stateData.toString());

                } catch (Exception e)
                {

                }

            }
            else {
                // Writing to the shared AppState makes this path the starting point the next time
                // the screen opens without temp data.
                AppState sessionManager = ThisApplication.sessionManager;

                sessionManager.treeLevel = treeLevel;
                sessionManager.treeSelectedId = treeSelectedId;
                sessionManager.branchText = branchText;
                sessionManager.branchId = branchId;
                sessionManager.customerText = customerText;
                sessionManager.customerId = customerId;
                sessionManager.orderText = orderText;
                sessionManager.orderId = orderId;
                sessionManager.positionText = positionText;
                sessionManager.positionId = positionId;
                sessionManager.assignmentText = assignmentText;
                sessionManager.assignmentId = assignmentId;
            }

            setResult(RESULT_OK, returnIntent);


            finish();
        }
    };

    /**
     * Clears focus from the focused view when a dialog reporting to this listener closes.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        View curFocus = getCurrentFocus();

        if (curFocus != null ) {
            curFocus.clearFocus();
        }
    }

}
