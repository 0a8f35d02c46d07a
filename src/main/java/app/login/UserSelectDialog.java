/*
 * Dialog fragment that lists users from a JSON array with check marks and returns the name of the
 * checked user to its host. The list is read from the argument or saved-state key
 * sJsonBenutzerList and shared with UserCheckAdapter. onToggle changes it in place so that at most
 * one entry has isChecked 1, and saving the instance state writes it back, so the current tick
 * survives recreation. Cancel reports an empty name with false. Select reports the checked name
 * with true, or shows a hint when nothing is checked.
 */
package app.login;

import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapters.UserCheckAdapter;
import app.secure.AppUtils;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.view_components.BaseFragment;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;

public class UserSelectDialog extends BaseFragment implements UserCheckAdapter.UserToggleListener {

  ListView listView;
  JSONArray users;
  String userListJson;
  UserCheckAdapter adapter;
  UIRSPTButton cancelButton;
  UIRSPTButton selectButton;

  public static interface UserSelectListener {
    void onUserSelected(String username, boolean success);
  }

  /**
   * Returns the UserName of the first entry whose isChecked is 1. It returns an empty string if
   * users is null, no entry is checked or that entry has no name, and it skips unreadable entries.
   */
  private String getCheckedUserName() {
    if (users != null)
      for (int i = 0; i < users.length(); i++) {
        JSONObject user = null;
        try {
          user = users.getJSONObject(i);
        }
        catch (JSONException e) {
        }
        if ((user != null) && (AppUtils.getJsonInt(user, "isChecked", 0) == 1))
          return AppUtils.getJsonString(user, "UserName", "");
      }
    return "";
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The dialog is not cancelable, so the host hears back only through the two buttons.
    setCancelable(false);
    View view = inflater.inflate(R.layout.fragment_user_select, container, false);
    cancelButton = view.findViewById(R.id.button_user_select_cancel);
    cancelButton.setText(context.getString(R.string.action_cancel));
    cancelButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            UserSelectListener listener = (UserSelectListener) findHost();
            if (listener != null) {
              listener.onUserSelected("", false);
            }
            dismiss();
          }
        });
    listView = view.findViewById(R.id.listView);
    selectButton = view.findViewById(R.id.button_user_select_ok);
    selectButton.setText(context.getString(R.string.action_select));
    selectButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String uname = getCheckedUserName();
        // An empty name means nothing is ticked, so the dialog stays open and shows a hint.
        if (uname.equals("")) {
          AppUtils.showMessageDialog(UserSelectDialog.this.context,
              context.getString(R.string.user_select_message),
              context.getString(R.string.req_sub_dialog_title_ok),
              context.getString(R.string.dialog_btn_neutral), 0, true);
        } else {
          UserSelectListener listener = (UserSelectListener) findHost();
          // The dialog dismisses only when a host listener exists; with none, it stays open.
          if (listener != null) {
            listener.onUserSelected(uname, true);
            dismiss();
          }
        }
      }
    });
    //parse json from string
    userListJson = "";
    // First creation requires arguments and throws IllegalArgumentException without them. After
    // recreation the saved state is read instead, so the ticked entry comes back. A missing key
    // yields an empty string.
    if (savedInstanceState == null) {
      BaseBundle input = this.getArguments();
      if (input == null)
        throw new IllegalArgumentException("Bundle args required");
      try {
        userListJson = input.getString("sJsonBenutzerList", "");
      } catch (Exception e) {
        userListJson = "";
      }
    } else {
      try {
        userListJson = savedInstanceState.getString("sJsonBenutzerList", "");
      } catch (Exception e) {
        userListJson = "";
      }
    }
    // An empty or malformed string makes new JSONArray throw, and this gives an empty list instead
    // of a crash.
    try {
      users = new JSONArray(userListJson);
    } catch (JSONException e) {
      users = new JSONArray();
    }
    adapter = new UserCheckAdapter(context, users, this);
    listView.setAdapter(adapter);
    adapter.notifyDataSetChanged();
    return view;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("sJsonBenutzerList", users.toString()); // with the user ticked so far
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onToggle(int pos) {
    // Enforces single selection: the entry at pos is flipped and every other entry is cleared,
    // with any nonzero isChecked counted as checked. For example, flags [0,1,0] with pos 2 become
    // [0,0,1], and with pos 1 they become [0,0,0], so tapping the ticked user unticks it.
    for (int i = 0; i < users.length(); i++) {
      try {
        JSONObject user = users.getJSONObject(i);
        int checked = (AppUtils.getJsonInt(user, "isChecked", 0) == 0) ? 0 : 1;
        if ((i == pos) && (checked == 0))
          user.put("isChecked",1);
        else
          user.put("isChecked",0);
        users.put(i, user);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    adapter.setItems(users);
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }
}
