/*
 * Base activity for the app's screens: it opens screens full-screen without a title bar,
 * reconnects to the database from stored credentials on create and restart, and resets the
 * database session on stop only when the stop is not caused by moving between its own activities.
 * The transitionState field carries that decision: the startActivity variants set it to 1,
 * finishing or back sets -1, onStart returns it to 0, and onStop resets the session only at 0. It
 * also offers result-returning finish helpers, an upgrade dialog tied to billing, and an Enter-key
 * listener that moves input through EditText fields.
 */
package midavia.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

import app.dialog.BillingHelper;
import app.dialog.Dialogs;
import midavia.sdautil.AppConfig;
import midavia.sdautil.DbAdminHelper;
import midavia.sdautil.DebugLog;
import midavia.sdautil.Messages;
import midavia.sdautil.StringUtil;

public class BaseActivity extends Activity {
    private byte transitionState = 0; // -1: returning or back pressed, 1: starting another activity, 0 (default)
    private int mode = 0;
    private String caption = null, hint = null, subtitle = null;
    private View.OnClickListener clickListener = null;
    private View.OnKeyListener keyListener = null;

    private String label;
    protected List items = null;
    protected String query = null;
    protected EditText inputField = null;
    protected View anchorView = null;

    public BaseActivity() {
        if (AppConfig.isDev) DebugLog.debug(this, "\nBase.construct, transitionBetweenActivities:" + transitionState);
    }

    /**
     * Finds the EditText after the given one in layout order, for Enter-key navigation. In
     * activities whose class name ends with "RowActivity", or that are TableStructureActivity,
     * fields sit in row LinearLayouts inside an outer LinearLayout, so the search starts from the
     * grandparent and runs across rows; otherwise the direct parent is scanned alone. Returns null
     * when that container is not a LinearLayout, is empty, or no later field qualifies.
     */
    private EditText findNextEditText(View editText) {
        ViewParent r, layoutRoot = editText == null ? null : editText.getParent();
        if (layoutRoot == null) return null;
        String simpleName = getClass().getSimpleName();
        boolean isRowActivity = simpleName.endsWith("RowActivity") || this instanceof TableStructureActivity;
        if (isRowActivity) r = layoutRoot.getParent();
        else r = layoutRoot;
        LinearLayout rootLayout = r instanceof LinearLayout ? (LinearLayout) r : null;
        View child;
        LinearLayout root;
        int rowCount, childCount = rootLayout == null ? 0 : rootLayout.getChildCount(), k;
        boolean foundCur = false;

        if (childCount <= 0) return null;
        if (!isRowActivity) rowCount = 1;
        else rowCount = childCount;
        // Example: rows [A,B],[C] with A current: A sets foundCur, B is returned if editable; if B
        // has input type 0, scanning continues into the next row and returns C.
        for (int row = 0; row < rowCount; row++) {
            if (!isRowActivity) root = rootLayout;
            else {
                child = rootLayout == null ? null : rootLayout.getChildAt(row);
                root = child instanceof LinearLayout ? (LinearLayout) child : null;
            }
            childCount = root == null ? 0 : root.getChildCount();
            for (int col = 0; col < childCount; col++) {
                child = root.getChildAt(col);
                if (!(child instanceof EditText)) continue;
                if (!foundCur) {
                    if (editText == child)
                        foundCur = true;
                    continue;
                }
                EditText editText2 = (EditText) child;
                k = editText2.getInputType();
                // Input type 0 marks a field with no text input, so it is skipped rather than
                // returned.
                if (k != 0) return editText2;
            }
        }
        return null;
    }

    /**
     * Returns at once if a connection already exists; otherwise connects with the stored user and
     * password for the current server and database, and only when the database name and password
     * are non-null and the user name is not empty. Returns whether a connection is ready; onCreate
     * and onRestart ignore the value.
     */
    private boolean connectDbIfPossible() {
        boolean conReady = DbAdminHelper.getActiveConnection() != null;
        if (AppConfig.isDev) {
            DebugLog.debug(this, "checkDbAndConnectIfPossible.begin, transitionBetweenActivities:" + transitionState
                    + ", conReady:" + conReady);
        }
        if (conReady) return conReady;
        String ip = DbAdminHelper.getServerIp(), dbName = DbAdminHelper.getCurrentDbName(),
                username = DbAdminHelper.getUserForDb(ip, dbName), password = DbAdminHelper.getPasswordForDb(ip, dbName);
        if (dbName != null && StringUtil.isNotEmpty(username) && password != null)
            conReady = DbAdminHelper.connectFileWithCredentials(this, ip, dbName, username, password);
        if (AppConfig.isDev) {
            DebugLog.debug(this,
                    "checkDbAndConnectIfPossible.after.doConnectDb, conReady:" + conReady + ", dbName:" + dbName
                            + ", username:" + username);
        }
        return conReady;
    }

    private boolean openUpgradePage() {
        boolean ok;
        ok = BillingHelper.purchaseItem(this);
        return ok;
    }

    protected Uri getFileUri(File file) {
        boolean isApi24OrNewer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        if (isApi24OrNewer) {
            return FileProvider.getUriForFile(this, "midavia.android.provider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Non-focusable so a tap does not start text entry; the tap goes to the shared click listener,
     * and Enter still moves on to the next field through the key listener.
     */
    protected void configureReadOnlyField(EditText field) {
        field.setFocusable(false);
        field.setOnClickListener(getClickListener());
        field.setOnKeyListener(getKeyListener());
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public boolean isSupported() {
        return false;
    }

    /**
     * Setting -1 before finish keeps the following onStop from resetting the database session.
     * Returns true so handlers can return the call directly.
     */
    protected boolean finishWithResult(int resultCode, Intent data) {
        transitionState = -1;
        if (AppConfig.isDev)
            DebugLog.debug(this, "doReturn(resultCode:" + resultCode + "), transitionBetweenActivities:" + transitionState);
        setResult(resultCode, data);
        finish();
        return true;
    }

    protected boolean returnResult(Intent data) {
        return finishWithResult(Activity.RESULT_OK, data);
    }

    /**
     * Choosing the upgrade option starts the billing purchase flow; the second choice is labelled
     * with msg and runs onClickHereLater, which may be null. Always returns true.
     */
    public boolean showUpgradeDialog(String msg, DialogInterface.OnClickListener onClickHereLater) {
        Dialogs.showChoiceDialog(this,
                Messages.getMessage("Support.For.Application"), Messages.getMessage("advise.support.for.application"),
                Messages.getMessage("Upgrade.Now"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface _dialog, int _which) {
                        openUpgradePage();
                    }
                }, msg,
                onClickHereLater);
        return true;
    }

    public void setSubtitle(String subTitle) {
        this.subtitle = subTitle;
    }

    protected boolean finishCancelled() {
        return finishWithResult(Activity.RESULT_CANCELED, null);
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    protected boolean finishWithoutData() {
        return returnResult(null);
    }

    /**
     * Only shows the upgrade dialog with the later label and no later action; it neither sets a
     * result nor finishes the activity.
     */
    public boolean finishWithDefaultResult() {
        return showUpgradeDialog(Messages.getLater(), null);
    }

    /**
     * Created on first use and then shared by every field configured through
     * configureReadOnlyField.
     */
    protected View.OnClickListener getClickListener() {
        if (clickListener != null) return clickListener;
        clickListener = DbAdminHelper.focusOnClickListener(this);
        return clickListener;
    }


    /**
     * Built once and shared. It acts only on key-down of Enter or D-pad centre over an EditText,
     * so key-up and other keys fall through; it clicks the next field from findNextEditText or, at
     * the last field, hides the soft keyboard if an input method is active. Returning true
     * consumes the key so the field itself does not also handle it.
     */
    protected View.OnKeyListener getKeyListener() {
        if (keyListener != null) return keyListener;
        keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
                if (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_DPAD_CENTER) return false;
                if (view == null || !(view instanceof EditText)) return false;
                EditText nextEditText, editText = (EditText) view;
                nextEditText = findNextEditText(editText);
                if (nextEditText == null) {
                    InputMethodManager imm =
                            (InputMethodManager) __returnActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        boolean isSoftKbdOpen = imm.isActive();
                        if (isSoftKbdOpen)
                            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                } else {
                    nextEditText.performClick();
                }
                return true;
            }
        };
        return keyListener;
    }

    // START - struct
    public String getCaption() {
        return caption;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getMode() {
        return mode;
    }

    public String getHint() {
        return hint;
    }

    protected Activity __returnActivity() {
        return this;
    }

    // END - struct

    //**************** START - activity-overrides
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (AppConfig.isDev)
            DebugLog.debug(this, "onActivityResult.requestCode:" + requestCode + ", resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        // Marked before super, which finishes the activity, so the resulting onStop does not reset
        // the session.
        transitionState = -1;
        if (AppConfig.isDev)
            DebugLog.debug(this, "onBackPressed, transitionBetweenActivities:" + transitionState);
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (AppConfig.isDev)
            DebugLog.debug(this, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (AppConfig.isDev) DebugLog.debug(this, "onCreate");
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content view is set, so this works only if
        // subclasses call super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        connectDbIfPossible();
    }

    @Override
    public void onDestroy() {
        if (AppConfig.isDev)
            DebugLog.debug(this, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onRestart() {
        if (AppConfig.isDev)
            DebugLog.debug(this, "onRestart");
        super.onRestart();
        // Reconnects after a stop, since an onStop at state 0 may have reset the session.
        connectDbIfPossible();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        if (AppConfig.isDev)
            DebugLog.debug(this, "onStart");
        super.onStart();
        // Back in view, so a later stop without navigation or finishing counts as leaving the
        // app's activities.
        transitionState = 0;
    }

    @Override
    protected void onStop() {
        if (AppConfig.isDev)
            DebugLog.debug(this, "onStop");
        super.onStop();
        // Example: activity A starts B, so A holds 1 and its onStop skips the reset; pressing Home
        // in B leaves B at 0, so B's onStop resets the session.
        if (transitionState == 0) { // current app NOT in transition
            if (AppConfig.isDev)
                DebugLog.debug(this, "onStop, transitionBetweenActivities:" + transitionState + ", " + "resetDbAndMainParams");
            DbAdminHelper.resetSession(this);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void startActivity(Intent intent) {
        // Set before super so this activity's onStop, which comes after the new activity has
        // started, sees 1 and keeps the session.
        transitionState = 1;
        if (AppConfig.isDev)
            DebugLog.debug(this, "startActivity, transitionBetweenActivities:" + transitionState);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        transitionState = 1;
        if (AppConfig.isDev)
            DebugLog.debug(this, "startActivityForResult, requestCode:" + requestCode + ", " + "transitionBetweenActivities:"
                    + transitionState);
        super.startActivityForResult(intent, requestCode);
    }

    //**************** END - activity-overrides

}
