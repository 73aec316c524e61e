/*
 * Opens the participant list of seeded activity 1. It checks that a row's title is the nickname
 * the stub server stores for that user, and that tapping the row opens that user's profile, with
 * the id under the profile screen's key.
 */
package com.alvovex.treasureseeker.active;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.Waiting;
import com.alvovex.treasureseeker.model.item.JoinItem;
import com.alvovex.treasureseeker.ui.activity.homepage.active.creatActivity.Create_ChooseJoinSeekerActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.message.FriendDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.GameServer;

/** The participants of an activity. */
@RunWith(RobolectricTestRunner.class)
public class ParticipantsTest {

    @BeforeClass
    public static void startServer() {
        GameServer.start();
    }

    @Test
    public void participantsAreListedAndOneOpensTheirProfile() throws Exception {
        Screens.login("13800000004", "seeker04");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Create_ChooseJoinSeekerActivity.class)
                .putExtra("activityId", 1);
        Create_ChooseJoinSeekerActivity screen = Screens.start(Create_ChooseJoinSeekerActivity.class, intent);
        final ListView list = screen.findViewById(R.id.listview);
        // At least three rather than exactly, since sign-ups by other tests to activity 1 would
        // add rows.
        Waiting.until("the participants", () -> Screens.rows(list) >= 3);

        JoinItem first = (JoinItem) list.getAdapter().getItem(0);
        // The expected name comes from the server's user record for the row's own id, so the check
        // holds whichever participant is first.
        assertEquals(GameServer.record("users", first.userId).getString("nickname"), Screens.text(list, 0, R.id.title));
        list.performItemClick(null, 0, 0);
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(FriendDetailActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent must carry the same user id as the tapped row's item.
        assertEquals(first.userId, profile.getIntExtra(FriendDetailActivity.USERID, 0));
    }
}
