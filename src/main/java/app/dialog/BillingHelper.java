/*
 * Starts a billing action ("purchase", "query" or "consume") for an activity by building a
 * BillingTask and executing it. Each public static entry point wraps the activity in a short-lived
 * helper and calls startBillingAction. Consuming first shows a confirm dialog pre-filled with an
 * item id, and only on confirm reads the possibly edited id back from Dialogs. Errors while
 * preparing or starting the task are shown in a message dialog and reported as false.
 */
package app.dialog;

import android.content.DialogInterface;

import app.billing.BillingTask;
import midavia.android.BaseActivity;
import midavia.sdautil.AppConfig;
import midavia.sdautil.Base64InputStream;
import midavia.sdautil.DebugLog;
import midavia.sdautil.SdaUtil;

public class BillingHelper {
    private BaseActivity activity;

    private BillingHelper(BaseActivity activity) {
        this.activity = activity;
    }


    /**
     * Returns true as soon as the task has been started, not when billing completes; any exception
     * from key preparation, task creation or execute is caught here.
     */
    private boolean startBillingAction(String action, String[] items) {
        if (AppConfig.isDev) DebugLog.debug(this, "gpBillingStartProcess.action: " + action);

        try {
            String code = "7ArT4qrg4AbMFYjnGQjf5VrZ0OTLAABQ4AP34WP52OP16ArM4YJz4WP55APh8OaaECfrIqAXHXTmJpJUB7/nJr10ADFVBsj18Pfe7X0WHOTzGA5pAVroyYfYyZOm6DL7IYvY0WbU4A4VBQbz7DB3GYra7XfiHV/TIP4mBAmXGpP77OfSIBFkyYb66Mjm6s/mE7FBIRLTJZfVBD5iJBJm7D/m8rToGYBs6OXz2Nrl6RAW0pqh6PP0GtAa27AX47/L0YjY8O/AINr34ZAYGMjU1Ab027LU0VBe4p5V4YnZ4qIm4BP5Iq0XGp/yFrPU4ZLi0C5U5VL66qnn7A1hIZLAFCP6AO1OGtOaAVOY0Nr31AJ/1Y5D67ri4A5fFrKW1Z/5FNPMAoiZADqW4BAm5APTBBF45XOa0OEbBs0mF7/tBqnp2RLp7Pr3HCBiyYbyJsrW2R/nGCbfAPfy4BP6I7Jk0pLFyY54FDry8OPBGQ5RFRfSGBLmIB5kHD5cGReW4YjcItJT5OP54AS=";
            // The embedded string is passed through Base64InputStream.encodeBase64 and the result
            // is handed to BillingTask as its key argument.
            String pKey = Base64InputStream.encodeBase64(code);

            BillingTask billingTask = new BillingTask(activity, action, items, pKey);
            billingTask.execute();

            return true;

        } catch (Exception ex) {
            String errorText = SdaUtil.describeError(ex);
            Dialogs.showMessage(activity, "gphib", errorText);
            return false;
        }
    }


    ///////////////////////////////////////////////////////////////////////////

    public static boolean confirmConsume(final BaseActivity activity) {
        // Default item id, shown as the editable text of the confirm dialog.
        String bid = "sda_advanced_v1";

        String msgTitle = "Consume Purchased Item?";

        Dialogs.showPlainConfirm(activity, msgTitle, bid, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads the dialog's input text at click time, so the user may change the id
                // before it is consumed.
                String bid = Dialogs.getInputText();
                new BillingHelper(activity).startBillingAction("consume", new String[]{bid});
            }
        });

        // True only means the dialog was shown; whether the user confirms is not reflected here.
        return true;
    }


    public static boolean purchaseItem(final BaseActivity activity) {
        // Purchase and query pass null items; only consume supplies an id array.
        return new BillingHelper(activity).startBillingAction("purchase", null);
    }


    public static boolean queryPurchases(final BaseActivity activity) {
        return new BillingHelper(activity).startBillingAction("query", null);
    }
}
