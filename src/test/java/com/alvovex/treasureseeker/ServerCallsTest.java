package com.alvovex.treasureseeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.alvovex.http.common.HTTPClient;
import com.alvovex.http.common.callback.ISuccess;
import com.alvovex.http.ranklist.RankItem;
import com.alvovex.http.ranklist.Ranking;
import com.alvovex.http.ranklist.RankingParams;
import com.alvovex.treasureseeker.logic.http.account.AccountBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.http.httpresult.account.RsltLoginParams;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.account.LoginParams;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.GameServer;

/**
 * Issue 3: each of the app's ways to the server (old form posts, the new REST stack, HttpUtil's
 * GET) reaches the server replacement and comes back into the app's own reply classes.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

    @BeforeClass
    public static void startServer() {
        GameServer.start();
    }

    /** The old stack answers on its worker thread. */
    private static RsltLoginParams login(String mobile, String password) throws InterruptedException {
        LoginParams params = new LoginParams();
        params.mobile = mobile;
        params.password = password;
        final AtomicReference<BaseResultParams> result = new AtomicReference<>();
        final CountDownLatch answered = new CountDownLatch(1);
        AccountBizManager.getInstance().loginAccount(params, new IResultCallBack() {
            @Override
            public void onResultBack(BaseResultParams reply) {
                result.set(reply);
                answered.countDown();
            }
        });
        assertTrue(answered.await(20, TimeUnit.SECONDS));
        return (RsltLoginParams) result.get();
    }

    @Test
    public void loginWithTheRightPasswordGivesATokenTheServerKnows() throws Exception {
        RsltLoginParams reply = login("13800000004", "seeker04");

        assertEquals(0, reply.code);
        assertEquals(4, reply.userId);
        assertEquals("hx4", reply.hxId);
        assertEquals(reply.token, SPreference.getInstance().getValue("token", ""));
        assertEquals(4, SPreference.getInstance().getValue("UID", 0));

        String friends = HttpUtil.get(HttpUtil.URL_GETFRIENDS_PREFIX + "&token=" + reply.token);
        JSONObject body = new JSONObject(friends);
        assertEquals(0, body.getInt("code"));
        JSONArray list = body.getJSONArray("friends");
        JSONObject asker = null;
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getInt("userId") == 1) {
                asker = list.getJSONObject(i);
            }
        }
        assertNotNull("user 1 asked user 4 to be friends", asker);
        assertEquals(2, asker.getInt("status"));
        assertEquals("hx1", asker.getString("hxId"));
        assertTrue(asker.getString("headIcon").startsWith("http://headicon.example/"));
    }

    @Test
    public void aWrongPasswordIsRefusedAndNoTokenIsKept() throws Exception {
        RsltLoginParams reply = login("13800000004", "wrong-password");

        assertEquals(1, reply.code);
        assertEquals("密码错误", reply.desc);
        assertNull(reply.token);
        assertEquals("", SPreference.getInstance().getValue("token", ""));
    }

    @Test
    public void friendsOfABadTokenAreRefusedAsLoggedOut() throws Exception {
        JSONObject body = new JSONObject(HttpUtil.get(HttpUtil.URL_GETFRIENDS_PREFIX + "&token=no-such-token"));

        assertEquals(3, body.getInt("code"));
        assertFalse(body.has("friends"));
    }

    /**
     * The new stack, answering on the main thread: the ranking of the ended plant-garden hunt,
     * computed from its players' reached points and times.
     */
    @Test
    public void rankingComesBackIntoTheAppsRankingClass() throws Exception {
        RankingParams params = new RankingParams();
        params.service = "com.alvovex.Activity.getRanking";
        params.activityId = 3;
        params.pageNumber = 1;
        final AtomicReference<Ranking> result = new AtomicReference<>();
        final AtomicReference<Looper> looper = new AtomicReference<>();
        HTTPClient.builder().params(params).parse(Ranking.class).success(new ISuccess<Ranking>() {
            @Override
            public void onSuccess(Ranking ranking) {
                looper.set(Looper.myLooper());
                result.set(ranking);
            }
        }).build().get();
        for (int i = 0; i < 200 && result.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        assertSame("screens update their views in the callback", Looper.getMainLooper(), looper.get());
        List<RankItem> rank = result.get().getRank();
        assertEquals(2, rank.size());
        assertEquals(1, rank.get(0).getUserId());
        assertEquals(1, rank.get(0).getMyRank());
        assertEquals(32 * 60 * 1000, rank.get(0).getElapsed());
        assertEquals(2, rank.get(1).getUserId());
        assertEquals(40 * 60 * 1000, rank.get(1).getElapsed());
        assertEquals(1, rank.get(1).getType());
    }
}
