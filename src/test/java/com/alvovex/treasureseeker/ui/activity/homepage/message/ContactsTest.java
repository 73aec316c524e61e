/*
 * Tests the friends tab of the messages hub and the friend-request screen, checking the relations
 * the stub server stores. openFriends is shared with ChatTest: it clicks the friends tab and waits
 * until the list holds the expected number of rows, which is one more than the friends because of
 * the friend-request entry. Each test registers its own users with TestUsers, befriends them, then
 * logs in as the user whose screens are opened. linked reads the server's friend records directly,
 * so the checks on deletion and agreement don't rely on the screen.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.message;

import static com.alvovex.treasureseeker.ui.activity.homepage.message.TestUsers.call;
import static com.alvovex.treasureseeker.ui.activity.homepage.message.TestUsers.next;
import static com.alvovex.treasureseeker.ui.activity.homepage.message.TestUsers.open;
import static com.alvovex.treasureseeker.Waiting.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.http.friend.FriendBizManager;
import com.alvovex.treasureseeker.model.item.Friend;
import com.alvovex.treasureseeker.model.http.friend.ApplyFriendParams;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.GameServer;

/** The friends list of the messages hub, and the friend requests it leads to. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @BeforeClass
    public static void startServer() {
        GameServer.start();
    }

    /** The messages hub of the logged-in user on its friends tab, once the friends have loaded. */
    static ListView openFriends(MessageActivity activity, final int rows) throws Exception {
        activity.findViewById(R.id.friends).performClick();
        final ListView listView = (ListView) activity.findViewById(R.id.listview);
        until(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == rows);
        return listView;
    }

    private static List<String> names(ListView listView) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            names.add(((Friend) listView.getAdapter().getItem(i)).nickname);
        }
        return names;
    }

    /**
     * Finds the first server record between a and b in either direction and returns its accepted
     * flag, or false when there is none. A sum equal to a+b with one end equal to a forces the
     * other end to be b: for a=5 and b=9, a record from 9 to 5 sums to 14 and has to==5, so it
     * matches, while a record from 5 to 7 sums to 12 and does not.
     */
    private static boolean linked(TestUsers a, TestUsers b) {
        for (JSONObject link : GameServer.records("friends")) {
            if (link.getIntValue("from") + link.getIntValue("to") == a.userId + b.userId
                    && (link.getIntValue("from") == a.userId || link.getIntValue("to") == a.userId)) {
                return link.getBooleanValue("accepted");
            }
        }
        return false;
    }

    @Test
    public void friendsAreSortedByPinyinAndTheSideBarJumpsToALetter() throws Exception {
        TestUsers me = TestUsers.register("我");
        // Twelve friends with Chinese, Latin and digit nicknames; with the request row they make
        // the 13 rows waited for.
        for (String nickname : new String[]{"赵云", "Bob", "张飞", "阿斗", "刘备", "曹操", "孙权", "黄忠", "马超", "魏延", "关羽", "9号"}) {
            me.befriend(TestUsers.register(nickname));
        }
        me.login();

        MessageActivity activity = open(MessageActivity.class, null);
        ListView listView = openFriends(activity, 13);

        // The request row stays first, the names sort by the initial of their pinyin or Latin
        // letter (A, B, C, G, H, L, M, S, W, Z, Z), and the name starting with a digit goes last.
        assertEquals(Arrays.asList("好友申请", "阿斗", "Bob", "曹操", "关羽", "黄忠", "刘备", "马超", "孙权", "魏延", "张飞", "赵云", "9号"),
                names(listView));
        SideBar sideBar = (SideBar) activity.findViewById(R.id.sidrbar);
        TextView letter = (TextView) activity.findViewById(R.id.dialog);
        // Touches the middle of the band for L: with height h and n letters each band is h/n tall,
        // so if h were 540, n were 27 and L sat at index 11, the touch would land at y=230.
        float y = sideBar.getHeight() * (Arrays.asList(SideBar.LETTERS).indexOf("L") + 0.5f) / SideBar.LETTERS.length;
        long now = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        // The condition is already true, so this call matters only for what until does before it
        // checks.
        until(() -> true);
        assertEquals("L", letter.getText().toString());
        assertEquals(View.VISIBLE, letter.getVisibility());
        // Row 6 counts the request row as 0 and the five names before 刘备 as 1 to 5.
        assertEquals("刘备 heads the list", 6, listView.getFirstVisiblePosition());
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
        // Lifting the finger hides the letter again.
        assertEquals(View.INVISIBLE, letter.getVisibility());
    }

    @Test
    public void deletingAFriendFoundByTheFilterDeletesThatFriend() throws Exception {
        TestUsers me = TestUsers.register("删好友的人");
        TestUsers li = TestUsers.register("李雷");
        me.befriend(TestUsers.register("王强"));
        me.befriend(li);
        me.befriend(TestUsers.register("韩梅梅"));
        me.login();
        MessageActivity activity = open(MessageActivity.class, null);
        final ListView listView = openFriends(activity, 4);

        EditText filter = (EditText) activity.findViewById(R.id.filter_edit);
        // The filter matches by pinyin: "li" keeps only 李雷 and hides the request row as well, so
        // the long press at position 0 hits that friend and not the first row of the full list.
        filter.setText("li");
        assertEquals(Arrays.asList("李雷"), names(listView));
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Deletion is done once the filtered list is empty; the server must then hold no accepted
        // link between the two users.
        until(() -> listView.getAdapter().getCount() == 0);

        assertFalse(linked(me, li));
        filter.setText("");
        // Clearing the filter brings back the request row and the two remaining friends in pinyin
        // order.
        assertEquals(Arrays.asList("好友申请", "韩梅梅", "王强"), names(listView));
    }

    @Test
    public void agreeingToAFriendRequestMakesFriends() throws Exception {
        TestUsers asker = TestUsers.register("想交朋友");
        TestUsers me = TestUsers.register("被申请");
        ApplyFriendParams apply = new ApplyFriendParams();
        apply.token = asker.token;
        apply.userId = me.userId;
        // The request goes through the app's own friend call with the asker's token, so it is
        // pending and no friendship exists yet.
        call(c -> FriendBizManager.getInstance().applyFriend(apply, c));
        me.login();
        MessageActivity hub = open(MessageActivity.class, null);
        // With no friends the list holds only the request row, and clicking it opens the request
        // screen.
        ListView contacts = openFriends(hub, 1);

        contacts.performItemClick(null, 0, 0);
        FriendRequestActivity requests = open(FriendRequestActivity.class, next(hub, FriendRequestActivity.class));
        final ListView listView = (ListView) requests.findViewById(R.id.listview);
        until(() -> listView.getAdapter() != null);
        final TextView status = (TextView) listView.getAdapter().getView(0, null, listView).findViewById(R.id.status);
        assertEquals("想交朋友", ((Friend) listView.getAdapter().getItem(0)).nickname);
        assertEquals("同意添加", status.getText().toString());
        status.performClick();
        // Clicking agree sends the answer; status 1 on the row's Friend shows the reply has come
        // back, after which the server link is accepted and a freshly built row reads as already
        // friends.
        until(() -> ((Friend) listView.getAdapter().getItem(0)).status == 1);

        assertTrue(linked(asker, me));
        TextView row = (TextView) listView.getAdapter().getView(0, null, listView).findViewById(R.id.status);
        assertEquals("已是好友", row.getText().toString());
    }
}
