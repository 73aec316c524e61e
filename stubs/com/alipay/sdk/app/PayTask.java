package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (the SDK is not served by any registry; payment is a
 * billing service, not rebuilt): pay answers unpaid, status 4000 (payment failed), in the SDK's
 * result form "resultStatus={..};memo={..};result={..}". Only a test may let it pay: then it
 * tells the merchant's server of the payment at the order's notify_url, as Alipay's server does,
 * and answers 9000 (a notification that fails is only logged: the payment stands).
 */
public class PayTask {

    private static volatile boolean paidByTest;

    public PayTask(Activity activity) {
    }

    /** For tests only: true makes the following payments go through. */
    public static void letTestsPay(boolean pay) {
        paidByTest = pay;
    }

    /** Blocks, as the SDK's does: call it off the main thread. */
    public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
        if (!paidByTest) {
            return "resultStatus={4000};memo={支付未完成};result={}";
        }
        Map<String, String> order = new HashMap<>();
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                order.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
            }
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("out_trade_no=" + order.get("out_trade_no") + "&total_amount=" + order.get("total_amount")
                        + "&trade_status=TRADE_SUCCESS").getBytes(StandardCharsets.UTF_8));
            }
            connection.getResponseCode();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        return "resultStatus={9000};memo={};result={\"out_trade_no\":\"" + order.get("out_trade_no") + "\"}";
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
