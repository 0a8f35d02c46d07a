/*
 * Shows a checklist of the hidden tasks fetched from the portal and returns the checked ones to
 * the host. loadItems posts the session ID and, on success, stores the returned List array in
 * items and hands the same array to the adapter. Row taps flip a cChecked flag on those shared
 * JSONObjects in place, so confirm reads the current choice straight from items. Confirm passes
 * the checked entries to the host, back passes null, and both then dismiss the dialog.
 */
package app.tasks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapters.ItemCheckAdapter;
import app.api.ResponseCallback;
import app.secure.AppUtils;
import app.secure.PortalUtils;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cGetAufgabenAusgeblendetListeV1Request;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.BaseFragment;

// Lists the hidden tasks; the checked ones go back to the task list to be shown again.
public class OptionsDialogFragment extends BaseFragment implements ItemCheckAdapter.ItemActionListener {

    /**
     * The host gets a non-null array on confirm, even when it is empty, and null on back, so it
     * can tell a cancel from an empty choice. Whatever findHost() returns is cast to this type, so
     * a host that does not implement it throws ClassCastException.
     */
    public interface OptionSelectListener {
        void onActionResult(JSONArray items);
    }

    /**
     * Stays null until the first successful response, and is the same array the adapter shows.
     */
    private JSONArray items;
    private ItemCheckAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hidden_tasks, container, false);
        // The adapter starts with no rows and is filled in loadItems once the answer arrives.
        adapter = new ItemCheckAdapter(context, null, this);
        ((ListView) view.findViewById(R.id.list_view)).setAdapter(adapter);

        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONArray checked = new JSONArray();
                // The null guard means a confirm before the list has loaded hands back an empty
                // array. An entry with no cChecked counts as unchecked.
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    if (item != null && AppUtils.getJsonInt(item, "cChecked", 0) == 1) checked.put(item);
                }
                ((OptionSelectListener) findHost()).onActionResult(checked);
                dismiss();
            }
        });
        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OptionSelectListener) findHost()).onActionResult(null);
                dismiss();
            }
        });

        loadItems();
        return view;
    }

    private void loadItems() {
        showLoading();
        cGetAufgabenAusgeblendetListeV1Request request = new cGetAufgabenAusgeblendetListeV1Request(context);
        request.SessionID = ThisApplication.sessionManager.getSessionId();

        PortalUtils.postForm(context, "/Api/Portal/getAufgabenAusgeblendetListeV1?", PortalUtils.buildEncodedParams(context, request), new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj response) {
                hideLoading();
                // hideLoading runs first, but nothing after it may touch the fragment once it is
                // detached, because getString throws when it is not attached.
                if (!isAdded()) return;
                if (response.Code != 0) {
                    AppUtils.showMessageDialog(context, response.ErrorText, getString(R.string.alert), getString(R.string.ok), 0, true);
                    return;
                }
                try {
                    // If List is missing, getJSONArray throws, and items and the adapter keep
                    // their earlier state.
                    items = response.Obj.getJSONArray("List");
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onItemAction(int position, JSONObject item) {
        try {
            // Only 1 becomes 0, and every other value becomes 1. For example, a missing flag or a
            // 2 both end up as 1.
            item.put("cChecked", AppUtils.getJsonInt(item, "cChecked", 0) == 1 ? 0 : 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }
}
