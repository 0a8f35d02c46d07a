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

    public Context hostContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        rootView = inflater.inflate(R.layout.fragment_absence, container, false);

        return rootView;
    }

    @Override
    public void s1(Bundle savedInstanceState) {
        super.s1(savedInstanceState);

        if (hostContext == null)
            hostContext = p0();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView info = (TextView)p0().findViewById(R.id.aTxtInfo);
        info.setMovementMethod(new ScrollingMovementMethod());
        info.setText(a1(R.string.text_absence));

        UIRSPTButton contact = (UIRSPTButton)p0().findViewById(R.id.aBtnContact);
        contact.setOnClickListener(absenceClickListener);

        ImageView contact1 = (ImageView)p0().findViewById(R.id.imgContact);
        contact1.setOnClickListener(absenceClickListener);
    }

    View.OnClickListener absenceClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            ContactListFragment fragment = new ContactListFragment();
            fragment.hostContext = AbsenceFragment.this.hostContext;
            AbsenceFragment.this.showFragment(fragment);
        }
    };

    @Override
    public void T1() {
        super.T1();

        if (hostContext == null)
            hostContext = p0();

        MainActivity.titleView.setText("Abwesenheiten pr\u00fcfen");

        MainActivity.currentTitle = "Abwesenheiten pr\u00fcfen";
        MainActivity.titleView.setTextColor(R0().getColor(R.color.rsapp_white));
        MainActivity.titleBar.setBackgroundColor(R0().getColor(R.color.red));
        MainActivity.actionBar.s(MainActivity.toolbarDrawable);

        if (AppState.cachedFlag) {
            MainActivity.menuButton.setBackgroundResource(R.drawable.back_pfeil);

            MainActivity.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppState.mainActivity.showHomeFragment();
                    AppUtils.setupDrawerToggle();
                }
            });

            MainActivity.menuButtonArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppState.mainActivity.showHomeFragment();
                    AppUtils.setupDrawerToggle();
                }
            });
        } else
            MainActivity.menuButton.setBackgroundResource(R.drawable.burger_menu);
    }

    public void showFragment(Fragment fragment) {
        Fragment currentFragment = p0().F().g0(R.id.anzeigeBereich);

        // Only replace when a fragment of another class is currently shown
        if (!fragment.getClass().toString().equals(currentFragment.Y0())) {
            p0().F()
                    .l()
                    .p(R.animator.anim_slide_in_right, R.animator.anim_slide_out_left, R.animator.anim_slide_in_right, R.animator.anim_slide_out_left)
                    .f(null)
                    .o(R.id.anzeigeBereich, fragment, fragment.getClass().toString())
                    .g();
        }

    }

}
