/*
 * Hosts the app's single fragment container, navigation drawer and custom toolbar, and routes
 * login results, drawer taps and push-notification types to the screen that should show. Login
 * fragments call back through the implemented listener interfaces, and these callbacks funnel into
 * refreshContent. refreshContent installs or reuses a HomeFragment, shows pending password or
 * feedback dialogs and rebuilds the drawer through setupDrawer. Screen changes go through
 * replaceFragment, which tags each fragment with its class string so a repeat of the visible
 * screen is skipped. UI handles live in static fields and in AppState, so setupDrawer must run
 * before the toggle, adapter or title views are used, which onCreate does first.
 */
package selronor.randstad.com.selronor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import app.branch.BranchListFragment;
import app.branch.ContactListFragment;
import app.branch.EqualPayFragment;
import app.branch.FreigabeFragment;
import app.branch.MeinRandstadFragment;
import app.branch.NewsFragment;
import app.branch.PresenceFragment;
import app.branch.ReportFilterFragment;
import app.branch.ScheduleFragment;

import app.adapters.DrawerAdapter;

import app.tasks.TaskListFragment;

import app.chat.ChatOverviewFragment;

import app.secure.AppState;
import app.secure.AppUtils;
import app.secure.PortalUtils;

import app.auth.LoginFragment;
import app.auth.PinRegistrationFragment;

import modules.ModuleFragment;
import aktuelles.AktuellesListFragment;
import me.leolin.shortcutbadger.ShortcutBadger;
import terms.TermsInfoFragment;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import io.github.inflationx.viewpump.ViewPump;

import org.json.JSONException;
import org.json.JSONObject;

import selronor.randstad.com.selronor.classes.DrawerRow;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.PdfViewerFragment;
import selronor.randstad.com.selronor.view_components.SessionActivity;

public class MainActivity
        extends SessionActivity
        implements app.login.LoginFragment.LoadingListener,
        LoginFragment.LoginListener,
        LoginFragment.LoginResultListener,
        PinRegistrationFragment.OnPinRegisteredListener {

    /**
     * Matches the push broadcast action created in onCreate; the badge receiver is registered with
     * it in onResume.
     */
    private IntentFilter pushFilter;

    /**
     * Title restored when the drawer closes over a non-home screen; set to the home string in
     * onCreate and whenever the home screen is styled.
     */
    public static String currentTitle;
    /**
     * These toolbar views and drawables are static and assigned in setupDrawer, so they refer to
     * whichever MainActivity instance last ran it.
     */
    public static TextView titleView;
    public static ActionBar actionBar;
    /**
     * Dark background for non-home screens; the Open variant is the green shown while the drawer
     * is open, the Accent variant the white used on the home screen.
     */
    public static ColorDrawable toolbarDrawable;
    public static ColorDrawable toolbarDrawableOpen;
    static ColorDrawable toolbarDrawableAccent;
    public static ImageButton menuButton;
    public static FrameLayout titleContainer;
    public static RelativeLayout titleBar;

    /**
     * Both are replaced on every setupDrawer call; onDrawerItemSelected reads rows from the
     * adapter by list position.
     */
    static ListView drawerListView;
    private static DrawerAdapter drawerAdapter;

    /**
     * Receives push broadcasts while registered and mirrors their badge counts into the launcher
     * icon badge and the app's private preferences.
     */
    public class BadgeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            boolean pushRecieved = false;

            // Only intents carrying a typ extra are treated as pushes; any other broadcast is
            // ignored.
            if(intent.hasExtra("typ"))
                pushRecieved = true;

            if(pushRecieved) {
                JSONObject recievedData = null;
                try {
                    // zBadges must be a JSON object with integer hs_1, hs_2 and chat_1; a missing
                    // key or bad JSON throws JSONException, which is swallowed, so nothing is
                    // written.
                    recievedData = new JSONObject(intent.getStringExtra("zBadges"));

                    int NewBadgeCountHS1 = recievedData.getInt("hs_1");
                    int NewBadgeCountHS2 = recievedData.getInt("hs_2");
                    int NewBadgeCountChat = recievedData.getInt("chat_1");
                    SharedPreferences prefs = getSharedPreferences("randstad.randstadtportal", MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefs.edit();

                    // Three cases: a nonzero hs_1 replaces the total outright; hs_1 zero with a
                    // nonzero hs_2 adds to the stored total, e.g. stored 3 and hs_2 of 2 give a
                    // badge of 5; both zero reset badge and total to 0.
                    if(NewBadgeCountHS1 == 0) {
                        if(NewBadgeCountHS2 == 0) { //If no new notifications --> set count to 0
                            ShortcutBadger.applyCount(MainActivity.this, 0);
                            edit.putInt("NewBadgeCountTotal", 0);
                            // This chat value is overwritten below, because bc_chat_1 is always
                            // set to chat_1 before the commit.
                            edit.putInt("bc_chat_1", 0);
                        } else { //If NewBadgeCountHS2 != 0 --> update badge & total badge count
                            //Update badge count
                            int updatedBadgeCount = prefs.getInt("NewBadgeCountTotal", 0) + NewBadgeCountHS2;

                            ShortcutBadger.applyCount(MainActivity.this, updatedBadgeCount);
                            edit.putInt("NewBadgeCountTotal", updatedBadgeCount);

                        }
                    } else { //If NewBadgeCountHS1 != 0 --> update badge & total badge count
                        ShortcutBadger.applyCount(MainActivity.this, NewBadgeCountHS1);
                        edit.putInt("NewBadgeCountTotal", NewBadgeCountHS1);

                    }
                    edit.putInt("bc_chat_1", NewBadgeCountChat);
                    // commit() blocks until the preferences are written, so the counts are stored
                    // once onReceive returns.
                    edit.commit();

                } catch (JSONException e) {
                }

            }

        }
    }

    // update the view with fresh data, that also means, switch to the start screen when a user is logged in, or
    // back to the login form if the user isn't logged in
    private void refreshContent(boolean createFragment, boolean finish) {

        // Re-arms the session timeout first, even when the activity turns out to be finishing.
        setTimeoutEnabled(true);

        // open the screen for a pending push notification type
        if (!ThisApplication.sessionManager.pushType.equals("")){
            handlePendingRedirect();
        }

        // A stored active credential marks quick login as available; the flag is never cleared
        // here.
        if(!PortalUtils.getActiveCredential(this).equals(""))
            ThisApplication.sessionManager.hasQuickLogin = true;

        // Stops before any fragment transaction or drawer rebuild on a finishing activity.
        if(isFinishing()) {
            return;
        }

        // finish carries the callbacks' success flag (nowLoggedIn, isAuthenticated or finished);
        // when true the Auth0 login flow starts before the screen logic runs.
        if(finish) {
            startAuth0Login();
        }

        // Three paths follow: a home screen already shown gets its dialogs at once; another screen
        // is replaced by a new home only when createFragment is true; an empty container always
        // gets a new home.
        Fragment newHome = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        if (newHome != null ) {
            if (newHome.getClass() == HomeFragment.class) {
                final HomeFragment home = (HomeFragment) newHome;

                int pendingState = ThisApplication.sessionManager.pendingState;

                // A nonzero pendingState takes priority and shows only the change-password dialog;
                // otherwise the feedback prompt runs, then the expiring-password check.
                if (pendingState != 0)
                    home.showChangePasswordDialog();
                else {
                    home.showFeedbackPrompt();

                    home.showPasswordDialogIfNeeded();
                }
            }
            else {
                if(createFragment) {
                    final HomeFragment home = new HomeFragment();
                    home.context = MainActivity.this;

                    replaceFragment(home);

                    final Handler handler = new Handler();

                    // commit() runs the transaction later on the main thread, so the dialogs wait
                    // 200 ms for the new HomeFragment to be attached, and the session state is
                    // read again when the delay ends.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppState state = ThisApplication.sessionManager;

                            if (state.pendingState != 0)
                                home.showChangePasswordDialog();
                            else {
                                home.showFeedbackPrompt();
                                home.showPasswordDialogIfNeeded();
                            }
                        }
                    }, 200);
                }
            }
        }
        else {
            final HomeFragment home = new HomeFragment();
            home.context = MainActivity.this;
            replaceFragment(home);

            final Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The Handler is bound to the calling thread's looper; runOnUiThread keeps the
                    // dialog calls on the UI thread either way.
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            AppState state = ThisApplication.sessionManager;

                            if (state.pendingState != 0)
                                home.showChangePasswordDialog();
                            else {
                                home.showFeedbackPrompt();
                                home.showPasswordDialogIfNeeded();
                            }
                        }
                    });

                }
            }, 200);
        }

        // Restyles the toolbar for the fragment in the container right now, which may still be the
        // previous one because a replace committed above has not run yet.
        setupDrawer();
    }

    // Open the screen that belongs to a pending push notification type.
    private void handlePendingRedirect() {

        // The connection mode is loaded before environment is read; environment 99 returns without
        // clearing pushType, so the redirect is tried again on the next resume or refresh.
        PortalUtils.loadConnectionMode(this);

        if (ThisApplication.sessionManager.environment == 99) {
            return;
        }

        final String typ = ThisApplication.sessionManager.pushType;
        // Only type 4 opens a screen, the chat overview; any other type is cleared without
        // navigation.
        switch (typ) {
            case "4":
                final ChatOverviewFragment fragment = new ChatOverviewFragment();
                fragment.context = MainActivity.this;
                replaceFragment(fragment);
                break;
        }

        ThisApplication.sessionManager.pushType = "";
    }

    @Override
    public void setLoading(boolean finished) {
        // Loading has ended, so the auth-in-progress flag set in onCreate is cleared and
        // refreshContent may create a HomeFragment.
        setAuthInProgress(false);
        refreshContent(true, finished);
    }

    @Override
    public void onLoginStateChanged(boolean nowLoggedIn) {
        // createFragment is false, so a login state change never replaces a non-home screen,
        // though an empty container still gets a home.
        refreshContent(false, nowLoggedIn);
    }

    /**
     * Left empty: PIN registration causes no screen change here.
     */
    @Override
    public void onPinRegistered(boolean finished) {

    }

    @Override
    public void onLoginResult(boolean isAuthenticated, boolean closeBiometric) {
        if (!isAuthenticated) {
            onUserInteraction();
        }
        refreshContent(false, isAuthenticated);
    }

    // the user chose to change the expiring password now (PasswordRequiredDialog)
    public void onPasswordConfirmed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof HomeFragment) {
            // Nothing happens unless the home screen is showing; passwordChangeState 2 is set
            // before the dialog opens.
            ThisApplication.sessionManager.passwordChangeState = 2;
            ((HomeFragment) fragment).showChangePasswordDialog();
        }
    }

    public void showHomeFragment() {
        // Unlike the other paths that create a home screen, this one assigns no context.
        HomeFragment home = new HomeFragment();

        Fragment curView = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        // Tags are class strings as set by replaceFragment, so this compares against
        // HomeFragment's tag; a fragment must already be in the container.
        if (!HomeFragment.class.toString().equals(curView.getTag())) { // break early if not needed

            // if not, change fragment with animation
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_in, R.anim.slide_out)
                    .addToBackStack(null)
                    .replace(R.id.fragment_container, home, HomeFragment.class.toString())
                    .commit();
        }

    }

    /**
     * Tags each fragment with getClass().toString(), e.g. "class ...HomeFragment", and skips the
     * transaction when the visible fragment has that same tag, so reopening the current screen
     * does nothing. An empty container compares against "" and always replaces. Each replace is
     * pushed on the back stack with slide animations.
     */
    public void replaceFragment(Fragment fragment) {

        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        String curFragment = currentFragment != null
                ? currentFragment.getTag()
                : "";

        String newFragment = fragment.getClass().toString();

        if (!newFragment.equals(curFragment)) { // break early if not needed
            // if not, change fragment with animation
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_in, R.anim.slide_out)
                    .addToBackStack(null)
                    .replace(R.id.fragment_container, fragment, fragment.getClass().toString())
                    .commit();
        }
    }

    /**
     * action 0 means the caller passed a drawer position and the real action comes from that row;
     * a row whose own action is 0 opens home. Example: a tap on position 3 whose row has action 7
     * opens the contact list.
     */
    public void onDrawerItemSelected(int Index, int action) {
        Fragment fragment = null;
        DrawerRow section = null;

        if (action == 0) {
            // determine the type of navigation
            section = (DrawerRow)drawerAdapter.getItem(Index);
            action = section.action;
        }

        switch (action) {
            case 0:
                fragment = new HomeFragment();
                ((HomeFragment)fragment).context = this;
                replaceFragment(fragment);
                break;
            case 1:
                fragment = new AttendanceFragment();
                ((AttendanceFragment)fragment).context = this;
                replaceFragment(fragment);
                break;
            case 2:
                fragment = new FreigabeFragment();
                ((FreigabeFragment)fragment).context = this;
                replaceFragment(fragment);
                break;
            case 3:
                fragment = new PresenceFragment();
                ((PresenceFragment) fragment).context = this;
                replaceFragment(fragment);
                break;
            case 4:
                fragment = new TaskListFragment();
                ((TaskListFragment)fragment).context = this;
                replaceFragment(fragment);
                break;
            case 5:
                fragment = new AktuellesListFragment();
                ((AktuellesListFragment)fragment).context = this;
                replaceFragment(fragment);
                break;
            case 6:
                fragment = new ReportFilterFragment();
                ((ReportFilterFragment)fragment).context = this;
                replaceFragment(fragment);
                break;
            case 7:
                fragment = new ContactListFragment();
                ((ContactListFragment)fragment).context = this;
                replaceFragment(fragment);
                break;
            case 8:
                fragment = new TermsInfoFragment();
                ((TermsInfoFragment)fragment).context = this;
                replaceFragment(fragment);
                break;
            case 9:
                // Imprint here and the privacy policy in case 18 open as PDF dialogs over the
                // current screen with an empty tag, not through replaceFragment, so they add no
                // back-stack entry.
                String fileName = PortalUtils.getLocalizedAssetName(this, "texte/dokumentePdf/Impressum20210607", "pdf");

                PdfViewerFragment pdf = PdfViewerFragment.newInstance(fileName, getString(R.string.imprint), true);
                pdf.show(getSupportFragmentManager(), "");
                break;
            case 10:
                fragment = new BranchListFragment();
                ((BranchListFragment)fragment).context = this;
                replaceFragment(fragment);
                break;
            case 11:
                // Starts the Auth0 login flow without changing the fragment.
                startAuth0Login();
                break;
            case 12:
                fragment = new MeinRandstadFragment();
                ((MeinRandstadFragment)fragment).context = this;
                replaceFragment(fragment);
                break;
            case 13:
                fragment = new EqualPayFragment();
                ((EqualPayFragment)fragment).context = this;
                replaceFragment(fragment);
                break;
            case 14:
                fragment = new ScheduleFragment();
                ((ScheduleFragment)fragment).context = this;
                replaceFragment(fragment);
                break;
            case 15:
                fragment = new NewsFragment();
                ((NewsFragment)fragment).context = this;
                replaceFragment(fragment);
                break;
            case 16:
                fragment = new ChatOverviewFragment();
                ((ChatOverviewFragment)fragment).context = this;
                replaceFragment(fragment);
                break;
            case 17:
                fragment = new ModuleFragment();
                ((ModuleFragment)fragment).context = this;
                replaceFragment(fragment);
                break;
            case 18:
                String privacyFileName = PortalUtils.getLocalizedAssetName(this, "texte/dokumentePdf/PrivacyPolicy", "pdf");

                PdfViewerFragment privacyPolicy = PdfViewerFragment.newInstance(privacyFileName, "Privacy Policy", true);
                privacyPolicy.show(getSupportFragmentManager(), "");
                break;

        }

        // Runs for every action, unknown ones included; Index is checked in the list even when an
        // explicit action was passed, so it must still be a valid position.
        AppState.openedFromHome = false;
        drawerListView.setItemChecked(Index, true);
        AppState.drawerLayout.closeDrawer(drawerListView);

        return;
    }

    public void setupDrawer() {

        // openedFromHome is reset to false here and again through the session object at the end.
        Boolean openedFromHome = Boolean.FALSE;

        AppState.openedFromHome = openedFromHome;

        AppState.mainActivity = MainActivity.this;

        // A fresh adapter on each call; onResume later rebuilds its rows.
        drawerAdapter = new DrawerAdapter(this);

        drawerListView = findViewById(R.id.left_drawer);
        drawerListView.setDivider(null);
        drawerListView.setDividerHeight(0);

        // Stored in AppState so onDrawerItemSelected can close the drawer.
        AppState.drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);

        drawerListView = findViewById(R.id.left_drawer);
        drawerListView.setAdapter(drawerAdapter);
        drawerListView.setOnItemClickListener(new DrawerItemClickListener());

        actionBar = getSupportActionBar();

        // Swaps the default title for toolbar_layout; the four views below are looked up in it, so
        // the layout must contain each of these ids.
        actionBar.setCustomView(R.layout.toolbar_layout);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        titleView = (TextView)actionBar.getCustomView().findViewById(R.id.title_text);
        menuButton = (ImageButton)actionBar.getCustomView().findViewById(R.id.title_menu_button);
        titleContainer = (FrameLayout)actionBar.getCustomView().findViewById(R.id.title_container);
        titleBar = (RelativeLayout)actionBar.getCustomView().findViewById(R.id.title_bar);

        getSupportActionBar().setElevation(0);

        toolbarDrawableOpen = new ColorDrawable(getResources().getColor(R.color.green50));
        toolbarDrawable = new ColorDrawable(getResources().getColor(R.color.dark100));
        toolbarDrawableAccent = new ColorDrawable(getResources().getColor(R.color.white));

        // White is applied first; the fragment check further down sets the final look.
        titleBar.setBackgroundColor(getResources().getColor(R.color.white));
        actionBar.setBackgroundDrawable(toolbarDrawableAccent);

        AppUtils.setupDrawerToggle();

        // The toggle restyles the toolbar: green with the menu title while open; on close, home
        // gets the dark bar and home title, any other screen the dark bar and currentTitle.
        AppState.drawerToggle = new ActionBarDrawerToggle(MainActivity.this, AppState.drawerLayout, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerOpened(View view) {
                invalidateOptionsMenu();

                // Rows are redrawn each time the drawer opens so they reflect data changed since
                // the last draw.
                drawerAdapter.notifyDataSetChanged();

                titleView.setText(getString(R.string.menu_title));
                titleView.setTextColor(getResources().getColor(R.color.white));
                titleBar.setBackgroundColor(getResources().getColor(R.color.green50));
                actionBar.setBackgroundDrawable(toolbarDrawableOpen);
                menuButton.setBackgroundResource(R.drawable.update_btn);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                invalidateOptionsMenu();

                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

                if (fragment instanceof HomeFragment) {
                    titleView.setText(getString(R.string.home));
                    titleView.setTextColor(getResources().getColor(R.color.white));
                    titleBar.setBackgroundColor(getResources().getColor(R.color.dark100));
                    actionBar.setBackgroundDrawable(toolbarDrawable);
                    menuButton.setBackgroundResource(R.drawable.update_btn);

                    MainActivity.currentTitle = getString(R.string.home);
                }
                else {
                    titleView.setTextColor(getResources().getColor(R.color.white));
                    titleBar.setBackgroundColor(getResources().getColor(R.color.dark100));
                    actionBar.setBackgroundDrawable(toolbarDrawable);
                    titleView.setText(MainActivity.currentTitle);
                }
            }
        };

        invalidateOptionsMenu();

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        // Initial look: home gets a white bar, dark title and the menu button; any other screen
        // gets the dark bar with currentTitle.
        if (fragment instanceof HomeFragment) {
            titleView.setText(getString(R.string.home));
            titleView.setTextColor(getResources().getColor(R.color.dark100));
            titleBar.setBackgroundColor(getResources().getColor(R.color.white));
            actionBar.setBackgroundDrawable(toolbarDrawableAccent);
            menuButton.setBackgroundResource(R.drawable.menu_btn);

            MainActivity.currentTitle = getString(R.string.home);
        }
        else {
            titleView.setTextColor(getResources().getColor(R.color.white));
            titleBar.setBackgroundColor(getResources().getColor(R.color.dark100));
            actionBar.setBackgroundDrawable(toolbarDrawable);
            titleView.setText(MainActivity.currentTitle);
        }


        // Set the drawer toggle as the drawerListener
        AppState.drawerLayout.setDrawerListener(AppState.drawerToggle);

        // Writes openedFromHome and mainActivity again through the session object, reaching the
        // same static AppState fields set above.
        AppState state = ThisApplication.sessionManager;

        state.openedFromHome = openedFromHome;
        AppState.mainActivity = MainActivity.this;

    }

    /* The click listener for ListView in the navigation drawer */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // Passing action 0 makes onDrawerItemSelected look the action up from the tapped row.
            onDrawerItemSelected(position, 0);
        }
    }

    @Override
    public void onBackPressed(){

        // Back always requests the home screen; because commit() is asynchronous, the check below
        // still sees the fragment shown when back was pressed. Example: on home, replaceFragment
        // does nothing, the check matches and the task moves to the background; on any other
        // screen the check fails and home slides in. super is not called, so the back stack is
        // never popped here.
        HomeFragment home = new HomeFragment();
        home.context = MainActivity.this;
        replaceFragment(home);

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        if (fragment.getClass().toString().equals(HomeFragment.class.toString())) {

            moveTaskToBack(true);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the drawer toggle's indicator in step with the new configuration.
        AppState.drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // Locks the screen to portrait before any UI setup.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Must run before onPostCreate and onResume, which use AppState.drawerToggle and
        // drawerAdapter.
        setupDrawer();

        try {
            // Updates the security provider through Google Play services; failures are only
            // printed and startup continues.
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }

        //Initializing Calligraphy
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/Graphik-Regular-App.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build()
        );

        currentTitle = getString(R.string.home);

        //Initializing BroadCastReciever
        broadcastReceiver = new BadgeReceiver();
        pushFilter = new IntentFilter("randstad_portal.PUSH_RECIEVER");

        // Push extras passed through by SplashScreen are parked in the session so refreshContent
        // or onResume can open their screen.
        if(getIntent().hasExtra("typ")) {
            ThisApplication.sessionManager.pushType = getIntent().getStringExtra("typ");

            if(getIntent().hasExtra("data"))
                ThisApplication.sessionManager.pushData  = getIntent().getStringExtra("data");
        }

        if (savedInstanceState == null) {

            // check if user was already logged in
            Intent intent = getIntent();

            // Fresh launch with a cached session id skips the login form; if an auth0Success extra
            // is also present, the session is logged out and reset instead.
            if(!ThisApplication.sessionManager.getCachedId().equals("")) {
                if (intent.hasExtra("auth0Success"))
                    logoutAndReset();

                return;
            }
            else { // check callback from auth0 webauth
                // Auth0 web-auth callback: a false or missing auth0Success reports the auth0Error
                // text, otherwise the auth0Email is passed on; either way the login form is not
                // shown.
                if (intent.hasExtra("auth0Email") || intent.hasExtra("auth0Error")) {
                    boolean success = intent.getBooleanExtra("auth0Success", false);

                    if (!success) {
                        onAuthResult(false, "", intent.getStringExtra("auth0Error"));
                        return;
                    }

                    onAuthResult(true, intent.getStringExtra("auth0Email"), "");
                    return;
                }
            }
        }
        else {
            // Recreated from saved state: if launched via SplashScreen and a fragment tagged ""
            // exists, such as a PDF dialog, the extra is dropped and nothing else runs, so later
            // recreations skip this branch.
            if(getIntent().hasExtra("SplashScreen") && getSupportFragmentManager().findFragmentByTag("") != null){
                getIntent().removeExtra("SplashScreen");
                return;
            }

            // A cached session also skips the login form after recreation.
            if (!ThisApplication.sessionManager.getCachedId().equals("")) {
                return;
            }
        }

        // if we got here, no one was logged in, so show the login form
        setAuthInProgress(true);
        // Reached only when no branch above returned.
        showLoginScreen();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The drawer toggle consumes the home/menu item, opening or closing the drawer.
        if (AppState.drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Marks the app as backgrounded; onResume marks it foreground again.
        ThisApplication.setBackground();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle indicator with the drawer's restored open or closed state.
        AppState.drawerToggle.syncState();
    }

    @Override
    public void onResume() {
        super.onResume();
        ThisApplication application = (ThisApplication)getApplication();

        application.setForeground();

        // Drawer rows are rebuilt on each resume, after onCreate has created the adapter.
        drawerAdapter.buildRows();
        drawerAdapter.notifyDataSetChanged();

        // open the screen for a pending push notification type
        if (!ThisApplication.sessionManager.pushType.equals("")){
            // Retries any pushType still set, such as one left by the environment 99 early return.
            handlePendingRedirect();
        }

        // BadgeCount
        // Register broadcast receiver...
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and up the receiver is registered as not exported, so other apps cannot
            // deliver to it.
            registerReceiver(broadcastReceiver, pushFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, pushFilter);
        }

    }

}
