/*
 * Unpacks an Alipay pay result map into three read-only strings, copied once in the constructor.
 */
package com.evnono.bicycle.entity;

import java.util.Map;

/**
 * 支付宝支付结果，由PayTask.payV2返回的Map构造
 */
public class AlipayPayResult {
    private String resultStatus; // 9000：成功，8000/6004：处理中，其他：失败
    private String result;
    private String memo;

    public AlipayPayResult(Map<String, String> rawResult) {
        // A key missing from the map leaves its field null, and a null map throws
        // NullPointerException here.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
