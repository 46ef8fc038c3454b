/*
 * Runs a chain of dialogs that sets a new username and password for a database. createUser
 * prepares a session, then the new credentials are asked for, the username is validated, both are
 * asked for again and compared, and a final confirmation calls DbAdminHelper.changePassword. Each
 * step starts from a button listener of the previous dialog. Typed values are read from Dialogs'
 * static fields right after a click, before the next dialog replaces them.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import java.util.HashMap;

import midavia.android.BaseActivity;
import midavia.sdautil.DbAdminHelper;
import midavia.sdautil.Messages;
import midavia.sdautil.SdaUtil;
import midavia.sdautil.StringUtil;

public class UserAddDialog {
	
	private BaseActivity activity;
	
	public UserAddDialog(BaseActivity BaseActivity) {
		this.activity = BaseActivity;
	}

	private String getUsernameLabel() {
		return Messages.getMessage("Username");
	}

	/**
	 * The username must be 1 to 20 characters long and pass DbAdminHelper.invalidNameMessage; any
	 * failure shows a warning and ends the chain with false. On success the re-entry dialog opens,
	 * prefilled with the username, and true is returned.
	 */
	private boolean validateNewUser (String user, String dbName) {
		String userName = Dialogs.getUserName();
		int userLength = StringUtil.length(userName);
		String errorMessage;
		if (userLength <= 0) {
			errorMessage = Messages.format("X.field.must.be.entered", getUsernameLabel());
			Dialogs.showDefaultError(activity, errorMessage);
			return false;
		}
		if (userLength > 20) {
			errorMessage = Messages.format("Field.data.size.can.be.maximum.character",
					getUsernameLabel(), Byte.toString((byte) 20));
			Dialogs.showDefaultError(activity, errorMessage);
			return false;
		}
		errorMessage = DbAdminHelper.invalidNameMessage(userName, "User");
		if (errorMessage != null) {
			Dialogs.showDefaultError(activity, errorMessage);
			return false;
		}
		// Read now because the re-entry dialog replaces the static password field.
		String password = Dialogs.getPasswordText();
		OnClickListener confirmClickListener = new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				confirmNewPassword(user, dbName, userName, password);
			}
		};
		
		String message = Messages.getMessage("ReEnter.User.Password");
		Dialogs.showUserPassDialog(activity, message, userName, confirmClickListener);
		return true;
	}

	/**
	 * The re-entered username is checked first, so when both entries differ the message names the
	 * username. Matching entries lead to a final warning whose OK applies the change.
	 */
	private boolean confirmNewPassword(String user, String dbName, String userName,
			String password) {
		boolean confirm;
		String fieldName;
		if (SdaUtil.notEqualsNullSafe(userName, Dialogs.getUserName())) {
			confirm = false;
			fieldName = getUsernameLabel();
		} else {
			String confirmPassword = Dialogs.getPasswordText();
			if (SdaUtil.notEqualsNullSafe(password, confirmPassword)) {
				confirm = false;
				fieldName = Messages.getMessage("Password");
			} else {
				confirm = true;
				fieldName = null;
			}
		}
		if (confirm) {
			String title = Messages.getWarning();
			String message = "If.you.forget.your.password.You.can.not.enter.into.application";
			// For "admin" the message key gains ".for.7.days" before the common ending, which
			// selects a different text.
			if (SdaUtil.equalsNullSafe(userName, "admin")) {
				message += ".for.7.days";
			}
			message += ".Are.you.confirming.new.user.pass";
			message = Messages.getMessage(message);
			DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					DbAdminHelper.changePassword(activity, user, dbName, userName, password);
				}
			};
			Dialogs.showConfirmDialog(activity, title, message, positiveListener);
			return true;
		}
		String errorMessage;
		errorMessage = Messages.format("X.data.must.be.same", fieldName);
		Dialogs.showDefaultError(activity, errorMessage);
		return false;
	}

	/**
	 * Returns false without a dialog when the session connection fails. Otherwise it reads the
	 * dbName and user keys of info and prefills the username with user.
	 */
	private boolean promptNewPassword (HashMap<String, Object> info) {
		if (!DbAdminHelper.connectFromSession(activity, info)) {
			return false;
		}
		final String dbName = (String) info.get("dbName");
		final String user = (String) info.get("user");
		OnClickListener positiveListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				validateNewUser(user, dbName);
			}
		};

		String message = Messages.getMessage("Enter.New.User.Password");
		Dialogs.showUserPassDialog(activity, message, user, positiveListener);
		return true;
	}

	/**
	 * Any stored password for this server and database is removed first. The credential dialogs
	 * open only when prepareSession runs onDbReady, and prepareSession's result is returned.
	 */
	public boolean createUser(String dbName) {
		String serverIp = DbAdminHelper.getServerIp();
		DbAdminHelper.removePasswordForDb(serverIp, dbName);

		// The same map goes to prepareSession and, through the runnable, to promptNewPassword.
		final HashMap<String, Object> info = new HashMap<String, Object>();
		Runnable onDbReady = new Runnable() {
			public void run() {
				promptNewPassword(info);
			}
		};
		
		return DbAdminHelper.prepareSession(activity, info, dbName, onDbReady, null);
	}

}
