/*
 * Contract for getting the next long value of a sequence named by a string key.
 */
package app.sql;

public interface SequenceProvider {

    long nextSequence(String key);

}
