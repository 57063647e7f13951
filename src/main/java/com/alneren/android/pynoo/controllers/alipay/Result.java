/*
 * The constructor pulls the status digits and the memo out of the raw text with regular
 * expressions, and getResult turns known status codes into fixed messages, falling back to memo. A
 * null input leaves both fields empty, so getResult then gives the failure text.
 */
package com.alneren.android.pynoo.controllers.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The outcome of an Alipay payment, read from PayTask.pay's text
 * ("resultStatus={9000};memo={...};result={...}") or a bare status like "{9000}".
 */
public class Result {
    private String resultStatus = "";
    private String memo = "";

    public Result(String raw) {
        if (raw == null) {
            return;
        }
        // "resultStatus={9000};memo={};result={}" gives "9000"; \d* also accepts "{}", which gives
        // an empty status.
        Matcher status = Pattern.compile("resultStatus=\\{(\\d*)\\}").matcher(raw);
        if (status.find()) {
            resultStatus = status.group(1);
        } else {
            // The bare form: "{6001}" gives "6001", after trimming spaces.
            Matcher bare = Pattern.compile("^\\{(\\d+)\\}$").matcher(raw.trim());
            if (bare.find()) {
                resultStatus = bare.group(1);
            } else {
                // Text in neither form is kept whole: "error" gives status "" and getResult
                // "error".
                memo = raw;
            }
        }
        // Runs for every non-null input, so a memo={...} part overrides the raw text kept above;
        // "memo={}" gives an empty memo.
        Matcher memoMatcher = Pattern.compile("memo=\\{([^}]*)\\}").matcher(raw);
        if (memoMatcher.find()) {
            memo = memoMatcher.group(1);
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    /** The text shown to the user: 9000 is "支付成功", the other Alipay codes their meaning. */
    public String getResult() {
        switch (resultStatus) {
            case "9000":
                return "支付成功";
            case "8000":
                return "支付结果确认中";
            case "6001":
                return "支付已取消";
            case "6002":
                return "网络连接出错";
            case "4000":
                return "支付失败";
            default:
                // An unknown status with an empty memo falls back to the failure text.
                return memo.isEmpty() ? "支付失败" : memo;
        }
    }
}
