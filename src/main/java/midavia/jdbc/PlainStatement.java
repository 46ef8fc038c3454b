package midavia.jdbc;

import java.sql.SQLException;

import app.dravovik.ConnectionInfo;
import app.sql.parse.SelectParser;
import app.sql.parse2.SqlFunctions;
import app.talnotix.ConnectionRegistry;
import midavia.common.ValueUtil;

/**
 * A Statement: PreparedStatementImpl's execute methods on the SQL given each time, with no
 * parameters. On a local connection, executeUpdate also runs the definitions (BUILD, CREATE, DROP,
 * RENAME, ALTER) in ConnectionRegistry.
 */
public class PlainStatement extends PreparedStatementImpl {
    public PlainStatement(DbConnection connection) {
        super(connection, null);
    }

    @Override
    public int executeUpdate(String sql) throws SQLException {
        ConnectionInfo ci = getServerConnection();
        String word = ValueUtil.firstWord(ValueUtil.trimText(sql));
        if (ci.isNetworkConnection() || !(SqlFunctions.isBuild(word) || SqlFunctions.isCreate(word)
                || SqlFunctions.isDrop(word) || SqlFunctions.isRename(word) || SqlFunctions.isAlter(word))) {
            return super.executeUpdate(sql);
        }
        SelectParser parser = new SelectParser(this);
        parser.setSql(sql);
        return ConnectionRegistry.getInstance().execute(ci, parser);
    }
}
