/*
 * Tests the screen for one post's details against the stub GameServer, using DiscoverFeedTest's
 * helpers to log in, open the feed, read rows and wait. A tap on the feed's third row must start
 * an intent whose DYNAMIC_ID is 3, and that same intent builds DiscoverDetailActivity. The tests
 * type into the comment box and press send, then check both the list's rows and what the server
 * stored under "postComments". A comment and then a reply to it are checked, as is the refusal of
 * an empty comment.
 */
package com.alvovex.treasureseeker.information;

import static com.alvovex.treasureseeker.information.DiscoverFeedTest.login;
import static com.alvovex.treasureseeker.information.DiscoverFeedTest.openFeed;
import static com.alvovex.treasureseeker.information.DiscoverFeedTest.row;
import static com.alvovex.treasureseeker.information.DiscoverFeedTest.text;
import static com.alvovex.treasureseeker.information.DiscoverFeedTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.information.discover.details.DiscoverDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.GameServer;

/** A post's details, opened from its row in the feed: comments and replies. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverDetailTest {

    @BeforeClass
    public static void startServer() {
        GameServer.start();
    }

    /** The details of the feed's third post (post 3 of the seed), as a tap on its row opens them. */
    private static DiscoverDetailActivity openPost3() throws Exception {
        InformationActivity feed = openFeed();
        // Position 2 is the third row; the asserted DYNAMIC_ID of 3 ties that row to post 3.
        row((RecyclerView) feed.findViewById(R.id.rv_discover_list), 2).performClick();
        Intent started = shadowOf(feed).getNextStartedActivity();
        assertEquals(3, started.getIntExtra("DYNAMIC_ID", 0));
        DiscoverDetailActivity details = Robolectric.buildActivity(DiscoverDetailActivity.class, started).setup().get();
        final RecyclerView list = details.findViewById(R.id.rv_discover_detail);
        // The details load asynchronously, so the caller gets the activity only once at least two
        // rows are present.
        waitUntil("the post is shown", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        return details;
    }

    private static void send(DiscoverDetailActivity details, String words) {
        ((EditText) details.findViewById(R.id.et_comment)).setText(words);
        details.findViewById(R.id.btn_comment).performClick();
    }

    @Test
    public void aCommentAndAReplyAppearInTheDetails() throws Exception {
        login("13800000002", "seeker02");
        final DiscoverDetailActivity details = openPost3();
        final RecyclerView list = details.findViewById(R.id.rv_discover_detail);
        // The screen's title must read the fixed heading text.
        assertEquals("动态详情", ((TextView) details.findViewById(R.id.title)).getText().toString());
        assertEquals("有人组队参加积分挑战赛吗？", text(row(list, 0), R.id.tv_contents));
        // The row count is taken before sending, so the checks below work from this baseline
        // whatever the seed holds.
        final int rows = list.getAdapter().getItemCount();

        send(details, "我来组队");
        // Exactly one row must be added; rows 0 and 1 stay ahead of the new comment, which lands
        // at position 2.
        waitUntil("the comment is shown on top", () -> list.getAdapter().getItemCount() == rows + 1);
        assertEquals("我来组队", text(row(list, 2), R.id.tv_comment));
        assertEquals("小红", text(row(list, 2), R.id.tv_nickname));
        // A successful send must also clear the input box.
        assertEquals("", ((EditText) details.findViewById(R.id.et_comment)).getText().toString());
        // The stored comment is found as the record with the highest commentsId, so comments left
        // by other tests on the server do not matter.
        JSONObject comment = last(GameServer.records("postComments"));
        assertEquals("我来组队", comment.getString("contents"));
        assertEquals(3, comment.getIntValue("dynamicId"));
        assertEquals(2, comment.getIntValue("writerId"));

        // Tapping the comment's row makes it the target, so the next send is a reply whose
        // responseId must equal the comment's commentsId.
        row(list, 2).performClick();
        send(details, "周末见");
        // The reply takes position 2 and pushes the comment down to 3, which gives two added rows
        // in all.
        waitUntil("the reply is shown on top", () -> list.getAdapter().getItemCount() == rows + 2);
        assertEquals("周末见", text(row(list, 2), R.id.tv_comment));
        assertEquals("我来组队", text(row(list, 3), R.id.tv_comment));
        JSONObject reply = last(GameServer.records("postComments"));
        assertEquals("周末见", reply.getString("contents"));
        assertEquals(comment.getIntValue("commentsId"), reply.getIntValue("responseId"));
        assertEquals(3, reply.getIntValue("dynamicId"));
    }

    @Test
    public void anEmptyCommentIsRefused() throws Exception {
        login("13800000003", "seeker03");
        DiscoverDetailActivity details = openPost3();
        RecyclerView list = details.findViewById(R.id.rv_discover_detail);
        int rows = list.getAdapter().getItemCount();
        // The server's comment count is taken first, so the refused send can be shown to store
        // nothing.
        int comments = GameServer.records("postComments").size();

        send(details, "");
        // The refusal is a toast, waited for because waitUntil idles the looper that shows it.
        waitUntil("the refusal is shown", () -> "请先填写评论".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(comments, GameServer.records("postComments").size());
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    /**
     * Scans every record and keeps the one with the largest commentsId. Given ids 5, 9 and 7 it
     * returns the record with 9. On a tie the earlier record is kept, and an empty list gives
     * null.
     */
    private static JSONObject last(List<JSONObject> records) {
        JSONObject newest = null;
        for (JSONObject r : records) {
            if (newest == null || r.getIntValue("commentsId") > newest.getIntValue("commentsId")) {
                newest = r;
            }
        }
        return newest;
    }
}
