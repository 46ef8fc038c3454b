/*
 * Passes its lock flag byte unchanged to the RowBase constructor and adds nothing.
 */
package app.dravovik;

public class TypedRow extends RowBase {
    public TypedRow(byte lockFlag) {
        super(lockFlag);
    }
}
