/*
 * Shows a fixed menu of three portal rows in a list. In onActivityCreated the context is taken
 * from the host activity if unset, buildMenuRows creates the rows from string and drawable
 * resources, and a PortalRowAdapter displays them. onResume rewrites MainActivity's shared title
 * and toolbar. When the screen was opened from home, onResume also turns the menu button and title
 * area into a way back to the home fragment.
 */
package app.branch;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import app.adapters.PortalRowAdapter;
import app.secure.AppState;
import app.secure.AppUtils;

import selronor.randstad.com.selronor.MainActivity;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.MeinRandstadRow;

public class MeinRandstadFragment extends ListFragment {

    private PortalRowAdapter adapter;
    /**
     * Public so it can be set before attachment; buildMenuRows reads resources through it, so it
     * must be non-null before that call.
     */
    public Context context;

    /**
     * Initializes the list entries
     */
    private MeinRandstadRow[] buildMenuRows() {

        // New rows are built each time the method runs, using the context's strings; the boolean
        // and the digit string are set only on the second row.
        MeinRandstadRow row1 = new MeinRandstadRow(context.getString(R.string.randstad_care), "", context.getString(R.string.randstad_care_info), R.drawable.randstad_care_red,false, "","https://care-service.example/");
        MeinRandstadRow row2 = new MeinRandstadRow(context.getString(R.string.unser_eldercare), context.getString(R.string.unser_eldercare_kontakt), context.getString(R.string.unser_eldercare_link), R.drawable.unser_eldercare_lion,true, "020100000000","https://www.senior-support.example");
        MeinRandstadRow row3 = new MeinRandstadRow(context.getString(R.string.randstad_mitarbeiterportal), " ", context.getString(R.string.randstad_mitarbeiterportal_info), R.drawable.ic_link,false, "","https://staff-portal.example/");
        return new MeinRandstadRow[]{row1, row2, row3};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // A ListFragment with its own layout needs a ListView with the id android.R.id.list in
        // that layout, or getListView fails.
        View view = inflater.inflate(R.layout.mein_randstad_fragment, container, false );
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (context == null)
            context = getActivity();
        adapter = new PortalRowAdapter(context);
        // Runs after the context fallback above, because buildMenuRows dereferences the context.
        adapter.setRows(buildMenuRows());
        ListView list = getListView();
        // The divider height is given in pixels, so its size on screen depends on the device
        // density.
        list.setDividerHeight(30);
        list.setAdapter(adapter);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // System.gc only asks the runtime to collect garbage; the runtime may ignore the request.
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (context == null) {
            context = getActivity();
        }

        MainActivity.titleView.setText (context.getString (R.string.randstad_portfolio));
        MainActivity.currentTitle = (context.getString(R.string.randstad_portfolio));
        MainActivity.titleView.setTextColor(getResources().getColor(R.color.colorWhite));
        MainActivity.titleBar.setBackgroundColor (getResources().getColor(R.color.colorRandstadGreen));
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.toolbarDrawable);
        // When the screen was opened from home, both the menu button and the title area return to
        // the home fragment and reset the drawer toggle; otherwise only the menu icon is set.
        if (AppState.openedFromHome){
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
        }   else {
            MainActivity.menuButton.setBackgroundResource(R.drawable.ic_menu);
        }
    }
}
