/*
 * Sends a comment from the comment screen of seeded activity 1 and checks that it comes back from
 * the stub server as the list's first row, under the logged-in seeker's nickname, and that the
 * input box is emptied afterwards.
 */
package com.alvovex.treasureseeker.active;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.Waiting;
import com.alvovex.treasureseeker.ui.activity.homepage.active.CommentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.GameServer;

/** The comments on an activity. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    @BeforeClass
    public static void startServer() {
        GameServer.start();
    }

    @Test
    public void aSentCommentComesBackAtTheTopOfTheList() throws Exception {
        Screens.login("13800000002", "seeker02");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("activityId", 1);
        CommentActivity screen = Screens.start(CommentActivity.class, intent);
        final ListView list = screen.findViewById(R.id.listview);
        Waiting.until("the comments", () -> Screens.rows(list) > 0);
        // Counted before sending, so the wait below expects exactly one more row, not just any
        // change.
        final int before = Screens.rows(list);

        ((EditText) screen.findViewById(R.id.message)).setText("第三个点在桥边");
        screen.findViewById(R.id.send).performClick();

        Waiting.until("the new comment", () -> Screens.rows(list) == before + 1);
        // The adapter binds the comment text into the row's distance view, so that is where it is
        // read; row 0 shows the newest comment first.
        assertEquals("第三个点在桥边", Screens.text(list, 0, R.id.distance));
        assertEquals("小红", Screens.text(list, 0, R.id.title));
        // An empty box shows the input was cleared once the comment went through.
        assertEquals("", ((EditText) screen.findViewById(R.id.message)).getText().toString());
    }
}
