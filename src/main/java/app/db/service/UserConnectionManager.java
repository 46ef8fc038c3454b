/*
 * Tracks each user's active database connection. Replacing the user's table list or switching the
 * active database first closes the current connection through the inherited closeConnection. The
 * connection is detached from its DbCon only when the close result is non-negative.
 */
package app.db.service;

import java.sql.Connection;
import java.util.List;

import app.support.io.ValueConverter;
import midavia.sdaresthttp.model.DbCon;
import midavia.sdaresthttp.model.User;

public class UserConnectionManager extends BaseDbConnector implements UserConnectionService {
	private static UserConnectionService instance;

	private UserConnectionManager() {
	}

	public static UserConnectionService getInstance() {
		if (instance == null) {
			instance = new UserConnectionManager();
		}
		return instance;
	}

	@Override
	public boolean setUserTables(User user, List<String> tables) {
		if (user == null) {
			return false;
		}
		DbCon dbCon = user.getActiveDb();
		Connection conn = (dbCon == null) ? null : dbCon.getConnection();
		if (conn != null) {
			int ret = closeConnection(conn, dbCon.getDbName());
			if (ret >= 0) {
				dbCon.setConnection(null);
			}
		}
		user.replaceDbNames(tables);
		return true;
	}

	@Override
	public boolean setUserDbCon(User user, DbCon dbCon) {
		if (user == null) {
			return false;
		}
		DbCon currentDbCon = user.getActiveDb();
		boolean unchangedDb = ValueConverter.isEqual(currentDbCon == null ? null : currentDbCon.getDbName(),
				dbCon == null ? null : dbCon.getDbName());
		// The same database name, including both being null, changes nothing and returns false.
		if (unchangedDb) {
			return false;
		}
		Connection conn = (currentDbCon == null) ? null : currentDbCon.getConnection();
		if (conn != null) {
			int ret = closeConnection(conn, currentDbCon.getDbName());
			if (ret >= 0) {
				currentDbCon.setConnection(null);
			}
		}
		user.setActiveDb(dbCon);
		return true;
	}

}
