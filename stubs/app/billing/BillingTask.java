package app.billing;

import android.app.Activity;

/**
 * Stand-in for the app store's billing (no store here). Every answer is unpaid: a purchase never
 * completes, a query finds nothing and there is nothing to consume. Only a test's own call to
 * setPaid changes that. The key is not kept.
 */
public class BillingTask {
    private static boolean paid = false;

    private final String action;

    public BillingTask(Activity activity, String action, String[] items, String key) {
        this.action = action;
    }

    public static void setPaid(boolean paidForTest) {
        paid = paidForTest;
    }

    /**
     * Returns whether the store answered paid for the action.
     */
    public boolean execute() {
        return paid && !"consume".equals(action);
    }
}
