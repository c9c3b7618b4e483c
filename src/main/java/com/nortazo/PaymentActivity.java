/*
 * Takes a payment amount and runs it through the Paytm payment SDK, recording the order on the
 * app's own server before and after. A tap on the pay button checks the amount and calls addOrder,
 * which creates a fresh order id and posts the order with status "INITIATE". Only on a successful
 * reply does generateCheckSum fetch a checksum, and only with that checksum does
 * initializePaytmPayment start the SDK transaction. The SDK then calls back into
 * onTransactionResponse, which sends the result to updateOrder and, for "PENDING", also calls
 * getTransactionStatus. orderId, amount and userId are shared fields read by every step.
 */
package com.nortazo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nortazo.classes.NetworkUtils;
import com.nortazo.constants.URL;
import com.nortazo.model.Checksum;
import com.nortazo.model.RestApi;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonObject;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class PaymentActivity extends AppCompatActivity implements PaytmPaymentTransactionCallback {

    private TextInputEditText etAmount;
    private Button pay;
    /**
     * orderId is set in initData and replaced by addOrder before each order. amount is set by the
     * pay button and read again by generateCheckSum and initializePaytmPayment, so it must not
     * change during one payment.
     */
    private String orderId = "", amount;
    private AVLoadingIndicatorView avi;
    /**
     * Read from the "user" preferences in initData; it is an empty string if no "user_id" was
     * saved, and it is sent as the customer id.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        etAmount = findViewById(R.id.etAmount);
        pay = findViewById(R.id.btnPay);
        avi = findViewById(com.nortazo.careermaker.R.id.avi);
        // initData runs before the click listener is set, so userId is loaded before any order can
        // start.
        initData();
        pay.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only btnPay is handled; clicks from any other view fall through without action.
            switch (v.getId()) {
                case R.id.btnPay:
                    Timber.d("onClickListener");
                    // Only emptiness is checked: "  " is refused after trimming, and any other
                    // text is sent on as typed.
                    amount = etAmount.getText().toString().trim();
                    if (amount.isEmpty())
                        Toast.makeText(PaymentActivity.this, "Please enter the amount", Toast.LENGTH_SHORT).show();
                    else
                        addOrder(amount);
                    break;
            }
        }
    };

    /**
     * Starts one payment attempt: shows the spinner, takes a new order id, and records the order
     * on the home server before any checksum is asked for.
     */
    private void addOrder(String amount) {
        Timber.d("addOrder");

        avi.setVisibility(View.VISIBLE);
        avi.show();
        // each order, also a second one from this screen, gets its own id
        orderId = generateOrderId();

        RestApi api = NetworkUtils.initRetrofit(URL.BASEURL_HOME.getUrl()).create(RestApi.class);
        // The same product id 1115 is built into every order id by generateOrderId.
        long productId = 1115L;
        Call<JsonObject> call = api.addOrder(userId, productId, orderId, "INITIATE", amount, "PayTm");
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The checksum step runs only for a successful reply with a body. Any other reply,
                // or a failure, hides the spinner and shows the generic error.
                if (response.isSuccessful() && response.body() != null) {
                    Timber.d("onResponse : %s", response.body().toString());
                    generateCheckSum();
                } else {
                    Timber.w("onResponse : " + response.toString());
                    avi.hide();
                    Toast.makeText(PaymentActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Timber.e("onFailure : %s", t.getLocalizedMessage());
                avi.hide();
                Toast.makeText(PaymentActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Asks the payment server for a checksum over the order fields. They must match the values
     * initializePaytmPayment later sends with it, including the current orderId and amount.
     */
    private void generateCheckSum() {
        Timber.d("generateCheckSum");
        RestApi api = NetworkUtils.initRetrofit(URL.BASEURL_HOME_PAYTM.getUrl()).create(RestApi.class);
        Call<Checksum> call = api.getChecksum(
                "PAYTM_MERCHANT_ID",
                orderId,
                userId,
                "WAP",
                amount,
                "DEFAULT",
                "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=",
                "Retail");
        call.enqueue(new Callback<Checksum>() {
            @Override
            public void onResponse(Call<Checksum> call, Response<Checksum> response) {
                // The spinner is hidden and the amount field cleared whatever the reply. The
                // amount field already holds the value, so clearing the input does not affect the
                // payment.
                if (avi.isShown()) {
                    avi.hide();
                }
                etAmount.setText("");

                if (response.isSuccessful() && response.body() != null) {
                    // The SDK is started only when a checksum came back; a failed reply shows the
                    // error and ends the attempt.
                    initializePaytmPayment(response.body().getChecksumHash());
                } else {
                    Timber.w("onResponse: %s ", response.toString());
                    Toast.makeText(PaymentActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Checksum> call, Throwable t) {
                Timber.e("onFailure %s", t.getLocalizedMessage());
                t.printStackTrace();
                avi.hide();
                Toast.makeText(PaymentActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Loads the user id and sets a first order id. addOrder replaces that order id before it is
     * ever sent.
     */
    private void initData() {
        SharedPreferences sharedPref = getSharedPreferences("user", Context.MODE_PRIVATE);
        userId = sharedPref.getString("user_id", "");
        orderId = generateOrderId();
        Timber.d("orderId : %s", orderId);
    }

    /**
     * Builds "CL", the product id, "00" and the 32 hex digits of a random UUID with its four
     * hyphens removed, which gives a 40-character id such as "CL111500" followed by the hex
     * digits.
     */
    private String generateOrderId() {
        UUID uuid = UUID.randomUUID();
        String uuidText = uuid.toString();
        int productId = 1115;

        return "CL".concat(String.valueOf(productId)).concat("00")
                .concat(uuidText.replaceAll("-", ""));

    }

    /**
     * Starts the transaction on the SDK's production service with the checksum from
     * generateCheckSum. Results come back through the callback methods below, since this activity
     * is passed as the callback.
     */
    private void initializePaytmPayment(String checksumHash) {
        Timber.d("initializePaytmPayment: checksum %s", checksumHash);
        //getting paytm service
        PaytmPGService service = PaytmPGService.getProductionService();

        //creating a hashmap and adding all the values required
        HashMap<String, String> paytmParams = new HashMap<>();
        // These keys and values mirror the request sent in generateCheckSum. The checksum was made
        // for those values, so changing one side alone means the hash no longer matches what the
        // gateway receives.
        paytmParams.put("MID", "PAYTM_MERCHANT_ID");
        paytmParams.put("ORDER_ID", orderId);
        paytmParams.put("CUST_ID", userId);
        paytmParams.put("CHANNEL_ID", "WAP");
        paytmParams.put("TXN_AMOUNT", amount);
        paytmParams.put("WEBSITE", "DEFAULT");
        paytmParams.put("CALLBACK_URL", "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=");
        paytmParams.put("CHECKSUMHASH", checksumHash);
        paytmParams.put("INDUSTRY_TYPE_ID", "Retail");

        //creating a paytm order object using the hashmap
        PaytmOrder order = new PaytmOrder(paytmParams);

        //intializing the paytm service
        service.initialize(order, null);

        //finally starting the payment transaction
        service.startPaymentTransaction(this, true, true, this);
    }


    /**
     * Handles the SDK's transaction result. A bundle carrying "STATUS" is recorded through
     * updateOrder, and a "PENDING" one is also checked with getTransactionStatus. The toast is
     * shown in every case.
     */
    @Override
    public void onTransactionResponse(Bundle bundle) {
       Timber.d("onTransactionResponse: checksum " +  bundle.getString("CHECKSUMHASH"));
        Timber.d("onTransactionResponse: "+ bundle.toString());
        if(bundle != null && bundle.containsKey("STATUS")) {
            updateOrder(bundle);
            // "PENDING" gets a second server check in addition to the order update; other statuses
            // are only recorded.
            if(bundle.getString("STATUS").equals("PENDING")) {
                getTransactionStatus(bundle);
            }
        }
        Toast.makeText(this, bundle.getString("STATUS") + " \n " + bundle.getString("RESPMSG"), Toast.LENGTH_LONG).show();
    }

    /**
     * Sends the order id, amount and checksum that came back in the gateway's bundle, not the
     * stored fields, to the payment server. The outcome is only logged and changes nothing on
     * screen.
     */
    private void getTransactionStatus(Bundle bundle) {
        RestApi api = NetworkUtils.initRetrofit(URL.BASEURL_HOME_PAYTM.getUrl()).create(RestApi.class);
        String checkSum = bundle.getString("CHECKSUMHASH");
        Timber.d("getTransactionStatus: checksum %s", checkSum);
        Call<JsonObject> call = api.verifyTxnChecksum("PAYTM_MERCHANT_ID",
                bundle.getString("ORDERID"),
                userId,
                "WAP",
                bundle.getString("TXNAMOUNT"),
                "DEFAULT",
                "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=",
                checkSum,
                "Retail");
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
               Timber.d("onResponse: "+ response.toString());
                if(response.isSuccessful()) {
                    Timber.d("onResponse: success " + String.valueOf(response.body()));
                } else {
                    Timber.w("onResponse: unsuccessful");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
              Timber.e("onFailure: "+ t.getLocalizedMessage());
                t.printStackTrace();
            }
        });
    }

    /**
     * Forwards the gateway's result fields to the home server as the order's update. "GATEWAYNAME"
     * may be absent and then goes as an empty string, and the last three arguments are always
     * empty.
     */
    private void updateOrder(Bundle bundle) {

        Timber.d("updateOrder: ");
        String gatewayName = "";
        if(bundle.containsKey("GATEWAYNAME"))
            gatewayName = bundle.getString("GATEWAYNAME");
        RestApi api = NetworkUtils.initRetrofit(URL.BASEURL_HOME.getUrl()).create(RestApi.class);
        Call<JsonObject> call = api.updateOrder(bundle.getString("ORDERID"),
                bundle.getString("TXNID"),
                bundle.getString("STATUS"),
                bundle.getString("TXNAMOUNT"),
                bundle.getString("TXNDATE"),
                bundle.getString("PAYMENTMODE"),
                bundle.getString("BANKNAME"),
                bundle.getString("BANKTXNID"),
                bundle.getString("CURRENCY"),
                bundle.getString("RESPCODE"),
                bundle.getString("RESPMSG"),
                bundle.getString("CHECKSUMHASH"),
                gatewayName,
                "",
                "",
                "");

        // The update's outcome is only logged; the user is not told whether the server recorded
        // it.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if(response.isSuccessful() && response.body() != null) {
                    Timber.d("onResponse: update %s", response.body().toString());
                    Timber.d("onResponse: update success");
                } else {
                    Timber.w("onResponse: update failed %s", response.toString());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Timber.e("onFailure: %s", t.getLocalizedMessage());
            }
        });
    }

    /**
     * None of the SDK callbacks from here down calls updateOrder. Their only action is a toast, so
     * an order created with "INITIATE" gets no update from this screen in these cases.
     */
    @Override
    public void networkNotAvailable() {
        Toast.makeText(this, "Network error", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onErrorLoadingWebPage(int iError, String strDescription, String strFailingUrl) {
        Toast.makeText(this, strDescription, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressedCancelTransaction() {
        Toast.makeText(this, "Back Pressed", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTransactionCancel(String s, Bundle bundle) {
        Toast.makeText(this, s + bundle.toString(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void clientAuthenticationFailed(String s) {
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }

    @Override
    public void someUIErrorOccurred(String s) {
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // The activity is finished and then the back slide animation is applied, so leaving the
        // screen uses slide_back_in and slide_back_out instead of the default transition.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

}
