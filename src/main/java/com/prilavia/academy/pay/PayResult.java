/*
 * Wraps the Alipay result map and copies its three fields out when parse is called.
 */
package com.prilavia.academy.pay;

import java.util.Map;

/**
 * The result map the Alipay SDK returns from payV2: resultStatus ("9000" = paid), result and
 * memo. parse() reads them out of the map.
 */
public class PayResult {

    private final Map<String, String> rawResult;
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
    }

    public void parse() {
        // The getters return null until parse runs, and they stay null for a null map.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        // Fields that are absent print as null inside the braces.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
