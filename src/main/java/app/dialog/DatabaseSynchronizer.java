/*
 * Runs an interactive, multi-dialog workflow that synchronizes table contents between the local
 * databases and a server, one table at a time. Each step ends by opening a dialog or posting a
 * delayed runnable whose callback calls the next method. One HashMap is created by
 * chooseSourceEnvironment and passed along every step; it holds the chosen source and target, the
 * open connections, the selected tables, the per-table progress counters and the growing report
 * text. The chain runs chooseSourceEnvironment, selectSourceDatabase, promptTargetDatabase,
 * chooseTargetDatabase, chooseTables and startTableSync, then calls processSyncStep repeatedly as
 * a state machine keyed by "islemAdim". Within a table, source rows are inserted or updated on the
 * target by key, and target rows in the same key range that match no source row are deleted.
 */
package app.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import app.schema.ColumnDef;
import app.schema.TableDef;
import app.sql2.SqlTypes;

import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import midavia.android.SSqlDbAdminActivity;
import midavia.sdautil.DbAdminHelper;
import midavia.sdautil.FileUtils;
import midavia.sdautil.Messages;
import midavia.sdautil.SdaUtil;
import midavia.sdautil.StringUtil;

/**
 * The constructor is private, so instances come only from the static entry points, and each user
 * action gets its own instance and state.
 */
public class DatabaseSynchronizer {

	/**
	 * Does not synchronize anything: it resets to the local environment and shows the local
	 * database list, and it returns true whatever happens.
	 */
	public static boolean runSync(SSqlDbAdminActivity activity) {
		return new DatabaseSynchronizer(activity).showDatabaseList();
	}
	
	private final String insertedRecordKey;
	private final String updatedRecordKey;
	private final String deletedRecordKey;
	private final String errorKey;
	private final String errorCountKey;
	
	/**
	 * Used both as the owner of every dialog and as the Context for the DbAdminHelper calls.
	 */
	private SSqlDbAdminActivity activity;
	
	private DatabaseSynchronizer(SSqlDbAdminActivity activity) {
		insertedRecordKey = "insertedRecord";
		updatedRecordKey = "updatedRecord";
		deletedRecordKey = "deletedRecord";
		errorKey = "error";
		errorCountKey = "errorCount";
		this.activity = activity;
		syncState = null;
	}
	
	/**
	 * Null until chooseSourceEnvironment fills it. The source list listener reads this field when
	 * it is clicked, and every later step receives the same map as its parameter.
	 */
	private HashMap<String,Object> syncState;
	
	private boolean showDatabaseList() {
		// All open connections are closed before the server IP is cleared, so nothing left over
		// from a server session stays open once the label switches to local.
		DbAdminHelper.closeAllConnections(activity);
		DbAdminHelper.setServerIp(null);
		activity.updateEnvironmentLabel();
		List<String> databaseNames = DbAdminHelper.listDatabaseNames();
		// DbAdminHelper.listDatabaseNames reads the local databases; by this point the server IP
		// has already been set to null.
		activity.showDatabaseList(databaseNames);
		return true;
	}
	
	public static boolean runSyncWithServer(SSqlDbAdminActivity activity, final String serverIpDef) {
		// Only shows the IP prompt. The connection attempt happens later, from the dialog's OK
		// listener.
		return new DatabaseSynchronizer(activity).askServerIp(serverIpDef);
	}
	
	private boolean askServerIp(final String serverIpDef) {
		// serverIpDef only fills in the field in advance; the value used is whatever is in the
		// input when OK is pressed.
		final String tt = Messages.getMessage("Database.Server.Ip");
		final DialogInterface.OnClickListener listener = createServerIpListener();
		Dialogs.showPlainConfirm(activity, tt, serverIpDef, listener);
		return true;
	}
	
	private DialogInterface.OnClickListener createServerIpListener() {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int whichButton) {
				// Dialogs.getInputText is read when the button is clicked, so it returns the text
				// the user finally typed.
				final String serverIp = Dialogs.getInputText();
				connectToServer(serverIp);
			}
		};
	}
	
	private boolean connectToServer(final String serverIp) {
		final String tt = Messages.format("A.connection.is.being.established.with.the.server.Please.wait", serverIp);
		// The wait message is posted first, and the connection runs 1500 ms later from
		// postDelayed. The return value only says whether the runnable was scheduled, not whether
		// the connection worked.
		Dialogs.showErrorToast(activity, tt);
		final boolean ret = DbAdminHelper.postDelayed(new Runnable() {
			@Override
			public void run() {
				connectDatabase(serverIp);
			}
		}, 1500L); return ret;
	}
	
	private boolean connectDatabase(final String serverIp) {
		final List<String> dblist = DbAdminHelper.listDatabases(activity, serverIp);
		// A null list means listing on that server failed; the stored server IP, the label and the
		// shown list all stay as they were.
		if (dblist == null)  return false;
		// The server IP must be set before updateEnvironmentLabel so the label shows the new
		// server. rememberServerIp keeps it for later use.
		DbAdminHelper.setServerIp(serverIp);
		activity.updateEnvironmentLabel();
		DbAdminHelper.rememberServerIp(activity, serverIp);
		activity.showDatabaseList(dblist);
		// The count comes from the list just fetched; for example, 3 databases on the server give
		// "3" in the message.
		String msg = Messages.format("Database.Server.Ip.connection.is.successful.Database.number.on.server", serverIp, Integer.toString(dblist.size()));
		Dialogs.showDefaultInput(activity, msg);
		return true;
	}
	
	public static boolean startServerSync(SSqlDbAdminActivity activity) {
		// Server sync pushes from the local databases (source) to the current server (target).
		return new DatabaseSynchronizer(activity).chooseSourceEnvironment(serverEnvironment);
	}
	
	public final static String localEnvironment = "Local";
	
	public final static String serverEnvironment = "Server";
	
	public static boolean startLocalSync(SSqlDbAdminActivity activity) {
		// Local sync pulls from the current server (source) into the local databases (target).
		return new DatabaseSynchronizer(activity).chooseSourceEnvironment(localEnvironment);
	}
	
	private boolean chooseSourceEnvironment(final String synchronizeType) {
		// The direction is decided only by comparing with serverEnvironment; any other value,
		// including localEnvironment, takes the server as the source.
		final boolean syncToServer = SdaUtil.equalsNullSafe(synchronizeType, serverEnvironment);
		String serverIpSource = DbAdminHelper.getServerIp();
		String serverIpTarget = null;
		List<String> listDbSource;
		
		// synchronizing the server takes the local databases as source, otherwise the server is the source
		if (syncToServer) {
			listDbSource = DbAdminHelper.listDatabaseNames();
			serverIpTarget = serverIpSource;
			serverIpSource = null;
		} else {
			listDbSource = DbAdminHelper.listDatabases(activity, serverIpSource);
			// When the source server cannot be listed, the method stops before syncState is
			// created.
			if (listDbSource == null)  return false;
		}
		// environmentOf(null) gives Local, so in the server-sync example the dialog title names
		// the local environment as the source.
		final String serverOrLocal = environmentOf(serverIpSource);
		final String serverOrLocalTx = Messages.getMessage(serverOrLocal);
		// An empty source list ends the run with an error, and no state map is kept.
		if (SdaUtil.sizeOf(listDbSource) <= 0) {
			final String tt = Messages.format("EnvironmentX.has.no.database", serverOrLocalTx);
			Dialogs.showDefaultError(activity, tt); return false;
		}
		// A fresh map for each run. The keys stored here describe the direction and stay fixed for
		// the rest of the run.
		syncState = new HashMap<String,Object>();
		syncState.put("synchronizeType", synchronizeType);
		syncState.put("dbEnvironmentSource", serverOrLocal);
		syncState.put("serverIpSource", serverIpSource);
		syncState.put("serverIpTarget", serverIpTarget);
		final String subject = Messages.getMessage("Source"); String caption = Messages.format("X.EnvironmentY.Choose.A.Database", subject, serverOrLocalTx);
		syncState.put("listDbSource", listDbSource);
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// ListDialog passes the picked row as whichButton, and it is used as the index
				// into listDbSource.
				selectSourceDatabase(syncState, whichButton);
			}
		}; ListDialog listDialog = new ListDialog(activity, caption, listDbSource, listener);
		listDialog.show(); return true;
	}
	
	private boolean selectSourceDatabase(final HashMap<String,Object> map, final int index) {
		// Every step method starts by checking for a null map and returns false, because each one
		// can also be reached from a callback.
		final boolean state = map == null ? false : true;
		if (!state)  return false;
		final List<String> listDbSource = (ArrayList<String>) map.get("listDbSource");
		final int listNum = SdaUtil.sizeOf(listDbSource);
		// Rejects an empty list and any index at or past its end.
		if (!(listNum > 0 && index < listNum))  return false;
		// The database name is taken as the first value of the list entry, as given by
		// SdaUtil.firstValueText.
		final String source = SdaUtil.firstValueText(listDbSource.get(index));
		map.put("dbNameSource", source);
		// "serverIpConnect", "dbName" and "taskAfter" are the inputs connectAndRun reads. They are
		// overwritten for the target later, so each must be set just before its connectAndRun
		// call.
		map.put("serverIpConnect", (String) map.get("serverIpSource"));
		map.put("dbName", source);
		final Runnable taskAfter = new Runnable() {
			@Override
			public void run() {
				promptTargetDatabase(map);
			}
		};
		map.put("taskAfter", taskAfter); return connectAndRun(map);
	}
	
	private boolean promptTargetDatabase(final HashMap<String,Object> map) {
		final boolean state1 = map == null ? false : true;
		if (!state1)  return false;
		// connectAndRun leaves the new source connection under "connection". It is copied to
		// "connectionSource" here, because "connection" is cleared and reused when the target is
		// connected.
		final Connection connection = (Connection) map.get("connection");
		final boolean state2 = connection == null ? false : true;
		if (!state2)  return false;
		final String serverOrLocal = (String) map.get("dbEnvironmentSource");
		final boolean state3 = serverOrLocal == null ? false : true;
		if (!state3)  return false;
		map.put("connectionSource", connection);
		final String serverConnect = (String) map.get("serverIpTarget");
		// The target environment follows serverIpTarget: Server in a server sync, Local when the
		// target IP is null.
		final String serverOrLocal2 = environmentOf(serverConnect);
		final String subject = Messages.getMessage("Target");
		final String subjectEnvironment = Messages.getMessage(serverOrLocal2);
		final String caption = Messages.format("X.EnvironmentY.Database.Name", subject, subjectEnvironment);
		// The target name field starts out filled with the source database name.
		final String valueDef = (String) map.get("dbNameSource");
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				final String valueInput = Dialogs.getInputText();
				map.put("dbNameTarget", valueInput);
				// The typed name is stored before chooseTargetDatabase runs, which reads it back
				// from the map.
				chooseTargetDatabase(map);
			}
		};
		final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Cancelling ends the workflow, so the source connection opened in the step before
				// is closed here.
				closeSourceConnection(map);
			}
		};
		Dialogs.showPlainConfirm(activity, caption, valueDef, listener, cancelListener);
		return true;
	}
	
	private boolean chooseTargetDatabase(final HashMap<String,Object> map) {
		final boolean state1 = map == null ? false : true;
		if (!state1)  return false;
		final String dbNameTarget = (String) map.get("dbNameTarget");
		// An empty target name ends the run without a message.
		if (StringUtil.isEmpty(dbNameTarget))  return false;
		String database;
		final String serverIpTarget = (String) map.get("serverIpTarget");
		List<String> databaseNames;
		if (StringUtil.isEmpty(serverIpTarget)) {
			databaseNames = DbAdminHelper.listDatabaseNames();
		} else {
			databaseNames = DbAdminHelper.listDatabases(activity, serverIpTarget);
			if (databaseNames == null)  return false;
		}
		// The lookup ignores case. For example, if the user typed "sales" and the target has
		// "SALES", the stored name is replaced by "SALES" so later statements use the target's own
		// spelling.
		int indexDatabase = SdaUtil.indexOfIgnoreCase(databaseNames, dbNameTarget);
		if (indexDatabase >= 0) {
			database = databaseNames.get(indexDatabase);
			final boolean state2 = SdaUtil.notEqualsNullSafe(dbNameTarget, database);
			if (state2) {
				map.put("dbNameTarget", database);
			}
			// The target is connected the same way as the source, and chooseTables runs as the
			// task after the connection.
			map.put("serverIpConnect", serverIpTarget);
			map.put("dbName", database);
			final Runnable taskAfter = new Runnable() {
				@Override
				public void run() {
					chooseTables(map);
				}
			};
			map.put("taskAfter", taskAfter); return connectAndRun(map);
		} else {
			// This branch handles a name that is not among the target's databases. The user is
			// told, and 1500 ms later an admin connection to that name is opened.
			final String subject = Messages.getMessage("Target"); final String serverOrLocal2 = environmentOf(serverIpTarget);
			final String subjectEnvironment = Messages.getMessage(serverOrLocal2);
			String tt = Messages.format("X.environmentY.does.not.have.the.Z.named.database", subject, subjectEnvironment, dbNameTarget);
			database = dbNameTarget; tt += SdaUtil.newlines(2);
			final String progressText = Messages.format("X.named.database.is.being.synchronized.to.the.Y.environment.Please.wait", database, subjectEnvironment);
			tt += progressText; Dialogs.showErrorToast(activity, tt);
			final boolean ret = DbAdminHelper.postDelayed(new Runnable() {
				@Override
				public void run() {
					final Connection connection = DbAdminHelper.connectAsAdmin(activity, serverIpTarget, database);
					// The admin connection is stored even if it is null. chooseTables then returns
					// at its check for a missing target connection.
					map.put("connection", connection);
					if (connection != null) {
						// the new database takes over the password of the source database for the same user
						final String usernameTarget = DbAdminHelper.connectionUser(connection);
						final String serverIpSource = (String) map.get("serverIpSource");
						final String dbNameSource = (String) map.get("dbNameSource");
						final String usernameSource = DbAdminHelper.getUserForDb(serverIpSource, dbNameSource);
						final String passwordSource = DbAdminHelper.getPasswordForDb(serverIpSource, dbNameSource);
						// The password is only carried over when the admin user of the target
						// equals the user stored for the source database and a stored source
						// password exists.
						if (SdaUtil.equalsNullSafe(usernameTarget, usernameSource) && StringUtil.isNotEmpty(passwordSource)) {
							final String sql = "ALTER USER " + usernameTarget + " BY PASSWORD " + SdaUtil.quoteSingle(passwordSource);
							// runStatementSafe runs the ALTER USER statement. chooseTables is
							// called next whether or not this statement ran.
							DbAdminHelper.runStatementSafe(activity, connection, sql);
						}
					}
					chooseTables(map);
				}
			}, 1500L); return ret;
		}
	}
	
	private boolean connectAndRun(final HashMap<String,Object> map) {
		final boolean state1 = map == null ? false : true;
		if (!state1)  return false;
		// Clearing "connection" first ensures that a failed attempt never leaves an earlier
		// connection, such as the source connection, looking like the result of this one.
		map.put("connection", null);
		final String serverIp = (String) map.get("serverIpConnect");
		final String dbName = (String) map.get("dbName");
		final boolean state2 = dbName == null ? false : true;
		if (!state2)  return false;
		final Runnable taskAfter = (Runnable) map.get("taskAfter");
		// Credentials stored for this server and database are tried first.
		String user = DbAdminHelper.getUserForDb(serverIp, dbName);
		String password = DbAdminHelper.getPasswordForDb(serverIp, dbName);
		if (StringUtil.isNotEmpty(user)) {
			// A stored empty password still counts, because only null skips the direct attempt.
			if (password != null) {
				final Connection conn = DbAdminHelper.connectFileDb((Context) null, serverIp, dbName, user, password);
				map.put("connection", conn);
				if (conn != null && taskAfter != null) {
					// After a direct success the task runs at once and no dialog is shown.
					taskAfter.run(); return true;
				}
			}
		}
		// no stored login or it failed: ask the user
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The prompted credentials are stored before the connection is tried, so they are
				// kept even if the connection fails.
				String user = Dialogs.getUserName(), password = Dialogs.getPasswordText();
				DbAdminHelper.rememberCredentials(serverIp, dbName, user, password);
				final Connection conn = DbAdminHelper.connectFileDb(activity, serverIp, dbName, user, password);
				map.put("connection", conn);
				// The task runs even when conn is null. The next step's check on "connection" then
				// ends the chain.
				if (taskAfter != null)  taskAfter.run();
			}
		};
		final String caption; String languageKey;
		final boolean state = StringUtil.isNotEmpty(serverIp);
		// The caption says server or local depending on whether serverIp is non-empty.
		languageKey = (state ? "ConnectToServerDatabase" : "ConnectToLocalDatabase"); caption = Messages.getMessage(languageKey);
		// The user field is filled in with the stored user name, which may be null.
		Dialogs.showUserPassDialog(activity, caption, user, listener); return true;
	}
	
	/**
	 * Returns "Server" for a non-empty IP and "Local" for null or empty. Callers also use the
	 * result as a message key and store it in the map.
	 */
	private String environmentOf(String serverIp) { return StringUtil.isNotEmpty(serverIp) ? serverEnvironment : localEnvironment; }
	
	private boolean closeSourceConnection(final HashMap<String,Object> map) {
		// Returns false when no source connection was stored; otherwise it returns the result of
		// DbAdminHelper.closeConnection.
		final Connection connection = map == null ? null : (Connection) map.get("connectionSource");
		if (connection == null)  return false;
		return DbAdminHelper.closeConnection(activity, connection);
	}
	
	private boolean closeTargetConnection(final HashMap<String,Object> map) {
		// The same as closeSourceConnection, but for the connection stored under
		// "connectionTarget".
		final Connection connection = map == null ? null : (Connection) map.get("connectionTarget");
		if (connection == null)  return false;
		return DbAdminHelper.closeConnection(activity, connection);
	}
	
	private boolean chooseTables(final HashMap<String,Object> map) {
		final boolean exists1 = map == null ? false : true;
		if (!exists1)  return false;
		// Needs the direction, the source connection, and the target connection that connectAndRun
		// or chooseTargetDatabase left under "connection".
		final String synchronizeType = (String) map.get("synchronizeType");
		if (StringUtil.isEmpty(synchronizeType))  return false;
		final Connection connectionSource = (Connection) map.get("connectionSource");
		final boolean exists2 = connectionSource == null ? false : true;
		if (!exists2)  return false;
		final Connection connectionTarget = (Connection) map.get("connection");
		final boolean exists3 = connectionTarget == null ? false : true;
		if (!exists3)  return false;
		// The target connection is moved to a key of its own, so that later reuse of "connection"
		// cannot affect it.
		map.put("connectionTarget", connectionTarget);
		final String dbNameSource = (String) map.get("dbNameSource");
		final List<String> listSourceDbTable = DbAdminHelper.listTables(activity, dbNameSource, connectionSource);
		final int tableNumber = SdaUtil.sizeOf(listSourceDbTable);
		// A source database with no tables ends the run without a message.
		if (tableNumber == 0)  return false;
		map.put("listSourceDbTable", listSourceDbTable);
		final String dbNameTarget = (String) map.get("dbNameTarget");
		List<String> createdTables = null;
		try {
			// Any table whose definition differs aborts here. Tables created before that one stay
			// in place, and the error text is shown.
			createdTables = createMissingTables(listSourceDbTable, dbNameSource, dbNameTarget, connectionSource, connectionTarget);
		} catch (Exception exc) {
			String msg0 = SdaUtil.describeError(exc); Dialogs.showDefaultMessage(activity, msg0);
		}
		// A null list means createMissingTables threw, so the run stops after the message.
		if (createdTables == null)  return false;
		final int number2 = createdTables.size();
		if (number2 > 0) {
			String createdTablesText = null; for (short n = 0; n < number2; n++) {
				final String tableName = createdTables.get(n);
				// The names of the created tables are joined with commas into one toast, for
				// example "A, B" for two new tables.
				createdTablesText = SdaUtil.joinComma(createdTablesText, tableName);
			}
			String tt = Messages.format("Source.database.tables.have.been.built.on.the.target.database", createdTablesText);
			Dialogs.showErrorToast(activity, tt);
		}
		// The title text depends on the direction, and it is stored because it also heads the
		// final report.
		String tx3 = synchronizeType.equals(serverEnvironment) ? "SynchronizeTheServerDatabase" : "SynchronizeTheLocalDatabase";
		final String tt = Messages.getMessage(tx3); map.put("synchronizeTitle", tt);
		// Every table starts checked. The flags array has one entry per table, which
		// startTableSync checks against the table list.
		final List<String> listTable = new ArrayList<String>(); final boolean[] flags = new boolean[tableNumber];
		for (short n = 0; n < tableNumber; n++) {
			listTable.add(listSourceDbTable.get(n)); flags[n] = true;
		}
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				CheckListDialog cb = (CheckListDialog) dialog;
				// The checked states come back in the same order as listSourceDbTable, so index n
				// still names the same table.
				final boolean tablesCheckStatus[] = cb.getCheckedStates();
				map.put("tablesCheckStatus", tablesCheckStatus);
				startTableSync(map);
			}
		};
		new CheckListDialog(activity, tt, listTable, flags, listener).show(); return true;
	}
	
	private List<String> createMissingTables(List<String> listSourceDbTable, final String dbNameSource,
			final String dbNameTarget, Connection connectionSource, Connection connectionTarget) throws Exception {
		// Returns the names of the tables it created; it throws on the first existing table whose
		// columns differ.
		List<String> createdTables = new ArrayList<String>();
		final int tableNumber = SdaUtil.sizeOf(listSourceDbTable);
		for (short n = 0; n < tableNumber; n++) {
			final String tableName = listSourceDbTable.get(n);
			// The source definition text comes from JDBC column metadata. The target definition
			// comes from DbAdminHelper.listColumns, and both are turned into text by the same
			// columnDefinitions call.
			final String fieldsSource = DbAdminHelper.columnDefinitions(DbAdminHelper.listColumnsJdbc(dbNameSource, tableName, connectionSource));
			ArrayList<ColumnDef> defTarget = DbAdminHelper.listColumns(null, dbNameTarget, tableName, connectionTarget);
			// A target table with no listed columns is taken to be missing.
			boolean defTargetExists  = SdaUtil.sizeOf(defTarget) == 0 ? false : true;
			if (!defTargetExists) {
				// the table and its indexes are copied to the target
				DbAdminHelper.executeUpdateDefault(connectionTarget, "create table " + tableName + "(" + fieldsSource + ")");
				final ArrayList indexList = DbAdminHelper.listIndexInfo(dbNameSource, tableName, connectionSource);
				final List indexNames = DbAdminHelper.indexNames(indexList); String indexSql;
				final int fieldNumber = SdaUtil.sizeOf(indexNames);
				for (short k = 0; k < fieldNumber; k++) {
					indexSql = "create " + DbAdminHelper.buildIndexScript(indexList, tableName, (String) indexNames.get(k));
					DbAdminHelper.executeUpdateDefault(connectionTarget, indexSql);
				}
				createdTables.add(tableName); continue;
			} else {
				final String fieldsTarget = DbAdminHelper.columnDefinitions(defTarget);
				boolean differs = SdaUtil.notEqualsNullSafe(fieldsSource, fieldsTarget);
				// Equal definition text means the table can be synchronized as it is.
				if (!differs)  continue;
				String tt = Messages.format("Target.database.table.fields.are.unsuitable.with.source.database", dbNameTarget, tableName);
				// Any difference in the definition text, for example one extra source column,
				// aborts the whole loop with this message.
				throw new Exception(tt);
			}
		}
		return createdTables;
	}
	
	private boolean startTableSync(final HashMap<String,Object> map) {
		final boolean state1 = map == null ? false : true;
		if (!state1)  return false;
		// The selection is rebuilt from the full source table list and the checked flags, which
		// must be the same length.
		final List<String> listSourceDbTable = (List<String>) map.get("listSourceDbTable");
		final int tableNumber = SdaUtil.sizeOf(listSourceDbTable);
		if (tableNumber <= 0)  return false;
		final boolean tablesCheckStatus[] = (boolean[]) map.get("tablesCheckStatus");
		final int tableNumber2 = tablesCheckStatus == null ? 0 : tablesCheckStatus.length;
		if (tableNumber != tableNumber2)  return false;
		final List<String> listTableSelected = new ArrayList<String>();
		for (short n = 0; n < tableNumber; n++) {
			final boolean checked = tablesCheckStatus[n];
			if (checked) {
				final String dbTableName = listSourceDbTable.get(n);
				// As with the database list, the name used is the first value of each entry.
				final String tableName = SdaUtil.firstValueText(dbTableName);
				listTableSelected.add(tableName);
			}
		}
		// If no table is checked, the user gets an error and the run stops. The connections stay
		// open.
		if (listTableSelected.isEmpty()) {
			final String tt = Messages.getMessage("At.least.one.table.must.be.choosen.for.synchronize");
			Dialogs.showDefaultError(activity, tt); return false;
		}
		map.put("listTableSelected", listTableSelected);
		final Connection connectionSource = (Connection) map.get("connectionSource");
		final Connection connectionTarget = (Connection) map.get("connectionTarget");
		if (connectionSource != null && connectionTarget != null) {
			final String tt = (String) map.get("synchronizeTitle") + ":";
			// bufMesaj begins with the title and a colon. Every table appends its result to it,
			// and it is shown once all tables are done.
			map.put("bufMesaj", new StringBuilder(tt)); return processSyncStep(map);
		} else return false;
	}
	
	private boolean runDelayedSync(final HashMap<String,Object> map, int delay) {
		if (map == null)  return false;
		// The next step runs from a posted runnable after delay milliseconds rather than by a
		// direct call, so the current step returns first.
		return DbAdminHelper.postDelayed(new Runnable() {
			@Override
			public void run() {
				processSyncStep(map);
			}
		}, delay);
	}
	
	// one step of the table synchronization; the current step is kept under "islemAdim"
	private boolean processSyncStep(final HashMap<String,Object> map) {
		// "indexIslemTablo" picks the current table from listTableSelected, and "islemAdim" picks
		// the step within that table. A null step starts the table again from the beginning.
		final boolean exists1 = map == null ? false : true;
		if (!exists1)  return false;
		final StringBuilder bufMesaj = (StringBuilder) map.get("bufMesaj");
		final List<String> listTableSelected = (ArrayList<String>) map.get("listTableSelected");
		final int listNum = SdaUtil.sizeOf(listTableSelected);
		final int indexTable = SdaUtil.toIntDefault(map.get("indexIslemTablo"));
		// Once the index passes the last selected table, both connections are closed, the report
		// is shown and the database list is reloaded.
		if (indexTable >= listNum) {
			closeSourceConnection(map);
			closeTargetConnection(map);
			Dialogs.showDefaultInput(activity, bufMesaj.toString());
			activity.reloadDatabaseList();
			// Returns true only if at least one table index was passed.
			return indexTable > 0;
		}
		final String tableNameSource = listTableSelected.get(indexTable);
		final String islemObje = SdaUtil.toText(map.get("islemAdim"));
		// First step of a table: a progress toast, then synchronizeStart 1500 ms later.
		if (islemObje == null) {
			String tt = bufMesaj + SdaUtil.newlines(2);
			String progressText = Messages.format("Table.is.being.synchronized", tableNameSource); tt += progressText;
			tt += SdaUtil.LINE_SEPARATOR; tt += Messages.getMessageOrKey("Please wait");
			Dialogs.showErrorToast(activity, tt);
			map.put("islemAdim", "synchronizeStart");
			return runDelayedSync(map, 1500);
		} else if (islemObje.equals("synchronizeStart")) {
			final Connection connection = (Connection) map.get("connectionSource");
			final String dbNameSource = (String) map.get("dbNameSource");
			final ArrayList<ColumnDef> columnList = DbAdminHelper.listColumns(activity, dbNameSource, tableNameSource, connection);
			// indexColumnPositions gives the column positions of a unique index of the source
			// table; the first one found decides the sort order and the range conditions.
			final short[] uniqueIndexArray = DbAdminHelper.indexColumnPositions(dbNameSource, tableNameSource, connection, columnList);
			final short uniqueFieldNumber = uniqueIndexArray == null ? 0 : (short) uniqueIndexArray.length;
			// A table with no unique index is noted in the report and skipped. The step is reset
			// so the next table starts fresh.
			if (uniqueFieldNumber == 0) {
				String tt = Messages.format("Xnamed.source.database.Xnamed.table.unique.index.absent", dbNameSource, tableNameSource);
				bufMesaj.append(SdaUtil.newlines(2) + tt);
				map.put("indexIslemTablo", indexTable + 1);
				map.put("islemAdim", null); return processSyncStep(map);
			}
			final short uniqueIndex = uniqueIndexArray[0];
			final ColumnDef columnDef = columnList.get(uniqueIndex); final String uniqueKeyFieldName = columnDef.getName();
			map.put("uniqueKeyFieldName", uniqueKeyFieldName);
			map.put("uniqueKeyFieldIndex", uniqueIndex);
			map.put("uniqueKeyFieldNumber", uniqueFieldNumber);
			map.put("uniqueKeyTypeName", columnDef.getTypeName());
			map.put("uniqueKeyStartValue", null);
			map.put("uniqueKeyEndValue", null);
			// The source rows are read ordered by the first key column, which the slicing below
			// relies on.
			String sql = "Select * from " + tableNameSource; sql += " order by " + uniqueKeyFieldName;
			// A single-column key allows 1000 rows in slices of 100. A multi-column key allows
			// 10000 rows in one slice of up to 10000, so such a table is always finished in a
			// single pass.
			final int limit = uniqueFieldNumber == 1 ? 1000 : 10000;
			final int partialLimit = uniqueFieldNumber == 1 ? 100 : 10000;
			map.put("maxRowPartialLimit", partialLimit);
			final TableDef queryResultSource = DbAdminHelper.queryTable(activity, connection, sql, limit);
			map.put("queryResultSource", queryResultSource);
			// A result is only taken as successful when it exists and its name is null; anything
			// else stops the run.
			boolean state3 = queryResultSource != null && queryResultSource.getName() == null;
			if (!state3)  return false;
			int cursorCount = SdaUtil.sizeOf(queryResultSource.getRows());
			// For example, with a single-column key, 999 rows go straight to slicing, while
			// exactly 1000 hit the limit and lead to the range prompts.
			state3 = cursorCount < limit ? true : false;
			if (state3) {
				map.put("islemAdim", "synchronizeStartPartially");
				return processSyncStep(map);
			} else {
				// the limit was reached: the user has to narrow the key range
				map.put("islemAdim", "inputUniqueKeyStartValue");
				return confirmManyRecords(map, tableNameSource);
			}
		} else if (islemObje.equals("synchronizeStartPartially")) {
			// Resets the per-table totals, the slice position and the continue-question counter
			// before the first slice.
			map.put("elapsedTimeSec", null);
			map.put("scannedRecord", null);
			map.put("insertedRecord", null);
			map.put("updatedRecord", null);
			map.put("deletedRecord", null);
			map.put("indexRecordStart", null);
			map.put("synchronizeTableContinueAsk", null);
			final String islemObjeN = "synchronizeContinuePartially";
			map.put("islemAdim", islemObjeN);
			return processSyncStep(map);
		} else if (islemObje.equals("synchronizeContinuePartially")) {
			final Connection connectionSource = (Connection) map.get("connectionSource");
			final Connection connectionTarget = (Connection) map.get("connectionTarget");
			final TableDef queryResultSource = (TableDef) map.get("queryResultSource");
			final String uniqueKeyFieldName = SdaUtil.toText(map.get("uniqueKeyFieldName"));
			// indexRecordStart is the first row of this slice within the full ordered result.
			final int indexRecordStart = SdaUtil.toIntDefault(map.get("indexRecordStart"));
			final int maxRowPartialLimit = SdaUtil.toIntOr(map.get("maxRowPartialLimit"), 100);
			final ArrayList<Object[]> listSourceTableRecordColumnsData;
			if (indexRecordStart <= 0) {
				// On the first slice the full result is kept under its own key, because setRows
				// below replaces the rows of queryResultSource with just the slice.
				listSourceTableRecordColumnsData = queryResultSource.getRows();
				map.put("listSourceTableRecordColumnsDataOriginal", listSourceTableRecordColumnsData);
			} else {
				listSourceTableRecordColumnsData = (ArrayList<Object[]>) map.get("listSourceTableRecordColumnsDataOriginal");
			}
			final int cursorCount = SdaUtil.sizeOf(listSourceTableRecordColumnsData);
			// For example, with 250 rows and slices of 100, the slices are rows 0 to 99, 100 to
			// 199 and 200 to 249; the last end is capped at cursorCount minus 1.
			int indexRecordEnd = indexRecordStart + maxRowPartialLimit - 1;
			if (indexRecordEnd >= cursorCount)  indexRecordEnd = cursorCount - 1;
			final ArrayList<Object[]> listPartialData;
			// When the whole result fits in one slice it is used as it is, with no copy.
			if (indexRecordStart <= 0 && cursorCount <= maxRowPartialLimit) {
				listPartialData = listSourceTableRecordColumnsData;
			} else {
				listPartialData = new ArrayList<Object[]>();
				for (int n = indexRecordStart; n <= indexRecordEnd; n++) {
					final Object[] ss = listSourceTableRecordColumnsData.get(n);
					listPartialData.add(ss);
				}
				// synchronizeTable reads its source rows from queryResultSource, so the object
				// must hold only this slice.
				queryResultSource.setRows(listPartialData);
			}
			final String uniqueKeyValueStart = SdaUtil.toText(map.get("uniqueKeyStartValue"));
			final String uniqueKeyTypeName = SdaUtil.toText(map.get("uniqueKeyTypeName"));
			final int partialCount = SdaUtil.sizeOf(listPartialData);
			final boolean firstPart; String condition;
			if (indexRecordStart > 0) {
				// continue after the last key of the previous part
				final Object[] previousRow = listSourceTableRecordColumnsData.get(indexRecordStart - 1);
				final String uniqueKeyValueOf = uniqueKeyCondition(map, previousRow, uniqueKeyTypeName);
				if (uniqueKeyValueOf == null)  return false;
				if (SdaUtil.toIntDefault(map.get("uniqueKeyFieldNumber")) > 1) {
					Dialogs.showDefaultError(activity, "Table:" + tableNameSource + " has many unique field names for synchronize!"); return false;
				}
				// The lower bound of a later slice is exclusive: in the 250-row example, the
				// second slice gets "key > (key of row 99)".
				condition = uniqueKeyFieldName + " > " + uniqueKeyValueOf;
				firstPart = false;
			} else {
				// The first slice is bounded below only by a start value the user entered; without
				// one, condition stays null.
				condition = StringUtil.isNotEmpty(uniqueKeyValueStart)
						? uniqueKeyFieldName + " >= " + SqlTypes.toSqlLiteral(uniqueKeyValueStart, uniqueKeyTypeName) : null;
				firstPart = true;
			}
			final String uniqueKeyValueEnd = SdaUtil.toText(map.get("uniqueKeyEndValue"));
			String condition2;
			boolean lastPart;
			// A full slice that is not the whole result means more slices follow, so the upper
			// bound is the last key inside this slice.
			if (partialCount >= maxRowPartialLimit && partialCount < cursorCount) {
				// more parts follow: this part ends at its last key
				final Object[] lastRow = listPartialData.get(partialCount - 1);
				final String uniqueKeyValueOf2 = uniqueKeyCondition(map, lastRow, uniqueKeyTypeName);
				if (uniqueKeyValueOf2 == null)  return false;
				if (SdaUtil.toIntDefault(map.get("uniqueKeyFieldNumber")) > 1) {
					Dialogs.showDefaultError(activity, "Table:" + tableNameSource + " has many unique field names for synchronize!"); return false;
				}
				condition2 = uniqueKeyFieldName + " <= " + uniqueKeyValueOf2;
				lastPart = false;
			} else {
				if (StringUtil.isNotEmpty(uniqueKeyValueEnd)) {
					final String uniqueKeyValueStr = SqlTypes.toSqlLiteral(uniqueKeyValueEnd, uniqueKeyTypeName);
					// A date or timestamp key with an end value of at most 11 characters, such as
					// a plain date, is compared with "< (value + 1)".
					if (SqlTypes.isDateOrTimestampType(uniqueKeyTypeName) && StringUtil.length(uniqueKeyValueEnd) <= 11) {
						// a date without time includes the whole end day
						condition2 = uniqueKeyFieldName + " < (" + uniqueKeyValueStr + " + 1)";
					} else {
						condition2 = uniqueKeyFieldName + " <= " + uniqueKeyValueStr;
					}
				} else {
					condition2 = null;
				}
				lastPart = true;
			}
			final String dbNameTarget = (String) map.get("dbNameTarget");
			// The same bounds restrict the target query, so only target rows in this key range can
			// be updated or deleted.
			final HashMap tableResult = synchronizeTable(dbNameTarget, tableNameSource, connectionSource, connectionTarget, queryResultSource,
					uniqueKeyFieldName, condition, condition2, maxRowPartialLimit);
			final String errorCumleMessageTable = SdaUtil.toText(tableResult.get("error"));
			// An error in a slice ends the table, so no further slices run.
			if (errorCumleMessageTable != null) lastPart = true;
			int scannedRecordNew = SdaUtil.toIntDefault(tableResult.get("scannedRecord"));
			// The elapsed time is given in milliseconds and turned into whole seconds; the integer
			// division drops the remainder.
			int elapsedTimeSecNew = (int) (SdaUtil.toLongDefault(tableResult.get("elapsedTimeMsn")) / SdaUtil.MILLIS_PER_SECOND);
			int insertedRecordNew = SdaUtil.toIntDefault(tableResult.get("insertedRecord")),
				updatedRecordNew = SdaUtil.toIntDefault(tableResult.get("updatedRecord")),
				deletedRecordNew = SdaUtil.toIntDefault(tableResult.get("deletedRecord"));
			if (!firstPart) {
				// Later slices add the totals stored earlier, and one extra second is added each
				// time.
				scannedRecordNew += SdaUtil.toIntDefault(map.get("scannedRecord")); elapsedTimeSecNew += SdaUtil.toIntDefault(map.get("elapsedTimeSec")) + 1;
				insertedRecordNew += SdaUtil.toIntDefault(map.get("insertedRecord")); updatedRecordNew += SdaUtil.toIntDefault(map.get("updatedRecord"));
				deletedRecordNew += SdaUtil.toIntDefault(map.get("deletedRecord"));
			}
			String recordMsg = Messages.getMessage("Scanned.record") + ":" + scannedRecordNew;
			if (errorCumleMessageTable != null) {
				final String errorCountStr = SdaUtil.toText(tableResult.get("errorCount"));
				if (errorCountStr != null) {
					recordMsg += "," + SdaUtil.LINE_SEPARATOR; final String errorCount = Messages.getMessage("ErrorCount") + ":" + errorCountStr;
					recordMsg += errorCount;
				}
				// Error details follow the scanned count: the error count, if present, and then
				// the collected error text.
				recordMsg += "," + SdaUtil.LINE_SEPARATOR + Messages.getError() + ":" + SdaUtil.LINE_SEPARATOR;
				recordMsg += errorCumleMessageTable;
			}
			// The counts are listed when something changed or an error occurred; otherwise the
			// line says the records are the same.
			if (errorCumleMessageTable != null || insertedRecordNew != 0 || updatedRecordNew != 0 || deletedRecordNew != 0) {
				recordMsg += "," + SdaUtil.LINE_SEPARATOR; final String inserted = Messages.getMessage("Inserted") + ":" + insertedRecordNew;
				recordMsg += inserted;
				recordMsg += ", " + Messages.getMessage("Updated") + ":" + updatedRecordNew;
				recordMsg += ", " + Messages.getMessage("Deleted") + ":" + deletedRecordNew;
			} else { recordMsg += ", " + Messages.getMessage("Records.are.same"); }
			// The last slice writes one final line for the table to the report and moves on to the
			// next table with a reset step.
			if (lastPart) {
				recordMsg = "-" + Messages.format("Table.has.been.synchronized", tableNameSource) + " " + recordMsg;
				bufMesaj.append(SdaUtil.newlines(2) + recordMsg);
				map.put("indexIslemTablo", indexTable + 1); map.put("islemAdim", null);
			} else {
				// For a slice that is not the last, the running totals and the next start row are
				// stored, and the step stays at synchronizeContinuePartially.
				map.put("scannedRecord", scannedRecordNew);
				map.put("elapsedTimeSec", elapsedTimeSecNew);
				map.put("insertedRecord", insertedRecordNew);
				map.put("updatedRecord", updatedRecordNew);
				map.put("deletedRecord", deletedRecordNew);
				map.put("indexRecordStart", indexRecordEnd + 1);
				String tt = bufMesaj + SdaUtil.newlines(2);
				String progressText = Messages.format("Table.is.being.synchronized", tableNameSource); tt += progressText;
				tt += SdaUtil.LINE_SEPARATOR;
				final String countsText = "(" + recordMsg + ")"; tt += countsText; tt += SdaUtil.LINE_SEPARATOR;
				tt += Messages.getMessageOrKey("Please wait");
				// The question counter starts at 1, so the first question comes once the stored
				// time passes 60 seconds. The time is then cleared and the counter rises to 2, so
				// the next question needs more than 120 seconds counted from zero again.
				final int synchronizeTableContinueAskCount = SdaUtil.toIntOr(map.get("synchronizeTableContinueAsk"), 1);
				// after each further minute the user is asked whether to go on
				if (elapsedTimeSecNew > synchronizeTableContinueAskCount * 60) {
					map.put("synchronizeTableContinueAsk", synchronizeTableContinueAskCount + 1);
					map.put("elapsedTimeSec", null);
					String tt1 = Messages.getMessage("Synchronize");
					String tt2 = tt + SdaUtil.newlines(2); tt2 += Messages.getMessage("Do.you.want.to.continue");
					final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Continue runs the next slice at once, with the step unchanged.
							processSyncStep(map);
						}
					};
					final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Cancel skips the rest of this table without writing a report line
							// for it, and goes on with the next table.
							final int nextIndex = indexTable + 1;
							map.put("indexIslemTablo", nextIndex);
							map.put("islemAdim", null);
							processSyncStep(map);
						}
					};
					// Returns here without scheduling anything; only the dialog's buttons continue
					// the run.
					Dialogs.showDefaultConfirm(activity, tt1, tt2, listener, cancelListener); return true;
				}
				Dialogs.showErrorToast(activity, tt);
			}
			// Also reached after the last slice, in which case the posted step starts the next
			// table after 2000 ms.
			return runDelayedSync(map, 2000);
		} else if (islemObje.equals("inputUniqueKeyStartValue")
				|| islemObje.equals("inputUniqueKeyEndValue")) {
			// The start bound is asked for first, then the end bound. "islemAdim" is advanced
			// before the dialog opens, so the callback's processSyncStep call enters the next
			// step.
			final boolean isStart = islemObje.equals("inputUniqueKeyStartValue") ? true : false;
			final String uniqueKeyFieldName = SdaUtil.toText(map.get("uniqueKeyFieldName"));
			final String uniqueKeyTypeName = SdaUtil.toText(map.get("uniqueKeyTypeName"));
			final String uniqueKeyStartValue = SdaUtil.toText(map.get("uniqueKeyStartValue"));
			final String uniqueKeyEndValue = SdaUtil.toText(map.get("uniqueKeyEndValue"));
			final String islemObjeN = isStart ? "inputUniqueKeyEndValue" : "synchronizeStartByParams";
			map.put("islemAdim", islemObjeN);
			final String inputMessageStartStr = isStart ? "_Min" : "_Max";
			final String caption = Messages.getDbTable() + ":" + tableNameSource + ", " + uniqueKeyFieldName + inputMessageStartStr;
			final boolean date = SqlTypes.isDateType(uniqueKeyTypeName);
			// Date keys use a date picker, with defaults from SdaUtil.firstOfMonthOffsetText(-6)
			// for the start and SdaUtil.currentDateString for the end; values entered earlier are
			// used instead when present.
			if (date) {
				final Runnable task = new Runnable() {
					@Override
					public void run() {
						final String date = Dialogs.getSelectedDate();
						setUniqueKeyBound(map, date, isStart);
					}
				}; String valueDef;
				if (isStart) {
					valueDef = StringUtil.isEmpty(uniqueKeyStartValue) ? SdaUtil.firstOfMonthOffsetText(-6) : uniqueKeyStartValue;
				} else {
					valueDef = StringUtil.isEmpty(uniqueKeyEndValue) ? SdaUtil.currentDateString() : uniqueKeyEndValue;
				}
				final DialogInterface.OnClickListener okListener = Dialogs.runnableClickListener(task);
				// The API level decides between a date picker that can be cleared and the older
				// OnDateSetListener picker; both run the same task.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					final DialogInterface.OnClickListener fromDatePickerListener = Dialogs.dateDialogClickListener(task);
					Dialogs.showClearableDatePicker(activity, caption, valueDef, true, fromDatePickerListener, okListener);
				} else {
					DatePickerDialog.OnDateSetListener listener = Dialogs.dateSetRunnableListener(task);
					Dialogs.showOptionalDatePicker(activity, caption, valueDef, true, listener, okListener);
				}
			} else {
				final String valueDef = isStart ? uniqueKeyStartValue : uniqueKeyEndValue;
				// Numeric keys get a signed decimal keyboard, and any other type gets a keyboard
				// that capitalizes words.
				final int inputType = SqlTypes.isNumericType(uniqueKeyTypeName) ? DbAdminHelper.inputTypeSignedDecimal()
						: DbAdminHelper.inputTypeCapWords();
				final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, final int which) {
						final String text = Dialogs.getInputText();
						setUniqueKeyBound(map, text, isStart);
					}
				};
				Dialogs.showInputDialog(activity, caption, valueDef, inputType, listener);
			}
			return true;
		} else if (islemObje.equals("synchronizeStartByParams")) {
			final String uniqueKeyFieldName = SdaUtil.toText(map.get("uniqueKeyFieldName"));
			final String uniqueKeyStartValue = SdaUtil.toText(map.get("uniqueKeyStartValue"));
			final String uniqueKeyEndValue = SdaUtil.toText(map.get("uniqueKeyEndValue"));
			final String uniqueKeyTypeName = SdaUtil.toText(map.get("uniqueKeyTypeName"));
			// The bounds entered become an inclusive range on the first key column, and the end of
			// a short date value is widened the same way as in slicing.
			String sql = "Select * from " + tableNameSource; String condition = null, condition2;
			if (StringUtil.isNotEmpty(uniqueKeyStartValue)) {
				String value = SqlTypes.toSqlLiteral(uniqueKeyStartValue, uniqueKeyTypeName);
				condition = uniqueKeyFieldName + " >= " + value;
			}
			if (StringUtil.isNotEmpty(uniqueKeyEndValue)) {
				String value = SqlTypes.toSqlLiteral(uniqueKeyEndValue, uniqueKeyTypeName);
				boolean date = SqlTypes.isDateOrTimestampType(uniqueKeyTypeName) && StringUtil.length(uniqueKeyEndValue) <= 11;
				condition2 = date ? uniqueKeyFieldName + " < (" + value + " + 1)" : uniqueKeyFieldName + " <= " + value;
				condition = SdaUtil.joinAnd(condition, condition2);
			}
			if (condition != null)  sql += " where " + condition;
			sql += " order by " + uniqueKeyFieldName;
			final Connection connection = (Connection) map.get("connectionSource");
			// This query is limited by DbAdminHelper.DEFAULT_MAX_ROWS instead of the limits used
			// in synchronizeStart.
			final int limit = DbAdminHelper.DEFAULT_MAX_ROWS;
			final TableDef queryResultSource = DbAdminHelper.queryTable(activity, connection, sql, limit);
			map.put("queryResultSource", queryResultSource);
			final boolean state2 = queryResultSource != null && queryResultSource.getName() == null;
			if (!state2)  return false;
			final int cursorCount = SdaUtil.sizeOf(queryResultSource.getRows());
			final boolean state3 = cursorCount < limit ? true : false;
			if (state3) {
				map.put("islemAdim", "synchronizeStartPartially");
				return processSyncStep(map);
			} else {
				map.put("islemAdim", "inputUniqueKeyStartValue");
				return confirmManyRecords(map, tableNameSource);
			}
		}
		// An unknown step value ends the chain with false.
		return false;
	}
	
	private boolean setUniqueKeyBound(final HashMap<String,Object> map, final String value, boolean isStart) {
		final boolean exists1 = map == null ? false : true;
		if (!exists1)  return false;
		String key = isStart ? "uniqueKeyStartValue" : "uniqueKeyEndValue";
		// The entered value, which may be empty, is stored as a bound and the chain moves on to
		// the step set before the dialog.
		map.put(key, value); return processSyncStep(map);
	}
	
	private boolean confirmManyRecords(final HashMap<String,Object> map, final String dbTableNameSource_) {
		final boolean exists1 = map == null ? false : true;
		if (!exists1)  return false;
		final String errorSonuc = Messages.format("TableX.has.many.records.You.must.limit.the.records", dbTableNameSource_);
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Confirming goes on with the stored step, which the caller has just set to
				// inputUniqueKeyStartValue.
				processSyncStep(map);
			}
		};
		Dialogs.showErrorConfirm(activity, errorSonuc, listener); return true;
	}
	
	/**
	 * Returns a map with the counts (scannedRecord, insertedRecord, updatedRecord, deletedRecord),
	 * plus error and errorCount when something failed and elapsedTimeMsn in every case.
	 */
	private HashMap synchronizeTable(String dbNameTarget, String tableNameSource, Connection connectionSource,
			Connection connectionTarget, TableDef queryResultSource, String uniqueKeyFieldName, String condition, String condition2, int partialLimit) {
		final long startTime = System.currentTimeMillis();
		HashMap result = new HashMap(); String errorSql = null;
		try {
			String sql = "Select * from " + tableNameSource;
			if (uniqueKeyFieldName != null) {
				String where = condition;
				if (condition2 != null)  where = SdaUtil.joinAnd(where, condition2);
				if (where != null)  sql = sql + " where " + where;
			}
			// The source rows come from queryResultSource when one is given; only without it is
			// the source queried here, limited to partialLimit rows.
			final TableDef sourceResult = queryResultSource == null
					? DbAdminHelper.query(connectionSource, sql, partialLimit) : queryResultSource;
			final int sourceColumnCount = SdaUtil.sizeOf(sourceResult.getColumns());
			final ArrayList<Object[]> listSourceTableRecordColumnsData = sourceResult.getRows();
			final int listSourceTableRecordColumnsDataCount = SdaUtil.sizeOf(listSourceTableRecordColumnsData);
			result.put("scannedRecord", listSourceTableRecordColumnsDataCount);
			// The target is read with the same bounded statement, so it holds only the target rows
			// in the current key range.
			final TableDef targetResult = DbAdminHelper.query(connectionTarget, sql);
			final ArrayList<ColumnDef> targetColumns = targetResult.getColumns();
			// The column counts must match, because upsertRecord copies values by column position.
			if (sourceColumnCount != SdaUtil.sizeOf(targetColumns)) {
				final String message = Messages.format("Target.database.table.fields.are.unsuitable.with.source.database",
							dbNameTarget, tableNameSource);
				throw new Exception(message);
			}
			// The key columns used for matching come from a unique index of the target, not from
			// the source.
			final short[] keysTarget = DbAdminHelper.indexColumnPositions(dbNameTarget, tableNameSource, connectionTarget, targetColumns);
			final int indexArrayNumber = keysTarget == null ? 0 : keysTarget.length;
			if (indexArrayNumber <= 0) {
				final String tt = Messages.format("Xnamed.target.database.Xnamed.table.unique.index.absent", dbNameTarget, tableNameSource);
				throw new Exception(tt);
			}
			final ArrayList<Object[]> targetResultVec = targetResult.getRows();
			for (int n = 0; n < listSourceTableRecordColumnsDataCount; n++) {
				Object [] ss = listSourceTableRecordColumnsData.get(n);
				// upsertRecord records its own errors in result and does not throw, so one bad row
				// does not stop the others.
				upsertRecord(result, tableNameSource, connectionTarget, ss, targetResult, keysTarget);
			}
			// target rows left unmatched have no source row any more
			final int targetResultNumber = SdaUtil.sizeOf(targetResultVec);
			for (int n = 0; n < targetResultNumber; n++) {
				Object[] ss = targetResultVec.get(n);
				// Each remaining target row is deleted by its key values.
				final String sql2 = "Delete from "+tableNameSource+" where "+buildWhereClause(keysTarget, targetColumns, ss);
				try {
					// Each delete is limited to one row, and its count is added to the running
					// deletedRecord total.
					int deleteCount = DbAdminHelper.executeUpdateLimit(connectionTarget, sql2, 1) + SdaUtil.toIntDefault(result.get("deletedRecord"));
					result.put("deletedRecord", deleteCount);
				} catch (Exception exc1) {
					// The failing statement is kept for reportError, and the rethrow skips the
					// remaining deletes.
					errorSql = sql2;
					throw exc1;
				}
			}
		} catch (Exception exc) {
			final String errorCumleMessage = SdaUtil.describeError(exc);
			DbAdminHelper.reportError(activity, exc, errorSql);
			// A caught exception ends the table with its text under "error"; counts gathered
			// before it stay in the map.
			result.put("error", errorCumleMessage);
		}
		final long endTime = System.currentTimeMillis(), elapsedTimeMsn = endTime - startTime;
		// The elapsed time is recorded even after an error, because processSyncStep always reads
		// it.
		result.put("elapsedTimeMsn", elapsedTimeMsn); return result;
	}
	
	private boolean upsertRecord(HashMap map, String dbTableName, Connection connectionTarget, Object[] ss,TableDef targetResult, short[] primaryKeyArray) {
		// Returns true for an insert, an update or an unchanged row, and false after an error that
		// was written into map.
		int updatedRecordCount = 0, row = -1; String errorText, sql = null;
		try {
			ArrayList<Object[]> targetResultVec = targetResult.getRows();
			row = findMatchingRow(targetResultVec, ss, primaryKeyArray);
			ArrayList<ColumnDef> targetColumns = targetResult.getColumns();
			int targetFieldNumber = SdaUtil.sizeOf(targetColumns);
			String sql0 = null; ArrayList<Object> valueList = new ArrayList<Object>();
			if (row < 0) {
				// The insert supplies one parameter per target column, taken by position from the
				// source row.
				for (short n = 0; n < targetFieldNumber; n++) {
					sql0 = SdaUtil.joinComma(sql0, "?");
					Object val = ss[n]; valueList.add(val);
				}
				sql = "Insert into " + dbTableName + " values("+SdaUtil.nullToEmpty(sql0)+")";
				// Each statement is run with a row limit of 1, and its count is added to the
				// running totals in map.
				int insertedRecordCount = DbAdminHelper.executeUpdate(connectionTarget, sql, valueList, 1)
						+ SdaUtil.toIntDefault(map.get("insertedRecord"));
				map.put("insertedRecord", insertedRecordCount);
				return true;
			}
			Object [] targetRow = targetResultVec.get(row); sql0 = null;
			// a matched target row is not deleted afterwards
			targetResultVec.remove(row);
			for (short n = 0; n < targetFieldNumber; n++) {
				Object val1 = ss[n];
				// Only columns whose values differ are updated; a row with no differences produces
				// no statement.
				boolean valuesEquals = valuesEqual(val1, targetRow[n]);
				if (valuesEquals)  continue;
				ColumnDef fieldDefinition = targetColumns.get(n);
				String fieldName = fieldDefinition.getName();
				sql0 = SdaUtil.joinComma(sql0, fieldName + " = ?");
				valueList.add(val1);
			}
			if (sql0 != null) {
				// The update finds the row by the key values of the target row as it was read.
				sql = "Update " + dbTableName + " set " + sql0 + " where "
						+ buildWhereClause(primaryKeyArray, targetColumns, targetRow);
				updatedRecordCount = DbAdminHelper.executeUpdate(connectionTarget, sql, valueList, 1)
						+ SdaUtil.toIntDefault(map.get("updatedRecord"));
				map.put("updatedRecord", updatedRecordCount);
			}
			return true;
		} catch (Exception err) {
			// only the first five errors are listed
			int errorCount = SdaUtil.toIntDefault(map.get("errorCount"));
			errorText = SdaUtil.toText(map.get("error"));
			String errorMessage = SdaUtil.describeError(err);
			// For example: the first error stores its message and the SQL; the second puts "1. "
			// before that and adds "2. message"; the fifth error adds "5. message"; the sixth adds
			// "..."; after that errors are only counted.
			if (errorCount == 0) {
				if (sql != null) {
					errorText = errorMessage; errorText += SdaUtil.LINE_SEPARATOR;
					final String exec = Messages.getMessage("ExecutedSql") + ": " + sql;
					errorText += exec;
				} else {
					errorText = errorMessage;
				}
			} else {
				if (errorCount < 5) {
					if (errorCount == 1) { errorText = "1. " + errorText; }
					errorText += SdaUtil.newlines(2); errorText += (errorCount + 1) + ". ";
					errorText += errorMessage;
				} else if (errorCount == 5) {
					errorText += SdaUtil.newlines(2);
					errorText += "...";
				}
			}
			map.put("errorCount", errorCount + 1);
			map.put("error", errorText);
		}
		return false;
	}
	
	/**
	 * Exceptions from the stream comparison go back to upsertRecord, which records them as an
	 * error for that row.
	 */
	private boolean valuesEqual(Object val1, Object val2) throws Exception {
		boolean valuesEquals;
		if (val1 == null && val2 == null) {
			valuesEquals = true;
		} else if (val1 == null || val2 == null) {
			valuesEquals = false;
		} else if (val1 instanceof InputStream || val2 instanceof InputStream) {
			valuesEquals = FileUtils.isSameContent((InputStream) val1, (InputStream) val2);
		} else if (val1 instanceof byte[] || val2 instanceof byte[]) {
			valuesEquals = FileUtils.bytesEqual((byte[]) val1, (byte[]) val2, null);
		} else {
			// Other values use equals, so boxed numbers of different types, such as Integer 1 and
			// Long 1, count as different and cause an update.
			valuesEquals = val1.equals(val2);
		}
		return valuesEquals;
	}
	
	/**
	 * Returns the index of the first target row whose key columns all equal those of the source
	 * row, or -1. The same column positions are used for both rows.
	 */
	private int findMatchingRow(List<Object[]> targetResultVec, Object[] ss, short[] primaryKeyArray) {
		int row = -1;
		final int vecNumber = SdaUtil.sizeOf(targetResultVec);
		if (vecNumber == 0)  return row;
		final int indexArrayNumber = primaryKeyArray == null ? 0 : primaryKeyArray.length,
				rowValueCount = ss == null ? 0 : ss.length;
		// Returns -1 when there are no key positions, the source row is empty, or there are more
		// keys than values.
		boolean exist = indexArrayNumber == 0 || rowValueCount == 0 || indexArrayNumber > rowValueCount;
		if (exist)  return row;
		final short primaryKey = primaryKeyArray[0];
		if (primaryKey >= rowValueCount)  return row;
		final Object val = ss[primaryKey];
		for (int i = 0; i < vecNumber; i++) {
			final Object[] ss1 = targetResultVec.get(i);
			// The first key column is compared first, and only rows that match on it are checked
			// on the other keys.
			exist = SdaUtil.notEqualsNullSafe(val, ss1[primaryKey]);
			if (exist)  continue;
			boolean equals = true;
			if (indexArrayNumber > 1) {
				for (short n = 1; n < indexArrayNumber; n++) {
					final int key = primaryKeyArray[n];
					equals = SdaUtil.notEqualsNullSafe(ss[key], ss1[key]) ? false : true;
					if (!equals)  break;
				}
				if (!equals)  continue;
			}
			row = i; break;
		}
		return row;
	}
	
	/**
	 * Builds one "name = literal" test per key column, joined with SdaUtil.joinAnd. Each literal
	 * comes from the row value, formatted and then converted for the column's type. With no keys
	 * it returns null.
	 */
	private String buildWhereClause(short[] keys, ArrayList<ColumnDef> columns, Object[] ss) {
		final int keyNumber = keys == null ? 0 : keys.length;
		String sql2 = null;
		for (short k = 0; k < keyNumber; k++) {
			final short key = keys[k];
			ColumnDef fieldDefinition = columns.get(key);
			String uKeyName = fieldDefinition.getName();
			String fieldTypeName = fieldDefinition.getTypeName();
			Object val = ss[key]; String valueStr = SdaUtil.formatValue(val);
			String uKeyValueConv = SqlTypes.toSqlLiteral(valueStr, fieldTypeName);
			String uKeyCodition = uKeyName + " = " + uKeyValueConv;
			sql2 = SdaUtil.joinAnd(sql2, uKeyCodition);
		}
		return sql2;
	}
	
	/**
	 * Gives the SQL literal of the first key column's value in a row, or null when there is no map
	 * or the stored position lies past the end of the row.
	 */
	private String uniqueKeyCondition(HashMap map, Object[] columns, String uniqueKeyTypeName) {
		final boolean exist = map == null ? false : true;
		if (!exist)  return null;
		final short uniqueKeyIndex = SdaUtil.toShortZero(map.get("uniqueKeyFieldIndex"));
		if (columns == null || uniqueKeyIndex >= columns.length)  return null;
		final Object val0 = columns[uniqueKeyIndex];
		final String valueStr = SdaUtil.formatValue(val0);
		return SqlTypes.toSqlLiteral(valueStr, uniqueKeyTypeName);
	}
	
}
