/*
 * Drives the app's friend and group-chat screens under Robolectric against the live backend, with
 * a second account played by Social.Peer, which has its own chat socket and HTTP token. Each test
 * logs the first account in through the app. It then either acts in the UI and checks the frame
 * the peer's socket receives, or has the peer send a frame and waits until the UI shows it. Group
 * tests set up friendships beforehand with Social.befriend, and server-side results are read back
 * through the myFriends call. The private helpers below wrap the steps the tests repeat:
 * searching, confirming the picker, ticking friends, and finding or accepting a request row by
 * sender id.
 */
package com.lorbeza.com.cn.social;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbeza.com.cn.AppStart;
import com.lorbeza.com.cn.Jobs;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.activity.AddGroupChatActivity;
import com.lorbeza.com.cn.activity.FriendSearchActivity;
import com.lorbeza.com.cn.activity.GroupChatActivity;
import com.lorbeza.com.cn.activity.HomeActivity;
import com.lorbeza.com.cn.activity.NewFriendActivity;
import com.lorbeza.com.cn.entity.Conversation;
import com.lorbeza.com.cn.entity.PlantModelData;
import com.lorbeza.com.cn.entity.UsersVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Friends and groups (issue 8, jobs 5, 6, 8, 9 and 10). */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {

    @Before
    public void setUp() throws Exception {
        // Each test opens its own peers and closes them at its end, so no socket carries over from
        // one test to the next.
        Jobs.start();
    }

    /** Job 8: from the chat page's menu, search by name (empty refused, unknown shows the server's message), "add" asks over the socket. */
    @Test
    public void findAUserAndAskToBeFriends() throws Exception {
        // The peer connects, blocking, before the login, so its socket is already listening when
        // the app sends the request.
        Social.Peer bob = new Social.Peer("13800000002");
        HomeActivity home = Jobs.logIn(AppStart.launch(), "13800000001", "123456");
        Social.menu(home, 1);
        FriendSearchActivity search = Jobs.next(home, FriendSearchActivity.class);
        ListView found = (ListView) search.findViewById(R.id.listview);
        // An empty name is refused without a server round trip, so the toast is checked at once;
        // search has already idled the main looper.
        search(search, "");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        // An unknown name needs the server's reply, which arrives asynchronously, so this step
        // waits for that toast instead of asserting it directly.
        search(search, "nobody");
        Jobs.waitUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        search(search, "bob");
        // Searching the same name twice and then expecting exactly one row checks that a repeated
        // search replaces the results rather than appending to them.
        search(search, "bob");
        Jobs.waitUntil(() -> found.getAdapter().getCount() > 0);
        assertEquals(1, found.getAdapter().getCount());

        // In a result row, child 1 is the add control; its label is checked before it is clicked.
        ViewGroup row = (ViewGroup) Social.row(found, 0);
        assertEquals("添加", ((TextView) row.getChildAt(1)).getText().toString());
        row.getChildAt(1).performClick();
        // Frames are skipped until one with action 5 arrives. Gson parses JSON numbers into
        // Double, so the action is compared with Double.valueOf(5), not with an int.
        Map<String, Object> request = bob.await(f -> Double.valueOf(5).equals(f.get("action")));
        // The two accounts' server user ids are 1 and 2, sent as strings in chatMsg.
        assertEquals("1", Social.msg(request).get("senderId"));
        assertEquals("2", Social.msg(request).get("receiverId"));
        // extand is a JSON string, so contains is used and other fields or their order do not
        // matter; the string is also the failure message.
        assertTrue((String) request.get("extand"), ((String) request.get("extand")).contains("\"myName\":\"alice\""));
        bob.close();
    }

    /** Job 9: a request from the other user's app shows in recent chats; "add" accepts, both list each other, the requester is told. */
    @Test
    public void receiveAndAcceptAFriendRequest() throws Exception {
        // The requester's socket must be open before the request frame can be sent.
        Social.Peer carol = new Social.Peer("13800000003");
        HomeActivity home = Jobs.logIn(AppStart.launch(), "13800000001", "123456");
        Social.community(home, 0);
        ListView list = Social.recentChats(home);
        // The request is sent after the recent chats list is already shown, so its row has to
        // arrive live through the app's socket, unlike the offline case below.
        carol.send(requestFrame("3", "carol"));
        Jobs.waitUntil(() -> position(list, "3") >= 0);
        View row = Social.row(list, position(list, "3"));
        // A request row shows its own add control, tv_add.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_add).getVisibility());

        accept(list, "3");
        // The requester is told through a frame whose chatMsg msg is the success text, and whose
        // extand is the JSON string "200" with its quotes.
        Map<String, Object> told = carol.await(f -> "添加成功".equals(Social.msg(f).get("msg")));
        assertEquals("\"200\"", told.get("extand"));
        // Both friend lists are read with the peer's token, and each must name the other side's id
        // in the text form of the reply's data.
        assertTrue(friends("1", carol.token).contains("friendUserId=3"));
        assertTrue(friends("3", carol.token).contains("friendUserId=1"));
        carol.close();
    }

    /** A request sent while this user was offline shows when the list loads, names the requester, and "add" accepts it. */
    @Test
    public void acceptARequestSentWhileOffline() throws Exception {
        Social.Peer bob = new Social.Peer("13800000002");
        // Sent before the app logs in, so the request can only reach the list when it loads, not
        // over the app's socket.
        bob.send(requestFrame("2", "bob"));
        HomeActivity home = Jobs.logIn(AppStart.launch(), "13800000001", "123456");
        Social.community(home, 0);
        ListView list = Social.recentChats(home);
        Jobs.waitUntil(() -> position(list, "2") >= 0);
        View row = Social.row(list, position(list, "2"));
        // The row's content is built from the requester's name (myName in extand) followed by the
        // request wording.
        assertEquals("bob请求添加为好友", Social.text(row, R.id.tv_content));

        accept(list, "2");
        assertTrue(friends("1", bob.token).contains("friendUserId=2"));
        bob.close();
    }

    /** Job 10: a request row opens the new friends list, the pending requests from the server. */
    @Test
    public void newFriendsListsPendingRequests() throws Exception {
        Social.Peer bob = new Social.Peer("13800000002");
        HomeActivity home = Jobs.logIn(AppStart.launch(), "13800000001", "123456");
        Social.community(home, 0);
        ListView list = Social.recentChats(home);
        bob.send(requestFrame("2", "bob"));
        Jobs.waitUntil(() -> position(list, "2") >= 0);
        // Tapping a type-5 request row opens the new friends screen, not a chat.
        Social.tap(list, position(list, "2"));
        NewFriendActivity newFriends = Jobs.next(home, NewFriendActivity.class);
        ListView pending = (ListView) newFriends.findViewById(R.id.listview);
        Jobs.waitUntil(() -> pending.getAdapter().getCount() > 0);
        List<String> names = new ArrayList<>();
        // The pending adapter holds UsersVO items; the names are gathered so the failure message
        // shows the whole list.
        for (int i = 0; i < pending.getAdapter().getCount(); i++) names.add(((UsersVO) pending.getAdapter().getItem(i)).getUsername());
        assertTrue(names.toString(), names.contains("bob"));
        bob.close();
    }

    /** Job 5: the menu's group chat lists the friends by letter; none picked is refused; two picked make the group and open its chat. */
    @Test
    public void startAGroupChat() throws Exception {
        HomeActivity home = Jobs.logIn(AppStart.launch(), "13800000001", "123456");
        Social.befriend("13800000003", "13800000001");
        // Both friendships exist before the picker opens, because openGroupPicker waits for a
        // non-empty list and then reads it once.
        Social.befriend("13800000002", "13800000001");
        AddGroupChatActivity add = openGroupPicker(home);
        ListView friends = (ListView) add.findViewById(R.id.list_view_user_list);
        // The list is ordered by sort letter, so the first item must carry B, the earliest initial
        // of the two friends.
        assertEquals("B", ((PlantModelData) friends.getAdapter().getItem(0)).getSortLetters());
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < friends.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) Social.row(friends, i);
            // Child 0 of a row is the letter header; it is visible only on the first row of each
            // letter.
            if (row.getChildAt(0).getVisibility() == View.VISIBLE) headers.add(((TextView) row.getChildAt(0)).getText().toString());
        }
        // If a letter's header showed on more than one row, the set would be smaller than the list
        // and this would fail.
        assertEquals(headers.size(), new java.util.HashSet<>(headers).size());

        // Confirm with nothing ticked must be refused with the prompt toast.
        confirm(add);
        assertEquals("请选择要加入群聊的好友", ShadowToast.getTextOfLatestToast());
        GroupChatActivity group = createGroup(add, "bob", "carol");
        // The title passed to the group chat is built from the members' names, so it must contain
        // the display name checked here.
        assertTrue(group.getIntent().getStringExtra("title"), group.getIntent().getStringExtra("title").contains("小博"));
    }

    /** With no stored user the picker lists no friend, and confirm is refused as with none picked. */
    @Test
    public void groupPickerWithNoUserRefusesConfirm() throws Exception {
        // Started straight from an empty Intent with no login, so the friend list never loads and
        // there is nothing to wait for before confirming.
        AddGroupChatActivity add = Social.start(AddGroupChatActivity.class, new Intent());
        confirm(add);
        assertEquals("请选择要加入群聊的好友", ShadowToast.getTextOfLatestToast());
    }

    /** Job 6: in the group just made, a message reaches the other member, and theirs reaches this open group chat. */
    @Test
    public void chatInAGroup() throws Exception {
        Social.Peer bob = new Social.Peer("13800000002");
        HomeActivity home = Jobs.logIn(AppStart.launch(), "13800000001", "123456");
        Social.befriend("13800000002", "13800000001");
        // A one-friend group is enough here; the peer is its only other member.
        GroupChatActivity group = createGroup(openGroupPicker(home), "bob");
        String groupId = group.getIntent().getStringExtra("acceptId"), name = group.getIntent().getStringExtra("title");
        // The first action-6 frame the peer gets is the group-created notice: its msg is the group
        // name and its receiverId the group id from the intent.
        Map<String, Object> created = bob.await(f -> Double.valueOf(6).equals(f.get("action")));
        assertEquals(name, Social.msg(created).get("msg"));
        assertEquals(groupId, Social.msg(created).get("receiverId"));
        Social.send(group, R.id.edit_text, "大家好");
        // await has already dropped the notice, so the next action-6 frame is the typed message.
        Map<String, Object> got = bob.await(f -> Double.valueOf(6).equals(f.get("action")));
        assertEquals("大家好", Social.msg(got).get("msg"));
        assertEquals(groupId, Social.msg(got).get("receiverId"));
        assertEquals("1", Social.msg(got).get("senderId"));

        ListView messages = (ListView) group.findViewById(R.id.list_view);
        // The reply is addressed to the group id, as sender and receiver both.
        bob.send(Social.frame(6, groupId, groupId, "收到", null));
        // Three rows are expected: the notice and the typed text on the right as this user's own,
        // and the peer's reply on the left.
        Jobs.waitUntil(() -> messages.getAdapter().getCount() == 3);
        ChatJobsTest.assertMessage(messages, 0, R.id.right_msg, name);
        ChatJobsTest.assertMessage(messages, 1, R.id.right_msg, "大家好");
        ChatJobsTest.assertMessage(messages, 2, R.id.left_msg, "收到");
        bob.close();
    }

    /** A group the other user made: its row here opens the group chat, messages go both ways, and reopening shows them. */
    @Test
    public void aMemberTakesPartInAGroup() throws Exception {
        Social.Peer bob = new Social.Peer("13800000002");
        HomeActivity home = Jobs.logIn(AppStart.launch(), "13800000001", "123456");
        // The peer makes the group over HTTP, with members given as a JSON array string of user
        // ids; the reply's data carries the new group's id and name.
        Map<?, ?> made = (Map<?, ?>) bob.call("/user/createGroupChat", Social.body("myUserId", "2", "ids", "[1]")).get("data");
        String groupId = (String) made.get("groupId"), name = (String) made.get("groupName");
        // bob's app hands on "group created" as AddGroupChatActivity does
        bob.send(Social.GSON.toJson(Social.body("action", 6, "chatMsg", Social.body("type", 1, "msg", name, "senderId", "2",
                "receiverId", groupId, "receiverName", name, "title", name))));
        // The recent chats page is opened only after the notice is sent, so the group row has to
        // arrive through the app's socket.
        Social.community(home, 0);
        ListView list = Social.recentChats(home);
        // Waits until the first conversation is a group (type 6), not just until the list is
        // non-empty.
        Jobs.waitUntil(() -> list.getAdapter().getCount() > 0 && ((Conversation) list.getAdapter().getItem(0)).getType() == 6);
        assertEquals(name, Social.text(Social.row(list, 0), R.id.tv_title));
        Social.tap(list, 0);
        GroupChatActivity group = Jobs.next(home, GroupChatActivity.class);
        assertEquals(groupId, group.getIntent().getStringExtra("acceptId"));
        ListView messages = (ListView) group.findViewById(R.id.list_view);
        // The peer sent the creation notice, so here it is a left-side message.
        ChatJobsTest.assertMessage(messages, 0, R.id.left_msg, name);

        Social.send(group, R.id.edit_text, "大家好");
        // Frames are dropped until the typed text arrives, and that frame must be addressed to the
        // group.
        assertEquals(groupId, Social.msg(bob.await(f -> "大家好".equals(Social.msg(f).get("msg")))).get("receiverId"));
        bob.send(Social.frame(6, groupId, groupId, "收到", null));
        Jobs.waitUntil(() -> messages.getAdapter().getCount() == 3);
        // Leaving closes this activity, so reopening below checks that the three messages outlive
        // it.
        group.onBackPressed();

        Social.community(home, 0);
        Social.tap(list, 0);
        // The reopened chat must show the same three rows in the same order and on the same sides.
        ListView again = (ListView) Jobs.next(home, GroupChatActivity.class).findViewById(R.id.list_view);
        assertEquals(3, again.getAdapter().getCount());
        ChatJobsTest.assertMessage(again, 0, R.id.left_msg, name);
        ChatJobsTest.assertMessage(again, 1, R.id.right_msg, "大家好");
        ChatJobsTest.assertMessage(again, 2, R.id.left_msg, "收到");
        bob.close();
    }

    /**
     * Menu item 0 opens the group picker, and the wait makes sure the friends have loaded, so
     * callers can read the list at once.
     */
    private static AddGroupChatActivity openGroupPicker(HomeActivity home) throws Exception {
        Social.menu(home, 0);
        AddGroupChatActivity add = Jobs.next(home, AddGroupChatActivity.class);
        ListView friends = (ListView) add.findViewById(R.id.list_view_user_list);
        Jobs.waitUntil(() -> friends.getAdapter().getCount() > 0);
        return add;
    }

    /** Ticks these friends and confirms: the group chat that opens. */
    private static GroupChatActivity createGroup(AddGroupChatActivity add, String... names) throws Exception {
        // Every row whose name equals a requested name is ticked; a duplicate name ticks each
        // match, and a name with no match is skipped without error.
        ListView friends = (ListView) add.findViewById(R.id.list_view_user_list);
        for (String name : names) {
            for (int i = 0; i < friends.getAdapter().getCount(); i++) {
                if (name.equals(((PlantModelData) friends.getAdapter().getItem(i)).getName())) {
                    ((ViewGroup) Social.row(friends, i)).getChildAt(1).performClick();
                }
            }
        }
        // Group creation goes through the server, so an activity start is awaited before it is
        // fetched.
        confirm(add);
        Jobs.waitUntil(() -> shadowOf(add).peekNextStartedActivity() != null);
        return Jobs.next(add, GroupChatActivity.class);
    }

    /** The title bar's right part ("确定"). */
    private static void confirm(AddGroupChatActivity add) {
        // The confirm control is the title bar's last child; the looper is idled so its toast or
        // activity start is posted before the caller checks.
        ViewGroup bar = (ViewGroup) add.findViewById(R.id.titlebar);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the name, then fires the keyboard's search action, which is what starts a search here;
     * idling lets its handler run.
     */
    private static void search(FriendSearchActivity activity, String name) {
        EditText input = (EditText) activity.findViewById(R.id.et_user_search);
        input.setText(name);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A friend request to alice as the other user's app sends it (FriendSearchActivity's "add"). */
    private static String requestFrame(String senderId, String senderName) {
        // The request always goes to user 1 named alice; extand carries both names, and the
        // offline test reads myName back as the row's content.
        return Social.frame(5, senderId, "1", "alice", "{\"friendName\":\"alice\",\"myName\":\"" + senderName + "\"}");
    }

    /** Position of the request row from this user, or -1. */
    private static int position(ListView list, String senderId) {
        // Only friend-request rows (type 5) count; the first one from this sender is returned.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Conversation c = (Conversation) list.getAdapter().getItem(i);
            if (c.getType() == 5 && senderId.equals(c.getSendUserId())) return i;
        }
        return -1;
    }

    /** "add" on the requester's row: accepted, and the row goes. */
    private static void accept(ListView list, String senderId) throws Exception {
        // The request row must already be listed; a position of -1 would make the adapter fail.
        Social.row(list, position(list, senderId)).findViewById(R.id.tv_add).performClick();
        Jobs.waitUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // An accepted request leaves the list, so its position falls back to -1.
        assertEquals(-1, position(list, senderId));
    }

    /**
     * Posts with the given token and returns the reply's data in its text form, so callers can
     * search it with contains.
     */
    private static String friends(String userId, String token) throws Exception {
        return Social.post("/user/myFriends", Social.body("userId", userId), token).get("data").toString();
    }
}
