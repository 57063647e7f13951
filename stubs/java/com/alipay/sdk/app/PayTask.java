/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app). The served SDK
 * (com.alipay.sdk:alipaysdk-android:15.8.12) was tried here: without the Alipay app it calls
 * Alipay's servers (mobilegw.alipay.com, loggw-exsdk.alipay.com), which this project must not
 * reach, and under Robolectric's clock it answers 5000 "duplicate request" before trying. This
 * stand-in reaches nothing and answers at once that the payment was not made:
 * resultStatus={6001} (the user left the payment). Only a test's own call may make the next
 * answer another one (e.g. resultStatus={9000}) with answerNext.
 */
package com.alipay.sdk.app;

import android.app.Activity;

/** Pays an Alipay order (stand-in: never paid unless a test says so). */
public class PayTask {
    /** The answer of a payment that was not made: the user left it. */
    public static final String NOT_PAID = "resultStatus={6001};memo={用户中途取消};result={}";

    private static String nextAnswer;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Runs the payment of orderInfo; returns Alipay's result text. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        synchronized (PayTask.class) {
            // The activity and isShowPayLoading are ignored and the answer comes at once, unlike
            // Alipay's PayTask, which opens its payment screens; an answerNext value serves one
            // call.
            String answer = nextAnswer != null ? nextAnswer : NOT_PAID;
            nextAnswer = null;
            return answer;
        }
    }

    /** Stand-in only, for tests: the next pay() returns this result text instead of NOT_PAID. */
    public static synchronized void answerNext(String result) {
        nextAnswer = result;
    }
}
