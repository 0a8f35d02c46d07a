package modules;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import selronor.randstad.com.selronor.MainActivity;
import selronor.randstad.com.selronor.R;

/**
 * Drawer entry 17 (only for accounts with pageSize 1): the modules page. Nothing in the app names its
 * content, so it shows an empty page under its title.
 */
public class ModuleFragment extends Fragment {

    public Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_view, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.titleView.setText(getString(R.string.drawer_menu_feedback_both_sides));
        MainActivity.currentTitle = getString(R.string.drawer_menu_feedback_both_sides);
    }
}
