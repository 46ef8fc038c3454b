/*
 * Carries a block of data read from a file: the file name, the position where the data starts, the
 * expected data length and a byte buffer. isBytesReady compares the buffer length with the
 * expected length to tell whether the whole block is held.
 */
package midavia.dto;

import java.io.Serializable;

public class DbfInStrmDTO implements Serializable{
	private static final long serialVersionUID = 5686864676741481173L;
	private String   fileFullName = null;
	private long     dataStartPos = 0;
	private byte[]   tempBytes = null;
	private int      dataLength = 0;
	private int      tempBytesLength = 0;

	public DbfInStrmDTO(String fileFullName, long dataStartPos, byte[] tempBytes, int dataLength) {
		this.fileFullName = fileFullName;
		this.dataStartPos = dataStartPos;
		this.tempBytes = tempBytes;
		this.dataLength = dataLength;
		// A null buffer counts as length 0, so isBytesReady is then true only when dataLength is
		// also 0.
		this.tempBytesLength = tempBytes == null ? 0 : tempBytes.length;
	}

	public int getDataLength() {
		return this.dataLength;
	}

	public long getDataStartPos() {
		return this.dataStartPos;
	}

	public String getFileFullName() {
		return this.fileFullName;
	}

	public byte[] getTempBytes() {
		return this.tempBytes;
	}

	public int getTempBytesLength() {
		return this.tempBytesLength;
	}

	public boolean isBytesReady() {
		return this.tempBytesLength == this.dataLength;
	}

	public void setDataLength(final int dataLength) {
		this.dataLength = dataLength;
	}

	public void setDataStartPos(final long dataStartPos) {
		this.dataStartPos = dataStartPos;
	}

	public void setFileFullName(String fileFullName) {
		this.fileFullName = fileFullName;
	}

	/**
	 * tempBytesLength keeps its old value here; set it with setTempBytesLength to match the new
	 * array, or isBytesReady compares against the previous length.
	 */
	public void setTempBytes(final byte[] tempBytes) {
		this.tempBytes = tempBytes;
	}

	public void setTempBytesLength(final int tempBytesLength) {
		this.tempBytesLength = tempBytesLength;
	}

	public String toString() {
		String ret;
		ret = "SDbInStrmData:" + this.dataLength + " bytes";
		return ret;
	}
}
