/*
 * Turns an SMS Retriever broadcast into one of three listener calls: the message text on success,
 * a timeout notice, or the status code's name for any other code. setOTPListener must be called
 * before any broadcast arrives, because onReceive calls the listener directly.
 */
package com.nortazo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Hands the SMS that the SMS retriever delivered (or its timeout or error) to the listener; it is
 * registered for SMS_RETRIEVED_ACTION once its listener is set.
 */
public class SMSReceiver extends BroadcastReceiver {

    public interface OTPReceiveListener {
        void onOTPReceived(String otp);

        void onOTPTimeOut();

        void onOTPReceivedError(String error);
    }

    private OTPReceiveListener otpListener;

    public void setOTPListener(OTPReceiveListener otpListener) {
        this.otpListener = otpListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The status extra decides which branch runs; the message extra is read only when the
        // status is SUCCESS.
        Bundle extras = intent.getExtras();
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            otpListener.onOTPReceived(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE));
        } else if (status.getStatusCode() == CommonStatusCodes.TIMEOUT) {
            otpListener.onOTPTimeOut();
        } else {
            // getStatusCodeString turns the numeric status code into its constant name, and that
            // name is what the error callback receives.
            otpListener.onOTPReceivedError(CommonStatusCodes.getStatusCodeString(status.getStatusCode()));
        }
    }
}
