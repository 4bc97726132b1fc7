/*
 * Tests the chat screens with the fixed account 13800000001, whose messages carry sender id "1".
 * Social.Peer objects act as other users' apps: 13800000002 with id "2", called bob, and
 * 13800000003 with id "3". Peers send frames built by Social.frame(type, from, to, text, extand).
 * In these tests, type 2 is a one-to-one message, type 5 a friend request and type 6 a group
 * message. Each test reads the app's lists through Social.row and Social.text, and assertMessage
 * checks which side's bubble shows a message. The file test reuses FilePickerTest.page and
 * returnTo to drive the picker and deliver its result back to the chat.
 */
package com.lorbeza.com.cn.social;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorbeza.com.cn.AppConfig;
import com.lorbeza.com.cn.AppStart;
import com.lorbeza.com.cn.Jobs;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.activity.ChatActivity;
import com.lorbeza.com.cn.activity.GroupChatActivity;
import com.lorbeza.com.cn.activity.HomeActivity;
import com.lorbeza.com.cn.entity.Conversation;
import com.lorbeza.com.cn.fragment.ContactsFragment;
import com.lorbeza.com.cn.view.tree.TreeNode;
import com.study.fileselectlibrary.LocalFileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Recent chats, one-to-one chat, a file in a chat, and the contacts tree (issue 8, jobs 1, 2, 3 and 7). */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * JUnit calls this before each test, so Jobs.start() runs once per test.
     */
    @Before
    public void setUp() throws Exception {
        Jobs.start();
    }

    /** Job 1: none shows the empty text; after each chat its row shows title, last message and time (rows of both layouts). */
    @Test
    public void recentChatsShowEachConversationsNewestState() throws Exception {
        HomeActivity home = Jobs.logIn(AppStart.launch(), "13800000001", "123456");
        // Tab 0 of the community page holds the recent-chats list, which Social.recentChats
        // returns.
        Social.community(home, 0);
        ListView list = Social.recentChats(home);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
        ArrayList<View> found = new ArrayList<>();
        // The empty view must contain the "暂无消息" text exactly once.
        list.getEmptyView().findViewsWithText(found, "暂无消息", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        // a friend request's row first: the chat row then reuses a view of the other row layout
        Social.Peer bob = new Social.Peer("13800000002");
        bob.send(Social.frame(5, "2", "1", "alice", "{}"));
        Jobs.waitUntil(() -> list.getAdapter().getCount() == 1);
        Social.layout();
        // The friend-request row shows its tv_add button; this row's layout is the one the chat
        // row later has to rebind.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tv_add).getVisibility());
        bob.close();

        // There are two rounds with different texts. In the second, the count stays at 2, which
        // shows that the existing carol row is updated rather than a new row added.
        for (String text : new String[]{"早上好", "晚上好"}) {
            ChatActivity chat = Social.openChat(home, "carol");
            Social.send(chat, R.id.input_text, text);
            chat.onBackPressed();
            // Returning to tab 0 reloads the list from the stored conversations.
            Social.community(home, 0);
            // the stored chat first, then the request, which the server still lists as pending
            Jobs.waitUntil(() -> list.getAdapter().getCount() == 2);
            Social.layout();
            // After layout, both rows exist as child views, not only as adapter items.
            assertEquals(2, list.getChildCount());
            View row = list.getChildAt(0);
            assertEquals("carol", Social.text(row, R.id.tv_title));
            assertEquals(text, Social.text(row, R.id.tv_content));
            // The time is shown as relative text ending in "分钟前".
            assertTrue(Social.text(row, R.id.tv_time).endsWith("分钟前"));
        }
        // Once rows exist, the empty view is hidden.
        assertEquals(View.GONE, list.getEmptyView().getVisibility());
    }

    /** Job 2: sent on the right, received from the other user's app on the left, both in the history when reopened. */
    @Test
    public void chatOneToOne() throws Exception {
        Social.Peer bob = new Social.Peer("13800000002");
        HomeActivity home = Jobs.logIn(AppStart.launch(), "13800000001", "123456");
        ChatActivity chat = Social.openChat(home, "bob");
        ListView messages = (ListView) chat.findViewById(R.id.msg_list_view);
        Social.send(chat, R.id.input_text, "你好 bob");
        // The message shows in the right-hand bubble as soon as it is sent, before bob receives
        // it.
        assertMessage(messages, 0, R.id.right_msg, "你好 bob");
        // bob.await blocks until a frame matches the test; Social.msg takes the message map out of
        // the frame, which the next checks read.
        Map<String, Object> frame = bob.await(f -> "你好 bob".equals(Social.msg(f).get("msg"))), got = Social.msg(frame);
        assertEquals("1", got.get("senderId"));
        assertEquals("2", got.get("receiverId"));
        // The frame's extand field carries the sender's name as JSON.
        assertEquals("{\"myName\":\"alice\"}", frame.get("extand"));

        bob.send(Social.frame(2, "2", "1", "你好 alice", null));
        // The reply arrives over bob's connection off the main thread, so the test polls until the
        // second row exists.
        Jobs.waitUntil(() -> messages.getAdapter().getCount() == 2);
        assertMessage(messages, 1, R.id.left_msg, "你好 alice");

        chat.onBackPressed();
        Social.community(home, 0);
        ListView list = Social.recentChats(home);
        // Reopening from the recent-chats row loads the history from storage, which must keep
        // order and sides: sent on the right, received on the left.
        Social.tap(list, 0);
        ChatActivity again = Jobs.next(home, ChatActivity.class);
        ListView history = (ListView) again.findViewById(R.id.msg_list_view);
        assertEquals(2, history.getAdapter().getCount());
        assertMessage(history, 0, R.id.right_msg, "你好 bob");
        assertMessage(history, 1, R.id.left_msg, "你好 alice");
        bob.close();
    }

    /** Messages received while their chat is closed are kept: the row names the sender, reloads on each, and opens the chat with them. */
    @Test
    public void messagesToAClosedChatAreKept() throws Exception {
        Social.Peer bob = new Social.Peer("13800000002");
        HomeActivity home = Jobs.logIn(AppStart.launch(), "13800000001", "123456");
        String bobsName = "{\"myName\":\"bob\"}";
        // bob's message arrives before the recent list is opened; its extand gives the name the
        // row shows as its title.
        bob.send(Social.frame(2, "2", "1", "在吗", bobsName));
        Social.community(home, 0);
        ListView list = Social.recentChats(home);
        Jobs.waitUntil(() -> lastMessage(list).equals("在吗"));
        bob.send(Social.frame(2, "2", "1", "明天见", bobsName));
        // A second message to the same closed chat replaces the row's last message and does not
        // add a row.
        Jobs.waitUntil(() -> lastMessage(list).equals("明天见"));
        assertEquals("bob", Social.text(Social.row(list, 0), R.id.tv_title));

        Social.tap(list, 0);
        ChatActivity chat = Jobs.next(home, ChatActivity.class);
        // The row opens the chat from user "1" to user "2", so later messages go to bob.
        assertEquals("1", chat.getIntent().getStringExtra("sendId"));
        assertEquals("2", chat.getIntent().getStringExtra("acceptId"));
        ListView history = (ListView) chat.findViewById(R.id.msg_list_view);
        // Both messages received while the chat was closed are in the history, on the left.
        assertEquals(2, history.getAdapter().getCount());
        assertMessage(history, 0, R.id.left_msg, "在吗");
        assertMessage(history, 1, R.id.left_msg, "明天见");
        bob.close();
    }

    /** The first row's last message (stored chats come before friend requests), or "". */
    private static String lastMessage(ListView list) {
        // String.valueOf turns a null last message into "null" instead of throwing, so the polling
        // loop keeps waiting.
        return list.getAdapter().getCount() == 0 ? "" : String.valueOf(((Conversation) list.getAdapter().getItem(0)).getLastMessage());
    }

    /** Job 3: the picker opens with max 1; the chosen file is uploaded and its address reaches the other user; nothing chosen does nothing; the reopened chat still shows it. */
    @Test
    public void sendAFileInAChat() throws Exception {
        TestMedia.install();
        // The returned File is kept so its bytes can be compared with what the upload address
        // serves.
        File photo = TestMedia.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "garden.png", "image/png", 3000, 1_700_000_000L);
        Social.Peer bob = new Social.Peer("13800000002");
        HomeActivity home = Jobs.logIn(AppStart.launch(), "13800000001", "123456");
        ChatActivity chat = Social.openChat(home, "bob");
        ListView messages = (ListView) chat.findViewById(R.id.msg_list_view);

        chat.findViewById(R.id.action_more).performClick();
        LocalFileActivity picker = Jobs.next(chat, LocalFileActivity.class);
        // The chat must ask for at most one file; a missing extra would read as 0 and fail.
        assertEquals(1, picker.getIntent().getIntExtra("max", 0));
        // Tab 2 is the pictures tab in FilePickerTest's TABS order.
        ListView files = FilePickerTest.page(picker, 2);
        Social.tap(files, 0);
        picker.findViewById(com.study.fileselectlibrary.R.id.bt_send).performClick();
        // The chat's onActivityResult receives the picker's result, which adds the image message.
        FilePickerTest.returnTo(chat, picker);
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals(View.VISIBLE, Social.row(messages, 0).findViewById(R.id.img_right).getVisibility());

        Map<String, Object> got = Social.msg(bob.await(f -> Social.msg(f).get("imgUrl") != null));
        assertEquals("garden.png", got.get("msg"));
        // messageType is compared as 1.0 because numbers in the parsed frame are doubles.
        assertEquals(1.0, got.get("messageType"));
        String url = (String) got.get("imgUrl");
        assertTrue(url, url.startsWith(AppConfig.FILE_URL));
        // Downloading from the address must give the same bytes as the original photo, so the
        // upload is complete.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }

        chat.findViewById(R.id.action_more).performClick();
        picker = Jobs.next(chat, LocalFileActivity.class);
        picker.findViewById(com.study.fileselectlibrary.R.id.tv_back).performClick();
        // Going back from the picker without choosing hands a result to the chat that adds no
        // message, so the count stays 1.
        FilePickerTest.returnTo(chat, picker);
        assertEquals(1, messages.getAdapter().getCount());

        chat.finish();
        // The file message is kept in history, so a freshly opened chat still shows it on the
        // right.
        ListView reopened = (ListView) Social.openChat(home, "bob").findViewById(R.id.msg_list_view);
        assertEquals(1, reopened.getAdapter().getCount());
        assertEquals(View.VISIBLE, Social.row(reopened, 0).findViewById(R.id.img_right).getVisibility());
        bob.close();
    }

    /** Routing: an open chat shows only its peer's one-to-one messages, an open group chat only its group's. */
    @Test
    public void framesReachOnlyTheirChat() throws Exception {
        Social.Peer bob = new Social.Peer("13800000002");
        Social.Peer carol = new Social.Peer("13800000003");
        // Each peer makes its own group with user 1, which gives two group ids to route between.
        String withBob = groupWith(bob), withCarol = groupWith(carol);
        HomeActivity home = Jobs.logIn(AppStart.launch(), "13800000001", "123456");
        // Both screens are opened directly: a one-to-one chat with user "2" and a group chat for
        // bob's group.
        ChatActivity chat = Social.start(ChatActivity.class, new Intent().putExtra("sendId", "1").putExtra("acceptId", "2")
                .putExtra("acceptUserName", "bob"));
        GroupChatActivity group = Social.start(GroupChatActivity.class, new Intent().putExtra("sendId", "1")
                .putExtra("acceptId", withBob).putExtra("title", "g"));
        ListView messages = (ListView) chat.findViewById(R.id.msg_list_view);
        ListView groupMessages = (ListView) group.findViewById(R.id.list_view);
        carol.send(Social.frame(2, "3", "1", "from carol", null));
        carol.send(Social.frame(5, "3", "1", "alice", null));
        // Of the five frames, only bob's group message and bob's one-to-one message belong on an
        // open screen. Carol's message, carol's friend request and her other group's message must
        // go nowhere visible.
        carol.send(Social.frame(6, withCarol, withCarol, "other group", null));
        bob.send(Social.frame(6, withBob, withBob, "in group", null));
        bob.send(Social.frame(2, "2", "1", "from bob", null));
        Jobs.waitUntil(() -> messages.getAdapter().getCount() > 0 && groupMessages.getAdapter().getCount() > 0);
        // The pause gives any wrongly routed frame that is still in flight time to arrive before
        // the counts are checked.
        Thread.sleep(500);
        Social.layout();
        assertEquals(1, messages.getAdapter().getCount());
        assertMessage(messages, 0, R.id.left_msg, "from bob");
        assertEquals(1, groupMessages.getAdapter().getCount());
        assertMessage(groupMessages, 0, R.id.left_msg, "in group");
        bob.close();
        carol.close();
    }

    /** A group of this user and alice, made by this user: its id. */
    private static String groupWith(Social.Peer peer) throws Exception {
        // The peer calls createGroupChat as itself with ids "[1]", which adds user 1; the new id
        // is read from data.groupId.
        Map<?, ?> made = (Map<?, ?>) peer.call("/user/createGroupChat", Social.body("myUserId", peer.userId, "ids", "[1]")).get("data");
        return (String) made.get("groupId");
    }

    /** The row shows this text in the given side's bubble, and that side's bubble only. */
    static void assertMessage(ListView list, int position, int side, String text) {
        // Rows are recycled, so the check covers both sides: the named bubble's layout is visible
        // and the other side's is GONE.
        View row = Social.row(list, position);
        assertEquals(text, Social.text(row, side));
        boolean right = side == R.id.right_msg;
        assertEquals(View.VISIBLE, row.findViewById(right ? R.id.right_layout : R.id.left_layout).getVisibility());
        assertEquals(View.GONE, row.findViewById(right ? R.id.left_layout : R.id.right_layout).getVisibility());
    }

    /** Job 7: the organisation tree with each user under their organisation; expand, collapse, search, tap a user. */
    @Test
    public void contactsTreeOpensAChat() throws Exception {
        HomeActivity home = Jobs.logIn(AppStart.launch(), "13800000001", "123456");
        // Tab 1 of the community page holds the contacts tree, which loads asynchronously.
        Social.community(home, 1);
        ContactsFragment contacts = Social.fragment(home, ContactsFragment.class);
        ListView tree = (ListView) contacts.getView().findViewById(R.id.listview);
        Jobs.waitUntil(() -> tree.getAdapter().getCount() > 0);
        assertEquals("[绿森科技]", names(tree));
        // Tapping a node toggles it. Tapping the root shows its two departments; tapping 研发部 adds
        // its two groups; tapping 软件组, now at position 3, adds bob.
        Social.tap(tree, 0);
        assertEquals("[绿森科技, 研发部, 运营部]", names(tree));
        Social.tap(tree, 1);
        assertEquals("[绿森科技, 研发部, 硬件组, 软件组, 运营部]", names(tree));
        Social.tap(tree, 3);
        assertEquals("[绿森科技, 研发部, 硬件组, 软件组, bob, 运营部]", names(tree));
        // Collapsing the root hides every level below it, including the groups that were open.
        Social.tap(tree, 0);
        assertEquals("[绿森科技]", names(tree));

        ((EditText) contacts.getView().findViewById(R.id.search)).setText("bo");
        assertEquals("[bob]", names(tree));
        // The click goes to the node's label view, and the chat that opens must be addressed to
        // bob from user "1".
        Social.row(tree, 0).findViewById(R.id.id_treenode_label).performClick();
        ChatActivity chat = Jobs.next(home, ChatActivity.class);
        assertEquals("2", chat.getIntent().getStringExtra("acceptId"));
        assertEquals("1", chat.getIntent().getStringExtra("sendId"));
        assertEquals("bob", chat.getIntent().getStringExtra("acceptUserName"));
    }

    private static String names(ListView tree) {
        List<String> names = new ArrayList<>();
        // Each adapter item is a TreeNode, whose name goes into a list; toString gives the "[a,
        // b]" form the assertions compare.
        for (int i = 0; i < tree.getAdapter().getCount(); i++) names.add(((TreeNode<?>) tree.getAdapter().getItem(i)).getName());
        return names.toString();
    }
}
