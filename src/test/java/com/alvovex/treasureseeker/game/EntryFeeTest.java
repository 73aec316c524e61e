package com.alvovex.treasureseeker.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.Waiting;
import com.alvovex.treasureseeker.ui.activity.OrderInfoActivity;
import com.alvovex.treasureseeker.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.GameServer;

/**
 * Signing up for the seeded point race, whose entry fee is 5, goes through the order screen;
 * the payment stand-ins answer unpaid; only this test's shadow of Alipay's PayTask pays. Once paid,
 * the point race is also walked to its first point.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryFeeTest extends GameTestBase {

    /** The seeded point race on the 西湖公园 map, entry fee 5, points 101, 106, 102, 105, 103, 104. */
    static final int POINT_RACE = 2;

    private Intent orderIntent;
    private OrderInfoActivity order;

    @After
    public void payNoMore() {
        AlipayPays.paying = false;
    }

    @Test
    public void paidByAlipayItComesBackUnpaidAndTheActivityStaysNotSignedUp() throws Exception {
        openOrder();
        assertEquals("西湖积分挑战赛", orderText(R.id.tv_order_title));
        assertEquals("the fee the server asks at sign-up", "¥5.00", orderText(R.id.tv_order_price));
        assertFalse("the server knows of the sign-up, unpaid", signupOnServer(POINT_RACE).getBooleanValue("paid"));

        order.findViewById(R.id.btn_order_pay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("5.0", ((TextView) dialog.findViewById(R.id.tv_price)).getText().toString());
        dialog.findViewById(R.id.btn_pay).performClick();
        pump(300);
        assertFalse("no way chosen: the dialog closes", dialog.isShowing());
        assertNull("and asks no order", orderOnServer());

        pay(R.id.rb_alipay);
        Waiting.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "支付失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        JSONObject asked = orderOnServer();
        assertEquals("ali", asked.getString("payType"));
        assertEquals("5.00", asked.getString("amount"));
        assertFalse(asked.getBooleanValue("paid"));
        assertFalse(order.isFinishing());

        order.findViewById(R.id.tittle_back).performClick();
        backToGame();
        assertEquals("点击报名", text(R.id.btn_start));
        assertEquals(0, game.getGameData().getAttend());
        assertFalse(signupOnServer(POINT_RACE).getBooleanValue("paid"));
    }

    @Test
    public void paidByWechatItComesBackUnpaid() throws Exception {
        openOrder();

        pay(R.id.rb_wechat);
        final ShadowActivity shadow = shadowOf(order);
        Waiting.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadow.peekNextStartedActivity() != null;
            }
        });
        assertEquals("wx", orderOnServer().getString("payType"));
        Intent answer = shadow.getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        pump(100);

        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        assertFalse("the order screen gives no result", order.isFinishing());
        assertFalse(orderOnServer().getBooleanValue("paid"));
        assertFalse(signupOnServer(POINT_RACE).getBooleanValue("paid"));
    }

    /** With Alipay let pay by this test, the race is signed up, starts and reaches its first point. */
    @Test
    public void paidTheRaceIsSignedUpAndReachesItsFirstPoint() throws Exception {
        AlipayPays.paying = true;
        openOrder();

        pay(R.id.rb_alipay);
        Waiting.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return order.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
        markPaidOnServer(orderOnServer().getString("orderId"));
        assertTrue(signupOnServer(POINT_RACE).getBooleanValue("paid"));
        backToGame();
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        assertEquals("开始寻宝", text(R.id.btn_start));

        startRace();
        standAt(P101, -10);
        standAt(P101, 0);
        assertTrue(matchingPanelOpen());
        match(1);
        answer(0);
        waitUntilReported(POINT_RACE, 101);
        assertEquals(1, progress().getProgress());
        assertEquals(6, progress().getMax());
    }

    /** Opens the fee activity and signs up: the game starts the order screen, opened here. */
    private void openOrder() throws Exception {
        open(POINT_RACE, 2);
        assertEquals("点击报名", text(R.id.btn_start));
        click(R.id.btn_start);
        ShadowActivity.IntentForResult started = nextStartedForResult();
        assertEquals(100, started.requestCode);
        assertEquals(POINT_RACE, started.intent.getIntExtra("ActivityID", 0));
        assertEquals(5f, started.intent.getFloatExtra("ActivityPrice", 0), 0f);
        orderIntent = started.intent;
        order = Robolectric.buildActivity(OrderInfoActivity.class, orderIntent).setup().get();
    }

    /** Chooses a way in the order screen's pay dialog and pays. */
    private void pay(int way) {
        order.findViewById(R.id.btn_order_pay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(way)).setChecked(true);
        dialog.findViewById(R.id.btn_pay).performClick();
        pump(300);
    }

    /** Hands the order screen's result back to the game, as Android does when it closes. */
    private void backToGame() {
        assertTrue(order.isFinishing());
        ShadowActivity shadow = shadowOf(order);
        shadowOf(game).receiveResult(orderIntent, shadow.getResultCode(), shadow.getResultIntent());
        pump(300);
    }

    private String orderText(int id) {
        return ((TextView) order.findViewById(id)).getText().toString();
    }

    /** The player's last order on the server replacement, or null. */
    private JSONObject orderOnServer() {
        JSONObject last = null;
        for (JSONObject o : GameServer.records("orders")) {
            if (o.getIntValue("userId") == userId && o.getIntValue("activityId") == POINT_RACE) {
                last = o;
            }
        }
        return last;
    }

    /**
     * Alipay's PayTask as the tests have it (robolectric.properties registers it for all tests: a
     * shadow of one test alone would take a sandbox, and a server, of its own): the stand-in's
     * answer, unpaid, unless this test lets it pay; then 9000 for the order.
     */
    @Implements(PayTask.class)
    public static class AlipayPays {
        static volatile boolean paying;

        @RealObject
        private PayTask real;

        @Implementation
        protected String pay(String orderInfo, boolean isShowPayLoading) {
            if (!paying) {
                return Shadow.directlyOn(real, PayTask.class, "pay",
                        ClassParameter.from(String.class, orderInfo), ClassParameter.from(boolean.class, isShowPayLoading));
            }
            String orderId = orderInfo.replaceAll(".*out_trade_no=([^&]*).*", "$1");
            return "resultStatus={9000};memo={};result={\"out_trade_no\":\"" + orderId + "\"}";
        }
    }

    /**
     * What follows Alipay's notice of the payment to the game's server (which the server replacement
     * has no service for): the order and the player's sign-up are paid, in the server's data.
     */
    private void markPaidOnServer(String orderId) {
        Object store = ReflectionHelpers.getStaticField(GameServer.class, "store");
        synchronized (store) {
            for (JSONObject o : ReflectionHelpers.<List<JSONObject>>getField(store, "orders")) {
                if (o.getString("orderId").equals(orderId)) {
                    o.put("paid", true);
                }
            }
            for (JSONObject s : ReflectionHelpers.<List<JSONObject>>getField(store, "signups")) {
                if (s.getIntValue("activityId") == POINT_RACE && s.getIntValue("userId") == userId) {
                    s.put("paid", true);
                }
            }
        }
    }
}
