/*
 * Stand-in for the Paytm payment SDK (com.paytm.pgsdk), which no registry serves: the order's
 * request parameters (MID, ORDER_ID, TXN_AMOUNT, CHECKSUMHASH and the rest).
 */
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public class PaytmOrder {

    private final Map<String, String> requestParamMap;

    public PaytmOrder(HashMap<String, String> requestParamMap) {
        this.requestParamMap = requestParamMap;
    }

    public Map<String, String> getRequestParamMap() {
        return requestParamMap;
    }
}
