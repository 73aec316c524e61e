/*
 * Plays the seeded personal race to its end in one test. A loop walks to each of the four points,
 * matches, answers and waits for the server's reached list to grow by one. It then checks the
 * recorded answers, the total score, the end dialog and the achievement card, and follows the
 * card's share and ranking buttons.
 */
package com.alvovex.treasureseeker.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.Waiting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import cn.sharesdk.onekeyshare.OnekeyShareActivity;

/** The last point ends the race with the end dialog, the achievement card and its ranking. */
@RunWith(RobolectricTestRunner.class)
public class GameFinishTest extends GameTestBase {

    @Test
    public void theLastPointEndsTheRaceWithTheScoreDialog() throws Exception {
        open(PERSONAL_RACE, 1);
        signUp();
        startRace();
        String[] points = {P101, P102, P103, P104};
        // rightAnswers[i] lists the rows to tick at points[i]; points 102 and 104 take two rows
        // each.
        int[][] rightAnswers = {{0}, {0, 1}, {1}, {0, 2}};
        for (int i = 0; i < points.length; i++) {
            standAt(points[i], -10);
            standAt(points[i], 0);
            assertTrue("at point " + (i + 1), matchingPanelOpen());
            match(1);
            answer(rightAnswers[i]);
            // Waiting for the count to equal i + 1 makes each point's report land before the next
            // point is walked to.
            final int reached = i + 1;
            Waiting.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return signupOnServer(PERSONAL_RACE).getJSONArray("reached").size() == reached;
                }
            });
        }

        // The ids are compared as sets because the order in which they are joined with commas is
        // not checked.
        assertEquals("both right answers of the multiple choice", new HashSet<>(Arrays.asList("21", "22")),
                new HashSet<>(Arrays.asList(signupOnServer(PERSONAL_RACE).getJSONObject("answers").getString("102").split(","))));
        // The points give 5+10+10+15 = 40 and the answers 5+10+5+15 = 35, so the total is 75.
        assertEquals("points 5+10+10+15 and answers 5+10+5+15", "75分", text(R.id.tv_game_score));
        assertEquals(4, progress().getProgress());
        // The end dialog appears some time after the last report, so the test polls for its
        // button.
        Waiting.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog().findViewById(R.id.dialog_over_button) != null;
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_over_button).performClick();
        pump(300);

        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("西湖寻宝个人赛", cardText(card, R.id.dialog_achievement_active_name));
        assertEquals("the fastest to reach all points", "排名 1", cardText(card, R.id.dialog_achievement_ranking));
        assertTrue(cardText(card, R.id.dialog_achievement_mileage).endsWith(" 米"));
        assertEquals("查看成绩", text(R.id.btn_start));

        card.findViewById(R.id.dialog_achievement_imagebutton_share).performClick();
        // The share screen is started from the application context, so it is read from the
        // application's shadow and not from the game's.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OnekeyShareActivity.class.getName(), share.getComponent().getClassName());

        card.findViewById(R.id.btn_open_ranking).performClick();
        final ListView ranking = ShadowDialog.getLatestDialog().findViewById(R.id.lv_ranking_content);
        Waiting.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ranking.getAdapter().getCount() > 0;
            }
        });
        // mobile is "13966" plus six digits, 11 characters in all, so substring(7) keeps the last
        // four; the default nickname is 寻宝者 followed by them.
        assertEquals("寻宝者" + mobile.substring(7), ((TextView) ranking.getAdapter().getView(0, null, ranking).findViewById(R.id.tv_nickname)).getText().toString());
    }

    private static String cardText(Dialog card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }
}
