/*
 * Parses an Alipay result string made of "key={value}" parts separated by ";" into its status,
 * result and memo. With null or empty input, all three fields stay null.
 */
package com.alvovex.treasureseeker.ui.activity.pay;

import android.text.TextUtils;

public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            // Each part is matched by its leading key name, and its value is taken with gatValue.
            final String[] resultParams = result.split(";");
            for (String resultParam : resultParams) {
                if (resultParam.startsWith("resultStatus")) {
                    resultStatus = gatValue(resultParam, "resultStatus");
                }
                if (resultParam.startsWith("result")) {
                    this.result = gatValue(resultParam, "result");
                }
                if (resultParam.startsWith("memo")) {
                    memo = gatValue(resultParam, "memoc");
                }
            }
        }
    }

    /**
     * Takes the text between "key={" and the last "}" in content; for example, content
     * "resultStatus={9000}" with key "resultStatus" gives a prefix of length 14 and substring(14,
     * 18), which is "9000".
     */
    private String gatValue(String content, String key) {
        final String prefix = key + "={";
        final int start = content.indexOf(prefix);
        return content.substring(start + prefix.length(), content.lastIndexOf("}"));
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "PayResult{" +
                "resultStatus='" + resultStatus + '\'' +
                ", result='" + result + '\'' +
                ", memo='" + memo + '\'' +
                '}';
    }
}
