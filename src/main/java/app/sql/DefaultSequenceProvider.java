/*
 * Sequence provider that inherits nextSequence from AbstractSqlDao and declares only a private
 * constructor.
 */
package app.sql;

public class DefaultSequenceProvider extends AbstractSqlDao implements SequenceSupport {

    private DefaultSequenceProvider() {
        super();
    }

}
