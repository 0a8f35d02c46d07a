/*
 * Robolectric tests of the chat overview and conversation adapters. Rows are inflated into a
 * FrameLayout with a real activity as context, and their views are clicked directly. Each listener
 * callback is recorded into calls, and each test compares the whole ordered sequence at its end,
 * so both missing and extra callbacks fail. The last test checks that rows still draw with an
 * empty name, an image that cannot be read, and no listener at all.
 */
package app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AppCompatActivity;
import selronor.randstad.com.selronor.R;

@RunWith(RobolectricTestRunner.class)
public class ChatAdaptersTest {

    /**
     * A real AppCompat activity supplies the theme the row layouts need to inflate.
     */
    private final Context context = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final FrameLayout parent = new FrameLayout(context);
    /**
     * JUnit creates a new instance for each test method, so this list starts empty in every test.
     */
    private final List<String> calls = new ArrayList<>();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void overviewGroupsConversationsAndAccountsWithTheirActions() throws Exception {
        ChatListAdapter adapter = new ChatListAdapter(context, new ChatListAdapter.ChatActionListener() {
            public void onShowAll() { calls.add("showAll"); }
            public void onClearAll() { calls.add("clearAll"); }
            public void onItemOpen(int pos) { calls.add("open " + pos); }
            public void onDetailsClick(int pos) { calls.add("details " + pos); }
            public void onPinClick(int pos) { calls.add("pin " + pos); }
            public void onMoreClick(int pos) { calls.add("more " + pos); }
        });
        // Group 0 holds two conversations, and only the first has a badge. Group 1 holds one
        // silenced account.
        JSONArray groups = new JSONArray("[[{\"Name\":\"Max Muster\",\"Text1\":\"Hallo\",\"badge\":2},{\"Name\":\"Eva Roth\",\"Text1\":\"Danke\"}],"
                + "[{\"Name\":\"Filiale Köln\",\"isSilenced\":1}]]");
        adapter.setData(groups, "", "", 0);

        assertEquals(2, adapter.getGroupCount());
        assertEquals(2, adapter.getChildrenCount(0));
        View header0 = adapter.getGroupView(0, true, null, parent);
        // Without a chosen account, the group 0 header shows the no-active text and hides its
        // trash button. The group 1 trash button reports showAll.
        assertEquals(context.getString(R.string.chatlist_no_active), text(header0, R.id.groupName));
        assertEquals(View.INVISIBLE, header0.findViewById(R.id.trashButton).getVisibility());
        View header1 = adapter.getGroupView(1, false, null, parent);
        assertEquals(context.getString(R.string.chatlist_pin_parents), text(header1, R.id.groupName));
        header1.findViewById(R.id.trashButton).performClick();

        View chat = adapter.getChildView(0, 1, true, null, parent);
        // The txtChar view shows the first letter of the conversation's Name.
        assertEquals("E", text(chat, R.id.txtChar));
        // A row without a badge field hides txtBadge, while the first row shows its badge count of
        // 2.
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.txtBadge).getVisibility());
        assertEquals("2", text(adapter.getChildView(0, 0, false, null, parent), R.id.txtBadge));
        // The row click reports open with the child position 1, and the more button on a
        // conversation reports details 1.
        chat.findViewById(R.id.chatItemLayout).performClick();
        chat.findViewById(R.id.btnMore).performClick();

        View account = adapter.getChildView(1, 0, true, null, parent);
        // A silenced account shows the silence text. Its row click reports pin 0 and its more
        // button reports more 0.
        assertEquals(context.getString(R.string.mgs_silence_txt), text(account, R.id.txtState));
        account.findViewById(R.id.mainLayout2).performClick();
        account.findViewById(R.id.btnMore).performClick();

        // an account chosen and archived chats present: its name heads group 0, whose trash clears all
        groups.put(1, new JSONArray("[{\"typ\":-2}]"));
        // The chosen account's name now heads group 0, and its trash button reports clearAll
        // instead of showAll.
        adapter.setData(groups, "", "Filiale Köln", 1);
        View chosen = adapter.getGroupView(0, true, null, parent);
        assertEquals("Filiale Köln", text(chosen, R.id.groupName));
        chosen.findViewById(R.id.trashButton).performClick();
        // A row with typ -2 shows the no-pin text in descr_txt.
        assertEquals(context.getString(R.string.txt_msg_nopin), text(adapter.getChildView(1, 0, true, null, parent), R.id.descr_txt));

        assertEquals(List.of("showAll", "open 1", "details 1", "pin 0", "more 0", "clearAll"), calls);
    }

    @Test
    public void conversationOffersLoadMoreLongPressAndRecall() throws Exception {
        MessageAdapter adapter = new MessageAdapter(context, new MessageAdapter.MessageActions() {
            public void onLoadMoreClick(int count) { calls.add("more " + count); }
            public void onDocumentClick(String id) { calls.add("document " + id); }
            public void onImageClick(String id, String name) { calls.add("image " + id); }
            public void onMessageLongPress(String id) { calls.add("select " + id); }
            public void onRecallClick(String id) { calls.add("recall " + id); }
        });
        // The rows are a load-more row (msgtyp 2), a received text, an own text, and a received
        // document (msgtyp 3, file_type 1).
        JSONArray messages = new JSONArray("[{\"msgtyp\":2,\"Text1\":\"Ältere laden\"},"
                + "{\"id\":\"m1\",\"Text1\":\"Von Ihnen\",\"isMine\":0,\"Datum\":\"08:01\"},"
                + "{\"id\":\"m2\",\"Text1\":\"Von mir\",\"isMine\":1,\"Datum\":\"08:05\"},"
                + "{\"id\":\"m3\",\"Text1\":\"Vertrag\",\"isMine\":0,\"msgtyp\":3,\"file_type\":1}]");
        adapter.setItems(messages);

        // Load more reports 4 here, which is the length of the array.
        adapter.getView(0, null, parent).findViewById(R.id.mainListLayout).performClick();
        // A long press on a received message records nothing, so only the own message m2 adds
        // select.
        adapter.getView(1, null, parent).findViewById(R.id.txtMessage).performLongClick();
        View mine = adapter.getView(2, null, parent);
        // An own message's time gets a space and a check mark appended.
        assertEquals("08:05 \u2713", text(mine, R.id.txtDate));
        mine.findViewById(R.id.txtMessage).performLongClick();
        View document = adapter.getView(3, null, parent);
        assertEquals(View.VISIBLE, document.findViewById(R.id.iconDoc).getVisibility());
        // A click on a document row reports document with its id.
        document.findViewById(R.id.mainListLayout).performClick();

        // with m2 selected only m2 offers the recall button, and nothing else reacts
        adapter.updateChat("m2", messages);
        View selected = adapter.getView(2, null, parent);
        // The recall button of the selected message reports recall m2.
        selected.findViewById(R.id.btnCancel).performClick();
        assertEquals(null, adapter.getView(1, null, parent).findViewById(R.id.btnCancel));
        // While m2 is selected, clicking the document adds no second document call.
        adapter.getView(3, null, parent).findViewById(R.id.mainListLayout).performClick();

        // Every click above appears exactly once and in this order. The long press on m1 and the
        // document click during the selection add nothing.
        assertEquals(List.of("more 4", "select m2", "document m3", "recall m2"), calls);
    }

    @Test
    public void rowsWithAnEmptyNameOrAnUnreadableImageStillDraw() throws Exception {
        // A null listener is enough here, because only drawing is tested.
        ChatListAdapter overview = new ChatListAdapter(context, null);
        overview.setData(new JSONArray("[[{\"Name\":\"\",\"Text1\":\"Hallo\"}]]"), "", "", 0);
        // An empty Name gives an empty initial instead of an exception.
        assertEquals("", text(overview.getChildView(0, 0, true, null, parent), R.id.txtChar));

        MessageAdapter conversation = new MessageAdapter(context, null);
        // Both image rows (file_type 2) carry data that is not a readable picture, yet each must
        // still get some drawable in iconDoc.
        conversation.setItems(new JSONArray("[{\"id\":\"m5\",\"msgtyp\":3,\"file_type\":2,\"file_data\":\"kein Bild\"},"
                + "{\"id\":\"m6\",\"msgtyp\":3,\"file_type\":2,\"file_data\":\"abcde\"}]"));
        for (int i = 0; i < 2; i++)
            assertNotNull(((ImageView) conversation.getView(i, null, parent).findViewById(R.id.iconDoc)).getDrawable());
    }
}
