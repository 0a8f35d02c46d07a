/*
 * Robolectric UI tests of the chat screens. Each test starts from the chat overview that the
 * set-up opens after a fresh login, drives it with clicks, search queries and typed text, and
 * checks the result through the overview's expandable list adapter. In that adapter, group 0 holds
 * conversation rows and group 1 holds account rows. Steps whose result comes back from the server
 * are wrapped in waitFor conditions, and settle follows screen changes before fragments are looked
 * up. Each test stops the app afterwards, so no state carries over between tests.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static selronor.randstad.com.selronor.LoggedInApp.settle;
import static selronor.randstad.com.selronor.LoggedInApp.waitFor;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.adapters.ChatListAdapter;
import selronor.randstad.com.selronor.LoggedInApp;
import selronor.randstad.com.selronor.MainActivity;
import selronor.randstad.com.selronor.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatScreensTest {
    private LoggedInApp app;
    private MainActivity activity;
    /**
     * Reassigned when the overview is reopened, because the fragment found in set-up is then no
     * longer the one on screen.
     */
    private ChatOverviewFragment overview;

    @Before
    public void openOverview() throws Exception {
        app = LoggedInApp.login("anna.berger", "Sommer2024!");
        activity = app.open(16);
        // Right after opening, the container holds the overview; any other fragment there makes
        // this cast throw ClassCastException.
        overview = (ChatOverviewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Waits until group 0 holds more than one conversation, so assertions on the full list
        // never see a partly loaded adapter.
        waitFor(() -> conversations().getChildrenCount(0) > 1);
    }

    @After
    public void stop() {
        app.stop();
    }

    private ChatListAdapter conversations() {
        // Goes through the overview field on every call, so after the field is refreshed the
        // helper reads the new fragment's list.
        return (ChatListAdapter) ((ExpandableListView) overview.getView().findViewById(R.id.cview_chat_overview)).getExpandableListAdapter();
    }

    /** "name;" per conversation row, or with lastMessage "name: last message;". */
    private String conversationNames(boolean lastMessage) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < conversations().getChildrenCount(0); i++) {
            // Builds a fresh row per index with no convertView, so the text comes from the
            // adapter's data and not from rows on screen; two rows give "A;B;", or "A: hi;B: ok;"
            // with lastMessage.
            View row = conversations().getChildView(0, i, false, null, null);
            names.append(((TextView) row.findViewById(R.id.txtChatName)).getText());
            if (lastMessage) names.append(": ").append(((TextView) row.findViewById(R.id.txtLastmsg)).getText());
            names.append(';');
        }
        return names.toString();
    }

    private String conversationNames() {
        return conversationNames(false);
    }

    /**
     * Returns the first fragment of the type that the activity's fragment manager holds, and fails
     * the test when there is none; fragments shown as dialogs are found the same way.
     */
    private <T extends Fragment> T shown(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * Joins the txtMessage text of each adapter position, one per line; a row without that view
     * adds an empty line.
     */
    private static String texts(ListView list) {
        StringBuilder all = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView text = adapter.getView(i, null, list).findViewById(R.id.txtMessage);
            all.append(text == null ? "" : text.getText()).append('\n');
        }
        return all.toString();
    }

    @Test
    public void overviewListsTheConversationsAndAccounts() throws Exception {
        // The expected string fixes both the order and the number of conversation rows, and group
        // 1 must hold exactly one account row.
        assertEquals("Jonas Weber;Lea Schmid;", conversationNames());
        assertEquals(1, conversations().getChildrenCount(1));
        LoggedInApp.savePng(activity.getWindow().getDecorView(), "chat_overview");
    }

    @Test
    public void searchKeepsConversationsWhoseNameOrLastMessageMatches() {
        SearchView search = overview.getView().findViewById(R.id.search_view_view);
        // With submit false the filter applies as the text changes; the first query matches a last
        // message, and the second, in lowercase, matches a capitalized name, which shows the match
        // ignores case.
        search.setQuery("stapler", false);
        assertEquals("Jonas Weber;", conversationNames());
        search.setQuery("schmid", false);
        assertEquals("Lea Schmid;", conversationNames());

        // Going home and reopening through the drawer creates a new overview, which then loads
        // while the server is stopped.
        activity.onBackPressed(); // home
        settle();
        app.server.stop(); // the network goes away: the overview opened anew gets no list
        activity.onDrawerItemSelected(0, 16);
        settle();
        // The reopened overview is a new instance, so the field is refreshed before
        // conversations() reads it again.
        overview = (ChatOverviewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ((SearchView) overview.getView().findViewById(R.id.search_view_view)).setQuery("stapler", false);
        // With no list loaded the adapter has no groups at all, and a search on that empty state
        // must not fail.
        assertEquals(0, conversations().getGroupCount());
    }

    @Test
    public void messageSentInAConversationShowsInTheReloadedListAndCanBeRecalled() throws Exception {
        // Clicking the first conversation row opens the conversation; settle lets that transaction
        // run before shown() looks for it.
        conversations().getChildView(0, 0, false, null, null).findViewById(R.id.chatItemLayout).performClick();
        settle();
        ChatFragment chat = shown(ChatFragment.class);
        ListView messages = chat.getView().findViewById(R.id.liListView);
        // The history contains this text already; the sent text is longer, so the later wait only
        // passes once the sent message appears.
        waitFor(() -> texts(messages).contains("Stapler 3"));

        ((EditText) chat.getView().findViewById(R.id.etMessage)).setText("Ja, bitte Stapler 3.");
        chat.getView().findViewById(R.id.btSend).performClick();
        waitFor(() -> texts(messages).contains("Ja, bitte Stapler 3."));
        LoggedInApp.savePng(chat.getDialog().getWindow().getDecorView(), "chat_conversation");

        // The message just sent is taken to be the last position; each getView builds a new row
        // for it, the long click comes before the cancel click, and the wait checks that the text
        // leaves the list.
        int last = messages.getAdapter().getCount() - 1;
        messages.getAdapter().getView(last, null, messages).findViewById(R.id.txtMessage).performLongClick();
        messages.getAdapter().getView(last, null, messages).findViewById(R.id.btnCancel).performClick();
        waitFor(() -> !texts(messages).contains("Ja, bitte Stapler 3."));
    }

    @Test
    public void pinnedAccountShowsItsConversationsWithoutTheAbsenceReplyItem() {
        // Clicking the first account row of group 1 switches the overview to that account's
        // conversations.
        conversations().getChildView(1, 0, false, null, null).findViewById(R.id.mainLayout2).performClick();
        waitFor(() -> conversationNames().equals("Mehmet Yilmaz;")); // the conversations of Team München
        // The overview's menu field must show the new-message item hidden while one account is
        // shown.
        assertFalse(overview.menu.findItem(R.id.new_message).isVisible());
    }

    @Test
    public void accountsSavedWhileASearchIsTypedKeepTheAccountsOutsideTheSearch() {
        // getGroupView builds the header of group 1, whose button opens the account chooser.
        conversations().getGroupView(1, true, null, null).findViewById(R.id.trashButton).performClick(); // the accounts header button
        settle();
        View accounts = shown(ChatAccountsFragment.class).getView();
        ((SearchView) accounts.findViewById(R.id.searchView)).setQuery("Augsburg", false);
        ListView list = accounts.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick(); // ticks Team Augsburg; Team München, outside the search, stays ticked
        accounts.findViewById(R.id.saveButton).performClick();
        // Two account rows in group 1 show that the account hidden by the search stayed selected
        // and was saved together with the one ticked.
        waitFor(() -> conversations().getChildrenCount(1) == 2); // the overview reloads both visible accounts from the server
    }

    @Test
    public void newMessageGoesToEveryWorkerPickedInTheContactPicker() {
        activity.findViewById(R.id.action_person).performClick(); // the menu item in the toolbar
        settle();
        ChatComposeFragment compose = shown(ChatComposeFragment.class);
        compose.getView().findViewById(R.id.recipientPicker).performClick();
        settle();
        ContactPickerFragment picker = shown(ContactPickerFragment.class);
        ListView contacts = picker.getView().findViewById(R.id.listView);
        // Waits for the contacts to load; more than two rows means that each search below really
        // hides other rows.
        waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() > 2);
        for (String name : new String[]{"Lea Schmid", "Mehmet Yilmaz"}) {
            ((SearchView) picker.getView().findViewById(R.id.searchView)).setQuery(name, false); // hides the worker ticked before
            // Clicks only the row whose name equals the searched text exactly, even if the search
            // leaves several rows.
            for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
                View row = contacts.getAdapter().getView(i, null, contacts);
                if (((TextView) row.findViewById(R.id.mri_name)).getText().toString().equals(name)) row.performClick();
            }
        }
        picker.getView().findViewById(R.id.applyButton).performClick();
        settle();
        // Both workers stay picked, although each search hid the other, so the compose list holds
        // two recipient rows.
        assertEquals(2, ((ListView) compose.getView().findViewById(R.id.listView)).getAdapter().getCount());

        ((EditText) compose.getView().findViewById(R.id.messageText)).setText("Morgen beginnt die Schicht um 7 Uhr.");
        compose.getView().findViewById(R.id.sendButton).performClick();
        // Each picked worker must end with a conversation whose last message is the sent text;
        // contains is used because other rows may lie between the two.
        waitFor(() -> conversationNames(true).contains("Mehmet Yilmaz: Morgen beginnt die Schicht um 7 Uhr.;")
                && conversationNames(true).contains("Lea Schmid: Morgen beginnt die Schicht um 7 Uhr.;"));
        // A successful send removes the compose fragment.
        assertFalse(compose.isAdded());
    }
}
