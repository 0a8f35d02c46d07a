/*
 * Shows the user's task list from the portal in a swipeable list and lets the user change task
 * states or open a detail screen per task. loadTasks posts a getAufgabenListeV3 request and
 * onTaskListResponse fills the adapter. Swipe edit, confirmed delete and the options dialog's
 * result all go through setTaskState, which posts setAufgabenStateV1 and, on success, reloads the
 * list through onTaskStateResponse. Tapping a row routes by its typ value in onItemDetail, which
 * writes the customer and date selection into the shared session manager and AppState before
 * replacing the main fragment container. Both requests share one progress dialog field, which is
 * created only when the pull-to-refresh spinner is not already running.
 */
package app.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import app.adapters.SwipeItemAdapter2;
import app.branch.EqualPayFragment;
import app.branch.FreigabeFragment;
import app.branch.PresenceFragment;
import app.secure.AppState;
import app.secure.AppUtils;
import app.secure.PortalUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.listeners.ItemDetailListener;
import app.api.ResponseCallback;

import app.types.FragmentType;

import selronor.randstad.com.selronor.MainActivity;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cPortalgetAufgabenListeV3Request;
import selronor.randstad.com.selronor.classes.cSetAufgabenStateV1Request;
import selronor.randstad.com.selronor.global.ThisApplication;

/**
 * Acts as its own refresh listener, row-detail listener, swipe-action listener and options-dialog
 * listener, so the adapter and the dialog call back into the methods below.
 */
public class TaskListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ItemDetailListener, SwipeItemAdapter2.ItemActionListener, OptionsDialogFragment.OptionSelectListener {

    /**
     * Filled from the hosting activity in onActivityCreated, onCreateView and onResume, but only
     * while still null, so a value set from outside before these run is kept.
     */
    public Context context;
    private ListView listView;
    private SwipeItemAdapter2 adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Busy dialog shared by both requests; it stays null when the refresh spinner was running at
     * request time, and response handling sets it back to null after dismissing it.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Set in onItemDetail for typ 20 to 25 and cleared again in the same call once the alert
     * fragment is built.
     */
    private Boolean alertPending = false;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Any menu item opens the options dialog; the item itself is not inspected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        showOptionsDialog();
        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog is not cancelable, so it closes only through its own controls; setTargetFragment
     * registers this fragment as its target so it can call back here.
     */
    private void showOptionsDialog() {
        OptionsDialogFragment newFragment = new OptionsDialogFragment();
        newFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
        newFragment.setCancelable(false);
        newFragment.setTargetFragment(this, 0);
        newFragment.show(getParentFragmentManager(), "");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (context == null) {
            context = requireActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_task_list, container, false);
        listView = view.findViewById(R.id.lv_rows);

        // swipe refresh layout
        refreshLayout = view.findViewById(R.id.swipe_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);

        // context must exist before the adapter is built, and onActivityCreated only runs after
        // onCreateView.
        if (context == null) {
            context = requireActivity();
        }
        adapter = new SwipeItemAdapter2(context, this, this);
        listView.setAdapter(adapter);

        // Starts the first fetch immediately; refreshLayout is assigned above because loadTasks
        // reads it to decide whether to show the progress dialog.
        loadTasks();

        return view;
    }

    /**
     * A swipe edit marks the row's task with state "2"; rows without a non-empty aufgabenid are
     * ignored and no request is sent.
     */
    @Override
    public void onEditRow(int position)
    {
        JSONObject row = adapter.getRow(position);

        if (row != null) {
            final String taskId = AppUtils.getJsonString(row, "aufgabenid" ,"");
            if (!taskId.equals("")) {
                // Open swipe items are closed before the request so no row stays swiped open while
                // the list reloads.
                adapter.closeAllItems();
                ArrayList<String> ids = new ArrayList<>();
                ids.add(taskId);
                setTaskState(ids, "2");
            }
        }
    }

    /**
     * Asks for confirmation first; only the positive button sends state "3", and the negative
     * button gets no listener, so it just closes the dialog.
     */
    @Override
    public void onDeleteRow(int position) {

        JSONObject row = adapter.getRow(position);

        if (row != null) {
            // Final so the click listener below can capture it.
            final String taskId = AppUtils.getJsonString(row, "aufgabenid", "");
            if (!taskId.equals("")) {
                AppUtils.showAlertDialog(context, context.getString(R.string.delete_message), context.getString(R.string.app_name), context.getString(R.string.yes), context.getString(R.string.cancel), 0, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                            adapter.closeAllItems();
                            ArrayList<String> ids = new ArrayList<>();
                            ids.add(taskId);
                            setTaskState(ids, "3");
                    }
                }, null);
            }
        }
    }

    /**
     * Rewrites the title bar through MainActivity's static views every time this fragment comes to
     * the front, since other screens change the same views.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (context == null) {
            context = requireActivity();
        }

        MainActivity.titleView.setText(context.getString(R.string.tasks_title));
        MainActivity.currentTitle = context.getString(R.string.tasks_title);
        MainActivity.titleView.setTextColor(getResources().getColor(R.color.appHeaderFontColor));
        MainActivity.titleBar.setBackgroundColor(getResources().getColor(R.color.appHeaderBackgroundColor));
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.toolbarDrawable);

        // When opened from home, both the menu button and the title act as a back control that
        // returns home and restores the drawer toggle; otherwise only the menu icon is set and the
        // click listeners are left as they are.
        if (AppState.openedFromHome)
        {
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
        }
        else
        {
            MainActivity.menuButton.setBackgroundResource(R.drawable.ic_menu);
        }
    }

    /**
     * Pull-to-refresh path: the spinner is already running here, so loadTasks skips the progress
     * dialog.
     */
    @Override
    public void onRefresh()
    {
        loadTasks();
    }

    /**
     * Maps the row's numeric typ to a detail screen. For example typ 9 stores KundenID, KundenName
     * and the Von/Bis dates in yyyyMMdd form in the session manager and opens a PresenceFragment,
     * while typ 6 shows only a dialog and leaves frag null, so no navigation happens.
     */
    @Override
    public void onItemDetail(JSONObject object, int position, View view) {

        int typ = Integer.valueOf(AppUtils.getJsonString(object, "typ", ""));
        String from;
        String to;
        String id;
        String name;

        Fragment frag = null;

        switch (typ) {

            // Types 0 and 4 pass the parsed date range straight to the FreigabeFragment fields
            // instead of to the session manager.
            case 0:
            case 4:
                from = AppUtils.getJsonString(object, "Von", "");
                to = AppUtils.getJsonString(object, "Bis", "");
                id = AppUtils.getJsonString(object, "KundenID", "");
                name = AppUtils.getJsonString(object, "KundenName", "");
                // Shared session selection, written before the next fragment is created.
                ThisApplication.sessionManager.treeLevel = 0;
                ThisApplication.sessionManager.treeSelectedId = id;
                ThisApplication.sessionManager.customerText = name;
                ThisApplication.sessionManager.customerId = id;
                // Same flag this fragment's onResume reads to show the back arrow.
                AppState.openedFromHome = true;

                FreigabeFragment freigabeFragment = new FreigabeFragment();
                freigabeFragment.context = context;
                freigabeFragment.fromDate = AppUtils.parseDate(from, "yyyyMMdd");
                freigabeFragment.toDate = AppUtils.parseDate(to, "yyyyMMdd");
                frag = freigabeFragment;

                break;

            // Type 6 only offers to open the portal in a browser; the cancel listener is empty, so
            // that button just closes the dialog.
            case 6:

                DialogInterface.OnClickListener dialogCancelClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                };

                DialogInterface.OnClickListener dialogOpenPortalClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = "https://ebox.zeitportal.example";
                        // ACTION_VIEW with a web URI hands the address to whichever app handles
                        // web links.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                };

                AppUtils.showAlertDialog(requireActivity(),
                        "Um die Funktion \"Personalbedarf\" nutzen zu können, ist es zwingend notwendig sich über das Zeitportal einzuloggen. Bitte melden Sie sich unter https://ebox.zeitportal.example mit ihren gewohnten Benutzerdaten an.",
                        getString(R.string.app_name), "Zeitportal aufrufen", getString(R.string.later),
                        0, true, dialogOpenPortalClickListener, dialogCancelClickListener);

                break;

            // Types 9 and 10 run identical steps; unlike types 0 and 4, the dates go into the
            // session manager rather than onto the fragment.
            case 9:
                from = AppUtils.getJsonString(object, "Von", "");
                to = AppUtils.getJsonString(object, "Bis", "");
                id = AppUtils.getJsonString(object, "KundenID", "");
                name = AppUtils.getJsonString(object, "KundenName", "");
                ThisApplication.sessionManager.treeLevel = 0;
                ThisApplication.sessionManager.treeSelectedId = id;
                ThisApplication.sessionManager.customerText = name;
                ThisApplication.sessionManager.customerId = id;
                ThisApplication.sessionManager.fromDate = AppUtils.parseDate(from, "yyyyMMdd");
                ThisApplication.sessionManager.toDate = AppUtils.parseDate(to, "yyyyMMdd");
                AppState.openedFromHome = true;

                PresenceFragment presenceFragment = new PresenceFragment();
                presenceFragment.context = context;
                frag = presenceFragment;

                break;

            case 10:
                from = AppUtils.getJsonString(object, "Von", "");
                to = AppUtils.getJsonString(object, "Bis", "");
                id = AppUtils.getJsonString(object, "KundenID", "");
                name = AppUtils.getJsonString(object, "KundenName", "");
                ThisApplication.sessionManager.treeLevel = 0;
                ThisApplication.sessionManager.treeSelectedId = id;
                ThisApplication.sessionManager.customerText = name;
                ThisApplication.sessionManager.customerId = id;
                ThisApplication.sessionManager.fromDate = AppUtils.parseDate(from, "yyyyMMdd");
                ThisApplication.sessionManager.toDate = AppUtils.parseDate(to, "yyyyMMdd");
                AppState.openedFromHome = true;

                PresenceFragment presenceFragment10 = new PresenceFragment();
                presenceFragment10.context = context;
                frag = presenceFragment10;

                break;

            // Alert types only set the flag; the shared block after the switch builds their
            // fragment.
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:

                alertPending = true;
                break;

            default:
                break;
        }

        // Runs only for types 20 to 25: no dates are read, and an EqualPayFragment is opened with
        // the ALERTS filter. The flag is reset here so the next tap starts from false.
        if (alertPending) {

            id = AppUtils.getJsonString(object, "KundenID", "");
            name = AppUtils.getJsonString(object, "KundenName", "");
            ThisApplication.sessionManager.treeLevel = 0;
            ThisApplication.sessionManager.treeSelectedId = id;
            ThisApplication.sessionManager.customerText = name;
            ThisApplication.sessionManager.customerId = id;
            AppState.openedFromHome = true;

            EqualPayFragment equalPayFragment = new EqualPayFragment();
            equalPayFragment.context = context;
            equalPayFragment.filter = FragmentType.ALERTS;
            frag = equalPayFragment;
            alertPending = false;
        }

        // Unknown types and type 6 leave frag null, so nothing is replaced.
        if (frag != null) {
            showDetailFragment(frag);
        }
    }

    /**
     * Called after a successful list load and after a successful state change.
     */
    private void onTasksUpdated() {
        // hook after the task list changed; nothing to do yet
    }


    /**
     * Posts the task list request. A Code of -1 is handled inline by closing both busy indicators
     * and showing the response's ErrorText; every other code goes to onTaskListResponse.
     */
    public void loadTasks() {

        // With the pull-to-refresh spinner already running, no extra progress dialog is shown.
        if (!refreshLayout.isRefreshing()) {
            progressDialog = new ProgressDialog(requireActivity(), R.style.AppTheme_DarkDialog);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            progressDialog.show();
        }

        ThisApplication appState = (ThisApplication) requireActivity().getApplication();
        cPortalgetAufgabenListeV3Request request = new cPortalgetAufgabenListeV3Request(context);

        // The request carries only the session id from the application's session manager.
        request.SessionID = appState.sessionManager.getSessionId();

        final String encodedParams = PortalUtils.buildEncodedParams(context, request);
        String url = "/Api/Portal/getAufgabenListeV3?";

        PortalUtils.postForm(context, url, encodedParams, new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj response) {
                if (response.Code == -1) {
                    try {
                        // The try covers the case where no dialog was created because the refresh
                        // spinner was running, leaving the field null.
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception e) {
                    }
                    refreshLayout.setRefreshing(false);
                    AppUtils.showMessageDialog(context, response.ErrorText, context.getString(R.string.alert), context.getString(R.string.ok), 0, true);
                } else {
                    onTaskListResponse(response);
                }
            }
        });
    }

    /**
     * Sends one state code for all given task ids. Codes used in this file: "1" for the options
     * dialog result, "2" for swipe edit and "3" for confirmed delete.
     */
    private void setTaskState(ArrayList<String> ids, final String state) {

        // Dismisses any dialog left from an earlier request before deciding whether to show a new
        // one.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (!refreshLayout.isRefreshing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }
            progressDialog = new ProgressDialog(requireActivity(), R.style.AppTheme_DarkDialog);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            progressDialog.show();
        }

        ThisApplication appState = (ThisApplication) requireActivity().getApplication();
        cSetAufgabenStateV1Request request = new cSetAufgabenStateV1Request(context);

        request.SessionID = appState.sessionManager.getSessionId();
        // An empty list is still sent, for example when no checked item had an aufgabenid.
        request.ListAufgaben = ids;
        request.State = state;

        final String encodedParams = PortalUtils.buildEncodedParams(context, request);
        String url = "/Api/Portal/setAufgabenStateV1";

        PortalUtils.postForm(context, url, encodedParams, new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj response) {
                // On Code -1 the dialog is dismissed and the error shown here; other codes go to
                // onTaskStateResponse, which reloads the list on success.
                if (response.Code == -1) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    AppUtils.showMessageDialog(context, response.ErrorText, context.getString(R.string.alert), context.getString(R.string.ok), 0, true);
                } else {
                    onTaskStateResponse(response);
                }
            }
        });
    }

    /**
     * A null array means reload the list without changing any state; otherwise each checked row's
     * non-empty aufgabenid is collected and all are sent together with state "1".
     */
    @Override
    public void onActionResult(JSONArray checkedItems) {

        if (checkedItems == null) {
            loadTasks();
        } else {
            ArrayList<String> ids = new ArrayList<>();

            for (int i = 0; i < checkedItems.length(); i++) {
                // A malformed entry is skipped and logged; the remaining entries are still
                // collected.
                try {
                    JSONObject row = checkedItems.getJSONObject(i);
                    String aufgabenid = AppUtils.getJsonString(row, "aufgabenid", "");
                    if (!aufgabenid.equals("")) {
                        ids.add(aufgabenid);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            setTaskState(ids, "1");
        }
    }

    /**
     * Stops both busy indicators before anything else so they never stay up, then returns if the
     * fragment is no longer attached, because requireActivity below would throw.
     */
    public void onTaskListResponse(DefaultResponseObj response) {

        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception e) {
        }
        refreshLayout.setRefreshing(false);

        if (!isAdded()) {
            return;
        }

        // Code -1 is normally intercepted in the loadTasks callback, but this switch also handles
        // it with a fixed offline message.
        switch (response.Code) {
            case -1:
                // server nicht erreichbar
                AppUtils.showMessageDialog(requireActivity(), "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", context.getString(R.string.alert), context.getString(R.string.ok), 0, true);
                break;
            case 0:
                // no error
                JSONObject jsonObj = response.Obj;
                JSONArray messagesArr;

                try {
                    // Replaces the adapter's rows with the response object's List array; if the
                    // key is missing, the old rows stay and the exception is only logged.
                    messagesArr = jsonObj.getJSONArray("List");
                    adapter.setRows(messagesArr);
                    adapter.notifyDataSetChanged();
                    onTasksUpdated();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                // api error
                AppUtils.showMessageDialog(requireActivity(), response.ErrorText, context.getString(R.string.alert), context.getString(R.string.ok), 0, true);
                break;
        }
    }

    /**
     * Same shutdown and attachment check as onTaskListResponse. On Code 0 it reloads the list so
     * the changed states show; that reload opens a fresh progress dialog because the spinner was
     * just stopped.
     */
    public void onTaskStateResponse(DefaultResponseObj response) {

        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception e) {
        }
        refreshLayout.setRefreshing(false);

        if (!isAdded()) {
            return;
        }

        switch (response.Code) {
            case -1:
                // server nicht erreichbar
                AppUtils.showMessageDialog(requireActivity(), "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", context.getString(R.string.alert), context.getString(R.string.ok), 0, true);
                break;
            case 0:
                // no error
                loadTasks();
                onTasksUpdated();

                break;
            default:
                // api error
                AppUtils.showMessageDialog(requireActivity(), response.ErrorText, context.getString(R.string.alert), context.getString(R.string.ok), 0, true);
                break;
        }
    }

    /**
     * Fragments are tagged with their class's toString, so comparing with the tag of the fragment
     * in the container tells whether that screen type is already showing; if it is, nothing
     * happens. Otherwise the container is replaced with a slide animation and the step is added to
     * the back stack, so back returns to the task list.
     */
    public void showDetailFragment(Fragment fragment) {

        Fragment activeFragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Stays empty when the container holds no fragment, so the comparison below never matches
        // and the new fragment is shown.
        String fragmentName = "";

        if (activeFragment != null) {
            fragmentName = activeFragment.getTag();
        }

        if (!fragment.getClass().toString().equals(fragmentName)) {
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.activity_slide_in_from_right, R.anim.activity_slide_out_to_left, R.anim.activity_slide_in_from_right, R.anim.activity_slide_out_to_left)
                    .addToBackStack(null)
                    .replace(R.id.fragment_container, fragment, fragment.getClass().toString())
                    .commit();
        }
    }
}
