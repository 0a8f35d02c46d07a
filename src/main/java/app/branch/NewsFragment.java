package app.branch;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapters.TaskSwipeAdapter;
import app.network.ResponseCallback;
import app.secure.AppState;
import app.secure.AppUtils;
import app.secure.PortalUtils;
import selronor.randstad.com.selronor.AktuellesMikDetailActivity;
import selronor.randstad.com.selronor.MainActivity;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cGetAktuellesMikListeRequest;
import selronor.randstad.com.selronor.global.ThisApplication;

public class NewsFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefresh;
    private TaskSwipeAdapter adapter;
    private ProgressDialog progressDialog = null;
    public Context hostContext;
    private JSONArray items;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        rootView = inflater.inflate(R.layout.fragment_news, container, false);

        return rootView;
    }

    @Override
    public void G1() {
        super.G1();

        System.gc();

    }

    @Override
    public void T1() {
        super.T1();

        if (hostContext == null)
            hostContext = p0();

        MainActivity.titleView.setText(hostContext.getString(R.string.item_news));
        MainActivity.currentTitle = hostContext.getString(R.string.item_news);
        MainActivity.titleView.setTextColor(R0().getColor(R.color.rsapp_white));
        MainActivity.titleBar.setBackgroundColor(R0().getColor(R.color.red));
        MainActivity.actionBar.s(MainActivity.toolbarDrawable);

        if (AppState.cachedFlag) {
            MainActivity.menuButton.setBackgroundResource(R.drawable.back_pfeil);

            MainActivity.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppState.mainActivity.showHomeFragment();
                    AppUtils.setupDrawerToggle();
                }
            });

            MainActivity.menuButtonArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppState.mainActivity.showHomeFragment();
                    AppUtils.setupDrawerToggle();
                }
            });
        } else
            MainActivity.menuButton.setBackgroundResource(R.drawable.burger_menu);
    }

    @Override
    public void s1(Bundle savedInstanceState) {
        super.s1(savedInstanceState);

        if (hostContext == null)
            hostContext = p0();

        adapter = new TaskSwipeAdapter(hostContext);
        Z2().setAdapter(adapter);

        swipeRefresh = (SwipeRefreshLayout) p0().findViewById(R.id.nlSwipeContainer);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.pull_color1, R.color.pull_color2, R.color.pull_color3);

        loadNews();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        JSONObject task = null;
        try {
            task = items.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (task != null) {
            String aufgabenid = AppUtils.getJsonString(task, "aufgabenid", "");
            String nlID = AppUtils.getJsonString(task, "Text1", "");
            if (aufgabenid != "") {
                Intent intent = new Intent(p0(), AktuellesMikDetailActivity.class);
                intent.putExtra("sAktuellesID", aufgabenid);
                intent.putExtra("sTitle", nlID);

                p0().startActivity(intent);
            }
        }
    }

    @Override
    public void onRefresh() {
        loadNews();
    }

    private void onListUpdated() {
    }

    public void loadNews() {

        if (!swipeRefresh.h()) {

            progressDialog = new ProgressDialog(p0(), R.style.AppTheme_Dark_Dialog);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            progressDialog.show();
        }

        ThisApplication app = (ThisApplication) hostContext.getApplicationContext();

        cGetAktuellesMikListeRequest req = new cGetAktuellesMikListeRequest(hostContext);
        req.SessionID = ThisApplication.sessionManager.getSessionId();
        req.NLID = ThisApplication.sessionManager.nlId;

        String params = PortalUtils.buildEncodedParams(hostContext, req);

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj obj) {
                if (obj.Code == -1) {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception ex) {

                    }

                    swipeRefresh.setRefreshing(false);

                    AppUtils.showMessageDialog(hostContext, "Server nicht erreichbar.\nBitte pr\u00fcfen Sie Ihre Internetverbindung und versuchen Sie es sp\u00e4ter erneut.",
                            hostContext.getString(R.string.ERROR_SERVICE_REQUEST_TITLE), hostContext.getString(R.string.text_ok), 0, true);
                } else
                    handleResponse(obj);
            }
        };


        PortalUtils.postForm(hostContext, "/Api/Portal/getAktuellesMikListe?", params, responseCallback);
    }

    public void handleResponse(DefaultResponseObj obj) {
        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception ex) {

        }

        swipeRefresh.setRefreshing(false);

        if (!g1())
            return;

        switch (obj.Code) {
            case -1:
                AppUtils.showMessageDialog(p0(), "Server nicht erreichbar.\nBitte pr\u00fcfen Sie Ihre Internetverbindung und versuchen Sie es sp\u00e4ter erneut.",
                        hostContext.getString(R.string.ERROR_SERVICE_REQUEST_TITLE), hostContext.getString(R.string.text_ok), 0, true);

                break;
            case 0:

                JSONObject result = obj.Obj;

                try {
                    items = result.getJSONArray("List");
                    adapter.setItems(items);
                    adapter.notifyDataSetInvalidated();

                    onListUpdated();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            default:
                AppUtils.showMessageDialog(p0(), obj.ErrorText, hostContext.getString(R.string.ERROR_SERVICE_REQUEST_TITLE), hostContext.getString(R.string.text_ok), 0, true);
        }
    }


}
