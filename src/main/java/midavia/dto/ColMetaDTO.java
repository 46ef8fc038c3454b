/*
 * Holds the metadata of one column as a serializable bean: a name, a long and a short type value,
 * three sizes and a nullability flag. Each field has a plain getter and setter with no checks, so
 * any value set is returned unchanged.
 */
package midavia.dto;

import java.io.Serializable;

public class ColMetaDTO implements Serializable{
	private static final long serialVersionUID = -1893539019080827157L;
	private String  name = null;
	private String  typeLong = null;
	private byte    typeShort = 0;
	private short   sizeDecimal = 0;
	private short   sizeStore = 0;
	private short   sizeFraction = 0;
	/**
	 * Columns start out nullable until setNullable(false) is called.
	 */
	private boolean nullable = true;

	/**
	 * The display size is read from sizeDecimal, so it always equals getSizeDecimal().
	 */
	public short getColumnDisplaySize() {
		return this.sizeDecimal;
	}

	public String getName() {
		return this.name;
	}

	public short getSizeDecimal() {
		return this.sizeDecimal;
	}

	public short getSizeFraction() {
		return this.sizeFraction;
	}

	public short getSizeStore() {
		return this.sizeStore;
	}

	public String getTypeLong() {
		return this.typeLong;
	}

	public byte getTypeShort() {
		return this.typeShort;
	}

	public boolean isNullable() {
		return this.nullable;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setNullable(final boolean b) {
		this.nullable = b;
	}

	public void setSizeDecimal(final short sizeDecimal) {
		this.sizeDecimal = sizeDecimal;
	}

	public void setSizeFraction(final short sizeFraction) {
		this.sizeFraction = sizeFraction;
	}

	public void setSizeStore(final short sizeStore) {
		this.sizeStore = sizeStore;
	}

	public void setTypeLong(final String typeLong) {
		this.typeLong = typeLong;
	}

	public void setTypeShort(final byte typeShort) {
		this.typeShort = typeShort;
	}
}
