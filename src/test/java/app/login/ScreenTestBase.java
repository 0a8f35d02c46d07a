/*
 * Base class for Robolectric tests of secondary screens. Before each test it starts a local portal
 * server with port 0, publishes its URL in the portal.url system property, sets up a plain
 * AppCompatActivity and adds a Host fragment that records dialog callbacks. After each test it
 * stops the server and clears the property. Subclasses log in through post(), show dialogs that
 * target the host with show(), and advance the main looper with idle() or waitFor(), because
 * network answers arrive on the main thread. After recreate(), fragments must be fetched again
 * through restored(), since references taken earlier belong to the old activity.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.auth.LoginCodeFragment;
import app.auth.PinRegistrationFragment;
import app.chat.ArchivedChatsFragment;
import app.chat.ChatAccountsFragment;
import app.chat.FileCaptionFragment;
import app.chat.FileImageFragment;
import app.chat.NewMessageDialog;
import app.chat.UploadDisclaimerFragment;
import aktuelles.AktuellesSelectionFragment;
import app.secure.PortalUtils;
import portalserver.PortalServer;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cPortLoginRequestData;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.BaseFragment;

/** Shared set-up of the secondary screens' tests: the portal server replacement, a host activity and fragment. */
public abstract class ScreenTestBase {
    protected PortalServer server;
    protected AppCompatActivity activity;
    protected ActivityController<AppCompatActivity> screen;
    protected Host host;

    /** The fragment that shows a dialog (its target): records every callback the dialogs hand back. */
    public static class Host extends Fragment implements UserSelectDialog.UserSelectListener,
            PasswordChangeDialog.PasswordChangeListener, PinRegistrationFragment.OnPinRegisteredListener,
            LoginCodeFragment.LoginSuccessListener, ArchivedChatsFragment.ArchivedChatsListener,
            ChatAccountsFragment.ChatAccountsListener, NewMessageDialog.Callback, UploadDisclaimerFragment.DisclaimerListener,
            AktuellesSelectionFragment.SelectionCallback, FileImageFragment.DismissListener, FileCaptionFragment.OnSendListener {
        /**
         * Each callback appends one line in call order, such as "passwordChanged false", so tests
         * can compare the whole list.
         */
        public final List<String> calls = new ArrayList<>();
        /**
         * Holds the payload of the most recent callback that carries one; a later callback
         * overwrites it.
         */
        public Object result;

        public void onUserSelected(String username, boolean success) { calls.add("userSelected " + username + " " + success); }
        public void onPasswordChanged(boolean success) { calls.add("passwordChanged " + success); }
        public void onPinRegistered(boolean success) { calls.add("pinRegistered " + success); }
        public void onLoginSuccess(DefaultResponseObj oResult) { calls.add("loginSuccess"); result = oResult; }
        public void onArchivedChatsChanged() { calls.add("archivedChatsChanged"); }
        public void onAccountsChanged() { calls.add("accountsChanged"); }
        public void onFinished() { calls.add("finished"); }
        public void onDisclaimerResult(boolean accepted) { calls.add("disclaimer " + accepted); }
        public void onSelected(JSONArray selectedItems) { calls.add("selected"); result = selectedItems; }
        public void onDone() { calls.add("done"); }
        public void onSend(Uri file, String caption, String displayMode) { calls.add("send " + file + " " + caption + " " + displayMode); }
    }

    @Before
    public void startServer() throws Exception {
        server = PortalServer.start(0);
        // The URL is published before the activity is built, so everything the activity does can
        // already reach this server.
        System.setProperty("portal.url", server.url());
        screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = screen.get();
        host = new Host();
        // commitNow adds the host at once under the tag "host", which recreate() uses to find it
        // again.
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing the property keeps one test's server URL from reaching the next test.
        System.clearProperty("portal.url");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the network answers on the main thread). */
    protected static void waitFor(BooleanSupplier condition) {
        // Up to 1000 rounds of idling plus a 10 ms sleep, about ten seconds plus idle time, before
        // the timeout assertion.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives background threads time to post their answers before the next idle;
            // an interrupt ends the loop early, and the check below then fails if the condition is
            // still false.
            if (!condition.getAsBoolean()) try { Thread.sleep(10); } catch (InterruptedException e) { return; }
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Runs the action and returns the 6-digit code that the portal server mails (prints) meanwhile. */
    protected static String mailedCode(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        // The auto-flushing buffer replaces System.out only while the action runs; the finally
        // block restores it even when the wait times out.
        System.setOut(new PrintStream(mail, true));
        try {
            action.run();
            waitFor(() -> CODE.matcher(mail.toString()).find());
        } finally {
            System.setOut(out);
        }
        // Matching again on the final buffer yields the first code printed; a line ending ":
        // 123456" gives "123456".
        Matcher code = CODE.matcher(mail.toString());
        code.find();
        return code.group(1);
    }

    /**
     * The greedy ".*" places the capture after the last ": " that is followed by six digits on a
     * matching line.
     */
    private static final Pattern CODE = Pattern.compile("Portal server: .* sent to .*: (\\d{6})");

    /** Posts a request the way the app does and waits for the answer. */
    protected DefaultResponseObj post(String path, Object request) {
        // The one-element array lets the callback lambda store the answer; a callback that never
        // fires ends in "timed out".
        DefaultResponseObj[] answer = new DefaultResponseObj[1];
        PortalUtils.postForm(activity, path, PortalUtils.buildEncodedParams(activity, request), r -> answer[0] = r);
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** A password login as the login dialog does it; the session then stands in AppState. */
    protected void login(String user, String password) {
        cPortLoginRequestData login = new cPortLoginRequestData(activity);
        login.tp = 1;
        login.UserName = user;
        login.Password = password;
        DefaultResponseObj response = post("/Api/Portal/RegisterPortalUserV6?", login);
        // ErrorText is the assertion message, so a rejected login fails the set-up with the
        // server's reason.
        assertEquals(response.ErrorText, 0, response.Code);
        PortalUtils.applyLoginData(activity, response.Obj, true);
    }

    /** Shows the dialog with the host fragment as its target, as the app's screens do. */
    protected <T extends BaseFragment> T show(T dialog, int style) {
        // Style 0 is DialogFragment.STYLE_NORMAL, so only the theme changes.
        dialog.setStyle(0, style);
        // Not cancelable, so a stray back press cannot close the dialog during a test.
        dialog.setCancelable(false);
        // The target fragment is how the dialogs' callbacks reach Host.
        dialog.setTargetFragment(host, 0);
        dialog.show(activity.getSupportFragmentManager(), "");
        // Idling runs the show transaction, so the dialog's view exists on return.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Rebuilds the activity as a rotation does; its dialogs come back from their saved state. */
    protected void recreate() {
        // The activity and host are replaced here; fragment references held from before now point
        // to the old instances.
        activity = screen.recreate().get();
        // Found by the tag given in startServer, after the fragment manager brought it back from
        // saved state.
        host = (Host) activity.getSupportFragmentManager().findFragmentByTag("host");
        idle();
    }

    /** The dialog of this type as the fragment manager brought it back after {@link #recreate()}. */
    protected <T extends Fragment> T restored(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getSimpleName() + " not restored");
    }

    /** The message of the alert dialog shown last (AppUtils' message/confirm dialogs). */
    protected static String alertText() {
        // Reads the latest dialog that Robolectric tracked; returns null when it has no message
        // view, so callers compare with the literal on the left of equals.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    protected static void pressAlertButton() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the view into target/screens/NAME.png (to be looked at). */
    protected static void draw(View view, String name) throws Exception {
        // A view that was never laid out has width 0, so it is measured at exactly 1080 px wide
        // and at most 1920 px tall; a view already laid out is drawn at its current size.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the test's working directory; mkdirs makes the folder when it is
        // missing.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    protected static String sessionId() {
        // Reads the session id from the application-wide session manager, which the login set up.
        return ThisApplication.sessionManager.getSessionId();
    }
}
