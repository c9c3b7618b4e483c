/*
 * Drives the payment screen against the test server after a sign-in: it enters an amount, taps
 * pay, then checks the orders the server stored and the toast the screen shows. Setup starts the
 * server, signs in and builds a fresh payment screen for each test. Two of the tests wait on the
 * server's order list, because the payment request finishes after the click returns.
 */
package com.nortazo;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends AppTest {

    private PaymentActivity payment;

    @Before
    public void paymentScreen() throws Exception {
        startServer();
        signIn();
        payment = Robolectric.buildActivity(PaymentActivity.class).setup().get();
    }

    @Test
    public void paymentStoresTheOrderAndShowsTheUnpaidAnswer() throws Exception {
        ((EditText) payment.findViewById(R.id.etAmount)).setText("499");
        payment.findViewById(R.id.btnPay).performClick();
        JsonArray orders = server.list("orders");
        // Waits until exactly one order exists and carries respMsg, because the assertions below
        // read the payment answer fields from it.
        waitFor(() -> orders.size() == 1 && orders.get(0).getAsJsonObject().has("respMsg"));
        JsonObject order = orders.get(0).getAsJsonObject();
        assertEquals("501", order.get("userId").getAsString());
        assertEquals("499", order.get("amount").getAsString());
        assertEquals("TXN_FAILURE", order.get("orderStatus").getAsString());
        // The toast joins the order status and the server's respMsg with a space, a line break and
        // another space between them.
        assertEquals("TXN_FAILURE \n " + order.get("respMsg").getAsString(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondPaymentOnTheScreenIsANewOrder() throws Exception {
        JsonArray orders = server.list("orders");
        // Each amount waits for its own order before the next click, so the two orders are stored
        // in the order the amounts were entered.
        for (String amount : new String[]{"499", "99"}) {
            ((EditText) payment.findViewById(R.id.etAmount)).setText(amount);
            payment.findViewById(R.id.btnPay).performClick();
            waitFor(() -> server.find("orders", "txnAmount", amount) != null);
        }
        // orders was read once before paying, and the test expects it to hold both orders
        // afterwards.
        assertEquals(2, orders.size());
        assertEquals("499", orders.get(0).getAsJsonObject().get("amount").getAsString());
        assertEquals("99", orders.get(1).getAsJsonObject().get("txnAmount").getAsString());
    }

    @Test
    public void emptyAmountAsksForIt() throws Exception {
        // With the amount field left empty, the check happens on the click itself, so the toast is
        // read without waiting and no order reaches the server.
        payment.findViewById(R.id.btnPay).performClick();
        assertEquals("Please enter the amount", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.list("orders").size());
    }
}
