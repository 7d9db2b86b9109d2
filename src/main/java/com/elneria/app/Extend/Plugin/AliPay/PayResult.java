/*
 * Reads the three keys it uses from a payment result map into fields at construction, so later
 * changes to the map are not seen. The getters return those strings and never null.
 */
package com.elneria.app.Extend.Plugin.AliPay;

import java.util.Map;

/**
 * Reads the map PayTask.payV2 returns; a missing key reads as "".
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        this.resultStatus = get(rawResult, "resultStatus");
        this.result = get(rawResult, "result");
        this.memo = get(rawResult, "memo");
    }

    private static String get(Map<String, String> map, String key) {
        // A null map is handled like a map without the key.
        String value = map == null ? null : map.get(key);
        return value == null ? "" : value;
    }

    public String getResultStatus() {
        return this.resultStatus;
    }

    public String getResult() {
        return this.result;
    }

    public String getMemo() {
        return this.memo;
    }
}
