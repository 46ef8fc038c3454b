/*
 * Base for SQL data-access classes: a sequence lookup that rejects empty keys, plus helpers that
 * close JDBC result sets and statements without throwing.
 */
package app.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import app.support.io.ValueConverter;

public abstract class AbstractSqlDao implements SequenceProvider {
    /**
     * Runtime class of the concrete subclass, not AbstractSqlDao itself.
     */
    protected final Class<?> type = this.getClass();

    protected AbstractSqlDao() {}

    @Override
    public long nextSequence(String key) {
        if (ValueConverter.isEmpty(key)) {
            throw new IllegalArgumentException("SEQUENCE name is unknown!");
        }

        return 0;
    }

    /**
     * Returns true when rs is null or closes normally, and false if close threw; the SQLException
     * is swallowed.
     */
    protected boolean closeQuietly(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException e) {
            return false;
        }
        return true;
    }

    protected boolean closeQuietly(Statement st) {
        try {
            if (st != null) {
                st.close();
            }
        } catch (SQLException e) {
            return false;
        }
        return true;
    }


}
