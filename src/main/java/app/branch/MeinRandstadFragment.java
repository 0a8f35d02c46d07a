package app.branch;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import app.adapters.RandstadRowAdapter;
import app.secure.AppState;
import app.secure.AppUtils;

import selronor.randstad.com.selronor.MainActivity;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.MeinRandstadRow;

public class MeinRandstadFragment extends ListFragment {

    private RandstadRowAdapter adapter;
    public Context context;

    /**
     * Initializes the list entries
     */
    private MeinRandstadRow[] buildMenuRows() {

        MeinRandstadRow row1 = new MeinRandstadRow(context.getString(R.string.randstad_care), "", context.getString(R.string.randstad_care_info), R.drawable.randstad_care_red,false, "","https://care-service.example/");
        MeinRandstadRow row2 = new MeinRandstadRow(context.getString(R.string.unser_eldercare), context.getString(R.string.unser_eldercare_kontakt), context.getString(R.string.unser_eldercare_link), R.drawable.unser_eldercare_lion,true, "020100000000","https://www.senior-support.example");
        MeinRandstadRow row3 = new MeinRandstadRow(context.getString(R.string.randstad_mitarbeiterportal), " ", context.getString(R.string.randstad_mitarbeiterportal_info), R.drawable.ic_link,false, "","https://staff-portal.example/");
        return new MeinRandstadRow[]{row1, row2, row3};
    }

    @Override
    public View C1(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mein_randstad_fragment, container, false );
        return view;
    }

    @Override
    public void s1(Bundle savedInstanceState) {
        super.s1(savedInstanceState);
        if (context == null)
            context = p0();
        adapter = new RandstadRowAdapter(context);
        adapter.setRows(buildMenuRows());
        ListView list = getListView();
        list.setDividerHeight(30);
        list.setAdapter(adapter);
    }

    @Override
    public void G1()
    {
        super.G1();
        System.gc();
    }

    @Override
    public void T1() {
        super.T1 ();
        if (context == null) {
            context = p0();
        }

        MainActivity.titleView.setText (context.getString (R.string.randstad_portfolio));
        MainActivity.titleText = (context.getString(R.string.randstad_portfolio));
        MainActivity.titleView.setTextColor(R0().getColor(R.color.colorWhite));
        MainActivity.headerBar.setBackgroundColor (R0().getColor(R.color.colorRandstadGreen));
        MainActivity.drawerLayout.s(MainActivity.drawerPanel);
        if (AppState.cachedFlag){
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
        }   else {
            MainActivity.menuButton.setBackgroundResource(R.drawable.ic_menu);
        }
    }
}
