/*
 * Shows the chat overview as a two-section expandable list: section 0 comes from the server's
 * "List" array and section 1 from "ListNL". loadChatOverview posts a form request, and
 * handleChatList stores the answer in allData. filterList then narrows it by the search text into
 * filteredData and hands that to ChatListAdapter. Row callbacks from the adapter take positions in
 * filteredData: section 1 for mute and pin, section 0 for archive and open. A Handler reloads
 * every 30 seconds, and each change is followed by cancelRefresh, loadChatOverview and
 * scheduleRefresh in that order, so only one timer chain is ever pending.
 */
package app.chat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.ChatListAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ResponseCallback;

import me.leolin.shortcutbadger.ShortcutBadger;

import selronor.randstad.com.selronor.MainActivity;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cGetChatUebersichtListeV1Request;
import selronor.randstad.com.selronor.classes.csetChatArchivstateRequest;
import selronor.randstad.com.selronor.classes.csetChatDisponentGroupSettingV1Request;
import selronor.randstad.com.selronor.global.ThisApplication;

import app.secure.AppUtils;
import app.secure.PortalUtils;

public class ChatOverviewFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,
        ChatComposeFragment.OnChatChangedListener, ChatFragment.ReloadListener, NewMessageDialog.Callback, ChatListAdapter.ChatActionListener, ChatAccountsFragment.ChatAccountsListener, ArchivedChatsFragment.ArchivedChatsListener {

    /**
     * Set in onAttach; onActivityCreated and onResume fall back to getActivity() if it is still
     * null.
     */
    public Context context;
    /**
     * Null means no refresh is pending; onResume restarts the timer only in that state, and
     * cancelRefresh is what puts it there.
     */
    Handler handler;
    /**
     * Captured in onCreateOptionsMenu; onPinClick needs it to exist so it can toggle the
     * new_message item.
     */
    Menu menu;
    private ExpandableListView listView;
    private ChatListAdapter adapter;
    private SearchView searchView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * A two-element array holding section 0 and section 1; it stays null until the first parsed
     * response, and filterList does nothing before then.
     */
    private JSONArray allData;
    /**
     * Same shape as allData and the same object when the query is empty; row positions from the
     * adapter index into this, so it must match what the adapter was last given.
     */
    private JSONArray filteredData;
    /**
     * Non-null while a spinner is up; the request methods return early when it is showing, so two
     * spinners are never stacked.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Empty means no account is pinned; it is sent as AccountID in the load and archive requests
     * and passed to the compose, chat and archive dialogs.
     */
    private String selectedAccount = "";
    private String selectedAccountName = "";

    /**
     * Taken from each overview response and handed to the compose dialog as
     * "uploadDisclaimerAccepted".
     */
    private int uploadDisclaimerAccepted = 0;
    /**
     * These two flags are kept by the expand/collapse listeners and reapplied after each reload,
     * so a group the user collapsed stays collapsed across periodic refreshes.
     */
    boolean firstGroupExpanded = true;
    boolean secondGroupExpanded = true;
    /**
     * Taken from the response's "hasArchived" field and passed to the adapter on every filter
     * pass.
     */
    int hasArchived = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_chat_overview, container, false);
        listView = (ExpandableListView) view.findViewById(R.id.cview_chat_overview);
        searchView = (SearchView) view.findViewById(R.id.search_view_view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        if (context == null) {
            context = getActivity();
        }
        // The swipe layout is looked up in the activity, not in this fragment's view, so the
        // activity layout must contain sw_refresh_layout.
        refreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.sw_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.Colour_Blue, R.color.colorPrimary, R.color.colour_green);

        // The adapter gets this fragment as its ChatActionListener, which routes row taps to
        // onMoreClick, onPinClick, onDetailsClick and onItemOpen.
        adapter = new ChatListAdapter(context, this);
        listView.setAdapter(adapter);

        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition == 0) {
                    firstGroupExpanded = true;
                }
                if (groupPosition == 1) {
                    secondGroupExpanded = true;
                }
            }
        });
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                if (groupPosition == 0) {
                    firstGroupExpanded = false;
                }
                if (groupPosition == 1) {
                    secondGroupExpanded = false;
                }
            }
        });

        // The search view is set up before the first load because handleChatList reads its query.
        // cancelRefresh runs before scheduleRefresh so a second timer chain is never added to an
        // existing one.
        setupSearchView();
        cancelRefresh();
        loadChatOverview();
        scheduleRefresh();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (context == null) {
            context = getActivity();
        }
        // A null handler means the timer stopped, for example after a tick found the fragment
        // hidden or a dialog cancelled it. Returning here restarts the 30-second cycle without an
        // immediate load.
        if (handler == null) {
            scheduleRefresh();
        }

        // Writes the shared static toolbar fields on MainActivity, so the title and colours are
        // reset every time this screen comes back.
        MainActivity.titleView.setText(context.getString(R.string.main_chat));
        MainActivity.currentTitle = context.getString(R.string.main_chat);
        MainActivity.titleView.setTextColor(getResources().getColor(R.color.toolbar_title_colour));
        MainActivity.titleBar.setBackgroundColor(getResources().getColor(R.color.Colour_White));
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.toolbarDrawable);
        MainActivity.menuButton.setBackgroundResource(R.drawable.ic_side_menu_chat_circle_rdp_appicon);
    }

    private void handleChatList(DefaultResponseObj response) {

        // The response can arrive after the fragment is detached; touching views or resources then
        // would fail, so such responses are dropped.
        if (!isAdded()) return;

        // Code -1 is already reported by loadChatOverview's callback; this branch reports any
        // other non-zero code.
        if (response.Code != 0) {
            AppUtils.showMessageDialog(context, response.ErrorText, context.getString(R.string.string_ok), context.getString(R.string.string_error), 0, true);
            return;
        }

        JSONObject data = response.Obj;

        try {
            JSONArray list = data.getJSONArray("List");
            JSONArray listNl = data.getJSONArray("ListNL");

            // An empty section gets a placeholder row (typ -2)
            if (list.length() == 0) {
                JSONObject emptyRow = new JSONObject();
                emptyRow.put("typ", -2);

                // The placeholder has no Name, so any non-empty search drops it: with query "a",
                // an empty section shows an empty array rather than the placeholder row.
                list.put(0, emptyRow);
            }

            if (listNl.length() == 0) {
                JSONObject emptyNlRow = new JSONObject();
                emptyNlRow.put("typ", -2);

                listNl.put(0, emptyNlRow);
            }

            // Index 0 holds List and index 1 holds ListNL. allData and filteredData point at the
            // same object until filterList replaces filteredData.
            JSONArray groups = new JSONArray();
            groups.put(0, list);
            groups.put(1, listNl);

            allData = groups;
            filteredData = groups;

            hasArchived = AppUtils.getJsonInt(data, "hasArchived", 0);
            uploadDisclaimerAccepted = AppUtils.getJsonInt(data, "ChatUploadDisclaimerAccepted", 0);

            // Reapplying the current search text keeps the user's filter across reloads;
            // filterList is also the step that pushes the data into the adapter.
            filterList(searchView.getQuery().toString());

            // Groups are expanded or collapsed only after the adapter has its data, so the saved
            // state applies to the new rows.
            if (firstGroupExpanded) {
                listView.expandGroup(0);
            } else {
                listView.collapseGroup(0);
            }
            if (secondGroupExpanded) {
                listView.expandGroup(1);
            } else {
                listView.collapseGroup(1);
            }

            // Any JSON error above, such as a missing "List" key, skips the rest of this block and
            // leaves the previous data on screen.
            updateBadgeCount();
        } catch (Exception ignored) {

        }
    }

    /**
     * Takes the chat share stored under bc_chat_1 off NewBadgeCountTotal, zeroes the chat share,
     * commits synchronously and sets the launcher badge. Example: total 7 and chat 3 store 0 and 4
     * and show 4; a second run subtracts 0, so the badge stays 4.
     */
    private void updateBadgeCount() {
        SharedPreferences prefs = context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE);
        int amount = prefs.getInt("bc_chat_1", 0);
        int total = prefs.getInt("NewBadgeCountTotal", 0);

        int newTotal = total - amount;

        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("bc_chat_1", 0);
        edit.putInt("NewBadgeCountTotal", newTotal);
        edit.commit();

        ShortcutBadger.applyCount(context, newTotal);
    }

    private void loadChatOverview() {
        // A swipe refresh already shows its own indicator, so the modal spinner is only used for
        // loads started in other ways.
        if (!refreshLayout.isRefreshing()) {
            try {
                // Returning here skips the request entirely, so a load that starts while another
                // request's spinner is up is dropped, not queued.
                if (progressDialog != null && progressDialog.isShowing()) {
                    return;
                }
                progressDialog = new ProgressDialog(context, R.style.NewProgressDialog);
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                progressDialog.show();
            } catch (Exception ignored) {
            }
        }

        cGetChatUebersichtListeV1Request requestObj = new cGetChatUebersichtListeV1Request(context);

        requestObj.SessionID = ThisApplication.sessionManager.getSessionId();
        requestObj.hsh_badge = "";

        // An empty selectedAccount requests the unfiltered overview; onPinClick sets it to narrow
        // the list to one account.
        requestObj.AccountID = selectedAccount;
        requestObj.NLID = ThisApplication.sessionManager.branchId;

        String rawParams = PortalUtils.buildEncodedParams(context, requestObj);

        PortalUtils.postForm(context, "/Api/Portal/getChatUebersichtListeV2?", rawParams, new ResponseCallback() {
            @Override
            public void onResponse(final DefaultResponseObj response) {
                try {
                    // When the load began from a swipe, progressDialog is null; the call throws
                    // and the catch absorbs it, so the callback still goes on.
                    progressDialog.dismiss();
                    progressDialog = null;
                } catch (Exception ignored) {
                }

                // Cleared on every response so the swipe indicator never stays spinning after an
                // error.
                refreshLayout.setRefreshing(false);

                if (response.Code == -1) {
                    AppUtils.showMessageDialog(context, response.ErrorText, context.getString(R.string.string_ok), context.getString(R.string.string_error), 0, true);
                } else {
                    handleChatList(response);
                }
            }
        });
    }

    private void setDisponentSilenced(String disponentID, int mute) {
        // The timer is stopped first and restarted only in onDisponentResult on success. After an
        // error or the early return below, it stays off until onResume or another action restarts
        // it.
        cancelRefresh();

        if (!refreshLayout.isRefreshing()) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    return;
                }
                progressDialog = new ProgressDialog(context, R.style.NewProgressDialog);
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                progressDialog.show();
            } catch (Exception ignored) {
            }
        }

        csetChatDisponentGroupSettingV1Request requestObj = new csetChatDisponentGroupSettingV1Request(context);

        requestObj.SessionID = ThisApplication.sessionManager.getSessionId();
        requestObj.AccountID = disponentID;
        // 1 mutes and 0 unmutes the account given in AccountID; onMoreClick chooses which one.
        requestObj.isSilenced = mute;

        String rawParams = PortalUtils.buildEncodedParams(context, requestObj);

        PortalUtils.postForm(context, "/Api/Portal/setChatDisponentGroupSettingV1?", rawParams, new ResponseCallback() {
            @Override
            public void onResponse(final DefaultResponseObj response) {
                try {
                    progressDialog.dismiss();
                    progressDialog = null;
                } catch (Exception ignored) {
                }

                refreshLayout.setRefreshing(false);

                if (response.Code == -1) {
                    AppUtils.showMessageDialog(context, response.ErrorText, context.getString(R.string.string_ok), context.getString(R.string.string_error), 0, true);
                } else {
                    onDisponentResult(response);
                }

            }
        });
    }

    private void onDisponentResult(DefaultResponseObj response) {

        if (!isAdded()) return;

        if (response.Code != 0) {
            AppUtils.showMessageDialog(context, response.ErrorText, context.getString(R.string.string_ok), context.getString(R.string.string_error), 0, true);
            return;
        }
        // A successful change triggers a full reload with a fresh 30-second timer, so the mute
        // icon reflects the server state.
        cancelRefresh();
        loadChatOverview();
        scheduleRefresh();
    }

    private void showNewMessageDialog() {
        // The timer stays off while the dialog is open; setTargetFragment lets the dialog call
        // back into this fragment's listener methods, which reload.
        cancelRefresh();

        NewMessageDialog newMessageDialog = new NewMessageDialog();
        newMessageDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFullScreenWhite);
        newMessageDialog.setCancelable(false);
        newMessageDialog.setTargetFragment(this, 0);
        newMessageDialog.show(getParentFragmentManager(), "");
    }

    private void showComposeDialog() {
        cancelRefresh();

        ChatComposeFragment composeFragment = new ChatComposeFragment();
        Bundle args = new Bundle();

        // The pinned account, its name and the disclaimer flag from the last response go to the
        // compose dialog as arguments.
        args.putString("sSelectedAccount", selectedAccount);
        args.putString("sSelectedAccountName", selectedAccountName);
        args.putInt("uploadDisclaimerAccepted", uploadDisclaimerAccepted);
        composeFragment.setArguments(args);

        composeFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFullScreenWhite);
        composeFragment.setCancelable(false);
        composeFragment.setTargetFragment(this, 0);
        composeFragment.show(getParentFragmentManager(), "");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending ticks so none runs against a destroyed fragment.
        cancelRefresh();
    }

    @Override
    public void onFinished() {
        cancelRefresh();
        loadChatOverview();
        scheduleRefresh();
    }

    @Override
    public void onMoreClick(int position) {
        JSONArray array;
        try {
            // Mute actions come from section 1 rows; position is taken from filteredData, so it
            // stays correct while a search is active.
            array = filteredData.getJSONArray(1);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        try {
            JSONObject item = array.getJSONObject(position);
            String disponentID = AppUtils.getJsonString(item, "rcpt", "");
            int isSilenced = AppUtils.getJsonInt(item, "isSilenced", 0);
            int type = AppUtils.getJsonInt(item, "typ", 0);

            // Placeholder rows (typ -2) carry no account and are ignored.
            if (type == -2) {
                return;
            }

            // The state flips: an item with isSilenced 0 sends 1, and anything else (for example
            // 1) sends 0. Rows without an rcpt do nothing.
            if (!disponentID.equals("")) {
                if (isSilenced == 0) {
                    setDisponentSilenced(disponentID, 1);
                } else {
                    setDisponentSilenced(disponentID, 0);
                }
            }

        } catch (JSONException ignored) {
        }
    }

    @Override
    public void onPinClick(int position) {
        JSONObject item;
        JSONArray array;

        try {
            // Pinning also works on section 1, the same array that onMoreClick reads.
            array = filteredData.getJSONArray(1);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        try {
            item = array.getJSONObject(position);
            String chatID = AppUtils.getJsonString(item, "rcpt", "");
            String chatName = AppUtils.getJsonString(item, "Name", "");

            int type = AppUtils.getJsonInt(item, "typ", 0);
            if (type == -2) {
                return;
            }

            // A row with an rcpt pins that account and hides the new-message menu item; a row
            // without one clears the pin and shows the item again.
            if (!chatID.equals("")) {
                selectedAccount = chatID;
                selectedAccountName = chatName;
                menu.findItem(R.id.new_message).setVisible(false);
            } else {
                selectedAccount = "";
                selectedAccountName = "";
                menu.findItem(R.id.new_message).setVisible(true);
            }

            // Reloads at once so the list is fetched with the new AccountID.
            cancelRefresh();
            loadChatOverview();
            scheduleRefresh();

        } catch (JSONException ignored) {
        }
    }

    @Override
    public void onDetailsClick(int position) {
        JSONObject item;
        JSONArray array;

        try {
            // Archiving works on section 0, so position refers to the filtered first group.
            array = filteredData.getJSONArray(0);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        try {
            item = array.getJSONObject(position);
            String chatID = AppUtils.getJsonString(item, "rcpt", "");
            // Passes 1, the archived state; setChatArchived sends it together with the current
            // pinned account.
            setChatArchived(chatID, 1);
        } catch (JSONException ignored) {
        }

    }

    @Override
    public void onItemOpen(int position) {
        JSONObject item;
        JSONArray array;

        try {
            // Opening a chat also reads section 0 of the filtered data.
            array = filteredData.getJSONArray(0);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        try {
            item = array.getJSONObject(position);
            String rcpt = AppUtils.getJsonString(item, "rcpt", "");
            String name = AppUtils.getJsonString(item, "Name", "");

            int type = AppUtils.getJsonInt(item, "typ", 0);

            if (type == -2) {
                return;
            }

            // The chat dialog gets this fragment as its ReloadListener, so closing or changing the
            // chat can call onReload.
            ChatFragment chatFragment = new ChatFragment(this);
            Bundle args = new Bundle();

            args.putString("sRcpt", rcpt);
            args.putString("sName", name);
            args.putString("sSelectedAccount", selectedAccount);

            chatFragment.setArguments(args);

            chatFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFullScreenWhite);
            chatFragment.setCancelable(false);
            chatFragment.setTargetFragment(this, 0);
            chatFragment.show(getParentFragmentManager(), "");
            // The timer is stopped while the chat is open; onReload only loads and does not start
            // it again.
            cancelRefresh();
        } catch (JSONException ignored) {
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // new_message opens the recipient picker, and action_person opens the compose dialog for
        // the pinned account.
        if (item.getItemId() == R.id.new_message) {
            showNewMessageDialog();
            return true;
        }

        if (item.getItemId() == R.id.action_person) {
            showComposeDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.new_message_menu, menu);
        // Kept so onPinClick can change the visibility of new_message later.
        this.menu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onReload() {
        // Reloads without touching the timer, unlike the other listener callbacks.
        loadChatOverview();
    }

    @Override
    public void onClearAll() {
        cancelRefresh();
        // Opens the archived-chats dialog scoped to the pinned account, with the timer stopped
        // until a listener callback restarts it.
        ArchivedChatsFragment archivedChatsFragment = new ArchivedChatsFragment();
        Bundle args = new Bundle();

        args.putString("sSelectedAccount", selectedAccount);
        archivedChatsFragment.setArguments(args);

        archivedChatsFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFullScreenWhite);
        archivedChatsFragment.setCancelable(false);
        archivedChatsFragment.setTargetFragment(this, 0);
        archivedChatsFragment.show(getParentFragmentManager(), "");
    }

    @Override
    public void onAccountsChanged() {
        // The account, chat and archive callbacks all use the same cancel, load and reschedule
        // sequence to show the server's current state.
        cancelRefresh();
        loadChatOverview();
        scheduleRefresh();
    }

    @Override
    public void onChatChanged() {
        cancelRefresh();
        loadChatOverview();
        scheduleRefresh();
    }

    @Override
    public void onArchivedChatsChanged() {
        cancelRefresh();
        loadChatOverview();
        scheduleRefresh();
    }

    @Override
    public void onShowAll() {
        cancelRefresh();
        // Opens the accounts dialog with no arguments; onAccountsChanged reloads when it reports a
        // change.
        ChatAccountsFragment chatAccountsFragment = new ChatAccountsFragment();

        chatAccountsFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFullScreenWhite);
        chatAccountsFragment.setCancelable(false);
        chatAccountsFragment.setTargetFragment(this, 0);
        chatAccountsFragment.show(getParentFragmentManager(), "");

    }

    /**
     * AccountID is the pinned account and AccountIDToArchiv is the chat being changed; isArchived
     * 1 archives it. The timer is cancelled here and restarted only by onArchiveResult on success.
     */
    public void setChatArchived(String chatID, int isArchived) {
        cancelRefresh();

        if (!refreshLayout.isRefreshing()) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    return;
                }
                progressDialog = new ProgressDialog(context, R.style.NewProgressDialog);
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                progressDialog.show();
            } catch (Exception ignored) {
            }
        }

        csetChatArchivstateRequest requestObj = new csetChatArchivstateRequest(context);

        requestObj.SessionID = ThisApplication.sessionManager.getSessionId();
        requestObj.AccountID = selectedAccount;
        requestObj.AccountIDToArchiv = chatID;
        requestObj.isArchived = isArchived;

        String rawParams = PortalUtils.buildEncodedParams(context, requestObj);

        PortalUtils.postForm(context, "/Api/Portal/setArchivStateV1?", rawParams, new ResponseCallback() {
            @Override
            public void onResponse(final DefaultResponseObj response) {
                try {
                    progressDialog.dismiss();
                    progressDialog = null;
                } catch (Exception ignored) {
                }

                refreshLayout.setRefreshing(false);

                if (response.Code == -1) {
                    AppUtils.showMessageDialog(context, response.ErrorText, context.getString(R.string.string_ok), context.getString(R.string.string_error), 0, true);
                } else {
                    onArchiveResult(response);
                }
            }
        });
    }

    /**
     * Same flow as onDisponentResult: report a non-zero code, or reload and reschedule on success.
     */
    private void onArchiveResult(DefaultResponseObj response) {
        if (!isAdded()) return;

        if (response.Code != 0) {
            AppUtils.showMessageDialog(context, response.ErrorText, context.getString(R.string.string_ok), context.getString(R.string.string_error), 0, true);
            return;
        }
        cancelRefresh();
        loadChatOverview();
        scheduleRefresh();
    }

    // Reloads the overview every 30 seconds while the fragment is shown and the app is in the foreground
    private void scheduleRefresh() {
        // new Handler() binds to the calling thread's Looper; the handler is made lazily because
        // cancelRefresh sets the field to null.
        if (handler == null) {
            handler = new Handler();
        }

        // Posts a single delayed tick. Each tick posts the next one only while the fragment is
        // added, visible and the app is in the foreground; otherwise it cancels, and onResume
        // picks it up later.
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    // The reload touches views, so the work is passed through
                    // PortalUtils.runOnMainThread rather than run directly inside the tick.
                    PortalUtils.runOnMainThread(context, new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded() && isVisible() && ThisApplication.isForeground()) {
                                loadChatOverview();
                                scheduleRefresh();
                            } else {
                                cancelRefresh();
                            }
                        }
                    });
                } catch (Exception ignored) {
                }
            }
        }, 30000);
    }

    private void cancelRefresh() {
        if (handler != null) {
            // Passing null removes every pending callback and message on this handler, not just
            // the last tick.
            handler.removeCallbacksAndMessages(null);
        }
        // Setting the field to null is the signal onResume checks, and it makes the next
        // scheduleRefresh build a new handler.
        handler = null;
    }

    @Override
    public void onRefresh() {
        // Called by the swipe layout, which is refreshing at this point, so loadChatOverview skips
        // the modal spinner.
        cancelRefresh();
        loadChatOverview();
        scheduleRefresh();
    }

    private void setupSearchView() {
        searchView.setOnQueryTextListener(queryListener);
        searchView.setQueryHint(context.getString(R.string.chat_search_hint));

        // These ids are the appcompat SearchView's inner views; the casts assume that layout.
        EditText textView = (EditText) searchView.findViewById(R.id.search_src_text);
        textView.setTextColor(ContextCompat.getColor(context, R.color.ColorNewGrey));
        textView.setHintTextColor(ContextCompat.getColor(context, R.color.Colour_Grey));
        textView.setBackground(ContextCompat.getDrawable(context, R.drawable.search_bar_background));

        ImageView magIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        // The magnifier is hidden, cleared and sized to 0x0 so it takes no room beside the text
        // field.
        magIcon.setVisibility(View.GONE);
        magIcon.setImageDrawable(null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
        magIcon.setLayoutParams(layoutParams);

        ImageView searchButton = (ImageView) searchView.findViewById(R.id.search_button);
        searchButton.setColorFilter(ContextCompat.getColor(context, R.color.Colour_Icon_Grey));

        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setColorFilter(ContextCompat.getColor(context, R.color.Colour_Icon_Grey));
        // The close button reuses the search button's drawable, tinted the same grey.
        closeButton.setImageDrawable(searchButton.getDrawable());

    }

    /**
     * Both submit and every keystroke refilter, so the list follows the text as it is typed.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            filterList(query);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            filterList(query);
            return true;
        }
    };

    private void filterList(String query) {
        JSONArray list;
        JSONArray listNl;
        // Before the first successful load there is nothing to filter, and the adapter is not
        // touched.
        if (allData == null) return;

        // An empty query shows allData itself, placeholder rows included.
        if (query.length() == 0) {
            filteredData = allData;
        } else {
            try {
                list = allData.getJSONArray(0);
            } catch (JSONException e) {
                e.printStackTrace();
                list = null;
            }

            JSONArray filteredList = new JSONArray();
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {

                    JSONObject item = null;
                    try {
                        item = list.getJSONObject(i);
                    } catch (JSONException ignored) {
                    }

                    if (item != null) {
                        String name = AppUtils.getJsonString(item, "Name", "").toLowerCase();
                        String preview = AppUtils.getJsonString(item, "Text1", "").toLowerCase();
                        // Matching is a case-insensitive substring test. For query "Ma", a section
                        // 0 row with Name "Maria" or Text1 "mail sent" matches.
                        query = query.toLowerCase();

                        // Section 0 rows match on Name or on Text1; section 1 rows below match on
                        // Name only, so "mail" does not keep a section 1 row named "Bob".
                        if (name.contains(query) || preview.contains(query)) {
                            filteredList.put(item);
                        }
                    }
                }
            }

            try {
                listNl = allData.getJSONArray(1);
            } catch (JSONException e) {
                e.printStackTrace();
                listNl = null;
            }

            JSONArray filteredListNl = new JSONArray();
            if (listNl != null) {
                for (int i = 0; i < listNl.length(); i++) {
                    JSONObject item = null;
                    try {
                        // Rows that cannot be read as objects are skipped, not kept as-is.
                        item = listNl.getJSONObject(i);
                    } catch (JSONException ignored) {
                    }

                    if (item != null) {
                        String name = AppUtils.getJsonString(item, "Name", "").toLowerCase();

                        if (name.contains(query.toLowerCase())) {
                            filteredListNl.put(item);
                        }
                    }
                }
            }


            // A fresh two-element array is built, so allData stays unchanged for the next query.
            filteredData = new JSONArray();
            try {
                filteredData.put(0, filteredList);
            } catch (JSONException ignored) {
            }

            try {
                filteredData.put(1, filteredListNl);
            } catch (JSONException ignored) {
            }
        }


        // The adapter gets the raw search text, not the lowercased one, along with the pinned
        // account name and hasArchived; notifyDataSetChanged then redraws both groups.
        adapter.setData(filteredData, searchView.getQuery().toString(), selectedAccountName, hasArchived);
        adapter.notifyDataSetChanged();

    }

}
