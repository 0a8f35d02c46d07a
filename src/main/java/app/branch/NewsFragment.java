/*
 * Shows the news list for the current branch with pull-to-refresh and opens a detail screen for a
 * tapped row. onActivityCreated builds the adapter, hooks up the swipe layout and starts loadNews.
 * loadNews posts the session and branch ids to the portal. A code of -1 is reported in its
 * callback; any other code goes to handleResponse, which fills both `items` and the adapter.
 * onListItemClick reads rows back from that same `items` array. onResume rewrites the title bar
 * fields shared on MainActivity.
 */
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
import app.api.ResponseCallback;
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
    /**
     * Non-null only while a load started without a swipe gesture is pending; set back to null once
     * dismissed.
     */
    private ProgressDialog progressDialog = null;
    public Context context;
    /**
     * The last "List" array from the server, also given to the adapter, so list positions index it
     * directly; null until the first successful load.
     */
    private JSONArray items;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        rootView = inflater.inflate(R.layout.fragment_news, container, false);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Only a request; the runtime may ignore it.
        System.gc();

    }

    @Override
    public void onResume() {
        super.onResume();

        if (context == null)
            context = getActivity();

        MainActivity.titleView.setText(context.getString(R.string.item_news));
        MainActivity.currentTitle = context.getString(R.string.item_news);
        MainActivity.titleView.setTextColor(getResources().getColor(R.color.rsapp_white));
        MainActivity.titleBar.setBackgroundColor(getResources().getColor(R.color.red));
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.toolbarDrawable);

        if (AppState.openedFromHome) {
            MainActivity.menuButton.setBackgroundResource(R.drawable.back_pfeil);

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
        } else
            MainActivity.menuButton.setBackgroundResource(R.drawable.burger_menu);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (context == null)
            context = getActivity();

        // The adapter and swipeRefresh must exist before loadNews, which reads
        // swipeRefresh.isRefreshing and whose response writes into the adapter.
        adapter = new TaskSwipeAdapter(context);
        getListView().setAdapter(adapter);

        swipeRefresh = (SwipeRefreshLayout) getActivity().findViewById(R.id.nlSwipeContainer);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.pull_color1, R.color.pull_color2, R.color.pull_color3);

        loadNews();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Stays null if the position cannot be read as an object, and the tap is then ignored.
        JSONObject task = null;
        try {
            task = items.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (task != null) {
            String aufgabenid = AppUtils.getJsonString(task, "aufgabenid", "");
            String title = AppUtils.getJsonString(task, "Text1", "");
            // A missing "aufgabenid" defaults to "", so such rows open nothing; the detail
            // activity receives the id and title as sAktuellesID and sTitle.
            if (!aufgabenid.equals("")) {
                Intent intent = new Intent(getActivity(), AktuellesMikDetailActivity.class);
                intent.putExtra("sAktuellesID", aufgabenid);
                intent.putExtra("sTitle", title);

                getActivity().startActivity(intent);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Reached from the swipe gesture, so the layout is already refreshing and loadNews shows
        // no dialog.
        loadNews();
    }

    private void onListUpdated() {
    }

    public void loadNews() {

        // On the first load isRefreshing is false and a non-cancelable dialog appears; on a pull
        // it is true, so the swipe spinner alone signals progress.
        if (!swipeRefresh.isRefreshing()) {

            progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_Dark_Dialog);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            progressDialog.show();
        }


        cGetAktuellesMikListeRequest req = new cGetAktuellesMikListeRequest(context);
        // The session id and branch id from the session manager form the request, which
        // PortalUtils encodes into the posted form string.
        req.SessionID = ThisApplication.sessionManager.getSessionId();
        req.NLID = ThisApplication.sessionManager.branchId;

        String params = PortalUtils.buildEncodedParams(context, req);

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj response) {
                // progressDialog is null after a swipe-started load, so dismiss throws and the
                // empty catch swallows it before the spinner is stopped and the error dialog
                // shown.
                if (response.Code == -1) {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception ex) {

                    }

                    swipeRefresh.setRefreshing(false);

                    AppUtils.showMessageDialog(context, "Server nicht erreichbar.\nBitte pr\u00fcfen Sie Ihre Internetverbindung und versuchen Sie es sp\u00e4ter erneut.",
                            context.getString(R.string.ERROR_SERVICE_REQUEST_TITLE), context.getString(R.string.text_ok), 0, true);
                } else
                    handleResponse(response);
            }
        };


        PortalUtils.postForm(context, "/Api/Portal/getAktuellesMikListe?", params, responseCallback);
    }

    /**
     * Both progress indicators are stopped first, even when the fragment is no longer attached and
     * the rest is skipped. Code 0 loads the list; any other code except -1 shows the server's
     * ErrorText.
     */
    public void handleResponse(DefaultResponseObj response) {
        try {
            // The try covers the null dialog left by a swipe-started load.
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception ex) {

        }

        swipeRefresh.setRefreshing(false);

        if (!isAdded())
            return;

        switch (response.Code) {
            case -1:
                AppUtils.showMessageDialog(getActivity(), "Server nicht erreichbar.\nBitte pr\u00fcfen Sie Ihre Internetverbindung und versuchen Sie es sp\u00e4ter erneut.",
                        context.getString(R.string.ERROR_SERVICE_REQUEST_TITLE), context.getString(R.string.text_ok), 0, true);

                break;
            case 0:

                JSONObject result = response.Obj;

                try {
                    // If "List" is missing or not an array, the exception is printed and the
                    // previous items and adapter contents are kept.
                    items = result.getJSONArray("List");
                    adapter.setItems(items);
                    // Invalidating makes the ListView rebuild every row from the new array.
                    adapter.notifyDataSetInvalidated();

                    onListUpdated();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            default:
                AppUtils.showMessageDialog(getActivity(), response.ErrorText, context.getString(R.string.ERROR_SERVICE_REQUEST_TITLE), context.getString(R.string.text_ok), 0, true);
        }
    }


}
