/*
 * Declares two user-session operations: replacing a user's table names and switching the active
 * database connection.
 */
package app.db.service;

import java.util.List;

import midavia.sdaresthttp.model.DbCon;
import midavia.sdaresthttp.model.User;

public interface UserConnectionService extends BaseService {

	boolean setUserTables(User user, List<String> tables);

	boolean setUserDbCon(User user, DbCon dbCon);

}
