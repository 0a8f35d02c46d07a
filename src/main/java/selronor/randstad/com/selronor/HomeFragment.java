/*
 * Builds the home dashboard and keeps it filled. onActivityCreated looks up the tile views, wires
 * listeners that swap a detail screen into the fragment container, and sets up icons and a
 * promotion banner. loadSectionData posts one Section code at a time to the portal's
 * getSingleInfoV2 endpoint and writes the reply into the tile views and into the shared
 * ThisApplication.sessionManager, including date ranges later handed to the release screen. Loads
 * start when a tile scrolls into view, when the session/branch/customer key in lastLoadKey changes
 * (checked from onResume through showPasswordDialogIfNeeded), and when the tree picker returns a
 * selection. A reply may also raise a password dialog, switch the locale, show a promotion or
 * start the landing page; the dialogs report back here through the implemented listener methods.
 */
package selronor.randstad.com.selronor;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import selronor.randstad.com.selronor.classes.AppPromotionItem;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cPortalgetSingleInfoV2Request;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.ParcelableItem;
import selronor.randstad.com.selronor.view_components.SessionActivity;

import app.animation.AnimationType;
import app.auth.LoginOptionsFragment;
import app.branch.FreigabeFragment;
import app.branch.PresenceFragment;
import app.branch.ReportFilterFragment;
import app.chat.ChatOverviewFragment;
import app.login.PasswordChangeDialog;
import app.login.PasswordRequiredDialog;
import app.api.ResponseCallback;
import aktuelles.AktuellesListFragment;
import app.secure.AppState;
import app.secure.AppUtils;
import app.secure.KsaCache;
import app.secure.PortalUtils;
import app.secure.PrefsUtils;
import app.tasks.TaskListFragment;

/**
 * Receives results through the three implemented interfaces from the dialogs it shows with
 * setTargetFragment(this, ...).
 */
public class HomeFragment extends Fragment implements LoginOptionsFragment.Refreshable,PasswordRequiredDialog.PasswordDialogListener, PasswordChangeDialog.PasswordChangeListener {
    private TextView headerText;
    private TextView subheaderText;
    private TextView notificationTitleView;
    private TextView notificationTextView;
    private TextView notificationSubtextView;
    private TextView presenceTitleView;
    private TextView newsTitleView;
    private TextView newsTextView;
    private TextView newsSubtextView;
    private LinearLayout expandableLayout;
    /**
     * Tracks whether expandableLayout is shown. Only toggleSettingsListener flips it, so it must
     * stay in step with that layout's visibility.
     */
    private boolean expanded = false;
    private WebView arrowsWebView; // WebView Instanz für das Arrows-Animation-Html
    private WebView clockWebView; // WebView Instanz für das Clock-Animation-Html
    private ImageView speakerIcon;
    private ImageView hoursIcon;
    private RelativeLayout notificationsContainer;
    private RelativeLayout presenceContainer;
    private RelativeLayout releaseContainer;
    private RelativeLayout hoursContainer;
    private RelativeLayout reportsContainer;

    /**
     * Counter views for the four sections. loadSectionData hides each one while its request runs
     * and shows it again once a reply arrives.
     */
    private TextView notificationCountView;
    private TextView presenceCountView;
    private TextView releaseCountView;
    private TextView newsCountView;

    /**
     * Shows the ChatBadge number from any successful reply. It is hidden when that number is zero
     * or below.
     */
    private TextView chatBadgeView;

    private NestedScrollView scrollView;
    /**
     * Per-tile flags used by the scroll listener. A flag is true while the tile stays on screen
     * after its load was started, and false once the tile leaves. Re-entering the viewport
     * therefore triggers another load attempt.
     */
    private Boolean notificationsShown = false;
    private Boolean presenceShown = false;
    private Boolean releaseShown = false;
    private Boolean hoursShown = false;

    /**
     * Lets the landing page activity start only once per onActivityCreated. It is cleared the
     * first time a reply finds landing page items.
     */
    private Boolean firstLaunch = true;

    private TextView notificationHintView;
    private TextView notificationLabel;
    private TextView presenceLabel;
    private TextView releaseLabel;
    private TextView footerLabel;

    /**
     * Spinners shown in place of the counters while a section's request is pending.
     */
    private ProgressBar notificationProgress;
    private ProgressBar presenceProgress;
    private ProgressBar releaseProgress;
    private ProgressBar newsProgress;

    /**
     * Time each section's last request was started, compared in loadSectionData for the 30-second
     * reuse rule. onActivityCreated gives them their first value before any load starts.
     */
    private Date notificationsLoadedAt = null;
    private Date presenceLoadedAt = null;
    private Date releaseLoadedAt = null;
    private Date newsLoadedAt = null;

    /**
     * Session id, branch id and customer id of the last started load, concatenated with no
     * separator and shared by all four sections. showPasswordDialogIfNeeded reloads everything
     * when the current triple no longer matches. loadSectionData skips a cached load only when it
     * does match.
     */
    public String lastLoadKey = "";

    private LinearLayout infoLayout;
    private FrameLayout settingsContainer;

    /**
     * Request code for the tree picker started by openTreeListener. onActivityResult acts only on
     * results carrying this code.
     */
    private final int tree_request_code = 2458;

    /**
     * Banner filled by showPromotion. loadSectionData only redraws it while it is GONE, so a
     * banner that is already visible keeps its first content.
     */
    private LinearLayout promotionLayout;

    /**
     * Context used for resources, requests and dialogs. onResume and onActivityCreated fill it
     * with the host activity when nothing assigned it beforehand. The casts to FragmentActivity
     * further down rely on it being an activity.
     */
    Context context;

    /**
     * The four dashboard sections. getValue is the code sent as the iT parameter of the request.
     * The constant also selects which views and session fields the reply updates.
     */
    public enum Section {
        Benachrichtigungen(24), Anwesenheit(21), Freigeben(20), Aktuelles(25);
        private final int value;

        public int getValue() {
            return value;
        }

        Section(int value) {
            this.value = value;
        }
    }

    /**
     * Only attached when sessionManager.userType is 0. Each tap switches expandableLayout between
     * VISIBLE and GONE.
     */
    View.OnClickListener toggleSettingsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!expanded) {
                expandableLayout.setVisibility(View.VISIBLE);
                expanded = true;
            } else {
                expandableLayout.setVisibility(View.GONE);
                expanded = false;
            }
        }
    };

    /**
     * Attached to expandableLayout itself, so tapping the expanded area opens the chat overview.
     * The new fragment gets this fragment's context before replaceFragment swaps it in.
     */
    View.OnClickListener openChatListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ChatOverviewFragment fragment = new ChatOverviewFragment();
            fragment.context = context;
            replaceFragment(fragment);
        }
    };

    /**
     * Starts the tree picker with the justCustomer extra set. The selection comes back in
     * onActivityResult under tree_request_code. This listener is only put on the header when
     * userType is 0.
     */
    private View.OnClickListener openTreeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, TreeNavigationActivity.class);
            intent.putExtra("justCustomer", true);
            startActivityForResult(intent, tree_request_code);
        }
    };

    /**
     * Opens the release list when the finger lifts. It passes the release date range that the last
     * Freigeben reply stored in sessionManager. Returning false leaves the event unconsumed, so
     * the WebView still receives it.
     */
    View.OnTouchListener clockTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {

                AppState.openedFromHome = true;

                // Release-Liste
                FreigabeFragment fragment = new FreigabeFragment();
                fragment.context = context;
                fragment.fromDate = ThisApplication.sessionManager.releaseFromDate;
                fragment.toDate = ThisApplication.sessionManager.releaseToDate;
                replaceFragment(fragment);
            }
            return false;
        }
    };

    /**
     * Same navigation as the clock touch. Its dates reflect the most recent successful Freigeben
     * reply parsed in loadSectionData.
     */
    View.OnClickListener openReleaseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Every tile sets the shared AppState.openedFromHome flag before it navigates.
            AppState.openedFromHome = true;

            // Release-Liste
            FreigabeFragment fragment = new FreigabeFragment();
            fragment.context = context;
            fragment.fromDate = ThisApplication.sessionManager.releaseFromDate;
            fragment.toDate = ThisApplication.sessionManager.releaseToDate;
            replaceFragment(fragment);
        }
    };

    /**
     * Attached to the presence tile; opens AttendanceFragment with this fragment's context.
     */
    View.OnClickListener openAbsenceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            AppState.openedFromHome = true;

            AttendanceFragment fragment = new AttendanceFragment();
            fragment.context = context;
            replaceFragment(fragment);
        }
    };

    View.OnClickListener openSickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            AppState.openedFromHome = true;

            PresenceFragment fragment = new PresenceFragment();
            fragment.context = context;
            replaceFragment(fragment);
        }
    };

    /**
     * Attached to reportsContainer; opens the report filter screen.
     */
    View.OnClickListener openReportsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Berichte-Liste

            AppState.openedFromHome = true;

            ReportFilterFragment fragment = new ReportFilterFragment();
            fragment.context = context;
            replaceFragment(fragment);
        }
    };

    /**
     * Attached to the notifications tile; opens the task list.
     */
    View.OnClickListener openNotificationsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Fragment: Aufgaben-Liste
            AppState.openedFromHome = true;

            TaskListFragment fragment = new TaskListFragment();
            fragment.context = context;
            replaceFragment(fragment);

        }
    };

    /**
     * Opens the same task list as the notifications tile, on finger lift. Returning true consumes
     * every touch event, so the WebView itself never receives them.
     */
    View.OnTouchListener arrowsTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Fragment: Aufgaben-Liste

                AppState.openedFromHome = true;

                TaskListFragment fragment = new TaskListFragment();
                fragment.context = context;
                replaceFragment(fragment);
            }
            return true;
        }
    };

    /**
     * Attached to hoursContainer and opens AktuellesListFragment. The Aktuelles section is also
     * the one loaded when hoursContainer scrolls into view.
     */
    View.OnClickListener openHoursListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            AppState.openedFromHome = true;

            AktuellesListFragment fragment = new AktuellesListFragment();
            fragment.context = context;
            replaceFragment(fragment);

        }
    };

    /**
     * Only inflates the layout. View lookups happen later in onActivityCreated through
     * getActivity().findViewById, so this layout must already be attached to the activity by then.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
           return inflater.inflate(R.layout.home_fragment, container, false);
    }


    /**
     * Clears passwordChangeState and passwordDays first. Because of that, the
     * showPasswordDialogIfNeeded call on failure lands in its default case and shows no dialog; it
     * only reloads sections if the selection key changed, after which showFeedbackPrompt may open
     * the login options. On success the host, cast to MainActivity, is told through
     * onPasswordConfirmed.
     */
    @Override
    public void onPasswordDialogResult(boolean success) {
        // Setze den Passwortänderungs-Status zurück
        ThisApplication.sessionManager.passwordChangeState = 0;
        ThisApplication.sessionManager.passwordDays = 0;

        if (!success) {
            // Falls das Dialogergebnis negativ ist, rufe showPasswordDialogIfNeeded auf
            showPasswordDialogIfNeeded();
            showFeedbackPrompt();
        } else {
            // Bei positivem Ergebnis die MainActivity benachrichtigen
            ((MainActivity)getActivity()).onPasswordConfirmed();
        }
    }


    /**
     * Swaps the given fragment into fragment_container with animations and a back-stack entry, so
     * Back returns here. Each fragment is tagged with its class's toString, for example "class
     * app.tasks.TaskListFragment". The swap is skipped when the current fragment carries the same
     * tag, so a double tap does not stack the same screen twice. A current fragment must be
     * present in the container.
     */
    public void replaceFragment(Fragment replaceWith){
        // Hole das aktuelle Fragment
        Fragment currentFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Prüfe, ob das aktuelle Fragment bereits das gewünschte Fragment ist
        if (!replaceWith.getClass().toString().equals(currentFragment.getTag())) {

            // setCustomAnimations takes enter, exit, popEnter and popExit, so the same two
            // animations also play when Back pops this transaction.
            getActivity()
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(
                            R.anim.fragment_open_enter,
                            R.anim.fragment_close_exit,
                            R.anim.fragment_open_enter,
                            R.anim.fragment_close_exit
                    )
                    .addToBackStack(null)
                    .replace(R.id.fragment_container, replaceWith, replaceWith.getClass().toString())
                    .commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Styles the shared toolbar in MainActivity's static views for the home page. It then calls
     * showPasswordDialogIfNeeded, which reloads sections when the key changed and shows any
     * pending password dialog. The header follows the tree level: -1 shows branchText; any other
     * level shows customerText, with " (Alle)" added when pageIndex is above 1. A pending
     * scrollToTop request starts the delayed scroll.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Fallback for when no caller assigned context before the fragment resumed.
        if (context == null) {
            context = getActivity();
        }

        ThisApplication application = (ThisApplication) getActivity().getApplication();

        ThisApplication.sessionManager.getSessionId();

        // Setze den Titel des Hauptfensters auf den entsprechenden Text
        MainActivity.titleView.setText(context.getString(R.string.page_title_main));

        MainActivity.titleView.setTextColor(getResources().getColor(R.color.white));
        MainActivity.titleBar.setBackgroundColor(getResources().getColor(R.color.primary));
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.toolbarDrawable);
        MainActivity.menuButton.setBackgroundResource(R.drawable.toolbar_button_menu_drawable);

        // Speichere den aktuellen Fragmenttitel
        MainActivity.currentTitle = context.getString(R.string.page_title_main);

        showPasswordDialogIfNeeded();

        PackageManager pm = getActivity().getPackageManager();
        String packageName = getActivity().getPackageName();
        int versionCode = 0;
        try {
            versionCode = pm.getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (ThisApplication.sessionManager.treeLevel == -1) {
            headerText.setText(ThisApplication.sessionManager.branchText);
        }
        else
        {
            headerText.setText(ThisApplication.sessionManager.customerText);
            if (ThisApplication.sessionManager.pageIndex > 1)
                headerText.setText(ThisApplication.sessionManager.customerText + " (Alle)");
        }

        if (ThisApplication.sessionManager.scrollToTop)
            animateScrollToTop(application);

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Fetches one section's counter and texts and writes them into its tile and into
     * sessionManager. It returns early when detached or when the session id is empty. With
     * useCache true, it also returns when that section was started under the same lastLoadKey less
     * than 30 seconds ago. Otherwise it stamps the start time, stores the key, shows the spinner
     * and posts the form. The parsed reply is applied on the UI thread.
     */
    public void loadSectionData(final Section section, Boolean useCache) {

        if (getActivity() == null) return; // left behind by a recreate (new language)

        final String sid = ThisApplication.sessionManager.getSessionId();

        // With an empty session id, nothing is stamped, no spinner appears and no request is sent.
        if (sid.equalsIgnoreCase(""))
            return;

        // The default branch only applies to a Section constant that has no case of its own here.
        Date timing = null;
        switch (section) {
            case Benachrichtigungen:
                timing = notificationsLoadedAt;
                break;
            case Anwesenheit:
                timing = presenceLoadedAt;
                break;
            case Freigeben:
                timing = releaseLoadedAt;
                break;
            case Aktuelles:
                timing = newsLoadedAt;
                break;
            default:
                timing = AppUtils.createDateTime(100,1,1,1,1, 1);
        }

        Date currentTime = new Date();
        long timeDifference = currentTime.getTime() - timing.getTime();

        // Example: notifications started at 10:00:00 and the tile scrolled back into view at
        // 10:00:12 with the same key gives seconds = 12, so the load is skipped. At 10:00:45 it
        // gives 45, and the request is sent again. The very first load always passes, because
        // lastLoadKey starts empty and cannot match a key that begins with a non-empty session id.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(timeDifference);

        // Dieselbe Auswahl nicht innerhalb von 30 Sekunden erneut laden
        if (seconds < 30 && useCache && lastLoadKey.equalsIgnoreCase(sid + ThisApplication.sessionManager.branchId + ThisApplication.sessionManager.customerId))
        {
            return;
        }

        // The timestamp is taken when the request starts, not when it completes. A request that
        // returns Code -1 still blocks a cached reload of that section for 30 seconds.
        switch (section) {
            case Benachrichtigungen:
                notificationProgress.setVisibility(View.VISIBLE);
                notificationCountView.setVisibility(View.INVISIBLE);

                notificationsLoadedAt = new Date();
                break;
            case Anwesenheit:
                presenceProgress.setVisibility(View.VISIBLE);
                presenceCountView.setVisibility(View.INVISIBLE);

                presenceLoadedAt = new Date();
                break;
            case Freigeben:
                releaseProgress.setVisibility(View.VISIBLE);
                releaseCountView.setVisibility(View.INVISIBLE);

                releaseLoadedAt = new Date();
                break;
            case Aktuelles:
                newsProgress.setVisibility(View.VISIBLE);
                newsCountView.setVisibility(View.INVISIBLE);

                newsLoadedAt = new Date();
                break;
        }

        // The key is stored before the reply arrives. Sections loaded right after this one
        // therefore see a matching key and obey only their own 30-second windows.
        lastLoadKey = sid + ThisApplication.sessionManager.branchId + ThisApplication.sessionManager.customerId;

        // The form carries the session id, the branch id as nlid, the customer id as kdid and the
        // section code as iT. PortalUtils encodes these fields into the form body.
        cPortalgetSingleInfoV2Request model = new cPortalgetSingleInfoV2Request(context);
        model.SessionID = sid;
        model.nlid = ThisApplication.sessionManager.branchId;
        model.kdid = ThisApplication.sessionManager.customerId;
        model.iT = String.valueOf(section.getValue());

        String endpoint = "/Api/Portal/V1/getSingleInfoV2?";

        String output = PortalUtils.buildEncodedParams(context, model);

        PortalUtils.postForm(context, endpoint, output, new ResponseCallback() {

            // Verarbeite die JSON-Antwort vom Server
            @Override
            public void onResponse(DefaultResponseObj response) {
                // Code -1 only puts the counter back in place of the spinner; nothing in the reply
                // is parsed.
                if (response.Code == -1) {

                    switch (section) {
                        case Benachrichtigungen:
                            notificationProgress.setVisibility(View.GONE);
                            notificationCountView.setVisibility(View.VISIBLE);
                            break;
                        case Anwesenheit:
                            presenceProgress.setVisibility(View.GONE);
                            presenceCountView.setVisibility(View.VISIBLE);
                            break;
                        case Freigeben:
                            releaseProgress.setVisibility(View.GONE);
                            releaseCountView.setVisibility(View.VISIBLE);
                            break;
                        case Aktuelles:
                            newsProgress.setVisibility(View.GONE);
                            newsCountView.setVisibility(View.VISIBLE);
                            break;
                    }

                } else {
                    // Any other code first restores the counter on the UI thread, and only Code 0
                    // goes on to parse the result object. Exceptions thrown while posting the
                    // runnable are printed and dropped.
                    try {
                        ((FragmentActivity) context).runOnUiThread(new Runnable() {
                            public void run() {

                                switch (section) {
                                    case Benachrichtigungen:
                                        notificationProgress.setVisibility(View.GONE);
                                        notificationCountView.setVisibility(View.VISIBLE);
                                        break;
                                    case Anwesenheit:
                                        presenceProgress.setVisibility(View.GONE);
                                        presenceCountView.setVisibility(View.VISIBLE);
                                        break;
                                    case Freigeben:
                                        releaseProgress.setVisibility(View.GONE);
                                        releaseCountView.setVisibility(View.VISIBLE);
                                        break;
                                    case Aktuelles:
                                        newsProgress.setVisibility(View.GONE);
                                        newsCountView.setVisibility(View.VISIBLE);
                                        break;
                                }

                                if (response.Code == 0) {
                                    JSONObject result = response.Obj;

                                    ThisApplication application = (ThisApplication) context.getApplicationContext();

                                    // Check if password change is needed
                                    int iPupdated = AppUtils.getJsonInt(result, "PassWChangeState", 0);
                                    // A non-zero PassWChangeState from any section's reply is
                                    // copied into sessionManager together with PwDays.
                                    // showChangePasswordDialog then shows the matching dialog at
                                    // once.
                                    if (iPupdated != 0) {
                                        // Update the state
                                        ThisApplication.sessionManager.passwordChangeState = iPupdated;
                                        ThisApplication.sessionManager.passwordDays = AppUtils.getJsonInt(result, "PwDays", 0);
                                        showChangePasswordDialog();
                                    }

                                    int badges = AppUtils.getJsonInt(result, "ChatBadge", 0);

                                    if (badges > 0) {
                                        chatBadgeView.setVisibility(View.VISIBLE);
                                    }
                                    else {
                                        chatBadgeView.setVisibility(View.INVISIBLE);
                                    }

                                    // The number is set even while the badge is hidden, so the
                                    // text always mirrors the last reply.
                                    chatBadgeView.setText(Integer.toString(badges));

                                    String culture = AppUtils.getJsonString(result, "CultureCode", "");
                                    // A non-empty CultureCode that differs from the stored one is
                                    // saved first, then read back as the Locale language and
                                    // applied through the host's applyLocale. Any failure of the
                                    // cast or of applyLocale is ignored, so only the stored code
                                    // changes.
                                    if (!culture.equals("") && !culture.equals(PrefsUtils.getCultureCode(context))) {

                                        // Apply the new culture code
                                        PrefsUtils.setCultureCode(context, culture);

                                        // Set locale
                                        String languageToLoad = PrefsUtils.getCultureCode(context);
                                        Locale locale = new Locale(languageToLoad);

                                        try {
                                            ((SessionActivity)getActivity()).applyLocale(locale);
                                        } catch (Exception e) {

                                        }
                                    }

                                    // Extract and utilize values
                                    String text1, text2, text3, dateFrom, dateTo;
                                    long count1, count2;

                                    // Each case reads Zahl1 as text and converts it with
                                    // Long.valueOf, so the reply is expected to hold a numeric
                                    // string there.
                                    switch (section) {
                                        case Benachrichtigungen:
                                            notificationProgress.setVisibility(View.GONE);
                                            notificationCountView.setVisibility(View.VISIBLE);

                                            // For notifications, Text2 becomes the main line and
                                            // Text1 the subtext.
                                            count1 = Long.valueOf(AppUtils.getJsonString(result, "Zahl1", ""));
                                            text1 = AppUtils.getJsonString(result, "Text1", "");
                                            text2 = AppUtils.getJsonString(result, "Text2", "");

                                            notificationCountView.setText(count1 + "");
                                            notificationTextView.setText(text2);
                                            notificationSubtextView.setText(text1);
                                            break;
                                        case Anwesenheit:
                                            presenceProgress.setVisibility(View.GONE);
                                            presenceCountView.setVisibility(View.VISIBLE);

                                            // Both numbers are shown joined by a slash: Zahl1 "3"
                                            // and Zahl2 "5" give "3/5". DateVon and DateBis arrive
                                            // as yyyyMMdd strings and are stored as
                                            // sessionManager.fromDate and toDate.
                                            count1 = Long.valueOf(AppUtils.getJsonString(result, "Zahl1", ""));
                                            count2 = Long.valueOf(AppUtils.getJsonString(result, "Zahl2", ""));
                                            dateFrom = AppUtils.getJsonString(result, "DateVon", "");
                                            dateTo = AppUtils.getJsonString(result, "DateBis", "");

                                            presenceCountView.setText(count1 + "/" + count2);

                                            ThisApplication.sessionManager.fromDate = AppUtils.parseDate(dateFrom, "yyyyMMdd");
                                            ThisApplication.sessionManager.toDate = AppUtils.parseDate(dateTo, "yyyyMMdd");
                                            break;
                                        case Freigeben:
                                            releaseProgress.setVisibility(View.GONE);
                                            releaseCountView.setVisibility(View.VISIBLE);

                                            // The parsed range goes into releaseFromDate and
                                            // releaseToDate. The release tile and the clock touch
                                            // later pass these to FreigabeFragment.
                                            count1 = Long.valueOf(AppUtils.getJsonString(result, "Zahl1", ""));
                                            dateFrom = AppUtils.getJsonString(result, "DateVon", "");
                                            dateTo = AppUtils.getJsonString(result, "DateBis", "");

                                            releaseCountView.setText(count1 + "");

                                            ThisApplication.sessionManager.releaseFromDate = AppUtils.parseDate(dateFrom, "yyyyMMdd");
                                            ThisApplication.sessionManager.releaseToDate = AppUtils.parseDate(dateTo, "yyyyMMdd");
                                            break;
                                        case Aktuelles:
                                            newsProgress.setVisibility(View.GONE);
                                            newsCountView.setVisibility(View.VISIBLE);

                                            // Text1 to Text3 fill the news tile's title, text and
                                            // subtext, in that order.
                                            count1 = Long.valueOf(AppUtils.getJsonString(result, "Zahl1", ""));
                                            text1 = AppUtils.getJsonString(result, "Text1", "");
                                            text2 = AppUtils.getJsonString(result, "Text2", "");
                                            text3 = AppUtils.getJsonString(result, "Text3", "");

                                            newsCountView.setText(count1 + "");
                                            newsTitleView.setText(text1);
                                            newsTextView.setText(text2);
                                            newsSubtextView.setText(text3);
                                            break;
                                    }

                                    // An ap object replaces the stored promotion item on every
                                    // successful reply, but the banner is only drawn while it is
                                    // hidden. A reply without ap, or one that fails to parse,
                                    // hides the banner.
                                    try {
                                        JSONObject ap = result.getJSONObject("ap");

                                        ThisApplication.sessionManager.promotionItem = new AppPromotionItem(ap);

                                        if (promotionLayout.getVisibility() == View.GONE) {

                                            showPromotion(application, ThisApplication.sessionManager.promotionItem);
                                        }
                                    } catch (JSONException e) {
                                        promotionLayout.setVisibility(View.GONE);
                                    }

                                    // An optional lp object holds a List of slides for the landing
                                    // page. The slides go into sessionManager only after the loop
                                    // finishes with at least one entry. A bad entry therefore
                                    // discards the whole list, and the previously stored items are
                                    // kept.
                                    try {
                                        JSONObject jObject = result.getJSONObject("lp");
                                        if (jObject != null) {

                                            ArrayList<ParcelableItem> items = new ArrayList<>();
                                            JSONArray jArray = jObject.getJSONArray("List");

                                            for (int i = 0; i < jArray.length(); i++) {
                                                JSONObject jEntry = jArray.getJSONObject(i);

                                                // landingPageId is filled from the first entry
                                                // processed while it is still empty; later entries
                                                // and later replies leave it alone.
                                                if (ThisApplication.sessionManager.landingPageId.equals("")) {
                                                    ThisApplication.sessionManager.landingPageId = jEntry.getString("landingpage_id");
                                                }

                                                String enumString = jEntry.getString("AnimTyp");

                                                AnimationType animType = AnimationType.NULL;

                                                switch (enumString) {
                                                    case  "FromLeft":
                                                        animType = AnimationType.FromLeft;
                                                        break;
                                                    case  "FromRight":
                                                        animType = AnimationType.FromRight;
                                                        break;
                                                    case  "FromBottom":
                                                        animType = AnimationType.FromBottom;
                                                        break;
                                                    case  "FromTop":
                                                        animType = AnimationType.FromTop;
                                                        break;
                                                    case  "FadeIn":
                                                        animType = AnimationType.FadeIn;
                                                        break;
                                                }

                                                // Each slide needs number, Title, Text, BGColor,
                                                // TXTColor and Illustration. A missing key makes
                                                // getString or getInt throw, which ends up in the
                                                // catch below. AnimTyp values other than the five
                                                // names above stay AnimationType.NULL.
                                                ParcelableItem slide = new ParcelableItem(jEntry.getInt("number"), jEntry.getString("Title"), jEntry.getString("Text"), jEntry.getString("BGColor"), jEntry.getString("TXTColor"), jEntry.getString("Illustration"), animType);

                                                items.add(slide);
                                            }

                                            if (items.size() > 0) {
                                                ThisApplication.sessionManager.landingPageItems = items;
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Uses items from this reply or any earlier one. After the
                                    // first start, firstLaunch is false, so later replies do not
                                    // open the landing page again.
                                    if (ThisApplication.sessionManager.landingPageItems != null) {
                                        if (firstLaunch) {
                                            firstLaunch = false;

                                            Intent intent = new Intent(context, LandingPageActivity.class);
                                            getActivity().startActivity(intent);
                                        }
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * After a 1-second delay, moves focus to the release tile and animates the scroll position to
     * 0 over 2000 ms. It then clears sessionManager.scrollToTop so onResume does not repeat the
     * scroll. The session id is read when the delay starts. If it is empty at that moment, the run
     * does nothing, and the flag is not cleared either.
     */
    private void animateScrollToTop(final ThisApplication application) {

        final String storedId = ThisApplication.sessionManager.getSessionId();

        // A Handler built without a Looper binds to the calling thread's looper. Here that is the
        // UI thread of onResume or onActivityResult.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                if (storedId.equalsIgnoreCase(""))
                    return;

                // The focus is cleared, the tile is made focusable in touch mode, and focus is
                // requested again. Without the middle step, requestFocus would not take effect in
                // touch mode.
                releaseContainer.clearFocus();
                releaseContainer.setFocusableInTouchMode(true);
                releaseContainer.requestFocus();

                // getScrollY is read when this posted runnable runs, so the animation starts from
                // wherever the view is at that moment.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Erstellen Sie einen Wertanimator, der die Y-Scroll-Position animiert
                        ValueAnimator animator = ValueAnimator.ofInt(scrollView.getScrollY(), 0);
                        animator.setDuration(2000);  // Die Dauer der Animation (2 Sekunden)
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // Die Animation wird für jeden Frame ausgeführt, hier aktualisieren Sie die Y-Scroll-Position der ScrollView
                                int scrollToY = (int) animation.getAnimatedValue();
                                scrollView.scrollTo(0, scrollToY);
                            }
                        });
                        animator.start();
                    }
                });

                // Setze isEnabled zurück, damit nur einmal gescrollt wird
                ThisApplication.sessionManager.scrollToTop = false;
            }
        }, 1000); // 1000 Millisekunden (1 Sekunde) Verzögerung
    }

    /**
     * Runs once the host activity exists. It resets firstLaunch and the four load timestamps,
     * finds every tile view, wires the listeners, fills the banner from a stored promotion, and
     * installs the scroll listener that loads sections as they become visible. The views are
     * looked up on the activity, so the home layout must already be attached.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (context == null) {
            context = getActivity();
        }

        firstLaunch = true;

        // Setze den letzten Ladezeitpunkt für Benachrichtigungen, Anwesenheit, Freigaben und Neuigkeiten
        notificationsLoadedAt = AppUtils.createDateTime(100,1,1,1,1, 1);
        // All four start from the same fixed date built by AppUtils.createDateTime. This gives
        // loadSectionData a non-null timestamp to compare against.
        presenceLoadedAt = AppUtils.createDateTime(100,1,1,1,1, 1);
        releaseLoadedAt = AppUtils.createDateTime(100,1,1,1,1, 1);
        newsLoadedAt = AppUtils.createDateTime(100,1,1,1,1, 1);

        // Activity-level findViewById returns the first match in the whole activity, so these IDs
        // must not also appear in another visible layout.
        headerText = getActivity().findViewById(R.id.headerText);

        notificationsContainer = getActivity().findViewById(R.id.notificationsContainer);
        notificationsContainer.setOnClickListener(openNotificationsListener);
        notificationCountView = getActivity().findViewById(R.id.notificationCountView);
        // Counters show "0" until a reply replaces them.
        notificationCountView.setText("0");
        notificationProgress = getActivity().findViewById(R.id.notificationProgress);
        notificationHintView = getActivity().findViewById(R.id.notificationHintView);
        arrowsWebView = (WebView) getActivity().findViewById(R.id.arrowsWebView);
        arrowsWebView.setOnTouchListener(arrowsTouchListener);
        speakerIcon = getActivity().findViewById(R.id.speakerIcon);
        presenceTitleView = getActivity().findViewById(R.id.presenceTitleView);
        notificationTextView = getActivity().findViewById(R.id.notificationTextView);
        notificationSubtextView = getActivity().findViewById(R.id.notificationSubtextView);
        infoLayout = getActivity().findViewById(R.id.infoLayout);
        settingsContainer = getActivity().findViewById(R.id.settingsContainer);

        ThisApplication application = (ThisApplication) getActivity().getApplicationContext();

        // Only userType 0 gets the settings toggle and, further down, the tree picker on the
        // header. For other user types the settings container is GONE.
        if (ThisApplication.sessionManager.userType == 0) {
            settingsContainer.setOnClickListener(toggleSettingsListener);
        } else {
            settingsContainer.setVisibility(View.GONE);
        }
        expandableLayout = getActivity().findViewById(R.id.expandableLayout);
        expandableLayout.setOnClickListener(openChatListener);
        chatBadgeView = getActivity().findViewById(R.id.chatBadgeView);
        promotionLayout = getActivity().findViewById(R.id.promotionLayout);
        presenceContainer = getActivity().findViewById(R.id.presenceContainer);
        presenceContainer.setOnClickListener(openAbsenceListener);
        presenceCountView = getActivity().findViewById(R.id.presenceCountView);
        presenceCountView.setText("0");
        presenceProgress = getActivity().findViewById(R.id.presenceProgress);
        releaseContainer = getActivity().findViewById(R.id.releaseContainer);
        releaseContainer.setOnClickListener(openReleaseListener);
        releaseCountView = getActivity().findViewById(R.id.releaseCountView);
        releaseCountView.setText("0");
        releaseProgress = getActivity().findViewById(R.id.releaseProgress);
        clockWebView = (WebView) getActivity().findViewById(R.id.clockWebView);
        clockWebView.setOnTouchListener(clockTouchListener);
        hoursIcon = getActivity().findViewById(R.id.hoursIcon);
        hoursContainer = getActivity().findViewById(R.id.hoursContainer);
        hoursContainer.setOnClickListener(openHoursListener);
        newsCountView = getActivity().findViewById(R.id.newsCountView);
        newsCountView.setText("0");
        newsProgress = getActivity().findViewById(R.id.newsProgress);
        footerLabel = getActivity().findViewById(R.id.footerLabel);
        newsTitleView = getActivity().findViewById(R.id.newsTitleView);
        newsTitleView.setText("");
        newsTextView = getActivity().findViewById(R.id.newsTextView);
        newsTextView.setText("");
        newsSubtextView = getActivity().findViewById(R.id.newsSubtextView);
        newsSubtextView.setText("");
        reportsContainer = getActivity().findViewById(R.id.reportsContainer);
        reportsContainer.setOnClickListener(openReportsListener);
        notificationTitleView = getActivity().findViewById(R.id.notificationTitleView);
        presenceLabel = getActivity().findViewById(R.id.presenceLabel);
        releaseLabel = getActivity().findViewById(R.id.releaseLabel);
        notificationLabel = getActivity().findViewById(R.id.notificationLabel);
        subheaderText = getActivity().findViewById(R.id.subheaderText);

        if (ThisApplication.sessionManager.userType == 0) {
            headerText.setOnClickListener(openTreeListener);
        }

        // A promotion already stored in sessionManager from an earlier reply is shown immediately.
        // Otherwise the banner stays hidden until a reply with ap arrives.
        if (ThisApplication.sessionManager.promotionItem != null) {
            showPromotion(application, ThisApplication.sessionManager.promotionItem);
        } else {
            promotionLayout.setVisibility(View.GONE);
        }

        // Anfangsskalierung der WebViews abhängig von der Bildschirmdichte
        int iScale = 245;
        // The screen density picks the initial WebView zoom: 1.0 gives 80, 1.5 gives 120, 2.0
        // gives 160. A density of 3.0, or any other value such as 2.625, keeps 245.
        double density = getResources().getDisplayMetrics().density;
        if (density == 1.0) iScale = 80;
        if (density == 1.5) iScale = 120;
        if (density == 2.0) iScale = 160;
        if (density == 3.0) iScale = 245;

        // Both animations load from bundled assets, and only the clock page gets JavaScript
        // enabled. Further down, both WebViews are hidden again.
        arrowsWebView.setVisibility(View.VISIBLE);
        speakerIcon.setVisibility(View.GONE);
        arrowsWebView.loadUrl("file:///android_asset/hf_arrows_animation.html");
        arrowsWebView.setInitialScale(iScale);

        clockWebView.setVisibility(View.VISIBLE);
        hoursIcon.setVisibility(View.GONE);
        clockWebView.getSettings().setJavaScriptEnabled(true);
        clockWebView.loadUrl("file:///android_asset/animation_clock_use_red_background.html");
        clockWebView.setInitialScale(iScale);

        scrollView = getActivity().findViewById(R.id.scrollview);
        // Fires only on scroll events. Tiles already visible at start rely on the loads started
        // from showPasswordDialogIfNeeded. On each scroll, a tile that becomes partly visible
        // loads its section once, and its flag stops further scroll events from re-requesting
        // while it stays on screen. The hours tile drives the Aktuelles section.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(
                    NestedScrollView v,
                    int scrollX,
                    int scrollY,
                    int oldScrollX,
                    int oldScrollY) {
                // hitRect serves only as a buffer. Each getLocalVisibleRect call overwrites it
                // with that tile's own visible area, and only the boolean result is used.
                Rect hitRect = new Rect();
                scrollView.getHitRect(hitRect);

                // Überprüfe, ob Benachrichtigungen, Anwesenheit, Freigaben oder Neuigkeiten in den sichtbaren Bereich der ScrollView gelangen
                if (notificationsContainer.getLocalVisibleRect(hitRect)) {
                    if (!notificationsShown) {
                        loadSectionData(Section.Benachrichtigungen, true);
                        notificationsShown = true;
                    }
                } else {
                    notificationsShown = false;
                }
                if (presenceContainer.getLocalVisibleRect(hitRect)) {
                    if (!presenceShown) {
                        loadSectionData(Section.Anwesenheit, true);
                        presenceShown = true;
                    }
                } else {
                    presenceShown = false;
                }
                if (releaseContainer.getLocalVisibleRect(hitRect)) {
                    if (!releaseShown) {
                        loadSectionData(Section.Freigeben, true);
                        releaseShown = true;
                    }
                } else {
                    releaseShown = false;
                }
                if (hoursContainer.getLocalVisibleRect(hitRect)) {
                    if (!hoursShown) {
                        loadSectionData(Section.Aktuelles, true);
                        hoursShown = true;
                    }
                } else {
                    hoursShown = false;
                }
            }
        });

        headerText.setTextColor(context.getColor(R.color.accent));

        // From here on, the animated WebViews set up above are hidden and replaced by static
        // drawables looked up by name. The tiles end up showing icons.
        speakerIcon.setVisibility(View.VISIBLE);
        speakerIcon.setImageResource(AppUtils.getDrawableId("speaker2", context));

        arrowsWebView.setVisibility(View.GONE);
        ImageView personIcon = getActivity().findViewById(R.id.personCircleIcon);
        personIcon.setImageResource(AppUtils.getDrawableId("personcircle", context));

        clockWebView.setVisibility(View.GONE);
        hoursIcon.setVisibility(View.VISIBLE);
        hoursIcon.setImageResource(AppUtils.getDrawableId("stunden", context));

        ImageView newsIcon = getActivity().findViewById(R.id.newsIcon);
        newsIcon.setImageResource(AppUtils.getDrawableId("aktuelles", context));

        ImageView reportsIcon = getActivity().findViewById(R.id.reportsIcon);
        reportsIcon.setImageResource(AppUtils.getDrawableId("berichte", context));

        ImageView chatView = getActivity().findViewById(R.id.chatIcon);
        chatView.setImageResource(AppUtils.getDrawableId("wechat", context));

        // Setze die Höhe und Breite des Chat-Icons in dp
        ViewGroup.LayoutParams layoutParams = chatView.getLayoutParams();
        // The chat icon is fixed at 56 dp square, separate from the 156 dp tile icons set below.
        layoutParams.height = AppUtils.dpToPx(56, context);
        layoutParams.width = AppUtils.dpToPx(56, context);
        chatView.setLayoutParams(layoutParams);

        // Icons alternate sides down the page. Speaker, hours and reports sit on the start side;
        // person and news sit on the end side. Each is 24 dp from its edge.
        applyIconLayout(context, speakerIcon, true, 24);
        applyIconLayout(context, personIcon, false, 24);
        applyIconLayout(context, hoursIcon, true, 24);
        applyIconLayout(context, newsIcon, false, 24);
        applyIconLayout(context, reportsIcon, true, 24);

    }

    /**
     * Builds new RelativeLayout params copied from the icon's current ones. It makes the icon a
     * 156 dp square with a 36 dp top margin and pins it to the start or end of its parent.
     * Existing parent-alignment rules are removed first, so a leftover rule for the opposite side
     * cannot remain.
     */
    private void applyIconLayout(Context context, ImageView imageView, boolean isLeft, int marginInDp) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageView.getLayoutParams());
        layoutParams.height = AppUtils.dpToPx(156, context);
        layoutParams.width = AppUtils.dpToPx(156, context);

        // Entferne Regeln für die Ausrichtung
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);

        // Setze den gemeinsamen Abstand oben
        layoutParams.topMargin = AppUtils.dpToPx(36, context);

        // Both the relative rule (START/END) and the absolute rule (LEFT/RIGHT) are added. The
        // margin follows the chosen side: that side gets marginInDp and the other side 0.
        if (isLeft) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.setMarginStart(AppUtils.dpToPx(marginInDp, context));
            layoutParams.setMarginEnd(0);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.setMarginStart(0);
            layoutParams.setMarginEnd(AppUtils.dpToPx(marginInDp, context));
        }
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Fills the banner's two titles, colors and optional image from the item, wires the tap by
     * getiJumpType, then makes the banner visible. Type 1 opens getMenuNavItem as a URI with
     * ACTION_VIEW. Type 2 parses the same string as an integer and passes it to MainActivity's
     * onDrawerItemSelected. Any other type attaches no new listener. A null image hides the image
     * view, leaving only the texts.
     */
    private void showPromotion(ThisApplication application, AppPromotionItem item) {

        TextView txtTitle0 = promotionLayout.findViewById(R.id.txtTitle0);
        TextView txtTitle1 = promotionLayout.findViewById(R.id.txtTitle1);
        ImageView promotionView = promotionLayout.findViewById(R.id.imgPromotion0);

        txtTitle0.setText(item.getsTitle1());
        txtTitle0.setTextColor(item.getTxt1Color());
        txtTitle1.setText(item.getsTitle2());
        txtTitle1.setTextColor(item.getTxt2Color());
        promotionLayout.setBackgroundColor(item.getBgColor());

        if (item.getbImage() == null) {
            promotionView.setVisibility(View.GONE);
        } else {
            promotionView.setVisibility(View.VISIBLE);
            promotionView.setImageBitmap(item.getbImage());
        }

        // Read once here, so the drawer case uses the value from when the banner was drawn. The
        // URL case reads it again from the item on each tap.
        final String menuNavItem = item.getMenuNavItem();

        switch (item.getiJumpType()) {
            // URL
            case 1:

                promotionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(item.getMenuNavItem()));
                        startActivity(intent);
                    }
                });
                break;

            // App-Seite (Navigation via Drawer)
            case 2:

                promotionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Navigate to a specific page
                        AppState.mainActivity.onDrawerItemSelected(0, Integer.valueOf(menuNavItem));
                    }
                });
        }


        promotionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Callback from the LoginOptionsFragment that showFeedbackPrompt targets at this fragment.
     */
    @Override
    public void refresh() {
       // Nichts tun
    }

    /**
     * Like onPasswordDialogResult, it first zeroes passwordChangeState and passwordDays. A
     * successful change opens a new non-cancelable PasswordChangeDialog that targets this
     * fragment. A failed one goes through showPasswordDialogIfNeeded, which shows no dialog now
     * that the state is 0, and then through showFeedbackPrompt.
     */
    @Override
    public void onPasswordChanged(boolean success) {

        // Setze den Passwortänderungs-Status zurück
        ThisApplication.sessionManager.passwordChangeState = 0;
        ThisApplication.sessionManager.passwordDays = 0;

        if (success) {

            PasswordChangeDialog passwordChangeDialog = new PasswordChangeDialog();
            passwordChangeDialog.setTargetFragment(this, 0);
            passwordChangeDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
            passwordChangeDialog.setCancelable(false);
            passwordChangeDialog.show(((FragmentActivity)context).getSupportFragmentManager(), "");
        } else {

            showPasswordDialogIfNeeded();
            showFeedbackPrompt();
        }
    }

    /**
     * Maps sessionManager.passwordChangeState to a dialog. 1 opens PasswordRequiredDialog and 2
     * opens PasswordChangeDialog; both are non-cancelable and target this fragment, so their
     * results return through the listener methods. 0 and any other value do nothing.
     * loadSectionData calls it right after storing a new state from a reply.
     */
    public void showChangePasswordDialog() {

        if (getActivity() == null) return; // left behind by a recreate (new language)

        switch (ThisApplication.sessionManager.passwordChangeState) {
            case 1: {
                PasswordRequiredDialog dialog = new PasswordRequiredDialog();
                dialog.setTargetFragment(this, 0);
                dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
                dialog.setCancelable(false);
                dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "");
                break;
            }

            case 2: {

                PasswordChangeDialog dialog = new PasswordChangeDialog();
                dialog.setTargetFragment(this, 0);
                dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
                dialog.setCancelable(false);
                dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "");

                break;
            }
            default: {

                // nothing
                break;
            }
        }
    }

    /**
     * Shows the login options dialog while the stored KsaCache value is below 3 and sessionManager
     * has no quick login, then increments that value. Starting from 0, the prompt appears at most
     * three times (at values 0, 1 and 2), unless something else lowers the stored value.
     */
    public void showFeedbackPrompt() {
        if (getActivity() == null) return; // left behind by a recreate (new language)
        int ksaValue = KsaCache.getKsaValue(context);
        if (ksaValue < 3 && !ThisApplication.sessionManager.hasQuickLogin) {
            LoginOptionsFragment alertDialogFragment = new LoginOptionsFragment();
            alertDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
            alertDialogFragment.setCancelable(false);
            alertDialogFragment.setTargetFragment(this, -1);
            alertDialogFragment.show(getActivity().getSupportFragmentManager(), "");

            ksaValue++;
            KsaCache.setKsaValue(context, ksaValue);
        }
    }

    /**
     * Reloads all sections when the current session/branch/customer key differs from lastLoadKey.
     * It then shows the dialog that passwordChangeState asks for, using the same mapping as
     * showChangePasswordDialog. The key check covers the first resume, when lastLoadKey is still
     * empty, and any selection changed elsewhere.
     */
    public void showPasswordDialogIfNeeded() {

        if (getActivity() == null) return; // left behind by a recreate (new language)

        // Bei geänderter Auswahl alle Bereiche neu laden
        if (!lastLoadKey.equalsIgnoreCase(ThisApplication.sessionManager.getSessionId() + ThisApplication.sessionManager.branchId + ThisApplication.sessionManager.customerId)) {
            if (ThisApplication.sessionManager.treeLevel == -1) {
                headerText.setText(ThisApplication.sessionManager.branchText);
            }
            else {
                headerText.setText(ThisApplication.sessionManager.customerText);
                if (ThisApplication.sessionManager.pageIndex > 1)
                    headerText.setText(ThisApplication.sessionManager.customerText + " (Alle)");
            }
            // Loads are staggered 100 ms apart: notifications now, presence at 100 ms, release at
            // 200 ms, news at 300 ms. The first load to pass its checks sets lastLoadKey to the
            // new key. From then on, useCache true skips any section started under that key less
            // than 30 seconds ago.
            loadSectionData(Section.Benachrichtigungen, true);
            Handler handler = new Handler();
            final int delay = 100;
            handler.postDelayed(new Runnable() {
                public void run() {
                    loadSectionData(Section.Anwesenheit, true);
                }
            }, delay);
            handler.postDelayed(new Runnable() {
                public void run() {
                    loadSectionData(Section.Freigeben, true);
                }
            }, delay * 2);
            handler.postDelayed(new Runnable() {
                public void run() {
                    loadSectionData(Section.Aktuelles, true);
                }
            }, delay * 3);
        }

        switch (ThisApplication.sessionManager.passwordChangeState) {
            case 1: {
                PasswordRequiredDialog dialog = new PasswordRequiredDialog();
                dialog.setTargetFragment(this, 0);
                dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
                dialog.setCancelable(false);
                dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "");
                break;
            }

            case 2: {

                PasswordChangeDialog dialog = new PasswordChangeDialog();
                dialog.setTargetFragment(this, 0);
                dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
                dialog.setCancelable(false);
                dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "");

                break;
            }
            default: {

                // nothing
                break;
            }
        }
    }

    // Wird nach Aktivitätsbeendigung aufgerufen
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the tree picker's result. On RESULT_OK it stores Tree_Ebene (default 0) and sID
        // into sessionManager when extras are present, and updates the header. It then reloads all
        // four sections with useCache false, which bypasses the 30-second rule, and scrolls back
        // to the top afterwards. Other request codes and cancelled results are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        // Überprüft, ob der requestCode übereinstimmt und die Aktivität erfolgreich beendet wurde
        if (requestCode == tree_request_code && resultCode == Activity.RESULT_OK) {
            final ThisApplication application = (ThisApplication) getActivity().getApplication();
            // Überprüft, ob data ungleich null ist
            if (data != null){
                // Setzt treeLevel anhand des empfangenen Intents
                ThisApplication.sessionManager.treeLevel = data.getIntExtra("Tree_Ebene", 0);
                // Setzt treeSelectedId anhand des empfangenen Intents
                ThisApplication.sessionManager.treeSelectedId = data.getStringExtra("sID");
            }

            // Same header rule as onResume, applied to the newly selected tree level.
            if (ThisApplication.sessionManager.treeLevel == -1) {
                headerText.setText(ThisApplication.sessionManager.branchText);
            }
            else {
                headerText.setText(ThisApplication.sessionManager.customerText);
                if (ThisApplication.sessionManager.pageIndex > 1)
                    headerText.setText(ThisApplication.sessionManager.customerText + " (Alle)");
            }
            // The timestamps are stamped here as well as inside loadSectionData, so they are fresh
            // even for a section whose load returns early.
            notificationsLoadedAt = new Date();
            presenceLoadedAt = new Date();
            releaseLoadedAt = new Date();
            newsLoadedAt = new Date();
            loadSectionData(Section.Benachrichtigungen, false);
            Handler handler = new Handler();
            final int delay = 100;
            handler.postDelayed(new Runnable() {
                public void run() {
                    loadSectionData(Section.Anwesenheit, false);
                }
            }, delay);
            handler.postDelayed(new Runnable() {
                public void run() {
                    loadSectionData(Section.Freigeben, false);
                }
            }, delay * 2);
            handler.postDelayed(new Runnable() {
                public void run() {
                    loadSectionData(Section.Aktuelles, false);
                }
            }, delay * 3);
            // 4 * 100 ms places the scroll one step after the news load scheduled at 300 ms.
            final int scrollDelay = 4 * 100;
            handler.postDelayed(new Runnable() {
                public void run() {
                    animateScrollToTop(application);
                }
            }, scrollDelay);
        }
    }
}
