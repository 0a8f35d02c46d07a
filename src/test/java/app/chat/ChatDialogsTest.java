/*
 * Exercises the chat's dialog fragments against the portal server. Each test logs in, sets up
 * server state with direct post requests where it needs to, shows a dialog through show, drives
 * its views, and then checks both the host's calls list and what the server returns afterwards.
 * Several tests stop the server first, to check that errors still surface as alerts after a dialog
 * has closed, or that lists that never loaded still take input. Others recreate the activity to
 * check that restored dialogs rebuild from their arguments.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.login.ScreenTestBase;
import app.secure.PortalUtils;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.CFileUploadInfo;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cGeneralSessionRequest;
import selronor.randstad.com.selronor.classes.cGetArchivListeV1Request;
import selronor.randstad.com.selronor.classes.cPortLoginRequestData;
import selronor.randstad.com.selronor.classes.cSendChatRequest;
import selronor.randstad.com.selronor.classes.cgetChatListeRequest;
import selronor.randstad.com.selronor.classes.csetChatArchivstateRequest;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.BaseFragment;
import selronor.randstad.com.selronor.view_components.UIRSPTInput;

/** D4–D10: the chat's settings and file dialogs against the portal server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ChatDialogsTest extends ScreenTestBase {

    /**
     * Waits until the dialog has set an adapter on its list, which the tests take as the list
     * being loaded.
     */
    private static ListView listOf(View root) {
        ListView list = root.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Reads the archive list straight from the server so the result of a save can be checked.
     */
    private DefaultResponseObj archivedChats() {
        cGetArchivListeV1Request request = new cGetArchivListeV1Request(activity);
        request.SessionID = sessionId();
        return post("/Api/Portal/getChatArchivListeV1?", request);
    }

    @Test
    public void archivedChatIsFoundBySearchAndRestored() throws Exception {
        login("anna.berger", "Sommer2024!");
        // Archives two chats directly on the server; a Code of 0 is treated as success.
        csetChatArchivstateRequest archive = new csetChatArchivstateRequest(activity);
        archive.SessionID = sessionId();
        archive.AccountIDToArchiv = "mik-1001";
        archive.isArchived = 1;
        assertEquals(0, post("/Api/Portal/setArchivStateV1?", archive).Code);
        archive.AccountIDToArchiv = "mik-1002";
        assertEquals(0, post("/Api/Portal/setArchivStateV1?", archive).Code);

        ArchivedChatsFragment dialog = new ArchivedChatsFragment();
        Bundle args = new Bundle();
        // An empty sSelectedAccount is passed for the account selection.
        args.putString("sSelectedAccount", "");
        dialog.setArguments(args);
        show(dialog, R.style.DialogFullScreenWhite);
        View root = dialog.requireView();
        ListView list = listOf(root);
        draw(dialog.getDialog().getWindow().getDecorView(), "archived_chats");
        SearchView search = root.findViewById(R.id.searchView);
        // setQuery without submitting filters at once, so the count can be checked right away.
        search.setQuery("xyz", false);
        assertEquals(0, list.getAdapter().getCount());
        search.setQuery("weber", false);
        assertEquals(1, list.getAdapter().getCount());

        // The one match is ticked; a new search then shows the other archived chat, which is
        // ticked too.
        list.getAdapter().getView(0, null, list).performClick();
        search.setQuery("schmid", false); // Jonas Weber, ticked, is now outside the search
        list.getAdapter().getView(0, null, list).performClick();
        // Saving must also restore the ticked chat that the current search hides, which leaves no
        // archived chats on the server.
        root.findViewById(R.id.saveButton).performClick();
        waitFor(() -> !host.calls.isEmpty());

        assertEquals(Collections.singletonList("archivedChatsChanged"), host.calls);
        idle();
        assertFalse(dialog.isAdded());
        assertEquals(0, archivedChats().Obj.getJSONArray("List").length());
    }

    @Test
    public void accountVisibilityIsToggledAndSaved() throws Exception {
        login("anna.berger", "Sommer2024!");
        ChatAccountsFragment dialog = show(new ChatAccountsFragment(), R.style.DialogFullScreenWhite);
        View root = dialog.requireView();
        ListView list = listOf(root);
        // The first two account rows are tapped once each to toggle them.
        list.getAdapter().getView(0, null, list).performClick();
        list.getAdapter().getView(1, null, list).performClick();
        root.findViewById(R.id.saveButton).performClick();
        waitFor(() -> !host.calls.isEmpty());

        assertEquals(Collections.singletonList("accountsChanged"), host.calls);
        cGeneralSessionRequest request = new cGeneralSessionRequest(activity);
        request.SessionID = sessionId();
        JSONArray accounts = post("/Api/Portal/getKontenListeV2?", request).Obj.getJSONArray("List");
        // After saving, the server reports acc-muc as hidden and acc-aug as visible.
        assertEquals("acc-muc 0, acc-aug 1", accounts.getJSONObject(0).getString("ID") + " " + accounts.getJSONObject(0).getInt("isVisible")
                + ", " + accounts.getJSONObject(1).getString("ID") + " " + accounts.getJSONObject(1).getInt("isVisible"));
    }

    @Test
    public void absenceReplyNeedsATextAndIsSaved() throws Exception {
        login("anna.berger", "Sommer2024!");
        NewMessageDialog dialog = show(new NewMessageDialog(), R.style.DialogFullScreenWhite);
        View root = dialog.requireView();
        EditText from = ((UIRSPTInput) root.findViewById(R.id.fromInput)).getEtField();
        // The from field is filled once the saved setting has loaded; the regex checks a
        // dd.MM.yyyy HH:mm date.
        waitFor(() -> from.getText().length() > 0);
        draw(dialog.getDialog().getWindow().getDecorView(), "absence_reply");
        assertTrue(from.getText().toString().matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d"));

        ((CheckBox) root.findViewById(R.id.enabledCheckbox)).setChecked(true);
        ((EditText) root.findViewById(R.id.autotextInput)).setText("");
        root.findViewById(R.id.saveButton).performClick();
        assertEquals("Bitte geben Sie den Text der automatischen Antwort ein.", alertText());
        pressAlertButton();
        ((EditText) root.findViewById(R.id.autotextInput)).setText("Bis Montag im Urlaub.");
        root.findViewById(R.id.saveButton).performClick();
        // A save with text shows the success alert, and the host then gets "finished".
        waitFor(() -> "Speichern erfolgreich".equals(alertText()));
        pressAlertButton();

        assertEquals(Collections.singletonList("finished"), host.calls);
        cGeneralSessionRequest request = new cGeneralSessionRequest(activity);
        request.SessionID = sessionId();
        JSONObject saved = post("/Api/Portal/getChatDisponentAbwesenheitV1?", request).Obj;
        // The server returns the saved flag and text.
        assertEquals("1 Bis Montag im Urlaub.", saved.getInt("isEnabled") + " " + saved.getString("AutoText"));
    }

    @Test
    public void uploadTermsAreShownAndAcceptedOnlyWithTheTick() throws Exception {
        login("anna.berger", "Sommer2024!");
        UploadDisclaimerFragment dialog = show(new UploadDisclaimerFragment(), R.style.Randstad_DialogStyle_fullscreen);
        View root = dialog.requireView();
        // The shadow WebView records the asset URL that was loaded; opening the asset then throws
        // if the file is missing.
        String url = shadowOf((WebView) root.findViewById(R.id.webkit)).getLastLoadedUrl();
        assertEquals("file:///android_asset/texte/rechtliches/chat_nutzungsbedingungen.html", url);
        activity.getAssets().open("texte/rechtliches/chat_nutzungsbedingungen.html").close();
        // The accept button stays disabled until the checkbox is ticked.
        assertFalse(root.findViewById(R.id.acceptButton).isEnabled());

        ((CheckBox) root.findViewById(R.id.acceptCheckbox)).setChecked(true);
        root.findViewById(R.id.acceptButton).performClick();
        waitFor(() -> "Vielen Dank. Sie können jetzt Dateien versenden.".equals(alertText()));
        pressAlertButton();

        assertEquals(Collections.singletonList("disclaimer true"), host.calls);
        cPortLoginRequestData login = new cPortLoginRequestData(activity);
        login.tp = 1;
        login.UserName = "anna.berger";
        login.Password = "Sommer2024!";
        // A fresh login reply now reports ChatUploadDisclaimerAccepted as 1.
        assertEquals(1, post("/Api/Portal/RegisterPortalUserV6?", login).Obj.getInt("ChatUploadDisclaimerAccepted"));
    }

    @Test
    public void captionGoesWithTheFileAndItsKind() throws Exception {
        // A document URI with a file name: the name is shown, and sending reports the URI, the
        // caption and kind 1.
        FileCaptionFragment document = new FileCaptionFragment();
        Bundle args = new Bundle();
        args.putString("fileUri", "content://downloads/vertrag.pdf");
        args.putString("fileName", "Vertrag.pdf");
        document.setArguments(args);
        View root = show(document, R.style.AppTheme_Black_FullScreenDialog).requireView();
        assertEquals("Vertrag.pdf", ((TextView) root.findViewById(R.id.fileCaption_text)).getText().toString());
        ((EditText) root.findViewById(R.id.fileCaption_captionInput)).setText("Bitte unterschreiben");
        root.findViewById(R.id.fileCaption_btnSend).performClick();

        // A real 30×60 PNG in the cache directory gives the image caption screen something it can
        // decode.
        File photo = new File(activity.getCacheDir(), "foto.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(30, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FileCaptionFragment image = new FileCaptionFragment();
        args = new Bundle();
        args.putString("fileUri", Uri.fromFile(photo).toString());
        // No fileName and no caption are given, so the reported call has an empty caption between
        // two spaces and kind 2.
        image.setArguments(args);
        root = show(image, R.style.AppTheme_Black_FullScreenDialog).requireView();
        assertTrue(((ImageView) root.findViewById(R.id.fileImage_image)).getDrawable() != null);
        root.findViewById(R.id.fileCaption_btnSend).performClick();

        assertEquals(List.of("send content://downloads/vertrag.pdf Bitte unterschreiben 1", "send " + Uri.fromFile(photo) + "  2"), host.calls);
    }

    @Test
    public void sentImageIsFetchedAndShownUpright() throws Exception {
        login("anna.berger", "Sommer2024!");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The uploaded bitmap is 80 wide and 40 high.
        Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        cSendChatRequest send = new cSendChatRequest(activity);
        send.SessionID = sessionId();
        send.rcpt = "mik-1001";
        send.file_typ = "2";
        CFileUploadInfo file = new CFileUploadInfo();
        file.FileName = "lager";
        file.FileExt = ".png";
        file.Data = png.toByteArray();
        Map<String, String> fields = new HashMap<>();
        // PostData carries the encoded request fields, and uploadMultipart sends them along with
        // the file and calls back with the server's reply.
        fields.put("PostData", PortalUtils.buildEncodedParams(activity, send));
        DefaultResponseObj[] sent = new DefaultResponseObj[1];
        PortalUtils.uploadMultipart(activity, "/Api/Portal/sendChatWithFile?", fields, new ArrayList<>(List.of(file)), r -> sent[0] = r);
        waitFor(() -> sent[0] != null);
        cgetChatListeRequest chat = new cgetChatListeRequest(activity);
        chat.SessionID = sessionId();
        chat.rcpt = "mik-1001";
        JSONArray messages = post("/Api/Portal/getChatListeV2?", chat).Obj.getJSONArray("List");

        FileImageFragment dialog = new FileImageFragment();
        Bundle args = new Bundle();
        // The newest message in the chat is the upload, and its id tells the dialog which image to
        // fetch.
        args.putString("sMsgId", messages.getJSONObject(messages.length() - 1).getString("id"));
        args.putString("sImageName", "lager.png");
        dialog.setArguments(args);
        View root = show(dialog, R.style.AppTheme_Black_FullScreenDialog).requireView();
        ImageView image = root.findViewById(R.id.fileImage_image);
        // The image view only becomes visible once the fetch has finished.
        waitFor(() -> image.getVisibility() == View.VISIBLE);

        Drawable shown = image.getDrawable();
        // The test expects the shown drawable to be taller than it is wide, although the uploaded
        // bitmap is wider than tall.
        assertTrue(shown.getIntrinsicHeight() > shown.getIntrinsicWidth());
        assertEquals(View.VISIBLE, root.findViewById(R.id.fileImage_btnSave).getVisibility());
        // Closing reports "done" to the host.
        root.findViewById(R.id.fragmentHeader_btnClose).performClick();
        assertEquals(Collections.singletonList("done"), host.calls);
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void dialogsRecreatedByARotationShowWhatTheyWereOpenedWith() {
        login("anna.berger", "Sommer2024!");
        // One bundle holds every key that any of the six dialogs reads, and each dialog gets its
        // own copy.
        Bundle args = new Bundle();
        args.putString("sSelectedAccount", "acc-muc");
        args.putString("sSelectedAccountName", "Team München");
        args.putString("sRcpt", "mik-1001");
        args.putString("sName", "Jonas Weber");
        args.putString("fileUri", "content://downloads/vertrag.pdf");
        args.putString("fileName", "Vertrag.pdf");
        args.putString("sMsgId", "m-1");
        args.putString("sImageName", "lager.png");
        for (BaseFragment dialog : new BaseFragment[]{new ChatFragment(), new ChatComposeFragment(), new ContactPickerFragment(),
                new ArchivedChatsFragment(), new FileCaptionFragment(), new FileImageFragment()}) {
            dialog.setArguments(new Bundle(args));
            show(dialog, R.style.DialogFullScreenWhite);
        }

        // After recreate, each restored dialog must show the value it was opened with.
        recreate(); // as a rotation does
        assertEquals("Jonas Weber", text(restored(ChatFragment.class), R.id.tvName));
        assertEquals("Team München", text(restored(ChatComposeFragment.class), R.id.accountNameView));
        assertEquals("Team München", text(restored(ContactPickerFragment.class), R.id.treeLabel));
        assertEquals("acc-muc", restored(ArchivedChatsFragment.class).selectedAccount);
        assertEquals("Vertrag.pdf", text(restored(FileCaptionFragment.class), R.id.fileCaption_text));
        assertEquals("lager.png", text(restored(FileImageFragment.class), R.id.fragmentHeader_lblTitle));
    }

    @Test
    public void conversationTakesTheKeyboardsInsetsAndKeepsReloadingAfterASend() {
        login("anna.berger", "Sommer2024!");
        // The foreground state is set before the chat is shown.
        ThisApplication.setForeground(); // as MainActivity's onResume does
        ChatFragment chat = new ChatFragment();
        Bundle args = new Bundle();
        args.putString("sRcpt", "mik-1001");
        chat.setArguments(args);
        View root = show(chat, R.style.DialogFullScreenWhite).requireView();
        // Empty insets are dispatched to the root so its inset handling runs.
        root.dispatchApplyWindowInsets(new WindowInsets.Builder().build()); // as when the keyboard shows
        ListView messages = root.findViewById(R.id.liListView);
        waitFor(() -> messages.getAdapter().getCount() > 0);
        int before = messages.getAdapter().getCount();
        ((EditText) root.findViewById(R.id.etMessage)).setText("Ja, nehmen Sie den Stapler 3.");
        root.findViewById(R.id.btSend).performClick();
        // The sent message is added to the list.
        waitFor(() -> messages.getAdapter().getCount() > before);

        int sent = messages.getAdapter().getCount();
        // This message is posted straight to the server, outside the dialog.
        cSendChatRequest other = new cSendChatRequest(activity); // written from another device
        other.SessionID = sessionId();
        other.rcpt = "mik-1001";
        other.CText = "Und bitte den Schlüssel abgeben.";
        assertEquals(0, post("/Api/Portal/sendChatV2?", other).Code);
        // Advancing the main looper's clock by 30 seconds runs the list's scheduled reload, which
        // picks up the new message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> messages.getAdapter().getCount() > sent);
    }

    @Test
    public void uploadFailingAfterTheComposeScreenWasClosedShowsItsError() throws Exception {
        login("anna.berger", "Sommer2024!");
        ChatComposeFragment compose = new ChatComposeFragment();
        compose.setArguments(new Bundle());
        show(compose, R.style.DialogFullScreenWhite);
        // A single recipient is selected before the send.
        compose.onContactsSelected(new JSONArray("[{\"rcpt\":\"mik-1001\"}]"));
        File photo = new File(activity.getCacheDir(), "lager.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(30, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop(); // the network goes away

        // The upload starts with the server stopped, and the screen is closed straight after.
        compose.onSend(Uri.fromFile(photo), "", "2");
        compose.dismiss(); // closed at once
        idle();
        assertFalse(compose.isAdded());
        // The upload error still appears as an alert after the screen has gone.
        waitFor(() -> new DefaultResponseObj().ErrorText.equals(alertText()));
    }

    @Test
    public void listsThatCouldNotLoadTakeASearchASaveAndSelectAll() {
        login("anna.berger", "Sommer2024!");
        server.stop(); // the network goes away
        Bundle args = new Bundle();
        args.putString("sSelectedAccount", "");
        // Each of the three list dialogs is shown with the server stopped, so its list never
        // loads.
        for (BaseFragment dialog : new BaseFragment[]{new ChatAccountsFragment(), new ArchivedChatsFragment(), new ContactPickerFragment()}) {
            dialog.setArguments(new Bundle(args));
            View root = show(dialog, R.style.DialogFullScreenWhite).requireView();
            ((SearchView) root.findViewById(R.id.searchView)).setQuery("Weber", false);
            // In the contact picker, filterLayout acts as select-all; the other two dialogs get
            // their save button.
            root.findViewById(dialog instanceof ContactPickerFragment ? R.id.filterLayout : R.id.saveButton).performClick(); // select all / save
            // Searching and then saving or selecting all on an unloaded list leaves it empty.
            assertEquals(0, ((ListView) root.findViewById(R.id.listView)).getCount());
        }
        // None of these actions reaches the host.
        assertEquals(Collections.emptyList(), host.calls);
    }

    @Test
    public void photoThatCannotBeReadStillOpensItsCaptionAndGoesOn() {
        FileCaptionFragment caption = new FileCaptionFragment();
        Bundle args = new Bundle();
        // A content URI that cannot be read still opens the caption screen, and sending reports it
        // with an empty caption and kind 2.
        args.putString("fileUri", "content://media/fotos/17");
        caption.setArguments(args);
        View root = show(caption, R.style.AppTheme_Black_FullScreenDialog).requireView();
        root.findViewById(R.id.fileCaption_btnSend).performClick();
        assertEquals(List.of("send content://media/fotos/17  2"), host.calls);
    }
}
