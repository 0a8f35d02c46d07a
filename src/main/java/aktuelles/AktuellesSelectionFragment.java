/*
 * Full-screen dialog that lists hidden items from the portal as checkboxes and hands the checked
 * ones back to its host. Each item's checked flag lives in its own JSON object under "cChecked";
 * the adapter callback toggles it and getCheckedItems reads it back. Confirm passes a non-empty
 * array through SelectionCallback and the back button passes null, and both then dismiss. The list
 * is loaded on creation and again on pull-to-refresh.
 */
package aktuelles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ResponseCallback;

import app.adapters.CheckboxListAdapter;
import app.secure.AppUtils;
import app.secure.PortalUtils;

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cGetAktuellesAusgeblendetListeV1Request;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;
import selronor.randstad.com.selronor.view_components.BaseFragment;

public class AktuellesSelectionFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, CheckboxListAdapter.ItemCheckListener {

    private SwipeRefreshLayout refreshLayout;
    ListView listView;

    /**
     * Server "List" array that also holds the check state, so a reload discards earlier checks
     * unless the server sends them.
     */
    private JSONArray items;
    private CheckboxListAdapter adapter;

    UIRSPTButton confirmButton;

    /**
     * Implemented by the host; null means the dialog closed without a choice, otherwise the array
     * holds at least one checked item.
     */
    public interface SelectionCallback {
        void onSelected(JSONArray selectedItems);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * All views are bound before loadItems runs, because the request reads refreshLayout when it
     * starts and fills listView when the reply arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_aktuelles_selection, container, false);

        // refresh
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        // Colors
        refreshLayout.setColorSchemeResources(R.color.pull_color1,
                R.color.pull_color2,
                R.color.pull_color3);

        // List view
        listView = (ListView) view.findViewById(R.id.list_view);

        // Button
        confirmButton = (UIRSPTButton) view.findViewById(R.id.btn_confirm);
        // With nothing checked, a hint is shown and the dialog stays open. The host is cast to
        // SelectionCallback; if none is found, the dialog still closes without reporting.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // collect the checked items
                JSONArray checkedItems = getCheckedItems();
                if (checkedItems.length() == 0) {
                    AppUtils.showMessageDialog(
                            context, context.getString(R.string.aktuelles_keine_auswahl),
                            context.getString(R.string.dialog_hint_title),
                            context.getString(R.string.dialog_ok_button),
                            0, true);
                    return;
                }
                SelectionCallback callback = (SelectionCallback) findHost();
                if (null != callback) {
                    callback.onSelected(checkedItems);
                }
                dismiss();
            }
        });

        // Back button
        initBackButton(view);
        loadItems();
        return view;
    }

    /**
     * Always reports null, so the host can tell a cancel from a confirm.
     */
    private void initBackButton(View view) {
        // back button in header, reports no selection and closes the dialog
        ImageButton backBtn = (ImageButton) view.findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectionCallback callback = (SelectionCallback) findHost();
                if (null != callback) {
                    callback.onSelected(null);
                }
                dismiss();
            }
        });
    }

    /**
     * Returns only items whose "cChecked" is 1, and an absent flag counts as 0. Before the first
     * load items is null, so the result is empty, which the confirm button turns into a hint.
     */
    private JSONArray getCheckedItems() {
        JSONArray checkedItems = new JSONArray();
        if (null != this.items) {
            for (int i = 0; i < this.items.length(); i++) {
                JSONObject item = null;
                try {
                    item = this.items.getJSONObject(i);
                } catch (JSONException ignored) {}
                if (null != item && AppUtils.getJsonInt(item, "cChecked", 0) == 1) {
                    checkedItems.put(item);
                }
            }
        }
        return checkedItems;
    }

    /**
     * The loading overlay is skipped under pull-to-refresh, and failures to show or hide it are
     * swallowed so the request still runs. On -1 the spinner is stopped and the error shown; other
     * codes go to handleResponse.
     */
    private void loadItems() {
        try {
            if (!refreshLayout.isRefreshing()) {
                showLoading();
            }
        } catch (Exception ignored) {}

        cGetAktuellesAusgeblendetListeV1Request requestObj = new cGetAktuellesAusgeblendetListeV1Request(context);
        requestObj.SessionID = ThisApplication.sessionManager.getSessionId();

        String encodedParams = PortalUtils.buildEncodedParams(context, requestObj);
        PortalUtils.postForm(context, "/Api/Portal/getAktuellesAusgeblendetListeV1?", encodedParams, new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj defaultResponseObj) {
                try {
                    hideLoading();
                } catch (Exception ignored) {}

                if (defaultResponseObj.Code == -1) {
                    refreshLayout.setRefreshing(false);
                    AppUtils.showMessageDialog(context,
                            defaultResponseObj.ErrorText,
                            context.getString(R.string.dialog_hint_title),
                            context.getString(R.string.dialog_ok_button),
                            0,
                            true);
                } else {
                    handleResponse(defaultResponseObj);
                }
            }
        });
    }

    /**
     * A new adapter is built on each successful load, replacing any earlier list and its checks.
     * Parsing failures are swallowed, which leaves the old list in place. A non-zero code shows
     * the server's ErrorText.
     */
    private void handleResponse(DefaultResponseObj defaultResponseObj) {
        if (!isAdded()) {
            return;
        }
        refreshLayout.setRefreshing(false);
        if (defaultResponseObj.Code == 0) {
            JSONObject result = defaultResponseObj.Obj;
            try {
                this.items = result.getJSONArray("List");
                this.adapter = new CheckboxListAdapter(this.context, this.items, this);
                listView.setAdapter(this.adapter);
                this.adapter.notifyDataSetChanged();
            } catch (Exception ignored) {}
        }
        else {
            AppUtils.showMessageDialog(context,
                    defaultResponseObj.ErrorText,
                    context.getString(R.string.dialog_hint_title),
                    context.getString(R.string.dialog_ok_button),
                    0,
                    true);
        }
    }

    /**
     * Flips the flag: an absent flag or 0 becomes 1, and 1 becomes 0, so two taps restore the
     * original state. The updated object is stored back at the same position before the adapter is
     * refreshed.
     */
    @Override
    public void onItemChecked(int position, JSONObject item) {
        int checked = AppUtils.getJsonInt(item, "cChecked", 0);
        checked = (checked == 0) ? 1 : 0;
        try {
            item.put("cChecked", checked);
            this.items.put(position, item);
            this.adapter.setItems(this.items);
            this.adapter.notifyDataSetChanged();
            Integer.toString(this.items.length());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs while the spinner is showing, so loadItems skips its loading overlay.
     */
    @Override
    public void onRefresh() {
        loadItems();
    }
}
