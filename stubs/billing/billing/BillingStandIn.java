/*
 * Stand-in for the billing service that takes the game's orders. It takes no money: every order is
 * answered unpaid (code 0). Only test code, in this package, sets paid.
 */
package billing;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;

public class BillingStandIn {
    static boolean paid = false;

    public interface PayResult {
        void onResult(int code, Bundle result);
    }

    public static void pay(Activity activity, Map<String, String> order, final PayResult payResult) {
        final Bundle result = new Bundle();
        result.putString("gameOrder", order.get("gameOrder"));
        result.putString("money", order.get("money"));
        final int code = paid ? 1 : 0;
        System.out.println("[billing] order " + order + (paid ? " paid" : " unpaid"));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                payResult.onResult(code, result);
            }
        });
    }
}
