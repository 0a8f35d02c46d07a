/*
 * Shows the absence information screen with a scrollable text block and a contact button and
 * image, both of which open a ContactListFragment. Opening is handled by showFragment, which swaps
 * the shared fragment container. onResume rewrites the static title bar fields on MainActivity.
 * When AppState.openedFromHome is set, onResume also turns the menu button into a back arrow that
 * returns to the home screen. hostContext falls back to the hosting activity and is passed on to
 * the contact list.
 */
package app.branch;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.secure.AppState;
import app.secure.AppUtils;
import selronor.randstad.com.selronor.MainActivity;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;

public class AbsenceFragment extends Fragment {

    /**
     * Can be set before the fragment is attached; otherwise it is filled with the hosting activity
     * in onActivityCreated or onResume, whichever runs first.
     */
    public Context hostContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        rootView = inflater.inflate(R.layout.fragment_absence, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (hostContext == null)
            hostContext = getActivity();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views are looked up through the activity's hierarchy, so these ids must already be
        // present there when this runs; ScrollingMovementMethod lets long text scroll inside the
        // TextView.
        TextView info = (TextView)getActivity().findViewById(R.id.aTxtInfo);
        info.setMovementMethod(new ScrollingMovementMethod());
        info.setText(getText(R.string.text_absence));

        UIRSPTButton contactButton = (UIRSPTButton)getActivity().findViewById(R.id.aBtnContact);
        contactButton.setOnClickListener(absenceClickListener);

        ImageView contactImage = (ImageView)getActivity().findViewById(R.id.imgContact);
        contactImage.setOnClickListener(absenceClickListener);
    }

    /**
     * One listener is shared by the button and the image, so both open the same contact list with
     * the same context.
     */
    View.OnClickListener absenceClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            ContactListFragment fragment = new ContactListFragment();
            fragment.context = AbsenceFragment.this.hostContext;
            AbsenceFragment.this.showFragment(fragment);
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        if (hostContext == null)
            hostContext = getActivity();

        // The title text and currentTitle get the same fixed string; these MainActivity statics
        // are shared by all screens, so each fragment rewrites them on resume.
        MainActivity.titleView.setText("Abwesenheiten pr\u00fcfen");

        MainActivity.currentTitle = "Abwesenheiten pr\u00fcfen";
        MainActivity.titleView.setTextColor(getResources().getColor(R.color.rsapp_white));
        MainActivity.titleBar.setBackgroundColor(getResources().getColor(R.color.red));
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.toolbarDrawable);

        // From home, both the arrow and the title area go back home and restore the drawer toggle;
        // otherwise only the burger icon is set and any existing click listener stays as it was.
        if (AppState.openedFromHome) {
            MainActivity.menuButton.setBackgroundResource(R.drawable.back_pfeil);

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
        } else
            MainActivity.menuButton.setBackgroundResource(R.drawable.burger_menu);
    }

    /**
     * Replaces the container content with the given fragment on the back stack, so Back returns
     * here; the same slide pair is used for entering and for popping.
     */
    public void showFragment(Fragment fragment) {
        Fragment currentFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        // Only replace when a fragment of another class is currently shown
        if (!fragment.getClass().toString().equals(currentFragment.getTag())) {
            // The tag is the class's toString, e.g. "class app.branch.ContactListFragment", and
            // replace stores that same string, so tapping again while the list is shown finds an
            // equal tag and does nothing.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.animator.anim_slide_in_right, R.animator.anim_slide_out_left, R.animator.anim_slide_in_right, R.animator.anim_slide_out_left)
                    .addToBackStack(null)
                    .replace(R.id.fragment_container, fragment, fragment.getClass().toString())
                    .commit();
        }

    }

}
