/*
 * Fills a list with four fixed legal rows, each a localized title plus a number, through
 * LegalListAdapter, and on each resume writes its title into MainActivity's static title view and
 * currentTitle.
 */
package terms;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.adapters.LegalListAdapter;
import selronor.randstad.com.selronor.MainActivity;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.NutzungsbedingungenRow;

/**
 * Drawer entry 8: the legal documents (terms of use, privacy policy, licences), opened by LegalListAdapter.
 */
public class TermsInfoFragment extends Fragment {

    public Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A context set from outside wins; otherwise the activity is used.
        if (context == null) context = getActivity();

        // The numbers run 0, 4, 3, 2, not in list order, so moving a row must keep its number with
        // it.
        ArrayList<NutzungsbedingungenRow> rows = new ArrayList<>();
        rows.add(new NutzungsbedingungenRow(getString(R.string.terms_app), 0));
        rows.add(new NutzungsbedingungenRow(getString(R.string.terms_portal), 4));
        rows.add(new NutzungsbedingungenRow(getString(R.string.privacy), 3));
        rows.add(new NutzungsbedingungenRow(getString(R.string.lizenzen_title), 2));

        // The layout's root is cast to ListView, so it must be one.
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_list_view, container, false);
        listView.setAdapter(new LegalListAdapter(context, rows));
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.titleView.setText(getString(R.string.drawer_introduction_learn_center));
        MainActivity.currentTitle = getString(R.string.drawer_introduction_learn_center);
    }
}
