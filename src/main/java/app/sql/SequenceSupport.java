/*
 * Extends SequenceProvider without declaring any methods of its own.
 */
package app.sql;

public interface SequenceSupport extends SequenceProvider {

}
