/*
 * Shows the list of current items fetched from the portal, lets the user hide one item through a
 * swipe action, and lets them restore hidden items through a selection dialog. Each change posts a
 * state update, and a successful update triggers a full reload, so the adapter always reflects the
 * server's list. Loads start from lifecycle setup, from pull-to-refresh or from a dialog result. A
 * blocking progress dialog appears only when the pull-to-refresh spinner is not already running,
 * and the completion handlers clear both indicators.
 */
package aktuelles;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import app.adapters.SwipeItemAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import selronor.randstad.com.selronor.MainActivity;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.aktuelles.AktuellesDetailActivity;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cGetAktuellesListeV4Request;
import selronor.randstad.com.selronor.classes.cSetAktuellesStateV1Request;
import selronor.randstad.com.selronor.global.ThisApplication;

import app.secure.AppState;
import app.secure.AppUtils;
import app.secure.PortalUtils;

import app.api.ResponseCallback;

public class AktuellesListFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener, SwipeItemAdapter.ItemActionListener, AktuellesSelectionFragment.SelectionCallback {

    /**
     * Activity context used for requests and dialogs; it is filled from getActivity() when no
     * caller has set it beforehand.
     */
    public Context context;
    /**
     * Last "List" array from the server; the adapter gets the same array, so list positions index
     * into it directly.
     */
    private JSONArray items;
    /**
     * Blocking spinner for requests not started by pull-to-refresh; it is null when none is open,
     * which the completion handlers tolerate by catching the failed dismiss.
     */
    private ProgressDialog progressDialog = null;
    private SwipeRefreshLayout refreshLayout;
    private SwipeItemAdapter adapter;

    /**
     * Builds the adapter, then wires the refresh layout, which is looked up in the activity's
     * views rather than this fragment's. loadList must come last because it reads
     * refreshLayout.isRefreshing() and would fail on an unset field.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(this.context == null)
            this.context = getActivity();

        // setup list adapter
        this.adapter = new SwipeItemAdapter(this.context, this);
        getListView().setAdapter(this.adapter);

        // refresh
        refreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.pull_color1,
                R.color.pull_color2,
                R.color.pull_color3);

        loadList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_aktuelles_list, container, false);
        return view;
    }

    /**
     * Restyles the activity's shared title bar and menu button for this screen on every resume.
     * When the screen was opened from home, both the menu button and the title act as a back
     * control that returns home and restores the drawer toggle.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(this.context == null)
            this.context = getActivity();
        //set title
        MainActivity.titleView.setText(this.getString(R.string.aktuelles_title));
        MainActivity.currentTitle = this.getString(R.string.aktuelles_title);
        MainActivity.titleView.setTextColor(this.getResources().getColor(R.color.aktuelles_title_text));
        MainActivity.titleBar.setBackgroundColor(this.getResources().getColor(R.color.aktuelles_title_bar));

        MainActivity.actionBar.setBackgroundDrawable(MainActivity.toolbarDrawable);
        if (AppState.openedFromHome) {
            MainActivity.menuButton.setBackgroundResource(R.drawable.ic_back);
            MainActivity.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppState.mainActivity.showHomeFragment();
                    AppUtils.setupDrawerToggle();
                }
            });
            MainActivity.titleContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppState.mainActivity.showHomeFragment();
                    AppUtils.setupDrawerToggle();
                }
            });
        } else {
            MainActivity.menuButton.setBackgroundResource(R.drawable.ic_menu);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        System.gc();
    }

    /**
     * Every menu item opens the selection dialog; which item was chosen is not checked.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        showSelectionDialog();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Row positions map one-to-one onto items. An out-of-range index makes getJSONObject throw,
     * which leaves item null so nothing happens. A row without "aufgabenid" is also ignored. The
     * "Text1" value becomes the detail screen's title.
     */
    @Override
    public void onListItemClick(ListView list, View v, int position, long id) {
        JSONObject item = null;
        try {
            item = this.items.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (null != item) {
            String aufgabenId = AppUtils.getJsonString(item, "aufgabenid", "");
            String name = AppUtils.getJsonString(item, "Text1", "");
            if (!aufgabenId.equals("")) {
                // open detail page
                Intent intent = new Intent(getActivity(), AktuellesDetailActivity.class);
                intent.putExtra("sAktuellesID", aufgabenId);
                intent.putExtra("sTitle", name);
                getActivity().startActivity(intent);
            }
        }
    }

    // button handlers
    // hide/show button clicked
    @Override
    public void onItemAction(int position) {
        JSONObject item = adapter.getItemObject(position);
        if (null != item) {
            String aufgabenId = AppUtils.getJsonString(item, "aufgabenid", "");
            if (!aufgabenId.equals("")) {
                // close all swipe item to original state
                this.adapter.closeAllItems();

                ArrayList<String> ids = new ArrayList<>();
                ids.add(aufgabenId);
                updateState(ids, "2");
            }
        }
    }

    /**
     * Any previous dialog is dismissed first. While pull-to-refresh is active no dialog is
     * created, and the spinner is the only indicator. A -1 code is handled here: the dialog is
     * dismissed, and the server's error text is shown only if the fragment is still attached.
     * Other codes go to onStateUpdated.
     */
    private void updateState(ArrayList<String> ids, String state) {
        if (null != this.progressDialog) {
            this.progressDialog.dismiss();
        }

        if (!refreshLayout.isRefreshing()) {
            if (this.progressDialog == null || !this.progressDialog.isShowing()) {
                this.progressDialog = new ProgressDialog(getActivity(), R.style.LoadingProgressDialog);
                this.progressDialog.setCancelable(false);
                this.progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                this.progressDialog.show();
            } else {
                return;
            }
        }

        cSetAktuellesStateV1Request requestObj = new cSetAktuellesStateV1Request(context);
        requestObj.SessionID = ThisApplication.sessionManager.getSessionId();

        // update the ids to request object
        requestObj.ListAktuelles = ids;
        // state '1' is show, '2' is hide/ignore
        requestObj.State = state;

        String encodedParams = PortalUtils.buildEncodedParams(context, requestObj);
        PortalUtils.postForm(this.context, "/Api/Portal/setAktuellesStateV1", encodedParams, new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj defaultResponseObj) {
                if (defaultResponseObj.Code == -1) {
                    if (null != progressDialog) {
                        progressDialog.dismiss();
                    }
                    if (!isAdded()) return;
                    AppUtils.showMessageDialog(context,
                            defaultResponseObj.ErrorText,
                            getString(R.string.dialog_hint_title),
                            getString(R.string.dialog_ok_button),
                            0,
                            true);
                } else {
                    onStateUpdated(defaultResponseObj);
                }
            }
        });
    }

    /**
     * The try block absorbs a null progressDialog, which happens when the request ran under
     * pull-to-refresh. Indicators are cleared before the isAdded check, so a detached fragment
     * leaves no spinner running. Code 0 starts a fresh loadList, which opens its own dialog. Any
     * other code except -1 shows the server's ErrorText.
     */
    public void onStateUpdated(DefaultResponseObj defaultResponseObj) {
        try {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        } catch (Exception e) {
        }
        this.refreshLayout.setRefreshing(false);
        if (!isAdded()) {
            return;
        }
        if (defaultResponseObj.Code == -1) {
            AppUtils.showMessageDialog(getActivity(), "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.dialog_hint_title), getString(R.string.dialog_ok_button), 0, true);
        } else if (defaultResponseObj.Code == 0) {
            loadList(); // reload latest list when updated successfully
            // data changed callback
            onDataChanged();
        } else {
            AppUtils.showMessageDialog(getActivity(), defaultResponseObj.ErrorText, getString(R.string.dialog_hint_title), getString(R.string.dialog_ok_button), 0, true);
        }
    }

    /**
     * Requests the list for the session's branch, sending branchId as NLID. On -1 both indicators
     * are cleared, and the error is shown only if the fragment is attached. Every other code goes
     * to onListLoaded.
     */
    public void loadList() {
        if (!refreshLayout.isRefreshing()) {
            this.progressDialog = new ProgressDialog(getActivity(), R.style.LoadingProgressDialog);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            this.progressDialog.show();
        }

        cGetAktuellesListeV4Request requestObj = new cGetAktuellesListeV4Request(context);
        requestObj.SessionID = ThisApplication.sessionManager.getSessionId();
        requestObj.NLID = ThisApplication.sessionManager.branchId;

        String encodedParams = PortalUtils.buildEncodedParams(context, requestObj);
        PortalUtils.postForm(this.context, "/Api/Portal/getAktuellesListeV4?", encodedParams, new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj defaultResponseObj) {
                if (defaultResponseObj.Code == -1) {
                    try {
                        AktuellesListFragment.this.progressDialog.dismiss();
                        AktuellesListFragment.this.progressDialog = null;
                    }
                    catch (Exception e) {
                    }
                    AktuellesListFragment.this.refreshLayout.setRefreshing(false);
                    if (!isAdded()) return;
                    AppUtils.showMessageDialog(context, defaultResponseObj.ErrorText, getString(R.string.dialog_hint_title), getString(R.string.dialog_ok_button), 0, true);
                } else {
                    onListLoaded(defaultResponseObj);
                }
            }
        });
    }

    /**
     * On code 0 the "List" array replaces items and the adapter's data, and
     * notifyDataSetInvalidated makes the list rebuild all rows. If "List" is missing, the
     * JSONException is only printed and the previous rows remain.
     */
    public void onListLoaded(DefaultResponseObj defaultResponseObj) {
        try {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        } catch (Exception e) {
        }
        this.refreshLayout.setRefreshing(false);
        if (!isAdded()) {
            return;
        }
        if (defaultResponseObj.Code == -1) {
            AppUtils.showMessageDialog(getActivity(), "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.dialog_hint_title), getString(R.string.dialog_ok_button), 0, true);
        } else if (defaultResponseObj.Code == 0) {
            JSONObject result = defaultResponseObj.Obj;
            try {
                this.items = result.getJSONArray("List");
                this.adapter.setItems(this.items);
                this.adapter.notifyDataSetInvalidated();
                // data changed callback
                onDataChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AppUtils.showMessageDialog(getActivity(), defaultResponseObj.ErrorText, getString(R.string.dialog_hint_title), getString(R.string.dialog_ok_button), 0, true);
        }
    }

    private void onDataChanged() {
    }

    /**
     * The dialog is full-screen and not cancelable, so it closes only through its own confirm or
     * back buttons, which report to onSelected when closing. setTargetFragment ties this fragment
     * to the dialog as the receiver of that result.
     */
    private void showSelectionDialog() {
        AktuellesSelectionFragment fragment = new AktuellesSelectionFragment();
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
        fragment.setCancelable(false);
        fragment.setTargetFragment(this, 0);
        fragment.show(this.getParentFragmentManager(), "");
    }

    /**
     * A null array means the dialog was left through its back button, and the list is reloaded.
     * Otherwise the ids of the chosen items are sent with state "1" to show them again. For
     * example, two selected items where one lacks "aufgabenid" produce a one-element id list. A
     * JSON error on one entry skips only that entry.
     */
    @Override
    public void onSelected(JSONArray items) {
        if (null == items) {
            // dialog closed without a selection, reload the list
            loadList();
            return ;
        }
        // collect the ids of the selected items
        if (null != items) {
            ArrayList<String> ids = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                try {
                    JSONObject item = items.getJSONObject(i);
                    String aufgabenId = AppUtils.getJsonString(item, "aufgabenid", "");
                    if (!aufgabenId.equals("")) {
                        ids.add(aufgabenId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            updateState(ids, "1");
        }
    }

    /**
     * The refresh spinner is already running here, so loadList opens no progress dialog.
     */
    @Override
    public void onRefresh() {
        loadList();
    }
}
