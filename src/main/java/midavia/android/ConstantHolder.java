/*
 * Holds a single shared integer constant with the value zero.
 */
package midavia.android;

public class ConstantHolder {
	public static final int ZERO = 0;
} // class
