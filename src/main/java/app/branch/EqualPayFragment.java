/*
 * Lists equal-pay entries for the customer selected in the session, with pull-to-refresh and an
 * alerts-only filter. After the view exists, onViewCreated loads the list through loadEqualPayList
 * when a customer ID is set. The tree button opens TreeNavigationActivity; its result stores the
 * chosen level and ID in the session and reloads the list. Responses go to handleEqualPayResponse,
 * which fills the adapter and applies the current filter. The filter field is shared by the bottom
 * sheet, the response handler and updateTreeLabel, which builds the button text from the session's
 * customer text plus an optional "only alerts" suffix.
 */
package app.branch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.adapters.AlertFilterAdapter;
import app.api.ResponseCallback;
import app.secure.AppState;
import app.secure.AppUtils;
import app.secure.PortalUtils;
import app.types.FragmentType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import selronor.randstad.com.selronor.MainActivity;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.TreeNavigationActivity;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cPortalgetEqualPayListV2Request;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;

public class EqualPayFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, DialogInterface.OnDismissListener{

    private SwipeRefreshLayout refreshLayout;
    UIRSPTButton treeButton;
    ListView listView;
    private ProgressDialog progressDialog = null;
    public Context context;
    /**
     * Copied from the session in onCreateView; loadEqualPayList and updateTreeLabel read the
     * session directly rather than these fields.
     */
    String treeName,kdid;
    int treeLevel;

    AlertFilterAdapter adapter;

    /**
     * The current list filter: the bottom sheet sets it, and it is read when a response arrives
     * and when the button label is built.
     */
    public FragmentType filter = FragmentType.NONE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework does not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.equalpay_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (context == null)
            context = getActivity();
        MainActivity.titleView.setText (context.getString (R.string.equal_pay));
        MainActivity.currentTitle = context.getString (R.string.equal_pay);
        MainActivity.titleView.setTextColor (ContextCompat.getColor(context,R.color.colorWhite));
        MainActivity.titleBar.setBackgroundColor (ContextCompat.getColor(context, R.color.colorRandstadGreen));
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.toolbarDrawable);
        MainActivity.titleBar.setBackgroundColor(getResources().getColor(R.color.colorRandstadGreen));
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.toolbarDrawable);
        // When the screen was opened from home, the menu button becomes a back arrow, and both the
        // button and the title area return to the home fragment and reset the drawer toggle;
        // otherwise only the icon is changed here.
        if (AppState.openedFromHome) {
            MainActivity.menuButton.setBackgroundResource(R.drawable.ic_arrow_back);
            MainActivity.menuButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppState.mainActivity.showHomeFragment();
                            AppUtils.setupDrawerToggle();
                        }
                    });
            MainActivity.titleContainer.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppState.mainActivity.showHomeFragment();
                            AppUtils.setupDrawerToggle();
                        }
                    });
        } else {
            MainActivity.menuButton.setBackgroundResource(R.drawable.ic_menu);
        }
        // Rebuilds the label because the session's selection may have changed while this screen
        // was hidden.
        updateTreeLabel();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.equal_pay_view, container, false);
        // Set here because updateTreeLabel and the adapter in onViewCreated use the context before
        // onResume runs.
        if (context == null) context = getActivity();
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.pull_color1,
                R.color.pull_color2,
                R.color.pull_color3);
        listView = (ListView) rootView.findViewById(R.id.equal_pay_list);
        treeButton = rootView.findViewById(R.id.treeButton);
        treeButton.setOnClickListener(treeClickListener);

        kdid = ThisApplication.sessionManager.customerId;
        treeName =  ThisApplication.sessionManager.customerText;
        treeLevel =  ThisApplication.sessionManager.treeLevel;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        updateTreeLabel();

        adapter = new AlertFilterAdapter(context);
        listView.setAdapter(adapter);
        // An empty customer ID means nothing is selected yet, so the list is cleared without
        // sending a request.
        if (ThisApplication.sessionManager.customerId.equals(""))
         adapter.setItems(null);
        else loadEqualPayList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            // 26 matches the request code that treeClickListener passes to startActivityForResult.
            case 26 :
                if (resultCode == Activity.RESULT_OK) {
                    if (data!=null){
                        // Tree_Ebene defaults to 0 when it is absent. A null intent leaves the
                        // previous level and ID untouched, and the list is still reloaded.
                        ThisApplication.sessionManager.treeLevel = data.getIntExtra("Tree_Ebene", 0);
                        ThisApplication.sessionManager.treeSelectedId = data.getStringExtra("sID");
                    }
                    // The button text comes from the session's customerText, not from the returned
                    // intent.
                    String selectedName = ThisApplication.sessionManager.customerText;
                    treeButton.setText(selectedName);
                    loadEqualPayList();
                }
                break;
        }
    }

    private void showFilterSheet() {
        View view = getLayoutInflater().inflate(R.layout.sheet_list, null);
        BottomSheetDialog sheet = new BottomSheetDialog(context);
        sheet.setContentView(view);
        // Back presses and touches outside cannot close the sheet, so it closes through one of its
        // three entries.
        sheet.setCancelable(false);
        sheet.setCanceledOnTouchOutside(false);
        // The sheet's parent view exists once setContentView has run; expanding it shows every
        // option without dragging.
        BottomSheetBehavior<View> bsb =
                BottomSheetBehavior.from((View) view.getParent());
        bsb.setState(BottomSheetBehavior.STATE_EXPANDED);


        TextView entire = view.findViewById(R.id.entire);
        entire.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                // Each filter choice updates the adapter, refreshes the button's suffix and closes
                // the sheet.
                filter = FragmentType.NONE;
                adapter.applyFilter(filter);
                updateTreeLabel();
                sheet.dismiss();
            }
        });

        TextView alerts = view.findViewById(R.id.alerts);
        alerts.setOnClickListener( new View.OnClickListener()  {
            public void onClick(View v) {
                filter = FragmentType.ALERTS;
                adapter.applyFilter(filter);
                updateTreeLabel();
                sheet.dismiss();
            }
        });

        TextView cancel = view.findViewById(R.id.cancel);
        // Cancel closes the sheet and leaves the filter as it was.
        cancel.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                sheet.dismiss();
            }
        });

        sheet.setCanceledOnTouchOutside(false);

        sheet.setOnDismissListener(this);
        sheet.show();
    }

    // DialogInterface.OnDismissListener methods

    @Override
    public void onDismiss(DialogInterface dialog)
    {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Any menu item opens the filter sheet; the return value comes from the base class.
        showFilterSheet();
        return super.onOptionsItemSelected(item);
    }
    private View.OnClickListener treeClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            Intent intent = new Intent(context, TreeNavigationActivity.class);
            // The result comes back in onActivityResult with request code 26.
            startActivityForResult(intent, 26);
        }
    };
    public void loadEqualPayList() {
        // During a swipe refresh the layout's own spinner shows progress, so the dialog is skipped
        // to avoid a second indicator.
        if (!refreshLayout.isRefreshing()){
            progressDialog = new ProgressDialog(context, R.style.Base_Theme_AppCompat_Light_Dialog );
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            progressDialog.show();
        }
        String sessionID = ThisApplication.sessionManager.getSessionId();
        String nlid = ThisApplication.sessionManager.branchId;
        // This local kdid hides the field and is read fresh from the session, so a selection made
        // in the tree screen takes effect.
        String kdid = ThisApplication.sessionManager.customerId;

        cPortalgetEqualPayListV2Request request = new cPortalgetEqualPayListV2Request(context);
        request.SessionID = sessionID;
        request.nlid = nlid;
        request.kdid = kdid;

        String params = PortalUtils.buildEncodedParams(context, request);
        PortalUtils.postForm(context, "/Api/Portal/V1/getEqualPayListV2?", params, new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj responseObj) {
                if (responseObj.Code == -1) {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception e){
                    }
                    // Stops the swipe spinner whether or not a refresh started it.
                    refreshLayout.setRefreshing(false);
                    if (!isAdded()) return;
                    AppUtils.showMessageDialog(context,responseObj.ErrorText,getString(R.string.app_name),getString(R.string.button_title_ok),0,true);
                } else {
                    handleEqualPayResponse(responseObj);
                }
            }
        });
    }
    public void handleEqualPayResponse(DefaultResponseObj responseObj) {
        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception e){
        }
        // Runs before the isAdded check, so the spinner stops even after the fragment has left its
        // activity.
        refreshLayout.setRefreshing(false);
        if (!isAdded()) return;

        switch (responseObj.Code) {
            //no server connection
            case -1:
                AppUtils.showMessageDialog(context,"Server nicht erreichbar.\nBitte pr\u00fcfen Sie Ihre Internetverbindung und versuchen Sie es sp\u00e4ter erneut.",getString(R.string.app_name),getString(R.string.button_title_ok),0,true);
                break;
            case 0:
                JSONObject result = responseObj.Obj;
                // Starts as an empty array, so a response without "List" gives the adapter an
                // empty list instead of null.
                JSONArray list = new JSONArray();
                try {
                    list = result.getJSONArray("List");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter.setItems(list);
                // The adapter receives the full list first; the ALERTS filter is then applied
                // again so a reload keeps the user's choice.
                if (filter == FragmentType.ALERTS )
                    adapter.applyFilter(filter);
                adapter.notifyDataSetInvalidated();

                updateTreeLabel();
                // A review request is made only after a successful load (code 0).
                PortalUtils.requestReview(context, getActivity());

                break;
            default:
                AppUtils.showMessageDialog(context,responseObj.ErrorText,getString(R.string.app_name),getString(R.string.button_title_ok),0,true);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // With no customer selected, the spinner stops at once and no request is sent.
        if (ThisApplication.sessionManager.customerId.equals(""))
            refreshLayout.setRefreshing(false);
        else loadEqualPayList();
    }


    public void updateTreeLabel(){
        CharSequence value;
        // A treeLevel of -1 means no branch or customer is selected, so the button shows a prompt
        // to choose one.
        if ( ThisApplication.sessionManager.treeLevel != -1) {
            if ( filter == FragmentType.ALERTS ){
                String suffix = context.getString(R.string.only_alerts);
                // The suffix goes on its own line. The 0.8 size span runs from the end of the
                // customer text to the end of the value, so only the newline and suffix shrink.
                // Example: a 6-character customer text with an 11-character suffix gives length 18
                // and a span from 6 to 18; with no filter the span runs from 6 to 6 and covers
                // nothing.
                value = new SpannableString(ThisApplication.sessionManager.customerText + "\n" + suffix);
            }
            else value = new SpannableString(ThisApplication.sessionManager.customerText);
            ((SpannableString) value).setSpan(new RelativeSizeSpan(0.8f), ThisApplication.sessionManager.customerText.length(), value.length(), 0);
            treeButton.setText(value);
        } else {
            value = context.getString(R.string.select_branch);
            treeButton.setText(value);
        }
    }
}
