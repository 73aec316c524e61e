/*
 * Tests searching for users by nickname, the list of nearby users, and the details screen that
 * takes two users from strangers to friends. Screens are opened with TestUsers.open, and the
 * screen each click starts is taken with next and opened in turn. The screens always show the
 * logged-in user's side, so a test logs in again as the other user before looking at that user's
 * view. After the details screen's buttons are used, the server's friend records confirm the
 * relation.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.message;

import static com.alvovex.treasureseeker.ui.activity.homepage.message.TestUsers.next;
import static com.alvovex.treasureseeker.ui.activity.homepage.message.TestUsers.open;
import static com.alvovex.treasureseeker.ui.activity.homepage.message.TestUsers.text;
import static com.alvovex.treasureseeker.Waiting.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.model.item.NearbyFriend;
import com.alvovex.treasureseeker.storage.SPreference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import stubserver.GameServer;

/** Finding people by nickname or nearby, and a person's details. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    @BeforeClass
    public static void startServer() {
        GameServer.start();
    }

    @Test
    public void searchingANicknameFindsTheUserAndANicknameOfNobodyShowsNoResult() throws Exception {
        TestUsers wanted = TestUsers.register("西湖寻宝九号");
        TestUsers.register("搜索者").login();
        MessageActivity hub = open(MessageActivity.class, null);
        hub.findViewById(R.id.friend_add).performClick();
        Message_AddFriendActivity add = open(Message_AddFriendActivity.class, next(hub, Message_AddFriendActivity.class));

        ((EditText) add.findViewById(R.id.nickname)).setText("寻宝九号");
        add.findViewById(R.id.add_friend_search).performClick();
        Friend_SearchResultActivity results = open(Friend_SearchResultActivity.class, next(add, Friend_SearchResultActivity.class));
        final ListView listView = (ListView) results.findViewById(R.id.listview);
        until(() -> listView.getAdapter() != null);

        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("西湖寻宝九号", text(listView, 0, R.id.title));
        listView.performItemClick(null, 0, 0);
        // Tapping a result starts the details screen with that user's numeric id.
        assertEquals(wanted.userId, next(results, FriendDetailActivity.class).getIntExtra(FriendDetailActivity.USERID, 0));

        ((EditText) add.findViewById(R.id.nickname)).setText("查无此人");
        add.findViewById(R.id.add_friend_search).performClick();
        // The add screen is reused, and next returns the screen that the second search started.
        Friend_SearchResultActivity none = open(Friend_SearchResultActivity.class, next(add, Friend_SearchResultActivity.class));
        // With no match, the empty-result view appears and the list is hidden.
        until(() -> none.findViewById(R.id.no_result).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.listview).getVisibility());
    }

    @Test
    public void nearbyPeopleAreListedNearestFirst() throws Exception {
        // These positions differ from the one set for me below only in longitude: 0.0003° at
        // latitude 30.3 is about 29 m and 0.02° is about 1.9 km, which are the labels expected
        // further down.
        TestUsers far = TestUsers.register("远处的人").at("120.2200,30.3000");
        TestUsers.register("近处的人").at("120.2003,30.3000");
        TestUsers.register("附近的我").login();
        SPreference.getInstance().setValue("location", "120.2000,30.3000");
        Message_AddFriendActivity add = open(Message_AddFriendActivity.class, null);
        add.findViewById(R.id.nearby_layout).performClick();
        NearbyFriendActivity nearby = open(NearbyFriendActivity.class, next(add, NearbyFriendActivity.class));
        final ListView listView = (ListView) nearby.findViewById(R.id.listview);
        // The wait asks for at least two rows because other users may be nearby too; the location
        // is removed once the list has loaded so later tests don't inherit it.
        until(() -> listView.getAdapter().getCount() >= 2);
        SPreference.getInstance().removeKey("location");

        assertEquals("近处的人", text(listView, 0, R.id.title));
        assertEquals("29m", text(listView, 0, R.id.distance));
        assertEquals("远处的人", text(listView, 1, R.id.title));
        assertEquals("1.9km", text(listView, 1, R.id.distance));
        // Row 1 is the far user, so the details screen gets that user's id.
        listView.performItemClick(null, 1, 0);
        assertEquals(far.userId, next(nearby, FriendDetailActivity.class).getIntExtra(FriendDetailActivity.USERID, 0));
        // the seed users further down have avatars on the server: they show (and no picture is still loading when the test ends)
        final Drawable.ConstantState noAvatar = nearby.getResources().getDrawable(R.drawable.default_avatar).getConstantState();
        // Checks only the rows on screen: the wait ends once no user with an avatar URL still
        // shows the default picture, compared by constant state.
        until(() -> {
            for (int i = 0; i < listView.getChildCount(); i++) {
                NearbyFriend user = (NearbyFriend) listView.getItemAtPosition(listView.getFirstVisiblePosition() + i);
                ImageView avatar = (ImageView) listView.getChildAt(i).findViewById(R.id.avatar);
                if (!TextUtils.isEmpty(user.headIcon) && avatar.getDrawable().getConstantState() == noAvatar) {
                    return false;
                }
            }
            return true;
        });
    }

    /** The details of a user, once loaded: its nickname, and the button that applies, agrees or opens the chat. */
    private static Button details(TestUsers of, String nickname) throws Exception {
        Intent intent = new Intent().putExtra(FriendDetailActivity.USERID, of.userId);
        FriendDetailActivity activity = open(FriendDetailActivity.class, intent);
        final Button button = (Button) activity.findViewById(R.id.sendMessage);
        // The button becomes visible only once the user's details have loaded, so the nickname is
        // checked after that.
        until(() -> button.getVisibility() == View.VISIBLE);
        assertEquals(nickname, ((TextView) activity.findViewById(R.id.nickname)).getText().toString());
        return button;
    }

    @Test
    public void applyingThenAgreeingMakesFriendsWhoCanChat() throws Exception {
        TestUsers asker = TestUsers.register("申请人");
        TestUsers other = TestUsers.register("对方");
        asker.login();
        final Button apply = details(other, "对方");
        assertEquals("添加好友", apply.getText().toString());
        // Applying changes the label to request sent, and the other user then sees agree on the
        // asker's details.
        apply.performClick();
        until(() -> apply.getText().toString().equals("申请已发送"));

        other.login();
        final Button agree = details(asker, "申请人");
        assertEquals("同意", agree.getText().toString());
        agree.performClick();
        // Agreeing turns the button into send message, and the server then holds an accepted
        // record from asker to other.
        until(() -> agree.getText().toString().equals("发消息"));
        boolean friends = false;
        for (JSONObject link : GameServer.records("friends")) {
            friends |= link.getIntValue("from") == asker.userId && link.getIntValue("to") == other.userId && link.getBooleanValue("accepted");
        }
        assertTrue(friends);

        // Clicked once more, the same button opens the chat with the asker's chat id.
        agree.performClick();
        Activity detail = (Activity) agree.getContext();
        assertEquals(asker.hxId, next(detail, MessageChatActivity.class).getStringExtra("userId"));
    }
}
