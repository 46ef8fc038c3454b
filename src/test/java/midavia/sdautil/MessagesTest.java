/*
 * Checks English lookups by key, the filling of the format placeholder with its argument, and
 * getMessageOrKey finding a stored text.
 */
package midavia.sdautil;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MessagesTest {

    @Test
    public void englishTextsAreFound() {
        assertEquals("Database", Messages.getMessage("Database"));
        assertEquals("Table Patient has been built.", Messages.format("Data.tableX.has.been.built", "Patient"));
        assertEquals("Add record", Messages.getMessageOrKey("Add Record"));
    }
}
