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
import app.callbacks.ResponseCallback;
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
    String treeName,kdid;
    int treeLevel;

    AlertFilterAdapter adapter;

    public FragmentType filter = FragmentType.NONE;

    @Override
    public void y1(Bundle savedInstanceState) {
        super.y1(savedInstanceState);
        M2(true);
    }

    @Override
    public void B1(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.equalpay_menu, menu);
        super.B1(menu, inflater);
    }

    @Override
    public void T1() {
        super.T1 ();
        if (context == null)
            context = p0();
        MainActivity.titleView.setText (context.getString (R.string.equal_pay));
        MainActivity.titleText = context.getString (R.string.equal_pay);
        MainActivity.titleView.setTextColor (ContextCompat.getColor(context,R.color.colorWhite));
        MainActivity.headerBar.setBackgroundColor (ContextCompat.getColor(context, R.color.colorRandstadGreen));
        MainActivity.drawerLayout.s(MainActivity.drawerPanel);
        MainActivity.headerBar.setBackgroundColor(R0().getColor(R.color.colorRandstadGreen));
        MainActivity.drawerLayout.s(MainActivity.drawerPanel);
        if (AppState.cachedFlag) {
            MainActivity.menuButton.setBackgroundResource(R.drawable.ic_arrow_back);
            MainActivity.menuButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppState.mainActivity.showHomeFragment();
                            AppUtils.setupDrawerToggle();
                        }
                    });
            MainActivity.menuTouchArea.setOnClickListener(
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
        updateTreeLabel();

    }

    @Override
    public View C1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.equal_pay_view, container, false);
        ThisApplication thisapp = (ThisApplication) context.getApplicationContext();
        if (context == null) context = p0();
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(2131100304,
                2131100305,
                2131100306);
        listView = (ListView) rootView.findViewById(2131296750);
        treeButton = rootView.findViewById(R.id.treeButton);
        treeButton.setOnClickListener(treeClickListener);

        kdid = ThisApplication.sessionManager.kdid;
        treeName =  ThisApplication.sessionManager.treeName;
        treeLevel =  ThisApplication.sessionManager.treeLevel;
        return rootView;
    }

    @Override
    public void X1(View view, Bundle savedInstanceState) {
        ThisApplication thisapp = (ThisApplication) context.getApplicationContext();

        updateTreeLabel();

        adapter = new AlertFilterAdapter(context);
        listView.setAdapter(adapter);
        if (ThisApplication.sessionManager.kdid.equals(""))
         adapter.setItems(null);
        else loadEqualPayList();
    }

    @Override
    public void t1(int requestCode, int resultCode, Intent data) {
        super.t1(requestCode, resultCode, data);
        switch(requestCode) {
            case 26 :
                if (resultCode == Activity.RESULT_OK) {
                    ThisApplication thisapp = (ThisApplication) context.getApplicationContext();
                    if (data!=null){
                        ThisApplication.sessionManager.treeLevel = data.getIntExtra("Tree_Ebene", 0);
                        ThisApplication.sessionManager.treeNodeId = data.getStringExtra("sID");
                    }
                    String selectedName = ThisApplication.sessionManager.treeName;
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
        sheet.setCancelable(false);
        sheet.setCanceledOnTouchOutside(false);
        BottomSheetBehavior<View> bsb =
                BottomSheetBehavior.from((View) view.getParent());
        bsb.G0(BottomSheetBehavior.STATE_EXPANDED);


        TextView entire = view.findViewById(R.id.entire);
        entire.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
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
    public boolean M1(MenuItem item){
        showFilterSheet();
        return super.M1(item);
    }
    private View.OnClickListener treeClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            Intent intent = new Intent(context, TreeNavigationActivity.class);
            startActivityForResult(intent, 26);
        }
    };
    public void loadEqualPayList() {
        if (!refreshLayout.h()){
            progressDialog = new ProgressDialog(context, R.style.Base_Theme_AppCompat_Light_Dialog );
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            progressDialog.show();
        }
        ThisApplication thisapp = ((ThisApplication)context.getApplicationContext());
        String sessionID = ThisApplication.sessionManager.loadStoredId();
        String nlid = ThisApplication.sessionManager.nlid;
        String kdid = ThisApplication.sessionManager.kdid;

        cPortalgetEqualPayListV2Request request = new cPortalgetEqualPayListV2Request(context);
        request.SessionID = sessionID;
        request.nlid = nlid;
        request.kdid = kdid;

        String e = PortalUtils.buildEncodedParams(context, request);
        PortalUtils.postForm(context, "/Api/Portal/V1/getEqualPayListV2?", e, new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj responseObj) {
                if (responseObj.Code == -1) {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception e){
                    }
                    AppUtils.showMessageDialog(context,responseObj.ErrorText,X0(R.string.app_name),X0(R.string.button_title_ok),0,true);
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
        refreshLayout.setRefreshing(false);
        if (!g1()) return;

        switch (responseObj.Code) {
            //no server connection
            case -1:
                AppUtils.showMessageDialog(context,"Server nicht erreichbar.\nBitte pr\u00fcfen Sie Ihre Internetverbindung und versuchen Sie es sp\u00e4ter erneut.",X0(R.string.app_name),X0(R.string.button_title_ok),0,true);
                break;
            case 0:
                JSONObject obj = responseObj.Obj;
                JSONArray array = new JSONArray();
                try {
                    array = obj.getJSONArray("List");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter.setItems(array);
                if (filter == FragmentType.ALERTS )
                    adapter.applyFilter(filter);
                adapter.notifyDataSetInvalidated();

                updateTreeLabel();
                PortalUtils.requestReview(context, p0());

                break;
            default:
                AppUtils.showMessageDialog(context,responseObj.ErrorText,X0(R.string.app_name),X0(R.string.button_title_ok),0,true);
                break;
        }
    }

    @Override
    public void q() {
        ThisApplication thisapp = (ThisApplication) context.getApplicationContext();
        if (ThisApplication.sessionManager.kdid.equals(""))
            refreshLayout.setRefreshing(false);
        else loadEqualPayList();
    }


    public void updateTreeLabel(){
        ThisApplication thisapp = (ThisApplication) context.getApplicationContext();
        CharSequence value;
        if ( ThisApplication.sessionManager.treeLevel != -1) {
            if ( filter == FragmentType.ALERTS ){
                String suffix = context.getString(R.string.only_alerts);
                value = new SpannableString(ThisApplication.sessionManager.treeName + "\n" + suffix);
            }
            else value = new SpannableString(ThisApplication.sessionManager.treeName);
            ((SpannableString) value).setSpan(new RelativeSizeSpan(0.8f), ThisApplication.sessionManager.treeName.length(), value.length(), 0);
            treeButton.setText(value);
        } else {
            value = context.getString(R.string.select_branch);
            treeButton.setText(value);
        }
    }
}
