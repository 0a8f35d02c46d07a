/*
 * Shows the list of profiles returned by the portal and lets the user switch the active branch.
 * When the activity is created, setupView wires up the header, the footer and the login action
 * button, then builds a fresh adapter and calls loadProfileList, which posts getProfileListeV2.
 * handleProfileListResponse puts the "List" array into the adapter. For user type 0, onAction
 * opens a picker, and its onItemSelected callback posts setNewNiederlassungV3 through
 * sendBranchChange. handleBranchChangeResponse then rewrites the navigation fields of the shared
 * ThisApplication.sessionManager and reloads the list. Each request shows the single
 * progressDialog field, and its handler dismisses it and sets it back to null.
 */
package app.branch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.Locale;

import app.adapters.FormAdapter;
import app.auth.LoginOptionsFragment;
import app.secure.AppUtils;
import app.secure.PortalUtils;
import app.secure.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ResponseCallback;
import app.dialogs.InfoDialog;

import selronor.randstad.com.selronor.MainActivity;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.SpracheAuswahlItem;
import selronor.randstad.com.selronor.classes.cPortalgetProfileListeV2Request;
import selronor.randstad.com.selronor.classes.cPortalsetNewNiederlassungV3Request;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.Attachment;
import selronor.randstad.com.selronor.view_components.SessionActivity;
import selronor.randstad.com.selronor.view_components.StringPickerV2;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;

/**
 * Acts as the listener for several collaborators: the FormAdapter built in setupView gets this
 * fragment as its FormActionListener, the StringPickerV2 opened in onAction reports its choice
 * through onItemSelected, and LoginOptionsFragment and InfoDialog are shown with this fragment as
 * target.
 */
public class BranchListFragment extends ListFragment implements FormAdapter.FormActionListener, StringPickerV2.StringPickerListener, LoginOptionsFragment.Refreshable, InfoDialog.InfoDialogListener{
    /**
     * Filled lazily from getActivity() in onResume or onActivityCreated, and used for every
     * dialog, string lookup and request in the class, so it must be set before setupView runs.
     */
    public Context context;
    private FormAdapter adapter;
    UIRSPTButton actionButton;
    private UIRSPTButton infoButton;
    ListView listView;
    /**
     * Holds the spinner of the request in flight, or null when none is showing; a second request
     * started before the first returns overwrites the reference.
     */
    private ProgressDialog progressDialog=null;
    /**
     * Opens the login options full screen and not cancelable, with this fragment as target; as a
     * Refreshable, this fragment can then be rebuilt through refresh().
     */
    View.OnClickListener openChooserListener = new View.OnClickListener() {
        public void onClick(View v) {
            LoginOptionsFragment newFragment = new LoginOptionsFragment();
            newFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
            newFragment.setCancelable(false);
            newFragment.setTargetFragment(BranchListFragment.this, -1);
            newFragment.show(getActivity().getSupportFragmentManager(), "");
        }
    };

    /**
     * After the user confirms, clears both the session and the stored login data, then rebuilds
     * the view so the action button is chosen again from the new login state; the negative button
     * does nothing.
     */
    View.OnClickListener logoutListener = new View.OnClickListener() {
        public void onClick(View v) {
            AppUtils.showConfirmDialog(context, getString(R.string.AM_ConfirmLogoutText), context.getString(R.string.AM_WarningTitleText), context.getString(R.string.AM_CancellationButtonText), context.getString(R.string.AM_ConfirmButtonText), 0, true, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    PortalUtils.clearSession(context);
                    PortalUtils.clearLoginData(context);
                    setupView();
                }
            }, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
        }
    };
    /**
     * After confirmation, resets the stored login and rebuilds the view, which also reloads the
     * profile list.
     */
    View.OnClickListener resetListener = new View.OnClickListener() {
        public void onClick(View v) {
            AppUtils.showConfirmDialog(context, getString(R.string.AM_ResetFBDescriptionText), context.getString(R.string.AM_WarningTitleText), context.getString(R.string.AM_CancellationButtonText), context.getString(R.string.AM_ConfirmButtonText), 0, true, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    PortalUtils.resetLogin(context);
                    setupView();
                }
            }, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_list_only, container, false);
    }

    @Override
    public void onResume() {
        // Writes the branch title and header colours into MainActivity's static views;
        // currentTitle keeps the title text alongside the visible one.
        super.onResume();
        // Guarded so that whichever lifecycle callback runs first supplies the context and the
        // other keeps it.
        if (context == null) {
            context = getActivity();
        }
        MainActivity.titleView.setText(getString(R.string.DM_changeBranchTitle));
        MainActivity.currentTitle = getString(R.string.DM_changeBranchTitle);
        MainActivity.titleView.setTextColor(getResources().getColor(R.color.header_text));
        MainActivity.titleBar.setBackgroundColor(getResources().getColor(R.color.header_background));
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.toolbarDrawable);
        MainActivity.menuButton.setBackgroundResource(R.drawable.button_bottom);
    }

    /**
     * Stores the chosen culture code and then reads it back from preferences to build the Locale;
     * a null item changes nothing, and any exception from the cast or from applyLocale is ignored.
     */
    @Override
    public void onLanguageSelected(SpracheAuswahlItem item) {
        if (item != null) {
            PrefsUtils.setCultureCode(context, item.getCultureCode());
            Locale newLocale = new Locale(PrefsUtils.getCultureCode(context));
            try {
                ((SessionActivity) getActivity()).applyLocale(newLocale);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (context == null) {
            context = getActivity();
        }
        // setupView needs context, which is set just above, and it also starts the first profile
        // list request.
        setupView();
        PortalUtils.onScreenShown(context);
    }

    /**
     * Shows the info dialog as not cancelable, with this fragment as its target, using the parent
     * fragment manager.
     */
    private void showInfoDialog() {
        InfoDialog newFragment = new InfoDialog();
        newFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.MenuDialog);
        newFragment.setCancelable(false);
        newFragment.setTargetFragment(this, 0);
        newFragment.show(getParentFragmentManager(), "");
    }

    /**
     * Rebuilds the whole screen and always ends with a new list request; it runs on creation, on
     * refresh(), after logout and after reset.
     */
    private void setupView() {
        TextView titleView = ((Activity) context).findViewById(R.id.header_title);
        // The three leading spaces pad the user's full name in the activity's header title.
        titleView.setText("   " + ThisApplication.sessionManager.fullName);
        titleView.setTextColor(getResources().getColor(R.color.pt_title_color));
        this.infoButton = (UIRSPTButton) getActivity().findViewById(R.id.headerInfoButton);
        this.infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showInfoDialog();
            }
        });
        this.actionButton = (UIRSPTButton) ((Activity) context).findViewById(R.id.searchPickerRefreshButton);
        ((TextView) ((Activity) context).findViewById(R.id.footer_note)).setText(getString(R.string.HM_footerText) + "1290");
        // the button's label and action follow the stored login state
        switch (PortalUtils.getLoginState(context)) {
            // A login state outside 0 to 3 matches no case, so the button keeps whatever label and
            // listener it already had.
            case 0:
                this.actionButton.setText(getString(R.string.AM_LoginButtonText));
                this.actionButton.setOnClickListener(this.openChooserListener);
                break;
            // States 1 and 3 both offer logout.
            case 1:
            case 3:
                this.actionButton.setText(getString(R.string.AM_LogoutButtonText));
                this.actionButton.setOnClickListener(this.logoutListener);
                break;
            case 2:
                this.actionButton.setText(getString(R.string.AM_ResetButtonText));
                this.actionButton.setOnClickListener(this.resetListener);
                break;
        }
        // A new adapter replaces the previous one on every call, so the list stays empty until
        // loadProfileList answers.
        this.adapter = new FormAdapter(context, this);
        this.listView = getListView();
        // Order matters: setDivider(null) also sets the divider height to zero, so the 25-pixel
        // gap between rows is applied afterwards, with no line drawn.
        this.listView.setDivider(null);
        this.listView.setDividerHeight(25);
        this.listView.setAdapter(this.adapter);
        loadProfileList();
    }

    @Override
    public void refresh() {
        setupView();
    }

    /**
     * Takes the branch id from the "ID" key, or an empty string if it is missing, and posts it
     * with the current session id behind a non-cancelable spinner.
     */
    public void sendBranchChange(JSONObject nlDetails) {
        this.progressDialog = new ProgressDialog(getActivity(), R.style.TransparentProgressDialog);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        this.progressDialog.show();
        String nlid = AppUtils.getJsonString(nlDetails, "ID", "");
        cPortalsetNewNiederlassungV3Request portalsetNewNiederlassungV3Request = new cPortalsetNewNiederlassungV3Request(this.context);
        portalsetNewNiederlassungV3Request.SessionID = ThisApplication.sessionManager.getSessionId();
        portalsetNewNiederlassungV3Request.nlid = nlid;
        PortalUtils.postRequest(this.context, "/Api/Portal/V1/setNewNiederlassungV3?", PortalUtils.buildEncodedParams(this.context, portalsetNewNiederlassungV3Request), new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj result) {
                // Code -1 is handled here with the server's ErrorText, so
                // handleBranchChangeResponse only receives other codes from this request.
                if (result.Code == -1) {
                    try {
                        BranchListFragment.this.progressDialog.dismiss();
                        BranchListFragment.this.progressDialog = null;
                    } catch (Exception e) {
                    }
                    AppUtils.showMessageDialog(BranchListFragment.this.context, result.ErrorText, BranchListFragment.this.context.getString(R.string.status_cancel), BranchListFragment.this.context.getString(R.string.AM_ButtonText), 0, true);
                    return;
                }
                BranchListFragment.this.handleBranchChangeResponse(result);
            }
        });
    }

    /**
     * Dismisses the spinner first; the try block lets a failure in dismissing or clearing it pass
     * without stopping the branch on the response code.
     */
    public void handleBranchChangeResponse(DefaultResponseObj response) {
        JSONObject selectedNavigation = null;
        try {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        } catch (Exception e) {
        }
        switch (response.Code) {
            case -1:
                AppUtils.showMessageDialog(getActivity(), "Server nicht erreichbar.\nBitte pr\u00fcfen Sie Ihre Internetverbindung und versuchen Sie es sp\u00e4ter erneut.", this.context.getString(R.string.status_cancel), this.context.getString(R.string.AM_ButtonText), 0, true);
                return;

            // On success, a navigation without KundenID selects the branch at tree level -1;
            // otherwise the customer is selected at level 0. For example, NiederID "12" with an
            // empty KundenID gives treeLevel -1 and treeSelectedId "12".
            case 0:
                try {
                    selectedNavigation = response.Obj.getJSONObject("SelectedNavigation");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (AppUtils.getJsonString(selectedNavigation, "KundenID", "").equals("")) {
                    ThisApplication.sessionManager.treeLevel = -1;
                    ThisApplication.sessionManager.treeSelectedId = AppUtils.getJsonString(selectedNavigation, "NiederID", "");
                } else {
                    ThisApplication.sessionManager.treeLevel = 0;
                    ThisApplication.sessionManager.treeSelectedId = AppUtils.getJsonString(selectedNavigation, "KundenID", "");
                }
                ThisApplication.sessionManager.branchText = AppUtils.getJsonString(selectedNavigation, "Niederlassung", "");
                ThisApplication.sessionManager.branchId = AppUtils.getJsonString(selectedNavigation, "NiederID", "");
                // Each selection below branch level is reset to the picker placeholder label with
                // an empty id, so no customer, order, position or assignment of the old branch
                // stays selected.
                ThisApplication.sessionManager.customerText = this.context.getString(R.string.searchPickerLabel);
                ThisApplication.sessionManager.customerId = "";
                ThisApplication.sessionManager.orderText = this.context.getString(R.string.searchPickerLabel);
                ThisApplication.sessionManager.orderId = "";
                ThisApplication.sessionManager.positionText = this.context.getString(R.string.searchPickerLabel);
                ThisApplication.sessionManager.positionId = "";
                ThisApplication.sessionManager.assignmentText = this.context.getString(R.string.searchPickerLabel);
                ThisApplication.sessionManager.assignmentId = "";
                // The brand is only replaced when the response carries BrandLayout; otherwise the
                // previous brand stays.
                if (selectedNavigation != null && selectedNavigation.has("BrandLayout")) {
                    ThisApplication.sessionManager.brand = AppUtils.getJsonString(selectedNavigation, "BrandLayout", "masterbrand");
                }
                // The list is reloaded only while the fragment is still attached, since the
                // request needs getActivity() for its spinner.
                if (isAdded()) loadProfileList();
                return;

            // Any code other than -1 and 0 shows the server's ErrorText, but only while attached.
            default:
                if (isAdded()) AppUtils.showMessageDialog(getActivity(), response.ErrorText, this.context.getString(R.string.status_cancel), this.context.getString(R.string.AM_ButtonText), 0, true);
                return;
        }
    }

    /**
     * Posts the profile list request with the session id; the callback shows the server's
     * ErrorText itself on code -1 and passes every other result to handleProfileListResponse.
     */
    public void loadProfileList() {
        this.progressDialog = new ProgressDialog(getActivity(), R.style.TransparentProgressDialog);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        this.progressDialog.show();
        cPortalgetProfileListeV2Request portalgetProfileListeV2Request = new cPortalgetProfileListeV2Request(this.context);
        portalgetProfileListeV2Request.SessionID = ThisApplication.sessionManager.getSessionId();
        PortalUtils.postRequest(this.context, "/Api/Portal/V1/getProfileListeV2?", PortalUtils.buildEncodedParams(this.context, portalgetProfileListeV2Request), new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj result) {
                if (result.Code == -1) {
                    try {
                        BranchListFragment.this.progressDialog.dismiss();
                        BranchListFragment.this.progressDialog = null;
                    } catch (Exception e) {
                    }
                    AppUtils.showMessageDialog(BranchListFragment.this.context, result.ErrorText, BranchListFragment.this.context.getString(R.string.status_cancel), BranchListFragment.this.context.getString(R.string.AM_ButtonText), 0, true);
                    return;
                }
                BranchListFragment.this.handleProfileListResponse(result);
            }
        });
    }

    /**
     * The spinner is dismissed even when the fragment has been detached; the dialogs and the
     * adapter update only happen while it is attached.
     */
    public void handleProfileListResponse(DefaultResponseObj response) {
        try {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        } catch (Exception e) {
        }
        if (isAdded()) {
            switch (response.Code) {
                case -1:
                    AppUtils.showMessageDialog(getActivity(), "Server nicht erreichbar.\nBitte pr\u00fcfen Sie Ihre Internetverbindung und versuchen Sie es sp\u00e4ter erneut.", this.context.getString(R.string.status_cancel), this.context.getString(R.string.AM_ButtonText), 0, true);
                    return;
                case 0:
                    JSONObject results = response.Obj;
                    JSONArray employerArray = null;
                    try {
                        // The "List" array replaces the adapter's items, and
                        // notifyDataSetInvalidated makes the list rebuild all rows; if the key is
                        // missing, the exception leaves the old items in place.
                        employerArray = results.getJSONArray("List");
                        this.adapter.setItems(employerArray);
                        this.adapter.notifyDataSetInvalidated();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after every code 0 response, even when reading "List" failed, so the
                    // adapter's firstClick flag starts out true again.
                    this.adapter.firstClick = Boolean.valueOf(true);
                    return;
            }
            // Reached by every code other than -1 and 0, which fall out of the switch to the error
            // dialog.
            AppUtils.showMessageDialog(getActivity(), response.ErrorText, this.context.getString(R.string.status_cancel), this.context.getString(R.string.AM_ButtonText), 0, true);
        }
    }

    /**
     * A picked item's label must be a JSON object text holding at least "ID"; if it cannot be
     * parsed, no request is sent. A null item resends the current branchId.
     */
    @Override
    public void onItemSelected(String sTag, Attachment item) {
        if (item != null) {
            try {
                sendBranchChange(new JSONObject(item.getLabel()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            JSONObject niederlassung = new JSONObject();
            try {
                niederlassung.put("ID", ThisApplication.sessionManager.branchId);
                sendBranchChange(niederlassung);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs right after the request is posted, before any response has come back.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemsSelected(String tag, ArrayList items) {
    }

    /**
     * Opens the single-choice, searchable branch picker tagged "switchNL" only for user type 0;
     * other user types get no response to the action.
     */
    @Override
    public void onAction() {
        if (ThisApplication.sessionManager.userType == 0) {
            Bundle bundle = new Bundle();
            bundle.putString("sTag", "switchNL");
            bundle.putBoolean("bSingleChoice", true);
            bundle.putBoolean("bSearchEnabled", true);
            bundle.putBoolean("bNLchange", true);
            bundle.putString("sHeader", getString(R.string.DM_selectBranchText));
            StringPickerV2 newFragment = new StringPickerV2();
            newFragment.setArguments(bundle);
            // The picker gets this fragment both as host and as target fragment, and it reports
            // back through onItemSelected.
            newFragment.setHost(this);
            newFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.MenuDialog);
            newFragment.setCancelable(false);
            newFragment.setTargetFragment(this, 0);
            newFragment.show(getParentFragmentManager(), "");
        }
    }
}
