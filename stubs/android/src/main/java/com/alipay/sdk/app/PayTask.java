/*
 * Stand-in for the Alipay payment SDK's PayTask (billing), which no registry serves.
 * There is no payment service here: every payment answers unpaid. Only a test may set another
 * answer, through setAnswerForTest.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** The status a payment that did not go through answers with; the app treats only "9000" as paid. */
    public static final String STATUS_UNPAID = "4000";

    private static Map<String, String> answerForTest;

    public PayTask(Activity activity) {
    }

    /**
     * Test-only: the next payV2 calls answer with a copy of this map (keys resultStatus, result,
     * memo); null restores the unpaid answer. Application code never calls this.
     */
    public static synchronized void setAnswerForTest(Map<String, String> answer) {
        answerForTest = answer == null ? null : new HashMap<>(answer);
    }

    /** Answers unpaid (or the answer a test set), as the result map the app reads. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // Returns at once, unlike Alipay's payV2, which blocks until the user finishes paying and
        // must run off the main thread.
        synchronized (PayTask.class) {
            if (answerForTest != null) {
                return new HashMap<>(answerForTest);
            }
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", STATUS_UNPAID);
        result.put("result", "");
        result.put("memo", "支付服务不可用");
        return result;
    }
}
