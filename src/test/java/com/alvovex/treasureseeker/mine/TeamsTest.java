/*
 * Drives the team screens under 我的队伍 against the stub server. It covers a team created with a
 * picked and clipped logo, incomplete forms being refused, a team's QR code, joining by scanning
 * that code, and a captain kicking a member while another quits. Helpers chain the screens the way
 * a user taps through them: openMyTeams, createTeam with pickLogo, members and joinByScanning.
 * Each screen started for a result gets its result handed back by hand with receiveResult. Lists
 * are measured and laid out before their rows are counted, and server records are read through
 * GameServer to check what the app sent.
 */
package com.alvovex.treasureseeker.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alvovex.treasureseeker.QrPictures;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.ServedPictures;
import com.alvovex.treasureseeker.Waiting;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.account.ClipPictureActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.mine.MineActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.mine.myteams.MyTeamsActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.mine.myteams.createteam.CreateTeamActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.mine.myteams.teammembers.TeamMembersActivity;
import com.alvovex.treasureseeker.ui.zxing.activity.Mine_CaptureActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.GameServer;

/** My teams, a new team with its logo, its members, and the scan of a team's code. */
@RunWith(RobolectricTestRunner.class)
public class TeamsTest {

    /**
     * Runs once for the class, since every test registers users and reads team records on the stub
     * server.
     */
    @BeforeClass
    public static void startServer() {
        GameServer.start();
    }

    /** 我的 → 我的队伍. */
    private static MyTeamsActivity openMyTeams() {
        // The 我的 screen opens for whoever is logged in at that moment, so the current login
        // decides whose teams are listed.
        MineActivity mine = MineTest.openMine().get();
        mine.findViewById(R.id.my_team_layout).performClick();
        return Steps.next(mine, MyTeamsActivity.class);
    }

    private static ListView rows(Activity screen, int id) {
        // Under Robolectric a ListView that has not been measured and laid out has no child views.
        // This sizes it to 480×800 on every call, so rows added since the last call are counted.
        ListView list = screen.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** 头像 → 相册: a red photo from the gallery, then the clip screen's 确定. */
    private static void pickLogo(CreateTeamActivity create) throws Exception {
        create.findViewById(R.id.btn_pick_image).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 400×300 solid red photo is saved as a PNG file in the app's files directory and
        // returned as the picked data URI, the way a gallery would return it.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        new Canvas(photo).drawColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        // After the pick result comes back, the create screen starts the clip screen for a result,
        // and that intent is built into a real ClipPictureActivity.
        Intent crop = shadowOf(create).getNextStartedActivityForResult().intent;
        ClipPictureActivity clip = Steps.open(ClipPictureActivity.class, crop).get();
        View window = clip.getWindow().getDecorView();
        // The clip screen's whole window is drawn once into an offscreen bitmap of its size before
        // 确定 is pressed.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        clip.findViewById(R.id.sure).performClick();
        // The clip screen's result intent is handed back to the create screen, which completes the
        // logo.
        shadowOf(create).receiveResult(crop, Activity.RESULT_OK, shadowOf(clip).getResultIntent());
    }

    /** 创建队伍: a logo and a name, 提交, back on the list; the new team's row. */
    private static View createTeam(final MyTeamsActivity teams, String name) throws Exception {
        teams.findViewById(R.id.create_team_layout).performClick();
        // The list starts the create screen for a result, so its intent is taken from the
        // for-result queue.
        Intent intent = shadowOf(teams).getNextStartedActivityForResult().intent;
        final CreateTeamActivity create = Steps.open(CreateTeamActivity.class, intent).get();
        pickLogo(create);
        ((EditText) create.findViewById(R.id.et_team_name)).setText(name);
        create.findViewById(R.id.btn_submit).performClick();
        Waiting.until("the team is created", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The create screen finishes only after it has submitted, so this waits on the
                // server.
                return create.isFinishing();
            }
        });
        // The create screen's own result code is passed back, and the list is then expected to
        // show the new team.
        shadowOf(teams).receiveResult(intent, shadowOf(create).getResultCode(), null);
        Waiting.until("the list shows it", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The new user has no other team, so exactly one row means the created team is
                // listed.
                return rows(teams, R.id.lv_my_teams).getChildCount() == 1;
            }
        });
        return rows(teams, R.id.lv_my_teams).getChildAt(0);
    }

    /** A row of my teams tapped, once listed: its members, loaded. */
    private static TeamMembersActivity members(final MyTeamsActivity teams, final int row, final int count) throws Exception {
        Waiting.until("my teams listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait needs more children than the index: row 0 needs at least one listed
                // team.
                return rows(teams, R.id.lv_my_teams).getChildCount() > row;
            }
        });
        ListView list = rows(teams, R.id.lv_my_teams);
        // The row's view, position and id are passed, with position and id both equal to the row
        // index.
        list.performItemClick(list.getChildAt(row), row, row);
        final TeamMembersActivity members = Steps.next(teams, TeamMembersActivity.class);
        Waiting.until(count + " members", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The member list is loaded from the server, so the wait is for the exact expected
                // count.
                return rows(members, R.id.lv_team_members).getChildCount() == count;
            }
        });
        return members;
    }

    private static int teamOf(int captainId) {
        // The first team whose captainId matches is taken; 0 is returned when none matches.
        for (JSONObject team : GameServer.records("teams")) {
            if (team.getIntValue("captainId") == captainId) {
                return team.getIntValue("teamId");
            }
        }
        return 0;
    }

    /** The logo uploaded is the one picked (the tests' graphics are real). */
    @Test
    public void aTeamCreatedWithANameAndLogoIsInMyTeamsAndItsCaptainDissolvesIt() throws Exception {
        // A fresh user keeps the team list empty apart from the team created here.
        String mobile = Steps.register();
        int me = SPreference.getInstance().getValue("UID", 0);
        final MyTeamsActivity teams = openMyTeams();

        View row = createTeam(teams, "十号战队");

        assertEquals("十号战队", text(row, R.id.tv_team_name));
        // The captain shows as 寻宝者 plus the mobile from index 7; for 13910100001 that is 寻宝者0001.
        assertEquals("寻宝者" + mobile.substring(7), text(row, R.id.tv_captain_name));
        JSONObject team = GameServer.record("teams", teamOf(me));
        assertEquals("十号战队", team.getString("name"));
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        try (InputStream logo = new URL(team.getString("logo")).openStream()) {
            // The logo the server holds is read back byte by byte over its URL.
            for (int b = logo.read(); b >= 0; b = logo.read()) {
                served.write(b);
            }
        }
        // The served bytes must equal the clip screen's saved avatar file, so the clipped image
        // was uploaded unchanged.
        assertArrayEquals("the clipped logo, uploaded", Files.readAllBytes(new File(ClipPictureActivity.AVATAR_FILE_NAME).toPath()),
                served.toByteArray());
        // The decoded upload must still read as the red that was picked.
        ServedPictures.assertColour(Color.RED, BitmapFactory.decodeByteArray(served.toByteArray(), 0, served.size()), 0.5, 0.5);

        // The team's only member is its captain, listed in row 0.
        final TeamMembersActivity members = members(teams, 0, 1);
        assertEquals("寻宝者" + mobile.substring(7), text(members.findViewById(android.R.id.content), R.id.tv_nickname));
        Button dissolve = members.findViewById(R.id.btn_leave_or_dismiss_team);
        // The captain's button offers to dissolve the team, not to quit it.
        assertEquals("解散团队", dissolve.getText().toString());
        dissolve.performClick();
        Waiting.until("the team is dissolved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return members.isFinishing();
            }
        });
        // The server record must be gone once the team is dissolved.
        assertNull(GameServer.record("teams", team.getIntValue("teamId")));
    }

    @Test
    public void aTeamWithoutLogoOrNameIsRefused() throws Exception {
        // A logged-in user is set up so that a refused submit is down to the form alone.
        Steps.register();
        int before = GameServer.records("teams").size();
        // The create screen is opened directly, with no intent.
        CreateTeamActivity create = Steps.open(CreateTeamActivity.class, null).get();

        create.findViewById(R.id.btn_submit).performClick();
        ShadowLooper.idleMainLooper();
        // The logo is checked before the name, so an empty form is refused first for its missing
        // logo.
        assertEquals("请先设置您团队的头像", ShadowToast.getTextOfLatestToast());

        pickLogo(create);
        create.findViewById(R.id.btn_submit).performClick();
        ShadowLooper.idleMainLooper();
        // With the logo set, the missing name is the next refusal.
        assertEquals("请先设置团队名称", ShadowToast.getTextOfLatestToast());
        // After a pause the main looper is run again, so any late answer would have been handled
        // before the checks below.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertFalse(create.isFinishing());
        // The server's team count must not change.
        assertEquals(before, GameServer.records("teams").size());
    }


    /** 扫码入队 with the code held to the camera: the team is in the scanner's list. */
    private static void joinByScanning(Bitmap code) throws Exception {
        final MyTeamsActivity teams = openMyTeams();
        teams.findViewById(R.id.join_team_layout).performClick();
        // The list starts the scanner for a result, so the scanner is built from that intent.
        Intent intent = shadowOf(teams).getNextStartedActivityForResult().intent;
        final Mine_CaptureActivity scanner = Steps.open(Mine_CaptureActivity.class, intent).get();
        Steps.scan(scanner, code);
        Waiting.until("joined", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scanner.isFinishing();
            }
        });
        // The scanner has to finish with RESULT_OK, meaning the join went through.
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The result is handed back to the list by hand, and the joined team is then expected as
        // its only row.
        shadowOf(teams).receiveResult(intent, Activity.RESULT_OK, null);
        Waiting.until("the team in my list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(teams, R.id.lv_my_teams).getChildCount() == 1;
            }
        });
    }

    @Test
    public void theTeamsCodeScannedJoinsItTheCaptainKicksAMemberAndAnotherQuits() throws Exception {
        String captain = Steps.register();
        // The captain's UID is read right after registration, while it is the stored user.
        int captainId = SPreference.getInstance().getValue("UID", 0);
        MyTeamsActivity teams = openMyTeams();
        View row = createTeam(teams, "扫码战队");
        int teamId = teamOf(captainId);

        // The row's QR button shows the team's code in a dialog.
        row.findViewById(R.id.btn_qr_code).performClick();
        Waiting.until("the team's QR code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait is for the support-library AlertDialog, so the framework AlertDialog
                // left by the logo chooser is not taken for the code.
                return ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog;
            }
        });
        ImageView image = ShadowDialog.getLatestDialog().findViewById(R.id.displayqrcode_qrcode);
        Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The code decodes to JSON: type 3, plus data holding the teamId and the share value from
        // the team's server record.
        JSONObject read = JSON.parseObject(QrPictures.read(code));
        assertEquals(3, read.getIntValue("type"));
        assertEquals(teamId, read.getJSONObject("data").getIntValue("teamId"));
        assertEquals(GameServer.record("teams", teamId).getString("share"), read.getJSONObject("data").getString("share"));

        // Each registration logs out the previous user; the first joiner is the one to be kicked.
        Steps.register();
        int kicked = SPreference.getInstance().getValue("UID", 0);
        joinByScanning(code);
        String quitter = Steps.register();
        int quitterId = SPreference.getInstance().getValue("UID", 0);
        joinByScanning(code);
        // The captain and the two joiners make three members.
        assertEquals(3, GameServer.record("teams", teamId).getJSONArray("members").size());

        Steps.login(captain, "seeker10");
        final TeamMembersActivity members = members(openMyTeams(), 0, 3);
        ListView list = rows(members, R.id.lv_team_members);
        // The row at index 1 is long-pressed, and the first dialog item is chosen; the check below
        // expects that row to be the first joiner.
        list.getChildAt(1).performLongClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Waiting.until("the member is kicked", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(members, R.id.lv_team_members).getChildCount() == 2;
            }
        });
        List<Object> left = GameServer.record("teams", teamId).getJSONArray("members");
        assertFalse(left.contains(kicked));

        Steps.login(quitter, "seeker10");
        // The quitter's only team is this one, now with two members after the kick.
        final TeamMembersActivity mine = members(openMyTeams(), 0, 2);
        Button quit = mine.findViewById(R.id.btn_leave_or_dismiss_team);
        // A member who is not the captain sees a quit label instead of dissolve.
        assertEquals("退出团队", quit.getText().toString());
        quit.performClick();
        Waiting.until("quit", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mine.isFinishing();
            }
        });
        left = GameServer.record("teams", teamId).getJSONArray("members");
        // The captain alone must remain after the kick and the quit.
        assertEquals(1, left.size());
        assertTrue(left.contains(captainId));
        assertFalse(left.contains(quitterId));
    }
}
