/*
 * Runs the app's main cycle end to end under Robolectric with native graphics, against a portal
 * server started fresh for each test. Most tests go from SplashScreen to MainActivity through
 * start. Many then log in through the visible login form and terms dialog with login. Some go on
 * to check the home tiles, the drawer, pushes, failed logins or the Auth0 hand-off. Server answers
 * arrive on other threads, so checks after an action poll through Screen.waitFor or Screen.settle
 * instead of asserting at once. State is shared through static fields of MainActivity and AppState
 * and through the session manager, which startServer replaces before each test.
 */
package selronor.randstad.com.selronor;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import aktuelles.AktuellesListFragment;
import app.branch.BranchListFragment;
import app.branch.ContactListFragment;
import app.branch.EqualPayFragment;
import app.branch.FreigabeFragment;
import app.branch.MeinRandstadFragment;
import app.branch.NewsFragment;
import app.branch.PresenceFragment;
import app.branch.ReportFilterFragment;
import app.branch.ScheduleFragment;
import app.chat.ChatOverviewFragment;
import app.tasks.TaskListFragment;
import modules.ModuleFragment;
import selronor.randstad.com.selronor.classes.DrawerRow;
import selronor.randstad.com.selronor.login.Auth0Activity;
import selronor.randstad.com.selronor.view_components.PdfViewerFragment;
import terms.TermsInfoFragment;

import app.dialogs.InfoDialog;
import app.login.LoginFragment;
import app.login.UserSelectDialog;
import app.secure.PrefsUtils;
import com.auth0.android.provider.AuthenticationActivity;
import com.google.firebase.messaging.RemoteMessage;
import selronor.randstad.com.selronor.push_service.MyFirebaseMessagingService;
import app.secure.AppState;
import app.secure.KsaCache;
import selronor.randstad.com.selronor.global.ThisApplication;
import app.terms.TermsDialog;
import portalserver.PortalServer;
import selronor.randstad.com.selronor.view_components.UIRSPTInput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main cycle as a user goes through it: start, password login, home tiles, drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainCycleTest {

    private PortalServer server;

    @Before
    public void startServer() throws Exception {
        ThisApplication.sessionManager = new AppState(); // each test starts the app in a new process
        KsaCache.setKsaValue(RuntimeEnvironment.getApplication(), null); // whose login prompt counter is read anew
        // A free port per test; portal.url tells the app where to send its requests.
        server = PortalServer.start(0);
        System.setProperty("portal.url", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so the property does not outlive the test.
        System.clearProperty("portal.url");
    }

    /**
     * Kept so tests can fetch the current activity after a recreate, because controller.get() then
     * returns the new instance.
     */
    private ActivityController<MainActivity> controller;
    /**
     * The instance right after create, before any recreate; comparing it with controller.get()
     * tells whether start recreated the activity.
     */
    private MainActivity created;

    private MainActivity start() {
        // The splash must start MainActivity, and its intent is passed on, so MainActivity gets
        // the same extras.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // create runs on its own so that created captures the first instance before start,
        // postCreate, resume and visible can lead to a recreate.
        controller = Robolectric.buildActivity(MainActivity.class, next).create();
        created = controller.get();
        controller.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get(); // the first start switches to German and recreates the activity
    }

    /**
     * Returns the first fragment of the given type, skipping dialog fragments whose dialog is not
     * showing, so a dismissed but still attached dialog does not count; returns null when none
     * matches.
     */
    private static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && (!(f instanceof DialogFragment) || ((DialogFragment) f).getDialog().isShowing())) return type.cast(f);
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private MainActivity login(String user, String password) throws Exception {
        return login(start(), user, password);
    }

    private MainActivity login(MainActivity main, String user, String password) throws Exception {
        // Fills the visible form like a user, waits for the terms dialog and accepts it, then
        // waits until HomeFragment occupies the fragment container.
        View form = shown(main, LoginFragment.class).getView();
        // Clicked first, as a user would, before the fields are filled.
        form.findViewById(R.id.startLoginButton).performClick();
        ((UIRSPTInput) form.findViewById(R.id.username_input)).getEtField().setText(user);
        ((UIRSPTInput) form.findViewById(R.id.password_input)).getEtField().setText(password);
        form.findViewById(R.id.login_button).performClick();
        Screen.waitFor(() -> shown(main, TermsDialog.class) != null);
        shown(main, TermsDialog.class).getView().findViewById(R.id.btn_accept).performClick();
        Screen.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
        return main;
    }

    @Test
    public void splashStartsMainActivityWhichShowsTheLoginDialog() throws Exception {
        MainActivity main = start();

        LoginFragment login = shown(main, LoginFragment.class);
        assertNotNull(login);
        assertTrue(Screen.texts(main).contains(main.getString(R.string.login_welcome)));
        Screen.png(main, new File("target/screens/login.png"));
    }

    @Test
    public void passwordLoginReachesHomeWithItsTilesFilled() throws Exception {
        MainActivity main = login("anna.berger", "Sommer2024!");
        View home = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        // No tile is asserted until the news spinner is hidden and the tasks subtext is filled.
        Screen.waitFor(() -> home.findViewById(R.id.newsProgress).getVisibility() != View.VISIBLE
                && !text(home, R.id.notificationSubtextView).isEmpty());

        Screen.png(main, new File("target/screens/home.png"));
        assertEquals(main.getString(R.string.page_title_main), MainActivity.titleView.getText().toString());
        System.out.println("HOME " + Screen.texts(main));
        assertEquals("4", text(home, R.id.notificationCountView)); // anna.berger has 4 open tasks in the seed data
        assertEquals("Aufgaben", text(home, R.id.notificationTextView));
        // The presence tile shows a fraction such as 3/5; only its shape is checked.
        assertTrue(text(home, R.id.presenceCountView).matches("\\d+/\\d+"));
        assertEquals("3", text(home, R.id.newsCountView));
        assertTrue(!text(home, R.id.newsTitleView).isEmpty());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void theLanguageChosenAtTheLoginShowsTheLoginAgainAndThePortalsLanguageFollowsTheLogin() throws Exception {
        // Config de-rDE makes the device German, so start must not recreate the activity, and
        // created and the returned instance are the same object.
        MainActivity main = start();
        assertSame("a German phone is not restarted for German", created, main);
        shown(main, LoginFragment.class).getView().findViewById(R.id.language_flag).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView languages = shown(main, InfoDialog.class).getView().findViewById(R.id.list_view);
        languages.getChildAt(2).performClick(); // English
        Screen.settle();
        // Picking a language recreates the activity, so the current instance must be read again
        // from the controller.
        main = controller.get();
        assertEquals(Locale.ENGLISH, main.getResources().getConfiguration().getLocales().get(0));
        assertNotNull(shown(main, LoginFragment.class));
        login(main, "anna.berger", "Sommer2024!"); // her portal language is German
        // The switch to the portal's language is another recreate, so the check polls
        // controller.get() and not main.
        Screen.waitFor(() -> Locale.GERMANY.equals(controller.get().getResources().getConfiguration().getLocales().get(0)));
        main = controller.get();
        assertEquals(Locale.GERMANY, main.getResources().getConfiguration().getLocales().get(0));
        View home = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        Screen.waitFor(() -> !text(home, R.id.notificationSubtextView).isEmpty());
        assertEquals("4", text(home, R.id.notificationCountView));
    }

    @Test
    public void theDrawerOpensEachScreenItLists() throws Exception {
        MainActivity main = login("anna.berger", "Sommer2024!");
        // Maps each drawer action to the screen it must open; action 11 is missing because it logs
        // out, and actions 9 and 18 both expect the PDF viewer.
        Map<Integer, Class<?>> screens = new HashMap<>();
        screens.put(0, HomeFragment.class);
        screens.put(1, AttendanceFragment.class);
        screens.put(2, FreigabeFragment.class);
        screens.put(3, PresenceFragment.class);
        screens.put(4, TaskListFragment.class);
        screens.put(5, AktuellesListFragment.class);
        screens.put(6, ReportFilterFragment.class);
        screens.put(7, ContactListFragment.class);
        screens.put(8, TermsInfoFragment.class);
        screens.put(9, PdfViewerFragment.class);
        screens.put(10, BranchListFragment.class);
        screens.put(12, MeinRandstadFragment.class);
        screens.put(13, EqualPayFragment.class);
        screens.put(14, ScheduleFragment.class);
        screens.put(15, NewsFragment.class);
        screens.put(16, ChatOverviewFragment.class);
        screens.put(17, ModuleFragment.class);
        screens.put(18, PdfViewerFragment.class);

        ListView drawer = MainActivity.drawerListView;
        // Walks the drawer adapter's rows and not the map, so each row the drawer lists gets
        // clicked.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            int action = ((DrawerRow) drawer.getAdapter().getItem(i)).action;
            // Each round opens the drawer again and polls until it is open before clicking.
            AppState.drawerLayout.openDrawer(GravityCompat.START);
            Screen.waitFor(() -> AppState.drawerLayout.isDrawerOpen(GravityCompat.START));
            // The row view, position i and id i go to the item click listener as a user's tap
            // would deliver them.
            drawer.performItemClick(drawer.getChildAt(i), i, i);
            Screen.settle();
            if (action == 11) {  // log out: Auth0's web logout, then back to the login
                assertEquals(Auth0Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
                continue;
            }
            Class<?> screen = screens.get(action);
            // Dialog screens are looked up among the showing dialogs, all others in the fragment
            // container.
            Fragment shown = DialogFragment.class.isAssignableFrom(screen) ? shown(main, (Class<? extends Fragment>) screen)
                    : main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            assertTrue("drawer " + action + " shows " + shown, screen.isInstance(shown));
            // Each matched action is removed, so whatever is left after the loop is an expected
            // screen that no drawer row opened.
            screens.remove(action);
            // Dismissed so the next round starts without an open dialog.
            if (shown instanceof DialogFragment) ((DialogFragment) shown).dismiss();
            Screen.png(main, new File("target/screens/drawer-" + action + ".png"));
        }
        assertTrue("not in the drawer: " + screens.keySet(), screens.isEmpty());
    }

    @Test
    public void theRandstadAccountButtonHandsTheSignInToAuth0WhoseAnswerComesBackToTheLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        // Binding to a Custom Tabs service fails in this test because the action is declared
        // unbindable.
        shadowOf(app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        shadowOf(app).checkActivities(true); // every activity started must be in the manifest
        // the web logout's return (the PIN dialog's "Mit Passwort anmelden") says neither address nor error: the login opens
        ActivityController<MainActivity> loggedOut = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("auth0Success", true)).setup();
        Screen.settle();
        assertNotNull(shown(loggedOut.get(), LoginFragment.class));


        MainActivity main = start();
        shown(main, LoginFragment.class).getView().findViewById(R.id.environment_button).performClick();
        // The environment button starts Auth0Activity, which in turn starts the library's
        // AuthenticationActivity.
        Auth0Activity auth0 = Robolectric.buildActivity(Auth0Activity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Intent signIn = shadowOf(auth0).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), signIn.getComponent().getClassName());
        Robolectric.buildActivity(AuthenticationActivity.class, signIn).setup().pause().resume(); // back from the browser without signing in
        Screen.settle();
        // Auth0Activity then starts MainActivity with the result, and the cancel message must be
        // among the texts on screen.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(auth0).getNextStartedActivity()).setup().get();
        Screen.settle();
        assertTrue(String.join("|", Screen.texts(main)).contains("authentication was canceled"));

        PrefsUtils.setHandleAuth0Login(app, true); // as Auth0Activity sets it, then a sign-in that worked:
        Intent signedIn = new Intent(app, MainActivity.class).putExtra("auth0Success", true).putExtra("auth0Email", "anna.berger@mueller-logistik.example");
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, signedIn).setup();
        MainActivity back = again.get();
        Screen.waitFor(() -> shown(back, UserSelectDialog.class) != null); // two portal accounts share her address
        assertEquals(2, ((ListView) shown(back, UserSelectDialog.class).getView().findViewById(R.id.listView)).getAdapter().getCount());
        again.pause().resume(); // e.g. back from another app: the sign-in is not sent once more
        Screen.settle();
        // The extra real-time sleep between settles gives a repeated sign-in request time to come
        // back, so a second dialog would be counted.
        Thread.sleep(300);
        Screen.settle();
        // Exactly one UserSelectDialog shows that the resume did not send the sign-in again.
        assertEquals(1, back.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof UserSelectDialog).count());
    }

    @Test
    public void aPushShowsANotificationWhoseTapOpensItsScreen() throws Exception {
        MainActivity main = login("anna.berger", "Sommer2024!");
        Bundle push = new Bundle();
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "Neue Chatnachricht");
        push.putString("gcm.n.body", "Hallo Frau Berger");
        push.putString("typ", "4"); // a chat message
        push.putString("data", "mik-1");
        // zbdg carries per-key counts as a JSON string; the test expects chat_1's value 1 to be
        // stored as bc_chat_1 in the app's preferences.
        push.putString("zbdg", "{\"hs_1\":1,\"hs_2\":0,\"chat_1\":1}");
        // The service is created and its handler is called directly with the bundle wrapped as a
        // RemoteMessage.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, main.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE).getInt("bc_chat_1", 0));
        for (Intent sent : shadowOf(main.getApplication()).getBroadcastIntents()) // no other app gets the push
            if ("randstad_portal.PUSH_RECIEVER".equals(sent.getAction())) assertEquals(main.getPackageName(), sent.getPackage());

        // The first posted notification is the push's one.
        Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Neue Chatnachricht", shadowOf(notification).getContentTitle());
        assertTrue(notification.contentIntent.isImmutable()); // Android 12+ refuses one that says neither (target 34)
        notification.contentIntent.send(); // the tap
        // The tap goes through SplashScreen, which starts MainActivity; the chat screen and mik-1
        // in the session manager show that the push's payload survived both steps.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, shadowOf(main.getApplication()).getNextStartedActivity()).setup().get();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Screen.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ChatOverviewFragment);
        assertEquals("mik-1", ThisApplication.sessionManager.pushData);
    }

    /** Taps the view, then draws the screen: drawing runs the drawer's slide (Robolectric draws no frames by itself). */
    private static boolean opensTheDrawer(MainActivity main, View button) throws Exception {
        button.performClick();
        Screen.settle();
        Screen.png(main, new File("target/screens/drawer-by-button.png"));
        Screen.waitFor(() -> AppState.drawerLayout.isDrawerOpen(GravityCompat.START));
        return AppState.drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void theMenuButtonOpensTheDrawerAlsoAfterATileScreensBackArrow() throws Exception {
        MainActivity main = login("anna.berger", "Sommer2024!");
        assertTrue(opensTheDrawer(main, MainActivity.titleContainer));
        // Closed without animation, so the next steps start from a closed drawer at once.
        AppState.drawerLayout.closeDrawer(GravityCompat.START, false);

        main.findViewById(R.id.notificationsContainer).performClick(); // the tasks tile; its screen shows a back arrow
        Screen.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof TaskListFragment);
        // On the task screen the menu button leads back to HomeFragment; after that the same
        // button must open the drawer again.
        MainActivity.menuButton.performClick();
        Screen.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
        assertTrue(opensTheDrawer(main, MainActivity.menuButton));
        // Opening the drawer must leave the home screen in place.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
    }

    @Test
    public void failedLoginsAreCountedAndTheThirdAttemptWaits() throws Exception {
        MainActivity main = start();
        View form = shown(main, LoginFragment.class).getView();
        form.findViewById(R.id.startLoginButton).performClick();
        SharedPreferences prefs = main.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE);
        // Three wrong passwords in a row; after each one falseLoginCount must equal the attempt
        // number.
        for (int attempt = 1; attempt <= 3; attempt++) {
            ((UIRSPTInput) form.findViewById(R.id.username_input)).getEtField().setText("anna.berger");
            ((UIRSPTInput) form.findViewById(R.id.password_input)).getEtField().setText("falsch");
            form.findViewById(R.id.login_button).performClick();
            if (attempt == 3) { // after two failures the request waits (3 - 2) * 5 s
                // idleFor moves the looper clock on 4 s, less than the 5 s wait, so the third
                // request has not gone out and the count must still be 2.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
                // The real sleep gives a request that went out too early time to come back before
                // the count is checked.
                Thread.sleep(300);
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(2, prefs.getInt("falseLoginCount", 0));
            }
            // Copied into an effectively final local so the lambda can read it.
            int expected = attempt;
            Screen.waitFor(() -> prefs.getInt("falseLoginCount", 0) == expected);
            assertEquals(attempt, prefs.getInt("falseLoginCount", 0));
        }
        // After the failed attempts the login form is still shown.
        assertNotNull(shown(main, LoginFragment.class));
    }
}
