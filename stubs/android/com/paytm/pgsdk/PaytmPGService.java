/*
 * Stand-in for the Paytm payment SDK (com.paytm.pgsdk), which no registry serves. Paytm is a
 * billing service that cannot be reached here, so this stand-in takes no payment: every
 * transaction is answered, on the main thread, with a failed response (STATUS TXN_FAILURE) for
 * the order's id and amount. Nothing here ever reports a payment as made.
 */
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {

    private PaytmOrder order;

    private PaytmPGService() {
    }

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    /**
     * The certificate is the SDK's optional client certificate (null in the app).
     */
    public void initialize(PaytmOrder order, Object certificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader,
                                        boolean sendAllChecksumResponseParamsToPG,
                                        final PaytmPaymentTransactionCallback callback) {
        final Bundle response = new Bundle();
        response.putString("ORDERID", order.getRequestParamMap().get("ORDER_ID"));
        response.putString("TXNAMOUNT", order.getRequestParamMap().get("TXN_AMOUNT"));
        response.putString("CURRENCY", "INR");
        response.putString("STATUS", "TXN_FAILURE");
        response.putString("RESPCODE", "501");
        response.putString("RESPMSG", "Payment service not available: no payment was made");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTransactionResponse(response);
            }
        });
    }
}
