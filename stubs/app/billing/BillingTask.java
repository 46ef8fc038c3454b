package app.billing;

import android.app.Activity;

/**
 * Stand-in for the app store's billing (no store here). Every answer is unpaid: a purchase never
 * completes, a query finds nothing and there is nothing to consume. The key is not kept.
 */
public class BillingTask {

    public BillingTask(Activity activity, String action, String[] items, String key) {
    }

    /**
     * Returns whether the store answered paid for the action: never.
     */
    public boolean execute() {
        return false;
    }
}
