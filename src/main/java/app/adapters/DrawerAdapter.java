/*
 * Builds the navigation drawer entries from the current session's user data and permissions and
 * renders them, the first as a header. buildRows runs in the constructor and reads
 * ThisApplication.sessionManager, so the session must be set up before the adapter is created;
 * calling it again rebuilds the array from the current session. getView chooses header or row
 * layout by position and shows a chat count badge on the chat entry from a stored value.
 */
package app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.secure.AppUtils;

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.DrawerRow;
import selronor.randstad.com.selronor.global.ThisApplication;

@SuppressWarnings({"unused", "WeakerAccess"})
public class DrawerAdapter extends BaseAdapter {

    Context context = null;
    // Always filled by the constructor, so getCount and getItem need no null check.
    DrawerRow[] rows = null;
    public DrawerAdapter(Context context){
        this.context = context;
        buildRows();
    }

    /**
     * Compile list of drawer options based on permission of
     * user.
     */
    public void buildRows(){
        // Entries appear in insertion order, and the third DrawerRow argument does not follow list
        // position, e.g. the alert entry sits fifth but carries 13.
        List<DrawerRow> fRows = new ArrayList<>();
        // The header puts full name and company on two lines.
        fRows.add(new DrawerRow(AppUtils.getDrawableId("person",context), ThisApplication.sessionManager.fullName+
                "\n" + ThisApplication.sessionManager.company,10));
        fRows.add(new DrawerRow(AppUtils.getDrawableId("home",context),context.getString(R.string.drawer_menu_directory_dashboard),0));
        fRows.add(new DrawerRow(AppUtils.getDrawableId("row_people",context),context.getString(R.string.drawer_menu_directory_list),1));
        fRows.add(new DrawerRow(AppUtils.getDrawableId("box_checkmark",context),context.getString(R.string.drawer_menu_directory_actionwith),2));
        fRows.add(new DrawerRow(AppUtils.getDrawableId("radar",context),context.getString(R.string.drawer_menu_directory_alert),13));
        // The planning entry appears only when hasPlanday is 1.
        if(ThisApplication.sessionManager.hasPlanday == 1)
            fRows.add(new DrawerRow(AppUtils.getDrawableId("calendar",context),context.getString(R.string.drawer_menu_directory_planning),14));
        fRows.add(new DrawerRow(AppUtils.getDrawableId("vacation",context),context.getString(R.string.drawer_menu_absence_overview),3));
        fRows.add(new DrawerRow(AppUtils.getDrawableId("loudspeaker",context),context.getString(R.string.drawer_menu_news),4));
        fRows.add(new DrawerRow(AppUtils.getDrawableId("feedback",context),context.getString(R.string.drawer_menu_feedback),5));

        // The entries 15, 17 and 12 share the same modules == 1 condition and are added in that
        // order.
        if(ThisApplication.sessionManager.modules == 1){
            fRows.add(new DrawerRow(AppUtils.getDrawableId("feedback",context),context.getString(R.string.drawer_menu_add_new_employee),15));
        }

        if(ThisApplication.sessionManager.modules == 1) {
            fRows.add(new DrawerRow(AppUtils.getDrawableId("meeting", context), context.getString(R.string.drawer_menu_feedback_both_sides), 17));
        }

        if(ThisApplication.sessionManager.modules == 1) {
            fRows.add(new DrawerRow(AppUtils.getDrawableId("person_information", context), context.getString(R.string.drawer_menu_dk), 12));
        }

        fRows.add(new DrawerRow(AppUtils.getDrawableId("percentage_up",context),context.getString(R.string.drawer_efficiency_monitoring),6));

        // The chat entry needs both userType 0 and modules 1.
        if(ThisApplication.sessionManager.userType == 0 &&
                ThisApplication.sessionManager.modules == 1) {
            fRows.add(new DrawerRow(AppUtils.getDrawableId("wechat", context), context.getString(R.string.drawer_menu_chat_introducer), 16));
        }
        // present FDP menu here for everyone
        fRows.add(new DrawerRow(AppUtils.getDrawableId("email",context),context.getString(R.string.drawer_menu_fdp),7));

        fRows.add(new DrawerRow(AppUtils.getDrawableId("document_checkmark",context),context.getString(R.string.drawer_introduction_learn_center),8));
        fRows.add(new DrawerRow(AppUtils.getDrawableId("shield",context),context.getString(R.string.drawer_new_eqp_request),18));
        fRows.add(new DrawerRow(AppUtils.getDrawableId("document",context),context.getString(R.string.drawer_menu_worktime_model),9));
        fRows.add(new DrawerRow(AppUtils.getDrawableId("log_out",context),context.getString(R.string.drawer_menu_logout),11));

        // Example: 14 entries are always present; hasPlanday 1 and modules 1 with userType 1 give
        // 14 + 1 + 3 = 18, and userType 0 adds the chat entry for 19.
        rows = fRows.toArray(new DrawerRow[fRows.size()]);
    }

    @Override
    public int getCount() {
        return rows.length;
    }

    @Override
    public Object getItem(int position) {
        return rows[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Position 0 uses the header layout, which must still contain the icon and title ids
        // looked up below.
        View rowView = inflater.inflate(position == 0 ? R.layout.s_drawer_header : R.layout.s_drawer_row, null);
        LinearLayout llRow = rowView.findViewById(R.id.lldrawerrow);
        ImageView imgIcon = rowView.findViewById(R.id.drawer_row_icon);
        TextView lblTitle = rowView.findViewById(R.id.drawer_row_title);
        DrawerRow row = rows[position];

        lblTitle.setText(row.title);
        lblTitle.setTextSize(15);
        imgIcon.setImageResource(row.icon);

        // The chat entry is found by comparing its title with the chat string, and the header is
        // excluded even if its text matched; the badge view is looked up only here, so only the
        // row layout needs it.
        if(position != 0 && row.title.equals(context.getString(R.string.drawer_menu_chat_introducer))){
            TextView lblBadge = rowView.findViewById(R.id.drawerchatnum);
            // The count comes from the "bc_chat_1" key in private preferences; zero or a missing
            // key hides the badge, while e.g. 3 shows "3".
            SharedPreferences pref = context.getSharedPreferences("randstad.randstadtportal",Context.MODE_PRIVATE);
            int number = pref.getInt("bc_chat_1",0);
            if(number != 0){
                lblBadge.setText(""+number);
                lblBadge.setVisibility(View.VISIBLE);
            }else{
                lblBadge.setVisibility(View.GONE);
            }
        }

        return rowView;
    }
}
